// Stands in for the OEM UI kit's phone HwViewPager (com.hihonor.uikit.phone.hwviewpager.widget), which no
// registry serves: the kit's HwViewPager, so either type holds the same pager.
package com.hihonor.uikit.phone.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwViewPager extends com.hihonor.uikit.hwviewpager.widget.HwViewPager {
    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
