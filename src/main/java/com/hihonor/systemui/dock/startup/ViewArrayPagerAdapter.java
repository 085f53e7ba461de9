/*
 * Pager adapter over a fixed copy of a View array. Each page is the view at its index. It is added
 * to the pager when instantiated and removed when destroyed. The page object is the view itself,
 * so isViewFromObject compares by identity.
 */
package com.hihonor.systemui.dock.startup;

import android.view.View;
import android.view.ViewGroup;

import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;
import com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager;

public final class ViewArrayPagerAdapter extends HwPagerAdapter {

    private View[] pageViews;

    public ViewArrayPagerAdapter(View[] viewArray) {
        if (viewArray.length == 0) {
            pageViews = new View[0];
        } else {
            pageViews = new View[viewArray.length];
            // Copies the array, so later changes to the caller's array do not change the pages.
            System.arraycopy(viewArray, 0, pageViews, 0, viewArray.length);
        }
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        if (viewGroup instanceof HwViewPager && i >= 0 && i < pageViews.length) {
            HwViewPager viewPager = (HwViewPager) viewGroup;
            View view = pageViews[i];
            viewPager.removeView(view);
        }
    }

    @Override
    public int getCount() {
        return pageViews.length;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        View view = null;
        if (pageViews.length > i) {
            view = pageViews[i];
        }
        // A view can have only one parent, so it is detached from any earlier pager before being
        // added.
        if (view != null && (view.getParent() instanceof HwViewPager)) {
            HwViewPager vp = (HwViewPager) view.getParent();
            vp.removeView(view);
        }
        if (viewGroup instanceof HwViewPager) {
            HwViewPager vp2 = (HwViewPager) viewGroup;
            vp2.addView(view);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
