// Stands in for the OEM UI kit's HwAlphaSectionIndexer, which no registry serves: section lookups over a
// stock SectionIndexer.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.widget.SectionIndexer;

public class HwAlphaSectionIndexer {
    private final Indexer indexer;

    public HwAlphaSectionIndexer(SectionIndexer sections) {
        indexer = new Indexer(sections);
    }

    public Indexer getIndexer() {
        return indexer;
    }

    /** Answers where the sections of the list start. */
    public static final class Indexer {
        private final SectionIndexer sections;

        Indexer(SectionIndexer sections) {
            this.sections = sections;
        }

        public boolean isFirstItemInSection(int position) {
            int section = sections.getSectionForPosition(position);
            return section >= 0 && sections.getPositionForSection(section) == position;
        }
    }
}
