/*
 * Shows two one-time help tips as floating windows next to two anchor views, first a startup tip
 * and then a notification center tip, and afterwards a first-connect toast. Each showTips call
 * advances this sequence by one step, using flags persisted through SharedPrefsHelper. A tip that
 * is shown highlights its anchor, gets the shared close listener, and schedules an 8 s
 * auto-dismiss on the shared handler. The hide, remove, switch and release methods undo that
 * state. A single instance is kept in a static field and built from the context of the first
 * getInstance call.
 */
package com.hihonor.systemui.base;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.dialogs.ClickDispatcher;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public final class HelpTipsManager {
    private static HelpTipsManager instance;

    /**
     * Both dismiss tasks are fixed Runnable objects, so handler.removeCallbacks can cancel exactly
     * one tip's pending auto-dismiss.
     */
    private final DismissTask startupDismissTask = new DismissTask(this, 0);

    private final DismissTask notificationDismissTask = new DismissTask(this, 1);

    private Context context;

    /**
     * This view and startupAnchorView are the dock views the tips point at; each gets the focused
     * background while its tip is up and the plain one afterwards. Either may be null; then
     * highlighting is skipped, and the notification tip is placed as if its anchor sat at x 0 with
     * width 0.
     */
    private View notificationAnchorView;

    private View notificationTipsView;

    private View startupAnchorView;

    private View startupTipsView;

    /**
     * Re-read in showTips and updateTipsTheme; it chooses between the light and dark drawables for
     * tip backgrounds and close icons.
     */
    private boolean darkTheme = false;

    private Handler handler;

    private SharedPrefsHelper preferences;

    private WindowManager windowManager;

    private ClickDispatcher removeClickListener = new ClickDispatcher(1, this);

    /**
     * Kept as one field so that a repeated request can remove the already queued copy before
     * posting again.
     */
    private Runnable firstConnectToastTask = new Runnable() {
        @Override
        public final void run() {
            Utils.showPcToast(HelpTipsManager.this.context, R.string.first_connect_toast);
        }
    };

    /**
     * The window manager and preference helper are fetched once from this context, and tip windows
     * are added and removed through this window manager.
     */
    private HelpTipsManager(Context context) {
        this.startupTipsView = null;
        this.notificationTipsView = null;
        this.notificationAnchorView = null;
        this.startupAnchorView = null;
        this.handler = new Handler();
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService("window");
        this.preferences = SharedPrefsHelper.getInstance(context);
    }

    /**
     * Lazily creates the instance; later calls ignore their context argument, because the instance
     * built from the first one is kept.
     */
    public static synchronized HelpTipsManager getInstance(Context context) {
        HelpTipsManager helpTipsManager;
        synchronized (HelpTipsManager.class) {
            if (instance == null) {
                instance = new HelpTipsManager(context);
            }
            helpTipsManager = instance;
        }
        return helpTipsManager;
    }

    /**
     * Builds the startup tip's window parameters and, as a side effect, restyles its background
     * and close icon for the current theme and direction. startupTipsView must already be
     * inflated. The width comes from a dimension resource and the height wraps the content.
     */
    private WindowManager.LayoutParams createStartupTipsParams() {
        Context context = this.context;
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen.pad_pc_help_tips_width);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(dimensionPixelSize, -2, 2003, 131080, -3);
        RelativeLayout relativeLayout = (RelativeLayout) this.startupTipsView.findViewById(R.id.tips_bg);
        HwImageView imageView = (HwImageView) this.startupTipsView.findViewById(R.id.startup_tips_remove);
        int dimensionPixelSize2 = this.context.getResources().getDimensionPixelSize(R.dimen.pad_pc_help_tips_padding_left);
        int dimensionPixelSize3 = this.context.getResources().getDimensionPixelSize(R.dimen.pad_pc_help_tips_padding_bottom);
        // Left-to-right layouts pin the tip to the bottom-start corner with left padding;
        // right-to-left ones mirror it to bottom-end and move the same padding to the right edge.
        if (!Utils.isLayoutRtl(this.context)) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
            if (this.darkTheme) {
                relativeLayout.setBackgroundResource(R.drawable.tips_startup_ltr_dark);
            } else {
                relativeLayout.setBackgroundResource(R.drawable.tips_startup_ltr);
            }
            relativeLayout.setPadding(dimensionPixelSize2, 0, 0, dimensionPixelSize3);
        } else {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
            if (this.darkTheme) {
                relativeLayout.setBackgroundResource(R.drawable.tips_startup_rtl_dark);
            } else {
                relativeLayout.setBackgroundResource(R.drawable.tips_startup_rtl);
            }
            relativeLayout.setPadding(0, 0, dimensionPixelSize2, dimensionPixelSize3);
        }
        setImageResourceForTipsRemove(imageView);
        if (ActivityManagerEx.isHighEndGfx()) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        layoutParams.setTitle("StartupTips");
        layoutParams.windowAnimations = 0;
        return layoutParams;
    }

    /**
     * Builds the notification tip's parameters and restyles its background and close icon, so
     * notificationTipsView must be inflated first. The window is anchored bottom-start and shifted
     * so its centre lies over the anchor's horizontal centre.
     */
    private WindowManager.LayoutParams createNotificationTipsParams() {
        View view = this.notificationAnchorView;
        int i = 0;
        int[] iArr = new int[2];
        if (view != null) {
            view.getLocationOnScreen(iArr);
            i = this.notificationAnchorView.getWidth();
        }
        int i2 = iArr[0];
        int dimensionPixelSize = this.context.getResources().getDimensionPixelSize(R.dimen.pad_pc_notification_center_tips_width);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(dimensionPixelSize, -2, 2003, 131080, -3);
        RelativeLayout relativeLayout = (RelativeLayout) this.notificationTipsView.findViewById(R.id.tips_bg);
        HwImageView imageView = (HwImageView) this.notificationTipsView.findViewById(R.id.notification_tips_remove);
        if (this.darkTheme) {
            relativeLayout.setBackgroundResource(R.drawable.tips_notification_dark);
        } else {
            relativeLayout.setBackgroundResource(R.drawable.tips_notification);
        }
        setImageResourceForTipsRemove(imageView);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
        // Example: an anchor at screen x 400 that is 80 wide, with a tip 320 wide, gives 40 + 400
        // - 160 = 280. Without an anchor, both anchor terms are 0 and x becomes minus half the tip
        // width.
        layoutParams.x = (i / 2) + i2 + (-(dimensionPixelSize / 2));
        if (ActivityManagerEx.isHighEndGfx()) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        layoutParams.setTitle("NotificationCenterTips");
        layoutParams.windowAnimations = 0;
        return layoutParams;
    }

    private void setImageResourceForTipsRemove(HwImageView hwImageView) {
        if (this.darkTheme) {
            hwImageView.setImageResource(R.drawable.startup_delete_hover_black);
        } else {
            hwImageView.setImageResource(R.drawable.startup_delete_hover);
        }
    }

    /**
     * Inflates a fresh view on every call and adds it as its own window. On an invalid display
     * only a warning is logged; the close listener, anchor highlight, 8 s dismiss and shown flag
     * are still set, so this tip is not offered again.
     */
    private void showNotificationCenterTips() {
        this.notificationTipsView = View.inflate(this.context, R.layout.notification_center_tips, null);
        try {
            this.windowManager.addView(this.notificationTipsView, createNotificationTipsParams());
        } catch (WindowManager.InvalidDisplayException e) {
            SystemUiHelper.logWarn("HelpTipsUtils", "inflateNotificationCenterTips invalid display ");
        }
        this.notificationTipsView.findViewById(R.id.notification_tips_remove).setOnClickListener(this.removeClickListener);
        View view = this.notificationAnchorView;
        if (view != null) {
            view.setBackgroundResource(R.drawable.dock_item_bg_focused);
        }
        this.handler.postDelayed(this.notificationDismissTask, 8000);
        this.preferences.putBoolean("notification_center_tips_has_showed", true);
    }

    /**
     * Stores both anchors and the current theme, then takes one step of the one-time sequence. The
     * flags are written when a tip is shown, not when it is closed.
     */
    public final void showTips(View view, View view2) {
        this.startupAnchorView = view;
        this.notificationAnchorView = view2;
        this.darkTheme = this.context.getResources().getBoolean(R.bool.dark_theme_enable);
        // On a first-ever call the startup tip is shown. The notification tip then comes from
        // switchToNotificationCenterTips, or from a later showTips call that finds this flag set.
        if (!this.preferences.getBoolean("startup_tips_has_showed", false)) {
            this.startupTipsView = View.inflate(this.context, R.layout.start_up_tips, null);
            try {
                this.windowManager.addView(this.startupTipsView, createStartupTipsParams());
            } catch (WindowManager.InvalidDisplayException e) {
                SystemUiHelper.logWarn("HelpTipsUtils", "inflateStartupTips invalid display " + e);
            }
            this.startupTipsView.findViewById(R.id.startup_tips_remove).setOnClickListener(this.removeClickListener);
            View view3 = this.startupAnchorView;
            if (view3 != null) {
                view3.setBackgroundResource(R.drawable.dock_item_bg_focused);
            }
            this.handler.postDelayed(this.startupDismissTask, 8000);
            this.preferences.putBoolean("startup_tips_has_showed", true);
        } else if (!this.preferences.getBoolean("notification_center_tips_has_showed", false)) {
            showNotificationCenterTips();
        } else {
            showFirstConnectToastIfNeeded();
        }
    }

    /**
     * Fires only off desktop pads, with PC casting enabled, while IS_WIRELESS_FIRST_RUN is still
     * true (it defaults to true). The flag is cleared before the toast is queued, and any queued
     * toast is removed first, so a single toast appears 600 ms later.
     */
    private void showFirstConnectToastIfNeeded() {
        if (!Utils.isDesktopPad() && Utils.isPcCastingEnabled() && this.preferences.getBoolean("IS_WIRELESS_FIRST_RUN", true)) {
            this.preferences.putBoolean("IS_WIRELESS_FIRST_RUN", false);
            this.handler.removeCallbacks(this.firstConnectToastTask);
            this.handler.postDelayed(this.firstConnectToastTask, 600L);
        }
    }

    /**
     * Removes the startup window only if it is still attached, but clears the reference and
     * restores the anchor whenever a view exists. A notification tip that is present is hidden
     * too, which also runs the toast check.
     */
    public final void hideStartupTips() {
        if (this.startupTipsView != null) {
            if (this.startupTipsView.isAttachedToWindow()) {
                this.windowManager.removeView(this.startupTipsView);
            }
            this.startupTipsView = null;
            if (this.startupAnchorView != null) {
                this.startupAnchorView.setBackgroundResource(R.drawable.dock_item_bg);
            }
        }
        if (this.notificationTipsView != null) {
            hideNotificationCenterTips();
        }
    }

    /**
     * Removes the window only while the view is shown; an unshown view keeps its reference. The
     * toast check runs on every call, so closing or auto-dismissing this tip is what leads on to
     * the first-connect toast.
     */
    public final void hideNotificationCenterTips() {
        View view = this.notificationTipsView;
        if (view != null && view.isShown()) {
            this.windowManager.removeView(this.notificationTipsView);
            this.notificationTipsView = null;
            View view2 = this.notificationAnchorView;
            if (view2 != null) {
                view2.setBackgroundResource(R.drawable.dock_item_bg);
            }
        }
        showFirstConnectToastIfNeeded();
    }

    /** The startup tip's close icon: hides it now and drops its pending auto-dismiss. */
    public final void removeStartupTips() {
        this.handler.removeCallbacks(this.startupDismissTask);
        hideStartupTips();
    }

    /** The notification tip's close icon: hides it now and drops its pending auto-dismiss. */
    public final void removeNotificationTips() {
        this.handler.removeCallbacks(this.notificationDismissTask);
        hideNotificationCenterTips();
    }

    /**
     * Takes both tips off the screen and drops every pending task; called when the status bar is
     * destroyed.
     */
    public final void release() {
        this.handler.removeCallbacks(this.startupDismissTask);
        this.handler.removeCallbacks(this.notificationDismissTask);
        this.handler.removeCallbacks(this.firstConnectToastTask);
        if (this.startupTipsView != null && this.startupTipsView.isAttachedToWindow()) {
            this.windowManager.removeView(this.startupTipsView);
        }
        if (this.notificationTipsView != null && this.notificationTipsView.isAttachedToWindow()) {
            this.windowManager.removeView(this.notificationTipsView);
        }
        this.startupTipsView = null;
        this.notificationTipsView = null;
        this.startupAnchorView = null;
        this.notificationAnchorView = null;
    }

    /**
     * Acts only while the startup tip is visible: it cancels the startup auto-dismiss, removes the
     * window, restores the anchor, then shows the notification tip. Otherwise it does nothing.
     */
    public final void switchToNotificationCenterTips() {
        View view = this.startupTipsView;
        if (view != null && view.isShown()) {
            this.handler.removeCallbacks(this.startupDismissTask);
            this.windowManager.removeView(this.startupTipsView);
            this.startupTipsView = null;
            View view2 = this.startupAnchorView;
            if (view2 != null) {
                view2.setBackgroundResource(R.drawable.dock_item_bg);
            }
            showNotificationCenterTips();
        }
    }

    /**
     * Re-reads the theme flag, resets the text colours of each existing tip, and relayouts it
     * through its params builder, which also swaps in the matching background and close-icon
     * drawables.
     */
    public final void updateTipsTheme() {
        if (this.context != null && this.windowManager != null) {
            this.darkTheme = this.context.getResources().getBoolean(R.bool.dark_theme_enable);
            View view = this.startupTipsView;
            if (view != null) {
                ((HwTextView) view.findViewById(com.hihonor.uikit.hwseekbar.R.id.title)).setTextColor(this.context.getColor(R.color.start_up_tips_title));
                ((HwTextView) this.startupTipsView.findViewById(R.id.tips_content)).setTextColor(this.context.getColor(R.color.start_up_tips_content));
                this.windowManager.updateViewLayout(this.startupTipsView, createStartupTipsParams());
            }
            View view2 = this.notificationTipsView;
            if (view2 != null) {
                ((HwTextView) view2.findViewById(com.hihonor.uikit.hwseekbar.R.id.title)).setTextColor(this.context.getColor(R.color.start_up_tips_title));
                ((HwTextView) this.notificationTipsView.findViewById(R.id.tips_content)).setTextColor(this.context.getColor(R.color.start_up_tips_content));
                this.windowManager.updateViewLayout(this.notificationTipsView, createNotificationTipsParams());
            }
        }
    }

    /** The 8 s auto-dismiss of a tip: kind 0 the startup tip, any other kind the notification tip. */
    static final class DismissTask implements Runnable {
        private final HelpTipsManager manager;

        private final int kind;

        DismissTask(HelpTipsManager manager, int kind) {
            this.manager = manager;
            this.kind = kind;
        }

        @Override
        public void run() {
            if (this.kind == 0) {
                this.manager.hideStartupTips();
            } else {
                this.manager.hideNotificationCenterTips();
            }
        }
    }
}
