/*
 * Builds a notification card entirely in code and fills it from a bound entry. The constructor
 * creates the header (icon, app name, time, close button), the title, the text, a reply label and
 * an inline reply view. The status bar then supplies its collaborators through the setters and
 * calls updateNotification, which stores the entry and runs applyContent. applyContent reads the
 * notification, or its public version when redacted, and sets text, tint, line limits, reply
 * availability and indentation. Some setters re-run applyContent right away when their value
 * changes; the others take effect on the next applyContent.
 */
package com.hihonor.systemui.statusbar;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.statusbar.notification.InflationException;
import com.hihonor.systemui.statusbar.notification.NotificationGroupManager;
import com.hihonor.systemui.statusbar.policy.HeadsUpManager;
import com.hihonor.systemui.statusbar.policy.RemoteInputView;

import java.util.Date;

/**
 * One notification in the notification center or in a banner: a header with the app's icon, name,
 * time and a close button, then the title, the text and, for a notification that takes a reply, the
 * reply action with its inline reply. A click on the header expands the text.
 */
public class ExpandableNotificationRow extends LinearLayout {
    /**
     * Line limits for the text view, chosen in getTextLines: 2 normally, 3 when an increased
     * height applies, 10 once the user has expanded the row; a low priority row uses a literal 1.
     */
    private static final int COLLAPSED_LINES = 2;
    private static final int INCREASED_LINES = 3;
    private static final int EXPANDED_LINES = 10;

    private final ImageView iconView;
    private final TextView appNameView;
    private final TextView timeView;
    private final ImageView dismissView;
    private final TextView titleView;
    private final TextView textView;
    private final TextView replyView;
    private final RemoteInputView remoteInputView;
    /**
     * Base padding in pixels, converted from 12dp once here; applyContent doubles only the start
     * side for a child of a group that has a summary.
     */
    private final int padding;
    /**
     * Set together with statusBarNotification in updateNotification; while statusBarNotification
     * is still null, applyContent returns at once, so setters called before binding change only
     * flags.
     */
    private NotificationEntryManager.NotificationEntry entry;
    private StatusBarNotification statusBarNotification;
    private NotificationGroupManager groupManager;
    private HeadsUpManager headsUpManager;
    private RemoteInputController remoteInputController;
    private OnExpandClickListener onExpandClickListener;
    private InflationExceptionHandler inflateExceptionHandler;
    private Runnable onDismissRunnable;
    /**
     * The content is redacted only when this and hideSensitive are both true; the public version
     * is then shown and the inline reply is withheld.
     */
    private boolean needsRedaction;
    private boolean hideSensitive;
    private boolean lowPriority;
    private boolean floatBanner;
    private boolean legacy;
    private boolean increasedCollapsedHeight;
    private boolean increasedHeadsUpHeight;
    /**
     * Set by setRemoved and cleared again by updateNotification, so a row reused for a new
     * notification counts as live.
     */
    private boolean removed;
    private boolean userExpanded;
    private boolean groupExpansionChanging;

    /**
     * Told when the user expands or collapses a row.
     */
    public interface OnExpandClickListener {
        void onExpandClicked(NotificationEntryManager.NotificationEntry clickedEntry, boolean nowExpanded);
    }

    /**
     * Told when a notification's content cannot be shown.
     */
    public interface InflationExceptionHandler {
        void handleInflationException(StatusBarNotification notification, InflationException e);
    }

    /**
     * addView order sets the vertical order: header, title, text, reply label, inline reply; the
     * header holds icon, name, time and close from start to end.
     */
    public ExpandableNotificationRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        padding = dp(12);
        setPaddingRelative(padding, padding, padding, padding);
        int secondaryColor = context.getColor(R.color.qs_tile_text_disable_chaozuo);
        int primaryColor = context.getColor(R.color.qs_tile_text_enable_chaozuo);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // Any click on the header, apart from the close button, which has its own listener,
        // toggles the expanded state.
        header.setOnClickListener(v -> toggleExpanded());
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        header.addView(iconView, new LayoutParams(dp(16), dp(16)));
        appNameView = newText(context, 12, secondaryColor, 1);
        // Width 0 with weight 1 lets the app name take the space left over, so the time and the
        // close button stay at the end and a long name is ellipsized instead.
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        nameParams.setMarginStart(dp(8));
        header.addView(appNameView, nameParams);
        timeView = newText(context, 12, secondaryColor, 1);
        header.addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dismissView = new ImageView(context);
        dismissView.setImageResource(R.drawable.startup_delete_hover);
        dismissView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        dismissView.setOnClickListener(v -> dismiss());
        LayoutParams dismissParams = new LayoutParams(dp(24), dp(24));
        dismissParams.setMarginStart(dp(4));
        header.addView(dismissView, dismissParams);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = newText(context, 14, primaryColor, 1);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(6);
        addView(titleView, titleParams);
        // Starts at the collapsed limit; applyContent resets the limit on every call through
        // getTextLines.
        textView = newText(context, 13, primaryColor, COLLAPSED_LINES);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        remoteInputView = new RemoteInputView(context);
        replyView = newText(context, 13, primaryColor, 1);
        replyView.setTypeface(Typeface.DEFAULT_BOLD);
        replyView.setPadding(0, dp(8), 0, 0);
        // The label hides itself while the inline reply is open; applyContent keeps it hidden as
        // long as remoteInputView reports itself active.
        replyView.setOnClickListener(v -> {
            replyView.setVisibility(GONE);
            remoteInputView.open();
        });
        addView(replyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(remoteInputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Every text view is ellipsized at its end once it exceeds maxLines.
     */
    private TextView newText(Context context, int sizeSp, int color, int maxLines) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setMaxLines(maxLines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /**
     * Rounds to the nearest pixel, e.g. 12dp at density 2.625 is 31.5, which rounds to 32 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setGroupManager(NotificationGroupManager groupManager) {
        this.groupManager = groupManager;
    }

    public void setHeadsUpManager(HeadsUpManager headsUpManager) {
        this.headsUpManager = headsUpManager;
    }

    public void setRemoteInputController(RemoteInputController remoteInputController) {
        this.remoteInputController = remoteInputController;
    }

    public void setOnExpandClickListener(OnExpandClickListener listener) {
        this.onExpandClickListener = listener;
    }

    public void setInflateExceptionHandler(InflationExceptionHandler handler) {
        this.inflateExceptionHandler = handler;
    }

    /**
     * What the close button runs: the status bar clears the notification.
     */
    public void setOnDismissRunnable(Runnable onDismissRunnable) {
        this.onDismissRunnable = onDismissRunnable;
    }

    /**
     * Re-applies only on a real change, so repeated calls with the same value cost nothing.
     */
    public void setNeedsRedaction(boolean needsRedaction) {
        if (this.needsRedaction != needsRedaction) {
            this.needsRedaction = needsRedaction;
            applyContent();
        }
    }

    public void setHideSensitive(boolean hideSensitive) {
        if (this.hideSensitive != hideSensitive) {
            this.hideSensitive = hideSensitive;
            applyContent();
        }
    }

    /**
     * Only stored; getTextLines reads it on the next applyContent.
     */
    public void setIsLowPriority(boolean lowPriority) {
        this.lowPriority = lowPriority;
    }

    public void setIsFloatBanner(boolean floatBanner) {
        this.floatBanner = floatBanner;
    }

    public boolean isFloatBanner() {
        return floatBanner;
    }

    /**
     * Legacy apps draw their small icons in colour, so they are not tinted.
     */
    public void setLegacy(boolean legacy) {
        this.legacy = legacy;
    }

    /** Important messages show one more line while collapsed. */
    public void setUseIncreasedCollapsedHeight(boolean increased) {
        this.increasedCollapsedHeight = increased;
    }

    /** A banner may show one more line. */
    public void setUseIncreasedHeadsUpHeight(boolean increased) {
        this.increasedHeadsUpHeight = increased;
    }

    /**
     * Besides the line limit, this chooses the big title and big text when the notification has
     * them.
     */
    public void setUserExpanded(boolean userExpanded) {
        if (this.userExpanded != userExpanded) {
            this.userExpanded = userExpanded;
            applyContent();
        }
    }

    public void setGroupExpansionChanging(boolean changing) {
        this.groupExpansionChanging = changing;
    }

    /** True while the group of this row expands or collapses (NotificationGroupManager). */
    public boolean isGroupExpansionChanging() {
        return groupExpansionChanging;
    }

    /**
     * Closes the inline reply so no open reply stays on a row that has gone.
     */
    public void setRemoved() {
        removed = true;
        remoteInputView.close();
    }

    public boolean isRemoved() {
        return removed;
    }

    public StatusBarNotification getStatusBarNotification() {
        return statusBarNotification;
    }

    /**
     * Starts or stops an animated small icon, e.g. while the row is shown in a banner.
     */
    public void setIconAnimationRunning(boolean running) {
        // Only an Animatable drawable is started or stopped; any other icon is left as it is.
        Drawable drawable = iconView.getDrawable();
        if (drawable instanceof Animatable) {
            if (running) {
                ((Animatable) drawable).start();
            } else {
                ((Animatable) drawable).stop();
            }
        }
    }

    /**
     * Shows the entry's current notification.
     */
    public void updateNotification(NotificationEntryManager.NotificationEntry entry) {
        // entry must not be null, since its notification is read at once.
        this.entry = entry;
        this.statusBarNotification = entry.getStatusBarNotification();
        this.removed = false;
        if (remoteInputController != null) {
            remoteInputController.removeSpinning(entry.getKey(), null);
        }
        // A RuntimeException while filling the views is wrapped in an InflationException for the
        // handler; with no handler set it is dropped, and views filled before the failure keep
        // their new content.
        try {
            applyContent();
        } catch (RuntimeException e) {
            if (inflateExceptionHandler != null) {
                inflateExceptionHandler.handleInflationException(statusBarNotification,
                        new InflationException("Couldn't show notification: " + e));
            }
        }
    }

    private void applyContent() {
        if (statusBarNotification == null) {
            return;
        }
        Notification n = statusBarNotification.getNotification();
        Drawable icon = entry.getIcon();
        if (icon != null) {
            // Tinted with the app's colour only when neither the row nor the entry is legacy and a
            // colour was set; otherwise any earlier tint is cleared, as the drawable may keep one
            // from a previous update.
            if (!legacy && !entry.isLegacyNotification() && n.color != Notification.COLOR_DEFAULT) {
                icon.setTint(n.color);
            } else {
                icon.setTintList(null);
            }
        }
        iconView.setImageDrawable(icon);
        appNameView.setText(getAppName(statusBarNotification.getPackageName()));
        // A notification with a when of 0 shows its post time instead.
        long when = n.when != 0 ? n.when : statusBarNotification.getPostTime();
        timeView.setText(DateFormat.getTimeFormat(getContext()).format(new Date(when)));
        // The close button shows only for a clearable notification outside a banner whose inline
        // reply is not active.
        boolean canDismiss = statusBarNotification.isClearable() && !floatBanner
                && !(remoteInputController != null && remoteInputController.isRemoteInputActive(entry));
        dismissView.setVisibility(canDismiss ? VISIBLE : GONE);

        Notification shown = n;
        // publicVersion may be null; extras, title and text then stay null and both views are
        // hidden.
        if (needsRedaction && hideSensitive) {
            shown = n.publicVersion;
        }
        Bundle extras = shown != null ? shown.extras : null;
        CharSequence title = null;
        CharSequence text = null;
        if (extras != null) {
            // Expanded rows prefer the big title and big text, falling back to the normal ones
            // when a big value is absent.
            title = userExpanded && extras.getCharSequence(Notification.EXTRA_TITLE_BIG) != null
                    ? extras.getCharSequence(Notification.EXTRA_TITLE_BIG)
                    : extras.getCharSequence(Notification.EXTRA_TITLE);
            text = userExpanded && extras.getCharSequence(Notification.EXTRA_BIG_TEXT) != null
                    ? extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
                    : extras.getCharSequence(Notification.EXTRA_TEXT);
        }
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        textView.setMaxLines(getTextLines());

        // The reply action is looked up on the full notification; canReply then rules it out while
        // redacted.
        Notification.Action replyAction = RemoteInputView.findReplyAction(n);
        // Replying also needs a controller, a row outside a banner and descendants that can take
        // focus.
        boolean canReply = replyAction != null && remoteInputController != null && !floatBanner
                && !(needsRedaction && hideSensitive)
                && getDescendantFocusability() != FOCUS_BLOCK_DESCENDANTS;
        if (canReply) {
            remoteInputView.bind(remoteInputController, entry, replyAction);
            replyView.setText(replyAction.title);
        } else {
            remoteInputView.close();
        }
        // E.g. canReply true with an open inline reply leaves the label hidden, so label and reply
        // field never show together.
        replyView.setVisibility(canReply && !remoteInputView.isActive() ? VISIBLE : GONE);

        // Asks the group manager again on each apply, so the indent follows changes in grouping.
        boolean grouped = groupManager != null && groupManager.isChildInGroupWithSummary(statusBarNotification);
        setPaddingRelative(grouped ? padding * 2 : padding, padding, padding, padding);
    }

    /**
     * Precedence: expanded, then low priority, then increased heights, e.g. a low priority banner
     * with increased heads-up height gets 1 line, not 3.
     */
    private int getTextLines() {
        if (userExpanded) {
            return EXPANDED_LINES;
        }
        if (lowPriority) {
            return 1;
        }
        if ((floatBanner && increasedHeadsUpHeight) || increasedCollapsedHeight) {
            return INCREASED_LINES;
        }
        return COLLAPSED_LINES;
    }

    /**
     * Falls back to the raw package name when the package manager cannot find the app.
     */
    private CharSequence getAppName(String packageName) {
        PackageManager pm = getContext().getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    private void toggleExpanded() {
        // Flips the state first so the listener receives the new value.
        setUserExpanded(!userExpanded);
        if (onExpandClickListener != null && entry != null) {
            onExpandClickListener.onExpandClicked(entry, userExpanded);
        }
    }

    private void dismiss() {
        // Ends the heads-up before running the dismiss action; the row's own state is not changed
        // here.
        if (headsUpManager != null && entry != null && headsUpManager.isHeadsUp(entry.getKey())) {
            headsUpManager.removeNotification(entry.getKey(), true);
        }
        if (onDismissRunnable != null) {
            onDismissRunnable.run();
        }
    }
}
