/*
 * Adds a title row lazily: the first setTitle() inflates it and MenuPopup.setHeader() puts it
 * above the list; later calls only change its text, so no second row appears.
 */
package com.hihonor.systemui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hihonor.desktop.systemui.R;

/**
 * A menu popup with a bold title row above its items.
 */
public class ListMenuPopup extends MenuPopup {
    private View titleView;

    public ListMenuPopup(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        if (titleView == null) {
            titleView = LayoutInflater.from(context).inflate(R.layout.context_menu_title, null);
            setHeader(titleView);
        }
        ((TextView) titleView.findViewById(R.id.menu_item)).setText(title);
    }
}
