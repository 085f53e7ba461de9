/*
 * Runs a slide-in title bar for the top task on a PC-mode desktop, whose back, minimise, close and
 * restore buttons act on that task. A remote callback reports fullscreen changes, and showTopBar
 * then decides from the top task's window state, root task stack and the application's active ids
 * whether to slide the bar in. Once the bar is shown, TopBarAnimatorListener posts message 1, and
 * TopBarHandler slides the bar out three seconds later. One ObjectAnimator is reused for both
 * directions, so each show and hide cancels it and swaps its values and listeners first. The
 * isAnimating flag and the recorded taskId are the state that show, hide and task changes share.
 */
package com.hihonor.systemui.topbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.app.HwRecentTaskInfoEx;
import com.hihonor.android.hardware.input.InputManagerEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.dialogs.ClickDispatcher;
import com.hihonor.filemanager.dialogs.IdTargetRunnable;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import app.brarilia.CommonUtils;
import remote.AudioCallbackRegistry;
import remote.AudioRouteCallback;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * PC desktop title bar view. Shows back / minimise / close / restore
 * action buttons and slides in / out depending on the top task's
 * window state.
 */
public class TopBarView extends FrameLayout {

    /**
     * Negative bar height in pixels that places the bar above its parent edge. For density 2.0 it
     * is -(int)(36 * 2.0) = -72.
     */
    private int hiddenOffset;

    /**
     * Set true when a slide-in starts and cleared only when a slide-out ends. While the bar is up
     * or sliding in, showTopBar returns at once.
     */
    private boolean isAnimating;

    /**
     * Id of the task the bar was last shown for. It stays -1 until showTopBar or onTaskChanged
     * records one.
     */
    private int taskId = -1;

    /**
     * Shown or hidden by showTopBar according to the top task's window state.
     */
    private HwImageView restoreButton;

    private View root;

    /**
     * The single animator shared by show and hide. Callers cancel it and replace its values and
     * listeners before each start.
     */
    private ObjectAnimator slideAnimator = null;

    /**
     * Message 1 on this handler means a slow slide-out. TopBarAnimatorListener posts it, and it is
     * removed whenever the bar is hidden at once.
     */
    Handler handler = new TopBarHandler(this);

    /**
     * The same listener instance is set on all four window buttons.
     */
    private ClickDispatcher clickListener = new ClickDispatcher(3, this);

    /**
     * Registered with the remote registry in the constructor. It relays fullscreen changes and PC
     * mode changes.
     */
    private final class RemoteTaskCallback extends AudioRouteCallback {

        @Override
        public final void onFullscreenChanged(boolean isFullScreen) {
            // The fullscreen flag only selects the 800 ms start delay in showTopBar. Whether the
            // bar shows is decided there from the top task.
            showTopBar(TopBarView.this, isFullScreen);
        }

        @Override
        public final void onPcModeChanged() {
            ActivityManager.RunningTaskInfo info = Utils.getTopTaskInfo();
            if (info == null) {
                return;
            }

            SystemUiHelper.logVerbose("TopBarView", "info.taskId : " + info.taskId);

            // Only a top task whose root task is a PC dynamic stack is moved, with type 2.
            // TaskMoveCallback makes the same call when a task tile is closed.
            boolean pcDynamicStack = HwPCUtilsEx.isPcDynamicStack(ActivityManagerEx.getRootTaskId(info));
            SystemUiHelper.logVerbose("TopBarView", "isOnExternalDisplay : " + pcDynamicStack);

            if (pcDynamicStack) {
                ActivityManagerEx.moveTaskByType((SystemUIApplication) TopBarView.this
                                                    .getContext().getApplicationContext(),
                        info.id, 0, null, 2);

                SystemUiHelper.logVerbose("TopBarView", "moveTaskByType end success");
            }
        }
    }

    /**
     * Build the top bar view, attach the buttons and prepare the
     * appear / disappear animator.
     *
     * @param base base Context
     */
    public TopBarView(Context base) {
        super(base);
        // Inflating with this view as the parent attaches the layout, so root is this FrameLayout
        // holding the layout's children.
        root = LayoutInflater.from(getContext()).inflate(R.layout.top_bar, this);
        initButtons(root);
        // The inner cast truncates the scaled height before it is negated. The multiply by 1.0f
        // and the outer cast leave the value unchanged.
        hiddenOffset =
                (int) (-((int) (36.0f * getContext().getResources().getDisplayMetrics().density))
                    * 1.0f);

        // Starts fully hidden and invisible, so the first showTopBar slides the bar from here to
        // 0.
        setTranslationY(hiddenOffset);
        setVisibility(View.INVISIBLE);

        RemoteTaskCallback callback = new RemoteTaskCallback();
        AudioCallbackRegistry.getInstance().registRemoteCallback(callback);

        // These start values are replaced by setFloatValues before every run.
        slideAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y,
                getTranslationY(), 0.0f);
        slideAnimator.setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Hides the bar when the top task differs from the recorded one and
     * records the current top task id.
     *
     * @param view the top bar view
     */
    public static void onTaskChanged(TopBarView view) {
        ActivityManager.RunningTaskInfo info = Utils.getTopTaskInfo();
        if (info == null) {
            SystemUiHelper.logVerbose("TopBarView", "warning: runningTaskInfo is null");
            return;
        }

        // On a task switch the pending slow hide is dropped and the bar jumps out of view. The old
        // task id is added to the active ids, which showTopBar and moveFullscreenToFront check. On
        // the first switch that id is -1.
        if (view.taskId != info.id) {
            view.handler.removeMessages(1);
            view.animateHide(false);
            ((SystemUIApplication) view.getContext().getApplicationContext()).addActiveId(
                    view.taskId);
        }
        // Recorded even when unchanged, so a repeat call for the same task does nothing else.
        view.taskId = info.id;
    }

    /**
     * Handle a click on one of the window buttons.
     *
     * @param view    the top bar view
     * @param clicked the clicked button
     */
    public static void onButtonClick(TopBarView view, View clicked) {
        // Read once before the switch. The close, minimise and restore cases each handle it being
        // null, and back does not use it.
        ActivityManager.RunningTaskInfo info = Utils.getTopTaskInfo();
        int id = clicked.getId();
        boolean isWpsPresentation = false;
        switch (id) {
            case R.id.back_window:
                SystemUiHelper.logDebug("TopBarView", "mBtnClickListener back_window");
                // Injects KEYCODE_BACK as a down event, then an up event, then posts a runnable
                // built with 11 after 100 ms.
                view.sendKey(4, 0, 0);
                view.sendKey(4, 0, 1);
                view.postDelayed(new IdTargetRunnable(11, view), 100L);
                break;
            case R.id.close_window:
                SystemUiHelper.logDebug("TopBarView", "mBtnClickListener close_window");
                // Cancels the scheduled slow hide and hides the bar at once with zero duration.
                view.handler.removeMessages(1);
                view.animateHide(false);
                if (info != null) {
                    ComponentName topActivity = info.topActivity;
                    if (topActivity != null) {
                        if (!TextUtils.isEmpty(topActivity.getPackageName())
                                && !TextUtils.isEmpty(info.topActivity.getClassName())) {
                            // Only this package together with this activity class switches the key
                            // code used below.
                            if (info.topActivity.getPackageName().equals("cn.wps.moffice_eng")
                                    && info.topActivity.getClassName()
                                    .contains("cn.wps.moffice.presentation.multiactivity.Presentation")) {
                                SystemUiHelper.logDebug("TopBarView", "topActivity is wps ppt");
                                isWpsPresentation = true;
                            }
                        } else {
                            SystemUiHelper.logWarn("TopBarView", "topActivity info is null");
                        }
                    } else {
                        SystemUiHelper.logWarn("TopBarView", "RunningTaskInfo is null");
                    }
                } else {
                    SystemUiHelper.logWarn("TopBarView", "RunningTaskInfo is null");
                }
                // The presentation window takes its own close key code.
                if (isWpsPresentation) {
                    view.sendKey(100051, 4096, 1);
                    break;
                }
                // Otherwise injects key code 51 (KEYCODE_W) with meta state 4096 (META_CTRL_ON) as
                // an up event.
                view.sendKey(51, 4096, 1);
                break;
            case R.id.minimize_window:
                SystemUiHelper.logDebug("TopBarView", "mBtnClickListener minimize_window");
                view.handler.removeMessages(1);
                view.animateHide(false);
                if (info != null) {
                    // Moves the task backwards through a reflective static call. The task id is
                    // then marked active, so showTopBar and moveFullscreenToFront pass over it.
                    SystemUiHelper.invokeStaticMethod("com.hihonor.android.app.HwActivityTaskManager",
                            "moveTaskBackwards", new Class[]{int.class}, new Object[]{info.id});
                    ((SystemUIApplication) view.getContext().getApplicationContext()).addActiveId(info.id);
                }
                break;
            case R.id.restore_window:
                SystemUiHelper.logDebug("TopBarView", "mBtnClickListener restore_window");
                view.handler.removeMessages(1);
                view.animateHide(false);
                if (info != null) {
                    try {
                        // A RemoteException from the restore is only logged. The bar stays hidden
                        // either way.
                        HwPCManagerEx.hwRestoreTask(info.id, -1.0F, -1.0F);
                    } catch (RemoteException e) {
                        SystemUiHelper.logWarn("TopBarView", "RemoteException on restore_window click");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Slide the top bar in when the top task should show it.
     *
     * @param view     the top bar view
     * @param show     whether to start the slide-in with a delay
     */
    static void showTopBar(TopBarView view, boolean show) {
        // isAnimating is still true while the bar is up, so another request while the bar is shown
        // is ignored until a hide completes.
        if (view.isAnimating || isHideTopBarActivity()) {
            return;
        }

        // Outside pad mode, the first fullscreen task that is not in the active ids is brought
        // forward before the show decision.
        if (!CommonUtils.isEnabledInPad()) {
            ActivityManager manager =
                    (ActivityManager) view.getContext().getSystemService(
                            Context.ACTIVITY_SERVICE);
            if (manager != null) {
                try {
                    view.moveFullscreenToFront(manager);
                } catch (RemoteException e) {
                    SystemUiHelper.logWarn("TopBarView", "moveFullScreenToFront->RemoteException happened");
                }
            }
        }

        // shouldShow ends true only when all of these hold: a top task exists, its recent info is
        // non-empty, no hide-topbar activity is on top, its id is not active, isShowTopbar accepts
        // its window state, and its root task is a PC dynamic stack. A RemoteException leaves it
        // false.
        boolean shouldShow = false;
        try {
            ActivityManager.RunningTaskInfo topTaskInfo = Utils.getTopTaskInfo();
            if (topTaskInfo == null) {
                shouldShow = false;
            } else {
                int rootTaskId = ActivityManagerEx.getRootTaskId(topTaskInfo);

                boolean isOnExtDisplay = HwPCUtilsEx.isPcDynamicStack(rootTaskId);

                HwRecentTaskInfoEx recentInfo =
                        HwPCManagerEx.getHwRecentTaskInfo(topTaskInfo.id);
                if (recentInfo == null || recentInfo.isEmpty()) {
                    shouldShow = false;
                } else {
                    int windowState = recentInfo.getWindowState();
                    // A second check of the same condition as the early return. When it is true
                    // here, the view is also set GONE instead of being left INVISIBLE.
                    if (isHideTopBarActivity()) {
                        shouldShow = false;
                        SystemUiHelper.logDebug("TopBarView", "set topBar Gone");
                        view.setVisibility(View.GONE);
                    } else {
                        // Restore is hidden for window states 1028 and 4 and shown for every other
                        // state. This happens before the show decision is made.
                        boolean hideRestore = windowState == 1028
                                || windowState == 4;
                        view.restoreButton.setVisibility(hideRestore ? View.GONE : View.VISIBLE);

                        if (((SystemUIApplication) view.getContext().getApplicationContext())
                                .containsActiveId(recentInfo.getId())
                                || !HwPCUtilsEx.isShowTopbar(windowState)
                                || !isOnExtDisplay) {
                            shouldShow = false;
                        } else {
                            shouldShow = true;
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            shouldShow = false;
            SystemUiHelper.logWarn("TopBarView", "RemoteException on topTaskIsFullscreenOnExternalDisplay");
        }
        if (shouldShow) {
            view.isAnimating = true;
            // The top task is looked up again and its id recorded, so onTaskChanged can detect a
            // later switch.
            ActivityManager.RunningTaskInfo info = Utils.getTopTaskInfo();
            if (info != null) {
                view.taskId = info.id;
            } else {
                SystemUiHelper.logVerbose("TopBarView", "warning: getTopTaskInfo is null");
            }

            // The slide starts from the current translation, and the new listener posts the 3000
            // ms hide when this 500 ms slide ends. With show true, the slide waits 800 ms and ends
            // at 1300 ms, and the slow hide starts at 4300 ms.
            if (view.slideAnimator != null) {
                view.slideAnimator.cancel();
                view.slideAnimator.setFloatValues(view.getTranslationY(), 0.0f);
                view.slideAnimator.removeAllListeners();
                view.slideAnimator.addListener(new TopBarAnimatorListener(view));
                view.slideAnimator.setDuration(500);
                view.slideAnimator.setStartDelay(show ? 800 : 0);
                view.slideAnimator.start();
                // Made visible right away, while the bar still sits at its current offset during
                // any start delay.
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * delayed selects a 1000 ms slide, and false gives zero duration, so the bar jumps straight to
     * hiddenOffset. The animation always runs from 0, not from the current translation.
     */
    private void animateHide(boolean delayed) {
        if (slideAnimator == null) {
            return;
        }

        slideAnimator.cancel();
        slideAnimator.setFloatValues(0.0f, hiddenOffset);
        // Removing the listeners drops the show listener, so the end of this hide does not
        // schedule another hide.
        slideAnimator.removeAllListeners();
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Only the end of a hide clears isAnimating, which lets showTopBar run again.
                TopBarView.this.setVisibility(View.INVISIBLE);
                isAnimating = false;
            }
        });
        slideAnimator.setDuration(delayed ? 1000 : 0);
        slideAnimator.setStartDelay(0);
        slideAnimator.start();
    }

    private void moveFullscreenToFront(ActivityManager manager) throws RemoteException {
        // Checks up to 20 running tasks in the order the system returns them. Only the first match
        // is moved, with type 1, and when none qualifies nothing is moved.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(20);
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        for (ActivityManager.RunningTaskInfo info : tasks) {
            HwRecentTaskInfoEx recentInfo =
                    HwPCManagerEx.getHwRecentTaskInfo(info.id);
            if (recentInfo != null
                    && HwPCUtilsEx.isFullscreenable(recentInfo.getWindowState())
                    && HwPCUtilsEx.isLayoutFullscreen(recentInfo.getWindowState())
                    && !((SystemUIApplication) (getContext().getApplicationContext()))
                                .containsActiveId(recentInfo.getId())) {
                ActivityManagerEx.moveTaskByType(
                        (SystemUIApplication) getContext().getApplicationContext(),
                        recentInfo.getId(), 0, null, 1);
                return;
            }
        }
    }

    /**
     * True for the named permission activity of this package, or when the base intent's extra
     * FLAG_PC_ACTIVITY_NO_TOPBAR equals 4369. A missing task, recent info or intent gives false. A
     * caught exception leaves flags at 0, so that also gives false.
     */
    private static boolean isHideTopBarActivity() {
        ActivityManager.RunningTaskInfo info = Utils.getTopTaskInfo();
        if (info == null) {
            return false;
        }

        int flags = 0;
        try {
            HwRecentTaskInfoEx recentInfo =
                    HwPCManagerEx.getHwRecentTaskInfo(info.id);
            if (recentInfo == null || recentInfo.isEmpty()) {
                return false;
            }

            Intent intent = recentInfo.getBaseIntent();
            if (intent == null) {
                return false;
            }

            if ("com.hihonor.launcher.activities.PermissionRequestActivity".equals(
                        intent.getComponent().getClassName())
                && "com.hihonor.desktop.systemui".equals(
                        intent.getComponent().getPackageName())) {
                SystemUiHelper.logDebug("TopBarView", "permissionRequestActivity hide top bar");
                return true;
            }

            // A missing extra reads as 0, which gives false.
            flags = intent.getIntExtra("FLAG_PC_ACTIVITY_NO_TOPBAR", 0);
            SystemUiHelper.logDebug("TopBarView", "Is Hide TopBarView Activity");
        } catch (RemoteException | ActivityNotFoundException e) {
            SystemUiHelper.logWarn("TopBarView",
                    "RemoteException or ActivityNotFoundException on isHideTopBarActivity");
        } catch (BadParcelableException e) {
            SystemUiHelper.logError("TopBarView", "BadParcelableException on isHideTopBarActivity");
        }

        return flags == 4369;
    }

    private void sendKey(int keyCode, int metaState, int action) {
        // Down time and event time are both now. Repeat count 0, device id -1 and the keyboard
        // source are fixed for every injected key.
        long now = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(
                now, now, action, keyCode, 0, metaState, -1, 0, 72, InputDevice.SOURCE_KEYBOARD);

        WindowManager windowManager =
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // The display id is set through reflection to the window manager's default display.
            int displayId = windowManager.getDefaultDisplay().getDisplayId();
            SystemUiHelper.invokeMethod(event, "setDisplayId", new Class[]{int.class},
                new Object[]{Integer.valueOf(displayId)});
        }

        // Injected in async mode, so the call returns without waiting for the event to be handled.
        InputManagerEx.injectInputEvent((InputManager) getContext().getSystemService(
                                            Context.INPUT_SERVICE),
        event, InputManagerEx.getInjectInputEventModeAsync());
    }

    /**
     * Also called from onThemeChanged. Each call rebinds the same listener and picks the _w
     * drawables when dark_theme_enable is true.
     */
    private void initButtons(View root) {
        HwImageView backButton = root.findViewById(R.id.back_window);
        HwImageView minimizeButton = root.findViewById(R.id.minimize_window);
        HwImageView closeButton = root.findViewById(R.id.close_window);

        backButton.setOnClickListener(this.clickListener);
        minimizeButton.setOnClickListener(this.clickListener);
        closeButton.setOnClickListener(this.clickListener);

        restoreButton = root.findViewById(R.id.restore_window);
        restoreButton.setOnClickListener(this.clickListener);

        if (getContext().getResources().getBoolean(R.bool.dark_theme_enable)) {
            backButton.setBackground(getContext().getResources().getDrawable(
                R.drawable.window_frame_back_w));
            minimizeButton.setBackground(getContext().getResources().getDrawable(
                R.drawable.window_frame_min_w));
            closeButton.setBackground(getContext().getResources().getDrawable(
                R.drawable.window_frame_close_w));
            restoreButton.setBackground(getContext().getResources().getDrawable(
                R.drawable.window_frame_restore_w));
        } else {
            backButton
            .setBackground(getContext().getResources().getDrawable(R.drawable.window_frame_back));
            minimizeButton
            .setBackground(getContext().getResources().getDrawable(R.drawable.window_frame_min));
            closeButton
            .setBackground(getContext().getResources().getDrawable(R.drawable.window_frame_close));
            restoreButton
            .setBackground(getContext().getResources().getDrawable(R.drawable.window_frame_restore));
        }
    }

    /**
     * Reapply the button backgrounds and the bar background.
     */
    public final void onThemeChanged() {
        // The buttons are redone first, then the bar's RelativeLayout background is reloaded from
        // the current resources.
        initButtons(root);
        ((RelativeLayout) root.findViewById(R.id.top_bar))
            .setBackground(getContext().getResources().getDrawable(R.drawable.corner_bg, null));
    }

    private static final class TopBarHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the view reachable.
         */
        WeakReference<TopBarView> ownerRef;

        TopBarHandler(TopBarView view) {
            ownerRef = new WeakReference<>(view);
        }

        @Override
        public final void handleMessage(Message msg) {
            TopBarView view = ownerRef.get();
            // Message 1 runs the 1000 ms slide-out. Other message codes are ignored.
            if (msg.what == 1) {
                view.animateHide(true);
            }
        }
    }
}
