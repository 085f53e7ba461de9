package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;

/**
 * RecyclerView with an alphabetical index scroller and an index overlay.
 */
public class HwAlphaIndexerRecyclerView extends PinnedHeaderRecyclerView {
    /**
     * The #
     */
    public static final String DIGIT_LABEL = "#";

    private static final int INDEX_OVERLAY_TEXT_COLOR = 0;

    private static final int INDEX_OVERLAY_SECTION_BG_COLOR = 1;

    private static final int INDEX_OVERLAY_BODY_BG_COLOR = 2;

    private static final int INDEX_OVERLAY_GRADIENT = 3;

    private static final int SCROLLER_STATE_NORMAL = 0;

    private static final int SCROLLER_STATE_ACTIVE = 1;

    private static final int SCROLLER_STATE_SELECTED = 2;

    private static final int SCROLLER_STATE_SLIDING = 3;

    private static final int SCROLLER_STATE_COUNT = 4;

    /**
     * TAG
     */
    private static final String TAG = "HwAlphaIndexerRecyclerView";

    private final Context context;

    /**
     * Starts true, so the constructor always builds a scroller unless setFastScrollEnabled(false)
     * is called later.
     */
    private boolean fastScrollEnabled = true;

    private AlphaIndexScroller alphaScroller;

    private int overlaySectionTextColor;

    private int overlaySectionBgColor;

    private int overlayBodyBgColor;

    private int scrollerInactiveTextColor;

    private int scrollerActiveTextColor;

    private int scrollerSelectedTextColor;

    private int scrollerSlidingTextBgColor;

    /**
     * Indexed by INDEX_OVERLAY_TEXT_COLOR, INDEX_OVERLAY_SECTION_BG_COLOR and
     * INDEX_OVERLAY_BODY_BG_COLOR (0 to 2). It is filled in readAttributes and returned as is by
     * getOverlayColor.
     */
    private int[] overlayColor = new int[3];

    /**
     * Indexed by the SCROLLER_STATE_* values 0 to 3, so its length matches SCROLLER_STATE_COUNT.
     * It is handed to a newly created scroller in setAlphaScrollerEnabled.
     */
    private int[] scrollerTextColor = new int[4];

    private int overlayTopGradientRes;

    private int overlayBottomGradientRes;

    private boolean includeStar = false;

    private boolean alphaGapMark = true;

    private AlphaIndexScroller.OnIndexedListener indexedListener;

    /**
     * HwAlphaIndexerRecyclerView
     *
     * @param context the context
     */
    public HwAlphaIndexerRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * HwAlphaIndexerRecyclerView
     *
     * @param context the context
     * @param attrs the attrs
     */
    public HwAlphaIndexerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwRecyclerViewStyle);
    }

    /**
     * HwAlphaIndexerRecyclerView
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyleAttr the defStyleAttr
     */
    public HwAlphaIndexerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Must run before setAlphaScrollerEnabled, because a new scroller takes its colors from
        // scrollerTextColor at creation.
        readAttributes(context, attrs, defStyleAttr);
        setAlphaScrollerEnabled(fastScrollEnabled);
    }

    /**
     * Creates the scroller on the first enable. Every enable applies includeStar, alphaGapMark
     * and the dynamic properties to the scroller. Disabling detaches and
     * drops the scroller, so every null-checked method becomes a no-op.
     */
    private void setAlphaScrollerEnabled(boolean enabled) {
        if (enabled) {
            if (alphaScroller == null) {
                alphaScroller = new AlphaIndexScroller(getContext(), this);
                alphaScroller.setScrollerTextColor(scrollerTextColor);
            }
            // This is the only place the stored includeStar and alphaGapMark values reach a
            // scroller.
            alphaScroller.setIncludeStar(includeStar);
            alphaScroller.useDefaultGap(alphaGapMark);
            alphaScroller.initDynamicProp(getContext());
            // Re-attaches the listener kept by setOverLayIndexerListener, so it survives a disable
            // and enable cycle.
            alphaScroller.setOnIndexedListener(indexedListener);
        } else {
            removeItemDecoration(alphaScroller);
            alphaScroller = null;
        }
    }

    /**
     * readAttributes facility
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyleAttr the defStyleAttr
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.HwAlphaIndexerRecyclerView,
            defStyleAttr, 0);

        // overlay text color
        overlaySectionTextColor = styledAttrs.getColor(
            R.styleable.HwAlphaIndexerRecyclerView_hnOverlaySectionTextColor,
            this.getContext().getColor(R.color.magic_text_primary_inverse));
        overlaySectionBgColor = styledAttrs.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnOverlaySectionBgColor,
            this.getContext().getColor(R.color.alpha_overlay_section_bg_default));
        overlayBodyBgColor = styledAttrs.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnOverlayBodyBgColor,
            this.getContext().getColor(R.color.alpha_overlay_body_bg_default));

        overlayTopGradientRes = styledAttrs.getResourceId(
            R.styleable.HwAlphaIndexerRecyclerView_hnOverlayBodyTopGradient,
            R.drawable.family_body_gradient_top_default);
        overlayBottomGradientRes = styledAttrs.getResourceId(
            R.styleable.HwAlphaIndexerRecyclerView_hnOverlayBodyBottomGradient,
            R.drawable.family_body_gradient_bottom_default);
        // Slot order follows the INDEX_OVERLAY_* constants; readers of getOverlayColor depend on
        // it.
        overlayColor[INDEX_OVERLAY_TEXT_COLOR] = overlaySectionTextColor;
        overlayColor[INDEX_OVERLAY_SECTION_BG_COLOR] = overlaySectionBgColor;
        overlayColor[INDEX_OVERLAY_BODY_BG_COLOR] = overlayBodyBgColor;

        // indexer text color
        scrollerInactiveTextColor = styledAttrs.getColor(
            R.styleable.HwAlphaIndexerRecyclerView_hnAlphaScrollerInactiveTextColor,
            this.getContext().getColor(R.color.alpha_scroller_inactive_text));
        scrollerActiveTextColor = styledAttrs.getColor(
            R.styleable.HwAlphaIndexerRecyclerView_hnAlphaScrollerActiveTextColor,
            this.getContext().getColor(R.color.alpha_scroller_active_text));
        scrollerSelectedTextColor = styledAttrs.getColor(
            R.styleable.HwAlphaIndexerRecyclerView_hnAlphaScrollerSelectedTextColor,
            this.getContext().getColor(R.color.alpha_scroller_selected_text));
        scrollerSlidingTextBgColor = styledAttrs.getColor(
            R.styleable.HwAlphaIndexerRecyclerView_hnScrollerSlidingTextBgColor,
            this.getContext().getColor(R.color.alpha_scroller_sliding_text_background));
        // Slot order follows the SCROLLER_STATE_* constants, with the sliding slot holding a
        // background color rather than a text color.
        scrollerTextColor[SCROLLER_STATE_NORMAL] = scrollerInactiveTextColor;
        scrollerTextColor[SCROLLER_STATE_ACTIVE] = scrollerActiveTextColor;
        scrollerTextColor[SCROLLER_STATE_SELECTED] = scrollerSelectedTextColor;
        scrollerTextColor[SCROLLER_STATE_SLIDING] = scrollerSlidingTextBgColor;
        styledAttrs.recycle();
    }

    /**
     * scroll to specified section
     *
     * @param sectionIndex the sectionIndex
     */
    void scrollToSection(int sectionIndex) {
        if (alphaScroller == null) {
            return;
        }
        alphaScroller.scrollToSection(sectionIndex);
    }

    /**
     * Call this method when you want to cancel dismiss overlay
     */
    public void cancelDismissOverlay() {
        if (fastScrollEnabled && alphaScroller != null) {
            alphaScroller.cancelDismissOverlay();
        }
    }

    /**
     * Lets the alpha scroller consume the touch event first.
     *
     * @param event the device event
     * @return boolean whether the event was handled
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The scroller sees every event before the list. When it consumes one, the parent is asked
        // not to intercept, so a drag on the index bar is neither scrolled by the list nor stolen
        // by an outer scrolling container.
        if (alphaScroller != null && alphaScroller.onInterceptTouchEvent(event)) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * getAlphaScroller
     *
     * @return alphaScroller the alphaScroller
     */
    public AlphaIndexScroller getAlphaScroller() {
        return this.alphaScroller;
    }

    /**
     * get the bottom overlay gradient drawable res
     *
     * @return overlayBottomGradientRes
     */
    public int getOverlayBottomGradientRes() {
        return overlayBottomGradientRes;
    }

    /**
     * return the inner array list
     *
     * @return overlayColor
     */
    public int[] getOverlayColor() {
        // Returns the stored array itself; writes by callers change the colors this view keeps.
        return overlayColor;
    }

    /**
     * get the top overlay gradient drawable res
     *
     * @return overlayTopGradientRes
     */
    public int getOverlayTopGradientRes() {
        return overlayTopGradientRes;
    }

    /**
     * get margin top for overlay
     *
     * @return marginTop of overlay
     */
    public int getOverlayTopMargin() {
        // Returns 0 while fast scroll is disabled.
        return alphaScroller == null ? 0 : alphaScroller.getOverlayTopMargin();
    }

    /**
     * Determine whether the fastScroll icon changes to the reduction state
     *
     * @return true if it is smaller and false if it is not
     */
    protected boolean isAlphaScrollerReduce() {
        // Requires fast scroll to be enabled; alphaScroller is null otherwise.
        return alphaScroller.isAlphaScrollerReduce();
    }

    /**
     * 被嵌套组件需要根据坐标判断是否是AlphaScroller
     *
     * @param x the x position
     * @param y the y position
     * @return the alpha scroller's result for the point, false when there is no alpha scroller
     */
    public boolean isPointInsideAlphaScroller(float x, float y) {
        if (alphaScroller == null) {
            return false;
        }

        return alphaScroller.isPointInside(x, y);
    }

    /**
     * Called to position children.
     *
     * @param changed boolean
     * @param l int
     * @param t int
     * @param r int
     * @param b int
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Call this method when you want to dismiss the overlay
     */
    public void postDismissOverlay() {
        if (fastScrollEnabled && alphaScroller != null) {
            alphaScroller.postDismissOverlay();
        }
    }

    /**
     * refreshDismissOverlay when after scroll event happened
     */
    public void refreshDismissOverlay() {
        if (fastScrollEnabled && alphaScroller != null) {
            alphaScroller.refreshDismissOverlay();
        }
    }

    /**
     * Set the new adapter to provide child views on demand.
     *
     * @param adapter The new adapter to set, or null to set no adapter.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // An adapter that also implements OnIndexedListener is registered automatically. This only
        // takes effect while a scroller exists.
        if (adapter instanceof AlphaIndexScroller.OnIndexedListener) {
            setOverLayIndexerListener((AlphaIndexScroller.OnIndexedListener) adapter);
        }
        super.setAdapter(adapter);
    }

    /**
     * Set whether the alpha scroller uses the default gap
     *
     * @param alphaGapMark the alphaGapMark
     */
    public void setAlphaGapMark(boolean alphaGapMark) {
        // Only stored here; it reaches the scroller on the next
        // setFastScrollEnabled(true).
        this.alphaGapMark = alphaGapMark;
    }

    /**
     * Enable/Disable fast scroller feature.
     *
     * @param fastScrollEnabled true to enable fast scroller, false to disable.
     */
    public void setFastScrollEnabled(boolean fastScrollEnabled) {
        this.fastScrollEnabled = fastScrollEnabled;
        setAlphaScrollerEnabled(fastScrollEnabled);
    }

    /**
     * Set whether to show star on indexer
     *
     * @param includeStar true to show the star
     */
    public void setIncludeStar(boolean includeStar) {
        // Only stored here; it reaches the scroller on the next
        // setFastScrollEnabled(true).
        this.includeStar = includeStar;
    }

    /**
     * setOverLayIndexerListener
     *
     * @param indexedListener the OnIndexedListener
     */
    public void setOverLayIndexerListener(AlphaIndexScroller.OnIndexedListener indexedListener) {
        // The listener is kept only while a scroller exists. One set while fast scroll is disabled
        // is not remembered.
        if (alphaScroller != null) {
            alphaScroller.setOnIndexedListener(indexedListener);
            this.indexedListener = indexedListener;
        }
    }

    /**
     * set margin top for overlay
     *
     * @param overlayTopMargin the margin top of overlay
     */
    public void setOverlayTopMargin(int overlayTopMargin) {
        if (alphaScroller == null) {
            return;
        }
        alphaScroller.setOverlayTopMargin(overlayTopMargin);
    }

    /**
     * Set selected text color of alpha indexer.
     *
     * @param selectedTextColor a color int value
     */
    public void setSelectedTextColor(int selectedTextColor) {
        if (alphaScroller != null) {
            alphaScroller.setSelectedTextColor(selectedTextColor);
        }
    }

    /**
     * top align enabling
     *
     * @param topAlign an top align enabling,true set enabling
     */
    public void setTopAlign(boolean topAlign) {
        if (alphaScroller == null) {
            return;
        }
        alphaScroller.setTopAlign(topAlign);
    }

    /**
     * Update AlphaScroller
     */
    public void updateAlphaScroller() {
        if (fastScrollEnabled && alphaScroller != null) {
            // Section positions are recomputed before the draw properties that use them.
            alphaScroller.initSectionPosition();
            alphaScroller.initOnDrawProp(this);
        }
    }
}
