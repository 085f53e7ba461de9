/*
 * Shows an app's label as a small popup above a dock icon, with a pointer image, inside a
 * full-screen overlay window added through WindowManager. showTip computes the anchor from the
 * icon's screen position, adds the overlay on first use and afterwards reuses it, updating the
 * text and laying it out again. hideTip only hides the overlay, while removeWindow detaches it and
 * resets layoutParams, tipLayout and shown, so the next showTip adds a fresh window.
 */
package com.hihonor.systemui.dock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class DockAppTipWindow extends LinearLayout {
    /**
     * Horizontal center of the anchored icon on screen, mirrored in RTL layouts.
     */
    private int anchorX;

    /**
     * Top edge of the icon on screen; the tip's bottom edge is placed here.
     */
    private int anchorY;

    private Context context;

    private LayoutInflater inflater;

    private RelativeLayout tipLayout;

    private HwTextView menuItem;

    private WindowManager windowManager;

    WindowManager.LayoutParams layoutParams = null;

    /**
     * Set once layoutTip has filled the overlay; removeWindow does nothing while it is false.
     */
    private boolean shown = false;

    private boolean darkTheme = false;

    /**
     * DockAppTipWindow 构造方法
     */
    public DockAppTipWindow(AppIcon parent) {
        super(parent != null ? parent.getContext() : null);
        // A null parent skips init, leaving context, windowManager and menuItem null.
        if (parent != null) {
            this.context = parent.getContext();
            init(parent);
        }
    }

    private void init(AppIcon parent) {
        setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        setOrientation(VERTICAL);
        // dark_theme_enable picks the dark popup background here and the dark pointer drawable in
        // layoutTip.
        this.darkTheme = this.context.getResources().getBoolean(R.bool.dark_theme_enable);
        if (this.darkTheme) {
            setBackground(this.context.getResources().getDrawable(R.drawable.bt_bg_popupmenu_dark, null));
        } else {
            setBackground(this.context.getResources().getDrawable(R.drawable.bt_bg_popupmenu, null));
        }
        Utils.copyFontScale(this.context, getResources());
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        }
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String name = String.valueOf(parent.getLabelName());
        View menuView = this.inflater.inflate(R.layout.context_menu_item, null);
        this.menuItem = (HwTextView) menuView.findViewById(R.id.menu_item);
        this.menuItem.setGravity(Gravity.CENTER);
        this.menuItem.setText(name);
        addView(menuView);
    }

    private void addWindow(Context context) {
        // The overlay window is created only once; later calls go straight to layoutTip. It spans
        // the full physical display, takes neither focus nor touch, and has its origin at
        // top-left.
        if (this.layoutParams == null) {
            this.layoutParams = new WindowManager.LayoutParams();
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
            WindowManager.LayoutParams layoutParams2 = this.layoutParams;
            layoutParams2.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            layoutParams2.format = 1;
            layoutParams2.gravity = Gravity.TOP | Gravity.START;
            int xSize = this.windowManager.getDefaultDisplay().getMode().getPhysicalWidth();
            this.layoutParams.width = xSize;
            int ySize = this.windowManager.getDefaultDisplay().getMode().getPhysicalHeight();
            this.layoutParams.height = ySize;
            this.tipLayout = new RelativeLayout(this.context);
            this.windowManager.addView(this.tipLayout, this.layoutParams);
        }
        layoutTip();
    }

    private void layoutTip() {
        int xSize = this.windowManager.getDefaultDisplay().getMode().getPhysicalWidth();
        int ySize = this.windowManager.getDefaultDisplay().getMode().getPhysicalHeight();
        // This view is removed and re-added on each layout because a view can have only one
        // parent, then measured with the display size values before it is placed.
        this.tipLayout.removeAllViews();
        measure(xSize, ySize);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        layoutParams2.width = width;
        layoutParams2.height = height;
        int startLeft = this.anchorX;
        int oldCenterX = width / 2;
        // Centers the tip on anchorX, clamped at 0 on the left; if its right half would pass the
        // screen edge, it sits flush right instead. E.g. screen 2560, tip 200 wide, anchorX 2500:
        // 2560 - 2500 - 100 = -40, so the margin is 2360; anchorX 50 gives max(0, -50) = 0.
        if (xSize - startLeft - oldCenterX >= 0) {
            layoutParams2.setMarginStart(Math.max(0, startLeft - oldCenterX));
        } else {
            layoutParams2.setMarginStart(xSize - width);
        }
        // anchorY is capped at the screen height, and the tip's bottom edge sits on it.
        if (ySize < this.anchorY) {
            this.anchorY = ySize;
        }
        layoutParams2.topMargin = this.anchorY - height;
        this.tipLayout.addView(this, layoutParams2);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
        Drawable drawable = null;
        if (this.darkTheme) {
            drawable = this.context.getResources().getDrawable(R.drawable.dock_ime_point_dark, null);
        } else {
            drawable = this.context.getResources().getDrawable(R.drawable.dock_ime_point, null);
        }
        int ww = drawable.getIntrinsicWidth();
        int hh = drawable.getIntrinsicHeight();
        // The pointer is centered on anchorX, and its bottom sits dock_ime_point_bottom_margin
        // above anchorY.
        layoutParams3.setMarginStart(this.anchorX - (ww / 2));
        layoutParams3.topMargin = (this.anchorY - hh) - this.context.getResources().getDimensionPixelSize(R.dimen.dock_ime_point_bottom_margin);
        AppCompatImageView point = new HwImageView(this.context);
        point.setImageDrawable(drawable);
        this.tipLayout.addView(point, layoutParams3);
        // The click listener on the overlay hides the tip without removing the window.
        this.tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                DockAppTipWindow.this.hideTip();
            }
        });
        this.shown = true;
    }

    public final void hideTip() {
        RelativeLayout relativeLayout = this.tipLayout;
        if (relativeLayout != null) {
            relativeLayout.setVisibility(GONE);
        }
    }

    public final void removeWindow() {
        if (this.shown) {
            this.tipLayout.removeAllViews();
            try {
                this.windowManager.removeView(this.tipLayout);
            } catch (IllegalArgumentException e) {
                SystemUiHelper.logWarn("DockAppTipWindow", "remove view has an Exception " + e);
            }
            this.tipLayout = null;
            this.shown = false;
            this.layoutParams = null;
        }
    }

    public void showTip(AppIcon appIcon) {
        if (appIcon == null) {
            SystemUiHelper.logWarn("DockAppTipWindow", "showTip appIcon is null");
            return;
        }
        int[] loc = new int[2];
        appIcon.getLocationOnScreen(loc);
        this.anchorY = loc[1];
        int i = loc[0];
        // Anchor X is the icon's screen left plus half its width, e.g. left 300 and width 80 give
        // 340; in RTL it is mirrored as the physical width minus that value.
        this.anchorX = i + ((appIcon.getRight() - appIcon.getLeft()) / 2);
        if (Utils.isLayoutRtl(this.context)) {
            this.anchorX = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMode().getPhysicalWidth() - this.anchorX;
        }
        // On first use or after removeWindow, the overlay is created and laid out showing the
        // label set in init. Otherwise the text is updated, a hidden overlay is shown again, and
        // the layout is redone.
        if (this.layoutParams == null || this.tipLayout == null) {
            addWindow(appIcon.getContext());
            return;
        }
        this.menuItem.setText(appIcon.getLabelName());
        this.tipLayout.setVisibility(VISIBLE);
        layoutTip();
    }
}
