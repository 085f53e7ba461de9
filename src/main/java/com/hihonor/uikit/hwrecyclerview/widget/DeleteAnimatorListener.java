/*
 * Drives the end of a delete animation on an HwRecyclerView, working on the recycler view's shared
 * animatingItems list. On start, it tags the views of items being deleted, and a card adapter with
 * the card effect on gets a payload rebind for each. On end, it resets every animating item,
 * refreshes their range and the whole adapter, and puts the first visible view back at its
 * previous scroll spot. It then finishes the animation and reports success through deleteCallback.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;

class DeleteAnimatorListener extends AnimatorListenerAdapter {
    final HwRecyclerView recyclerView;

    final RecyclerView.Adapter adapter;

    DeleteAnimatorListener(HwRecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    /**
     * Resets the animating items, refreshes the adapter and restores the scroll position
     * of the first visible view.
     *
     * @param animator The animation which reaches an end.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        // With no animating items, the method returns early: finishDeleteAnimation is not called
        // and no result is reported.
        if (recyclerView.animatingItems == null || recyclerView.animatingItems.size() == 0) {
            return;
        }
        // This view is captured before the items are reset and the adapter is notified, so its
        // position can be looked up afterwards.
        View firstVisibleItem = recyclerView.getFirstVisibleView();
        int animationListSize = recyclerView.animatingItems.size();
        for (int i = 0; i < animationListSize; i++) {
            recyclerView.animatingItems.get(i).reset();
        }

        // Refreshes from 0 to the last animating index, for example 0..2 when three items
        // animated.
        HwRecyclerView.refreshItemRange(recyclerView, adapter, 0, animationListSize - 1, false);

        adapter.notifyDataSetChanged();

        if (firstVisibleItem == null) {
            recyclerView.finishDeleteAnimation();
            if (recyclerView.deleteCallback != null) {
                recyclerView.deleteCallback.notifyResult(true);
            }
            return;
        }
        int firstVisibleItemPostion = recyclerView.deleteCallback.getPositionByView(firstVisibleItem);
        // A negative position means the callback cannot place the view, so no scroll is restored.
        if (firstVisibleItemPostion >= 0) {
            recyclerView.scrollToPosition(firstVisibleItemPostion);
            // scrollToPosition brings the item to the top, and scrolling by minus its old distance
            // from the padding puts it back. For example, a top of 120 and a padding of 20 give
            // scrollBy(0, -100).
            int offset = firstVisibleItem.getTop() - recyclerView.getPaddingTop();
            recyclerView.scrollBy(0, -offset);
        }
        recyclerView.finishDeleteAnimation();
        if (recyclerView.deleteCallback != null) {
            recyclerView.deleteCallback.notifyResult(true);
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        for (HwRecyclerView.AnimatingItem animatingItem : recyclerView.animatingItems) {
            if (!animatingItem.isDelete) {
                continue;
            }
            View animatingView = animatingItem.view;
            if (animatingView == null) {
                continue;
            }
            // Tags each deleting view, so code reading this tag can tell it apart from the
            // surviving items.
            animatingView.setTag(R.id.magic_card_view_delete_item, true);
            if (adapter instanceof HnAbsCardAdapter
                    && ((HnAbsCardAdapter) adapter).isCardEffectEnable()) {
                // The payload asks for a partial rebind of that item, not a full one.
                adapter.notifyItemChanged(animatingItem.position, "CardSpacerPayload");
            }
        }
        super.onAnimationStart(animator);
    }
}
