/*
 * Draws one quick-settings tile as a hand-laid-out ViewGroup with a full-width background view, a
 * centered icon, and either a single label or a clickable dual label below it. State updates pass
 * through onStateChanged, which posts them to a main-looper handler, and handleStateChanged then
 * applies the icon, label text and label colors. onMeasure and onLayout stack the parts from
 * tileSpacing downward, and font scale feeds the top padding. Listeners stored by setListeners
 * take effect only when reset runs, and reset also puts the tile back into single-label mode.
 * Several sizes differ on pad devices.
 */
package com.hihonor.systemui.dock.qs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Objects;

public class QsTileView extends ViewGroup {
    /**
     * One condensed typeface shared by every tile's labels.
     */
    private static final Typeface condensedTypeface = Typeface.create("sans-serif-condensed", 0);
    /**
     * Country codes compared case-insensitively with the first locale's country in
     * isExitDesktopLabel to choose the pad text size for the exit-desktop label.
     */
    String[] localeCodes = {"mk", "lt", "lk", "ru"};
    protected final Context context;
    /**
     * Moves state changes onto the main thread in the order they were posted.
     */
    private final StateHandler stateHandler = new StateHandler();
    private final View iconView;
    private final View backgroundView;
    private final int iconSize;
    protected final int iconPadding;
    private final int paddingBelowIcon;
    private final int tileSpacing;
    /**
     * Theme's borderless selectable background, tinted and applied to the tile in reset.
     */
    private Drawable background;
    /**
     * Chooses between dualLabel and label for measuring, layout and text updates; createLabel
     * builds whichever this flag asks for.
     */
    private boolean dualLabelMode;
    /**
     * Space above the icon, derived from font scale in updateTopPadding and used by both onMeasure
     * and onLayout.
     */
    private int topPadding;
    private View.OnClickListener clickListener;
    private View.OnClickListener labelClickListener;
    private View.OnLongClickListener longClickListener;
    private HwTextView label;
    private QsDualTileLabel dualLabel;

    public QsTileView(Context context) {
        super(context);
        this.context = context;
        Resources res = context.getResources();
        iconSize = res.getDimensionPixelSize(R.dimen.qs_tile_icon_size);
        iconPadding = res.getDimensionPixelSize(R.dimen.qs_tile_icon_padding);
        tileSpacing = res.getDimensionPixelSize(R.dimen.qs_tile_spacing);
        if (!Utils.isPad()) {
            paddingBelowIcon = res.getDimensionPixelSize(R.dimen.cz_qs_tile_padding_below_icon);
        } else {
            paddingBelowIcon = res.getDimensionPixelSize(R.dimen.cz_qs_tile_padding_below_icon_pad);
        }
        // Reads one theme attribute; the TypedArray must be recycled after use.
        TypedArray ta = context.obtainStyledAttributes(
                new int[]{android.R.attr.selectableItemBackgroundBorderless});
        background = ta.getDrawable(0);
        ta.recycle();
        // The label is built before backgroundView exists. This works because dualLabelMode is
        // still false here, and only the dual branch reads backgroundView's id.
        createLabel();
        setClipChildren(false);
        backgroundView = new View(context);
        backgroundView.setId(generateViewId());
        addView(backgroundView);
        // createIconView is overridable and is called from this constructor, so a subclass
        // override runs before the subclass's own constructor body. It can rely on iconPadding,
        // which is assigned above.
        iconView = createIconView();
        addView(iconView);
        setClickable(true);
        updateTopPadding();
        setId(generateViewId());
    }

    /**
     * Only stores the listeners. They are installed on the tile by reset, and the label listener
     * is installed by createLabel in dual mode.
     */
    public final void setListeners(
            TileClickListener clickListener,
            TileClickListener labelClickListener,
            TileLongClickListener longClickListener) {
        this.clickListener = clickListener;
        this.labelClickListener = labelClickListener;
        this.longClickListener = longClickListener;
    }

    /**
     * Rebuilds the label view for the current mode. It removes whichever label exists and carries
     * its text over, and it carries the content description over only from a single label.
     */
    private void createLabel() {
        Resources res = context.getResources();

        CharSequence labelText = null;
        CharSequence description = null;
        if (label != null) {
            labelText = label.getText();
            description = label.getContentDescription();
            removeView(label);
            label = null;
        }

        if (dualLabel != null) {
            labelText = dualLabel.getText();
            removeView(dualLabel);
            dualLabel = null;
        }
        if (dualLabelMode) {
            dualLabel = new QsDualTileLabel(context);
            dualLabel.setId(generateViewId());
            dualLabel.setBackgroundResource(R.drawable.btn_borderless_rect);
            dualLabel.setFirstLineCaret(context.getDrawable(R.drawable.cz_qs_dual_tile_caret));
            dualLabel.setTextColor(res.getColor(Utils.getThemeTextColorId(context), null));
            dualLabel.setPadding(0, 0, 0, 0);
            dualLabel.setTypeface(condensedTypeface);
            dualLabel.setTextSizePx(res.getDimensionPixelSize(R.dimen.qs_tile_text_size_chaozhuo));
            dualLabel.setClickable(true);
            dualLabel.setOnClickListener(labelClickListener);
            dualLabel.setFocusable(true);
            if (labelText != null) {
                dualLabel.setText(labelText);
            }

            if (description != null) {
                dualLabel.setContentDescription(description);
            }
            addView(dualLabel);
            // Makes accessibility traversal reach the dual label after the background view.
            dualLabel.setAccessibilityTraversalAfter(backgroundView.getId());
        } else {
            label = new HwTextView(context);
            label.setTextColor(res.getColor(Utils.getThemeTextColorId(context), null));
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            label.setMinLines(1);
            label.setMaxLines(2);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setPadding(2, 0, 0, 0);
            label.setTypeface(condensedTypeface);
            updateLabelTextSize(res);
            label.setClickable(false);
            if (labelText != null) {
                label.setText(labelText);
            }
            addView(label);
        }
    }

    /**
     * Returns to single-label mode and reinstalls click handling on the tile itself. The label is
     * rebuilt only if dual mode was on, and the return value reports that.
     */
    public final boolean reset() {
        boolean hadDualLabel = dualLabelMode;
        dualLabelMode = false;
        if (hadDualLabel) {
            createLabel();
        }

        // Tints the ripple with the theme text color when the background is a RippleDrawable.
        if (background instanceof RippleDrawable) {
            ((RippleDrawable) background).setColor(
                    ColorStateList.valueOf(context.getColor(Utils.getThemeTextColorId(context))));
        }
        backgroundView.setOnClickListener(null);
        backgroundView.setClickable(false);
        // Uses the listeners last passed to setListeners; before any call these are null.
        setOnClickListener(clickListener);
        setOnLongClickListener(longClickListener);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        setBackground(background);
        backgroundView.setFocusable(false);
        setFocusable(true);
        postInvalidate();
        return hadDualLabel;
    }

    private void updateTopPadding() {
        Resources res = getResources();
        int padding;
        if (!Utils.isPad()) {
            padding = res.getDimensionPixelSize(R.dimen.cz_qs_tile_padding_top);
        } else {
            padding = res.getDimensionPixelSize(R.dimen.cz_qs_tile_padding_top_pad);
        }

        int largePadding = res.getDimensionPixelSize(R.dimen.qs_tile_padding_top_large_text);

        // Font scale is clamped to [1, 1.3] before interpolating.
        float fontScale = getResources().getConfiguration().fontScale;
        float largeFactor = ((fontScale < 1.0F ? 1.0F : fontScale > 1.3F ? 1.3F : fontScale)
                - 1.0F) / 0.29999995F;
        // largeFactor runs from 0 at fontScale 1 to 1 at fontScale 1.3, blending padding with
        // largePadding. For example, fontScale 1.2 gives (1.2 - 1) / 0.3, about 0.67.
        topPadding = Math.round((1 - largeFactor) * padding + largeFactor * largePadding);
        requestLayout();
    }

    /**
     * Both branches apply the same rule: a label whose text is the screenshot button string gets
     * the disabled color even when the tile is active.
     */
    private void updateActiveLabelColor(Resources res) {
        if (Utils.isPad()) {
            updatePadLabel(res);
        } else {
            updateCommonLabel(res);
        }
    }

    private void updatePadLabel(Resources res) {
        if (this.context.getString(R.string.status_bar_settings_screenshot_button).contentEquals(
                this.label.getText())) {
            this.label.setTextColor(res.getColor(
                    R.color.qs_tile_text_disable_chaozuo, null));
        } else {
            this.label.setTextColor(res.getColor(Utils.getThemeTextColorId(context), null));
        }

    }

    private void updateCommonLabel(Resources res) {
        if (this.context.getString(R.string.status_bar_settings_screenshot_button).contentEquals(
                this.label.getText())) {
            this.label.setTextColor(res.getColor(
                    R.color.qs_tile_text_disable_chaozuo, null));
        } else {
            this.label.setTextColor(res.getColor(Utils.getThemeTextColorId(context), null));
        }

    }

    /**
     * Active state: the dual label always takes the theme color, while the single label goes
     * through the screenshot text check.
     */
    private void updateActiveLable(Resources res) {
        if (this.dualLabelMode) {
            this.dualLabel.setTextColor(res.getColor(Utils.getThemeTextColorId(context), null));
        } else {
            updateActiveLabelColor(res);
        }
    }

    /**
     * Inactive state: whichever label is in use takes the disabled color.
     */
    private void updateCommonStateLable(Resources res) {
        if (this.dualLabelMode) {
            this.dualLabel.setTextColor(
                    res.getColor(R.color.qs_tile_text_disable_chaozuo, null));
        } else {
            this.label.setTextColor(res.getColor(R.color.qs_tile_text_disable_chaozuo, null));
        }

    }

    private void updateLabelTextSize(Resources res) {
        if (Utils.isPad()) {
            updatePadLabelTextSize(res);
        } else {
            this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    res.getDimensionPixelSize(R.dimen.qs_tile_text_size_chaozhuo));
        }
    }

    /**
     * Exit-desktop labels in the listed countries get their own pad text size; all other pad
     * labels use the other size.
     */
    private void updatePadLabelTextSize(Resources res) {
        if (isExitDesktopLabel(this.label)) {
            this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    res.getDimensionPixelSize(R.dimen.qs_tile_text_size_chaozhuo_pad));
        } else {
            this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    res.getDimensionPixelSize(R.dimen.qs_tile_text_size_chaozhuo_pad_other));
        }
    }

    /**
     * Default icon: a padded, centered image with the off background. It is replaced by subclasses
     * and its background is later switched by updateIconByState.
     */
    protected View createIconView() {
        HwImageView pendingView = new HwImageView(context);
        pendingView.setId(android.R.id.icon);
        pendingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        pendingView.setBackgroundResource(R.drawable.shape_notify_button_off);
        pendingView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        return pendingView;
    }

    protected final void setIcon(HwImageView iv, QsTile.TileState state) {
        if (iv == null || state == null) {
            SystemUiHelper.logWarn("QsTileView", "setIcon v or state is null");
            return;
        }
        // The icon state last applied is stored as a view tag, so the drawable is reloaded only
        // when the icon changes; two null icons count as equal and are skipped.
        if (!Objects.equals(state.getIcon(), iv.getTag(R.id.qs_icon_tag))) {
            Drawable d;
            if (state.getIcon() != null) {
                d = state.getIcon().getDrawable(context);
            } else {
                d = null;
            }
            if (d != null && state.isAutoMirrorDrawable()) {
                d.setAutoMirrored(true);
            }
            iv.setImageDrawable(d);
            updateIconByState(state);
            iv.setTag(R.id.qs_icon_tag, state.getIcon());

            // Stops an animated icon that is not on screen.
            if (d instanceof Animatable) {
                Animatable a = (Animatable) d;
                if (state.getIcon() instanceof QsTile.AnimatedIconState && !iv.isShown()) {
                    a.stop();
                }
            }
        }
    }

    /**
     * Can be called from any thread; the state is applied later on the main looper through
     * handleStateChanged.
     */
    public void onStateChanged(QsTile.TileState state) {
        stateHandler.obtainMessage(StateHandler.SET_STATE, state).sendToTarget();
    }

    /**
     * Logs and ignores a null state. Otherwise it updates the icon, then the label, then the label
     * color from the active flag.
     */
    protected void handleStateChanged(QsTile.TileState state) {
        if (state == null) {
            SystemUiHelper.logWarn("QsTileView", "handleStateChanged state is null");
            return;
        }
        if (iconView instanceof HwImageView) {
            setIcon((HwImageView) iconView, state);
        }
        // The label text must be set before its color, because the active color check compares the
        // label text with the screenshot string.
        updateLabel(state);
        boolean active = state.isActive();
        Resources res = this.context.getResources();
        if (active) {
            updateActiveLable(res);
        } else {
            updateCommonStateLable(res);
        }
    }

    /**
     * In single mode the text size is recomputed after the text is set, since pad sizing depends
     * on whether the text is the exit-desktop string; the content description goes on the tile
     * itself.
     */
    private void updateLabel(QsTile.TileState state) {
        if (dualLabelMode) {
            updateDualLabel(state);
        } else {
            label.setText(state.getLabel());
            updateLabelTextSize(context.getResources());
            setContentDescription(state.getContentDescription());
        }
    }

    /**
     * In dual mode the caret follows the active flag, and the two descriptions are split between
     * the dual label and the background view.
     */
    private void updateDualLabel(QsTile.TileState state) {
        if (state.isActive()) {
            dualLabel.setFirstLineCaret(context.getDrawable(R.drawable.cz_qs_dual_tile_caret));
        } else {
            dualLabel.setFirstLineCaret(
                    context.getDrawable(R.drawable.cz_qs_dual_tile_caret_off));
        }
        dualLabel.setText(state.getLabel());
        dualLabel.setContentDescription(state.getDualLabelContentDescription());
        backgroundView.setContentDescription(state.getContentDescription());
    }

    /**
     * The on background needs the tile to be both active and highlighted; any other mix gets the
     * off background.
     */
    private void updateIconByState(QsTile.TileState state) {
        if (state.isActive() && state.isHighlighted()) {
            if (this.iconView != null) {
                this.iconView.setBackgroundResource(R.drawable.shape_notify_button_on);
            }
        } else {
            if (this.iconView != null) {
                this.iconView.setBackgroundResource(R.drawable.shape_notify_button_off);
            }
        }
    }

    /**
     * Recomputes top padding and text sizes so they follow a new font scale or locale.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTopPadding();
        if (Utils.isPad()) {
            if (isExitDesktopLabel(this.label)) {
                SystemUiHelper.setTextSizeFromDimen(this.label,
                        R.dimen.qs_tile_text_size_chaozhuo_pad);
            } else {
                SystemUiHelper.setTextSizeFromDimen(this.label,
                        R.dimen.qs_tile_text_size_chaozhuo_pad_other);
            }
        } else {
            SystemUiHelper.setTextSizeFromDimen(this.label, R.dimen.qs_tile_text_size_chaozhuo);
        }
        if (this.dualLabel != null) {
            this.dualLabel.setTextSizePx(getResources()
                    .getDimensionPixelSize(R.dimen.qs_tile_text_size_chaozhuo));
        }
    }

    /**
     * True only when the label text equals the exit-desktop string and the first locale's country
     * appears in localeCodes; a missing locale gives an empty country, which matches none of them.
     */
    private boolean isExitDesktopLabel(HwTextView tv) {
        if (tv == null) {
            SystemUiHelper.logWarn("QsTileView", "TextView is null");
            return false;
        }

        if (this.context.getString(R.string.exit_desktop_mode).contentEquals(tv.getText())) {
            Resources res = this.context.getResources();
            if (res == null) {
                SystemUiHelper.logWarn("QsTileView", "The file does not exist.");
                return false;
            }
            Configuration configuration = res.getConfiguration();
            LocaleList localList = configuration.getLocales();
            String countryCode = localList.get(0) != null ? localList.get(0).getCountry() : "";
            for (String str : this.localeCodes) {
                if (countryCode.equalsIgnoreCase(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the full size from the parent's specs. The icon is an exact iconSize square and the
     * label gets the parent width with a height cap of h. The background height is iconSize plus
     * paddingBelowIcon plus topPadding, so 48 + 8 + 14 gives 70.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);


        int iconSpec = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY);
        iconView.measure(iconSpec, iconSpec);

        View labelView = dualLabelMode ? dualLabel : label;
        labelView.measure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));

        int bgSpec = MeasureSpec.makeMeasureSpec(
                iconSize + paddingBelowIcon + topPadding, MeasureSpec.EXACTLY);
        backgroundView.measure(widthMeasureSpec, bgSpec);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The background is shifted down by tileSpacing, which leaves that gap at the top of the
        // tile.
        backgroundView.layout(0, tileSpacing, backgroundView.getMeasuredWidth(),
                backgroundView.getMeasuredHeight() + tileSpacing);

        int top = 0 + tileSpacing + topPadding;
        // Centers the icon horizontally: a 100 px wide tile with a 48 px icon gives left = 26.
        int left = (getMeasuredWidth() - iconView.getMeasuredWidth()) / 2;
        iconView.layout(left, top,
                left + iconView.getMeasuredWidth(),
                top + iconView.getMeasuredHeight());

        // The label sits paddingBelowIcon under the icon, at the left edge, with its measured
        // size.
        top = iconView.getBottom() + paddingBelowIcon;
        View labelView = dualLabelMode ? dualLabel : label;
        labelView.layout(0, top, labelView.getMeasuredWidth(),
                top + labelView.getMeasuredHeight());
    }

    /**
     * Bound to the main looper so that state changes touch views only on the UI thread; messages
     * whose payload is not a TileState are dropped.
     */
    private final class StateHandler extends Handler {
        static final int SET_STATE = 1;

        StateHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_STATE:
                    if (msg.obj instanceof QsTile.TileState) {
                        handleStateChanged((QsTile.TileState) msg.obj);
                    }
                    break;
                default:
            }
        }
    }
}
