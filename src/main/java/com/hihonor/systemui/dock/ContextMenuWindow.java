/*
 * Builds and shows a dock context menu for one app icon as a full-screen system dialog overlay.
 * Constructing it with an AppIcon fills the rows: one row per running task window or a clickable
 * title, an optional fullscreen or window toggle, a lock or unlock entry, and an exit entry, each
 * tagged with an Integer. showAtView takes an anchor point from the clicked view and adds the
 * overlay, which holds the menu, a pointer image and a touch handler. A click maps the row tag to
 * a MenuItemClickListener callback and then dismisses the menu, which removes the overlay and
 * notifies the MenuClosedListener.
 */
package com.hihonor.systemui.dock;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.app.HwRecentTaskInfoEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.HwPCStatusBar;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * The view itself is the menu panel: a vertical LinearLayout whose single child menuContainer
 * holds every row, and it is the click listener for all rows except task rows.
 */
public class ContextMenuWindow extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ContextMenuWindow";
    /**
     * Falls back to a literal package name when the constant is empty; it is compared in init to
     * disable the unlock row for that app on non-pad desktops.
     */
    private static final String voicePackageName = TextUtils.isEmpty(GtaPkgNameConstant.GTA_PACKAGE_NAME_VASSITANT) ? "com.hihonor.magicvoice" : GtaPkgNameConstant.GTA_PACKAGE_NAME_VASSITANT;
    private AppIcon appIcon;
    Context context;
    private int endPaddingPx;
    private Handler handler;
    private boolean hasIndent;
    /**
     * Screen coordinates set by showAtView: anchorX is the horizontal center of the anchor view,
     * mirrored in RTL, and anchorY its top edge, which addWindow clamps to the screen height.
     */
    private int anchorX;
    private int anchorY;
    private LayoutInflater inflater;
    private MenuClosedListener menuListener;
    private LinearLayout menuContainer;
    protected MenuItemClickListener menuItemClickListener;
    /**
     * Guards showAtView and dismiss so the overlay is added at most once and removed only after it
     * was added.
     */
    private boolean showing;
    private int startPaddingPx;
    private LinearLayout scrollContainer;
    private HwTextView titleView;
    /**
     * The app label, used for the title row and as fallback text for a task row with no better
     * name.
     */
    private CharSequence title;

    /**
     * Full-screen container added to the WindowManager; it owns both this menu and the pointer
     * image, so removing it takes both off screen.
     */
    private RelativeLayout imageParent;

    private WindowManager windowManager;
    private boolean isDarkTheme;

    /**
     * onClick selects the callback by row tag: 0 lock or unlock, 1 vertical, 2 tablet, 3 exit, 4
     * title, 5 fullscreen, 6 new window, 7 relaunch. Rows built in init use only tags 0, 3, 4 and
     * 5.
     */
    public interface MenuItemClickListener {
        void onAppToVerticalClick(AppIcon appIcon);

        void onApplyTabletClick(AppIcon appIcon);

        void onExitClick(AppIcon appIcon);

        void onFullscreenClick(AppIcon appIcon);

        void onLockUnlockClick(AppIcon appIcon);

        void onNewWindow(AppIcon appIcon);

        void onRelaunchApp(AppIcon appIcon);

        void onTitleClick(AppIcon appIcon);
    }

    /**
     * Called from dismiss after the overlay has been removed but before showing is cleared, so
     * isShowing still returns true inside the callback.
     */
    interface MenuClosedListener {
        void onMenuClosed(ContextMenuWindow contextMenuWindow);
    }

    public ContextMenuWindow(Context context) {
        super(context);
        this.showing = false;
        this.isDarkTheme = false;
        this.handler = new Handler();
        this.hasIndent = false;
        this.startPaddingPx = 0;
        this.endPaddingPx = 0;
        init(context);
    }
    /**
     * The menu must be measured before it is attached, because its measured width and height
     * decide where it is placed relative to the anchor.
     */
    private void addWindow(Context context) {
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = HwPCStatusBar.getScreenWidth();
        int screenHeight = HwPCStatusBar.getScreenHeight();
        this.measure(screenWidth, screenHeight);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // The overlay covers the whole screen so that a touch anywhere outside the menu lands on
        // imageParent.
        wlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        wlp.format = PixelFormat.RGBA_8888;
        wlp.gravity = Gravity.START | Gravity.TOP;
        wlp.width = screenWidth;
        wlp.height = screenHeight;
        wlp.setTitle("PCContextMenuWindow");
        imageParent = new RelativeLayout(this.context);
        windowManager.addView(imageParent, wlp);

        // The menu sits centered above the anchor view
        RelativeLayout.LayoutParams cpParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int contextWindowWidth = this.getMeasuredWidth();
        int contextWindowHeight = this.getMeasuredHeight();
        cpParam.width = contextWindowWidth;
        cpParam.height = contextWindowHeight;
        // Centers the menu on anchorX and clamps the left edge at zero. Example: anchorX 500 with
        // width 300 gives a start margin of 350; anchorX 100 gives -50, so the margin becomes 0.
        if (this.anchorX - (contextWindowWidth / 2) >= 0) {
            cpParam.setMarginStart(this.anchorX - (contextWindowWidth / 2));
        } else {
            cpParam.setMarginStart(0);
        }
        // The menu's bottom edge sits on anchorY, so clamping anchorY keeps the bottom on screen.
        // Example: anchorY 1040 and height 400 give a top margin of 640.
        if (screenHeight < this.anchorY) {
            this.anchorY = screenHeight;
        }
        cpParam.topMargin = this.anchorY - contextWindowHeight;
        imageParent.addView(this, cpParam);

        // The pointer image picks its drawable by theme, is centered on anchorX and ends
        // marginBottom above anchorY. Example: height 20, margin 8 and anchorY 1040 give a top
        // margin of 1012. It is added after the menu, so it is drawn over it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable drawable = null;
        if (isDarkTheme) {
            drawable = this.context.getResources().getDrawable(R.drawable.dock_ime_point_dark, null);
        } else {
            drawable = this.context.getResources().getDrawable(R.drawable.dock_ime_point, null);
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        int marginBottom = this.context.getResources().getDimensionPixelSize(R.dimen.dock_ime_point_bottom_margin);
        params.setMarginStart(this.anchorX - (imageWidth / 2));
        params.topMargin = this.anchorY - imageHeight - marginBottom;
        AppCompatImageView shadowImage = new HwImageView(this.context);
        shadowImage.setImageDrawable(drawable);
        imageParent.addView(shadowImage, params);
        // Any touch on the full-screen overlay closes the menu
        imageParent.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }
    /**
     * Appends a full-width line (-1 is MATCH_PARENT) to menuContainer, so dividers appear in the
     * order they are called.
     */
    private void addDivider() {
        View line = new View(this.context);
        LayoutParams params = new LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.dock_menu_line_height));
        line.setBackgroundColor(context.getResources().getColor(R.color.menu_list_line, null));
        this.menuContainer.addView(line, params);
    }

    /**
     * Needs appIcon and title set beforehand. Rows are appended in this order: task section or
     * title, divider, fullscreen toggle, lock or unlock, then divider and exit.
     */
    private void init(Context context) {
        this.context = context;
        // -2 is WRAP_CONTENT; the same params object is given to this view and to menuContainer.
        LayoutParams params = new LayoutParams(-2, -2);
        params.bottomMargin = 10;
        isDarkTheme = this.context.getResources().getBoolean(R.bool.dark_theme_enable);
        SystemUiHelper.logInfo(TAG, "init: mIsDarkTheme = " + isDarkTheme);
        setLayoutParams(params);
        // 1 is LinearLayout.VERTICAL.
        setOrientation(1);
        if (isDarkTheme) {
            setBackground(this.context.getResources().getDrawable(R.drawable.bt_bg_popupmenu_dark, null));
        } else {
            setBackground(this.context.getResources().getDrawable(R.drawable.bt_bg_popupmenu, null));
        }
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Resources resources = getResources();
        Utils.copyFontScale(this.context, resources);
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.menuContainer = new LinearLayout(this.context);
        this.menuContainer.setLayoutParams(params);
        this.menuContainer.setOrientation(1);
        addView(this.menuContainer);
        boolean isStartedTitle = false;
        int taskCount = this.appIcon.getTaskCount();
        // Clears the fullscreen flag on the shared AppIcon when no task runs, so both the toggle
        // row and the row indent depend on a running task.
        if (this.appIcon.isItemFullscreenShow() && taskCount == 0) {
            this.appIcon.setItemFullscreenShow(false);
        }
        // When the toggle row is present, every row gets extra start and end padding.
        this.hasIndent = this.appIcon.isItemFullscreenShow();
        // Converts 10 dp and 6 dp to rounded pixels. Example: at density 2.0, 10 × 2 + 0.5 = 20.5
        // gives 20 px and 6 × 2 + 0.5 = 12.5 gives 12 px.
        this.startPaddingPx = (int) ((this.context.getResources().getDisplayMetrics().density * 10.0f) + 0.5f);
        this.endPaddingPx = (int) ((this.context.getResources().getDisplayMetrics().density * 6.0f) + 0.5f);
        // The scroll section is inflated up front but attached only if at least one task row was
        // added.
        View scrollMenu = (MenuScrollLayout) this.inflater.inflate(R.layout.dock_scroll_menu, null);
        this.scrollContainer = (LinearLayout) scrollMenu.findViewById(R.id.dock_scroll_menu_contain_layout);
        // One scroll entry per running task; the plain title is shown when no task entry was added
        if (this.appIcon.getTaskCount() != 0) {
            int taskNum = this.appIcon.getTaskCount();
            HwRecentTaskInfoEx taskInfo = null;
            try {
                int i;
                for (i = 0; i < taskNum; i++) {
                    AppEntry applicationInfo = (AppEntry) this.appIcon.getTaskList().get(i);
                    int windowID = applicationInfo.getStackId();
                    // A stack id of -1 gets no row and does not set the flag.
                    if (windowID != -1.0f) {
                        taskInfo = HwPCManagerEx.getHwRecentTaskInfo(windowID);
                        String pkgName;
                        // Row text is chosen in order: the task description, else the name derived
                        // from the task's real activity, else the app title. Example: no
                        // description, a base intent present but no real activity gives null, so
                        // the title is used.
                        if (taskInfo != null && taskInfo.getDescription() != null) {
                            pkgName = taskInfo.getDescription().toString();
                        } else if (taskInfo == null || taskInfo.getBaseIntent() == null) {
                            pkgName = null;
                            SystemUiHelper.logWarn(TAG, "addScrollAppItem: no match any condition");
                        } else {
                            PackageManager pm = this.context.getPackageManager();
                            ComponentName componentName = taskInfo.getRealActivity();
                            if (componentName != null) {
                                // 128 is PackageManager.GET_META_DATA. A NameNotFoundException
                                // here leaves the whole loop.
                                ActivityInfo activityInfo = pm.getActivityInfo(componentName, 128);
                                pkgName = Utils.getOemName(this.context, activityInfo, pm);
                            } else {
                                pkgName = null;
                            }
                        }
                        if (pkgName == null) {
                            pkgName = this.title.toString();
                        }
                        // The flag is set only when a row was added for this entry.
                        if (!(taskInfo == null || taskInfo.isEmpty())) {
                            addScrollAppItem(taskInfo.getId(), pkgName);
                            isStartedTitle = true;
                        }
                    }
                }
                // The section and its divider are added once, after every task has been examined.
                if (isStartedTitle) {
                    this.menuContainer.addView(scrollMenu);
                    addDivider();
                }
            } catch (PackageManager.NameNotFoundException | RemoteException e) {
                SystemUiHelper.logWarn(TAG, "warning: " + e.toString());
                isStartedTitle = false;
            }
        }
        if (!isStartedTitle) {
            // The click listener goes on the text view, not on the inflated root, and tag 4 routes
            // it to onTitleClick.
            View title1 = this.inflater.inflate(R.layout.context_menu_title, null);
            this.titleView = (HwTextView) title1.findViewById(R.id.menu_item);
            this.titleView.setText(this.title);
            this.titleView.setTag(Integer.valueOf(4));
            this.titleView.setOnClickListener(this);
            this.menuContainer.addView(title1);
            if (this.hasIndent) {
                title1.setPadding(this.startPaddingPx + title1.getPaddingStart(), title1.getPaddingTop(), this.endPaddingPx + title1.getPaddingEnd(), title1.getPaddingBottom());
            }
            addDivider();
        }
        if (this.appIcon.isItemFullscreenShow()) {
            // The label offers the opposite of the current state: when fullscreen is checked, the
            // row offers window mode.
            addMenuItem(5, this.context.getResources().getString(this.appIcon.isItemFullscreenChecked() ? R.string.start_in_window_mode : R.string.start_in_fullscreen_mode), true);
        }
        // canPin is recomputed only when a launch activity name is known; otherwise the AppIcon
        // keeps its earlier value.
        if (this.appIcon.getAppLaunchActivityName() != null) {
            this.appIcon.setIsCanPin(this.appIcon.getAppLaunchActivityName().equals(this.appIcon.getMainActivityName()));
        }
        if (this.appIcon.isCanPin()) {
            if (this.appIcon.isPinedApp()) {
                // For the voice assistant app on a non-pad desktop, the unlock row is shown but
                // disabled.
                if (this.appIcon.getPackageName().equals(voicePackageName) && !Utils.isDesktopPad()) {
                    addMenuItem(0, this.context.getResources().getString(R.string.unlock_from_dock), false);
                } else {
                    addMenuItem(0, this.context.getResources().getString(R.string.unlock_from_dock), true);
                }
            } else {
                addMenuItem(0, this.context.getResources().getString(R.string.lock_to_dock), true);
            }
        }
        // Uses the task count read before the fullscreen flag was adjusted, so exit and its
        // divider appear only while tasks are running.
        if (taskCount > 0) {
            addDivider();
            addMenuItem(3, this.context.getResources().getString(R.string.exit_app), true);
        }
    }
    /**
     * The row tag holds the task id rather than a menu code, and its clicks go to
     * ScrollItemClickListener instead of onClick.
     */
    public final void addScrollAppItem(int taskId, String title1) {
        View scrollItem = this.inflater.inflate(R.layout.context_menu_title, null);
        TextView itemView = (HwTextView) scrollItem.findViewById(R.id.menu_item);
        scrollItem.setOnClickListener(new ScrollItemClickListener(this));
        scrollItem.setTag(Integer.valueOf(taskId));
        itemView.setText(title1);
        this.scrollContainer.addView(scrollItem);
        if (this.hasIndent) {
            scrollItem.setPadding(this.startPaddingPx + scrollItem.getPaddingStart(), scrollItem.getPaddingTop(), this.endPaddingPx + scrollItem.getPaddingEnd(), scrollItem.getPaddingBottom());
        }
    }
    /**
     * A disabled row gets a grey text color and still receives this listener, but a disabled view
     * does not fire click events.
     */
    public final void addMenuItem(int tag, String title1, boolean enable) {
        View menuItem = this.inflater.inflate(R.layout.context_menu_item, null);
        TextView itemView = (HwTextView) menuItem.findViewById(R.id.menu_item);
        itemView.setText(title1);
        menuItem.setTag(Integer.valueOf(tag));
        menuItem.setEnabled(enable);
        if (!enable) {
            itemView.setTextColor(getResources().getColor(R.color.context_menu_item_disable_color, null));
        }
        menuItem.setOnClickListener(this);
        this.menuContainer.addView(menuItem);
        if (this.hasIndent) {
            menuItem.setPadding(this.startPaddingPx + menuItem.getPaddingStart(), menuItem.getPaddingTop(), this.endPaddingPx + menuItem.getPaddingEnd(), menuItem.getPaddingBottom());
        }
    }
    /**
     * Calling it again is a no-op. removeAllViews detaches this menu from imageParent before the
     * window is removed.
     */
    public final void dismiss() {
        if (this.showing) {
            imageParent.removeAllViews();
            windowManager.removeView(imageParent);
            if (this.menuListener != null) {
                this.menuListener.onMenuClosed(this);
            }
            this.showing = false;
        }
    }
    public final boolean isShowing() {
        return this.showing;
    }
    /**
     * Example: a view at screen x 200 with width 80 gives anchorX 240; in RTL on a 1920 px screen
     * it becomes 1680. When the menu is already showing, the anchors are updated but the window is
     * not moved.
     */
    public final void showAtView(View view) {
        if (view == null) {
            SystemUiHelper.logWarn(TAG, "warning: showAtView view is null");
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        this.anchorY = location[1];
        this.anchorX = (view.getRight() - view.getLeft()) / 2 + location[0];
        if (Utils.isLayoutRtl(this.context)) {
            this.anchorX = HwPCStatusBar.getScreenWidth() - this.anchorX;
        }
        if (!this.showing) {
            addWindow(this.context);
            this.showing = true;
        }
    }
    @Override
    public final void onClick(View view) {
        // With no listener set, the early return also skips dismiss, so the menu stays open.
        if (this.menuItemClickListener == null || view == null) {
            SystemUiHelper.logWarn(TAG, "view or Clicklistener is null");
            return;
        }
        // Every row routed here carries an Integer tag from addMenuItem or the title row.
        switch (((Integer) view.getTag()).intValue()) {
            case 0:
                this.menuItemClickListener.onLockUnlockClick(this.appIcon);
                break;
            case 1:
                this.menuItemClickListener.onAppToVerticalClick(this.appIcon);
                break;
            case 2:
                this.menuItemClickListener.onApplyTabletClick(this.appIcon);
                break;
            case 3:
                this.menuItemClickListener.onExitClick(this.appIcon);
                break;
            case 4:
                this.menuItemClickListener.onTitleClick(this.appIcon);
                break;
            case 5:
                this.menuItemClickListener.onFullscreenClick(this.appIcon);
                break;
            case 6:
                this.menuItemClickListener.onNewWindow(this.appIcon);
                break;
            case 7:
                this.menuItemClickListener.onRelaunchApp(this.appIcon);
                break;
            default:
                break;
        }
        // The menu closes after any tagged click, including unknown tags.
        dismiss();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Posting the call delays the window removal until the current focus dispatch has
        // finished.
        if (!hasWindowFocus) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    dismiss();
                }
            });
        }
    }
    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnMenuListener(MenuClosedListener listener) {
        this.menuListener = listener;
    }
    /**
     * appIcon and title must be assigned before init, because init reads both.
     */
    public ContextMenuWindow(Context context, AppIcon appIcon) {
        super(context);
        this.showing = false;
        this.isDarkTheme = false;
        this.handler = new Handler();
        this.hasIndent = false;
        this.startPaddingPx = 0;
        this.endPaddingPx = 0;
        this.appIcon = appIcon;
        this.title = appIcon.getLabelName();
        init(context);
    }
}
