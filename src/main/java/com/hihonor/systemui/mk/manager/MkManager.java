/*
 * Turns a stream of touch MotionEvents into single-pointer long-press notifications and injects
 * input events into a chosen display. sendEvent passes each event through
 * checkRemoveLongPressedMsg, onDownEventProcess and onSinglePointerMode. These share the pointer
 * mode, the recorded down position and a copy of the last down event. Long-press timing and event
 * injection run on a separate Looper thread that the constructor starts; the other methods only
 * post messages to that thread's Handler. After stopSendEventThread, messages posted to the thread
 * are no longer handled.
 */
package com.hihonor.systemui.mk.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.systemui.base.SystemUiHelper;

import touchpad.OnSendEventListener;

public final class MkManager {
    /**
     * Read once from a system property when the class loads; when it is false, every debug log
     * call below is skipped.
     */
    private static final boolean DEBUG = SystemPropertiesEx.getBoolean("hn_pc_mkmanager_debug", false);

    /**
     * Position of the ACTION_DOWN that began the current single-pointer gesture; both slop checks
     * measure movement from this point.
     */
    private float downX = .0f;

    private float downY = .0f;

    /**
     * Current gesture classification. It returns to NORMAL_POINTER_MODE when a single-pointer
     * gesture ends, and sendEvent then picks single or multi mode from the pointer count of the
     * next event.
     */
    private PoninterMode myPoninterMode = PoninterMode.NORMAL_POINTER_MODE;

    /**
     * Copy of the starting down event, non-null only while a single-pointer gesture is tracked;
     * longPressed compares against it to tell whether the scheduled gesture is still the current
     * one.
     */
    private MotionEvent lastDownEvent = null;

    /**
     * Kept squared so isShakeMove can compare squared distances without a square root.
     */
    private int touchSlopSquare;

    private OnSendEventListener onSendEventListener = null;

    private SendEventThread sendEventThread;

    /**
     * True from an ACTION_DOWN until the finger leaves the slop circle or a non-move event
     * arrives; while it is true, a second finger switches the gesture to multi-pointer mode.
     */
    private boolean downPending = false;

    /**
     * Display that injectInputEvent targets; it is 0 until setDisplayId is called.
     */
    private int displayId = 0;

    public MkManager(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        touchSlopSquare = touchSlop * touchSlop;
        SystemUiHelper.logVerbose("MkManager",
                "MkManager mTouchSlopSquare:" + touchSlopSquare);
        sendEventThread = new SendEventThread();
        // The send thread creates its Handler inside run, so the handler exists only after this
        // thread has started and reached that point.
        Thread messageLoopThread = new Thread(sendEventThread, "MkManager_SendEventThread");
        messageLoopThread.start();
    }

    /**
     * Hands the event to HwPCManagerEx for the display set by setDisplayId; remote and security
     * failures are only logged, so the caller never sees a failed injection.
     */
    static void injectInputEvent(MkManager manager, InputEvent inputEvent) {
        try {
            HwPCManagerEx.injectInputEventExternal(inputEvent, manager.displayId);
        } catch (RemoteException exception) {
            SystemUiHelper.logError("MkManager", "RemoteException" + exception);
        } catch (SecurityException exception) {
            SystemUiHelper.logError("MkManager", "SecurityException" + exception);
        }
    }

    /**
     * Decides, using the mode left by the previous event, whether a pending long-press check
     * survives. A new down during a tracked single gesture, and any event other than a move,
     * remove the pending check and post the cancel message, so the listener receives
     * onSingleLongPressEvent(true). A move within the touch slop keeps the check, while a larger
     * move removes it without a cancel callback. The raw getAction value is compared, so pointer
     * actions that carry an index never equal ACTION_MOVE or ACTION_DOWN.
     */
    private void checkRemoveLongPressedMsg(MotionEvent Event) {
        if (DEBUG) {
            SystemUiHelper.logDebug("MkManager",
                    "checkRemoveLongPressedMsg event:" + Event);
        }
        if (PoninterMode.SINGLE_POINTER_MODE == myPoninterMode
                && lastDownEvent != null && MotionEvent.ACTION_DOWN == Event.getAction()) {
            sendEventThread.cancelLongPress();
        } else {
            if (DEBUG) {
                SystemUiHelper.logDebug("MkManager",
                        "checkRemoveLongPressedMsg event.getAction: " + Event.getAction());
            }
            if (MotionEvent.ACTION_MOVE == Event.getAction()) {
                boolean checkShakeResult =
                        isShakeMove(Event.getX(), Event.getY(), downX, downY);
                if (checkShakeResult) {
                    if (DEBUG) {
                        SystemUiHelper.logDebug("MkManager",
                                "checkRemoveLongPressedMsg isShakeMove");
                    }
                } else {
                    sendEventThread.removeLongPress();
                }
            } else {
                sendEventThread.cancelLongPress();
            }
        }
    }

    /**
     * Movement on each axis is truncated to whole pixels before squaring, and the test is strict.
     * With a slop of 8 (square 64), a move of (5,5) gives 50 and counts as a shake; a move of
     * (6,6) gives 72 and does not.
     */
    private boolean isShakeMove(float x, float y, float oldX, float oldY) {
        int deltaX = (int) (x - oldX);
        int deltaY = (int) (y - oldY);
        int distance = (deltaX * deltaX) + (deltaY * deltaY);
        if (DEBUG) {
            SystemUiHelper.logDebug("MkManager", "distance:"
                    + distance + " mTouchSlopSquare:" + touchSlopSquare);
        }
        return distance < touchSlopSquare;
    }

    /**
     * Updates the mode and downPending from the event type before sendEvent dispatches the event.
     * A down starts single mode with a pending down. A second finger forces multi mode if the mode
     * was still normal or the first finger has not yet left the slop; otherwise single mode stays.
     * A move in single mode clears downPending once it leaves the slop, and any other event clears
     * it.
     */
    private void onDownEventProcess(MotionEvent Event) {
        int action = Event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (DEBUG) {
                SystemUiHelper.logDebug("MkManager",
                        "onDownEventProcess ACTION_DOWN "
                        + "mPoninterMode:" + myPoninterMode);
            }
            myPoninterMode = PoninterMode.SINGLE_POINTER_MODE;
            downPending = true;
        } else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            if (DEBUG) {
                SystemUiHelper.logDebug("MkManager",
                        "onDownEventProcess ACTION_POINTER_DOWN mPoninterMode:" + myPoninterMode);
            }
            if (myPoninterMode == PoninterMode.NORMAL_POINTER_MODE) {
                myPoninterMode = PoninterMode.MULTI_POINTER_MODE;
            }
            if (downPending) {
                myPoninterMode = PoninterMode.MULTI_POINTER_MODE;
            }
        } else {
            if (myPoninterMode == PoninterMode.SINGLE_POINTER_MODE
                    && MotionEvent.ACTION_MOVE == action) {
                if (downPending) {
                    if (!isShakeMove(Event.getX(), Event.getY(), downX, downY)) {
                        downPending = false;
                    }
                }
            } else {
                downPending = false;
            }
        }
    }

    /**
     * Tracks one finger from down to release and arms the long-press timer. When no gesture is
     * tracked, only an ACTION_DOWN starts one: it stores the position, keeps a copy of the event
     * and schedules the delayed check. When a gesture is tracked, the pointer id at index 0 must
     * match the stored down. A different id, an ACTION_UP, or a non-move action whose pointer
     * index is 0 ends the gesture and returns to normal mode.
     */
    private void onSinglePointerMode(MotionEvent motionEvent) {
        if (DEBUG) {
            SystemUiHelper.logDebug("MkManager",
                    "onSinglePointerMode event:" + motionEvent);
        }
        int actionMasked = motionEvent.getAction();
        MotionEvent myLastMotionEvent = lastDownEvent;
        if (myLastMotionEvent != null) {
            int myPointerId = myLastMotionEvent.getPointerId(0);
            int pointerId = motionEvent.getPointerId(0);
            if (myPointerId == pointerId) {
                if (actionMasked != MotionEvent.ACTION_MOVE) {
                    if (actionMasked == MotionEvent.ACTION_UP) {
                        lastDownEvent = null;
                        myPoninterMode = PoninterMode.NORMAL_POINTER_MODE;
                    } else {
                        // Pointer index taken from the action bits: ACTION_POINTER_UP for index 1
                        // (0x106) gives 1 and keeps the gesture, while ACTION_CANCEL (3) gives 0
                        // and ends it.
                        int pointIndex =
                                (actionMasked & MotionEvent.ACTION_POINTER_INDEX_MASK)
                                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        if (pointIndex <= 0) {
                            lastDownEvent = null;
                            myPoninterMode = PoninterMode.NORMAL_POINTER_MODE;
                        }
                    }
                }
            } else {
                if (DEBUG) {
                    SystemUiHelper.logDebug("MkManager",
                            "sendEvent pointerId:"
                                    + myPointerId + " curPointerId:" + pointerId);
                }
                lastDownEvent = null;
                myPoninterMode = PoninterMode.NORMAL_POINTER_MODE;
            }
        } else {
            if (MotionEvent.ACTION_DOWN == actionMasked) {
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                // MotionEvent.obtain makes a copy, so the stored down stays usable after the
                // caller recycles its own instance.
                lastDownEvent = MotionEvent.obtain(motionEvent);
                // clickTime is only logged; the long press is timed by the delayed message.
                long clickTime = SystemClock.uptimeMillis();
                if (DEBUG) {
                    SystemUiHelper.logDebug("MkManager",
                            "sendEvent ACTION_DOWN clickTime:"
                                    + clickTime + " mOldClickTime:" + 0 + " mClickCount:" + 0);
                }
                sendEventThread.scheduleLongPress();
            }
        }
    }

    private enum PoninterMode {NORMAL_POINTER_MODE, MULTI_POINTER_MODE, SINGLE_POINTER_MODE}
    /**
     * Injects a one-pointer mouse ACTION_MOVE at (100, 100), using the current uptime as both down
     * time and event time, with no buttons or meta state and device id -1. postMoveEvent drops any
     * move still queued, so rapid calls collapse to the newest one.
     */
    public final void sendMoveEvent() {
        final SendEventThread thread = sendEventThread;
        long curTime = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[1];
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        pointerProperties[0] = properties;
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[1];
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        pointerCoords[0] = coords;
        coords.x = 100.0f;
        coords.y = 100.0f;
        thread.postMoveEvent(MotionEvent.obtain(curTime, curTime,
                MotionEvent.ACTION_MOVE, 1,
                pointerProperties,
                pointerCoords,
                0, 0, 0.0f, 0.0f, -1, 0,
                InputDevice.SOURCE_MOUSE, 0));
    }

    public final void setDisplayId(int displayId) {
        this.displayId = displayId;
    }

    /**
     * Clears queued injection messages and posts the quit message; once the looper quits, messages
     * still waiting in its queue, such as a delayed long-press check, are not delivered.
     */
    public final void stopSendEventThread() {
        if (sendEventThread != null) {
            sendEventThread.quitLooper();
        }
    }

    /**
     * The order of steps matters. First the long-press check runs on the mode left by the previous
     * event. Then onDownEventProcess updates the mode, and a normal mode is resolved by pointer
     * count (one pointer means single, more means multi) before dispatch. On a fresh ACTION_DOWN,
     * for example, the cancel message is posted first and the new 400 ms check is scheduled after
     * it. Multi mode drops the stored down, so a later check sees no matching event.
     */
    public void sendEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return;
        }
        if (onSendEventListener != null) {
            onSendEventListener.showFingerTips();
        }

        int pointerCount = motionEvent.getPointerCount();
        if (DEBUG) {
            SystemUiHelper.logDebug("MkManager",
                    "app handler sendEvent pointerCount:"
                            + pointerCount + " mPoninterMode:"
                            + myPoninterMode + " event:" + motionEvent);
        }
        checkRemoveLongPressedMsg(motionEvent);
        onDownEventProcess(motionEvent);
        if (myPoninterMode == PoninterMode.NORMAL_POINTER_MODE) {
            if (pointerCount > 1) {
                myPoninterMode = PoninterMode.MULTI_POINTER_MODE;
            } else {
                myPoninterMode = PoninterMode.SINGLE_POINTER_MODE;
            }
        }
        if (myPoninterMode == PoninterMode.SINGLE_POINTER_MODE) {
            onSinglePointerMode(motionEvent);
        } else if (myPoninterMode == PoninterMode.MULTI_POINTER_MODE) {
            lastDownEvent = null;
        } else {
            // should not come here
            SystemUiHelper.logDebug("MkManager",
                    "This branch is not used temporarily.\u00a0");
        }
    }

    public void setOnSendEventListener(OnSendEventListener onSendEventListener) {
        this.onSendEventListener = onSendEventListener;
    }

    /**
     * Runnable for the dedicated thread that owns the Handler. Message codes: 0 and 1 inject the
     * event held in obj, 100 quits the looper, 200 is the delayed long-press check and 400 reports
     * a cancelled long press.
     */
    final class SendEventThread implements Runnable {
        /**
         * Assigned in run on the send thread and null until then; postMoveEvent checks for that
         * case.
         */
        private Handler handler;

        /**
         * Drops the pending check and queues message 400, so the listener is told the long press
         * was cancelled.
         */
        final void cancelLongPress() {
            if (DEBUG) {
                SystemUiHelper.logDebug("MkManager", "cancelLongPressed");
            }
            handler.removeMessages(200);
            Message message = Message.obtain();
            message.what = 400;
            handler.sendMessage(message);
        }

        /**
         * Drops the pending check without notifying the listener.
         */
        final void removeLongPress() {
            if (DEBUG) {
                SystemUiHelper.logDebug("MkManager", "removeMessageLongPressed");
            }
            handler.removeMessages(200);
        }

        /**
         * Replaces any pending check with one that fires 400 ms from now. The bundle records the
         * mode and the down event as they are at scheduling time, so longPressed can compare them
         * with the state when the message runs; isMove and clickCount are always written as false
         * and 0.
         */
        final void scheduleLongPress() {
            if (DEBUG) {
                SystemUiHelper.logDebug("MkManager", "sendCheckLongPress");
            }
            handler.removeMessages(200);
            Message message = Message.obtain();
            message.what = 200;
            message.obj = lastDownEvent;
            Bundle bundle = new Bundle();
            bundle.putBoolean("isMove", false);
            bundle.putInt("clickCount", 0);
            bundle.putInt("poninterMode", myPoninterMode.ordinal());
            bundle.putParcelable("event", lastDownEvent);
            message.setData(bundle);
            handler.sendMessageDelayed(message, 400L);
            if (DEBUG) {
                SystemUiHelper.logDebug("MkManager", "sendCheckLongPress - ");
            }
        }

        final void postMoveEvent(MotionEvent event) {
            if (DEBUG) {
                SystemUiHelper.logDebug("MkManager",
                        "SendEventThread send move event:" + event);
            }
            if (handler == null) {
                if (DEBUG) {
                    SystemUiHelper.logDebug("MkManager",
                            "mEventHandler is null, return.");
                }
                return;
            }
            // Only the newest queued move is kept.
            handler.removeMessages(1);
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = event;
            handler.sendMessage(msg);
        }

        /**
         * The quit request runs on the looper thread, in order after any messages already queued
         * ahead of it.
         */
        final void quitLooper() {
            handler.removeMessages(1);
            handler.removeMessages(0);
            Message msg = Message.obtain();
            msg.what = 100;
            handler.sendMessage(msg);
        }

        @Override
        public final void run() {
            if (DEBUG) {
                SystemUiHelper.logWarn("MkManager", "SendEventThread ----START----");
            }
            // Looper.prepare must come before the Handler is created, because the no-argument
            // Handler binds to the current thread's looper.
            Looper.prepare();
            handler = new Handler() {
                @Override
                public final void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                        case 0:
                            Object object = msg.obj;
                            if (object instanceof InputEvent) {
                                InputEvent inputEvent = (InputEvent) object;
                                injectInputEvent(MkManager.this, inputEvent);
                            }
                            break;
                        case 100:
                            Looper.myLooper().quit();
                            break;
                        case 200:
                            if (DEBUG) {
                                SystemUiHelper.logDebug("MkManager", "MSG_LONGPRESSED");
                            }
                            longPressed(msg);
                            break;
                        case 400:
                            if (DEBUG) {
                                SystemUiHelper.logDebug("MkManager", "MSG_LONGPRESSED_CANCELED");
                            }
                            onSendEventListener.onSingleLongPressEvent(true);
                            break;
                        default:
                            break;
                    }
                }
            };
            // Blocks here handling messages until code 100 calls quit; then the thread ends.
            Looper.loop();
            if (DEBUG) {
                SystemUiHelper.logWarn("MkManager", "SendEventThread ----END----");
            }
        }

        /**
         * Runs when the 400 ms check fires. It reports a real long press,
         * onSingleLongPressEvent(false), only if the gesture was in single mode when the check was
         * scheduled, is still in single mode now, and the stored event still equals lastDownEvent.
         * A new down, a reset to normal or a switch to multi mode leads to
         * onSingleLongPressEvent(true) instead, and both calls skip a null listener.
         */
        private void longPressed(Message msg) {
            if (DEBUG) {
                SystemUiHelper.logDebug("MkManager", "longPressed");
            }
            Bundle data = msg.getData();
            if (data == null) {
                SystemUiHelper.logError("MkManager", "in longPressed, bundle is null!");
                return;
            }
            boolean isMove = data.getBoolean("isMove", false);
            int poninterMode = data.getInt("poninterMode", 0);
            MotionEvent event = (MotionEvent) data.getParcelable("event");
            boolean sameChild = !isMove;
            // lastDownEvent is read when the message is delivered; if it has been cleared to null,
            // equals gives false.
            boolean sameEvent = (event != null) && (event.equals(lastDownEvent));
            if ((sameChild) && (poninterMode == PoninterMode.SINGLE_POINTER_MODE.ordinal()) &&
                    (poninterMode == myPoninterMode.ordinal()) && sameEvent) {
                if (onSendEventListener != null) {
                    onSendEventListener.onSingleLongPressEvent(false);
                }
            } else {
                if (onSendEventListener != null) {
                    onSendEventListener.onSingleLongPressEvent(true);
                }
            }
        }
    }
}
