/*
 * A recycler view that keeps the linked alphabet overlay showing while the user touches it. Down
 * and move events cancel any pending dismissal, and every other action schedules one. The event is
 * then dispatched as usual. Until setRecyclerView links an overlay owner, touches only get the
 * normal HwRecyclerView handling.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FamilyBodyRecyclerView extends HwRecyclerView {
    private HwAlphaIndexerRecyclerView alphaIndexerRecyclerView;

    public FamilyBodyRecyclerView(Context context) {
        super(context);
    }

    public FamilyBodyRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FamilyBodyRecyclerView(Context context, AttributeSet attributeSet, int pos) {
        super(context, attributeSet, pos);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (alphaIndexerRecyclerView != null) {
                    alphaIndexerRecyclerView.cancelDismissOverlay();
                }
                break;
            // Up, cancel and any other action fall through here, so the overlay hides once
            // touching stops.
            default:
                if (alphaIndexerRecyclerView != null) {
                    alphaIndexerRecyclerView.postDismissOverlay();
                }
        }
        return super.dispatchTouchEvent(event);
    }

    public void setRecyclerView(HwAlphaIndexerRecyclerView recyclerView) {
        this.alphaIndexerRecyclerView = recyclerView;
    }
}
