/*
 * LinearLayout that returns false from every onTouchEvent, so touches reaching it are not consumed
 * here; with only the one-argument constructor, it must be created in code.
 */
package com.hihonor.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SupportGestureLinearLayout extends LinearLayout {
    public SupportGestureLinearLayout(Context context) {
        super(context);
    }

    @SuppressLint(value={"ClickableViewAccessibility"}) @Override  // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
