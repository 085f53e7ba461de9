/*
 * Shows a side panel for notifications and quick settings, added to the WindowManager as a
 * status-bar sub-panel window only while open. init() must run first: it gets the WindowManager,
 * sizes the panel and finds the child views that toggle, onMeasure, onTouchEvent and
 * updateBlurEffect use. toggle() adds the window invisibly and, on a desktop pad, a zero-size
 * touch-blocker window. It then posts showPanel, which slides the panel in from the screen edge
 * and removes the blocker. hide() slides the panel out, and removeFromWindow detaches it and
 * clears mVisible. Each open or close sends a visibility broadcast to one package.
 */
package com.hihonor.systemui.dock;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.HwPCStatusBar;
import com.hihonor.systemui.base.HelpTipsManager;
import com.hihonor.systemui.base.PcNotchUtils;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.qs.QsPanel;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

/**
 * Pc model notification view
 *
 */
public class DockNotificationView extends FrameLayout {
    private static final String TAG = "DockNotificationView";
    private static final String PARENT_PKG = "com.hihonor.parentcontrol";
    private static final String DOCK_VISIBLE_CHANGE_ACTION =
            "com.android.hwpcsystemui.notification.visible.change";
    private static final String VISIBLE = "visible";
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    /**
     * Duration in milliseconds of both the slide-in and slide-out animations.
     */
    private static final long DEFAULT_TIME = 150;
    /**
     * Extra pixels below the view's bottom edge that still count as inside when onTouchEvent
     * decides whether to hide.
     */
    private static final int ADVANCE_PIXEL = 20;
    /**
     * Real layout directions are 0 or 1, so -1 never matches and the first configuration change
     * reruns adaptNotchScreen if it has not run yet.
     */
    private static final int LAYOUT_DIRECTION_DEFAULT = -1;
    /**
     * Multiplied by the display width to get the panel width on a desktop pad.
     */
    private static final float DESKTOP_PANEL_WIDTH_DIVISOR = 0.33f;

    private WindowManager mWm;
    /**
     * Zero-size window that exists only between toggle() on a desktop pad and the next showPanel
     * or hide.
     */
    private View mTouchBlocker;
    private View mPanelHolder;
    /**
     * Set true by toggle() as soon as the window is added and reset only by removeFromWindow, not
     * by hide() itself.
     */
    private boolean mVisible = false;
    private QsPanel mQsPanel;
    /**
     * Panel width in pixels from init(); also the distance the slide animations travel.
     */
    private float mPanelWidth;
    private int mLayoutDirection = LAYOUT_DIRECTION_DEFAULT;
    private View mHeader;

    private Context context;

    public DockNotificationView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    /**
     * adapt notch view
     */
    public static void adaptNotchView(DockNotificationView view) {
        view.adaptNotchScreen();
    }

    /**
     * Slide the panel in and release the touch blocker.
     */
    static void showPanel(DockNotificationView view) {
        // Starts one panel width off-screen toward the panel's edge: positive in left-to-right
        // layouts, negative in right-to-left. A 384-pixel panel animates from 384 to 0.
        float transX = Utils.isLayoutRtl(view.context) ? -view.mPanelWidth : view.mPanelWidth;
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, transX, 0);
        if (Utils.isDesktopPad()) {
            anim.addListener(new ShowAnimatorListener(view));
        }
        AnimatorSet set = new AnimatorSet();
        set.setDuration(DEFAULT_TIME);
        set.play(anim);
        set.start();
        // toggle() added the view as INVISIBLE, so it becomes visible only here, once the slide-in
        // has started.
        view.setVisibility(View.VISIBLE);
        view.mQsPanel.onPanelShow();
        if (view.mTouchBlocker != null) {
            view.mWm.removeView(view.mTouchBlocker);
            view.mTouchBlocker = null;
        }
    }

    /**
     * Remove the panel from the window once it is hidden.
     */
    static void removeFromWindow(DockNotificationView view) {
        // The guard keeps removeView from running on a view that is not attached, which
        // WindowManager rejects with an exception.
        if (view.mVisible) {
            view.mWm.removeView(view);
            view.mVisible = false;
            view.mQsPanel.onPanelRemoved();
        }
    }

    /**
     * Changes layout only on notch devices in PC mode, and reads the header's measured height, so
     * it is meaningful only after a measure pass. In right-to-left layouts the scroll area gets a
     * top margin of notch height minus header height if that is not negative; for example, 80
     * minus 56 gives 24. In left-to-right layouts the margin is reset to 0.
     */
    private void adaptNotchScreen() {
        if (PcNotchUtils.isNotchDeviceInPcMode()) {
            HwImageView clearAllImg = (HwImageView) findViewById(R.id.clear_all_img);
            View scrollView = (HwScrollView) findViewById(R.id.notifications_container_scroll);
            int headerHeight = ((RelativeLayout) findViewById(R.id.notification_header)).getMeasuredHeight();
            SystemUiHelper.logInfo(TAG, "adaptNotchScreen: the header height is: " + headerHeight);
            PcNotchUtils.setNotchScreenViewPadding(this.context, clearAllImg);
            if (this.context != null && scrollView != null && headerHeight >= 0) {
                boolean isRtl = Utils.isLayoutRtl(this.context);
                int notchHeight = PcNotchUtils.getStatusBarHeight(this.context);
                SystemUiHelper.logInfo("PcNotchUtils", "setNotchScreenViewMargin: the device layout is Rtl: " + isRtl);
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                if (layoutParams == null) {
                    SystemUiHelper.logError("PcNotchUtils", "setNotchScreenViewMargin: the params is null.");
                } else {
                    if (isRtl) {
                        int topMargin = notchHeight - headerHeight;
                        if (topMargin >= 0) {
                            layoutParams.topMargin = topMargin;
                        }
                    } else {
                        layoutParams.topMargin = 0;
                    }
                    SystemUiHelper.logInfo("PcNotchUtils",
                            "setNotchScreenViewMargin: the marginTop is " + layoutParams.topMargin);
                    scrollView.setLayoutParams(layoutParams);
                }
            } else {
                SystemUiHelper.logError("PcNotchUtils", "setNotchScreenViewMargin: the context or view is null.");
            }
        }
        // Records the current direction on every call, notch device or not, so
        // onConfigurationChanged reruns this only when the direction actually changes.
        mLayoutDirection = this.context.getResources().getConfiguration().getLayoutDirection();
    }

    /**
     * Sends an explicit broadcast to the parent-control package with the flag as the string "true"
     * or "false"; receivers must hold the given permission.
     */
    private void sendVisibilityBroadcast(boolean visible) {
        Intent intent = new Intent(DOCK_VISIBLE_CHANGE_ACTION);
        intent.putExtra(VISIBLE, visible ? TRUE : FALSE);
        intent.setPackage(PARENT_PKG);
        context.sendBroadcast(intent,
            "hihonor.android.permission.HW_SIGNATURE_OR_SYSTEM");
    }

    /**
     * Hide the notification view
     */
    public final void hide() {
        // Drops any touch blocker and notifies the quick settings panel even when the panel is not
        // shown; the slide-out animation runs only when mVisible is set, and the false broadcast
        // is always sent.
        if (mTouchBlocker != null) {
            // remove touch blocker when collapsed
            mWm.removeView(mTouchBlocker);
            mTouchBlocker = null;
        }
        mQsPanel.onPanelHide();
        if (mVisible) {
            // Same offset as showPanel, animated in the opposite direction, from 0 out to one
            // panel width past the edge.
            float transX = Utils.isLayoutRtl(context) ? -mPanelWidth : mPanelWidth;
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0, transX);
            anim.addListener(new HideAnimatorListener(this));
            AnimatorSet set = new AnimatorSet();
            set.setDuration(DEFAULT_TIME);
            set.play(anim);
            set.start();
        }
        sendVisibilityBroadcast(false);
    }

    public final boolean isVisible() {
        return mVisible;
    }

    /**
     * Open and close operations.
     */
    public final void toggle() {
        if (mVisible) {
            hide();
        }
        else {
            // Plain pixel sizes carry no mode bits, so they act as UNSPECIFIED measure specs whose
            // size is the screen size; onMeasure uses only that size.
            int width = HwPCStatusBar.getScreenWidth();
            int height = HwPCStatusBar.getScreenHeight();
            WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
            measure(width, height);
            mLayoutParams.type = WindowManagerEx.LayoutParamsEx.getStatusBarSubPanelType();
            mLayoutParams.format = PixelFormat.RGBA_8888;
            // Anchors the window at the end side in left-to-right layouts and at the start side in
            // right-to-left, centered vertically, at full height.
            if (!Utils.isLayoutRtl(context)) {
                mLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            } else {
                mLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            }
            mLayoutParams.width = (int) mPanelWidth;
            mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mLayoutParams.setTitle("NotificationCenter");
            // Kept invisible while added so the panel does not appear at its final spot before the
            // posted slide-in moves it off-screen and animates it back.
            setVisibility(View.INVISIBLE);
            mWm.addView(this, mLayoutParams);
            if (Utils.isDesktopPad()) {
                final WindowManager.LayoutParams blockerLP = new WindowManager.LayoutParams();
                blockerLP.type = WindowManagerEx.LayoutParamsEx.getStatusBarSubPanelType();
                blockerLP.gravity = Gravity.START | Gravity.BOTTOM;
                blockerLP.width = 0;
                blockerLP.height = 0;
                // Removes any earlier blocker first so at most one blocker window exists at a
                // time.
                if (mTouchBlocker != null) {
                    mWm.removeView(mTouchBlocker);
                    mTouchBlocker = null;
                }
                mTouchBlocker = new View(context);
                mWm.addView(mTouchBlocker, blockerLP);
            }
            // Posted tasks run in order after the current work, so NotificationRunnable runs
            // before showPanel.
            post(new NotificationRunnable(this));
            post(() -> showPanel(this));
            // Set before the posted show runs, so a second toggle() arriving in between takes the
            // hide path.
            mVisible = true;
            HelpTipsManager.getInstance(context).hideNotificationCenterTips();
            sendVisibilityBroadcast(true);
        }
    }

    /**
     * update notification panel's wall paper
     *
     * @param blurBitmap : wall paper
     */
    public final void updateBlurEffect(Bitmap blurBitmap) {
        // Crops the strip of the blurred wallpaper that lies under the panel and uses it, tinted,
        // as the panel background. Screen coordinates are scaled to bitmap coordinates by bitmap
        // width over real display width. For example, a 960-pixel bitmap on a 1920-pixel screen
        // gives a scale of 0.5, so a 384 by 1080 panel takes source rectangle (768, 0, 960, 540)
        // from the bitmap's right edge.
        if (blurBitmap == null) {
            SystemUiHelper.logInfo(TAG, "updateBlurEffect: blurBitmap is null");
            return;
        }
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            SystemUiHelper.logInfo(TAG, "updateBlurEffect: windowManager is null");
            return;
        }
        // Prefers the cached PC display and falls back to the default display when none is cached.
        Display pc = Utils.getCachedPcDisplay(context);
        Display display = pc != null ? pc : wm.getDefaultDisplay();
        display.getRealSize(point);
        int[] loc = new int[2];
        mPanelHolder.getLocationOnScreen(loc);
        int notifyLayoutHeight = mPanelHolder.getMeasuredHeight();
        int notifyLayoutWidth = mPanelHolder.getMeasuredWidth();
        Rect rect = new Rect();
        mPanelHolder.getDrawingRect(rect);
        // Nothing happens until the holder has been measured with a positive size, since a bitmap
        // needs nonzero dimensions.
        if (notifyLayoutHeight > 0 && notifyLayoutWidth > 0) {
            Bitmap tempBgBitmap = Bitmap.createBitmap(notifyLayoutWidth, notifyLayoutHeight, Bitmap.Config.ARGB_8888);
            if (tempBgBitmap != null) {
                tempBgBitmap.setDensity(Utils.getDensityDpi(context));
            }
            Canvas tempCanvas = new Canvas(tempBgBitmap);
            tempCanvas.setDensity(Utils.getDensityDpi(context));
            float scale = (float) blurBitmap.getWidth() / (float) point.x;
            Rect srcRect = new Rect(
                    Math.round(blurBitmap.getWidth() - notifyLayoutWidth * scale),
                    Math.round(0f),
                    blurBitmap.getWidth(),
                    Math.round(notifyLayoutHeight * scale));
            tempCanvas.drawBitmap(blurBitmap, srcRect, rect, null);
            // Draws the overlay color over the copied wallpaper so the panel stays readable on
            // bright backgrounds.
            tempCanvas.drawColor(context.getResources().getColor(R.color.notify_bright_color));
            BitmapDrawable drawable = new BitmapDrawable(getResources(), tempBgBitmap);
            mPanelHolder.setBackground(drawable);
            invalidate();
        }
    }

    /**
     * init
     *
     * @param statusBarInstance : the instance of the HwPCStatusBar
     */
    public void init(HwPCStatusBar statusBarInstance) {
        // Must run before toggle, hide, onMeasure or onTouchEvent, since they dereference the
        // window manager and child views set here.
        if (mWm == null) {
            mWm = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
        }
        // Panel width is 20 percent of the screen width, or the divisor fraction of the display
        // width on a desktop pad, but never less than the dimension resource. For example, a
        // 1920-pixel screen gives 384 unless the resource is larger.
        float defaultWidth = 0.0f;
        if (!Utils.isDesktopPad()) {
            mPanelWidth = HwPCStatusBar.getScreenWidth() * 0.2f;
            defaultWidth = context.getResources().getDimension(
                    R.dimen.notification_panel_width_with_left_padding);
        } else {
            mPanelWidth = Utils.getDisplayWidth(context)
                    * DESKTOP_PANEL_WIDTH_DIVISOR;
            defaultWidth = context.getResources().getDimension(
                    R.dimen.cz_standard_notification_panel_width);
        }
        if (mPanelWidth < defaultWidth) {
            mPanelWidth = defaultWidth;
        }
        mPanelHolder = findViewById(R.id.panel_holder);
        mQsPanel = (QsPanel) findViewById(R.id.quick_settings_panel);
        mHeader = findViewById(R.id.notification_header);
        post(new DockDeferredRunnable(1, this));
    }

    /**
     * onAttachedToWindow
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Only a change of layout direction triggers the notch adjustment, which depends on
        // right-to-left versus left-to-right.
        if (mLayoutDirection != newConfiguration.getLayoutDirection()) {
            adaptNotchScreen();
        }
    }

    /**
     * onMeasure
     *
     * @param widthMeasureSpec:  initial width measure spec
     * @param heightMeasureSpec: initial height measure spec
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal pass, the quick settings panel is measured again to exactly the full
        // width and the height left below the header. For example, 1080 minus a 120-pixel header
        // gives 960.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int headHeight = mHeader.getMeasuredHeight();
        mQsPanel.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h - headHeight, MeasureSpec.EXACTLY));
    }

    /**
     * when user clicked empty area, notification center will hide
     *
     * @param event motion event
     * @return always true
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN, a touch outside this view (allowing ADVANCE_PIXEL below it) or left of
        // the panel holder's left edge hides the panel. For example, with the view at x 1536 and
        // the holder at x 1560, a touch at x 1550 hides it. Every event is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            boolean isTouchInPanelHolder;
            isTouchInPanelHolder = true;
            int dogHeight = getMeasuredHeight();
            int dogWidth = getMeasuredWidth();
            if (event.getRawX() > location[0] + dogWidth || event.getRawX() < location[0]
                    || event.getRawY() > location[1] + dogHeight + ADVANCE_PIXEL
                    || event.getRawY() < location[1]) {
                isTouchInPanelHolder = false;
            } else {
                int[] loc = new int[2];
                mPanelHolder.getLocationOnScreen(loc);
                if (event.getRawX() < loc[0]) {
                    isTouchInPanelHolder = false;
                }
            }
            if (!isTouchInPanelHolder) {
                hide();
            }
        }
        return true;
    }
}
