/*
 * Quick-settings tile for signal state. It replaces the base icon with a frame holding a signal
 * image and an optional overlay image, and adds incoming and outgoing activity arrows. After the
 * base class applies a state, handleStateChanged sets the signal icon, overlay and padding, then
 * fades each arrow by its activity flag. The arrows are measured to the frame's height and placed
 * just past the frame's end edge, aligned with its bottom.
 */
package com.hihonor.systemui.dock.qs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hihonor.desktop.systemui.R;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

public final class SignalTileView extends QsTileView {
    /**
     * A fresh ValueAnimator's default duration is read once. Fading in uses a third of it and
     * fading out uses the full value.
     */
    private static final long defaultDuration = new ValueAnimator().getDuration();
    private static final long fastDuration = defaultDuration / 3;
    private final HwImageView inIcon;
    private final HwImageView outIcon;
    private int iconStartPadding;
    private FrameLayout signalContainer;
    private HwImageView signalIcon;
    private HwImageView overlayIcon;

    /**
     * signalContainer, signalIcon and overlayIcon are assigned inside createIconView during
     * super(context). They have no field initializers, so those assignments are not overwritten
     * when the fields below are set.
     */
    public SignalTileView(Context context) {
        super(context);

        HwImageView in = new HwImageView(context);
        in.setImageResource(R.drawable.ic_qs_signal_in);
        // The arrows start fully transparent until activity is reported.
        in.setAlpha(0f);
        addView(in);
        inIcon = in;

        HwImageView out = new HwImageView(context);
        out.setImageResource(R.drawable.ic_qs_signal_out);
        out.setAlpha(0f);
        addView(out);
        outIcon = out;

        iconStartPadding = context.getResources().getDimensionPixelSize(
                R.dimen.wide_type_icon_start_padding_qs);
    }

    @Override
    protected final View createIconView() {
        signalContainer = new FrameLayout(context);
        signalContainer.setBackgroundResource(R.drawable.shape_notify_button_on);
        signalContainer.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        signalIcon = new HwImageView(context);
        signalContainer.addView(signalIcon);
        overlayIcon = new HwImageView(context);
        signalContainer.addView(overlayIcon, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return signalContainer;
    }

    private void updateOverlay(QsTile.SignalState state) {
        // A positive resource id means an overlay is shown; zero or less hides it.
        if (state.getOverlayIconId() > 0) {
            overlayIcon.setVisibility(VISIBLE);
            overlayIcon.setImageResource(state.getOverlayIconId());
        } else {
            overlayIcon.setVisibility(GONE);
        }
    }

    private void updateSignalPadding(QsTile.SignalState state) {
        // The signal image is shifted by the start padding only when an overlay is present and
        // marked wide.
        boolean hasOverlay = state.getOverlayIconId() > 0 && state.isWideOverlayIcon();
        if (hasOverlay) {
            signalIcon.setPaddingRelative(iconStartPadding, 0, 0, 0);
        } else {
            signalIcon.setPaddingRelative(0, 0, 0, 0);
        }
    }

    @Override
    protected void handleStateChanged(QsTile.TileState state) {
        super.handleStateChanged(state);
        if (state instanceof QsTile.SignalState) {
            QsTile.SignalState s = (QsTile.SignalState) state;
            // The icon is applied to the signal image inside the frame rather than to the frame
            // itself.
            setIcon(signalIcon, s);
            updateOverlay(s);
            updateSignalPadding(s);
            Drawable d = signalIcon.getDrawable();
            // Auto-mirroring is applied again here because setIcon sets it only when the icon
            // changed.
            if (state.isAutoMirrorDrawable() && d != null) {
                d.setAutoMirrored(true);
            }
            // When the tile is not on screen, the arrows jump straight to their end alpha.
            boolean visible = this.isShown();
            animateAlpha(inIcon, visible, s.isActivityIn());
            animateAlpha(outIcon, visible, s.isActivityOut());
        }
    }


    /**
     * The target alpha is 1 only when the tile is shown and the arrow's activity flag is set, and
     * the method returns early if the alpha is already there. For example, a shown tile with
     * activity fades in over a third of the default duration, and it fades out over the full
     * duration once activity stops.
     */
    private static void animateAlpha(HwImageView v, boolean visible, boolean gotValue) {
        final float end = visible && gotValue ? 1 : 0;
        if (v.getAlpha() == end) {
            return;
        }
        if (visible) {
            v.animate().setDuration(gotValue ? fastDuration : defaultDuration)
                    .alpha(end)
                    .start();
        } else {
            v.setAlpha(end);
        }
    }


    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base pass runs first so that the frame's measured height is known. Each arrow then
        // gets exactly that height and a width of at most that height, so a 48 px frame gives
        // arrows 48 px tall and at most 48 px wide.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int h = signalContainer.getMeasuredHeight();
        int iconSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);

        inIcon.measure(heightSpec, iconSpec);
        outIcon.measure(heightSpec, iconSpec);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutAtEnd(inIcon);
        layoutAtEnd(outIcon);
    }

    /**
     * Places the view against the frame's end edge: to the right in left-to-right layouts and to
     * the left in right-to-left ones, with its bottom on the frame's bottom.
     */
    private void layoutAtEnd(HwImageView v) {
        final boolean ltr = getLayoutDirection() != LAYOUT_DIRECTION_RTL;
        final int h = v.getMeasuredHeight();
        final int y = signalContainer.getBottom() - h;
        final int left, right;
        if (ltr) {
            left = signalContainer.getRight();
            right = left + v.getMeasuredWidth();
        } else {
            right = signalContainer.getLeft();
            left = right - v.getMeasuredWidth();
        }
        v.layout(left, y, right, signalContainer.getBottom());
    }
}
