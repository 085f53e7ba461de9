/*
 * Grid that lays task thumbnails out in two rows of four columns, or fewer columns when
 * configured. It publishes the resulting cell size through static fields that SquareLayout reads
 * when it measures. It can also report an ACTION_UP that lands outside every item to a
 * TouchInvalidPositionListener.
 */
package com.hihonor.systemui.taskview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.hihonor.android.widget.HwGridView;

/**
 * A custom view for thumbnail display.
 *
 */
public class ThumbnailGridView
        extends HwGridView
{
    /**
     * These fields are static, so every grid instance shares one cell size and the most recent
     * onMeasure wins.
     */
    private static int itemHeight;

    private static int itemWidth;

    private TouchInvalidPositionListener touchInvalidPositionListener;

    /**
     * Vertical padding is captured at construction, so later padding changes do not affect the row
     * height. The horizontal padding, by contrast, is read on each measure.
     */
    private int xmlPaddingTop;

    private int xmlPaddingBottom;

    public ThumbnailGridView(Context context)
    {
        super(context);
        this.xmlPaddingTop = getPaddingTop();
        this.xmlPaddingBottom = getPaddingBottom();
    }

    public ThumbnailGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.xmlPaddingTop = getPaddingTop();
        this.xmlPaddingBottom = getPaddingBottom();
    }

    public ThumbnailGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.xmlPaddingTop = getPaddingTop();
        this.xmlPaddingBottom = getPaddingBottom();
    }

    public static int getItemHeight()
    {
        return itemHeight;
    }

    public static int getItemWidth()
    {
        return itemWidth;
    }

    public int getXmlPaddingBottom()
    {
        return xmlPaddingBottom;
    }

    public int getXmlPaddingTop()
    {
        return xmlPaddingTop;
    }

    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Splits the height into two rows and the width into four columns, less spacing and
        // padding. For example, width 1000, horizontal spacing 20 and padding 20 on each side give
        // (1000 - 60 - 40) / 4 = 225.
        ThumbnailGridView.itemHeight = (heightSize - getVerticalSpacing() * 2 -
                xmlPaddingTop - xmlPaddingBottom) / 2;
        ThumbnailGridView.itemWidth = (widthSize - getHorizontalSpacing() * 3
                - getPaddingLeft() - getPaddingRight()) / 4;
        int numColumns = getNumColumns();
        // With fewer than four columns, the width is divided by the real column count and the
        // height follows the grid's aspect ratio. For example, two columns on 1000 by 600, with
        // the same spacing and padding, give 470 wide and 282 high.
        if (numColumns < 4 && widthSize != 0)
        {
            ThumbnailGridView.itemWidth = (widthSize - (numColumns - 1) * getHorizontalSpacing() -
                    getPaddingLeft() - getPaddingRight()) / numColumns;
            ThumbnailGridView.itemHeight = (int) (ThumbnailGridView.itemWidth * ((float) heightSize / widthSize));
        }
    }

    public final boolean onTouchEvent(MotionEvent event)
    {
        if (touchInvalidPositionListener == null)
        {
            return super.onTouchEvent(event);
        }
        // A disabled grid consumes the touch only when it is clickable or long-clickable, and
        // takes no action.
        if (!isEnabled())
        {
            return isClickable() || isLongClickable();
        }
        int action = event.getActionMasked();
        // An ACTION_UP on empty space still reaches the superclass so the gesture ends normally.
        // It then notifies the listener and reports the event as not consumed.
        if ((action == MotionEvent.ACTION_UP) &&
                (pointToPosition((int) event.getX(),
                        (int) event.getY()) == INVALID_POSITION))
        {
            super.onTouchEvent(event);
            touchInvalidPositionListener.onTouchInvalidPosition(event);
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setTouchInvalidPositionListener(
            TouchInvalidPositionListener listener)
    {
        touchInvalidPositionListener = listener;
    }

    public interface TouchInvalidPositionListener
    {
        void onTouchInvalidPosition(MotionEvent event);
    }
}
