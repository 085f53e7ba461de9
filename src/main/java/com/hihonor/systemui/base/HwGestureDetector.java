/*
 * Turns touch events into gesture callbacks: down, show press, long press, scroll, single tap up,
 * confirmed single tap, double tap and fling, plus mouse taps and a button-press context click
 * taken from generic motion events. onTouchEvent keeps a set of state flags, copies of the current
 * down event and the previous up event, and a velocity tracker. Time-based outcomes are queued as
 * handler messages that later events cancel. The constructor detects the listener's roles with
 * instanceof, and the double-tap, mouse and context-click paths run only when those roles are
 * present. The handler uses the constructing thread's looper, so timed callbacks arrive on that
 * thread.
 */
package com.hihonor.systemui.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.hihonor.android.view.InputEventConsistencyVerifierEx;
import com.hihonor.android.view.ViewConfigurationEx;

public class HwGestureDetector {
    /**
     * Timing thresholds in milliseconds, read once at class load. doubleTapMinTime is the shortest
     * gap from a first up to a second down that still counts as a double tap.
     */
    private static final int doubleTapMinTime = ViewConfigurationEx.getDoubleTapMinTime();

    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    private static final int tapTimeout = ViewConfiguration.getTapTimeout();

    private final InputEventConsistencyVerifierEx inputEventVerifier;
    private OnContextClickListener contextClickListener = null;
    /**
     * Slops are stored squared so distances can be compared without a square root; init fills them
     * in.
     */
    private int doubleTapSlopSquare = 0;
    private OnDoubleTapListener doubleTapListener = null;
    private int doubleTapTouchSlopSquare = 0;
    /**
     * A private copy of the latest down, obtained on each down and recycled when the next one
     * arrives. The handler passes it to onShowPress and onLongPress.
     */
    private MotionEvent currentDownEvent = null;
    private float downFocusX = 0.0f;
    private float downFocusY = 0.0f;
    private final Handler handler = new GestureHandler();
    private boolean isContextClickReleased = false;
    private boolean isContextClicking = false;
    private boolean isDoubleTap = false;
    private boolean isDoubleTapCandidate = false;
    /**
     * True between a down and its up, which lets a single-tap confirmation that fires mid-press be
     * deferred to the up.
     */
    private boolean isDownPending = false;
    private boolean isLongPressed = false;
    private boolean isLongpressEnabled = false;
    /**
     * Set on down and cleared once the pointer leaves the touch slop or a second finger lands.
     * While it is set, the up reports a tap instead of testing for a fling.
     */
    private boolean isSingleTapPending = false;
    /**
     * Set when the confirmation timer fires while the finger is still down.
     */
    private boolean isTapPending = false;
    private float lastFocusX = 0.0f;
    private float lastFocusY = 0.0f;
    private final OnGestureListener listener;
    private int maximumFlingVelocity = 0;
    private int minimumFlingVelocity = 0;
    private OnMouseListener mouseListener = null;
    /**
     * A copy of the last up; the next down measures its double-tap gap from this event's time.
     */
    private MotionEvent previousUpEvent = null;
    private int touchSlopSquare = 0;
    private VelocityTracker velocityTracker = null;

    public interface OnContextClickListener {
    }

    public interface OnDoubleTapListener {
        void onDoubleTap();

        void onDoubleTapEvent();

        void onSingleTapConfirmed();
    }

    public interface OnMouseListener {
        boolean onMouseButtonPress(MotionEvent motionEvent);

        boolean onMouseDoubleTapDown(MotionEvent motionEvent);

        boolean onMouseSingleTapUp(MotionEvent motionEvent);
    }

    public interface OnGestureListener {
        void onDownEvent();

        boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY);

        void onLongPress(MotionEvent motionEvent);

        void onScrollBegin();

        boolean onSingleTapUp(MotionEvent motionEvent);

        void onShowPress(MotionEvent motionEvent);
    }

    /**
     * Implements all four listener interfaces, so a subclass passed to the public constructor
     * enables every callback path. The double-tap callbacks, onDownEvent and onScrollBegin are
     * final no-ops. Subclasses can override only fling, long press, show press, single tap up and
     * the three mouse hooks, which return false by default.
     */
    public static class GestureListenerAdapter implements OnGestureListener, OnDoubleTapListener, OnMouseListener, OnContextClickListener {
        @Override // com.hihonor.systemui.base.HwGestureDetector.OnGestureListener
        public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
            return false;
        }

        @Override // com.hihonor.systemui.base.HwGestureDetector.OnDoubleTapListener
        public final void onDoubleTap() {
        }

        @Override // com.hihonor.systemui.base.HwGestureDetector.OnGestureListener
        public final void onDownEvent() {
        }

        @Override // com.hihonor.systemui.base.HwGestureDetector.OnDoubleTapListener
        public final void onDoubleTapEvent() {
        }

        @Override // com.hihonor.systemui.base.HwGestureDetector.OnMouseListener
        public boolean onMouseButtonPress(MotionEvent motionEvent) {
            return false;
        }

        @Override // com.hihonor.systemui.base.HwGestureDetector.OnMouseListener
        public boolean onMouseDoubleTapDown(MotionEvent motionEvent) {
            return false;
        }

        @Override // com.hihonor.systemui.base.HwGestureDetector.OnMouseListener
        public boolean onMouseSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override // com.hihonor.systemui.base.HwGestureDetector.OnGestureListener
        public void onLongPress(MotionEvent motionEvent) {
        }

        @Override // com.hihonor.systemui.base.HwGestureDetector.OnGestureListener
        public final void onScrollBegin() {
        }

        @Override // com.hihonor.systemui.base.HwGestureDetector.OnGestureListener
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override // com.hihonor.systemui.base.HwGestureDetector.OnGestureListener
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override // com.hihonor.systemui.base.HwGestureDetector.OnDoubleTapListener
        public final void onSingleTapConfirmed() {
        }
    }

    // Messages: 1 show press, 2 long press, 3 single tap confirmation
    private final class GestureHandler extends Handler {
        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            int what = message.what;
            if (what == 1) {
                HwGestureDetector.this.listener.onShowPress(HwGestureDetector.this.currentDownEvent);
            } else if (what == 2) {
                // A long press cancels the queued confirmation and any deferred one, so a held
                // press never also reports a tap. While isLongPressed is set, later moves are
                // ignored and the up reports nothing.
                HwGestureDetector.this.handler.removeMessages(3);
                HwGestureDetector.this.isTapPending = false;
                HwGestureDetector.this.isLongPressed = true;
                HwGestureDetector.this.listener.onLongPress(HwGestureDetector.this.currentDownEvent);
            } else if (what != 3) {
                SystemUiHelper.logWarn("HwGestureDetector", " Unknown message " + message);
            } else if (HwGestureDetector.this.doubleTapListener != null) {
                if (!HwGestureDetector.this.isDownPending) {
                    OnDoubleTapListener tapListener = HwGestureDetector.this.doubleTapListener;
                    MotionEvent downEvent = HwGestureDetector.this.currentDownEvent;
                    tapListener.onSingleTapConfirmed();
                    return;
                }
                // still down: confirm the single tap on the up event
                HwGestureDetector.this.isTapPending = true;
            }
        }

        private GestureHandler() {
        }
    }

    /**
     * Throws NullPointerException when no listener was given. Without a context, the unscaled
     * system defaults are used and the double-tap touch slop equals the touch slop. With a
     * context, the values are scaled through its ViewConfiguration. Long press starts enabled.
     */
    private void init(Context context) {
        int doubleTapTouchSlop;
        int doubleTapSlop;
        int touchSlop;
        if (this.listener != null) {
            this.isLongpressEnabled = true;
            if (context == null) {
                touchSlop = ViewConfiguration.getTouchSlop();
                doubleTapTouchSlop = touchSlop;
                doubleTapSlop = ViewConfigurationEx.getDoubleTapSlop();
                this.minimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
                this.maximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
            } else {
                ViewConfiguration configuration = ViewConfiguration.get(context);
                int scaledTouchSlop = configuration.getScaledTouchSlop();
                touchSlop = scaledTouchSlop;
                doubleTapTouchSlop = ViewConfigurationEx.getScaledDoubleTapTouchSlop(configuration);
                doubleTapSlop = configuration.getScaledDoubleTapSlop();
                this.minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
                this.maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
            }
            // Example: a touch slop of 8 px is stored as 64, so a move of (6, 6), with squared
            // distance 72, leaves the slop.
            this.touchSlopSquare = touchSlop * touchSlop;
            this.doubleTapTouchSlopSquare = doubleTapTouchSlop * doubleTapTouchSlop;
            this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
            return;
        }
        throw new NullPointerException("OnGestureListener must not be null");
    }

    private void setContextClickListener(OnContextClickListener onContextClickListener) {
        this.contextClickListener = onContextClickListener;
    }

    private void setContextClickListenerPriv(OnGestureListener onGestureListener) {
        setContextClickListener((OnContextClickListener) onGestureListener);
    }

    private void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        this.doubleTapListener = onDoubleTapListener;
    }

    private void setOnDoubleTapListenerPriv(OnGestureListener onGestureListener) {
        setOnDoubleTapListener((OnDoubleTapListener) onGestureListener);
    }

    /**
     * If no double-tap listener exists yet, a no-op one is installed, because onTouchEvent runs
     * double-tap detection, and so calls onMouseDoubleTapDown, only when a double-tap listener is
     * set.
     */
    private void setOnMouseListener(OnMouseListener onMouseListener) {
        this.mouseListener = onMouseListener;
        if (this.doubleTapListener == null) {
            setOnDoubleTapListener(new OnDoubleTapListener() {
                @Override // com.hihonor.systemui.base.HwGestureDetector.OnDoubleTapListener
                public final void onDoubleTap() {
                }

                @Override // com.hihonor.systemui.base.HwGestureDetector.OnDoubleTapListener
                public final void onDoubleTapEvent() {
                }

                @Override // com.hihonor.systemui.base.HwGestureDetector.OnDoubleTapListener
                public final void onSingleTapConfirmed() {
                }
            });
        }
    }

    @Deprecated
    public HwGestureDetector(OnGestureListener onGestureListener) {
        this((Context) null, onGestureListener);
    }

    public HwGestureDetector(Context context, GestureListenerAdapter gestureListenerAdapter) {
        this(context, (OnGestureListener) gestureListenerAdapter);
    }

    /**
     * A null listener fails every instanceof check and then makes init throw. The mouse check
     * comes after the double-tap check, so a listener with both roles stays its own double-tap
     * listener instead of getting the no-op one.
     */
    private HwGestureDetector(Context context, OnGestureListener onGestureListener) {
        InputEventConsistencyVerifierEx inputEventConsistencyVerifierEx;
        // The consistency verifier exists only when instrumentation is enabled, and every use
        // checks it for null.
        if (InputEventConsistencyVerifierEx.isInstrumentationEnabled()) {
            inputEventConsistencyVerifierEx = new InputEventConsistencyVerifierEx(this, 0);
        } else {
            inputEventConsistencyVerifierEx = null;
        }
        this.inputEventVerifier = inputEventConsistencyVerifierEx;
        this.listener = onGestureListener;
        if (onGestureListener instanceof OnDoubleTapListener) {
            setOnDoubleTapListenerPriv(onGestureListener);
        }
        if (onGestureListener instanceof OnContextClickListener) {
            setContextClickListenerPriv(onGestureListener);
        }
        if (onGestureListener instanceof OnMouseListener) {
            setOnMouseListener((OnMouseListener) onGestureListener);
        }
        init(context);
    }

    /**
     * Action 11 with button 32 or 2 starts a context click. This requires both a context-click and
     * a mouse listener, no context click or long press under way, and onMouseButtonPress accepting
     * the event; the pending long press and confirmation are then cancelled. Action 12 while
     * clicking only marks the click released, which makes the next up skip tap and fling handling.
     * Only an accepted press returns true, and a null event returns false.
     */
    public final boolean handleGenericMotionEvent(MotionEvent motionEvent) {
        InputEventConsistencyVerifierEx inputEventConsistencyVerifierEx = this.inputEventVerifier;
        if (inputEventConsistencyVerifierEx != null) {
            inputEventConsistencyVerifierEx.onGenericMotionEvent(motionEvent, 0);
        }
        boolean handled = false;
        if (motionEvent != null) {
            int actionButton = motionEvent.getActionButton();
            int actionMasked = motionEvent.getActionMasked();
            if (actionMasked != 11) {
                if (actionMasked == 12 && this.isContextClicking && (actionButton == 32 || actionButton == 2)) {
                    this.isContextClicking = false;
                    this.isContextClickReleased = true;
                }
            } else if (this.contextClickListener != null && !this.isContextClicking && !this.isLongPressed && (actionButton == 32 || actionButton == 2) && this.mouseListener != null && this.mouseListener.onMouseButtonPress(motionEvent)) {
                this.isContextClicking = true;
                this.handler.removeMessages(2);
                this.handler.removeMessages(3);
                handled = true;
            }
            return handled;
        }
        return false;
    }

    /**
     * Returns true only when a down was taken as a mouse double tap, or an up produced a handled
     * tap or fling. Every other result is false and is reported to the verifier as unhandled.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled;
        boolean isPointerUp;
        MotionEvent mouseUpEvent;
        boolean onSingleTapUp;
        boolean isDoubleTapDetected;
        boolean downHandled;
        int action = motionEvent.getAction();
        if (this.inputEventVerifier != null) {
            this.inputEventVerifier.onTouchEvent(motionEvent, 0);
        }
        // The tracker is created lazily; up and cancel recycle it, so each gesture gets a new one.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        if (this.velocityTracker != null) {
            this.velocityTracker.addMovement(motionEvent);
        } else {
            SystemUiHelper.logVerbose("HwGestureDetector", "onTouchEvent : mVelocityTracker is null");
        }
        int actionMasked = action & 255;
        if (actionMasked == 6) {
            isPointerUp = true;
        } else {
            isPointerUp = false;
        }
        int skipIndex = isPointerUp ? motionEvent.getActionIndex() : -1;
        int pointerCount = motionEvent.getPointerCount();
        int i = 0;
        float sumY = 0.0f;
        float sumX = 0.0f;
        while (i < pointerCount) {
            if (skipIndex != i) {
                sumX += motionEvent.getX(i);
                sumY += motionEvent.getY(i);
            }
            i++;
        }
        // the lifted pointer is left out of the focus point
        float divisor = isPointerUp ? (float) (pointerCount - 1) : (float) pointerCount;
        // Example: with pointers at x 100 and 300 and index 1 lifting, sumX is 100 over divisor 1,
        // so focus x is 100 rather than 200.
        float focusX = sumX / divisor;
        float focusY = sumY / divisor;
        // On a down, the code first decides whether this down completes a double tap, then resets
        // per-gesture state and schedules show press and long press.
        if (actionMasked == 0) {
            if (this.doubleTapListener != null) {
                boolean hasMessages = this.handler.hasMessages(3);
                if (hasMessages) {
                    this.handler.removeMessages(3);
                }
                // With no earlier down and up, or with the previous confirmation already fired,
                // this down starts a fresh tap and queues its own confirmation doubleTapTimeout
                // later.
                if (this.currentDownEvent == null || this.previousUpEvent == null || !hasMessages) {
                    this.handler.sendEmptyMessageDelayed(3, (long) doubleTapTimeout);
                    downHandled = false;
                } else {
                    MotionEvent previousUp = this.previousUpEvent;
                    long deltaTime = motionEvent.getEventTime() - previousUp.getEventTime();
                    int deltaX = ((int) this.currentDownEvent.getX()) - ((int) motionEvent.getX());
                    int deltaY = ((int) this.currentDownEvent.getY()) - ((int) motionEvent.getY());
                    // The gap from the previous up to this down must lie between doubleTapMinTime
                    // and doubleTapTimeout, the earlier tap must have stayed within the double-tap
                    // touch slop, and the two downs must be closer than the double-tap slop.
                    // Example: a slop of 100 gives 10000; downs at (200, 300) and (260, 350) give
                    // 3600 + 2500 = 6100, which is close enough.
                    if (!this.isDoubleTapCandidate || deltaTime > ((long) doubleTapTimeout) || deltaTime < ((long) doubleTapMinTime) || (deltaX * deltaX) + (deltaY * deltaY) >= this.doubleTapSlopSquare) {
                        isDoubleTapDetected = false;
                    } else {
                        isDoubleTapDetected = true;
                    }
                    if (isDoubleTapDetected) {
                        this.isDoubleTap = true;
                        boolean mouseHandled = this.mouseListener != null && this.mouseListener.onMouseDoubleTapDown(this.currentDownEvent);
                        // onMouseDoubleTapDown runs whenever a mouse listener exists. Its result
                        // replaces onDoubleTap only when the earlier down had tool type 3 and
                        // button state 1. onDoubleTapEvent is reported in both cases.
                        if ((this.currentDownEvent.getToolType(0) == 3 && this.currentDownEvent.getButtonState() == 1) && mouseHandled) {
                            downHandled = true;
                        } else {
                            this.doubleTapListener.onDoubleTap();
                            downHandled = false;
                        }
                        this.doubleTapListener.onDoubleTapEvent();
                    } else {
                        this.handler.sendEmptyMessageDelayed(3, (long) doubleTapTimeout);
                        downHandled = false;
                    }
                }
            } else {
                downHandled = false;
            }
            this.lastFocusX = focusX;
            this.downFocusX = focusX;
            this.lastFocusY = focusY;
            this.downFocusY = focusY;
            if (this.currentDownEvent != null) {
                this.currentDownEvent.recycle();
            }
            // The stored down is replaced only after the double-tap test, which needed the
            // previous down's position.
            this.currentDownEvent = MotionEvent.obtain(motionEvent);
            this.isDoubleTapCandidate = true;
            this.isSingleTapPending = true;
            this.isDownPending = true;
            this.isLongPressed = false;
            this.isTapPending = false;
            if (this.isLongpressEnabled) {
                this.handler.removeMessages(2);
                // Long press fires tapTimeout plus longPressTimeout after the down time, and show
                // press fires tapTimeout after it. For example, timeouts of 100 and 500 ms give
                // 600 ms and 100 ms.
                this.handler.sendEmptyMessageAtTime(2, this.currentDownEvent.getDownTime() + ((long) tapTimeout) + ((long) longPressTimeout));
            }
            this.handler.sendEmptyMessageAtTime(1, this.currentDownEvent.getDownTime() + ((long) tapTimeout));
            this.listener.onDownEvent();
            handled = downHandled;
        } else if (actionMasked != 1) {
            if (actionMasked != 2) {
                if (actionMasked != 3) {
                    if (actionMasked != 5) {
                        if (actionMasked == 6) {
                            // The focus baseline moves to the remaining pointers, so the centre's
                            // jump is not read as a scroll on the next move.
                            this.lastFocusX = focusX;
                            this.downFocusX = focusX;
                            this.lastFocusY = focusY;
                            this.downFocusY = focusY;
                            if (this.velocityTracker != null) {
                                this.velocityTracker.computeCurrentVelocity(1000, this.maximumFlingVelocity);
                                int upIndex = motionEvent.getActionIndex();
                                int pointerId = motionEvent.getPointerId(upIndex);
                                float xVelocity = this.velocityTracker.getXVelocity(pointerId);
                                float yVelocity = this.velocityTracker.getYVelocity(pointerId);
                                // If any remaining pointer moves against the lifted one, the dot
                                // product of their velocities is negative and the tracker is
                                // cleared. Example: lifted (500, 0) px/s and other (-200, 0) give
                                // -100000, so the tracker is cleared.
                                for (int index = 0; index < pointerCount; index++) {
                                    if (index != upIndex) {
                                        int otherPointerId = motionEvent.getPointerId(index);
                                        if ((this.velocityTracker.getXVelocity(otherPointerId) * xVelocity) + (this.velocityTracker.getYVelocity(otherPointerId) * yVelocity) < 0.0f) {
                                            this.velocityTracker.clear();
                                            break;
                                        }
                                    }
                                }
                            } else {
                                SystemUiHelper.logVerbose("HwGestureDetector", "onTouchEventHandleActionPointerUp : mVelocityTracker is null");
                            }
                        }
                    } else {
                        // A second finger ends any tap, double tap, long press or context click:
                        // all timed messages are cancelled and the focus baseline moves to the new
                        // centre. isDownPending is left set.
                        this.lastFocusX = focusX;
                        this.downFocusX = focusX;
                        this.lastFocusY = focusY;
                        this.downFocusY = focusY;
                        this.handler.removeMessages(1);
                        this.handler.removeMessages(2);
                        this.handler.removeMessages(3);
                        this.isDoubleTap = false;
                        this.isSingleTapPending = false;
                        this.isDoubleTapCandidate = false;
                        this.isTapPending = false;
                        this.isLongPressed = false;
                        this.isContextClicking = false;
                        this.isContextClickReleased = false;
                    }
                } else {
                    // Cancel drops every pending message, the tracker and all gesture flags, so
                    // the next down starts clean.
                    this.handler.removeMessages(1);
                    this.handler.removeMessages(2);
                    this.handler.removeMessages(3);
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                    this.isDoubleTap = false;
                    this.isDownPending = false;
                    this.isSingleTapPending = false;
                    this.isDoubleTapCandidate = false;
                    this.isTapPending = false;
                    this.isLongPressed = false;
                    this.isContextClicking = false;
                    this.isContextClickReleased = false;
                }
            } else if (!this.isLongPressed && !this.isContextClicking) {
                float scrollX = this.lastFocusX - focusX;
                float scrollY = this.lastFocusY - focusY;
                // During a double tap, each move is reported as another double-tap event.
                if (this.isDoubleTap) {
                    this.doubleTapListener.onDoubleTapEvent();
                } else if (this.isSingleTapPending) {
                    // Until the slop is left, distance is measured from the down focus, not from
                    // the last move. Leaving the touch slop begins a scroll and cancels all three
                    // timers; leaving the double-tap touch slop separately rules this tap out as
                    // the first half of a double tap.
                    int x = (int) (focusX - this.downFocusX);
                    int y = (int) (focusY - this.downFocusY);
                    int distanceSquare = (x * x) + (y * y);
                    if (distanceSquare > this.touchSlopSquare) {
                        this.listener.onScrollBegin();
                        this.lastFocusX = focusX;
                        this.lastFocusY = focusY;
                        this.isSingleTapPending = false;
                        this.handler.removeMessages(3);
                        this.handler.removeMessages(1);
                        this.handler.removeMessages(2);
                    }
                    if (distanceSquare > this.doubleTapTouchSlopSquare) {
                        this.isDoubleTapCandidate = false;
                    }
                } else if (Math.abs(scrollX) >= 1.0f || Math.abs(scrollY) >= 1.0f) {
                    this.listener.onScrollBegin();
                    this.lastFocusX = focusX;
                    this.lastFocusY = focusY;
                } else {
                    SystemUiHelper.logWarn("HwGestureDetector", "onTouchEventHandleActionMove : no match any condition");
                }
            }
            handled = false;
        } else {
            // On an up, show press and long press are cancelled, but the confirmation stays queued
            // and fires later if no second down arrives in time.
            this.isDownPending = false;
            MotionEvent upEvent = MotionEvent.obtain(motionEvent);
            if (this.previousUpEvent != null) {
                this.previousUpEvent.recycle();
            }
            this.previousUpEvent = upEvent;
            this.handler.removeMessages(1);
            this.handler.removeMessages(2);
            if (this.isDoubleTap) {
                this.doubleTapListener.onDoubleTapEvent();
                onSingleTapUp = false;
            } else if (this.isLongPressed) {
                this.handler.removeMessages(3);
                this.isLongPressed = false;
                onSingleTapUp = false;
            } else if (!this.isSingleTapPending || this.isContextClickReleased) {
                if (this.isContextClickReleased) {
                    SystemUiHelper.logWarn("HwGestureDetector", "onTouchEventHandleActionUpEvent : no match any condition");
                    onSingleTapUp = false;
                } else if (this.velocityTracker != null) {
                    int upPointerId = motionEvent.getPointerId(0);
                    // Velocities are in pixels per second, capped at maximumFlingVelocity.
                    this.velocityTracker.computeCurrentVelocity(1000, (float) this.maximumFlingVelocity);
                    float upYVelocity = this.velocityTracker.getYVelocity(upPointerId);
                    float upXVelocity = this.velocityTracker.getXVelocity(upPointerId);
                    if (Math.abs(upYVelocity) > ((float) this.minimumFlingVelocity) || Math.abs(upXVelocity) > ((float) this.minimumFlingVelocity)) {
                        onSingleTapUp = this.listener.onFling(this.currentDownEvent, motionEvent, upXVelocity, upYVelocity);
                    } else {
                        onSingleTapUp = false;
                    }
                } else {
                    SystemUiHelper.logVerbose("HwGestureDetector", "onTouchEventHandleActionUpEvent : mVelocityTracker is null");
                    onSingleTapUp = false;
                }
            } else {
                // A tap reports onMouseSingleTapUp only for a down with tool type 3 and button
                // state 1. If that returns false, or does not apply, the plain onSingleTapUp runs.
                if (this.mouseListener != null) {
                    MotionEvent downEvent = this.currentDownEvent;
                    if (downEvent.getToolType(0) != 3 || downEvent.getButtonState() != 1) {
                        mouseUpEvent = null;
                    } else {
                        mouseUpEvent = motionEvent;
                    }
                    if (mouseUpEvent == null || !this.mouseListener.onMouseSingleTapUp(mouseUpEvent)) {
                        onSingleTapUp = false;
                    } else {
                        onSingleTapUp = true;
                    }
                } else {
                    onSingleTapUp = false;
                }
                if (!onSingleTapUp) {
                    onSingleTapUp = false | this.listener.onSingleTapUp(motionEvent);
                }
                if (this.isTapPending && this.doubleTapListener != null) {
                    this.doubleTapListener.onSingleTapConfirmed();
                }
            }
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
            // isDoubleTapCandidate is not reset here, so the next down's double-tap test can still
            // see whether this tap stayed inside the double-tap touch slop.
            this.isDoubleTap = false;
            this.isTapPending = false;
            this.isContextClickReleased = false;
            handled = onSingleTapUp;
        }
        if (!handled) {
            if (this.inputEventVerifier != null) {
                this.inputEventVerifier.onUnhandledEvent(motionEvent, 0);
            }
        }
        return handled;
    }
}
