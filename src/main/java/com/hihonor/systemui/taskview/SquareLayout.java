/*
 * Grid cell layout that grows to 1.03 scale on hover or focus and shrinks back when the hover or
 * focus ends. It always measures itself to the item size last computed by ThumbnailGridView. The
 * enter and exit animator lists are built once per instance. Each state change cancels both
 * AnimatorSets before replaying one, so the two never drive scaleX and scaleY at the same time.
 */
package com.hihonor.systemui.taskview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A custom square style layout
 *
 */
public class SquareLayout
        extends LinearLayout
{
    private AnimatorSet enterSet = new AnimatorSet();

    private AnimatorSet exitSet = new AnimatorSet();

    private ArrayList enterAnimators = new ArrayList();

    private ArrayList exitAnimators = new ArrayList();

    /**
     * Builds two 200 ms animator pairs on scaleX and scaleY, one from 1.0 to 1.03 and one back. It
     * makes the view focusable so that onFocusChanged also fires for keyboard focus.
     */
    private void initAnimators()
    {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.0F,
                1.03F).setDuration(200L);
        enterAnimators.add(scaleX);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.0F,
                1.03F).setDuration(200L);
        enterAnimators.add(scaleY);
        scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.03F, 1.0F).setDuration(200L);
        exitAnimators.add(scaleX);
        scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.03F, 1.0F).setDuration(200L);
        exitAnimators.add(scaleY);
        setFocusable(true);
    }

    public SquareLayout(Context context)
    {
        super(context);
        initAnimators();
    }

    public SquareLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAnimators();
    }

    protected final boolean dispatchHoverEvent(MotionEvent event)
    {
        int action = event.getAction();
        // Action code 9 plays the grow set and 10 plays the shrink set; any other action only
        // passes through to the superclass.
        if (action == 9)
        {
            enterSet.cancel();
            exitSet.cancel();
            enterSet.playTogether(enterAnimators);
            enterSet.start();
        }
        if (event.getAction() == 10)
        {
            enterSet.cancel();
            exitSet.cancel();
            exitSet.playTogether(exitAnimators);
            exitSet.start();
        }
        return super.dispatchHoverEvent(event);
    }

    protected final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        if (gainFocus)
        {
            enterSet.cancel();
            exitSet.cancel();
            enterSet.playTogether(enterAnimators);
            enterSet.start();
        } else
        {
            enterSet.cancel();
            exitSet.cancel();
            exitSet.playTogether(exitAnimators);
            exitSet.start();
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Ignores both incoming specs and forces an exact size from ThumbnailGridView's static item
     * dimensions, so the grid must be measured first; until then both values are zero.
     */
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measureSpecHeight = MeasureSpec.makeMeasureSpec(
                ThumbnailGridView.getItemHeight(), MeasureSpec.EXACTLY);
        int measureSpecWidth = MeasureSpec.makeMeasureSpec(
                ThumbnailGridView.getItemWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(measureSpecWidth, measureSpecHeight);
    }
}
