// Stands in for the OEM UI kit's HnPreferenceCardCallBack, which no registry serves: the card type and
// divider paddings a card preference reports.
package com.hihonor.uikit.hwrecyclerview.card.preference;

public interface HnPreferenceCardCallBack {
    int getCardType();

    int getDividerPaddingStart();

    int getDividerPaddingEnd();
}
