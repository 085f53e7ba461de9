/*
 * Shows one translucent dialog that covers the left or right half of the screen, kept as a
 * process-wide singleton. getInstance creates it and records the side. onCreate sizes and places
 * the window from that side, and show plays a scale-in animation chosen by the same side.
 * dismissInstance closes the dialog and clears the singleton, so the next getInstance call can
 * take a new side.
 */
package com.hihonor.systemui.taskview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.hihonor.desktop.systemui.R;

/**
 * TaskHalfMaskDialog
 *
 */
public final class TaskHalfMaskDialog
        extends Dialog
{
    private static volatile TaskHalfMaskDialog instance;

    /**
     * Side shared by every instance: 1 anchors to top-start, any other value to top-end; it is set
     * only when a new instance is created.
     */
    private static int position;

    private LinearLayout contentView;

    private TaskHalfMaskDialog(Context context)
    {
        super(context, android.R.style.Theme_Translucent);
    }

    public static void dismissInstance()
    {
        if (instance != null)
        {
            instance.dismiss();
            instance = null;
        }
    }

    public static synchronized TaskHalfMaskDialog getInstance(
            Context context, int pos)
    {
        // An existing instance is returned unchanged, so a different pos is ignored until
        // dismissInstance has cleared it.
        if (instance == null)
        {
            position = pos;
            instance = new TaskHalfMaskDialog(context);
        }
        return instance;
    }

    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null)
        {
            window.requestFeature(1);
            window.setType(2008);
            window.setFlags(131072, 131072);
            window.setTitle(getContext().getResources().getString(
                    R.string.accessibility_recent));
            window.getDecorView().setSystemUiVisibility(1281);
            View view = View.inflate(getContext(), R.layout.task_half_mask_dialog, null);
            // If the inflated root is not a LinearLayout, contentView stays null and no dismiss
            // listener is attached.
            if ((view instanceof LinearLayout))
            {
                contentView = ((LinearLayout) view);
                contentView.setOnClickListener(new DismissOnClickListener());
            }
            setContentView(contentView);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= 0x400;
            int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
            int heightPixels = getContext().getResources().getDisplayMetrics().heightPixels;
            // Width is half the display width, so a 1920-pixel-wide display gives a
            // 960-pixel-wide, full-height dialog.
            attributes.width = (widthPixels / 2);
            attributes.height = heightPixels;
            if (position == 1)
            {
                attributes.gravity = Gravity.TOP | Gravity.START;
            } else
            {
                attributes.gravity = Gravity.TOP | Gravity.END;
            }
            attributes.setTitle(
                    "TaskHalfMaskDialog");
            window.setAttributes(attributes);
            window.setFlags(0, 2);
        }
        setCanceledOnTouchOutside(true);
    }

    public final void show()
    {
        if (isShowing())
        {
            return;
        }
        super.show();
        Animation scaleAnimation;
        // The animation grows from zero to full scale over 300 ms and keeps its final frame. The
        // horizontal pivot value is 0.0 for side 1 and 1.0 otherwise, with 0.5 vertically.
        if (position == 1)
        {
            scaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 0.0F, 1, 0.5F);
        } else
        {
            scaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 1.0F, 1, 0.5F);
        }
        scaleAnimation.setDuration(300L);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(0);
        if (contentView != null)
        {
            contentView.startAnimation(scaleAnimation);
        }
    }
}
