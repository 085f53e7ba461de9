package com.hihonor.systemui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hihonor.desktop.systemui.R;

/**
 * A popup list of text items shown at a pointer position. A click on an item goes to the item
 * click listener and then dismisses the popup.
 */
public class MenuPopup extends PopupWindow {
    protected final Context context;

    private final LinearLayout content;

    private final ListView listView;

    private AdapterView.OnItemClickListener itemClickListener;

    public MenuPopup(Context context) {
        super(context);
        this.context = context;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(context.getResources().getBoolean(R.bool.dark_theme_enable)
                ? R.drawable.bt_bg_popupmenu_dark : R.drawable.bt_bg_popupmenu);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
            dismiss();
        });
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setItems(String[] items) {
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.context_menu_item, R.id.menu_item, items));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Puts a view (a title) above the items. */
    protected void setHeader(View header) {
        if (content.getChildCount() > 1) {
            content.removeViewAt(0);
        }
        content.addView(header, 0);
    }

    /**
     * Shows the menu with its corner at screen point (x, y), opening to the left or upwards when
     * the space to the right of or below the point is smaller than the menu.
     */
    public void showAt(View anchor, int x, int y, int spaceRight, int spaceBelow) {
        int width = measureContentWidth();
        // AT_MOST, as a ListView measured UNSPECIFIED counts only its first item
        content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().heightPixels,
                        View.MeasureSpec.AT_MOST));
        int height = content.getMeasuredHeight();
        setWidth(width);
        setHeight(height);
        int left = spaceRight < width ? x - width : x;
        int top = spaceBelow < height ? y - height : y;
        showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, Math.max(left, 0), Math.max(top, 0));
    }

    /** The widest item or header plus the background's padding; a ListView cannot wrap its items. */
    private int measureContentWidth() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0;
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(unspecified, unspecified);
            width = Math.max(width, item.getMeasuredWidth());
        }
        if (content.getChildCount() > 1) {
            View header = content.getChildAt(0);
            header.measure(unspecified, unspecified);
            width = Math.max(width, header.getMeasuredWidth());
        }
        return width + content.getPaddingLeft() + content.getPaddingRight();
    }
}
