/*
 * Finishes a drop once the AnimatorSet from DockDragDelegate.onDragTouch ends. Hidden children are
 * shown again, the image and overlay are removed 2 ms later through the panel's queue, and the
 * panel's hover state is reset.
 */
package com.hihonor.systemui.dock;

import android.animation.Animator;

import com.hihonor.systemui.base.SystemUiHelper;

/**
 * 拖拽完成后执行的动画监听类
 */
final class DropAnimationListener implements Animator.AnimatorListener {
    private static final String TAG = "DragViewDelegate";

    final DockDragDelegate owner;

    DropAnimationListener(DockDragDelegate owner2) {
        this.owner = owner2;
    }

    /**
     * Under the Animator contract a cancelled set also reaches onAnimationEnd, so the cleanup runs
     * either way.
     */
    @Override
    public void onAnimationEnd(Animator a) {
        this.owner.showAllChildren();
        this.owner.panel.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemUiHelper.logDebug(DropAnimationListener.TAG, "mAttachView to be Destory ");
                owner.removeDragView();
            }
        }, 2L);
        this.owner.panel.resetHoverState();
    }

    @Override
    public void onAnimationRepeat(Animator a) {
    }

    @Override
    public void onAnimationCancel(Animator a) {
    }

    @Override
    public void onAnimationStart(Animator a) {
    }
}
