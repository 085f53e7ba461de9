/*
 * Supplies the rows of an overlay list of family-name labels: each row shows the text of one
 * FamilyNameInfo and keeps the position that label points to in a separate indexed list.
 * setArrayList copies the labels in and refreshes everything. setFamilyRecyclerView makes taps on
 * the overlay list scroll that indexed list. Those scrolls need the list from
 * setFamilyNameClickListener and the indexer from setAlphaSectionIndexer to be set first; until
 * both are set, taps do nothing.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;

import java.util.ArrayList;

public class AlphaIndexerOverlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AlphaIndexerOverlayAdapter";

    private final Context context;

    private final LayoutInflater inflater;

    private HwAlphaIndexerRecyclerView alphaIndexerRecyclerView;

    private HwAlphaSectionIndexer alphaSectionIndexer;

    private HwRecyclerView familyRecyclerView;

    private ArrayList<FamilyNameInfo> familyNameList = new ArrayList<>();

    @Override
    public long getItemId(int position) {
        return position;
    }

    public AlphaIndexerOverlayAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent so its XML layout params apply, but it is not
        // attached here because RecyclerView attaches it later.
        View view = inflater.inflate(R.layout.familyname_list_item, parent, false);
        // The tag caches the label TextView, so binding and click handling can read it without
        // searching the view tree again.
        view.setTag(new FamilyNameViewCache(view));
        return new FamilyNameHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FamilyNameHolder)) {
            Log.e(TAG, "holder is not FamilyNameHolder");
            return;
        }
        View itemView = ((FamilyNameHolder) holder).itemView;
        int itemHeight = context.getResources()
                .getDimensionPixelOffset(R.dimen.alphaScroller_overlay_height);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Holders are recycled, so both branches set height and padding. Otherwise a view last
        // used as the first row would keep its shorter size. For example, with an overlay height
        // of 48 and a margin of 8, the first row is 40 tall with 8 of bottom padding.
        if (position == 0) { // first item
            int marginBottom = context.getResources()
                    .getDimensionPixelOffset(R.dimen.alpha_overlay_section_margin_bottom);
            layoutParams.height = itemHeight - marginBottom;
            itemView.setLayoutParams(layoutParams);
            itemView.setPadding(0, 0, 0, marginBottom);
        } else {
            layoutParams.height = itemHeight;
            itemView.setLayoutParams(layoutParams);
            itemView.setPadding(0, 0, 0, 0);
        }
        Object object = itemView.getTag();
        FamilyNameViewCache viewCache = null;
        if (object instanceof FamilyNameViewCache) {
            viewCache = (FamilyNameViewCache) object;
        }
        // An out-of-range position gives a placeholder with empty text and position -1, not null.
        FamilyNameInfo info = getItem(position);
        if (info != null && viewCache != null) {
            TextView familyNameTextView = viewCache.getFamilyNameTextView();
            familyNameTextView.setText(info.getFamilyNameText());
            // The cached position is the target in the indexed list, not this adapter position.
            viewCache.setPosition(info.getPosition());
        }
        itemView.setClickable(false);
    }

    /**
     * Returns a new placeholder instead of null when the list is missing or the position is
     * outside 0..size-1.
     */
    private FamilyNameInfo getItem(int position) {
        if (familyNameList == null || (position < 0 || position >= familyNameList.size())) {
            Log.e(TAG, "getItem mArrayList is null or position is invalid");
            return new FamilyNameInfo();
        }
        return familyNameList.get(position);
    }

    @Override
    public int getItemCount() {
        return familyNameList != null ? familyNameList.size() : 0;
    }

    public void setAlphaSectionIndexer(HwAlphaSectionIndexer hwAlphaSectionIndexer) {
        alphaSectionIndexer = hwAlphaSectionIndexer;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter. Null input leaves the adapter empty, and the whole list is rebound.
     */
    public void setArrayList(ArrayList<FamilyNameInfo> arrayList) {
        if (familyNameList == null) {
            familyNameList = new ArrayList<>();
        } else {
            familyNameList.clear();
        }
        if (arrayList != null) {
            familyNameList.addAll(arrayList);
        }
        notifyDataSetChanged();
    }

    public void setFamilyNameClickListener(HwAlphaIndexerRecyclerView hwAlphaIndexerRecyclerView) {
        alphaIndexerRecyclerView = hwAlphaIndexerRecyclerView;
    }

    /**
     * Passing null only clears the field; a listener already set on an earlier view stays there.
     */
    public void setFamilyRecyclerView(HwRecyclerView hwRecyclerView) {
        familyRecyclerView = hwRecyclerView;
        if (familyRecyclerView != null) {
            familyRecyclerView.setOnItemClickListener(this::scrollToFamilyName);
        }
    }

    /**
     * Returns false after every tap. The scroll offset starts at minus the indexed list's top
     * padding. The header height is added only when the header applies.
     */
    private boolean scrollToFamilyName(View view, int position, long id) {
        Object object = view.getTag();
        FamilyNameViewCache viewCache = null;
        if (object instanceof FamilyNameViewCache) {
            viewCache = (FamilyNameViewCache) object;
        }
        FamilyNameInfo info = getItem(position);
        if (info != null && viewCache != null && context != null && alphaIndexerRecyclerView != null &&
                alphaSectionIndexer != null && alphaSectionIndexer.getIndexer() != null) {
            int pinnedHeaderHeight = 0;
            // pinnedHeaderHeight acts as a flag here, not a size. For example, with a top padding
            // of 16 and a header height of 40, a mid-section target gets an offset of 24, while a
            // section start or a hidden header gets -16.
            if (alphaSectionIndexer.getIndexer().isFirstItemInSection(info.getPosition())
                    || alphaIndexerRecyclerView.isPinnedHeaderHide()) {
                pinnedHeaderHeight = 1;
            }
            // The header height is only added when the item is not a section start and the header is shown
            int offset = -alphaIndexerRecyclerView.getPaddingTop() + (pinnedHeaderHeight != 0 ? 0
                    : context.getResources().getDimensionPixelOffset(R.dimen.alpha_header_view_height));
            // GridLayoutManager extends LinearLayoutManager, so a grid passes both checks: it
            // first scrolls with the offset, then calls scrollToSection.
            if (alphaIndexerRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) alphaIndexerRecyclerView.getLayoutManager())
                        .scrollToPositionWithOffset(info.getPosition(), offset);
            }
            if (alphaIndexerRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
                alphaIndexerRecyclerView.scrollToSection(info.getPosition());
            }
        }
        return false;
    }

    /**
     * Pairs a label with the position in the indexed list that it jumps to.
     */
    public static class FamilyNameInfo {
        private String familyNameText;

        private int position;

        public String getFamilyNameText() {
            return familyNameText;
        }

        public int getPosition() {
            return position;
        }

        public FamilyNameInfo(String familyNameText, int position) {
            this.familyNameText = familyNameText;
            this.position = position;
        }

        /**
         * Used as the placeholder for invalid positions, with empty text and position -1.
         */
        public FamilyNameInfo() {
            this("", -1);
        }
    }

    class FamilyNameHolder extends RecyclerView.ViewHolder {
        FamilyNameHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Kept as the row view's tag. It holds the label view and the target position last bound to
     * that row.
     */
    public static class FamilyNameViewCache {
        private final TextView familyNameTextView;

        private int position;

        public TextView getFamilyNameTextView() {
            return familyNameTextView;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public FamilyNameViewCache(View view) {
            familyNameTextView = view.findViewById(R.id.familyname_list_item);
        }
    }

}
