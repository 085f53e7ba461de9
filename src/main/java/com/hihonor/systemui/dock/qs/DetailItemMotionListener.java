/*
 * Reports a disconnect for a detail item when the primary mouse button is released over its view,
 * using the owner's detail-items callback if one is set.
 */
package com.hihonor.systemui.dock.qs;

import android.view.MotionEvent;
import android.view.View;

public final class DetailItemMotionListener implements View.OnGenericMotionListener {
    public final QsDetailItems.DetailItemsOwner owner;
    public final QsDetailItems.DetailItem item;

    public DetailItemMotionListener(QsDetailItems.DetailItemsOwner owner,
                                    QsDetailItems.DetailItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final boolean onGenericMotion(View v, MotionEvent event) {
        QsDetailItems.DetailItemsOwner detailItemsOwner = owner;
        QsDetailItems.DetailItem detailItem = item;
        if (event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE && event.getActionButton()
                == MotionEvent.BUTTON_PRIMARY && detailItemsOwner.detailItems.callback != null) {
            detailItemsOwner.detailItems.callback.onDetailItemDisconnect(detailItem);
        }
        // Returning false leaves the event unconsumed, so the view's other handling still sees it.
        return false;
    }
}
