/*
 * Full-screen overlay that draws laser pen strokes for LighterDrawController. While the
 * controller's mouseType is 1, touch down and move build the live path, and hover moves extend it
 * during a long press. A paint color change archives the live path as a StrokeRecord; dispatchDraw
 * paints every record and then the live path, and clearDrawing empties both and wipes the canvas
 * on the next draw. setController has to come before the view is drawn or touched, since both read
 * the controller.
 */
package com.hihonor.systemui.mk.lighterdrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.dialogs.IdTargetRunnable;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class LighterDrawView extends LinearLayout implements View.OnHoverListener {
    private static final String TAG = "LighterDrawView";
    private Context context;
    private boolean isClearDraw;
    private Path path = new Path();
    private PointerIcon pointerIcon;
    private LighterDrawController controller;
    private ArrayList<StrokeRecord> strokes;
    private boolean pathStarted;

    public LighterDrawView(Context context) {
        this(context, null);
    }

    public LighterDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isClearDraw = false;
        strokes = new ArrayList<>();
        initLighterDrawView(context);
    }

    /**
     * Drops all recorded strokes and the current path, unless a clear is already pending.
     */
    public static void clearDrawing(LighterDrawView view) {
        if (!view.isClearDraw) {
            view.isClearDraw = true;
            view.strokes.clear();
            view.path.reset();
            view.invalidate();
            view.pathStarted = false;
            view.controller.setPathDrawed(false);
        }
    }

    private void initLighterDrawView(Context context) {
        SystemUiHelper.logVerbose(TAG, "initLighterDrawView");
        this.context = context;
        View layoutView = View.inflate(context, R.layout.lighter_draw_window, null);
        addView(layoutView);
        setOnHoverListener(this);
    }

    public final void eraseDrawed() {
        SystemUiHelper.logVerbose(TAG, "eraseDrawed, mIsClearDraw = " + isClearDraw);
        // The work is posted to run later on the view's UI thread as an IdTargetRunnable with id
        // 9.
        post(new IdTargetRunnable(9, this));
    }

    public void setController(LighterDrawController controller) {
        this.controller = controller;
    }

    @Override
    public void setPointerIcon(PointerIcon pointerIcon) {
        this.pointerIcon = pointerIcon;
    }

    public final void startDrawLine() {
        SystemUiHelper.logVerbose(TAG, "startDrawLine");
        // Resetting pathStarted makes the first hover point of the long press begin a new subpath
        // with moveTo instead of joining the previous line.
        pathStarted = false;
        controller.setPathDrawed(true);
        String msgBody = String.format(Locale.ROOT, "{startDrawPath:%s}", "drawed_path_started");
        Utils.reportHiViewEvent(30, context, msgBody);
    }

    public final void onPaintColorChanged(int oldColor) {
        SystemUiHelper.logVerbose(TAG, "paintParamChanged, oldColor = " + oldColor);
        int color = oldColor;
        // The live path is copied before the reset so the record keeps its shape; for example, a
        // red line followed by a switch to blue becomes a red record plus an empty live path drawn
        // in blue.
        Path pathTemp = new Path(path);
        StrokeRecord strokeRecord = new StrokeRecord(pathTemp, color);
        strokes.add(strokeRecord);
        path.reset();
        pathStarted = false;
    }

    @Override // android.view.View
    protected final void dispatchDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        super.dispatchDraw(canvas);
        SystemUiHelper.logVerbose(TAG, "dispatchDraw, mIsClearDraw = " + isClearDraw);
        if (!isClearDraw) {
            for (StrokeRecord strokeRecord : strokes) {
                if (strokeRecord != null) {
                    Path path2 = strokeRecord.path;
                    int color = strokeRecord.color;
                    // Each record gets a copy of the controller paint with only the color
                    // replaced, so width, caps and joins match the live path.
                    Paint paint = new Paint(controller.getPaint());
                    SystemUiHelper.logVerbose(TAG, "dispatchDraw, path = " + path2 + ", color = " + color);
                    paint.setColor(color);
                    canvas.drawPath(path2, paint);
                }
            }
            canvas.drawPath(path, controller.getPaint());
            SystemUiHelper.logVerbose(TAG, "dispatchDraw, mPath = " + path + ", mController.getPaint() = " + controller.getPaint());
            return;
        }
        // In a clear frame nothing is drawn: the canvas is wiped to transparent once and the flag
        // is reset, so the next draw is normal.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        isClearDraw = false;
    }

    @Override
    public final boolean onHover(View v, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        SystemUiHelper.logVerbose(TAG, "onHover: action = " + action);
        // Only action 7 (hover move) during a long press draws; every hover event is consumed by
        // returning true.
        if ((action == 7) && controller.isLongPressed()) {
            if (pathStarted) {
                path.lineTo(motionEvent.getX(), motionEvent.getY());
            } else {
                path.moveTo(motionEvent.getX(), motionEvent.getY());
                pathStarted = true;
            }
            invalidate();
            return true;
        }
        return true;
    }

    @Override // android.view.View
    public final PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        SystemUiHelper.logVerbose(TAG, "onResolvePointerIcon: mPointerIconLaser = " + pointerIcon + ", pointerIndex = " + pointerIndex);
        PointerIcon pointerIcon2 = pointerIcon;
        if (pointerIcon2 != null) {
            return pointerIcon2;
        }
        return super.onResolvePointerIcon(event, pointerIndex);
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        int mouseType = controller.getMouseType();
        SystemUiHelper.logVerbose(TAG, "onTouchEvent: action = " + action + " e.getX() = " + motionEvent.getX() + " e.getY() = " + motionEvent.getY() + " mouseType = " + mouseType);
        // All touch events are consumed whatever the mode, but only mode 1 draws.
        if (mouseType == 1) {
            // Action 0 (down) starts a subpath and shows and forces the pen icon, so a long-press
            // end during this touch leaves the icon alone; it also reports event 30.
            if (action == 0) {
                path.moveTo(motionEvent.getX(), motionEvent.getY());
                controller.setPathDrawed(true);
                controller.updatePointerIcon(true);
                controller.setForcePenIcon(true);
                String msgBody = String.format(Locale.ROOT, "{startDrawPath:%s}", "drawed_path_started");
                Utils.reportHiViewEvent(30, context, msgBody);
                invalidate();
                return true;
            } else if (action != 1) {
                // Any action other than 0, 1 or 2 is consumed without drawing, and 2 (move)
                // extends the path.
                if (action != 2) {
                    return true;
                }
                path.lineTo(motionEvent.getX(), motionEvent.getY());
                invalidate();
                return true;
            } else {
                // Action 1 (up) lifts the force and restores the laser icon for the current color.
                controller.setForcePenIcon(false);
                controller.updatePointerIcon(false);
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Pairs an archived path with the color it was drawn in.
     */
    private final class StrokeRecord {
        private int color;
        private Path path;

        StrokeRecord(Path path2, int color2) {
            this.path = path2;
            this.color = color2;
        }
    }
}
