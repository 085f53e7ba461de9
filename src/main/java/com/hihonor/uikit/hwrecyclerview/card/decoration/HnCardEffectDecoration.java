/*
 * Item decoration that paints card backgrounds for an HnCardPreferenceGroupAdapter in the
 * RecyclerView's onDraw pass, which runs before the item views are drawn. It acts only when the
 * parent is an HwRecyclerView and the adapter's isApplyCardEffectByDecoration returns true. That
 * is the same case in which the adapter skips its own drawing on bind.
 */
package com.hihonor.uikit.hwrecyclerview.card.decoration;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.card.adapter.HnCardPreferenceGroupAdapter;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * Set the style of header、footer and card
 */
public class HnCardEffectDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "HnCardEffectDecoration";

    @SuppressLint("RestrictedApi")
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (!(adapter instanceof HnCardPreferenceGroupAdapter) || !(parent instanceof HwRecyclerView)) {
            Log.e(TAG, "Out of use HwRecyclerview or HnCardPreferenceGroupAdapter.");
            return;
        }
        HnCardPreferenceGroupAdapter preferenceAdapter = (HnCardPreferenceGroupAdapter) adapter;
        if (!preferenceAdapter.isApplyCardEffectByDecoration()) {
            Log.w(TAG, "Not allow to apply card effect by decoration.");
            return;
        }
        View child;
        int position;
        int type;
        RecyclerView.ViewHolder holder;
        Preference preference;
        int childCount = parent.getChildCount();
        // Each attached child is repainted on every draw pass. Its current adapter position is
        // used to look up the preference and its card type.
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            if (child != null) {
                position = parent.getChildAdapterPosition(child);
                // The type stays -1 when the preference or its parent is null, and the background
                // is still drawn with that value.
                type = -1;
                holder = parent.findViewHolderForAdapterPosition(position);
                if (holder instanceof PreferenceViewHolder) {
                    ((PreferenceViewHolder) holder).getClass();
                }
                preference = preferenceAdapter.getItem(position);
                if (preference != null && preference.getParent() != null) {
                    type = preferenceAdapter.getCardType(position);
                } else {
                    Log.w(TAG, "preference or its parent is null.");
                }
                HnCardEffectUtils.drawCardBackground(child, type, preferenceAdapter, position,
                        ((HwRecyclerView) parent).getCardDrawableId());
            }
        }
    }
}
