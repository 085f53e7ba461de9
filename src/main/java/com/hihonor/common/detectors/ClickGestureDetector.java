/*
 * Turns touch and mouse MotionEvents into calls on a LauncherPresenter: tap, Ctrl-aware select or
 * deselect, secondary-button press, drag start and a timed long press. On ACTION_DOWN,
 * onTouchEvent keeps a copy of the event in previousEvent, and notDoubleClick sets clickType and
 * posts delayed long-tap and double-tap messages to the handler. A later MOVE beyond the touch
 * slop starts a drag, and UP dispatches on clickType. GestureHandler reports the long press when
 * its timer survives. cancel clears both timers and sets isCancelled, so the rest of the gesture,
 * apart from moves, is ignored until the next DOWN.
 */
package com.hihonor.common.detectors;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.launcher.presenters.LauncherPresenter;

public final class ClickGestureDetector {
    private static final String TAG = "CzGestureDetector";

    private static final int MSG_WHAT_LONG_TAP = 1;

    private static final int MSG_WHAT_DOUBLE_TAP = 2;

    /**
     * Pixel slops used only when no Context is given; with a Context these are treated as dp and
     * scaled by screen density.
     */
    private static final int DEFAULT_TOUCH_SLOP = 8;

    private static final int DEFAULT_DOUBLE_TAB_SLOP = 50;

    /**
     * Both timeouts are read once, when the class loads, and shared by all instances.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    private final GestureListener listener;

    /**
     * Squared so it can be compared directly with a squared distance without taking a root.
     */
    private int touchSlopSquare;

    private int doubleTapSlopSquare;

    /**
     * Set by cancel and reset on every ACTION_DOWN; while set, every action other than DOWN and
     * MOVE returns false at once.
     */
    private boolean isCancelled = false;

    /**
     * Set on every DOWN and cleared once a drag starts, so a single press starts at most one drag.
     */
    private boolean isPendingSingleTap = false;

    /**
     * -1 none, 1 primary mouse button, 2 touch or double tap, 3 secondary mouse button; read on
     * ACTION_UP to choose the callback.
     */
    private int clickType = -1;

    /**
     * Owned copy of the last DOWN that was not a double tap; recycled before it is replaced.
     */
    private MotionEvent previousEvent;

    private final Handler handler;

    /**
     * Null on either side gives false. Each axis difference is truncated to int before squaring:
     * from (0,0) to (10,5) gives 100 + 25 = 125, which is not below a slopSquare of 64, so false.
     */
    private static boolean isWithinSlop(int slopSquare, MotionEvent from, MotionEvent to) {
        if (from == null || to == null) {
            return false;
        }
        int diffX = (int) (from.getX() - to.getX());
        int diffY = (int) (from.getY() - to.getY());
        return diffX * diffX + diffY * diffY < slopSquare;
    }

    /**
     * The no-argument Handler binds to the current thread's Looper, so this must be built on a
     * Looper thread, and timer callbacks run on that thread.
     */
    public ClickGestureDetector(Context context, LauncherPresenter listener) {
        this.handler = new GestureHandler();
        this.listener = listener;
        // Context can be null
        this.init(context);
    }

    /**
     * A null listener throws. With density 2.0, touchSlop is (int)(16 + 0.5) = 16, square 256, and
     * doubleTapSlop is (int)(100 + 0.5) = 100, square 10000.
     */
    private void init(Context context) {
        if (this.listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        int touchSlop;
        int doubleTapSlop;
        if (context == null) {
            touchSlop = DEFAULT_TOUCH_SLOP;
            doubleTapSlop = DEFAULT_DOUBLE_TAB_SLOP;
        } else {
            // Scale the default slops from dp to pixels.
            final float density = context.getResources().getDisplayMetrics().density;
            doubleTapSlop = (int) (density * DEFAULT_DOUBLE_TAB_SLOP + 0.5F);
            touchSlop = (int) (DEFAULT_TOUCH_SLOP * density + 0.5F);
        }

        this.touchSlopSquare = touchSlop * touchSlop;
        this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Sets clickType from the tool and button, and posts timers only for touches or the primary
     * mouse button. A secondary or other mouse press gets no long-press timer and opens no
     * double-tap window.
     */
    private void notDoubleClick(MotionEvent event) {
        /*
         * A second click, of any type, is currently not pending. Make the
         * current operation pending, so that if it turns out to be a
         * double-tap, we can forget the current click.
         */
        boolean descendantRequestedDisallowInterceptCalled = false;

        final boolean isMouseEvent = event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE;
        if (isMouseEvent) {
            descendantRequestedDisallowInterceptCalled
                = event.getButtonState() == MotionEvent.BUTTON_PRIMARY;
            if (descendantRequestedDisallowInterceptCalled) {
                clickType = 1;
            } else if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                clickType = 3;
            } else {
                clickType = -1;
            }
        } else {
            clickType = 2;
            descendantRequestedDisallowInterceptCalled = true;
        }
        if (descendantRequestedDisallowInterceptCalled) {
            handler.sendEmptyMessageDelayed(MSG_WHAT_LONG_TAP, longPressTimeout);
            // This message does nothing when handled; only its pending presence on the next DOWN
            // marks the double-tap window.
            handler.sendEmptyMessageDelayed(MSG_WHAT_DOUBLE_TAP, doubleTapTimeout);
        }
    }

    /**
     * Stops pending long-press and double-tap timers and makes the following UP return false
     * without a callback.
     */
    public void cancel() {
        isCancelled = true;
        handler.removeMessages(MSG_WHAT_LONG_TAP);
        handler.removeMessages(MSG_WHAT_DOUBLE_TAP);
    }

    public boolean onTouchEvent(MotionEvent event) {
        final boolean descendantRequestedDisallowInterceptCalled = false;
        final int actionCode = event.getActionMasked();
        // A new DOWN starts a fresh gesture. After a cancel, MOVE still passes so a drag that has
        // started keeps its return value.
        if (actionCode == MotionEvent.ACTION_DOWN) {
            isCancelled = false;
        } else if (isCancelled && actionCode != MotionEvent.ACTION_MOVE) {
            return false;
        } else {
            LogUtils.logWarn(TAG, "useless branch");
        }
        switch (actionCode) {
            // A second pointer or a framework cancel abandons the whole gesture.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                return descendantRequestedDisallowInterceptCalled;
            case MotionEvent.ACTION_MOVE:
                // Moving beyond the slop while the press is pending cancels the timers and starts
                // a drag at the press point, then returns false.
                if (!isWithinSlop(touchSlopSquare, event, previousEvent) && isPendingSingleTap) {
                    cancel();
                    ((LauncherPresenter) listener).startDrag((int) previousEvent.getX(),
                        (int) previousEvent.getY());
                    isPendingSingleTap = false;
                    return descendantRequestedDisallowInterceptCalled;
                }
                return true;
            case MotionEvent.ACTION_DOWN:
                final boolean doubleTapEvent;
                final MotionEvent prev = previousEvent;
                // A pending double-tap message means this DOWN came within doubleTapTimeout of the
                // last one. prev is non-null here, because the message is posted only after
                // previousEvent is set.
                if (handler.hasMessages(MSG_WHAT_DOUBLE_TAP)) {
                    final int pointerCode = prev.getToolType(0);
                    final int pointerCodeNew = event.getToolType(0);
                    final int buttonCode = prev.getButtonState();
                    final int buttonCodeNew = event.getButtonState();
                    // Same tool and button state, mouse only with the primary button, and close to
                    // the first press. With density 2 the squared slop is 10000, so a second tap
                    // 60 px off on both axes (3600 + 3600 = 7200) counts.
                    doubleTapEvent = pointerCode == pointerCodeNew
                        && buttonCode == buttonCodeNew && (
                        event.getToolType(0) != MotionEvent.TOOL_TYPE_MOUSE
                            || event.getButtonState() == MotionEvent.BUTTON_PRIMARY)
                        &&  isWithinSlop(doubleTapSlopSquare, prev, event);
                } else {
                    doubleTapEvent = descendantRequestedDisallowInterceptCalled;
                }
                // A double tap drops both timers and keeps the first press in previousEvent, so
                // the UP reports onSingleTap with the first event.
                if (doubleTapEvent) {
                    handler.removeMessages(MSG_WHAT_LONG_TAP);
                    handler.removeMessages(MSG_WHAT_DOUBLE_TAP);
                    clickType = 2;
                } else {
                    if (previousEvent != null) {
                        previousEvent.recycle();
                    }
                    // A copy is kept because the framework may reuse the passed event after
                    // dispatch.
                    previousEvent = MotionEvent.obtain(event);
                    notDoubleClick(event);
                }
                isPendingSingleTap = true;
                return true;
            case MotionEvent.ACTION_UP:
                // Releasing before longPressTimeout stops the long press. The double-tap message
                // stays to mark the window for the next DOWN.
                handler.removeMessages(MSG_WHAT_LONG_TAP);
                final int action = clickType;
                final MotionEvent taken = previousEvent;
                switch (action) {
                    case 2:
                        return descendantRequestedDisallowInterceptCalled
                            | ((LauncherPresenter) listener).onSingleTap(taken);
                    case 1:
                        // The Ctrl state comes from the static flag kept by KeyPressDetector.
                        if (KeyPressDetector.isCtrlPressed()) {
                            ((LauncherPresenter) listener).deselectItemAt(taken);
                        } else {
                            ((LauncherPresenter) listener).selectItemAt(taken);
                        }
                        return true;
                    // A secondary-button press is reported as a long press at release, with the
                    // press event.
                    case 3:
                        ((LauncherPresenter) listener).onLongPress(taken);
                        return true;
                    default:
                        break;
                    }
                return descendantRequestedDisallowInterceptCalled;
            default:
                return descendantRequestedDisallowInterceptCalled;
        }
    }

    /**
     * Runs on the Looper thread the detector was built on. A long-tap message arrives only if no
     * UP, cancel or double tap removed it first.
     */
    private class GestureHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_LONG_TAP:
                    // Long press is reported only in PC mode or for finger touches.
                    if (DeviceUtils.isPcModeEnabled()
                        || previousEvent.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                        ((LauncherPresenter) listener).onLongPress(previousEvent);
                        // Cancelling after the long press makes the following UP return false, so
                        // no tap or select follows it.
                        cancel();
                    } else {
                        LogUtils.logWarn(TAG, "useless branch");
                    }
                    break;
                // Intentionally empty: this message exists only to be tested with hasMessages.
                case MSG_WHAT_DOUBLE_TAP:
                    break;
                default:
                    LogUtils.logWarn(TAG, " Unknown message " + msg);
                    break;
            }
        }
    }

    /**
     * Declares no methods; all callbacks are made by casting the listener to LauncherPresenter.
     */
    public interface GestureListener {
    }
}
