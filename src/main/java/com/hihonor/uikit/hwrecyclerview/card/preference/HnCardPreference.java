/*
 * The plain card preference: an ordinary Preference carrying a card type and start and end divider
 * paddings. Every constructor ends in the four-argument one, which wraps the context in the card
 * preference theme for the superclass and then reads the card attributes into a CardEffectPolicy.
 * Getters report the policy's values, computing a position from the parent category when no card
 * type is stored. Setters change the policy and then call notifyChanged, so an explicit value
 * replaces the computed one on the next bind.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * 支持卡片效果的preference界面
 *
 */
public class HnCardPreference extends Preference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardPreference";
    private CardEffectPolicy policy;

    public HnCardPreference(Context context) {
        this(context, null);
    }

    public HnCardPreference(Context context, AttributeSet attrs) {
        // With no explicit style, the card preference style attribute is the default.
        this(context, attrs, R.attr.hnCardPreferenceStyle);
    }

    public HnCardPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * HnCardPreference构造函数
     */
    public HnCardPreference(Context arg_context,
                            AttributeSet arg_attrs,
                            int arg_defStyleAttr,
                            int arg_defStyleRes) {

        // The wrapped context gives the base Preference the card theme before any of its
        // attributes are read.
        super(HnCardPreference.createThemedContext(arg_context, arg_defStyleAttr),
                arg_attrs,
                arg_defStyleAttr,
                arg_defStyleRes);
        TypedArray typedArray = arg_context.obtainStyledAttributes(
                arg_attrs,
                R.styleable.HwCardPreference,
                arg_defStyleAttr,
                arg_defStyleRes);
        // Omitting hnCardType keeps the type unset, so getCardType computes a position on each
        // call.
        int cardType = typedArray.getInt(
                R.styleable.HwCardPreference_hnCardType,
                CardEffectPolicy.INVALID_CARD_TYPE);
        // An absent padding becomes INVALID_PADDING (-1), stored without interpretation.
        int arg_dividerPaddingStart = typedArray.getDimensionPixelSize(
                R.styleable.HwCardPreference_hnDividerPaddingStart,
                CardEffectPolicy.INVALID_PADDING);
        int arg_dividerPaddingEnd = typedArray.getDimensionPixelSize(
                R.styleable.HwCardPreference_hnDividerPaddingEnd,
                CardEffectPolicy.INVALID_PADDING);
        // Recycled after the last read; the TypedArray must not be used past this point.
        typedArray.recycle();
        // Built last, after the superclass constructor, with this preference as the owner whose
        // position is resolved.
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
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardPreference);
    }

    /**
     * Final to keep the computed position consistent for callers.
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

    public void setCardType(int cardType) {
        policy.setCardType(cardType);
        //调用notifyChanged通知父控件进行onBindViewHolder回调，以此更新卡片效果
        notifyChanged();
    }

    public void setDividerPaddingEnd(int dividerPaddingEnd) {
        policy.setDividerPaddingEnd(dividerPaddingEnd);
        //调用notifyChanged通知父控件进行onBindViewHolder回调，以此更新卡片效果
        notifyChanged();
    }

    public void setDividerPaddingStart(int dividerPaddingStart) {
        policy.setDividerPaddingStart(dividerPaddingStart);
        //调用notifyChanged通知父控件进行onBindViewHolder回调，以此更新卡片效果
        notifyChanged();
    }
}
