package touchpad;

import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.input.InputManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.Display;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.mk.lighterdrawer.LighterDrawController;
import com.hihonor.systemui.mk.manager.MkManager;

/**
 * Makes the touchpad screen the PC mouse: one finger moves the pointer on the PC display and a tap
 * clicks; a finger held still for MkManager's long-press time presses the button, so moving it
 * drags until it is lifted; two fingers scroll and a two-finger tap is a right click. Every event
 * also goes to MkManager, which watches for the long press that the laser pen draws with (while
 * the pen is on, the long press is the pen's and starts no drag).
 */
public final class MkGesturesTouchListener implements View.OnTouchListener {
    private static final String TAG = "MkGesturesTouchListener";

    /**
     * MkManager's long-press time: a press released sooner is a tap; a finger held still this long
     * presses the button.
     */
    private static final long LONG_PRESS_TIMEOUT = 400L;

    /**
     * The pointer on the PC display; static, so it stays put when the touchpad screen is rebuilt.
     */
    private static final PointF pointer = new PointF(-1f, -1f);

    private final MkManager mkManager;

    private float lastX;

    private float lastY;

    /**
     * Distance the fingers moved since the first one went down.
     */
    private float travel;

    private int maxPointers;

    /**
     * True while a long press holds the mouse button down.
     */
    private boolean dragging;

    private View touchView;

    private final Runnable startDrag = () -> {
        if (maxPointers == 1 && travel < ViewConfiguration.get(touchView.getContext()).getScaledTouchSlop()
                && !LighterDrawController.getInstance(touchView.getContext()).isPointerLocked()) {
            dragging = true;
            inject(mouseEvent(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_PRIMARY,
                    0f, 0f));
        }
    };

    public MkGesturesTouchListener(MkManager mkManager) {
        this.mkManager = mkManager;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mkManager.sendEvent(event);
        Display display = Utils.getCachedPcDisplay(view.getContext());
        if (display == null) {
            return true;
        }
        Point size = new Point();
        display.getRealSize(size);
        if (pointer.x < 0f) {
            pointer.set(size.x / 2f, size.y / 2f);
        }
        // The focus of the fingers that stay down; a finger going up is left out.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0f;
        float sumY = 0f;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        float x = sumX / count;
        float y = sumY / count;
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                travel = 0f;
                maxPointers = 1;
                touchView = view;
                view.postDelayed(startDrag, LONG_PRESS_TIMEOUT);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                maxPointers = Math.max(maxPointers, event.getPointerCount());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                travel += Math.abs(dx) + Math.abs(dy);
                if (event.getPointerCount() == 1) {
                    // The pad's width spans the PC display's width.
                    float scale = Math.max(1f, size.x / (float) Math.max(1, view.getWidth()));
                    pointer.x = Math.min(Math.max(pointer.x + dx * scale, 0f), size.x - 1f);
                    pointer.y = Math.min(Math.max(pointer.y + dy * scale, 0f), size.y - 1f);
                    inject(mouseEvent(event.getEventTime(), dragging ? MotionEvent.ACTION_MOVE
                            : MotionEvent.ACTION_HOVER_MOVE, dragging ? MotionEvent.BUTTON_PRIMARY : 0, 0f, 0f));
                } else {
                    // Content follows the fingers, as on a notebook touchpad.
                    float factor = configuration.getScaledVerticalScrollFactor();
                    inject(mouseEvent(event.getEventTime(), MotionEvent.ACTION_SCROLL, 0,
                            -dx / factor, dy / factor));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.removeCallbacks(startDrag);
                if (dragging) {
                    dragging = false;
                    inject(mouseEvent(event.getEventTime(), MotionEvent.ACTION_UP, 0, 0f, 0f));
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && travel < configuration.getScaledTouchSlop()
                        && event.getEventTime() - event.getDownTime() < LONG_PRESS_TIMEOUT) {
                    click(event.getEventTime(), maxPointers > 1
                            ? MotionEvent.BUTTON_SECONDARY : MotionEvent.BUTTON_PRIMARY);
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private static void click(long time, int button) {
        inject(mouseEvent(time, MotionEvent.ACTION_DOWN, button, 0f, 0f));
        inject(mouseEvent(time, MotionEvent.ACTION_UP, 0, 0f, 0f));
    }

    private static MotionEvent mouseEvent(long time, int action, int buttonState, float hScroll, float vScroll) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = pointer.x;
        coords.y = pointer.y;
        coords.setAxisValue(MotionEvent.AXIS_HSCROLL, hScroll);
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, vScroll);
        return MotionEvent.obtain(time, time, action, 1,
                new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords},
                0, buttonState, 1f, 1f, -1, 0, InputDevice.SOURCE_MOUSE, 0);
    }

    private static void inject(MotionEvent event) {
        try {
            // The OS puts the touchpad's mouse on the PC display.
            HwPCManagerEx.injectInputEventExternal(event, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
        } catch (RemoteException | SecurityException exception) {
            SystemUiHelper.logError(TAG, "inject failed: " + exception);
        }
    }
}
