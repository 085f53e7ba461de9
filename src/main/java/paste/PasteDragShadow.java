/*
 * Draws a dragged item's shadow as its view plus a red circle with the white item count. The
 * circle is sized from density-independent constants and sits in the shadow's top-right corner.
 */
package paste;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Drag shadow of a dragged desktop item: the item's view with a round badge that shows how many
 * items are dragged. A count below 1 shows no badge.
 */
public final class PasteDragShadow extends View.DragShadowBuilder {
    private static final float BADGE_RADIUS_DP = 10f;
    private static final float BADGE_TEXT_DP = 12f;

    private final int count;
    private final float radius;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PasteDragShadow(int count, View view) {
        super(view);
        this.count = count;
        float density = view.getResources().getDisplayMetrics().density;
        // For example, 10 dp at a density of 3.0 gives a 30 px radius.
        this.radius = BADGE_RADIUS_DP * density;
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(BADGE_TEXT_DP * density);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        super.onDrawShadow(canvas);
        if (count < 1) {
            return;
        }
        // The circle touches the canvas's top and right edges.
        float centerX = canvas.getWidth() - radius;
        float centerY = radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        // The midpoint of ascent and descent is shifted onto centerY, which centres the digits
        // vertically in the circle.
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(count), centerX, baseline, textPaint);
    }
}
