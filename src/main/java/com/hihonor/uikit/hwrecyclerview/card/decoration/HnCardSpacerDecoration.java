/*
 * Item decoration that adds a bottom gap after an item whose card type, from the adapter's
 * HnCardTypeCallBack, is 0 or 3, separating one card group from the next. The gap size comes from
 * a dimension resource read once in the constructor.
 */
package com.hihonor.uikit.hwrecyclerview.card.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;

/**
 * Set the card spacer
 *
 */
public final class HnCardSpacerDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "HnCardSpacerDecoration";

    /**
     * Stays 0 when the context or its resources are null, so then no gap is ever added.
     */
    private int spacing;

    /**
     * HnCardSpacerDecoration构造函数。
     *
     * @param context 目标view的上下文引用
     */
    public HnCardSpacerDecoration(Context context) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }
        spacing = (int) resources.getDimension(
                R.dimen.magic_dimens_listcard_middle);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position < 0 || !(adapter instanceof HnCardTypeCallBack)) {
            Log.e(TAG, "Adapter is not instanceof HnCardTypeCallBack, position = " + position);
            return;
        }
        HnCardTypeCallBack callback = (HnCardTypeCallBack) adapter;
        int type = callback.getCardType(position);
        // In HnAbsCardAdapter's numbering, 0 and 3 mark items that do not share a group with the
        // next item. No gap is added after the last item or before an item of type 4.
        if (type == 0 || type == 3) {
            if (position < adapter.getItemCount() - 1 &&
                    callback.getCardType(position + 1) != 4) {
                // A view tagged for deletion gets no gap for this one layout pass. The tag is then
                // cleared, so later passes add the gap again.
                if (Boolean.TRUE.equals(view.getTag(R.id.magic_card_view_delete_item))) {
                    Log.i(TAG, "Get offset of delete view " + view);
                    outRect.bottom = 0;
                    view.setTag(R.id.magic_card_view_delete_item, null);
                } else {
                    outRect.bottom = spacing;
                }
            }
        }
    }
}
