/*
 * Single-method callback that receives an index, a position and a count.
 */
package com.hihonor.systemui.dock;

public interface IndexListener {
    void onIndexChanged(int index, int position, int count);
}
