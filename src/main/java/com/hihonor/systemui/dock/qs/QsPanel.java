/*
 * Lays out one view per quick settings tile in a grid of four columns and wires each view to its
 * tile. setTiles builds the views, attaches each tile to its view and asks it for a refresh. Tiles
 * listen when the panel listens; with pad listening on they also need the panel to be shown. tiles
 * and tileViews hold a tile and its view at the same index.
 */
package com.hihonor.systemui.dock.qs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.hihonor.desktop.systemui.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The quick settings grid at the bottom of the notification center: one tile view per tile, four
 * to a row. A click goes to the tile, the tile's state to its view. The tiles listen while the
 * panel listens; on a pad (pad listening) only while the panel is also shown.
 */
public class QsPanel extends ViewGroup {
    private static final int COLUMNS = 4;
    private final ArrayList<QsTile<?>> tiles = new ArrayList<>();
    private final ArrayList<QsTileView> tileViews = new ArrayList<>();
    private final int tileHeight;
    private QsHost host;
    private boolean listening;
    private boolean padListening;
    private boolean shown;

    public QsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        tileHeight = context.getResources().getDimensionPixelSize(R.dimen.qs_tile_height);
    }

    public void setHost(QsHost host) {
        this.host = host;
    }

    public QsHost getHost() {
        return host;
    }

    public void setListening(boolean listening) {
        this.listening = listening;
        updateListening();
    }

    public void setPadListening(boolean padListening) {
        this.padListening = padListening;
        updateListening();
    }

    private void updateListening() {
        // With pad listening off, the tiles follow listening alone; with it on, they listen only
        // while listening is set and the panel is shown.
        boolean listen = listening && (!padListening || shown);
        for (QsTile<?> tile : tiles) {
            tile.listen(listen);
        }
    }

    /**
     * Shows the given tiles, each in a new view.
     */
    public void setTiles(Collection<QsTile<?>> newTiles) {
        // Detaches the old tiles, so that refreshes still pending for them no longer reach the
        // views being removed.
        for (QsTile<?> tile : tiles) {
            tile.setTileView(null);
        }
        tiles.clear();
        tileViews.clear();
        removeAllViews();
        for (QsTile<?> tile : newTiles) {
            // Tiles with a signal state get the view that can show an overlay icon and the
            // activity arrows.
            QsTileView view = tile.tileState instanceof QsTile.SignalState
                    ? new SignalTileView(getContext()) : new QsTileView(getContext());
            TileClickListener clickListener = new TileClickListener(tile);
            // One listener serves both the view and its label, and no long click is set.
            view.setListeners(clickListener, clickListener, null);
            view.reset();
            addView(view);
            tiles.add(tile);
            tileViews.add(view);
            // The view must be attached before the refresh is posted, or the state that the
            // refresh works out would have no view to reach.
            tile.setTileView(view);
            tile.refreshState();
        }
        updateListening();
    }

    /** Reloads the tiles' texts, e.g. after a locale change. */
    public void updateResources() {
        for (QsTile<?> tile : tiles) {
            tile.refreshState();
        }
        requestLayout();
    }

    public void onPanelShow() {
        shown = true;
        updateListening();
        // Each view shows the tile's current state at once; the refresh that handleRefresh posts
        // updates it again when it runs.
        for (int i = 0; i < tiles.size(); i++) {
            QsTile<?> tile = tiles.get(i);
            tile.handleRefresh();
            tileViews.get(i).onStateChanged(tile.tileState);
        }
    }

    public void onPanelHide() {
        shown = false;
        updateListening();
    }

    public void onPanelRemoved() {
        onPanelHide();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The division discards any remainder: 402 px wide with no padding gives tiles 100 px
        // wide, and 2 px stay empty.
        int tileWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        // The number of rows is rounded up: 7 tiles need (7 + 3) / 4 = 2 rows.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(tileWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tileHeight, MeasureSpec.EXACTLY));
        }
        // A height set exactly by the parent is kept; any other height is the rows of tiles plus
        // the padding.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : rows * tileHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < getChildCount(); i++) {
            QsTileView view = (QsTileView) getChildAt(i);
            // In right-to-left layout the columns are mirrored, so tile 0 goes to column 3.
            int column = rtl ? COLUMNS - 1 - i % COLUMNS : i % COLUMNS;
            int left = getPaddingLeft() + column * view.getMeasuredWidth();
            // Tile 5 is placed in row 1, column 1 (column 2 when right to left), one tile height
            // below the top padding.
            int top = getPaddingTop() + (i / COLUMNS) * tileHeight;
            view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        }
    }
}
