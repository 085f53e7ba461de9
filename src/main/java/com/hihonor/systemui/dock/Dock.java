/*
 * Hosts the dock bar of the desktop mode. initViews looks up the child panels and wires the app
 * panel, drag panel, arrow scroller, startup entry, status area and notification helper together,
 * and it must run before the view is attached because the attach and detach callbacks use what it
 * creates. Visibility is driven from several places: lock-screen window callbacks, pad broadcasts,
 * task-preview dialog listeners and setDockDisplayed, which also records the displayed flag that
 * onDismiss checks. A blurred wallpaper crop built by updateBlurBackground is cached as the
 * content background and reapplied whenever the dock is shown again.
 */
package com.hihonor.systemui.dock;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import remote.AudioCallbackRegistry;

import com.hihonor.android.content.res.ConfigurationEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.HwPCStatusBar;
import com.hihonor.systemui.base.BlurWallpaperManager;
import com.hihonor.systemui.base.HelpTipsManager;
import com.hihonor.systemui.base.MouseViewCallback;
import com.hihonor.systemui.base.MouseViewTouchListener;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.startup.StartupEntry;
import com.hihonor.systemui.dock.startup.data.StartUpDataManager;
import com.hihonor.systemui.power.LockScreenWindow;
import com.hihonor.systemui.taskview.TaskPreviewDialog;
import com.hihonor.systemui.taskview.TaskViewManager;
import com.hihonor.uikit.phone.hwhorizontalscrollview.widget.HwHorizontalScrollView;

/**
 * Dock Bar主类，负责管理Dock Bar内的控件。
 */

public class Dock extends LinearLayout implements LockScreenWindow.LockScreenWindowListener {
    public static final int defaultValue = 0;

    /**
     * Arrow controller for the horizontal app scroll view; it is created in initViews and shared
     * with both the app panel and the drag panel, so they drive the same left and right arrows.
     */
    DockArrowController scroller;

    /**
     * Created in initViews; onAttachedToWindow, setDockDisplayed and dispatchTouchEvent use it
     * without a null check, so initViews must run first.
     */
    StartupEntry startupController;

    NotificationCenterHelper notifyEntry;

    private HwPCStatusBar phoneStatusBar;

    private DragAppPanel dragAppPanel;

    private AppPanel appPanel = null;

    /**
     * Screen Y of the dock top, set only by updateBlurBackground; while it stays 0,
     * dispatchTouchEvent treats every touch as falling inside the dock area.
     */
    private int dockYPos = 0;

    private DockStatusView dockStatusView;

    private Context context;

    private BlurWallpaperManager wallpaperManager;

    private LinearLayout contentLayout;

    private View leftArrow;

    private View rightArrow;

    private KeyguardManager keyguardManager;

    /**
     * Mirrors the last setDockDisplayed call; onDismiss restores visibility only while this is
     * true, and onShow leaves it unchanged.
     */
    boolean dockDisplayed;

    // start up图标的底座布局
    private View startUpBaseLayout;

    // start up的图标view
    private View startUpView;

    /**
     * Cached blurred crop from updateBlurBackground, reapplied by setDockDisplayed(true) after the
     * hidden state replaced the content background with a solid color.
     */
    private BitmapDrawable blurBackground;

    /**
     * Theme value seen at attach or at the last configuration change; a different value makes
     * onConfigurationChanged restart the startup data receivers.
     */
    private int extraConfigTheme;

    private View appPanelLayout = null;

    /**
     * Copy of the last configuration, used to diff the next one; it stays null until initViews,
     * which makes onConfigurationChanged skip the diff and the icon refresh.
     */
    private Configuration configuration;

    /**
     * Registered on attach and unregistered on detach. On the cancel-long-press action it aborts
     * any drag in the drag panel and refreshes the startup window; a null context only logs.
     */
    private BroadcastReceiver cancelLongPressReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if (context == null) {
                SystemUiHelper.logVerbose("Dock", "warning: context is null");
            } else if (intent != null && TextUtils.equals(intent.getAction(), "com.hihonor.desktop.systemui.action.CANCEL_LONG_PRESS")) {
                SystemUiHelper.logDebug("Dock", "ACTION of the CANCLE_LONG_PRESS_ACTION");
                DragAppPanel dragAppPanel2 = Dock.this.dragAppPanel;
                if (dragAppPanel2 != null) {
                    dragAppPanel2.cancelDrag();
                }
                StartupEntry startupEntry = Dock.this.startupController;
                if (startupEntry != null) {
                    startupEntry.refreshWindow();
                }
            }
        }
    };

    // 触摸监听实现
    private MouseViewCallback touchListener = new MouseViewCallback() {
        @Override // com.hihonor.systemui.base.MouseViewCallback
        public boolean onMouseFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2, View view) {
            return false;
        }

        @Override // com.hihonor.systemui.base.MouseViewCallback
        public boolean onMouseUp(MotionEvent motionEvent, View view) {
            Dock.this.appPanel.dismissAll();
            return true;
        }

        @Override // com.hihonor.systemui.base.MouseViewCallback
        public boolean onMouseDown(MotionEvent motionEvent, View view) {
            onMouseScroll(motionEvent, view);
            return true;
        }

        @Override // com.hihonor.systemui.base.MouseViewCallback
        public boolean onMouseScroll(MotionEvent motionEvent, View view) {
            Dock.this.appPanel.dismissAll();
            return true;
        }

        @Override // com.hihonor.systemui.base.MouseViewCallback
        public void onMouseLongPress(MotionEvent motionEvent, View view) {
            onMouseScroll(motionEvent, view);
        }

        @Override // com.hihonor.systemui.base.MouseViewCallback
        public boolean onMouseClick(MotionEvent motionEvent, View view) {
            onMouseScroll(motionEvent, view);
            return true;
        }
    };

    /**
     * StartUp 需要隐藏其他区域的回调
     */
    private StartupEntry.DismissListener startupCallback = new StartupEntry.DismissListener() {
        /**
         * hide 需要执行的收起相关方法
         */
        @Override
        public void onAction() {
            Dock.this.appPanel.dismissAll();
            Dock.this.notifyEntry.hideNotificationCenter();
            HelpTipsManager.getInstance(Dock.this.context).switchToNotificationCenterTips();
        }
    };

    /**
     * Pad-only receiver registered in the constructor. The dock-hide action routes to onShow,
     * which makes the dock invisible; the dock-show action routes to onDismiss, but only when
     * keyguardManager is null or the keyguard is not locked. Any other action is only logged.
     */
    private final BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                SystemUiHelper.logWarn("Dock", "mNotifyReceiver received a null intent");
                return;
            }
            String action = intent.getAction();
            SystemUiHelper.logInfo("Dock", "BroadcastReceiver action:" + action);
            if ("com.android.server.pc.action.DOCKBAR_HIDE".equals(action)) {
                SystemUiHelper.logDebug("Dock", "mNotifyReceiver received a ACTION_NOTIFY_STATUSBAR_HIDE intent");
                Dock.this.onShow();
                return;
            }
            if ("com.android.server.pc.action.DOCKBAR_SHOW".equals(action)) {
                boolean isKeyguardLocked = false;
                if (Dock.this.keyguardManager != null && Dock.this.keyguardManager.isKeyguardLocked()) {
                    isKeyguardLocked = true;
                }
                if (isKeyguardLocked) {
                    SystemUiHelper.logVerbose("Dock", "mNotifyReceiver received a ACTION_NOTIFY_STATUSBAR_SHOW intent, screen is locked");
                } else {
                    SystemUiHelper.logVerbose("Dock", "mNotifyReceiver received a ACTION_NOTIFY_STATUSBAR_SHOW intent, screen is not locked");
                    Dock.this.onDismiss();
                }
            } else {
                SystemUiHelper.logInfo("Dock", "mNotifyReceiver : else branch");
            }
        }
    };

    public void setPhoneStatusBar(HwPCStatusBar phoneStatusBar) {
        this.phoneStatusBar = phoneStatusBar;
    }

    public HwPCStatusBar getPhoneStatusBar() {
        return this.phoneStatusBar;
    }

    /**
     * Returns the Y where the dock starts on the cached PC display, real height minus the
     * dock_height dimension, e.g. 1080 - 56 = 1024. Returns 0 when no PC display is cached, which
     * updateBlurBackground treats as a cue to use the default display height.
     */
    private int getDockBarYposByPcDisplay() {
        int height = 0;
        Display pcDisplay = Utils.getCachedPcDisplay(this.context);
        Point point = new Point();
        if (pcDisplay != null) {
            pcDisplay.getRealSize(point);
            height = point.y - this.context.getResources().getDimensionPixelSize(R.dimen.dock_height);
        }
        return height;
    }

    /**
     * Dock 构造函数
     *
     * @param context 构建dock时使用的context
     * @param attrs   构建dock时使用的属性
     */
    public Dock(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The dock-bar broadcasts and the keyguard lookup are set up only on a desktop pad, so
        // keyguardManager stays null elsewhere; unregisterNotifyReceiver checks the same condition
        // before unregistering. Senders must hold the named permission.
        if (Utils.isDesktopPad()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.android.server.pc.action.DOCKBAR_HIDE");
            intentFilter.addAction("com.android.server.pc.action.DOCKBAR_SHOW");
            this.context.registerReceiver(this.notifyReceiver, intentFilter, "com.hihonor.permission.GLOBALACTIONS_VIEW_STATE_CHANGED", null, 2);
            this.keyguardManager = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SystemUiHelper.logDebug("Dock", "onAttachedToWindow");
        // Relies on initViews having created wallpaperManager and startupController; the sorting
        // and wallpaper receiver turned on here are undone in onDetachedFromWindow.
        this.wallpaperManager.setBlurEffectBackground(false);
        this.startupController.setSortEnabled(true);
        Context context2 = this.context;
        BlurWallpaperManager blurWallpaperManager = this.wallpaperManager;
        blurWallpaperManager.registerWallpaperReceiver(context2);
        // Snapshot of the theme value so onConfigurationChanged can detect a theme switch.
        this.extraConfigTheme = new ConfigurationEx(getResources().getConfiguration()).getExtraConfigTheme();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hihonor.desktop.systemui.action.CANCEL_LONG_PRESS");
        // Paired with the unregister in onDetachedFromWindow; senders must hold the SELF
        // permission string.
        this.context.registerReceiver(this.cancelLongPressReceiver, intentFilter, "com.hihonor.desktop.systemui.permission.SELF", null, 4);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SystemUiHelper.logDebug("Dock", "onDetachedFromWindow");
        this.startupController.setSortEnabled(false);
        this.wallpaperManager.unRegisterWallpaperReceiver(this.context);
        this.wallpaperManager.cancelBlur();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // depends on onAttachedToWindow having registered it.
        this.context.unregisterReceiver(this.cancelLongPressReceiver);
    }

    /**
     * Dock初始化
     */
    public final void initViews() {
        // Order matters here: wallpaperManager and dragAppPanel must exist before StartupEntry is
        // built from them, and scroller must exist before it is handed to both panels.
        BlurWallpaperManager blurWallpaperManager = new BlurWallpaperManager(this.context);
        this.wallpaperManager = blurWallpaperManager;
        blurWallpaperManager.setCallback(new DockBlurListener(this));
        this.dragAppPanel = (DragAppPanel) findViewById(R.id.drag_app_panel);
        this.startUpBaseLayout = findViewById(R.id.start_up_base_layout);
        this.startUpView = findViewById(R.id.start_up);
        this.startupController = new StartupEntry(this.startUpView, this.wallpaperManager, this.dragAppPanel.getDragViewDelegate(), this.startupCallback);
        this.contentLayout = (LinearLayout) findViewById(R.id.content);
        AppPanel appPanel2 = (AppPanel) findViewById(R.id.app_panel);
        this.appPanel = appPanel2;
        appPanel2.setDock(this);
        this.appPanel.setDragAppPanel(this.dragAppPanel);
        this.appPanel.setDockLightListener(new DockLightListener(this));
        View findViewById = findViewById(R.id.dock_panel_app_panel_layout);
        this.appPanelLayout = findViewById;
        new MouseViewTouchListener(findViewById).init(this.touchListener);
        HwHorizontalScrollView hwHorizontalScrollView = (HwHorizontalScrollView) findViewById(R.id.scroll_view);
        DragAppPanel dragAppPanel2 = this.dragAppPanel;
        dragAppPanel2.setHorizontalScrollView(hwHorizontalScrollView);
        this.leftArrow = findViewById(R.id.left_arrow);
        View findViewById2 = findViewById(R.id.right_arrow);
        this.rightArrow = findViewById2;
        this.scroller = new DockArrowController(this.context, hwHorizontalScrollView, this.leftArrow, findViewById2);
        this.appPanel.setScroller(this.scroller);
        DragAppPanel dragAppPanel3 = this.dragAppPanel;
        dragAppPanel3.setScroller(this.scroller);
        DockStatusView dockStatusView2 = (DockStatusView) findViewById(R.id.dock_panel_status_area);
        this.dockStatusView = dockStatusView2;
        dockStatusView2.setDock(this);
        this.notifyEntry = new NotificationCenterHelper(this);
        // Runs after appPanel is assigned, so the drag delegate is initialized with the real
        // panel.
        this.dragAppPanel.getDragViewDelegate().init(this.appPanel);
        // Stored as a copy so the next configuration can be diffed against this state.
        this.configuration = new Configuration(this.context.getResources().getConfiguration());
        SystemUiHelper.logDebug("Dock", "init setLightsOn");
        // Needs startupController, which setDockDisplayed uses without a null check; the dock
        // starts out shown, with any cached blur applied.
        setDockDisplayed(true);
        // Registers this dock for lock-screen show and dismiss callbacks, then attaches the task
        // preview show and dismiss listeners.
        LockScreenWindow.getInstance(this.context).setOnLockScreenWindowListener(this);
        TaskPreviewDialog.getInstance(this.context).setOnShowListener(new DockShowListener(this));
        TaskPreviewDialog.getInstance(this.context).setOnDismissListener(new DockDismissListener(this));
    }

    @Override // com.hihonor.systemui.power.LockScreenWindow.LockScreenWindowListener
    public final void onShow() {
        SystemUiHelper.logDebug("Dock", "onShow");
        // Only hides the view; dockDisplayed is kept, so onDismiss can bring back the earlier
        // state.
        setVisibility(INVISIBLE);
    }

    @Override // com.hihonor.systemui.power.LockScreenWindow.LockScreenWindowListener
    public final void onDismiss() {
        SystemUiHelper.logDebug("Dock", "onDismiss");
        //如果dock时show状态，则显示dock
        if (!TaskPreviewDialog.getInstance(getContext()).isShowing() && this.dockDisplayed) {
            setVisibility(VISIBLE);
            // Posts a layout pass with argument 0 after becoming visible; setDockDisplayed posts
            // the same runnable type with 1.
            post(new DockLayoutRunnable(this, 0));
            SystemUiHelper.logDebug("Dock", "onDismiss setVisibility");
        }
        // Popups are closed on every dismiss, even when the dock stays hidden.
        closeAppPanel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // diff stays 0 before initViews stores the first configuration, so only the theme check
        // and icon refresh run then.
        int diff = 0;
        if (this.configuration != null) {
            diff = this.configuration.diff(newConfig);
            // Must run before configuration is replaced, because it compares the old and new
            // night-mode bits.
            refreshAppIcon(newConfig);
        }
        this.configuration = new Configuration(newConfig);
        // 0x1080: 方向或密度变化
        if ((diff & (ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_DENSITY)) != 0) {
            DockArrowController dockArrowController = this.scroller;
            if (dockArrowController != null) {
                dockArrowController.initArrows(this.leftArrow, this.rightArrow);
            }
            BlurWallpaperManager blurWallpaperManager = this.wallpaperManager;
            blurWallpaperManager.setBlurEffectBackground(true);
            // Drops the current content background and the cached startup window and task
            // thumbnail bitmaps, which were made for the old orientation or density.
            this.contentLayout.setBackground(null);
            this.appPanel.dismissAll();
            this.startupController.setWindowBitmap(null);
            TaskViewManager.getInstance().setThumbnail(null);
            SystemUiHelper.logVerbose("Dock", "onConfigurationChanged,newConfig:" + newConfig + " change:" + diff);
        }
        int newExtraConfigTheme = new ConfigurationEx(newConfig).getExtraConfigTheme();
        // A theme switch restarts StartUpDataManager by releasing and then re-registering its
        // receivers, the same sequence refreshDock uses.
        if (this.extraConfigTheme != newExtraConfigTheme) {
            this.extraConfigTheme = newExtraConfigTheme;
            StartUpDataManager.getInstance(this.startUpView.getContext()).release();
            StartUpDataManager.getInstance(this.startUpView.getContext()).registerReceivers();
        }
        AppPanel appPanel2 = this.appPanel;
        // Icons are refreshed on every configuration change, whether or not anything in the diff
        // matched.
        if (appPanel2 != null) {
            appPanel2.refreshAllIcons();
        }
    }

    private void refreshAppIcon(Configuration newConfig) {
        // 48 is the UI_MODE_NIGHT_MASK bits of uiMode, so only a light/dark switch triggers this;
        // the startup icon drawable is reloaded to pick up resources for the new mode.
        int uiMode = this.configuration.uiMode & 48;
        if ((newConfig.uiMode & 48) != uiMode) {
            this.wallpaperManager.setBlurEffectBackground(true);
            if (this.startUpView instanceof AppIcon) {
                AppIcon appIcon = (AppIcon) this.startUpView;
                appIcon.setImageIcon(this.startUpView.getResources().getDrawable(R.drawable.dock_startup_icon, null));
            }
        }
    }

    @Override // android.view.View
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean dispatchTouchEvent = super.dispatchTouchEvent(motionEvent);
        // Only events below dockYPos get extra handling, after the children have already seen the
        // event. ACTION_UP (1) goes to the startup entry; ACTION_DOWN (0) first dismisses status
        // bar previews and dialogs, then lets the notification helper claim it, in which case true
        // is returned whatever the children reported.
        if (motionEvent.getRawY() > this.dockYPos) {
            if (motionEvent.getAction() == 1) {
                this.startupController.handleTouch(motionEvent);
            } else if (motionEvent.getAction() == 0) {
                if (this.phoneStatusBar != null) {
                    this.phoneStatusBar.dismissPreviewAndDialogs();
                }
                if (this.notifyEntry.interceptTouch(motionEvent)) {
                    return true;
                }
            } else {
                SystemUiHelper.logInfo("Dock", "dispatchTouchEvent: else branch");
            }
        }
        return dispatchTouchEvent;
    }

    public AppPanel getAppPanel() {
        return this.appPanel;
    }

    public DockStatusView getDockStatusArea() {
        return this.dockStatusView;
    }

    public NotificationCenterHelper getNotifyEntry() {
        return this.notifyEntry;
    }

    /**
     * Null-safe, so onDismiss can call it even before initViews has set appPanel.
     */
    public final void closeAppPanel() {
        AppPanel appPanel2 = this.appPanel;
        if (appPanel2 != null) {
            appPanel2.dismissPopups();
        }
    }

    /**
     * Performs the same cleanup as an orientation or density change, plus a StartUpDataManager
     * receiver restart; assumes initViews has run.
     */
    public final void refreshDock() {
        SystemUiHelper.logVerbose("Dock", "refreshDock start");
        this.wallpaperManager.setBlurEffectBackground(true);
        this.contentLayout.setBackground(null);
        this.appPanel.dismissAll();
        this.startupController.setWindowBitmap(null);
        TaskViewManager.getInstance().setThumbnail(null);
        StartUpDataManager.getInstance(this.startUpView.getContext()).release();
        StartUpDataManager.getInstance(this.startUpView.getContext()).registerReceivers();
        SystemUiHelper.logVerbose("Dock", "refreshDock finish");
    }

    public final void cancelStartup() {
        if (this.startupController != null) {
            this.startupController.hideWindow();
        }
    }

    /**
     * Switches between the lit dock and a blank state. When shown, the content layout gets the
     * cached blur if one exists, the app panel layout becomes visible and the startup base gets
     * its tablet background; when hidden, the content gets a solid color, the panel turns
     * invisible and the base loses its background.
     */
    final void setDockDisplayed(boolean displayed) {
        if (displayed) {
            BitmapDrawable bitmapDrawable = this.blurBackground;
            if (bitmapDrawable != null) {
                LinearLayout linearLayout = this.contentLayout;
                if (linearLayout != null) {
                    linearLayout.setBackground(bitmapDrawable);
                }
            }
            View view = this.appPanelLayout;
            if (view != null) {
                view.setVisibility(VISIBLE);
            }
            View view2 = this.startUpBaseLayout;
            if (view2 != null) {
                view2.setBackgroundResource(R.drawable.dock_tablet_mode_bg);
            }
        } else {
            LinearLayout linearLayout2 = this.contentLayout;
            if (linearLayout2 != null) {
                linearLayout2.setBackground(new ColorDrawable(-16777216));
            }
            View view3 = this.appPanelLayout;
            if (view3 != null) {
                view3.setVisibility(INVISIBLE);
            }
            View view4 = this.startUpBaseLayout;
            if (view4 != null) {
                view4.setBackground(null);
            }
        }
        this.startupController.updateIconStyle(displayed);
        DockStatusView dockStatusView2 = this.dockStatusView;
        if (dockStatusView2 != null) {
            dockStatusView2.setLightsOn(displayed);
        }
        // Visibility, dockDisplayed and the AudioCallbackRegistry hidden flag change together; the
        // layout runnable is posted only when showing.
        if (displayed) {
            setVisibility(VISIBLE);
            this.dockDisplayed = true;
            AudioCallbackRegistry.getInstance().setDockHidden(false);
            post(new DockLayoutRunnable(this, 1));
        } else {
            // GONE gives up the layout space.
            setVisibility(GONE);
            this.dockDisplayed = false;
            AudioCallbackRegistry.getInstance().setDockHidden(true);
        }
        SystemUiHelper.logDebug("Dock", "mDisplayDock = " + this.dockDisplayed);
    }

    /**
     * Repeats the constructor's desktop-pad check so it only unregisters a receiver that was
     * registered, then recycles the startup window.
     */
    public final void unregisterNotifyReceiver() {
        if (Utils.isDesktopPad()) {
            this.context.unregisterReceiver(this.notifyReceiver);
        }
        if (this.startupController != null) {
            this.startupController.recycleWindow();
        }
    }

    /**
     * Builds the blurred background from the wallpaper bitmap: the area under contentLayout is
     * cropped, scaled into a bitmap the size of contentLayout, tinted with dock_blur and topped
     * with a one-pixel dock_line separator. It also refreshes dockYPos, which dispatchTouchEvent
     * uses as the dock boundary.
     */
    static void updateBlurBackground(final Dock dock, Bitmap bitmap) {
        Point point = new Point();
        WindowManager windowManager = (WindowManager) dock.context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            SystemUiHelper.logWarn("Dock", "WindowManager is null");
            return;
        }
        windowManager.getDefaultDisplay().getRealSize(point);
        dock.dockYPos = dock.getDockBarYposByPcDisplay();
        // Falls back to the default display height when no PC display is cached.
        if (dock.dockYPos == 0) {
            dock.dockYPos = windowManager.getDefaultDisplay().getHeight();
        }
        int[] location = new int[2];
        dock.contentLayout.getLocationOnScreen(location);
        int measuredHeight = dock.contentLayout.getMeasuredHeight();
        int measuredWidth = dock.contentLayout.getMeasuredWidth();
        // Clamps the content's Y to the dock top, so the crop never starts below the computed dock
        // position.
        if (location[1] > dock.dockYPos) {
            location[1] = dock.dockYPos;
            SystemUiHelper.logDebug("Dock", "dock y coordinates get error, reassign");
        }
        Rect rect = new Rect();
        dock.getDrawingRect(rect);
        // Nothing is drawn while contentLayout is unmeasured, but dockYPos has still been updated.
        if (measuredWidth <= 0 || measuredHeight <= 0) {
            return;
        }
        Bitmap blurBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        if (blurBitmap == null) {
            return;
        }
        blurBitmap.setDensity(Utils.getDensityDpi(dock.context));
        Canvas canvas = new Canvas(blurBitmap);
        canvas.setDensity(Utils.getDensityDpi(dock.context));
        // Ratio of wallpaper width to screen width, applied to both axes. For example, a 1280-wide
        // wallpaper on a 2560-wide screen gives 0.5, so content at (0, 1024) sized 2560x56 maps to
        // source rect (0, 512, 1280, 540); the bottom is capped at the bitmap height.
        float width = (float) bitmap.getWidth() / point.x;
        // The crop is stretched into the Dock's own drawing rect, not into contentLayout's bounds.
        canvas.drawBitmap(bitmap, new Rect(Math.round(location[0] * width), Math.round(location[1] * width), Math.round((location[0] + measuredWidth) * width), (int) Math.min(bitmap.getHeight(), (location[1] + measuredHeight) * width)), rect, null);
        canvas.drawColor(dock.context.getResources().getColor(R.color.dock_blur, null));
        Paint paint = new Paint();
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        paint.setColor(dock.context.getResources().getColor(R.color.dock_line, null));
        canvas.drawRect(0.0f, 0.0f, blurBitmap.getWidth(), 1.0f, paint);
        // Cached so setDockDisplayed(true) can restore it after the hidden state replaced the
        // background.
        dock.blurBackground = new BitmapDrawable(dock.getResources(), blurBitmap);
        dock.contentLayout.setBackground(dock.blurBackground);
        dock.invalidate();
    }
}
