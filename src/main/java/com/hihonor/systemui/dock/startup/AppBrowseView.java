/*
 * Lays out a list of display items as pages of grids inside a StartUpViewPager, with a row of page
 * dots below it and left and right arrow buttons. Pages are built only once both a list (from
 * initItems or updateItems) and a positive size of the app_area_place_holder view (from
 * onLayoutChange) are known; whichever comes second calls layoutGrid with the stored size.
 * layoutGrid derives rows and columns from the current StartupWindowManager window config, slices
 * the list per page, reuses earlier grid delegates, rebuilds the indicators and replaces the
 * pager, then hands everything to the PagerViewDelegate. Page changes, arrow clicks and dot clicks
 * keep currentPage, the dot drawables and the arrow enabled states in step. Mouse callbacks go to
 * an optional delegate, and a gesture detector sees each touch before the children.
 */
package com.hihonor.systemui.dock.startup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.HwGestureDetector;
import com.hihonor.systemui.base.MouseViewCallback;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.startup.data.DisplayItem;
import com.hihonor.systemui.dock.startup.draggridview.GridViewDelegate;
import com.hihonor.systemui.dock.startup.draggridview.PagerViewDelegate;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.util.List;

/**
 * Serves as click listener for the arrows and dot containers, hover listener for the per-page
 * dots, and layout-change listener for the placeholder; its page-change callbacks are registered
 * through the drag delegate.
 */
public class AppBrowseView extends RelativeLayout implements View.OnClickListener,
        View.OnHoverListener, HwViewPager.OnPageChangeListener,
        View.OnLayoutChangeListener, MouseViewCallback {
    private static final String TAG = "AppBrowseView";

    /**
     * Full item list; null until initItems or updateItems runs, and initItems ignores any call
     * made once it is set.
     */
    private List<DisplayItem> items;

    /**
     * Set from the resource layout direction on each layoutGrid and read right away to decide
     * whether to mirror the pager; being static it is shared by all instances.
     */
    private static boolean isRtl = false;

    private HwImageView leftArrow;

    private HwImageView rightArrow;

    private StartUpViewPager viewPager;

    /**
     * One grid per page, indexed by page number; layoutGrid keeps the first min(old, new) entries
     * so their adapters are updated instead of rebuilt.
     */
    private GridViewDelegate[] delegates;

    /**
     * Length pageCount + 2: indices below pageCount are the page dots, pageCount is the previous
     * slot and pageCount + 1 the next slot, and the tags on the icons and their containers use the
     * same indices.
     */
    private HwImageView[] pageIndicators;

    private PagerViewDelegate dragDelegate;

    /**
     * Page count from the last layoutGrid that got past its size check: item count divided by
     * items per page, rounded up.
     */
    private int pageCount = 0;

    /**
     * Zero-based index of the page the pager shows.
     */
    private int currentPage = 0;

    /**
     * Last positive width and height of the placeholder, kept so a list that arrives after layout
     * can still be laid out.
     */
    private int lastWidth;

    private int lastHeight;

    /**
     * Columns per page chosen by the last layoutGrid, returned by getGridViewColoumCount.
     */
    private int gridColumnCount;

    /**
     * Window config captured at construction; the code casts it to StartUpItemSpec and checks for
     * LargeStartUpItemSpec to pick sizes and rules.
     */
    private StartupWindowManager.WindowConfig layoutProvider;

    /**
     * Applied only to the first page's grid when layoutGrid runs.
     */
    private LayoutAnimationController appLayoutAnim;

    private Context context;

    private NavBackHandler navBackHandler;

    /**
     * Target of every MouseViewCallback method; while null those methods return false and long
     * press does nothing.
     */
    private MouseViewCallback mouseTouchListener;

    /**
     * On single tap up the listener returns true only for taps inside the pager that miss every
     * cell of the shown grid.
     */
    private HwGestureDetector mGestureDetector = new HwGestureDetector(getContext(),
            new HwGestureDetector.GestureListenerAdapter() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    return isTouchOnEmptyPagerArea(event);
                }
            }
    );

    /**
     * Declares no methods here; the instance given to initItems is passed on to folder-mode
     * adapters and to the drag delegate.
     */
    public interface NavBackHandler {
    }

    public AppBrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        layoutProvider = StartupWindowManager.getCurrentWindow();
        // Padding resources come from the window config's own context rather than this view's, so
        // the config must be a StartUpItemSpec or the cast throws.
        Resources resources = ((StartUpItemSpec) layoutProvider).context.getResources();
        setPadding(0,
             resources.getDimensionPixelSize(R.dimen.app_browse_view_padding_top_small), 0,
             resources.getDimensionPixelSize(R.dimen.app_browse_view_padding_bottom_small));
        // Created once; layoutGrid calls setup on it again after each rebuild.
        dragDelegate = new PagerViewDelegate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The placeholder's size, not this view's, is what layoutGrid receives as width and
        // height.
        View gridPlaceHolder = findViewById(R.id.app_area_place_holder);
        gridPlaceHolder.addOnLayoutChangeListener(this);
        leftArrow = findViewById(R.id.left_arrow);
        rightArrow = findViewById(R.id.right_arrow);

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
    }

    @Override
    public void onLayoutChange(View views, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        // Only real bound changes count, and zero or negative sizes are skipped so a collapsed
        // placeholder does not overwrite the stored size.
        if (oldLeft != left || oldRight != right || oldTop != top || oldBottom != bottom) {
            int newWidth = right - left;
            int newHeight = bottom - top;
            if (newWidth > 0 && newHeight > 0) {
                lastWidth = newWidth;
                lastHeight = newHeight;

                // Without items the size is only stored; initItems or updateItems lays out with it
                // later.
                if (items != null) {
                    layoutGrid(newWidth, newHeight);
                }
            }
        }
    }

    public void initItems(List<DisplayItem> items, NavBackHandler navBackHandler) {
        // A second call is ignored, handler included; updateItems is the way to replace the list.
        if (this.items != null) {
            return;
        }
        this.items = items;
        this.navBackHandler = navBackHandler;
        if (lastWidth > 0 && lastHeight > 0) {
            layoutGrid(lastWidth, lastHeight);
        }
    }

    public void updateItems(List<DisplayItem> items) {
        // Unlike initItems this always replaces the list and keeps the handler given earlier.
        this.items = items;
        if (lastWidth > 0 && lastHeight > 0) {
            layoutGrid(lastWidth, lastHeight);
        }
    }

    public void setAppLayoutAnim(LayoutAnimationController mLayoutAnim) {
        this.appLayoutAnim = mLayoutAnim;
    }

    public void setMouseTouchDelegate(MouseViewCallback delegate) {
        mouseTouchListener = delegate;
    }

    private void layoutGrid(int width, int height) {
        // Being hosted in a LinearLayout marks folder mode, which changes padding, background and
        // column rules below.
        boolean folder = getLayoutParams() instanceof LinearLayout.LayoutParams;
        final List<DisplayItem> items = this.items;
        final int sie = items.size();
        // The item height is read from getWidth() and the item width from getSpacing() of the
        // window config, and the sizing rules below divide by these.
        final int itemHeight = layoutProvider.getWidth();
        final int itemWidth = layoutProvider.getSpacing();
        SystemUiHelper.logInfo(TAG, "itemHeight is :" + itemHeight + "itemWidth is :" + itemWidth);
        int widthPadding = getResources().getDimensionPixelSize(R.dimen.app_browse_view_padding_left_small);
        if (folder) {
            widthPadding = getResources().getDimensionPixelSize(R.dimen.app_browse_view_padding_folder_left_small);
        }
        int w = 0;
        int h = 0;
        // Default column count, kept only by the large-spec folder branch: 600 px wide with 20 px
        // padding and 70 px items gives (600 - 40) / 70 = 8 columns.
        if (itemWidth != 0) {
            final int workWidth = width - 2 * widthPadding;
            w = workWidth / itemWidth;
        }
        // Outside folders the background is transparent; both folder branches set
        // startup_folder_bg instead.
        if (!folder) {
            setBackgroundColor(Color.TRANSPARENT);
            if (layoutProvider instanceof LargeStartUpItemSpec) {
                int large_item_spacing_height = getResources().
                        getDimensionPixelOffset(R.dimen.start_up_app_brower_item_height_margin);
                int large_item_spacing_width = getResources().
                        getDimensionPixelOffset(R.dimen.start_up_app_brower_item_width_margin);
                // Adding one spacing to the total and to each cell counts n cells with n - 1 gaps:
                // height 500, item 100, spacing 20 gives (500 + 20) / 120 = 4 rows, since 4 × 100
                // + 3 × 20 = 460 fits.
                h  = (height + large_item_spacing_height) / (itemHeight + large_item_spacing_height);
                int workWidth = (width - widthPadding * 2 + large_item_spacing_width);
                w = workWidth / (itemWidth + large_item_spacing_width);
            } else {
                if (itemHeight != 0) {
                    h = height / itemHeight;
                }
                // The small spec takes its column count straight from the config, whatever the
                // available width.
                w = ((StartUpItemSpec) layoutProvider).getColumnCount();
            }
            // From here width and height are the size of one cell, which the adapters receive: 800
            // × 400 split into 4 columns and 2 rows gives 200 × 200 cells.
            if (w != 0 && h != 0) {
                width = width / w;
                height = height / h;
            }
        } else {
            if (layoutProvider instanceof LargeStartUpItemSpec) {
                setBackground(getResources().getDrawable(R.drawable.startup_folder_bg));
                if (itemHeight != 0) {
                    h = height / itemHeight;
                }
                if (w != 0 && h != 0) {
                    width = width / w;
                    height = height / h;
                }
            } else {
                int arrowPadding = getResources().
                        getDimensionPixelSize(R.dimen.start_up_view_arrow_folder_left);
                // Folder width is widened by the arrow padding on both sides before dividing, then
                // capped by the config's column count.
                int workWidth = (width - 2 * widthPadding) + arrowPadding * 2;
                w = workWidth / itemWidth;
                setBackground(getResources().getDrawable(R.drawable.startup_folder_bg));
                if (itemHeight != 0) {
                    h = height / itemHeight;
                }
                if (w > ((StartUpItemSpec) layoutProvider).getColumnCount()) {
                    w = ((StartUpItemSpec) layoutProvider).getColumnCount();
                }
                if (w != 0 && h != 0) {
                    width = width / w;
                    height = height / h;
                }
            }
        }

        final int itemsPerPage = w * h;
        // If either count is zero the method returns here and the earlier pages, indicators and
        // pager stay as they were.
        if (itemsPerPage <= 0) {
            return;
        }

        final int pageCountTemp;
        // Ceiling division: 25 items at 12 per page gives 3 pages, 24 items gives 2.
        if (sie % itemsPerPage == 0) {
            pageCountTemp = sie / itemsPerPage;
        } else {
            pageCountTemp = sie / itemsPerPage + 1;
        }
        pageCount = pageCountTemp;

        final GridViewDelegate[] displayingViews = new GridViewDelegate[pageCountTemp];
        // Copies the first min(old, new) delegates; any beyond the new page count are dropped and
        // new slots stay null until the loop fills them.
        if (delegates != null) {
            for (int i = 0, len = pageCountTemp < delegates.length ? pageCountTemp :
                    delegates.length; i < len; i++) {
                displayingViews[i] = delegates[i];
            }
        }
        delegates = displayingViews;

        LinearLayout pageIndicator = findViewById(R.id.view_indicator);
        // The row is rebuilt from scratch each time, in the order previous slot, one dot per page,
        // next slot.
        pageIndicator.removeAllViews();
        final Context context = getContext();

        final int indicatorContainerSize = context.getResources().
                getDimensionPixelSize(R.dimen.start_up_page_indicator_size);
        final int shortSize = context.getResources().
                getDimensionPixelSize(R.dimen.start_up_page_indicator_width_small);
        final int shortDotSize = context.getResources().
                getDimensionPixelSize(R.dimen.start_up_page_indicator_dot_size_small);

        int pageIndicatorWidth = shortSize;
        int pageIndicatorInnerSize = shortDotSize;
        // The large spec uses the larger container width and dot size.
        if (layoutProvider instanceof  LargeStartUpItemSpec) {
            int longSize = context.getResources().
                    getDimensionPixelSize(R.dimen.start_up_page_indicator_width_large);
            int longDotSize = context.getResources().
                    getDimensionPixelSize(R.dimen.start_up_page_indicator_dot_size_large);
            pageIndicatorWidth = longSize;
            pageIndicatorInnerSize = longDotSize;
        }

        LinearLayout.LayoutParams indicatorContainerParams = new LinearLayout.LayoutParams(
                pageIndicatorWidth, indicatorContainerSize);

        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                pageIndicatorInnerSize, pageIndicatorInnerSize);
        indicatorParams.gravity = Gravity.CENTER;
        // slots pageCount and pageCount + 1 hold the previous and next indicators
        pageIndicators = new HwImageView[pageCount + 2];

        // The previous slot opens the row; both icon and container carry tag pageCount, which
        // onClick reads as "previous page".
        HwImageView leftIdicatorIcon = new HwImageView(context);
        leftIdicatorIcon.setId(R.id.start_up_page_indicator_id);
        leftIdicatorIcon.setTag(pageCount);
        pageIndicators[pageCount] = leftIdicatorIcon;

        FrameLayout indicatorContainer = new FrameLayout(context);
        indicatorContainer.addView(leftIdicatorIcon, indicatorParams);
        indicatorContainer.setOnClickListener(this);
        indicatorContainer.setId(R.id.start_up_page_indicator_id);
        indicatorContainer.setTag(pageCount);
        pageIndicator.addView(indicatorContainer, indicatorContainerParams);

        for (int i = 0; i < pageCount; i++) {
            // Each page takes a contiguous slice and the last page takes the remainder: 25 items
            // at 12 per page gives [0,12), [12,24) and [24,25).
            final List<DisplayItem> pageItems = items.subList(
                    i * itemsPerPage, i == pageCount - 1 ?
                            sie : (i + 1) * itemsPerPage);
            FolderGridAdapter currentAdapter = null;
            GridViewDelegate currentGrid = displayingViews[i];
            // Null slots get a new grid and adapter; reused grids keep their adapter and receive
            // the new column count, cell height and slice.
            final boolean needUpdate = currentGrid == null ? true : false;
            if (needUpdate) {
                currentGrid = new GridViewDelegate(context);
                displayingViews[i] = currentGrid;
                currentGrid.setColCount(w);

                currentAdapter = new FolderGridAdapter(context,
                        pageItems, width, height, itemsPerPage, this);
                currentGrid.setAdapter(currentAdapter);
            } else {
                currentGrid.setColCount(w);
                BaseAdapter existAdapter = currentGrid.getAdapter();

                // A reused grid whose adapter is not a FolderGridAdapter gets only the column
                // count update.
                if (existAdapter instanceof FolderGridAdapter) {
                    currentAdapter = (FolderGridAdapter) existAdapter;
                    currentAdapter.setItemHeight(height);
                    currentAdapter.updateData(pageItems, itemsPerPage);
                }
            }
            if (folder && currentAdapter != null) {
                currentAdapter.setNavBackHandler(navBackHandler);
            }
            // isTouchOnEmptyPagerArea finds the shown grid by this tag, so it must equal the page
            // index.
            currentGrid.setTag(i);

            HwImageView indiacatorIcon = new HwImageView(context);
            // Only the per-page dots get a hover listener, so onHover sees page indices and not
            // the two slots.
            indiacatorIcon.setOnHoverListener(this);

            indiacatorIcon.setId(R.id.start_up_page_indicator_id);
            indiacatorIcon.setTag(i);
            pageIndicators[i] = indiacatorIcon;

            indicatorContainer = new FrameLayout(context);
            indicatorContainer.addView(indiacatorIcon, indicatorParams);
            indicatorContainer.setOnClickListener(this);
            indicatorContainer.setId(R.id.start_up_page_indicator_id);

            indicatorContainer.setTag(i);
            pageIndicator.addView(indicatorContainer, indicatorContainerParams);
        }

        // The next slot closes the row with tag pageCount + 1.
        final HwImageView rightIdcatorIcon = new HwImageView(context);
        rightIdcatorIcon.setId(R.id.start_up_page_indicator_id);
        rightIdcatorIcon.setTag(pageCount + 1);
        pageIndicators[pageCount + 1] = rightIdcatorIcon;

        indicatorContainer = new FrameLayout(context);
        indicatorContainer.addView(rightIdcatorIcon, indicatorParams);
        indicatorContainer.setOnClickListener(this);
        indicatorContainer.setId(R.id.start_up_page_indicator_id);
        indicatorContainer.setTag(pageCount + 1);
        pageIndicator.addView(indicatorContainer, indicatorContainerParams);
        // With one page or none the row is hidden but, being INVISIBLE rather than GONE, keeps its
        // space, so the pager laid out above it keeps the same bounds.
        if (pageCountTemp <= 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }

        // The layout animation is attached only to the first page's grid.
        if (appLayoutAnim != null) {
            displayingViews[0].setLayoutAnimation(appLayoutAnim);
        }

        // The pager is recreated on each call; the old one's page is carried over unless it no
        // longer exists, in which case the view goes back to page 0.
        int viewPagerNow = 0;
        if (viewPager != null) {
            viewPagerNow = viewPager.getCurrentItem();
            if (viewPagerNow >= pageCountTemp) {
                viewPagerNow = 0;
            }
            removeView(viewPager);
        }

        final StartUpViewPager viewPager = new StartUpViewPager(getContext());
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        // Stacked above the indicator row and inset on both sides by the same arrow padding value,
        // leaving room for the arrows.
        layoutParams.addRule(ABOVE, R.id.view_indicator);
        layoutParams.leftMargin =
                getResources().getDimensionPixelSize(R.dimen.start_up_view_arrow_padding_left);
        layoutParams.rightMargin =
                getResources().getDimensionPixelSize(R.dimen.start_up_view_arrow_padding_left);

        int layoutDir = getResources().getConfiguration().getLayoutDirection();
        isRtl = layoutDir == View.LAYOUT_DIRECTION_RTL;

        viewPager.setAdapter(new ViewArrayPagerAdapter(displayingViews));
        viewPager.setCurrentItem(viewPagerNow);
        addView(viewPager, layoutParams);
        this.viewPager = viewPager;
        // In right-to-left layouts the whole pager is mirrored around its vertical axis so pages
        // run the other way.
        if (isRtl) {
            this.viewPager.setRotationY(180);
        }
        // Read back from the pager after setCurrentItem rather than copied from viewPagerNow.
        currentPage = this.viewPager.getCurrentItem();
        updatePageIndicators(viewPagerNow);

        // Setup is repeated on every rebuild because the pager, delegates, list and items per page
        // may all have changed.
        dragDelegate.setup(this, this.viewPager, delegates, items, itemsPerPage);
        dragDelegate.setContext(context);
        dragDelegate.setNavBackHandler(navBackHandler);
        dragDelegate.setPageCount(pageCount);
        dragDelegate.setOnPageChangeListener(this);

        // Arrow states are refreshed last, once pageCount and currentPage match the new pager.
        gridColumnCount = w;
        updateArrowStates();
    }

    public void onClick(View v1) {
        if (v1 == null) {
            return;
        }
        // Arrows are told apart by id; every dot container shares one id and is told apart by its
        // Integer tag.
        switch (v1.getId()) {
            case R.id.left_arrow:
                if (currentPage > 0) {
                    viewPager.setCurrentItem(currentPage - 1, true);
                }
                break;
            case R.id.right_arrow:
                // The right arrow compares against pageCount, while the next slot below compares
                // against pageCount - 1.
                if (currentPage < pageCount) {
                    viewPager.setCurrentItem(currentPage + 1, true);
                }
                break;
            case R.id.start_up_page_indicator_id:
                int index = (Integer) v1.getTag();
                // Tag pageCount means previous, pageCount + 1 means next, anything else is a page
                // to jump to: with 3 pages tags 3 and 4 are the slots and 0 to 2 the dots.
                if (index == pageCount) {
                    if (currentPage > 0) {
                        viewPager.setCurrentItem(currentPage - 1, true);
                    }
                } else if (index == pageCount + 1) {
                    if (currentPage < pageCount - 1) {
                        viewPager.setCurrentItem(currentPage + 1, true);
                    }
                } else {
                    if (currentPage != index) {
                        viewPager.setCurrentItem(index, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void onPageScrollStateChanged(int state) {

    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps currentPage, dots and arrows in step with the selected page, and on desktop pads also
     * announces the change.
     */
    public void onPageSelected(int page) {
        currentPage = page;
        updatePageIndicators(page);
        updateArrowStates();
        // The announcement is sent only when accessibility is enabled and is formatted with the
        // 1-based page number and the total, so page 0 of 3 reports 1 and 3.
        if (Utils.isDesktopPad()) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) getContext()
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager == null || !accessibilityManager.isEnabled()) {
                return;
            }
            AccessibilityEvent event = AccessibilityEvent.obtain();
            if (event != null) {
                event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                int currentPageNum = page + 1;
                String accessibilityText = context.getString(
                        R.string.start_up_app_browse_scroll_format_accessibility,
                        currentPageNum, pageCount);
                event.getText().add(accessibilityText);
                accessibilityManager.sendAccessibilityEvent(event);
            }
        }
    }

    public boolean onHover(View v, MotionEvent event) {
        if (pageIndicators == null) {
            return false;
        }
        // Only dots other than the shown page react, using the selected drawable as a hover
        // highlight and the normal one on exit; true marks the event handled.
        int index = (Integer) v.getTag();
        if (index != currentPage) {
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                pageIndicators[index].setBackgroundResource(R.drawable.page_indicator_small_selected);
            } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                pageIndicators[index].setBackgroundResource(R.drawable.page_indicator_small_normal);
            } else {
                SystemUiHelper.logInfo(TAG, "onHover: else branch");
            }
            return true;
        }
        return false;
    }

    /**
     * Marks dot page as selected and the rest normal; the previous and next slots get their arrow
     * drawables only when a move that way exists, and every branch sets them GONE.
     */
    private void updatePageIndicators(int page) {
        if (pageIndicators == null) {
            return;
        }
        for (int i = 0; i < pageCount; i++) {
            if (i == page) {
                pageIndicators[i].setBackgroundResource(R.drawable.page_indicator_small_selected);
            } else {
                pageIndicators[i].setBackgroundResource(R.drawable.page_indicator_small_normal);
            }
        }
        if (page > 0) {
            pageIndicators[pageCount].setBackgroundResource(R.drawable.start_up_window_dotleft_icon);
            pageIndicators[pageCount].setVisibility(View.GONE);
        } else {
            pageIndicators[pageCount].setVisibility(View.GONE);
        }
        if (page < pageCount - 1) {
            pageIndicators[pageCount + 1].setBackgroundResource(R.drawable.start_up_window_dotright_icon);
            pageIndicators[pageCount + 1].setVisibility(View.GONE);
        } else {
            pageIndicators[pageCount + 1].setVisibility(View.GONE);
        }
    }

    /**
     * Needs onFinishInflate to have found both arrows. With one page both are disabled; otherwise
     * left needs a page before and right a page after, so 3 pages on page 0 enables only right.
     */
    public void updateArrowStates() {

        if (pageCount > 1 && currentPage > 0) {
            leftArrow.setEnabled(true);
        } else {
            leftArrow.setEnabled(false);
        }
        if (pageCount > 1 && currentPage < pageCount - 1) {
            rightArrow.setEnabled(true);
        } else {
            rightArrow.setEnabled(false);
        }
    }

    /**
     * Each mouse callback forwards to the delegate from setMouseTouchDelegate and returns false
     * when none is set.
     */
    @Override
    public boolean onMouseDown(MotionEvent event, View view) {
        if (mouseTouchListener == null) {
            return false;
        }
        return mouseTouchListener.onMouseDown(event, view);
    }

    @Override
    public boolean onMouseScroll(MotionEvent event, View view) {
        if (mouseTouchListener == null) {
            return false;
        }
        return mouseTouchListener.onMouseScroll(event, view);
    }

    @Override
    public boolean onMouseFling(MotionEvent e1, MotionEvent e2,
                                float velocityX, float velocityY, View view) {
        if (mouseTouchListener == null) {
            return false;
        }
        return mouseTouchListener.onMouseFling(e1, e2, velocityX, velocityY, view);
    }

    @Override
    public boolean onMouseClick(MotionEvent event, View view) {
        if (mouseTouchListener == null) {
            return false;
        }
        return mouseTouchListener.onMouseClick(event, view);
    }

    @Override
    public boolean onMouseUp(MotionEvent event, View view) {
        if (mouseTouchListener == null) {
            return false;
        }
        return mouseTouchListener.onMouseUp(event, view);
    }

    @Override
    public void onMouseLongPress(MotionEvent event, View view) {
        if (mouseTouchListener != null) {
            mouseTouchListener.onMouseLongPress(event, view);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children; when it returns true the event stops
        // here and no child receives it.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Answers whether a tap falls inside the pager but outside every cell of the grid on the
     * current page.
     */
    private boolean isTouchOnEmptyPagerArea(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        Rect rect = new Rect();
        if (this.viewPager == null) {
            return false;
        }
        // The event and the pager hit rect are both in this view's coordinates, so a tap outside
        // the pager is never treated as empty space.
        this.viewPager.getHitRect(rect);
        if (!rect.contains(x, y)) {
            return false;
        }
        // check if touch on view pager's child
        ViewGroup displayingGridView = (GridViewDelegate) viewPager.findViewWithTag(viewPager.getCurrentItem());
        // The current grid is looked up by its page-index tag, and the tap is shifted into pager
        // coordinates before comparing it with each cell's hit rect.
        int pagerX = x - this.viewPager.getLeft();
        int pagerY = y - this.viewPager.getTop();
        // When no grid carries the tag the loop is skipped and the tap counts as empty, returning
        // true.
        if (displayingGridView != null) {

            int childCount = displayingGridView.getChildCount();
            Rect eachChildRect = new Rect();
            for (int index = 0; index < childCount; index++) {
                View currentChild = displayingGridView.getChildAt(index);
                currentChild.getHitRect(eachChildRect);
                if (eachChildRect.contains(pagerX, pagerY)) {
                    return false;
                }
            }
        } else {
            SystemUiHelper.logVerbose(TAG, "warning: displayingGridView is null");
        }
        return true;
    }

    /**
     * Padding of this view plus the pager's on each side, the pager adding zero before the first
     * layoutGrid.
     */
    public Rect getSpaceDelta() {
        Rect padding = new Rect();
        padding.left = getPaddingLeft() + (viewPager != null ? viewPager.getPaddingLeft() : 0);
        padding.top = getPaddingTop() + (viewPager != null ? viewPager.getPaddingTop() : 0);
        padding.right = getPaddingRight() + (viewPager != null ? viewPager.getPaddingRight() : 0);
        padding.bottom = getPaddingBottom() + (viewPager != null ? viewPager.getPaddingBottom() : 0);

        return padding;
    }

    public PagerViewDelegate getDragDelegate() {
        return dragDelegate;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getGridViewColoumCount() {
        return gridColumnCount;
    }

    /**
     * While a drag animation runs, the drag image's visibility is saved and the image hidden for
     * the parent layout pass; the saved value is put back afterwards, so the image ends the pass
     * as it began.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View dragView = null;
        int dragViewVisibility = View.GONE;
        if (dragDelegate != null && dragDelegate.isAnimating()) {
            dragView = dragDelegate.getDragImageView();
            if (dragView != null) {
                dragViewVisibility = dragView.getVisibility();
                // hide the drag image while the children are laid out
                dragView.setVisibility(View.GONE);
            }
        }

        super.onLayout(changed, l, t, r, b);

        if (dragView != null) {
            dragView.setVisibility(dragViewVisibility);
        }
    }
}
