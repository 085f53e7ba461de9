/*
 * Preference adapter that reads card type and divider paddings from preferences implementing
 * HnPreferenceCardCallBack, and draws each bound item's card background through HnCardEffectUtils.
 * Preferences without that callback get -1 for each value and no background when bound. The
 * HwRecyclerView is held between attach and detach and supplies the simple-effect flag and the
 * drawable id. When isApplyCardEffectByDecoration returns true, binding skips drawing and
 * HnCardEffectDecoration paints the backgrounds instead.
 */
package com.hihonor.uikit.hwrecyclerview.card.adapter;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnPreferenceCardCallBack;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * Set the style of header, footer and card
 *
 */
@SuppressLint("RestrictedApi")
public class HnCardPreferenceGroupAdapter extends PreferenceGroupAdapter implements HnCardTypeCallBack {
    private static final String TAG = "HnCardPreferenceGroupAdapter";

    /**
     * Non-null only while the adapter is attached to an HwRecyclerView. While it is null,
     * onBindViewHolder binds the preference but draws no card.
     */
    private HwRecyclerView recyclerView;

    /**
     * HnCardPreferenceGroupAdapter 构造函数
     *
     * @param preferenceGroup preferenceGroup
     */
    public HnCardPreferenceGroupAdapter(PreferenceGroup preferenceGroup) {
        super(preferenceGroup);
    }

    @Override
    public final int getCardType(int position) {
        // Returns -1 for any preference that does not implement HnPreferenceCardCallBack. The
        // divider padding getters below follow the same rule.
        Preference preference = getItem(position);
        return (preference instanceof HnPreferenceCardCallBack)
                ? ((HnPreferenceCardCallBack) preference).getCardType() : -1;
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
    public int getInsetEndOffset() {
        return 0;
    }

    @Override
    public final int getDividerPaddingEnd(int position) {
        Preference preference = getItem(position);
        return (preference instanceof HnPreferenceCardCallBack)
                ? ((HnPreferenceCardCallBack) preference).getDividerPaddingEnd() : -1;
    }

    @Override
    public final int getDividerPaddingStart(int position) {
        Preference preference = getItem(position);
        return (preference instanceof HnPreferenceCardCallBack)
                ? ((HnPreferenceCardCallBack) preference).getDividerPaddingStart() : -1;
    }

    @Override
    public boolean isCardEffectEnable() {
        return true;
    }

    @Override
    public boolean isApplyCardEffectByDecoration() {
        // This method is not final, so a subclass can return true to move drawing from
        // onBindViewHolder to HnCardEffectDecoration. That decoration's onDraw returns early while
        // this stays false.
        return false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView instanceof HwRecyclerView) {
            this.recyclerView = (HwRecyclerView) recyclerView;
        } else {
            Log.e(TAG,
                "The attached recyclerview is no HwRecyclerView, recyclerview = " + recyclerView);
        }
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        // super binds the preference first. The background is therefore set after the preference's
        // own binding, and each early return below still leaves a fully bound item.
        super.onBindViewHolder(holder, position);
        if (!isCardEffectEnable()) {
            Log.i(TAG, "Card effect is disable.");
            return;
        }
        if (recyclerView == null) {
            Log.e(TAG, "Failed to obtain HwRecyclerView.");
            return;
        }
        if (isApplyCardEffectByDecoration()) {
            Log.i(TAG, "Apply card effect by decoration.");
            return;
        }
        Preference preference = getItem(position);
        if (preference instanceof HnPreferenceCardCallBack) {
            HnPreferenceCardCallBack callBackPref = (HnPreferenceCardCallBack) preference;
            // The simple card effect forces type 2 for every item and ignores the preference's own
            // type.
            int type = recyclerView.isSimpleCardEffectEnable() ? 2 : callBackPref.getCardType();
            HnCardEffectUtils.drawCardBackground(holder.itemView,
                    type, this, position, recyclerView.getCardDrawableId());
        }
    }
}
