package com.hihonor.systemui.dock.qs;

/**
 * The rows of a tile's detail list and where their clicks go.
 */
public class QsDetailItems {
    public Callback callback;

    /**
     * Told when a row is clicked or its disconnect button is pressed.
     */
    public interface Callback {
        void onDetailItemClick(DetailItem item);

        void onDetailItemDisconnect(DetailItem item);
    }

    /**
     * One row of the list.
     */
    public static class DetailItem {
    }

    /**
     * Holds a row's view for the list it belongs to.
     */
    public static class DetailItemsOwner {
        public QsDetailItems detailItems;
    }
}
