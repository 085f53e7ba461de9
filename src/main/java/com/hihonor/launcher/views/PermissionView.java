/*
 * Wraps an inflated permission_view layout that can be attached to and detached from this
 * LinearLayout on demand. setup must run before add, because it stores the width and inflates the
 * child. add attaches the child once and applies a positive width to its inner permission_layout,
 * and remove detaches it. The added flag keeps repeated add or remove calls from acting twice.
 */
package com.hihonor.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.LogUtils;

public class PermissionView extends LinearLayout {
    private boolean added = false;
    private LinearLayout permissionView;
    private int width;

    public PermissionView(Context context    ) {
        this(context, null);
    }

    private void initPermissionView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.permission_view, null);
        // If the root is not a LinearLayout, permissionView stays unset.
        if (!(view instanceof LinearLayout)) {
            LogUtils.logError("PermissionView", "initPermissionView fail");
            return;
        }
        permissionView = (LinearLayout) view;
    }

    public final void setup(Context context, int width) {
        this.width = width;

        initPermissionView(context);
    }

    public LinearLayout getPermissionView() {
        return permissionView;
    }

    public final void remove() {
        if (added) {
            removeView(permissionView);
            added = false;
        }
    }

    public final void add() {
        if (!added) {
            addView(permissionView);
            LinearLayout permissionLayout =
                permissionView.findViewById(R.id.permission_layout);
            if (width > 0 && permissionLayout != null) {
                permissionLayout.getLayoutParams().width = width;
            }
            added = true;
        }
    }

    public PermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
