/*
 * A preference category that acts as the card container for its children. Construction wraps the
 * context in the category card theme and reads the card attributes, but unlike the other card
 * preferences the card type defaults to CARD_TYPE_ALONE. That stored type is what CardEffectPolicy
 * reads when a child with no explicit type asks for its position: GROUP gives children first,
 * middle and last positions, ALONE only middle and last. Setters update the category's own policy
 * and call notifyChanged for the category.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * 自定义的preference界面 呈现卡片效果的分类和标题
 *
 */
public class HnCardPreferenceCategory extends PreferenceCategory implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardPreferenceCategory";

    private CardEffectPolicy policy;

    public HnCardPreferenceCategory(Context context) {
        this(context, null);
    }

    public HnCardPreferenceCategory(Context context, AttributeSet attrs) {
        // Supplies the category card style attribute as the default style.
        this(context, attrs, R.attr.hnCardPreferenceCategoryStyle);
    }

    public HnCardPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * HnCardPreferenceCategory构造函数
     */
    public HnCardPreferenceCategory(Context arg_context,
                                    AttributeSet arg_attrs,
                                    int arg_defStyleAttr,
                                    int arg_defStyleRes) {

        // The superclass gets the category card theme through the wrapped context.
        super(HnCardPreferenceCategory.createThemedContext(arg_context, arg_defStyleAttr),
                arg_attrs,
                arg_defStyleAttr,
                arg_defStyleRes);
        TypedArray typedArray = arg_context.obtainStyledAttributes(
                arg_attrs,
                R.styleable.HwCardPreference,
                arg_defStyleAttr,
                arg_defStyleRes);
        // The default is CARD_TYPE_ALONE, not INVALID_CARD_TYPE, so without hnCardType children
        // are laid out with middle and last positions only.
        int cardType = typedArray.getInt(
                R.styleable.HwCardPreference_hnCardType,
                CardEffectPolicy.CARD_TYPE_ALONE);
        int arg_dividerPaddingStart = typedArray.getDimensionPixelSize(
                R.styleable.HwCardPreference_hnDividerPaddingStart,
                CardEffectPolicy.INVALID_PADDING);
        int arg_dividerPaddingEnd = typedArray.getDimensionPixelSize(
                R.styleable.HwCardPreference_hnDividerPaddingEnd,
                CardEffectPolicy.INVALID_PADDING);
        // Recycled only after all values are read.
        typedArray.recycle();
        policy = new CardEffectPolicy(this, cardType, arg_dividerPaddingStart,
                arg_dividerPaddingEnd);
    }

    /**
     * 创建带主题的Context
     *
     * @param context
     * @param defStyleAttr
     * @return Context
     */
    private static Context createThemedContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardPreferenceCategory);
    }

    /**
     * A child's policy calls this to pick its position scheme; a value other than 1 or 4 gives
     * children position 0.
     */
    @Override
    public final int getCardType() {
        return policy.getCardType();
    }

    @Override
    public final int getDividerPaddingEnd() {
        return policy.getDividerPaddingEnd();
    }

    @Override
    public final int getDividerPaddingStart() {
        return policy.getDividerPaddingStart();
    }

    public void setCardType(int arg_cardType) {
        // A change here alters how every child without its own type resolves its position.
        policy.setCardType(arg_cardType);
        notifyChanged();
    }

    public void setDividerPaddingEnd(int arg_dividerPaddingEnd) {
        policy.setDividerPaddingEnd(arg_dividerPaddingEnd);
        notifyChanged();
    }

    public void setDividerPaddingStart(int arg_dividerPaddingStart) {
        policy.setDividerPaddingStart(arg_dividerPaddingStart);
        notifyChanged();
    }
}
