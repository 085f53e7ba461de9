/*
 * Drives the touchpad screen, ImitateActivity, under Robolectric as it runs in PC mode. A finger
 * on its gesture view must come out as mouse events that HwPCManagerEx records as injected. Its
 * menu and buttons must open Help and the pen tip, start the laser pen's layer on the PC display,
 * take screenshots, start the recorder or voice assistant, or leave PC mode. startPad starts
 * PcDisplay and the activity, and worker waits for MkManager's event thread so that idle can run
 * that thread's looper and the main looper between finger events. Assertions read only events
 * injected after an index saved before the action; MkRulesTest reuses freshProcess and worker.
 */
package com.hihonor.systemui.mk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.SystemUIService;
import com.hihonor.systemui.base.SharedPrefsHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.mk.activity.DrawTipActivity;
import com.hihonor.systemui.mk.activity.HelpActivity;
import com.hihonor.systemui.mk.activity.ImitateActivity;
import com.hihonor.systemui.mk.lighterdrawer.LighterDrawController;
import com.hihonor.systemui.power.LockScreenWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import touchpad.MkGesturesTouchListener;

/** The touchpad's and laser pen's jobs, from the touchpad screen as the OS starts it in PC mode. */
@RunWith(RobolectricTestRunner.class)
public class MkJobsTest {
    private Application app;
    /**
     * Null until startPad runs, and replaced by tests that open the screen a second time.
     */
    private ActivityController<ImitateActivity> controller;
    private ImitateActivity pad;
    /**
     * The looper of MkManager's event thread, set by startPad and used by idle.
     */
    private Looper worker;
    /**
     * Set on ACTION_DOWN and reused for every later event of the same gesture, as MotionEvent
     * requires.
     */
    private long downTime;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resets before any screen is built, so the new activity sees empty singletons.
        freshProcess();
    }

    /** The touchpad screen's end stops MkManager's thread. */
    @After
    public void tearDown() {
        // The controller is null in tests that never call startPad or set it themselves.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Each test is a fresh process: the singletons the JVM keeps from the last test start empty. */
    static void freshProcess() {
        // Only these named statics are reset; anything else a test changes, such as stored
        // preferences, is left to Robolectric's own reset between tests.
        ReflectionHelpers.setStaticField(LighterDrawController.class, "instance", null);
        ReflectionHelpers.setStaticField(SharedPrefsHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LockScreenWindow.class, "instance", null);
        ReflectionHelpers.setStaticField(Utils.class, "mPCDisplay", null);
        ReflectionHelpers.setStaticField(SystemUIService.class, "started", false);
        ((PointF) ReflectionHelpers.getStaticField(MkGesturesTouchListener.class, "pointer")).set(-1f, -1f);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(HwPCManagerEx.class, "CALLBACKS")).clear();
        // Clearing the recorded events lets each test count injected events from an empty list.
        HwPCManagerEx.injectedEvents().clear();
    }

    /** The program runs in PC mode and the OS opens the touchpad screen on the phone. */
    private ImitateActivity startPad() {
        // Must come before the activity is built; without it the screen finishes at create, as
        // padFinishesWhenTheSystemUiIsNotRunning shows.
        PcDisplay.start();
        controller = Robolectric.buildActivity(ImitateActivity.class).setup();
        pad = controller.get();
        // Runs work the activity posted while starting, before the tests look at its views.
        ShadowLooper.idleMainLooper();
        worker = worker(pad);
        return pad;
    }

    /** MkManager's event thread, once its looper runs (waits at most 5 s) and has done what it was given. */
    static Looper worker(ImitateActivity pad) {
        // Reaches MkManager through the activity's mkManager field and its event thread through
        // sendEventThread.
        Object thread = ReflectionHelpers.getField(ReflectionHelpers.getField(pad, "mkManager"), "sendEventThread");
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        Handler handler = ReflectionHelpers.getField(thread, "handler");
        // The thread sets handler only once its looper is running, so this spins until then or
        // until the five seconds pass.
        while (handler == null && System.nanoTime() < end) {
            Thread.yield();
            handler = ReflectionHelpers.getField(thread, "handler");
        }
        // Runs what the worker already has queued, then the main looper for anything the worker
        // posted back.
        Shadows.shadowOf(handler.getLooper()).idle();
        ShadowLooper.idleMainLooper();
        return handler.getLooper();
    }

    /** The clock runs on: the main looper and MkManager's thread do what is due. */
    private void idle(long millis) {
        // Moves the main clock on by millis so delayed tasks such as the long-press check come
        // due, then lets the worker and the main looper finish what that produced.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        Shadows.shadowOf(worker).idle();
        ShadowLooper.idleMainLooper();
    }

    /** One finger on the touch surface. */
    private void finger(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Single-pointer event at (x, y) with no meta state.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        // Marked as touchscreen input so the gesture view treats it as a finger.
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        pad.findViewById(R.id.mk_gestures_content).dispatchTouchEvent(event);
        // Runs the loopers after every event, so each event's mouse output is injected before the
        // next event is sent.
        idle(0);
    }

    /**
     * Keeps only mouse-source motion events from index from on, skipping key events and anything
     * injected earlier.
     */
    private static List<MotionEvent> injectedMouse(int from) {
        List<MotionEvent> events = new ArrayList<>();
        List<InputEvent> injected = HwPCManagerEx.injectedEvents();
        for (int i = from; i < injected.size(); i++) {
            if (injected.get(i) instanceof MotionEvent && injected.get(i).isFromSource(InputDevice.SOURCE_MOUSE)) {
                events.add((MotionEvent) injected.get(i));
            }
        }
        return events;
    }

    private static String actions(List<MotionEvent> events) {
        StringBuilder text = new StringBuilder();
        for (MotionEvent event : events) {
            // A + marks an event with any button held, so a click reads as ACTION_DOWN+ ACTION_UP
            // because the release has no button state.
            text.append(MotionEvent.actionToString(event.getAction())).append(event.getButtonState() != 0 ? "+" : "")
                    .append(' ');
        }
        return text.toString().trim();
    }

    private static int pcDisplayId() {
        // The PC display's id comes from this system property, with -1 when it is not set.
        return SystemProperties.getInt("mscw.pc.casting.displayid", -1);
    }

    @Test
    public void fingerMovesThePcMouseTapClicksLongPressDrags() {
        startPad();
        int from = HwPCManagerEx.injectedEvents().size();
        finger(MotionEvent.ACTION_DOWN, 100, 200);
        finger(MotionEvent.ACTION_MOVE, 130, 210);
        finger(MotionEvent.ACTION_UP, 130, 210);
        List<MotionEvent> moved = injectedMouse(from);
        // A down, move and release give only one hover move; the finger's touch point itself does
        // not move the pointer.
        assertEquals("ACTION_HOVER_MOVE", actions(moved));
        // Finger movement is scaled by 1920 over the view's width: with a view 960 px wide the
        // scale is 2 and the pointer goes from (960, 540) to (1020, 560).
        float scale = 1920f / pad.findViewById(R.id.mk_gestures_content).getWidth();
        assertEquals(960 + 30 * scale, moved.get(0).getX(), 0.01f);
        assertEquals(540 + 10 * scale, moved.get(0).getY(), 0.01f);

        from = HwPCManagerEx.injectedEvents().size();
        finger(MotionEvent.ACTION_DOWN, 50, 50);
        idle(100);
        finger(MotionEvent.ACTION_UP, 50, 50);
        // A short press of 100 ms becomes a click.
        assertEquals("ACTION_DOWN+ ACTION_UP", actions(injectedMouse(from)));
        // The click lands where the pointer already is after the first move, not where the finger
        // touched.
        assertEquals(960 + 30 * scale, injectedMouse(from).get(0).getX(), 0.01f);

        from = HwPCManagerEx.injectedEvents().size();
        finger(MotionEvent.ACTION_DOWN, 50, 50);
        // Holding 400 ms turns the press into a drag, so the move that follows is sent with the
        // button held.
        idle(400);
        finger(MotionEvent.ACTION_MOVE, 50, 90);
        finger(MotionEvent.ACTION_UP, 50, 90);
        List<MotionEvent> drag = injectedMouse(from);
        assertEquals("ACTION_DOWN+ ACTION_MOVE+ ACTION_UP", actions(drag));
        // The release is at 540 plus 10 from the first move and 40 from this drag, both scaled.
        assertEquals(540 + 50 * scale, drag.get(2).getY(), 0.01f);
    }

    @Test
    public void fingerTipsShowUntilDismissedThreeTimes() {
        startPad();
        View tips = pad.findViewById(R.id.mk_act_help_finger);
        // Rounds one to three show the tips and dismiss them; the fourth round only checks that
        // Help still opens and the tips stay hidden.
        for (int shown = 1; shown <= 4; shown++) {
            // Help opens on the first start, then from the menu; a tap on it closes it and asks for the tips.
            Intent help = Shadows.shadowOf(pad).getNextStartedActivity();
            assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
            HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
            helpScreen.findViewById(R.id.mk_help_layout).performClick();
            assertTrue(helpScreen.isFinishing());
            // Pausing and resuming stands in for the pad coming back to the front after Help
            // closes, which is when it decides whether to show the tips.
            controller.pause().resume();
            if (shown == 4) {
                break;
            }
            assertEquals(View.VISIBLE, tips.getVisibility());
            pad.findViewById(R.id.mk_act_help_cancel).performClick();
            assertEquals(View.GONE, tips.getVisibility());
            // Opens Help again from the menu, which the next round takes as the started activity.
            Shadows.shadowOf(pad).clickMenuItem(R.id.mk_toolbar_help);
        }
        assertEquals(View.GONE, tips.getVisibility());
    }

    @Test
    public void padFinishesWhenTheSystemUiIsNotRunning() {
        // Only created, with no PcDisplay.start, and the screen finishes at once.
        ImitateActivity opened = Robolectric.buildActivity(ImitateActivity.class).create().get();
        assertTrue(opened.isFinishing());
    }

    @Test
    public void padFinishesWhenThePcDisplayIsGone() {
        startPad();
        controller.pause();
        // The PC display is removed while the pad is paused, so the check on resume finds it gone.
        ShadowDisplayManager.removeDisplay(pcDisplayId());
        controller.resume();
        assertTrue(pad.isFinishing());
    }

    /** The OS's part: the pointer's moves reach the window under it, the pen's layer over the PC display. */
    private static void hoverOn(View layer, int from) {
        // Only hover moves are delivered; the layer gets no button events from here.
        for (MotionEvent event : injectedMouse(from)) {
            if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                layer.dispatchGenericMotionEvent(event);
            }
        }
    }

    /** Holds a finger until the pen draws, moves it by (dx, dy) in two steps, lifts it; gives the stroke's middle. */
    private PointF stroke(View layer, float dx, float dy) {
        int from = HwPCManagerEx.injectedEvents().size();
        // Holding 400 ms starts the pen drawing before the finger moves.
        finger(MotionEvent.ACTION_DOWN, 100, 100);
        idle(400);
        finger(MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2);
        // Delivers the first half's moves before the second half is sent, so the layer sees them
        // in order.
        hoverOn(layer, from);
        // The second half is read from a new index so the first half's moves are not delivered
        // twice.
        int next = HwPCManagerEx.injectedEvents().size();
        finger(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        hoverOn(layer, next);
        finger(MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        List<MotionEvent> moves = injectedMouse(from);
        // The middle of the first two mouse events from the stroke lies on the drawn line, so its
        // pixel shows the stroke's colour.
        return new PointF((moves.get(0).getX() + moves.get(1).getX()) / 2,
                (moves.get(0).getY() + moves.get(1).getY()) / 2);
    }

    private static int pixel(View layer, PointF at) {
        // Draws the layer into an ARGB bitmap so one pixel can be read; a value of 0 means fully
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) at.x, (int) at.y);
    }

    /**
     * Native graphics mode is needed so drawing on the Canvas produces real pixels rather than a
     * recording.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void penDrawsOnThePcDisplayInTheChosenColourEraserClearsCloseTurnsOff() {
        startPad();
        Shadows.shadowOf(pad).clickMenuItem(R.id.mk_toolbar_pen);
        idle(0);
        // The pen's layer is a separate window found by name, and it must sit on the PC display
        // rather than on the phone.
        View layer = PcDisplay.window("LightDrawView");
        assertNotNull(layer);
        assertEquals(pcDisplayId(), layer.getDisplay().getDisplayId());
        assertEquals(View.VISIBLE, pad.findViewById(R.id.laser_toolbar).getVisibility());

        // No colour is chosen first, so this stroke uses the default red.
        PointF red = stroke(layer, 20, 0);
        pad.findViewById(R.id.paint_color_yellow).performClick();
        PointF yellow = stroke(layer, 0, 20);
        assertEquals(app.getColor(R.color.laser_pen_poiter_red), pixel(layer, red));
        assertEquals(app.getColor(R.color.laser_pen_poiter_yellow), pixel(layer, yellow));
        pad.findViewById(R.id.paint_color_blue).performClick();
        PointF blue = stroke(layer, -20, 0);
        assertEquals(app.getColor(R.color.laser_pen_poiter_blue), pixel(layer, blue));
        // The eraser is selected once something has been drawn.
        assertTrue(pad.findViewById(R.id.paint_eraser).isSelected());

        // One click on the eraser clears every stroke and leaves it unselected.
        pad.findViewById(R.id.paint_eraser).performClick();
        idle(0);
        assertEquals(0, pixel(layer, red));
        assertEquals(0, pixel(layer, yellow));
        assertFalse(pad.findViewById(R.id.paint_eraser).isSelected());

        // Closing removes the layer window and hides the pen toolbar.
        pad.findViewById(R.id.paint_closer).performClick();
        idle(0);
        assertNull(PcDisplay.window("LightDrawView"));
        assertEquals(View.GONE, pad.findViewById(R.id.laser_toolbar).getVisibility());
    }

    @Test
    public void firstPenUseAsksAndDontPromptAgainIsKept() {
        startPad();
        // Drops the Help screen opened at first start so the next started activity is the pen tip.
        Shadows.shadowOf(pad).getNextStartedActivity();
        Shadows.shadowOf(pad).clickMenuItem(R.id.mk_toolbar_pen);
        Intent tip = Shadows.shadowOf(pad).getNextStartedActivity();
        assertEquals(DrawTipActivity.class.getName(), tip.getComponent().getClassName());
        DrawTipActivity tipScreen = Robolectric.buildActivity(DrawTipActivity.class, tip).setup().get();
        // Ticks the box before confirming, so the choice not to ask again is kept.
        tipScreen.findViewById(R.id.cb_dont_prompt).performClick();
        tipScreen.findViewById(R.id.mk_draw_tip_button).performClick();
        assertTrue(tipScreen.isFinishing());
        // After the tip is confirmed, the pen starts on this click.
        Shadows.shadowOf(pad).clickMenuItem(R.id.mk_toolbar_pen);
        idle(0);

        // The next time the program runs, the pen starts without asking.
        ReflectionHelpers.setStaticField(LighterDrawController.class, "instance", null);
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(ImitateActivity.class).setup();
        ImitateActivity again = controller.get();
        Shadows.shadowOf(again).clickMenuItem(R.id.mk_toolbar_pen);
        // No tip screen is started this time, and the layer opens directly.
        assertNull(Shadows.shadowOf(again).getNextStartedActivity());
        assertNotNull(PcDisplay.window("LightDrawView"));
    }

    @Test
    public void screenshotOfThePcDisplayOnceStorageAccessIsAgreed() {
        startPad();
        int from = HwPCManagerEx.injectedEvents().size();
        Shadows.shadowOf(pad).clickMenuItem(R.id.mk_toolbar_screenshot);
        // Without the storage agreement stored, the screenshot item injects nothing.
        assertEquals(from, HwPCManagerEx.injectedEvents().size());

        // Storing IS_AGREE_MANAGE_STORAGE as true lets the next click go through.
        PreferenceHelper.putBoolean(app, "IS_AGREE_MANAGE_STORAGE", true);
        Shadows.shadowOf(pad).clickMenuItem(R.id.mk_toolbar_screenshot);
        List<InputEvent> keys = HwPCManagerEx.injectedEvents().subList(from, HwPCManagerEx.injectedEvents().size());
        // The screenshot is two injected key events, both SYSRQ.
        assertEquals(2, keys.size());
        for (InputEvent key : keys) {
            assertEquals(KeyEvent.KEYCODE_SYSRQ, ((KeyEvent) key).getKeyCode());
        }
    }

    private Menu menu() {
        // Invalidating and idling rebuilds the options menu, so it reflects packages installed or
        // properties set since it was last built.
        pad.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(pad).getOptionsMenu();
    }

    private static void install(String packageName) {
        // A bare package entry with no activities or services, enough for a presence check in the
        // package manager.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void screenRecordStartsTheRecorderOnThePcDisplayWhenInstalled() {
        startPad();
        // The record item is hidden until the recorder package is installed.
        assertNull(menu().findItem(R.id.mk_toolbar_screen_record));
        install("com.hihonor.screenrecorder");
        assertNotNull(menu().findItem(R.id.mk_toolbar_screen_record));
        Shadows.shadowOf(pad).clickMenuItem(R.id.mk_toolbar_screen_record);
        List<Intent> started = Shadows.shadowOf(app).getAllStartedServices();
        // Takes the last started service, so services started earlier by the pad do not matter.
        Intent record = started.get(started.size() - 1);
        assertEquals("com.hihonor.screenrecorder.Start", record.getAction());
        assertEquals("com.hihonor.screenrecorder.ScreenRecordService", record.getComponent().getClassName());
        // The recorder is told which display to record through the displayId extra, which must be
        // the PC display's id.
        assertEquals(pcDisplayId(), record.getIntExtra("displayId", -1));
    }

    @Test
    public void voiceAssistantStartsWhenSupported() {
        startPad();
        install(ImitateActivity.voiceAssistantPackage);
        // Installing the package alone does not show the voice item.
        assertNull(menu().findItem(R.id.mk_toolbar_voice));
        // Setting this system property to the value used here makes the item appear.
        SystemProperties.set("msc.config.optb", "156");
        assertNotNull(menu().findItem(R.id.mk_toolbar_voice));
        // Drops the Help screen from first start so the next started activity is the assistant.
        Shadows.shadowOf(pad).getNextStartedActivity();
        Shadows.shadowOf(pad).clickMenuItem(R.id.mk_toolbar_voice);
        Intent voice = Shadows.shadowOf(pad).getNextStartedActivity();
        assertEquals(ImitateActivity.voiceAssistantAction, voice.getAction());
        assertEquals(ImitateActivity.voiceAssistantPackage, voice.getPackage());
        // The assistant is started with FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((voice.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void helpOpensOnFirstStartAndFromTheMenu() {
        startPad();
        assertEquals(HelpActivity.class.getName(),
                Shadows.shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(ImitateActivity.class).setup();
        pad = controller.get();
        // The second screen starts no Help, since the first start was already recorded within this
        // test.
        assertNull(Shadows.shadowOf(pad).getNextStartedActivity());
        Shadows.shadowOf(pad).clickMenuItem(R.id.mk_toolbar_help);
        assertEquals(HelpActivity.class.getName(),
                Shadows.shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitButtonLeavesPcMode() {
        startPad();
        pad.findViewById(R.id.pc_btn_exit).performClick();
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        // The last broadcast sent asks the system to switch out of PC mode.
        assertEquals("com.android.server.pc.action.SWITCH_MODE", sent.get(sent.size() - 1).getAction());
    }
}
