/*
 * Serves a list of names to a RecyclerView as fixed-height text rows, and answers SectionIndexer
 * queries for an A to Z index. The constructor copies every name into a one-column MatrixCursor
 * and hands that cursor to an AlphabetIndexer. The three SectionIndexer methods pass their lookups
 * straight to that indexer, while rows are bound from the held list itself. The cursor is filled
 * only once, so the list must already be sorted and must not change afterwards, or the index and
 * the rows would disagree.
 */
package com.hihonor.uikit;

import android.database.MatrixCursor;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** A caller's list of names in alphabetical order, 48dp a row, indexed A to Z by their first letters. */
public final class NamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    /**
     * Held by reference, so onBindViewHolder and getItemCount see the caller's list as it is.
     */
    private final List<String> names;
    private final AlphabetIndexer indexer;

    public NamesAdapter(List<String> sortedNames) {
        names = sortedNames;
        MatrixCursor cursor = new MatrixCursor(new String[] {"name"});
        for (String name : sortedNames) {
            cursor.addRow(new Object[] {name});
        }
        // AlphabetIndexer searches the cursor assuming ascending order; with three names per
        // letter, section 12 ("M") resolves to position 36.
        indexer = new AlphabetIndexer(cursor, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // 48dp converted to pixels for the current density and truncated by the cast: 48 at
        // density 1, 144 at density 3.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                parent.getResources().getDisplayMetrics());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(names.get(position));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    @Override
    public Object[] getSections() {
        return indexer.getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        return indexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer.getSectionForPosition(position);
    }
}
