/*
 * Closes the shared half-screen mask dialog on any click and clears its singleton, so the next
 * request builds a new one.
 */
package com.hihonor.systemui.taskview;

import android.view.View;

/**
 * DismissOnClickListener
 *
 */
public final class DismissOnClickListener
        implements View.OnClickListener
{
    public final void onClick(View view)
    {
        TaskHalfMaskDialog.dismissInstance();
    }
}
