/*
 * Click handler for one item in a quick-settings detail list that passes the item to the owner's
 * detail-items callback. A kind of 0 reports a normal item click and any other kind reports a
 * disconnect. Nothing happens while the callback is null.
 */
package com.hihonor.systemui.dock.qs;

import android.view.View;

public final class DetailItemClickListener implements View.OnClickListener {
    public final int kind;
    public final QsDetailItems.DetailItemsOwner owner;
    public final QsDetailItems.DetailItem item;

    public DetailItemClickListener(QsDetailItems.DetailItemsOwner owner,
                                   QsDetailItems.DetailItem item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                QsDetailItems.DetailItemsOwner detailItemsOwner = owner;
                QsDetailItems.DetailItem detailItem = item;
                // The callback is read at click time, so a callback set after this listener was
                // created is still used.
                if (detailItemsOwner.detailItems.callback != null) {
                    detailItemsOwner.detailItems.callback.onDetailItemClick(detailItem);
                }
                break;
            default:
                QsDetailItems.DetailItemsOwner detailItemsOwner2 = owner;
                QsDetailItems.DetailItem detailItem2 = item;
                if (detailItemsOwner2.detailItems.callback != null) {
                    detailItemsOwner2.detailItems.callback.onDetailItemDisconnect(detailItem2);
                }
        }
    }
}
