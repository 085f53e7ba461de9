// Stands in for the OEM UI kit's HnCardTypeCallBack, which no registry serves: what an adapter tells the
// card painting about each item.
package com.hihonor.uikit.hwrecyclerview.card;

public interface HnCardTypeCallBack {
    /** 0 alone, 1 first, 2 middle, 3 last of a card; other values draw no card. */
    int getCardType(int position);

    boolean isCardEffectEnable();

    int getDividerPaddingStart(int position);

    int getDividerPaddingEnd(int position);

    boolean isNeedSetInterfaceColor();

    int getInsetStartOffset();

    int getInsetEndOffset();

    boolean isApplyCardEffectByDecoration();
}
