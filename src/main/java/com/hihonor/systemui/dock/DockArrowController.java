package com.hihonor.systemui.dock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.uikit.phone.hwhorizontalscrollview.widget.HwHorizontalScrollView;

/**
 * controller for the arrows of Dock view
 */
final class DockArrowController {

    /**
     * the context the controller depends on
     */
    private Context context;

    /**
     * the HwHorizontalScrollView the arrows belong to
     */
    HwHorizontalScrollView scrollView;

    /**
     * the left arrow controlled
     */
    private View leftArrow;

    /**
     * the right arrow controlled
     */
    private View rightArrow;

    /**
     * the AppPanel inside the scroll view
     */
    private AppPanel appPanel;

    /**
     * LinearLayout containes all the list items
     */
    private LinearLayout container;

    /**
     * running fade animator for the left arrow
     */
    private ObjectAnimator leftAnimator;

    /**
     * running fade animator for the right arrow
     */
    private ObjectAnimator rightAnimator;

    /**
     * width of the scrolled content from the last layout
     */
    private int viewWidth;

    /**
     * click listener for arrows
     */
    private View.OnClickListener arrowClickListener = view -> {
        // When no step is possible, the view snaps fully to that edge and the arrow is hidden at
        // once, with no fade.
        if (view == leftArrow) {
            if (!scrollLeft()) {
                scrollView.fullScroll(View.FOCUS_LEFT);
                leftArrow.setVisibility(View.INVISIBLE);
            }
        } else {
            if (!scrollRight()) {
                scrollView.fullScroll(View.FOCUS_RIGHT);
                rightArrow.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * scroll listener for changing the visibility of the arrows
     */
    private View.OnScrollChangeListener scrollChangeListener = (view, x, y, oldX, oldY) -> {
        // Any scroll first dismisses whatever the app panel has open, even if neither arrow
        // changes.
        if (view == null) {
            return;
        }
        appPanel.dismissAll();

        // The first child is the scrolled content, so the furthest scroll is its width minus the
        // view width. For example, content 1200 and view 800 reach the right edge at x >= 400. A
        // non-ViewGroup leaves this 0.
        int firstItemWidth = 0;
        if (view instanceof ViewGroup) {
            firstItemWidth = ((ViewGroup) view).getChildAt(0).getMeasuredWidth();
        }
        int lastX = view.getMeasuredWidth();
        // Only the first matching branch runs, so one scroll event changes at most one arrow. The
        // left edge is checked before the right.
        if (x <= 0) {
            fadeOut(leftArrow);
        } else if (oldX <= 0) {
            fadeIn(leftArrow);
        } else if (x >= firstItemWidth - lastX) {
            fadeOut(rightArrow);
        } else if (oldX >= firstItemWidth - lastX) {
            fadeIn(rightArrow);
        } else {
            SystemUiHelper.logWarn("AppPanelScrollor", "onScrollChange: no match any condition");
        }
    };

    /**
     * constructor
     *
     * @param context   instance of context
     * @param scroller  HwHorizontalScrollView containning arrows
     * @param leftArrow left dock arrow
     * @param rightArrow right dock arrow
     */
    DockArrowController(Context context, HwHorizontalScrollView scroller, View leftArrow, View rightArrow) {
        this.context = context;
        scrollView = scroller;
        // This assigns the arrow fields, swapped in RTL, and needs context set just above. The
        // calls below must use the fields, not the constructor parameters.
        initArrows(leftArrow, rightArrow);
        appPanel = scroller.findViewById(R.id.app_panel);
        container = (LinearLayout) scroller.findViewById(R.id.container);

        this.leftArrow.setOnClickListener(arrowClickListener);
        this.rightArrow.setOnClickListener(arrowClickListener);
        scrollView.setOnScrollChangeListener(scrollChangeListener);

        // arrows start hidden
        this.leftArrow.setVisibility(View.INVISIBLE);
        this.rightArrow.setVisibility(View.INVISIBLE);

        // update the right arrow whenever the content layout changes
        this.scrollView.getChildAt(0).addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * disappear the given arrow
     *
     * @param arrow the arrow to make disappear
     */
    private void fadeOut(View arrow) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, View.ALPHA, 1, 0);
        // A newer fade on the same arrow cancels the running one so two animators never drive one
        // alpha.
        if (arrow == leftArrow) {
            if (leftAnimator != null) {
                leftAnimator.cancel();
            }
            leftAnimator = animator;
        } else {
            if (rightAnimator != null) {
                rightAnimator.cancel();
            }
            rightAnimator = animator;
        }

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                arrow.setVisibility(View.INVISIBLE);
                // cancel() runs this before the field is reassigned, so the matching field is
                // cleared. Anything that is not the left animator is taken as the right one.
                if (leftAnimator == animation) {
                    leftAnimator = null;
                } else {
                    rightAnimator = null;
                }
            }
        });

        // Every fade lasts one second, whatever alpha the arrow had when it started.
        animator.setDuration(1000L);
        animator.start();
    }

    /**
     * fade in the given arrow
     *
     * @param arrow the arrow to fade in
     */
    private void fadeIn(View arrow) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, View.ALPHA, 0, 1);
        if (arrow == leftArrow) {
            if (leftAnimator != null) {
                leftAnimator.cancel();
            }
            leftAnimator = animator;
        } else {
            if (rightAnimator != null) {
                rightAnimator.cancel();
            }
            rightAnimator = animator;
        }

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                arrow.setVisibility(View.VISIBLE);
                if (leftAnimator == animation) {
                    leftAnimator = null;
                } else {
                    rightAnimator = null;
                }
            }
        });

        animator.setDuration(1000L);
        // This must follow the cancel above, because a cancelled fade-out's end listener sets
        // INVISIBLE. Alpha 0 keeps the arrow from showing at full opacity before the first frame.
        arrow.setVisibility(View.VISIBLE);
        arrow.setAlpha(0f);
        animator.start();
    }

    /**
     * layout change listener for switching arrows' visibility for dock icons change
     */
    private View.OnLayoutChangeListener layoutChangeListener = (view, left, top, right, bottom,
            oldLeft, oldTop, oldRight, oldBottom) -> {
        // Stored for updateArrows, which has no layout values of its own. It stays 0 until the
        // first layout.
        viewWidth = right - left;
        if (viewWidth - scrollView.getScaleX() > scrollView.getMeasuredWidth()
                && rightArrow.getVisibility() != View.VISIBLE) {
            View lastChild = scrollView.getChildAt(scrollView.getChildCount() - 1);
            // Pixels of content still past the viewport's right edge. For example, last child
            // right 1200, scrollX 400 and width 800 give 0, so the arrow stays hidden.
            int rightDistance = lastChild.getRight() - scrollView.getScrollX() - scrollView.getWidth();
            if (rightDistance != 0) {
                rightArrow.setVisibility(View.VISIBLE);
            }
        } else if (viewWidth - scrollView.getScaleX() < scrollView.getMeasuredWidth()
                && rightArrow.getVisibility() == View.VISIBLE) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            SystemUiHelper.logWarn("AppPanelScrollor", "onLayoutChange: no match any condition");
        }
    };

    /**
     * Hide both arrows if the scroll view is as wide as its content
     */
    final void hideArrowsIfFits() {
        // Only exact equality hides them. Content narrower than the view leaves the arrows as they
        // are.
        if (scrollView.getMeasuredWidth() == container.getMeasuredWidth()) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * get the left arrow controlled
     *
     * @return the left arrow
     */
    final View getLeftArrow() {
        return leftArrow;
    }

    /**
     * get the right arrow controlled
     *
     * @return the right arrow
     */
    final View getRightArrow() {
        return rightArrow;
    }

    /**
     * scroll the Dock towards left
     */
    final boolean scrollLeft() {
        int curX = scrollView.getScrollX();
        int padding = leftArrow.getWidth() + rightArrow.getWidth();
        // The step is the viewport minus both arrows. For example, width 800 with two 40-wide
        // arrows scrolls 720.
        int scrollStep = scrollView.getWidth() - padding;

        // ensure there is space to scroll
        if (curX > 0) {
            scrollView.smoothScrollBy(-scrollStep, 0);
            return true;
        } else {
            // At or left of the origin; the click listener then snaps and hides the left arrow.
            return false;
        }
    }

    /**
     * scroll the Dock towards right
     */
    final boolean scrollRight() {
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int lastX = view.getRight();
        int curX = scrollView.getScrollX();

        // scroll by the visible width without both arrows
        int padding = leftArrow.getWidth() + rightArrow.getWidth();
        int scrollStep = scrollView.getWidth() - padding;
        // ensure there is space to scroll
        if (lastX - curX - scrollView.getWidth() > 0) {
            scrollView.smoothScrollBy(scrollStep, 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * update arrow visibility from the scroll position and the content width
     */
    final void updateArrows() {
        int width = viewWidth;
        int scrollerWidth = scrollView.getMeasuredWidth();
        // The left arrow follows the scroll position. The right arrow depends only on whether the
        // last laid-out content is wider than the view.
        if (scrollView.getScrollX() <= 0) {
            fadeOut(leftArrow);
        } else {
            fadeIn(leftArrow);
        }
        if (scrollerWidth < width) {
            fadeIn(rightArrow);
        } else {
            fadeOut(rightArrow);
        }
    }

    /**
     * set the arrow backgrounds and assign the left and right arrows by layout direction
     *
     * @param leftView the left arrow view, used as the right arrow in RTL layouts
     * @param rightView the right arrow view, used as the left arrow in RTL layouts
     */
    final void initArrows(View leftView, View rightView) {
        // in RTL layouts the left and right arrows are switched
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // In RTL each view gets the drawable of the side it is used for. The field named leftArrow
        // always shows the left-pointing image.
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            rightView.setBackgroundResource(R.drawable.dockarrow_left);
            leftView.setBackgroundResource(R.drawable.dockarrow_right);
            leftArrow = rightView;
            rightArrow = leftView;
        } else {
            rightView.setBackgroundResource(R.drawable.dockarrow_right);
            leftView.setBackgroundResource(R.drawable.dockarrow_left);
            leftArrow = leftView;
            rightArrow = rightView;
        }
    }
}
