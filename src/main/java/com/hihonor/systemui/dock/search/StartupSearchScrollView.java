/*
 * A scroll view that shows search results as an app section and a file section, each a title above
 * a grid. The views are built into the inflated startup_search_base_layout when the view is
 * attached. setSearchData must be called before attachment; it stores the lists, the presence
 * flags and the layout mode that onAttachedToWindow reads. With no results, only the no-result
 * layout is shown. Detaching clears the stored lists, which are the caller's own list objects.
 */
package com.hihonor.systemui.dock.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.android.widget.HwGridView;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.MouseViewCallback;
import com.hihonor.systemui.dock.startup.AppBrowseView;
import com.hihonor.systemui.dock.startup.LargeStartUpItemSpec;
import com.hihonor.systemui.dock.startup.StartupWindowManager;
import com.hihonor.systemui.dock.startup.data.DisplayItem;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

public class StartupSearchScrollView extends HwScrollView {
    private Context context;
    private List<DisplayItem> apps;
    private List<FileProxy> files;
    /**
     * Bit 1 is set when apps were found and bit 16 when files were found.
     */
    private int resultFlags = 0;
    private int columnCount = 5;
    private boolean isLargeScreen = false;
    private MouseViewCallback browseView;
    /**
     * 0 for no results, 2 for exactly one section, 5 when both sections are shown with a
     * separator.
     */
    private int layoutMode;
    private String keyword;

    public StartupSearchScrollView(Context context) {
        this(context, null);
    }

    public StartupSearchScrollView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public StartupSearchScrollView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
    }

    /**
     * arrayList must not be null, since its size is read directly; list may be null and then
     * counts as no files.
     */
    public final void setSearchData(ArrayList arrayList, List list, int i, AppBrowseView appBrowseView,
                                    String str) {
        int i2;
        this.apps = arrayList;
        this.files = list;
        this.browseView = appBrowseView;
        this.columnCount = i;
        this.layoutMode = 0;
        this.resultFlags = 0;
        if (arrayList.size() != 0) {
            this.resultFlags |= 1;
        }
        List<FileProxy> list2 = this.files;
        if (list2 != null && list2.size() != 0) {
            this.resultFlags |= 16;
        }
        // Trace: apps and files give 2+2=4, which is bumped to 5. Apps only or files only give 2.
        // Neither gives 0.
        int i3 = this.resultFlags;
        if ((i3 & 1) != 0) {
            i2 = 2;
        } else {
            i2 = 0;
        }
        if ((i3 & 16) != 0) {
            i2 += 2;
        }
        // Both sections present: use the layout with a separator line
        if (i2 == 4) {
            i2++;
        }
        this.layoutMode = i2;
        // Large screens get 18 sp titles and full margins; other screens get 14 sp titles and
        // halved margins.
        this.isLargeScreen =
                StartupWindowManager.getCurrentWindow() instanceof LargeStartUpItemSpec;
        this.keyword = str;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This child must already exist, so the view has to be inflated from a layout containing
        // it before attachment.
        LinearLayout linearLayout = (LinearLayout) findViewById(
                R.id.startup_search_base_layout);
        // With neither flag set, only the no-result view is made visible and no grids are built.
        if ((this.resultFlags & 1) == 0 && (this.resultFlags & 16) == 0) {
            linearLayout.findViewById(R.id.startup_search_no_result_layout).setVisibility(View.VISIBLE);
            return;
        }
        if ((this.resultFlags & 1) != 0) {
            HwTextView hwTextView = new HwTextView(this.context);
            hwTextView.setText(this.context.getResources().getString(
                    R.string.startup_search_app_title));
            if (this.isLargeScreen) {
                hwTextView.setTextColor(this.context.getResources().getColor(
                        R.color.startup_search_small_title_color, null));
                // Unit 1 is TypedValue.COMPLEX_UNIT_SP.
                hwTextView.setTextSize(1, 18.0f);
            } else {
                hwTextView.setTextColor(this.context.getResources().getColor(
                        R.color.startup_search_small_title_color, null));
                hwTextView.setTextSize(1, 14.0f);
            }
            linearLayout.addView(hwTextView);
            HwGridView hwGridView = new HwGridView(this.context);
            hwGridView.setExtensible(true);
            hwGridView.setSelector(R.drawable.start_up_window_item_bg);
            hwGridView.setNumColumns(this.columnCount);
            // The adapter is given the full app list and its size as the item count.
            AppGridAdapter appGridAdapter = new AppGridAdapter(this.context, this.apps,
                    this.apps.size(), this.browseView, this.keyword);
            // The keyword highlight color is set only on non-large screens.
            if (!this.isLargeScreen) {
                appGridAdapter.setHighlightColor(this.context.getResources().
                        getColor(R.color.startup_search_small_title_color, null));
            }
            hwGridView.setAdapter(appGridAdapter);
            linearLayout.addView(hwGridView);
        }
        // The separator appears only in mode 5, that is, when both sections are shown.
        if (this.layoutMode == 5) {
            View view = new View(this.context);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(-1, 1);
            int dimensionPixelSize = this.context.getResources()
                    .getDimensionPixelSize(R.dimen.startup_search_large_top_padding);
            if (!this.isLargeScreen) {
                // For example, a 24 px dimension gives 12 px above and below the line on non-large
                // screens.
                dimensionPixelSize /= 2;
            }
            layoutParams.setMargins(0, dimensionPixelSize, 0, dimensionPixelSize);
            view.setLayoutParams(layoutParams);
            if (this.isLargeScreen) {
                view.setBackgroundColor(this.context.getResources().getColor(
                        R.color.startup_search_scroll_line_color_large, null));
            } else {
                view.setBackgroundColor(this.context.getResources().getColor(
                        R.color.startup_search_scroll_line_color, null));
            }
            linearLayout.addView(view);
        }
        if ((this.resultFlags & 16) == 0) {
            return;
        }
        // Full width, wrap-content height, with only a bottom margin under the file title.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        int dimensionPixelSize2 = this.context.getResources().
                getDimensionPixelSize(R.dimen.startup_search_large_file_bottom_margin);
        if (!this.isLargeScreen) {
            dimensionPixelSize2 /= 2;
        }
        layoutParams2.setMargins(0, 0, 0, dimensionPixelSize2);
        HwTextView hwTextView2 = new HwTextView(this.context);
        hwTextView2.setText(this.context.getResources().getString(
                R.string.startup_search_file_title));
        if (this.isLargeScreen) {
            hwTextView2.setTextColor(
                    this.context.getResources().getColor(R.color.startup_search_small_title_color,
                            null));
            hwTextView2.setTextSize(1, 18.0f);
        } else {
            hwTextView2.setTextColor(
                    this.context.getResources().getColor(R.color.startup_search_small_title_color,
                            null));
            hwTextView2.setTextSize(1, 14.0f);
        }
        linearLayout.addView(hwTextView2, layoutParams2);
        HwGridView hwGridView2 = new HwGridView(this.context);
        hwGridView2.setExtensible(true);
        // The file grid sets no column count and uses the file item selector rather than the app
        // one.
        hwGridView2.setAdapter(
                new FileSearchAdapter(this.context, this.files, this.browseView, this.keyword));
        hwGridView2.setSelector(R.drawable.startup_search_file_small_item_bg);
        linearLayout.addView(hwGridView2);
    }

    /**
     * The lists are cleared in place, so the caller's lists are emptied too. resultFlags and
     * layoutMode are left unchanged.
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.apps != null) {
            this.apps.clear();
        }
        if (this.files != null) {
            this.files.clear();
        }
    }
}
