/*
 * Builds and shows a vertical popup menu of text rows at a screen position near an anchor view.
 * Callers collect the visible items from a MenuBuilder with addMenuItems, set the position with
 * setOffsetX and setOffsetY, then call show. On its first call, show builds the rows; on every
 * call it measures them and moves the position clear of the dock and the screen edges before
 * showing the popup. Tapping an enabled row calls the listener passed in and then dismisses the
 * popup, and Escape on a focused row also dismisses it.
 */
package com.hihonor.filemanager.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.view.menu.MenuBuilder;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.desktop.systemui.R;
import com.hihonor.launcher.presenters.PresenterCallbackAdapter;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class DesktopMenu {
    /**
     * Popup, scroll view and row container are created lazily by show and reused on later calls.
     */
    private HwPopupWindow popupWindow;

    private HwScrollView scrollView;

    private LinearLayout menuContainer;
    /**
     * Snapshots of the visible menu items in menu order; rows are built from this list only when
     * show first creates the scroll view.
     */
    private ArrayList<MenuItemData> menuItems = new ArrayList<>();
    private Context context;
    /**
     * Requested top-left position in pixels. show rewrites both values in place when it adjusts
     * the menu, so set them again before each show.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Measured size of the scroll view, recorded by show and used for the edge adjustments.
     */
    private int contentWidth;
    private int contentHeight;
    private View anchorView;
    /**
     * Read once from the layout direction at construction; it picks which horizontal adjustment
     * show applies.
     */
    private boolean rtl;
    private OnMenuItemClickListener listener;

    public DesktopMenu(Context context, View anchor, PresenterCallbackAdapter listener) {
        this.context = context;
        this.anchorView = anchor;
        this.listener = listener;
        this.rtl = context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Creates one row for an item, a text view inside a padded horizontal layout, and appends it
     * to menuContainer, which must already exist. Disabled items get the greyed text colour and no
     * click listener, and are neither enabled nor focusable, so they can't be tapped or reached by
     * key navigation.
     */
    private void addMenuItemView(MenuItemData item) {
        HwTextView title = new HwTextView(context);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Lets the text take its drawable state from the row, so the row's pressed and enabled
        // state reaches the text as well.
        title.setDuplicateParentStateEnabled(true);
        if (item.isEnabled()) {
            title.setTextColor(context.getResources().getColor(R.color.meun_title_color,
                    context.getTheme()));
        } else {
            title.setTextColor(context.getResources().getColor(R.color.meun_title_color_unable,
                    context.getTheme()));
        }
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX. getDimension already returns pixels, so the size
        // is applied without being scaled a second time.
        title.setTextSize(0,
                context.getResources().getDimension(R.dimen.default_menu_item_title_textSize));
        title.setText(item.getTitle());

        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final int extraPadding = (int) context.getResources().getDimension(
                R.dimen.default_menu_item_padding_start_end);
        final int topBottomPadding = (int) context.getResources().getDimension(
                R.dimen.default_menu_item_padding_top_bottom);
        final int minMenuWidth = (int) context.getResources().getDimension(
                R.dimen.default_menu_item_min_width);
        itemLayout.setPaddingRelative(extraPadding, topBottomPadding, extraPadding,
                topBottomPadding);
        // Rows are at least the configured minimum width, so short titles don't make a narrow
        // menu. The minimum height is cleared so that only the padding and the text set the
        // height.
        itemLayout.setMinimumWidth(minMenuWidth);
        itemLayout.setMinimumHeight(0);
        if (item.isEnabled()) {
            itemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissal is posted rather than done at once. The listener below therefore
                    // runs first, while the popup and the row view are still showing, and the
                    // popup closes on a later pass of the message loop.
                    v.postDelayed(new Runnable() {
                        public void run() {
                            dismiss();
                        }
                    }, 0);
                    listener.onItemClick(v, item);
                }
            });
        }

        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setGravity(Gravity.CENTER_VERTICAL);
        itemLayout.setBackground(context.getResources()
                .getDrawable(R.drawable.menu_list_item_selector, context.getTheme()));
        itemLayout.addView(title);
        // Every row, enabled or not, gets the shared Escape handler.
        itemLayout.setOnKeyListener(keyListener);
        itemLayout.setEnabled(item.isEnabled());
        itemLayout.setFocusable(item.isEnabled());
        menuContainer.addView(itemLayout);
    }

    /**
     * Closes the menu on the key-up of an Escape press that wasn't cancelled, and consumes that
     * event. Every other key returns false, so normal focus navigation keeps working.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        public final boolean onKey(View view, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ESCAPE && event.getAction() == KeyEvent.ACTION_UP
                    && !event.isCanceled()) {
                dismiss();
                return true;
            }
            return false;
        }
    };

    /**
     * Does nothing if show has never created the popup.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Only visible items are kept, and hidden ones get no row. Items added after the first show
     * never appear, because rows are built only when the scroll view is first created.
     */
    public void addMenuItems(MenuBuilder menu) {
        int itemCount = menu.size();
        for (int i = 0; i < itemCount; i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                menuItems.add(new MenuItemData(item));
            }
        }
    }

    /**
     * False until show has created the popup.
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setOffsetX(int positionX) {
        this.offsetX = positionX;
    }

    public void setOffsetY(int positionY) {
        this.offsetY = positionY;
    }

    /**
     * Builds the views once, measures them, creates or refreshes the popup, then adjusts offsetX
     * and offsetY before showing the menu at that position in the anchor's window.
     */
    public void show() {
        if (null != scrollView && scrollView.getChildCount() > 0) {
            scrollView.removeAllViews();
        }
        // First call only: picks the dark or light background from the dark_theme_enable flag and
        // builds one row per collected item.
        if (null == scrollView) {
            scrollView = new HwScrollView(context);
            if (context.getResources().getBoolean(R.bool.dark_theme_enable)) {
                scrollView.setBackground(context.getResources().getDrawable(
                        R.drawable.bt_bg_popupmenu_dark, context.getTheme()));
            } else {
                scrollView.setBackground(context.getResources().getDrawable(
                        R.drawable.bt_bg_popupmenu, context.getTheme()));
            }
            menuContainer = new LinearLayout(context);
            menuContainer.setOrientation(LinearLayout.VERTICAL);
            menuContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            menuContainer.setGravity(Gravity.CENTER_VERTICAL);
            scrollView.addView(menuContainer);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(lp);
            for (MenuItemData item : menuItems) {
                addMenuItemView(item);
            }
        }

        // Measures the content so that its measured width and height can size and place the popup
        // below.
        scrollView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if (null == popupWindow) {
            // The last argument makes the popup focusable, so it receives key events such as
            // Escape.
            popupWindow = new HwPopupWindow(scrollView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            // Without an Activity there is no activity window to attach to, so the popup is given
            // the system dialog window type.
            if (!(context instanceof Activity)) {
                popupWindow.setWindowLayoutType(
                        WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            }
            popupWindow.setTouchable(true);
            // Together with the transparent background drawable, outside touches let a tap outside
            // the menu dismiss it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            try {
                // Looked up by reflection. If the method is missing or fails, a warning is logged
                // and the menu is still shown.
                Method method = popupWindow.getClass().getMethod(
                        "setIsLaidOutInScreen", boolean.class);
                method.invoke(popupWindow, true);
            } catch (IllegalAccessException ignored) {
                Log.w("DesktopMenu", "setIsLaidOutInScreen IllegalAccessException");
            } catch (InvocationTargetException ignored) {
                Log.w("DesktopMenu", "setIsLaidOutInScreen InvocationTargetException");
            } catch (NoSuchMethodException ignored) {
                Log.w("DesktopMenu", "setIsLaidOutInScreen NoSuchMethodException");
            }
        } else {
            // Later calls reuse the popup and reattach the same scroll view.
            popupWindow.setContentView(scrollView);
        }

        popupWindow.update();
        contentWidth = scrollView.getMeasuredWidth();
        contentHeight = scrollView.getMeasuredHeight();
        // Set height of popupWindow.
        popupWindow.setHeight(contentHeight);

        // Adjust to prevent overlapping of dock.
        final int dockHeight = context.getResources().getDimensionPixelSize(
                R.dimen.hw_desktop_dock_height);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final int screenHeight = displayMetrics.heightPixels - dockHeight;
        int anchorHeight = offsetY;
        int contentHeightWithAnchor = contentHeight + anchorHeight;
        // The usable height excludes the dock at the bottom. A menu that would reach past it moves
        // up by the overflow, so its bottom edge sits on the dock's top. For example, screen 1080
        // with dock 80 gives 1000; offsetY 900 with content 300 reaches 1200, so offsetY becomes
        // 900 - 200 = 700.
        if (contentHeightWithAnchor > screenHeight) {
            // Adjust to suitable when content is overlap the dock widget.
            offsetY = anchorHeight - (contentHeightWithAnchor - screenHeight);
        }

        // Adjust to prevent being out of screen.
        if (!rtl && (offsetX + contentWidth) > displayMetrics.widthPixels) {
            // Adjust to suitable when the content is out of screen by the right side.
            offsetX -= contentWidth;
        }
        // Left to right, a menu that would run past the right edge opens to the left of the point
        // instead. For example, width 1920 with offsetX 1800 and content 250 reaches 2050, so
        // offsetX becomes 1550. Right to left, the menu shifts left by its width whenever offsetX
        // is at least that width, and otherwise stays where it is.
        if (rtl && (contentWidth <= offsetX)) {
            // In RTL, shift the menu left by its width when there is room for it.
            offsetX -= contentWidth;
        }

        // Popup the menu.
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, offsetX, offsetY);
    }
}
