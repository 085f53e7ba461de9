// Stands in for the OEM UI kit's HnCardEffectUtils, which no registry serves: paints card backgrounds with
// stock drawables.
package com.hihonor.uikit.hwrecyclerview.card.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;

import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;

public final class HnCardEffectUtils {
    private static final float CORNER_RADIUS_DP = 16f;

    private HnCardEffectUtils() {
    }

    /**
     * Gives the item the background of its place in a card: type 0 rounds all corners, 1 the top
     * ones, 2 none, 3 the bottom ones. Any other type draws no card, and a card background left from
     * an earlier binding is removed. A drawable id other than 0 names the card drawable to use.
     */
    public static void drawCardBackground(View view, int cardType, HnCardTypeCallBack callBack,
            int position, int drawableId) {
        if (view == null) {
            return;
        }
        if (cardType < 0 || cardType > 3) {
            if (view.getBackground() instanceof CardBackground) {
                view.setBackground(null);
            }
            return;
        }
        Context context = view.getContext();
        Drawable card = drawableId != 0 ? context.getDrawable(drawableId) : null;
        if (card == null) {
            GradientDrawable shape = new GradientDrawable();
            TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackgroundFloating});
            shape.setColor(array.getColor(0, 0xFFFFFFFF));
            array.recycle();
            card = shape;
        } else {
            card = card.mutate();
        }
        if (card instanceof GradientDrawable) {
            float radius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
            float top = cardType == 0 || cardType == 1 ? radius : 0f;
            float bottom = cardType == 0 || cardType == 3 ? radius : 0f;
            ((GradientDrawable) card).setCornerRadii(
                    new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        }
        int start = callBack == null ? 0 : callBack.getInsetStartOffset();
        int end = callBack == null ? 0 : callBack.getInsetEndOffset();
        boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        view.setBackground(new CardBackground(card, rtl ? end : start, rtl ? start : end));
    }

    /** Marks a background as painted here. */
    private static final class CardBackground extends InsetDrawable {
        CardBackground(Drawable drawable, int left, int right) {
            super(drawable, left, 0, right, 0);
        }
    }
}
