// Stands in for the OEM UI kit's HnCardItemAnimator, which no registry serves: an androidx DefaultItemAnimator.
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class HnCardItemAnimator extends DefaultItemAnimator {
    private static final long DEFAULT_CHANGE_DURATION = 250L;

    /**
     * Called before a card item moves from one position to another: the card backgrounds that the
     * move rebinds change as long as the move runs, and at the default pace when nothing moves.
     */
    public void setChangeDuration(int fromPosition, int toPosition) {
        setChangeDuration(fromPosition == toPosition ? DEFAULT_CHANGE_DURATION : getMoveDuration());
    }
}
