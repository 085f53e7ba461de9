/*
 * Holds the card settings of one preference and works out where that preference sits inside its
 * card. Each card preference class builds one instance in its constructor, passes itself as the
 * owner, and forwards its getters and setters here. A stored card type other than
 * INVALID_CARD_TYPE is returned unchanged. INVALID_CARD_TYPE makes getCardType derive a position
 * from the owner's visible siblings on every call, with no cache, so the answer follows visibility
 * changes. Divider paddings are only stored and returned.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

final class CardEffectPolicy {
    public static final int CARD_TYPE_ALONE = 1;
    public static final int CARD_TYPE_GROUP = 4;

    /**
     * Means no card type was configured; getCardType then derives one from the parent category.
     */
    static final int INVALID_CARD_TYPE = -1;
    /**
     * Stored as a divider padding when the XML attribute is absent; this class passes it through
     * without interpreting it.
     */
    public static final int INVALID_PADDING = -1;

    private static final String TAG = "HnCardEffectPreferencePolicy";

    // Indicates the card type.
    private int cardType;

    private int dividerPaddingStart;

    private int dividerPaddingEnd;

    /**
     * The owner whose parent and visibility drive position resolution; it is compared by reference
     * against its siblings.
     */
    private Preference preference;

    CardEffectPolicy(Preference getPreference,
                     int getCardType,
                     int getDividerPaddingStart,
                     int getDividerPaddingEnd) {
        this.preference = getPreference;
        this.cardType = getCardType;
        this.dividerPaddingStart = getDividerPaddingStart;
        this.dividerPaddingEnd = getDividerPaddingEnd;
        Log.i(TAG, "card type = " + this.cardType);
    }

    /**
     * 获取Preference所属卡片类型
     *
     * @return int 卡片类型，未设置时根据其在所属分类中的位置计算
     */
    public int getCardType() {
        int resolvedCardType = cardType;
        Log.i(TAG, "mCardType = " + resolvedCardType);

        // Only the unset value triggers resolution; any explicit value, including 0, is returned
        // exactly as stored.
        if (resolvedCardType == INVALID_CARD_TYPE) {
            PreferenceGroup preferenceGroup = preference.getParent();
            // Resolution needs a card category parent and an owner implementing
            // HnPreferenceCardCallBack; a null parent, before the preference is attached, fails
            // the instanceof test.
            if (isCardCategoryParent(preferenceGroup) && !errorType(preference)) {
                HnCardPreferenceCategory parentPreference = (HnCardPreferenceCategory) preferenceGroup;
                return resolveEffect(parentPreference);
            }
            // Falls back to 0 when there is no card category parent, so this path never returns
            // -1.
            resolvedCardType = 0;
        }
        return resolvedCardType;
    }

    public void setCardType(int cardType) {
        // A write of the same value is skipped.
        if (this.cardType == cardType) {
            return;
        }
        this.cardType = cardType;
    }

    public int getDividerPaddingStart() {
        return dividerPaddingStart;
    }

    public void setDividerPaddingStart(int dividerPaddingStart) {
        if (this.dividerPaddingStart == dividerPaddingStart) {
            return;
        }
        this.dividerPaddingStart = dividerPaddingStart;
    }

    public int getDividerPaddingEnd() {
        return dividerPaddingEnd;
    }

    public void setDividerPaddingEnd(int dividerPaddingEnd) {
        if (this.dividerPaddingEnd == dividerPaddingEnd) {
            return;
        }
        this.dividerPaddingEnd = dividerPaddingEnd;
    }

    private static boolean errorType(Preference showPreference) {
        if (!(showPreference instanceof HnPreferenceCardCallBack)) {
            return true;
        }
        return false;
    }

    private static boolean isCardCategoryParent(PreferenceGroup preferenceGroup) {
        if (!(preferenceGroup instanceof HnCardPreferenceCategory)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first child with isVisible true in index order, or null when the group is empty
     * or every child is hidden.
     */
    private Preference findFirstVisiblePreference(PreferenceGroup cardPreference) {
        Preference visiblePreference = null;
        for (int i = 0; i < cardPreference.getPreferenceCount(); i++) {
            Preference thisPreference = cardPreference.getPreference(i);
            if (thisPreference.isVisible()) {
                visiblePreference = thisPreference;
                break;
            }
        }
        return visiblePreference;
    }

    /**
     * Scans from the highest index down; with one visible child both searches return the same
     * object.
     */
    private Preference findLastVisiblePreference(PreferenceGroup cardPreference) {
        Preference visiblePreference = null;
        for (int i = cardPreference.getPreferenceCount() - 1; i >= 0; i--) {
            Preference thisPreference = cardPreference.getPreference(i);
            if (thisPreference.isVisible()) {
                visiblePreference = thisPreference;
                break;
            }
        }
        return visiblePreference;
    }

    // Position in the parent card: 0 alone, 1 first, 2 middle, 3 end.
    private int resolveEffect(HnCardPreferenceCategory parentPreference) {
        Preference firstVisiblePreference = findFirstVisiblePreference(parentPreference);
        Preference lastVisiblePreference = findLastVisiblePreference(parentPreference);
        // The category's type comes from its own policy, which defaults to CARD_TYPE_ALONE.
        if (parentPreference.getCardType() == CARD_TYPE_GROUP) {
            if (this.preference == firstVisiblePreference && this.preference == lastVisiblePreference) {
                return 0;
            } else if (this.preference == firstVisiblePreference) {
                return 1;
            } else if (this.preference == lastVisiblePreference) {
                return 3;
            } else {
                return 2;
            }
        } else if (parentPreference.getCardType() == CARD_TYPE_ALONE) {
            // An ALONE category never reports a first position: its last visible child gives 3 and
            // every other child gives 2, so a lone visible child also gives 3.
            if (this.preference == lastVisiblePreference) {
                return 3;
            } else {
                return 2;
            }
        } else {
            // Any category type other than 1 or 4 is logged and treated as position 0.
            Log.e(TAG, "HnCardPreferenceCategory card type is wrong.");
            return 0;
        }
    }
}
