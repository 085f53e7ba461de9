/*
 * Tests MkManager on its own and, in the last case, through the touchpad screen. The manager is
 * built directly with a listener that records long-press reports, and setup waits until its event
 * thread has a handler. send passes each event to sendEvent and then runs that thread's looper,
 * and after advances that looper's clock so the long-press check can come due. fingers builds
 * touchscreen events with any number of pointers, encoding the changed pointer's index into the
 * action. The last test dispatches events to the real gesture view instead and reads the mouse
 * events HwPCManagerEx records as injected.
 */
package com.hihonor.systemui.mk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.mk.activity.ImitateActivity;
import com.hihonor.systemui.mk.manager.MkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import touchpad.OnSendEventListener;

/** The rules the touchpad rests on: MkManager's single/multi-pointer classification and long-press timing. */
@RunWith(RobolectricTestRunner.class)
public class MkRulesTest {
    /** What MkManager reported, in order: "press" for a long press, "cancel" for a cancelled one. */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    /**
     * Built fresh for each test and stopped in stop.
     */
    private MkManager manager;
    private Looper worker;
    /**
     * Set on ACTION_DOWN and reused for every later event of the gesture.
     */
    private long downTime;

    @Before
    public void start() {
        // Resets the same statics as MkJobsTest, including the recorded injected events.
        MkJobsTest.freshProcess();
        manager = new MkManager(RuntimeEnvironment.getApplication());
        manager.setOnSendEventListener(new OnSendEventListener() {
            @Override
            public void onSingleLongPressEvent(boolean cancel) {
                // A cancel report is kept apart from a press, so tests can count each kind.
                reports.add(cancel ? "cancel" : "press");
            }

            @Override
            public void showFingerTips() {
            }
        });
        // Waits, as MkJobsTest.worker does, for the event thread's handler, but runs nothing on it
        // yet.
        Object thread = ReflectionHelpers.getField(manager, "sendEventThread");
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        Handler handler = ReflectionHelpers.getField(thread, "handler");
        while (handler == null && System.nanoTime() < end) {
            Thread.yield();
            handler = ReflectionHelpers.getField(thread, "handler");
        }
        worker = handler.getLooper();
    }

    @After
    public void stop() {
        // Stops the manager's event thread so it does not outlive the test.
        manager.stopSendEventThread();
    }

    /** A touch event of fingers at the given x (all at y 100); the finger at index `changed` goes down or up. */
    private MotionEvent fingers(int action, int changed, float... xs) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // The pointer index goes into the action only for pointer down and up; for example,
        // changed 1 with ACTION_POINTER_DOWN gives 5 | 1 << 8, which is 261.
        int index = action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP
                ? changed << MotionEvent.ACTION_POINTER_INDEX_SHIFT : 0;
        // Zero meta and button state, precision 1, device 0 and no flags, from the touchscreen
        // source.
        return MotionEvent.obtain(downTime, now, action | index,
                xs.length, properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private void send(int action, float... xs) {
        // The changed finger is always the last one given, which suits these tests since the
        // newest finger is last.
        manager.sendEvent(fingers(action, xs.length - 1, xs));
        // Runs the worker after each event so its handling is done before the next assertion.
        Shadows.shadowOf(worker).idle();
    }

    private void after(long millis) {
        // Moves only the worker's clock, which is where the long-press check is scheduled.
        Shadows.shadowOf(worker).idleFor(Duration.ofMillis(millis));
    }

    private int count(String report) {
        int count = 0;
        for (String each : reports) {
            count += each.equals(report) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aLoneFingerHeldWithinTheSlopFor400MsIsALongPressAndLiftingCancelsIt() {
        send(MotionEvent.ACTION_DOWN, 100);
        after(399);
        // A move of 4 px stays within the slop, so the pending check is kept.
        send(MotionEvent.ACTION_MOVE, 104);
        // At 399 ms there is no press yet; one more millisecond reaches 400 and the press is
        // reported.
        assertEquals(0, count("press"));
        after(1);
        assertEquals(1, count("press"));
        reports.clear();
        // Lifting after a long press reports a cancel.
        send(MotionEvent.ACTION_UP, 104);
        assertEquals("[cancel]", reports.toString());
    }

    @Test
    public void liftingOrMovingPastTheSlopBefore400MsIsNoLongPress() {
        send(MotionEvent.ACTION_DOWN, 100);
        after(200);
        // Lifting at 200 ms drops the check, so nothing fires when 400 ms have passed.
        send(MotionEvent.ACTION_UP, 100);
        after(400);
        assertEquals(0, count("press"));

        send(MotionEvent.ACTION_DOWN, 100);
        int cancels = count("cancel");
        after(200);
        // A 30 px move goes past the slop.
        send(MotionEvent.ACTION_MOVE, 130);
        after(400);
        // Moving on drops the check without a cancel.
        assertEquals(0, count("press"));
        assertEquals(cancels, count("cancel"));
    }

    @Test
    public void aSecondFingerMakesTheStreamMultiPointerUntilAllAreUp() {
        send(MotionEvent.ACTION_DOWN, 100);
        reports.clear();
        send(MotionEvent.ACTION_POINTER_DOWN, 100, 300);
        // A second finger cancels the long press pending from the first.
        assertEquals("[cancel]", reports.toString());
        after(400);
        send(MotionEvent.ACTION_MOVE, 100, 300);
        send(MotionEvent.ACTION_POINTER_UP, 100, 300);
        // The finger left after a two-finger gesture is no long press either.
        after(400);
        send(MotionEvent.ACTION_UP, 100);
        assertEquals(0, count("press"));

        send(MotionEvent.ACTION_DOWN, 100);
        // A new gesture after all fingers were up is single-pointer again and gives a press at 400
        // ms.
        after(400);
        assertEquals(1, count("press"));
    }

    /** Two fingers on the touchpad screen: moving them scrolls, a quick tap is a right click. */
    @Test
    public void twoFingersScrollAndTapToRightClick() {
        PcDisplay.start();
        ActivityController<ImitateActivity> controller = Robolectric.buildActivity(ImitateActivity.class).setup();
        ImitateActivity pad = controller.get();
        // Waits for the pad's event thread and runs what it has queued before any finger event is
        // sent.
        MkJobsTest.worker(pad);
        View surface = pad.findViewById(R.id.mk_gestures_content);
        List<InputEvent> injected = HwPCManagerEx.injectedEvents();
        int from = injected.size();
        surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 0, 100));
        surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 1, 100, 200));
        MotionEvent move = fingers(MotionEvent.ACTION_MOVE, 0, 100, 200);
        // offsetLocation moves both fingers 40 px down, which must come out as a scroll.
        move.offsetLocation(0, 40);
        surface.dispatchTouchEvent(move);
        surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 1, 100, 200));
        surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 0, 100));
        // Lets 100 ms pass between the scroll and the tap so they are separate gestures.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 0, 100));
        surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 1, 100, 200));
        // The second finger lifts with no move in between, so the two-finger touch is a quick tap.
        surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 1, 100, 200));
        surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 0, 100));

        List<MotionEvent> mouse = new ArrayList<>();
        for (InputEvent event : injected.subList(from, injected.size())) {
            if (event instanceof MotionEvent && event.isFromSource(InputDevice.SOURCE_MOUSE)) {
                mouse.add((MotionEvent) event);
            }
        }
        // The whole sequence gives exactly three mouse events: one scroll, then a right-button
        // press and its release.
        assertEquals(3, mouse.size());
        assertEquals(MotionEvent.ACTION_SCROLL, mouse.get(0).getAction());
        // Fingers moving down give a positive vertical scroll.
        assertTrue(mouse.get(0).getAxisValue(MotionEvent.AXIS_VSCROLL) > 0);
        assertEquals(MotionEvent.ACTION_DOWN, mouse.get(1).getAction());
        assertEquals(MotionEvent.BUTTON_SECONDARY, mouse.get(1).getButtonState());
        assertEquals(MotionEvent.ACTION_UP, mouse.get(2).getAction());
        // Tearing down the screen stops the pad's event thread, since this test has no controller
        // field for tearDown.
        controller.pause().stop().destroy();
    }
}
