/*
 * Base adapter that works out each item's card type from the group ids a subclass supplies, draws
 * the matching card background on bind, and notifies drag moves one step at a time.
 * computeCardType compares an item's group id with its neighbours' ids. getCardType passes that
 * result to onBindViewHolder, which hands it to HnCardEffectUtils. The HwRecyclerView is held only
 * between attach and detach, and drawing and moving need it.
 */
package com.hihonor.uikit.hwrecyclerview.card.adapter;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;
import com.hihonor.uikit.hwrecyclerview.card.touchhelper.HnCardItemAnimator;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.List;

/**
 * 封装卡片样式组相关属性的Adapter基类
 *
 */
public abstract class HnAbsCardAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements HnCardTypeCallBack {
    /**
     * 卡片间距刷新使用的载荷标识，携带该载荷时不重新绑定卡片效果
     */
    public static final String CARD_SPACER_PAYLOAD = "CardSpacerPayload";
    private static final String TAG = "HnAbsCardAdapter";
    /**
     * Added to the value from findMaxElevation when a dragged item is lifted, so that the item's
     * elevation ends above that value.
     */
    private static final float ELEVATION_OFFSET = 0.01f;

    /**
     * Non-null only while the adapter is attached to an HwRecyclerView. While it is null,
     * moveCardItem returns early and onBindViewHolder draws nothing.
     */
    private HwRecyclerView recyclerView;

    /**
     * Returns 4 if the item's id equals RecyclerView.NO_ID. Otherwise it returns 2 if the item
     * matches both neighbours, 1 if it matches only the next, 3 if only the previous, and 0 if
     * neither. A missing neighbour at either end counts as a mismatch. Example with group ids [7,
     * 7, 7, 9]: positions 0 to 3 give 1, 2, 3, 0.
     */
    private int computeCardType(int position) {
        if (getGroupId(position) == RecyclerView.NO_ID) {
            return 4;
        }
        int itemCount = getItemCount();
        int nextItemPosition = position + 1;
        int previousItemPosition = position - 1;
        if (previousItemPosition >= 0) {
            if (nextItemPosition < itemCount) {
                if (getGroupId(previousItemPosition) == getGroupId(position)) {
                    if (getGroupId(position) == getGroupId(nextItemPosition)) {
                        return 2;
                    }
                    return 3;
                } else {
                    if (getGroupId(position) == getGroupId(nextItemPosition)) {
                        return 1;
                    }
                    return 0;
                }
            } else {
                if (getGroupId(previousItemPosition) == getGroupId(position)) {
                    return 3;
                }
                return 0;
            }
        } else {
            if (nextItemPosition < itemCount) {
                if (getGroupId(position) == getGroupId(nextItemPosition)) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * 获取卡片组id
     *
     * @param position item的postion
     * @return 返回需要获取Groupid的item的Groupid
     */
    protected abstract int getGroupId(int position);

    /**
     * 获取适配器具体实例的卡片组id
     *
     * @param position item的postion
     * @return 返回需要获取Groupid的item的Groupid
     */
    public final int getCardGroupId(int position) {
        return getGroupId(position);
    }

    @Override
    public int getCardType(int position) {
        return computeCardType(position);
    }

    /**
     * 卡片位置拖动，在拖动场景中，修改卡片数据，调用该接口进行卡片的items移动。
     *
     * @param fromPosition 卡片移动至新位置的起始位置
     * @param toPosition 卡片移动至新位置的目标位置
     */
    public void moveCardItem(int fromPosition, int toPosition) {
        if (recyclerView == null) {
            Log.w(TAG, "Recyclerview is null");
            return;
        }
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Only an HnCardItemAnimator receives the from and to positions. Any other animator is
        // logged and the move still goes ahead.
        if (animator instanceof HnCardItemAnimator) {
            HnCardItemAnimator cardItemAnimator = (HnCardItemAnimator) animator;
            cardItemAnimator.setChangeDuration(fromPosition, toPosition);
        } else {
            Log.w(TAG, "The itemAnimator is not HnCardItemAnimator");
        }

        // The holder is null when fromPosition is not laid out, and then the elevation is left
        // alone. Otherwise the old elevation is stored in a view tag before the view is lifted.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(fromPosition);
        if (holder != null) {
            View view = holder.itemView;
            view.setTag(R.id.card_effect_item_previous_elevation, view.getElevation());
            float targetElevation = recyclerView.findMaxElevation(view) + ELEVATION_OFFSET;
            view.setElevation(targetElevation);
        }

        // Issues one notifyItemMoved per step between adjacent slots. From 2 to 5 it notifies
        // (2,3), (3,4), (4,5), and from 5 to 2 it notifies (5,4), (4,3), (3,2). Equal positions
        // notify no move.
        int temp = 0;
        while (temp < Math.abs(fromPosition - toPosition)) {
            int delta = 0;
            if (fromPosition < toPosition) {
                delta = temp;
            } else {
                delta = -temp;
            }
            int targetDelta = delta + 1;
            if (fromPosition >= toPosition) {
                targetDelta = -(temp + 1);
            } else {
                targetDelta = temp + 1;
            }
            notifyItemMoved(fromPosition + delta, fromPosition + targetDelta);
            temp = temp + 1;
        }
        // Card types depend on neighbours, so the items just outside the moved range and the range
        // itself are rebound. For a move from 2 to 5 this rebinds 1, 6 and positions 2 through 5
        // (count 4).
        notifyItemChanged(Math.min(fromPosition, toPosition) - 1);
        notifyItemChanged(Math.max(fromPosition, toPosition) + 1);
        notifyItemRangeChanged(Math.min(fromPosition, toPosition),
                Math.abs(fromPosition - toPosition) + 1);
    }

    @Override
    public boolean isCardEffectEnable() {
        return true;
    }

    @Override
    public int getDividerPaddingStart(int position) {
        return -1;
    }

    @Override
    public boolean isNeedSetInterfaceColor() {
        return true;
    }

    @Override
    public int getInsetStartOffset() {
        return 0;
    }

    @Override
    public int getDividerPaddingEnd(int position) {
        return -1;
    }

    @Override
    public int getInsetEndOffset() {
        return 0;
    }

    @Override
    public boolean isApplyCardEffectByDecoration() {
        return false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Binding needs the HwRecyclerView's simple-effect flag and card drawable id. Any other
        // view is logged and leaves the field unchanged.
        if (recyclerView instanceof HwRecyclerView) {
            this.recyclerView = (HwRecyclerView) recyclerView;
        } else {
            Log.e(TAG,
                "The attached recyclerview is not HwRecyclerView, recyclerview = " + recyclerView);
        }
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!isCardEffectEnable()) {
            Log.i(TAG, "Card effect is disable.");
            return;
        }
        if (recyclerView == null) {
            Log.e(TAG, "Failed to obtain HwRecyclerView.");
            return;
        }
        // When the simple card effect is on, every item uses type 2 whatever its group.
        int type = recyclerView.isSimpleCardEffectEnable() ? 2 : getCardType(position);
        HnCardEffectUtils.drawCardBackground(holder.itemView, type, this, position,
                recyclerView.getCardDrawableId());
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // Only the first payload is checked. A spacer payload returns without calling super, whose
        // default delegates to the two-argument onBindViewHolder, so the card background is not
        // redrawn.
        if (!payloads.isEmpty()) {
            String payload = "";
            if (payloads.get(0) instanceof String) {
                payload = (String) payloads.get(0);
                if (CARD_SPACER_PAYLOAD.equals(payload)) {
                    Log.i(TAG, "Card spacer payload.");
                    return;
                }
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }
}
