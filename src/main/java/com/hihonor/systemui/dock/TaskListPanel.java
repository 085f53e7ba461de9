/*
 * Popup menu listing the recent tasks behind a dock entry, built from the stack ids of the given
 * AppEntry list. The constructor collects the ids. init then inflates one row for each task that
 * HwPCManagerEx reports, labels it with the task description or the resolved activity label, and
 * tags it with the task id. showAtView computes an anchor at the given view and adds a
 * display-sized system dialog window holding the menu and a pointer image. Choosing a row moves
 * that task and dismisses the popup, as does tapping elsewhere in the window, and dismiss notifies
 * the WindowClosedListener, which is the AppPanel by default.
 */
package com.hihonor.systemui.dock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.app.HwRecentTaskInfoEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;

public class TaskListPanel extends LinearLayout implements View.OnClickListener {
    private ActivityManager activityManager;
    /**
     * Screen x of the anchor view's horizontal center, mirrored in RTL; anchorY is the view's
     * screen top, clamped to the display height in addWindow.
     */
    private int anchorX;
    private int anchorY;
    private Context context;
    /**
     * Read in init; it selects both the menu background and the pointer drawable.
     */
    private boolean darkTheme;
    /**
     * Display-sized root added to the WindowManager; it holds this panel and the pointer, and
     * dismiss removes it.
     */
    private RelativeLayout container;
    // 0: not hovered, 1: hover entered, 2: hover moving
    private int hoverState;
    private LayoutInflater layoutInflater;
    private LinearLayout menuContainer;
    private WindowClosedListener windowListener;
    private WindowManager windowManager;
    /**
     * Stack ids in list order; init walks them backwards, so rows appear in reverse list order.
     */
    private final int[] taskIds;
    /**
     * Prevents showAtView from adding the window twice and dismiss from removing a window that was
     * never added.
     */
    private boolean showing = false;
    /**
     * Action 9 is HOVER_ENTER and 10 is HOVER_EXIT: the row text switches to the title color on
     * enter and back to the normal color on exit, and returning false leaves the event to other
     * handling.
     */
    private View.OnHoverListener itemHoverListener = new View.OnHoverListener() {

        @Override // android.view.View.OnHoverListener
        public final boolean onHover(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            if (action != 9) {
                if (action == 10) {
                    TaskListPanel.setItemHighlight(TaskListPanel.this, view, false);
                }
            } else {
                TaskListPanel.setItemHighlight(TaskListPanel.this, view, true);
            }
            return false;
        }
    };
    /**
     * Action 7 is HOVER_MOVE; hoverState is what the constructor's handler checks before
     * dismissing.
     */
    private View.OnHoverListener panelHoverListener = new View.OnHoverListener() {

        @Override // android.view.View.OnHoverListener
        public final boolean onHover(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            if (action != 7) {
                if (action != 9) {
                    if (action == 10) {
                        TaskListPanel.this.hoverState = 0;
                    }
                } else {
                    TaskListPanel.this.hoverState = 1;
                }
            } else {
                TaskListPanel.this.hoverState = 2;
            }
            return false;
        }
    };

    interface WindowClosedListener {
        void onWindowClosed(TaskListPanel taskListPanel);
    }

    public TaskListPanel(Context context2, ArrayList arrayList, AppPanel appPanel) {
        super(context2);
        int i = 0;
        // Message 1 dismisses the panel only when hoverState is 0, meaning the pointer is not over
        // it.
        new Handler(Looper.getMainLooper()) {

            @Override // android.os.Handler
            public final void handleMessage(Message message) {
                if (message.what == 1 && TaskListPanel.this.hoverState == 0) {
                    TaskListPanel.this.dismiss();
                }
            }
        };
        // The owning AppPanel becomes the default close listener; setWindowListener can replace
        // it.
        this.windowListener = appPanel;
        // A null list yields no ids, so the menu is built with no rows.
        if (arrayList == null) {
            this.taskIds = new int[0];
        } else {
            int size = arrayList.size();
            this.taskIds = new int[size];
            while (i < size) {
                this.taskIds[i] = ((AppEntry) arrayList.get(i)).getStackId();
                i++;
            }
        }
        // init must run after taskIds is filled, since it creates one row per id.
        init(context2);
    }

    /**
     * A null view is ignored; otherwise the view must contain a menu_item text view.
     */
    static void setItemHighlight(TaskListPanel taskListPanel, View view, boolean z) {
        if (view != null) {
            HwTextView hwTextView = (HwTextView) view.findViewById(R.id.menu_item);
            if (z) {
                hwTextView.setTextColor(taskListPanel.context.getResources().getColor(R.color.context_menu_title_color));
            } else {
                hwTextView.setTextColor(taskListPanel.context.getResources().getColor(R.color.context_menu_item_normal_text_color));
            }
        }
    }

    /**
     * Adds the popup window: the panel is placed so that its bottom edge sits on anchorY, and the
     * pointer image is centered on anchorX just above that line.
     */
    private void addWindow(Context context2) {
        this.windowManager = (WindowManager) this.context.getSystemService(WindowManager.class);
        int width = this.windowManager.getDefaultDisplay().getWidth();
        int height = this.windowManager.getDefaultDisplay().getHeight();
        // Raw pixel sizes used as measure specs have zero mode bits, which means UNSPECIFIED, so
        // the panel measures to its natural size.
        measure(width, height);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        // Format 1 is PixelFormat.RGBA_8888.
        layoutParams.format = 1;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.width = width;
        layoutParams.height = height;
        this.container = new RelativeLayout(this.context);
        this.windowManager.addView(this.container, layoutParams);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        layoutParams2.width = measuredWidth;
        layoutParams2.height = measuredHeight;
        int i = this.anchorX;
        int halfWidth = measuredWidth / 2;
        // Center the menu over the anchor unless it would run past the right edge
        if (width - i - halfWidth >= 0) {
            // Left clamp: anchorX 50 with a 200-wide panel gives max(0, 50 - 100) = 0.
            layoutParams2.setMarginStart(Math.max(0, i - halfWidth));
        } else {
            // Right-aligned case: width 1920, anchorX 1900 and panel width 200 give 1920 - 1900 -
            // 100 < 0, so the start margin is 1720.
            layoutParams2.setMarginStart(width - measuredWidth);
        }
        // Clamping keeps the panel's bottom edge on the display; the clamped value is also stored
        // back into the field.
        if (this.anchorY > height) {
            this.anchorY = height;
        }
        layoutParams2.topMargin = this.anchorY - measuredHeight;
        this.container.addView(this, layoutParams2);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
        Drawable drawable = null;
        if (this.darkTheme) {
            drawable = this.context.getResources().getDrawable(R.drawable.dock_ime_point_dark, null);
        } else {
            drawable = this.context.getResources().getDrawable(R.drawable.dock_ime_point, null);
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // The pointer is centered on anchorX and raised by its own height plus the
        // dock_ime_point_bottom_margin dimension.
        layoutParams3.setMarginStart(this.anchorX - (intrinsicWidth / 2));
        layoutParams3.topMargin = this.anchorY - intrinsicHeight;
        layoutParams3.topMargin -= this.context.getResources().getDimensionPixelSize(R.dimen.dock_ime_point_bottom_margin);
        HwImageView hwImageView = new HwImageView(this.context);
        hwImageView.setImageDrawable(drawable);
        this.container.addView(hwImageView, layoutParams3);
        // Clicks that reach the container, anywhere outside a row, close the popup.
        this.container.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                TaskListPanel.this.dismiss();
            }
        });
    }

    /**
     * On a null context it returns early, leaving the panel empty and context unset.
     */
    private void init(Context context2) {
        if (context2 == null) {
            SystemUiHelper.logWarn("TaskListPanel", "warning: context is null");
            return;
        }
        this.context = context2;
        setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        setOnHoverListener(this.panelHoverListener);
        // Orientation 1 is VERTICAL.
        setOrientation(1);
        this.darkTheme = context2.getResources().getBoolean(R.bool.dark_theme_enable);
        if (this.darkTheme) {
            setBackground(context2.getResources().getDrawable(R.drawable.bt_bg_popupmenu_dark, null));
        } else {
            setBackground(context2.getResources().getDrawable(R.drawable.bt_bg_popupmenu, null));
        }
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) context2.getSystemService(WindowManager.class);
        }
        if (this.activityManager == null) {
            this.activityManager = (ActivityManager) context2.getSystemService(ActivityManager.class);
        }
        this.layoutInflater = (LayoutInflater) context2.getSystemService(LayoutInflater.class);
        View inflate = this.layoutInflater.inflate(R.layout.dock_scroll_menu, null);
        this.menuContainer = (LinearLayout) inflate.findViewById(R.id.dock_scroll_menu_contain_layout);
        for (int length = this.taskIds.length - 1; length >= 0; length--) {
            try {
                HwRecentTaskInfoEx recentTaskInfo = HwPCManagerEx.getHwRecentTaskInfo(this.taskIds[length]);
                // A task that the PC manager cannot find, or reports as empty, gets no row.
                if (recentTaskInfo != null && !recentTaskInfo.isEmpty()) {
                    String str = null;
                    if (recentTaskInfo.getDescription() != null) {
                        str = recentTaskInfo.getDescription().toString();
                    } else {
                        Intent intent = new Intent(recentTaskInfo.getBaseIntent());
                        PackageManager packageManager = context2.getPackageManager();
                        // -2097153 clears FLAG_ACTIVITY_RESET_TASK_IF_NEEDED (0x200000) and
                        // 268435456 sets FLAG_ACTIVITY_NEW_TASK before the intent is resolved for
                        // its label.
                        intent.setFlags((intent.getFlags() & -2097153) | 268435456);
                        ResolveInfo resolveActivity = packageManager.resolveActivity(intent, 0);
                        if (resolveActivity != null) {
                            str = resolveActivity.activityInfo.loadLabel(packageManager).toString();
                        }
                    }
                    // Without a description or a resolvable activity the label stays null, but the
                    // row is still added.
                    int id = recentTaskInfo.getId();
                    View inflate2 = this.layoutInflater.inflate(R.layout.context_menu_item, null);
                    inflate2.setOnClickListener(this);
                    inflate2.setOnHoverListener(this.itemHoverListener);
                    // onClick reads this task id back from the tag.
                    inflate2.setTag(Integer.valueOf(id));
                    ((HwTextView) inflate2.findViewById(R.id.menu_item)).setText(str);
                    this.menuContainer.addView(inflate2);
                }
            } catch (RemoteException unused) {
                SystemUiHelper.logWarn("TaskListPanel", "warning: happen an exception");
            }
        }
        // The inflated menu is added even when no rows were created.
        addView(inflate);
    }

    /**
     * Clears the flag before notifying the listener, so a listener that calls dismiss again finds
     * nothing to do; children are removed before the window itself.
     */
    public final void dismiss() {
        if (this.showing) {
            this.container.removeAllViews();
            this.windowManager.removeView(this.container);
            this.showing = false;
            WindowClosedListener windowClosedListener = this.windowListener;
            if (windowClosedListener != null) {
                windowClosedListener.onWindowClosed(this);
            }
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Views without an Integer tag are ignored; only rows built by init carry one.
        if (view != null && (view.getTag() instanceof Integer)) {
            Integer num = (Integer) view.getTag();
            // The tagged task is moved through ActivityManagerEx with type 0 and a final argument
            // of 1, and then the popup closes.
            ActivityManagerEx.moveTaskByType(this.context, num.intValue(), 0, null, 1);
            dismiss();
        }
    }

    public void setWindowListener(WindowClosedListener windowClosedListener) {
        this.windowListener = windowClosedListener;
    }

    public final void showAtView(View view) {
        if (view == null) {
            SystemUiHelper.logWarn("TaskListPanel", "warning: showAtView view is null");
            return;
        }
        // anchorY is the view's screen top and anchorX its center, e.g. a screen left of 400 and a
        // width of 80 give 440.
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        this.anchorY = iArr[1];
        this.anchorX = (view.getRight() - view.getLeft()) / 2;
        this.anchorX += iArr[0];
        // In RTL, anchorX is mirrored against the display width, e.g. 440 on a 1920-wide display
        // becomes 1480, to match the start margin used in addWindow.
        if (Utils.isLayoutRtl(this.context)) {
            int width = ((WindowManager) this.context.getSystemService(WindowManager.class)).getDefaultDisplay().getWidth();
            this.anchorX = width - this.anchorX;
        }
        // A second call while the popup is showing only recomputes the anchor; the window that is
        // already shown is not moved.
        if (!this.showing) {
            addWindow(this.context);
            this.showing = true;
        }
    }
}
