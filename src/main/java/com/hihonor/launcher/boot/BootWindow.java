/*
 * Shows a full-screen black boot dialog with an animated logo, then hands control back through a
 * callback handler. The constructor sets up the window. When a display is found, it also inflates
 * the layout and builds a level animator on the logo. show() starts the animation at once in PC
 * mode, or after a configurable delay otherwise. When the animation ends, BootAnimatorListener
 * posts a dismiss message to the inner BootHandler. In PC mode that message sends a
 * launcher-switch request to the callback handler and posts a delayed task holding this window;
 * otherwise the dialog dismisses itself.
 */
package com.hihonor.launcher.boot;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.dialogs.IdTargetRunnable;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

/**
 * BootWindow
 */
public final class BootWindow extends Dialog {
    private static final String TAG = "BootWindow";
    /**
     * BootHandler handles 100 and 200; 1000 is the code sent to the callback handler.
     */
    private static final int MSG_START_ANIMATION = 100;
    private static final int MSG_DISMISS_WINDOW = 200;
    private static final int MSG_SWITCH_LAUNCHER = 1000;
    private static final int START_ANIMATION_DELAY_TIME = 2000;

    public static final int DEFAULT_DISPLAY_ID = 0;

    /**
     * Static, so a value set through setBeforeBootAnimTime applies to every later show() outside
     * PC mode; it defaults to 2000 ms.
     */
    private static int beforeBootAnimTime = START_ANIMATION_DELAY_TIME;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this window;
     * BootAnimatorListener also posts to it.
     */
    BootHandler handler = new BootHandler();
    private View contentView;
    private HwImageView logoView;
    private Handler callbackHandler;
    private ObjectAnimator imageAnimator;
    /**
     * -1 means unset. Both -1 and DEFAULT_DISPLAY_ID select the PC display from DeviceUtils; any
     * other id is looked up through DisplayManager.
     */
    private static int displayId = -1;

    /**
     * setBeforeBootAnimTime.
     *
     * @param animTime animTime.
     */
    public static void setBeforeBootAnimTime(int animTime) {
        LogUtils.logInfo(TAG, "setBeforeBootAnimTime:" + animTime);
        beforeBootAnimTime = animTime;
    }

    /**
     * Construction.
     *
     * @param context         Context.
     * @param callbackHandler Handler.
     */
    public BootWindow(Context context, Handler callbackHandler) {
        super(context);
        this.callbackHandler = callbackHandler;
        LogUtils.logInfo(TAG, "BootWindow init");
        Window window = getWindow();
        // requestFeature has to run before setContentView, which is called further down.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setType(HwPCUtilsEx.getTypeBootProgress());
        window.setTitle(TAG);
        window.setWindowAnimations(R.style.Animation_BootWindow);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        wlp.setTitle(TAG);
        window.setAttributes(wlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Display display = null;
        if (getContext() != null) {
            if (displayId == -1 || displayId == DEFAULT_DISPLAY_ID) {
                display = DeviceUtils.getPcDisplay(getContext());
            } else {
                DisplayManager dm = getContext().getSystemService(DisplayManager.class);
                if (dm != null) {
                    display = dm.getDisplay(displayId);
                }
            }
        }
        // Without a display, no content view, logo or animator is created. show() in PC mode then
        // logs and returns, and the start message outside PC mode has no animator to start.
        if (display != null) {
            contentView =
                    LayoutInflater.from(getContext()).inflate(R.layout.boot_layout, null);
            logoView = contentView.findViewById(R.id.image_logo);
            if (DeviceUtils.hasMagicVersion()) {
                logoView.setImageResource(R.drawable.magic_anim);
            }
            ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
            // The logo height is a fifth of the display height; for example, a 1080 px display
            // gives 216 px.
            layoutParams.height = (int) (display.getHeight() * 0.2f);
            logoView.setLayoutParams(layoutParams);
            // Steps the ImageView's image level from 1 to 30 at a constant rate, which drives the
            // drawable's level.
            imageAnimator = ObjectAnimator.ofInt(logoView, "imageLevel", 1, 30);
            imageAnimator.setInterpolator(new LinearInterpolator());
            // The animation runs 1050 ms in PC mode and 600 ms otherwise.
            if (DeviceUtils.isPcModeEnabled()) {
                imageAnimator.setDuration(1050L);
            } else {
                imageAnimator.setDuration(600L);
            }
            imageAnimator.addListener(new BootAnimatorListener(this));
            setContentView(contentView);
        } else {
            LogUtils.logInfo(TAG, "BootWindow initViews cannot find display");
        }
    }

    /**
     * resetDisplayId
     */
    public static void resetDisplayId() {
        // Returns the id to its unset state, so the next window built picks the PC display again.
        displayId = -1;
    }

    @Override
    public final void show() {
        super.show();
        // PC mode starts the animation right away. Otherwise MSG_START_ANIMATION is queued after
        // beforeBootAnimTime milliseconds.
        if (DeviceUtils.isPcModeEnabled()) {
            if (imageAnimator == null) {
                LogUtils.logWarn(TAG, "show: imageAnimator is null.");
                return;
            }
            LogUtils.logInfo(TAG, "start play magic animate.");
            imageAnimator.start();
        } else {
            handler.sendEmptyMessageDelayed(MSG_START_ANIMATION, beforeBootAnimTime);
        }
    }

    /**
     * BootHandler
     */
    final class BootHandler extends Handler {
        private BootHandler() {
            super();
        }

        @Override
        public final void handleMessage(Message msg) {
            // The two codes are tested separately; any one message matches at most one of them.
            if (msg.what == MSG_START_ANIMATION) {
                LogUtils.logInfo(TAG, "handler MSG_START_ANIMATION");
                if (imageAnimator != null) {
                    imageAnimator.start();
                }
            }
            if (msg.what == MSG_DISMISS_WINDOW) {
                // Any queued switch request is removed before a new one is sent, so at most one
                // MSG_SWITCH_LAUNCHER waits on the callback handler. Then an IdTargetRunnable
                // holding id 4 and this window is posted 100 ms later on the current thread.
                if (DeviceUtils.isPcModeEnabled()) {
                    LogUtils.logInfo(TAG, "handler MSG_DISMISS_WINDOW: addLauncherView");
                    Message message = callbackHandler.obtainMessage();
                    message.what = MSG_SWITCH_LAUNCHER;
                    callbackHandler.removeMessages(MSG_SWITCH_LAUNCHER);
                    callbackHandler.sendMessage(message);
                    new Handler().postDelayed(new IdTargetRunnable(4, BootWindow.this), 100);
                } else {
                    dismiss();
                }
            }
        }
    }
}
