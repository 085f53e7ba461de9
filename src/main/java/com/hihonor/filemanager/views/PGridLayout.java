/*
 * GridLayout subclass that adds only the constructor used for XML inflation, passing both
 * arguments straight through.
 */
package com.hihonor.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

public class PGridLayout extends GridLayout {
    public PGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
