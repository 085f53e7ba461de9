package com.hihonor.systemui.dock.qs;

import android.view.View;

/**
 * A long click on a tile view; no tile offers one, so QsPanel sets none.
 */
public interface TileLongClickListener extends View.OnLongClickListener {
}
