/*
 * Maps key events to LauncherPresenter calls. Arrow keys move focus on press. Enter or D-pad
 * center opens the selection on release. Other keys go to onMenuKey on release with a Ctrl flag.
 * Ctrl state sits in a static flag shared by all instances and read by ClickGestureDetector.
 */
package com.hihonor.common.detectors;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.hihonor.launcher.presenters.LauncherPresenter;

public final class KeyPressDetector {
    private static final int MSG_WHAT_LONG_TAP = 1;

    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    /**
     * Static, so every instance and ClickGestureDetector see one value; set on Ctrl press, cleared
     * on Ctrl release.
     */
    private static boolean ctrlPressed = false;

    private final Handler handler;

    /**
     * Zero means no Enter or center press is in progress; key repeats leave it set, so the timer
     * is posted once per press.
     */
    private long downTime;

    /**
     * Time of the last Ctrl release, letting a key released soon after Ctrl still count as
     * Ctrl-modified.
     */
    private long ctrlUpTime;

    private boolean longPressHandled;

    KeyListener listener;

    public KeyPressDetector(KeyListener listener) {
        this.longPressHandled = false;
        this.handler = new KeyPressHandler();
        this.listener = listener;
    }

    public static boolean isCtrlPressed() {
        return ctrlPressed;
    }

    /**
     * Returns false for a null listener or event. Every non-UP action, including repeats, takes
     * the first branch.
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (listener == null || event == null) {
            return false;
        }
        boolean handle = false;
        if (event.getAction() != KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    return ((LauncherPresenter) listener).moveFocus(View.FOCUS_UP);
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return ((LauncherPresenter) listener).moveFocus(View.FOCUS_DOWN);
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return ((LauncherPresenter) listener).moveFocus(View.FOCUS_LEFT);
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return ((LauncherPresenter) listener).moveFocus(View.FOCUS_RIGHT);
                case KeyEvent.KEYCODE_CTRL_LEFT:
                case KeyEvent.KEYCODE_CTRL_RIGHT:
                    ctrlPressed = true;
                    return handle;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Enter or center press records its time and posts the long-press timer, then
                    // returns false.
                    if (downTime == 0) {
                        downTime = System.currentTimeMillis();
                        handler.sendEmptyMessageDelayed(MSG_WHAT_LONG_TAP, longPressTimeout);
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    return handle;
                default:
                    return handle;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
                // On release the pending timer is removed and the selection opened; downTime and
                // longPressHandled are reset so the next press starts fresh.
                if (!longPressHandled) {
                    handler.removeMessages(MSG_WHAT_LONG_TAP);
                    handle = ((LauncherPresenter) listener).openSelected();
                }
                downTime = 0;
                longPressHandled = false;
                return handle;
            }
            if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                ctrlPressed = false;
                ctrlUpTime = System.currentTimeMillis();
            } else {
                // Ctrl counts if still held or released under 500 ms ago: Ctrl up at 1000 and key
                // up at 1300 differ by 300, so true. Math.abs keeps a backwards clock step from
                // counting as recent.
                handle = ((LauncherPresenter) listener).onMenuKey(keyCode,
                    ctrlPressed || Math.abs(ctrlUpTime - System.currentTimeMillis()) < 500L);
            }
        }
        return handle;
    }

    /**
     * The long-tap message is accepted and does nothing; any other message code throws.
     */
    private class KeyPressHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_LONG_TAP:
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    public interface KeyListener {
    }
}
