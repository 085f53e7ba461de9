/*
 * View pager that takes over a touch stream once a move strays at least touchSlop pixels
 * horizontally from the down point; shorter moves stay with the children.
 */
package com.hihonor.systemui.dock.startup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager;

public class StartUpViewPager extends HwViewPager {
    private float downX;
    /**
     * The slop is the default icon size. For a size of 48, a move from x=100 to 130 (30 px) is
     * left to the child, while a move to 150 (50 px) is intercepted.
     */
    private int touchSlop = Utils.getDefaultIconSize();

    public StartUpViewPager(Context context) {
        super(context);
    }

    public StartUpViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float upX = ev.getX();
            float deltaX = upX - downX;
            if (Math.abs(deltaX) < touchSlop) {
                return false;
            }
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
