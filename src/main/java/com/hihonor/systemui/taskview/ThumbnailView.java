/*
 * Frame that stacks a plain image view under a selector overlay, whose background follows the
 * frame's drawable state through duplicated parent state.
 */
package com.hihonor.systemui.taskview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.hihonor.desktop.systemui.R;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

/**
 * A custom view for thumbnail display.
 *
 */
public class ThumbnailView
        extends FrameLayout
{
    public ThumbnailView(Context context)
    {
        this(context, null);
    }

    public ThumbnailView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        View imageView = new HwImageView(getContext());
        HwImageView selectorView = new HwImageView(getContext());
        selectorView.setBackgroundResource(R.drawable.task_preview_item_bg_selector);
        selectorView.setDuplicateParentStateEnabled(true);
        // The image takes the selector's padding, so it sits inside any inset that the selector
        // background supplies. The overlay is added second at match_parent size and draws on top.
        imageView.setPadding(selectorView.getPaddingLeft(), selectorView.getPaddingTop(),
                selectorView.getPaddingRight(), selectorView.getPaddingBottom());
        addView(imageView);
        addView(selectorView, new FrameLayout.LayoutParams(-1, -1));
    }
}
