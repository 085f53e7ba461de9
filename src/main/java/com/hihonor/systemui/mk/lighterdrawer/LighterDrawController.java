/*
 * Process-wide controller of the laser pen overlay on the PC display. penOn adds a full-screen
 * LighterDrawView window there, switches the pointer to a laser icon and listens for a clear
 * broadcast, and penOff undoes these. LighterDrawView reads the paint, mouseType and long-press
 * state from here and reports back through setPathDrawed and updatePointerIcon, while lock screen
 * callbacks hide and restore the view. The paint color and the prompt-again flag live in
 * SharedPreferences: the constructor reads them, and savePaintColor and setPromptAgain write them.
 */
package com.hihonor.systemui.mk.lighterdrawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.RemoteException;
import android.view.Display;
import android.view.Gravity;
import android.view.PointerIcon;
import android.view.View;
import android.view.WindowManager;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.power.LockScreenWindow;
import remote.AudioRouteCallback;

public final class LighterDrawController implements LockScreenWindow.LockScreenWindowListener {
    private static final String TAG = "LighterDrawViewController";
    private static final Object lock = new Object();
    private static LighterDrawController instance;
    /**
     * Filled on each constructor run from resources in the order red, yellow, blue;
     * updatePointerIcon matches paintColor against these entries to pick an icon.
     */
    public static final int[] laserColors = new int[3];

    private Context context;
    private LighterDrawView drawView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Paint paint;
    private int paintColor;
    /**
     * Lazily loaded laser icons indexed like laserColors, so each icon resource is loaded at most
     * once per instance.
     */
    private PointerIcon[] iconCache = new PointerIcon[]{null, null, null};
    private PointerIcon currentIcon;
    private PointerIcon penIcon;
    private boolean penOn;
    private boolean isPromptAgain = true;
    private boolean pointerLocked;
    /**
     * Set to 0 when the pen is reset or hidden by the lock screen, and to 1 by penOn and
     * onDismiss; LighterDrawView draws from touch events only while this is 1.
     */
    private int mouseType = 0;
    private boolean longPressed = false;
    private boolean hiddenByLockScreen;
    /**
     * Set by LighterDrawView between a touch down and up, so the end of a long press does not swap
     * the pen icon back to the laser icon mid-stroke.
     */
    private boolean forcePenIcon;
    private boolean pathDrawed;
    private PathDrawedListener pathDrawedListener;
    private AudioRouteCallback screenShotCallback;
    private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context1, Intent intent) {
            SystemUiHelper.logWarn(TAG, "onReceive intent = " + intent);
            if (intent == null) {
                SystemUiHelper.logVerbose(TAG, "onReceive intent = null");
                return;
            }
            LighterDrawController.this.clearDrawed();
        }
    };

    /**
     * Without a cached PC display the constructor stops early, leaving context, windowManager and
     * layoutParams null; getInstance treats that null context as a reason to build again.
     */
    private LighterDrawController(Context context2) {
        Display display = Utils.getCachedPcDisplay(context2);
        if (display == null) {
            SystemUiHelper.logVerbose(TAG, "addDrawView display == null");
            return;
        }
        // The overlay window is added through a context bound to the PC display, so it appears on
        // that display.
        this.context = context2.createDisplayContext(display);
        SystemUiHelper.logVerbose(TAG, "addDrawView mContext = " + this.context);
        this.windowManager = (WindowManager) this.context.getSystemService(WindowManager.class);
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = HwPCUtilsEx.getTypeLightDraw();
            // Not focusable, so the overlay does not take key focus; a width and height of -1 make
            // it fill the display.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = 1;
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            layoutParams.width = -1;
            layoutParams.height = -1;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.setTitle(HwPCUtilsEx.getLightDrawViewName());
        }
        boolean isPromptAgainFromSP = this.context.getSharedPreferences("com.hihonor.systemui.mk.lighterdrawer.prompt_again", 0).getBoolean("prompt_again", true);
        SystemUiHelper.logVerbose(TAG, "getPromptAgainFromSharedPreferences value = " + isPromptAgainFromSP);
        this.isPromptAgain = isPromptAgainFromSP;
        LockScreenWindow.getInstance(this.context).setOnLockScreenWindowListener(this);
        int[] iArr = laserColors;
        iArr[0] = context2.getResources().getColor(R.color.laser_pen_poiter_red, null);
        iArr[1] = context2.getResources().getColor(R.color.laser_pen_poiter_yellow, null);
        iArr[2] = context2.getResources().getColor(R.color.laser_pen_poiter_blue, null);
        // Falls back to the red entry when no color has been saved.
        int paintColorFromSP = this.context.getSharedPreferences("com.hihonor.systemui.mk.lighterdrawer.paint_color", 0).getInt("paint_color", iArr[0]);
        SystemUiHelper.logVerbose(TAG, "gePaintColorFromSharedPreferences value = " + paintColorFromSP);
        this.paintColor = paintColorFromSP;
        initPaint();
        if (this.context.getApplicationContext() instanceof SystemUIApplication) {
            ((SystemUIApplication) this.context.getApplicationContext()).addViewController(this);
        }
    }

    /**
     * Returns null for a null context. An instance built while no PC display was cached is built
     * again on the next call; otherwise the context argument is ignored.
     */
    public static LighterDrawController getInstance(Context context) {
        if (context == null) {
            SystemUiHelper.logVerbose(TAG, "context == null");
            return null;
        }
        synchronized (lock) {
            if (instance == null || instance.context == null) {
                instance = new LighterDrawController(context);
            }
        }
        return instance;
    }

    /**
     * Reuses the existing Paint through reset, so LighterDrawView, which fetches it on every draw,
     * sees the new color.
     */
    private void initPaint() {
        Paint paint2 = this.paint;
        if (paint2 == null) {
            this.paint = new Paint();
        } else {
            paint2.reset();
        }
        this.paint.setColor(this.paintColor);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(4.0f);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setDither(true);
    }

    private void removeDrawView() {
        SystemUiHelper.logVerbose(TAG, "removeDrawView mLighterDrawView = " + this.drawView);
        WindowManager windowManager2 = this.windowManager;
        // Clearing pathDrawed notifies the listener before the view reference is dropped; nothing
        // happens if no view was added.
        if (windowManager2 != null && this.drawView != null) {
            windowManager2.removeView(this.drawView);
            setPathDrawed(false);
            this.drawView = null;
        }
    }

    private void applySystemPointer() {
        try {
            // A RemoteException here is only logged, so the view's own icon below is still set.
            HwPCManagerEx.setPointerIconType(1000, false);
        } catch (RemoteException e) {
            SystemUiHelper.logWarn(TAG, "warning: " + e.toString());
        }
        if (this.drawView != null) {
            PointerIcon loadedPointerIcon = PointerIcon.getSystemIcon(this.context, 1000);
            this.drawView.setPointerIcon(loadedPointerIcon);
        }
    }

    @Override // com.hihonor.systemui.power.LockScreenWindow.LockScreenWindowListener
    public final void onShow() {
        SystemUiHelper.logVerbose(TAG, "onShow mLighterDrawView = " + this.drawView);
        LighterDrawView lighterDrawView = this.drawView;
        // Only a live view is hidden; mouseType 0 makes its touch handler ignore input, and the
        // flag lets onDismiss restore only what was hidden here.
        if (lighterDrawView != null) {
            lighterDrawView.setVisibility(View.GONE);
            mouseType = 0;
            applySystemPointer();
            hiddenByLockScreen = true;
        }
    }

    public final void resetDrawView() {
        if (penOn) {
            // The system pointer is applied before removeDrawView because applySystemPointer sets
            // the icon on drawView, which removeDrawView nulls.
            applySystemPointer();
            removeDrawView();
            mouseType = 0;
        }
    }

    final boolean isLongPressed() {
        return longPressed;
    }

    public final void clearDrawed() {
        if (drawView != null) {
            drawView.eraseDrawed();
        }
    }

    public final boolean hasDrawView() {
        return drawView != null;
    }

    final int getMouseType() {
        return mouseType;
    }

    public final Paint getPaint() {
        return paint;
    }

    public final int getPaintColor() {
        return paintColor;
    }

    public final boolean isPathDrawed() {
        return pathDrawed;
    }

    public final boolean isPromptAgain() {
        return isPromptAgain;
    }

    public final boolean isPointerLocked() {
        return pointerLocked;
    }

    public final void onSingleLongPressed(boolean focusLost) {
        SystemUiHelper.logVerbose(TAG, "onSingleLongPressed canceled = " + focusLost + ", mIsForceUsePointerIconLaserPen = " + forcePenIcon);
        // With a view and no focus loss, the long press starts a new line: the pen icon is shown
        // and startDrawLine is called, and hover moves then extend the path. Otherwise the laser
        // icon returns only while the pen is on and either focus was lost or no touch is forcing
        // the pen icon. For example, a long press that ends during a held touch keeps the pen icon
        // until the touch lifts.
        if (!focusLost && drawView != null) {
            longPressed = true;
            updatePointerIcon(true);
            drawView.startDrawLine();
        } else {
            longPressed = false;
            if (penOn && (focusLost || !forcePenIcon)) {
                updatePointerIcon(false);
            }
        }
    }

    public final void pcDisplayScreenShot() {
        SystemUiHelper.logVerbose(TAG, "pcDisplayScreenShot mCallback = " + screenShotCallback);
        if (screenShotCallback != null) {
            screenShotCallback.onScreenShot();
        }
    }

    public final void penOff() {
        SystemUiHelper.logVerbose(TAG, "penOff");
        // The view is reset while penOn is still true, since resetDrawView does nothing once it is
        // false.
        resetDrawView();
        penOn = false;
        context.unregisterReceiver(clearReceiver);
    }

    @Override // com.hihonor.systemui.power.LockScreenWindow.LockScreenWindowListener
    public final void onDismiss() {
        SystemUiHelper.logVerbose(TAG, "onDismiss mLighterDrawView = " + this.drawView);
        LighterDrawView lighterDrawView = this.drawView;
        if (lighterDrawView != null && hiddenByLockScreen) {
            lighterDrawView.setVisibility(View.VISIBLE);
            mouseType = 1;
            updatePointerIcon(false);
            hiddenByLockScreen = false;
        }
    }

    public final void penOn() {
        SystemUiHelper.logVerbose(TAG, "penOn");
        SystemUiHelper.logVerbose(TAG, "addDrawView mLighterDrawView = " + drawView);
        // Without a cached display no view is added, yet the pointer, mouseType, penOn and the
        // receiver are still set below.
        Display display = Utils.getCachedPcDisplay(context);
        if (display == null) {
            SystemUiHelper.logVerbose(TAG, "addDrawView display == null");
        } else {
            // An existing view is removed first, so a second penOn replaces the overlay instead of
            // adding another.
            if (drawView != null) {
                removeDrawView();
            }
            drawView = new LighterDrawView(context);
            drawView.setController(this);
            try {
                if (windowManager != null) {
                    windowManager.addView(drawView, layoutParams);
                }
            } catch (WindowManager.InvalidDisplayException e) {
                SystemUiHelper.logWarn(TAG, "addDrawView invalid display " + e);
                drawView = null;
            }
        }
        // The laser icon for the current color is applied after the view exists, so the view gets
        // it too.
        updatePointerIcon(false);
        mouseType = 1;
        penOn = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.server.pc.action.clear_lighter_drawed");
        Context context2 = context;
        context2.registerReceiver(clearReceiver, filter, 2);
    }

    public void setPathDrawedListener(PathDrawedListener listener) {
        pathDrawedListener = listener;
    }

    public void setScreenShotCallback(AudioRouteCallback cb) {
        SystemUiHelper.logVerbose(TAG, "setScreenShotCallback cb = " + cb);
        screenShotCallback = cb;
    }

    public final void savePaintColor() {
        SystemUiHelper.logVerbose(TAG, "savePaintColorToSharedPreferences, mPaintColor = " + paintColor);
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.hihonor.systemui.mk.lighterdrawer.paint_color", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("paint_color", this.paintColor);
        edit.apply();
    }

    final void updatePointerIcon(boolean showPenIcon) {
        // The pen icon wins when requested; otherwise the color decides, and any color other than
        // the yellow and blue entries uses index 0. For example, a paintColor equal to
        // laserColors[2] loads the blue icon into iconCache[2] on first use and reuses it
        // afterwards.
        PointerIcon icon = showPenIcon ?
                loadPenPointerIcon() : (paintColor == laserColors[1]) ?
                loadLaserPointerIcon(1, R.drawable.laser_pointer_icon_yellow) : (paintColor == laserColors[2]) ?
                loadLaserPointerIcon(2, R.drawable.laser_pointer_icon_blue) : loadLaserPointerIcon(0, R.drawable.laser_pointer_icon);
        if (drawView != null) {
            drawView.setPointerIcon(icon);
        }
        try {
            // Besides the view, the icon is pushed to the PC manager; a failure there is only
            // logged.
            HwPCManagerEx.setCustomPointerIcon(icon, true);
        } catch (RemoteException e) {
            SystemUiHelper.logWarn(TAG, "warning: " + e.toString());
        }
    }

    private PointerIcon loadPenPointerIcon() {
        if (penIcon == null) {
            Resources res = context.getResources();
            penIcon = PointerIcon.load(res, R.drawable.laser_pen_pointer_icon);
        }
        return penIcon;
    }

    private PointerIcon loadLaserPointerIcon(int iconIndex, int resId) {
        if (iconCache[iconIndex] == null) {
            Resources res = context.getResources();
            iconCache[iconIndex] = PointerIcon.load(res, resId);
        }
        currentIcon = iconCache[iconIndex];
        return currentIcon;
    }

    public final void setPaintColor(int color) {
        SystemUiHelper.logVerbose(TAG, "setPaintColor color = " + color + ", mPaintColor = " + paintColor);
        // The view is told the current, not yet changed color first, so the path drawn so far is
        // archived in that color even when the color stays the same. For example, a red path
        // followed by setPaintColor(blue) is stored as a red stroke, and then the icon and paint
        // switch to blue. The new color is not persisted until savePaintColor.
        if (drawView != null) {
            drawView.onPaintColorChanged(paintColor);
        }
        if (paintColor != color) {
            paintColor = color;
            updatePointerIcon(false);
            initPaint();
        }
    }

    final void setPathDrawed(boolean isPathDrawed) {
        SystemUiHelper.logVerbose(TAG, "setPathDrawed pathDrawed = " + isPathDrawed + ", mIsPathDrawed = " + pathDrawed);
        // Only changes reach the listener, so repeated setPathDrawed(true) calls from each touch
        // down notify once.
        if (isPathDrawed != pathDrawed) {
            pathDrawed = isPathDrawed;
            if (pathDrawedListener != null) {
                pathDrawedListener.onPathDrawed(isPathDrawed);
            }
        }
    }

    public final void setPromptAgain(boolean clicked) {
        SystemUiHelper.logVerbose(TAG, "setPromptAgain clicked = " + clicked + ", mIsPromptAgain = " + isPromptAgain);
        // An unchanged value is neither stored nor written; a change is written asynchronously
        // with apply.
        if (clicked == isPromptAgain) {
            return;
        }
        isPromptAgain = clicked;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.hihonor.systemui.mk.lighterdrawer.prompt_again", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("prompt_again", clicked);
        edit.apply();
    }

    public final void setPointerLocked(boolean locked) {
        pointerLocked = locked;
    }

    final void setForcePenIcon(boolean forcePenIcon2) {
        this.forcePenIcon = forcePenIcon2;
    }

    public interface PathDrawedListener {
        void onPathDrawed(boolean pathDrawed);
    }
}
