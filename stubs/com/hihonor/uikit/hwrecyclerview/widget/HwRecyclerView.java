// Stands in for the OEM UI kit's HwRecyclerView, which no registry serves: an androidx RecyclerView with the
// card, delete-animation and item-click members the kit's other classes use.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HwRecyclerView extends RecyclerView {
    /** Items of a running delete animation; DeleteAnimatorListener resets them when it ends. */
    final List<AnimatingItem> animatingItems = new ArrayList<>();

    /** Told when a delete animation ends; maps a view to its adapter position. */
    DeleteCallback deleteCallback;

    private boolean simpleCardEffect;

    private OnItemClickListener onItemClickListener;

    private GestureDetector itemClickDetector;

    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** True paints every item as a middle card piece (type 2), whatever its group. */
    public boolean isSimpleCardEffectEnable() {
        return simpleCardEffect;
    }

    public void setSimpleCardEffectEnable(boolean enable) {
        simpleCardEffect = enable;
    }

    /** The card drawable the adapters paint with; 0 paints the default card. */
    public int getCardDrawableId() {
        return 0;
    }

    /** The highest elevation among the attached children. */
    public float findMaxElevation(View view) {
        float max = view == null ? 0f : view.getElevation();
        for (int i = 0; i < getChildCount(); i++) {
            max = Math.max(max, getChildAt(i).getElevation());
        }
        return max;
    }

    /** A child being deleted lends its divider its own fading alpha; any other child gets the given one. */
    float getDividerAlphaWhenDeleting(View child, float defaultAlpha) {
        for (AnimatingItem item : animatingItems) {
            if (item.isDelete && item.view == child) {
                return child.getAlpha();
            }
        }
        return defaultAlpha;
    }

    /** The first child that shows below the top padding, or null. */
    View getFirstVisibleView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getBottom() > getPaddingTop()) {
                return child;
            }
        }
        return null;
    }

    void finishDeleteAnimation() {
        animatingItems.clear();
    }

    /**
     * Rebinds the adapter positions start to end: through the item animator when animate is true,
     * otherwise in place on the attached holders.
     */
    static void refreshItemRange(HwRecyclerView view, Adapter adapter, int start, int end, boolean animate) {
        if (adapter == null || start > end) {
            return;
        }
        if (animate) {
            adapter.notifyItemRangeChanged(start, end - start + 1);
            return;
        }
        for (int position = start; position <= end; position++) {
            ViewHolder holder = view.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                adapter.bindViewHolder(holder, position);
            }
        }
    }

    /** Reports single taps on items; null stops reporting. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        if (itemClickDetector != null) {
            return;
        }
        itemClickDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                View child = findChildViewUnder(event.getX(), event.getY());
                int position = child == null ? NO_POSITION : getChildAdapterPosition(child);
                return onItemClickListener != null && position != NO_POSITION
                        && onItemClickListener.onItemClick(child, position, getChildItemId(child));
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                itemClickDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    public interface OnItemClickListener {
        boolean onItemClick(View view, int position, long id);
    }

    interface DeleteCallback {
        void notifyResult(boolean success);

        int getPositionByView(View view);
    }

    /** One view of a running add or delete animation. */
    static final class AnimatingItem {
        boolean isDelete;

        View view;

        int position;

        /** Puts the view back as it was before the animation. */
        void reset() {
            if (view != null) {
                view.setAlpha(1f);
                view.setTranslationX(0f);
                view.setTranslationY(0f);
            }
        }
    }
}
