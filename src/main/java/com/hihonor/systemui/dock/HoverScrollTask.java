/*
 * Delayed step posted by updateHoverTarget. It moves the dragged child to the hovered index with
 * reorderChild and stores the returned bounds as the new source rect. It then repeats the centre
 * test from the stored content x and y, excluding the hovered index. Only when the image centre
 * covers no other child are targetIndex and sourceIndex both set to the hovered index.
 */
package com.hihonor.systemui.dock;

/**
 * 应用拖拽进入pinedGroup区域后先调用此方法，重绘pinedGroup区域
 */
final class HoverScrollTask implements Runnable {
    final int hoverIndex;
    final int hoverWidth;
    final int hoverX;
    final int hoverY;
    final DockDragDelegate owner;

    HoverScrollTask(DockDragDelegate owner2, int hoverIndex2, int hoverX2, int hoverWidth2, int hoverY2) {
        this.owner = owner2;
        this.hoverIndex = hoverIndex2;
        this.hoverX = hoverX2;
        this.hoverWidth = hoverWidth2;
        this.hoverY = hoverY2;
    }

    @Override
    public final void run() {
        // Drops any pending copy of the owner's current hover task, which may be this one.
        this.owner.panel.removeCallbacks(this.owner.hoverRunnable);
        this.owner.dragSourceRect = this.owner.reorderChild(this.owner.sourceIndex, this.hoverIndex);
        int inspectX = this.hoverX;
        if (this.owner.touchOffsetX > 0) {
            inspectX = (this.hoverX - this.owner.touchOffsetX) + (this.hoverWidth / 2);
        }
        int inspectY = this.hoverY;
        if (this.owner.touchOffsetY > 0) {
            inspectY = (this.hoverY - this.owner.touchOffsetY) + (this.hoverWidth / 2);
        }
        if (this.owner.findTargetIndex(this.hoverIndex, inspectX, inspectY) == -1) {
            this.owner.targetIndex = this.hoverIndex;
            this.owner.sourceIndex = this.hoverIndex;
        }
    }
}
