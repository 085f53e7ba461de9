/*
 * Builds and drives the launcher desktop, a horizontally scrolling icon grid over a wallpaper
 * whose size is derived from the display. The constructor inflates the layout, wires a
 * LauncherPresenter to the recycler view, computes grid metrics in updateLayoutMetrics, registers
 * receivers and asks the presenter to refresh. The presenter answers through updateView, which
 * installs either the real adapter or an empty hidden one. In PC mode, screen and unlock
 * broadcasts swap between those adapters, so icons stay hidden while the keyguard is locked. Frame
 * selection and hit-testing map screen coordinates onto the column-major grid described by
 * rowCount and columnCount.
 */
package com.hihonor.launcher.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.common.frameselect.FrameSelectView;
import com.hihonor.common.views.PRecyclerView;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.dialogs.DismissDispatcher;
import com.hihonor.filemanager.dialogs.ScreenSizeSelectDialog;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.PcModeHelper;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.filemanager.receivers.LocalBroadcasts;
import com.hihonor.filemanager.services.ExplorerService;
import com.hihonor.launcher.adapters.ItemSpacingDecoration;
import com.hihonor.launcher.adapters.LauncherAdapter;
import com.hihonor.launcher.presenters.LauncherPresenter;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.PcNotchUtils;
import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class LauncherView implements LauncherViewListener,
    FrameSelectView.SelectionListener  {
    private static final String TAG = "LauncherView";
    /**
     * True while the empty hiddenAdapter is installed. It is compared with the lock state so that
     * repeated screen broadcasts do nothing.
     */
    private boolean hideIcons = false;
    private int columnCount;
    private Context context;
    /**
     * Latest list passed to updateView, already cut to getItemCount. hideIcons compares it by
     * reference with the adapter's list.
     */
    private List<FileSystemObject> data;
    private Display display;
    /**
     * Usable desktop area in pixels: the display size, turned to landscape in PC mode, minus the
     * dock height.
     */
    private Point displaySize;
    private int horizontalSpacing;
    private int verticalSpacing;
    private ItemSpacingDecoration itemDecoration;
    private LauncherAdapter adapter;
    private LauncherAdapter hiddenAdapter;
    private PRecyclerView recyclerView;
    private int rowCount;
    private LauncherPresenter presenter;
    private View rootView;
    private HwImageView wallpaperView;
    /**
     * Cell size after leftover space is spread out; posToIndex may reset both from the measured
     * recycler size.
     */
    private int itemHeight;
    private int itemWidth;
    /**
     * Lets posToIndex re-derive the cell size from the real measured view at most once.
     */
    private boolean needsMeasure = true;
    private Handler handler = new Handler();

    /**
     * Registered only in PC mode. Unlock shows the icons. Screen on or off re-reads the keyguard
     * state and hides or shows icons only when that state differs from hideIcons.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                LogUtils.logInfo(TAG, "onReceive received a null intent");
                return;
            }
            String action = intent.getAction();
            LogUtils.logInfo(TAG, "onReceive action = " + action);
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                hideIcons(LauncherView.this, false);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)
                   || Intent.ACTION_SCREEN_ON.equals(action)) {
                boolean inLockScreen = isInLockScreen();
                if (hideIcons == inLockScreen) {
                    return;
                }
                if (inLockScreen) {
                    hideIcons(LauncherView.this, true);
                } else {
                    hideIcons(LauncherView.this, false);
                }
            } else {
                LogUtils.logInfo(TAG, "unknown action.");
            }
        }
    };

    /**
     * Local broadcast that aborts an in-progress drag in the grid.
     */
    private BroadcastReceiver cancelPressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                LogUtils.logInfo(TAG, "intent is null.");
                return;
            }
            if (TextUtils.equals(intent.getAction(), "com.hihonor.desktop.systemui.action.CANCEL_LONG_PRESS")
                    && recyclerView != null) {
                recyclerView.cancelDragAndDrop();
            }
        }
    };

    public LauncherView(Context ctx, Display display2    ) {
        LogUtils.logInfo(TAG, "LauncherView +");
        context = ctx;
        display = display2;
        presenter = new LauncherPresenter(ctx, this);
        rootView =
            LayoutInflater.from(context).inflate(R.layout.desktop_layout, null);
        wallpaperView = rootView.findViewById(R.id.wallpaper_like);
        presenter.loadWallpaper();

        recyclerView = rootView.findViewById(R.id.rv_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.initialize(context,presenter);
        recyclerView.setOnKeyEventListener(presenter);
        recyclerView.setOnDragListener(presenter);

        if (DeviceUtils.isPcModeEnabled() && PcNotchUtils.isNotchDeviceInPcMode()) {
            // On notch devices in PC mode, the list gets notch padding before initView sets up its
            // views.
            PcNotchUtils.setNotchScreenViewPadding(context, recyclerView);
        }
        recyclerView.initView();

        // Metrics must exist before setDisplayMode, because getItemCount is rowCount times
        // columnCount and both are 0 until computed here.
        updateLayoutMetrics();
        DeviceUtils.setDisplayMode(getItemCount());
        /**
         * Use customize FrameSelectView
         */
        FrameSelectView select = new FrameSelectView(context,null);
        // The wrapper reports frame drags back through isEmptyAt and selectItemsInRect on this
        // object.
        select.wrapRecyclerView(recyclerView, this);
        if (DeviceUtils.isPcModeEnabled()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            // Registered only in PC mode; onDestroy unregisters it under the same condition.
            context.registerReceiver(screenReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hihonor.desktop.systemui.action.CANCEL_LONG_PRESS");
        /**
         * Register CancelPressReceiver
         */
        LocalBroadcastManager.getInstance(
            SystemUIApplication.getAppContext()).registerReceiver(
            cancelPressReceiver, intentFilter);
        if (DeviceUtils.isPcModeEnabled()) {
            /**
             *  initialize an empty desk used to hide icons.
             */
            hiddenAdapter = new LauncherAdapter(new ArrayList(10), this.presenter);
            // Starts hidden if the desktop is created while the keyguard is locked.
            hideIcons = isInLockScreen();
        }
        // The refresh is requested only after the adapters and flags exist, so updateView sees a
        // complete state.
        presenter.refreshDesktop();
        LogUtils.logInfo(TAG, "LauncherView -");
        // After two seconds, LauncherDelayedTask with action 1 runs checkFirstRun.
        handler.postDelayed(new LauncherDelayedTask(this, 1), 2000L);
    }

    public static void showTips(LauncherView launcherView) {
        ScreenSizeSelectDialog.sendShowTipsBroadcast(launcherView.context);
    }

    /**
     * Does nothing in PC mode or without manage-storage permission. The first-run flag is cleared
     * before the switch-mode dialog is shown, so that dialog appears only once; later runs show
     * the user guide instead.
     */
    public static void checkFirstRun(LauncherView launcherView) {
        if (DeviceUtils.isPcModeEnabled()) {
            return;
        }
        if (ExplorerService.hasManageStoragePermission(launcherView.context)) {
            LogUtils.logInfo(TAG, "LauncherView, hasStoragePermission.");
            if (PreferenceHelper.getBoolean(
                launcherView.context, "IS_FIRST_RUN", true)) {
                PreferenceHelper.putBoolean(
                    launcherView.context, "IS_FIRST_RUN", false);
                launcherView.showSwitchModeDialog();
            } else {
                launcherView.showUserGuide();
            }
        }
    }


    /**
     * Hiding swaps in the empty hiddenAdapter and leaves data alone. Showing first resyncs the
     * real adapter when its list is not the same object as data, such as a list received while
     * hidden, and then installs that adapter.
     */
    static void hideIcons(LauncherView launcherView, boolean z) {
        LogUtils.logInfo(TAG, "hideIcons hide = " + z);
        if (!z) {
            launcherView.hideIcons = false;
            List<FileSystemObject> list = null;
            LauncherAdapter launcherAdapter = launcherView.adapter;
            if (launcherAdapter != null) {
                list = launcherAdapter.getData();
            }
            LogUtils.logInfo(TAG, "hideIcons adapterList = " + list);
            if (list != launcherView.data) {
                LogUtils.logInfo(TAG, "hideIcons data changed");
                launcherView.updateView(launcherView.data);
            }
            launcherView.recyclerView.setAdapter(launcherView.adapter);
        } else {
            launcherView.hideIcons = true;
            launcherView.recyclerView.setAdapter(launcherView.hiddenAdapter);
        }
    }

    /**
     * Reached through onSwitchModeDialogDismiss: closing the switch-mode dialog moves on to the
     * user guide.
     */
    private void handleSwitchModeDismiss(DialogInterface
                                             dialogInterface) {
        showUserGuide();
    }

    /**
     * Derives grid geometry from the display, splitting width left over beyond whole items as
     * equal padding on both sides of each cell. Example: a width of 1920 and an item width of 200
     * give 9 columns, a cell width of 213 and a horizontal spacing of 6. A height of 1080 minus a
     * dock of 80 leaves 1000, and an item height of 150 gives 6 rows, a cell height of 166 and a
     * vertical spacing of 8.
     */
    private void updateLayoutMetrics() {
        displaySize = new Point();
        try {
            // Fills displaySize through WindowManagerEx. On failure it stays at 0,0 and the real
            // display size below is used instead.
            WindowManagerEx.getDisplaySize(0, display.getDisplayId(),displaySize);
        } catch (Exception ex) {
            LogUtils.logWarn(TAG, "getInitialDisplaySize error.");
        }
        if (displaySize.x == 0 || displaySize.y == 0) {
            display.getRealSize(displaySize);
        }
        // PC mode lays out for landscape, so a portrait reading is swapped.
        if (DeviceUtils.isPcModeEnabled() &&
            displaySize.x < displaySize.y) {
            int tmp = displaySize.x;
            displaySize.x = displaySize.y;
            displaySize.y = tmp;
        }

        int navHeight = context.getResources().getDimensionPixelSize(
            R.dimen.hw_desktop_dock_height);
        LogUtils.logInfo(TAG, displaySize.toString() + "; navHeight: " + navHeight);
        // The dock height is reserved at the bottom; the grid gets only the rest.
        displaySize.y -= navHeight;

        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        layoutParams.height = displaySize.y;
        recyclerView.setLayoutParams(layoutParams);

        int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.launcher_item_width);

        View item = LayoutInflater.from(context).inflate(R.layout.launcher_item, null);
        // -2 is WRAP_CONTENT, so this measures the item's natural height. A result of 0 falls back
        // to the dimension resource, and PC mode always overrides it with the pad height.
        item.measure(-2, -2);
        int itemHeight = item.getMeasuredHeight();

        if (itemHeight == 0) {
            itemHeight = context.getResources().getDimensionPixelSize(R.dimen.launcher_item_height);
        }
        if (DeviceUtils.isPcModeEnabled()) {
            itemHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.launcher_item_height_pad);
        }
        LogUtils.logInfo(TAG, "Item[w:" + itemWidth + "; h: " + itemHeight + "] is notch: "
                            + PcNotchUtils.isNotchDeviceInPcMode());
        int areaWidth = displaySize.x;
        if (DeviceUtils.isPcModeEnabled() && PcNotchUtils.isNotchDeviceInPcMode()) {
            int shadeWidth = PcNotchUtils.getAdapterNotchScreenShadeWidth(context);
            // The notch shade width is removed from both sides before columns are fitted.
            areaWidth = displaySize.x - shadeWidth * 2;
            columnCount = areaWidth / itemWidth;
            this.itemWidth = areaWidth / columnCount;
            horizontalSpacing = (this.itemWidth - itemWidth) / 2;
            // if mHorizontalSpacing is 0, re-calculate
            if (horizontalSpacing == 0) {
                // Example: an area of 1000 and an item width of 200 give 5 columns of exactly 200
                // with spacing 0. One column is dropped, leaving 4 columns of 250 with spacing 25.
                columnCount = columnCount - 1;
                this.itemWidth = areaWidth / columnCount;
                horizontalSpacing = (this.itemWidth - itemWidth) / 2;
            }
            LogUtils.logInfo(TAG, "initRecyclerViewLayout: the shadeWidth is " + shadeWidth + ", "
                + "adapter notch after: the mColCount is " + columnCount + ", the mItemWidth is "
                + this.itemWidth);
        } else {
            columnCount = displaySize.x / itemWidth;
            this.itemWidth = displaySize.x / columnCount;
            horizontalSpacing = (this.itemWidth - itemWidth) / 2;
        }

        // 间距小于2，横向Item数减1.
        if (horizontalSpacing < 2 && columnCount > 1) {
            columnCount = columnCount - 1;
            // Outside the notch branch, areaWidth equals displaySize.x, so both paths recompute
            // from the width they started with.
            this.itemWidth = areaWidth / columnCount;
            horizontalSpacing = (this.itemWidth - itemWidth) / 2;
        }

        int oldRowCount = rowCount;
        rowCount = displaySize.y / itemHeight;
        this.itemHeight = displaySize.y / rowCount;
        verticalSpacing = (this.itemHeight - itemHeight) / 2;

        // The layout manager is replaced only when the row count changes. It scrolls horizontally
        // with rowCount spans, so items fill each column top to bottom before moving right.
        if (rowCount != oldRowCount) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, rowCount, GridLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }

        // The decoration is added once and then updated in place, so spacing is never applied
        // twice.
        if (itemDecoration == null) {
            itemDecoration = new ItemSpacingDecoration(horizontalSpacing, verticalSpacing);
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            itemDecoration.setSpacing(horizontalSpacing, verticalSpacing);
        }
    }

    /**
     * @return 是否处于锁屏状态
     */
    private boolean isInLockScreen() {
        KeyguardManager keyguardManager =
            (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as unlocked.
        boolean isLocked = false;
        if (keyguardManager != null) {
            isLocked = keyguardManager.isKeyguardLocked();
        } else {
            LogUtils.logInfo(TAG, "keyguardManager is null");
        }
        LogUtils.logInfo(TAG, "isInLockScreen isLocked = " + isLocked);
        return isLocked;
    }


    /**
     * When overscan is available, tips are broadcast after three seconds through
     * LauncherDelayedTask action 0. Otherwise the screen-size dialog opens with the current
     * overscan mode. checkOverScan runs before the mode is queried.
     */
    private void showUserGuide() {
        boolean hasOverScan;

        PcModeHelper.checkOverScan();
        hasOverScan = PcModeHelper.hasOverScanMode();
        if (hasOverScan) {
            handler.postDelayed(new LauncherDelayedTask(this, 0), 3000);
        } else {
            int mode = PcModeHelper.getOverScanMode();
            ScreenSizeSelectDialog dialog = new ScreenSizeSelectDialog(context, mode);
            dialog.show();
        }
    }

    private void showSwitchModeDialog() {
        LogUtils.logInfo(TAG, "showSwitchModeDialog");
        final AlertDialog.Builder builder = Utils.getPcDialogBuilder(context);
        // Returns without showing anything if the builder, or below the dialog, cannot be made.
        if (builder == null) {
            LogUtils.logError(TAG, "showSwitchModeDialog: builder is null ");
            return;
        }
        View dialogTitle = View
            .inflate(context, R.layout.dialog_switch_mode_title, null);
        builder.setCustomTitle(dialogTitle);
        View dialogView = View
            .inflate(context, R.layout.dialog_switch_mode, null);
        builder.setView(dialogView);
        builder.setNegativeButton(R.string.button_known, null);
        builder.setOnDismissListener(new DismissDispatcher(1, this));
        Dialog dialog = builder.create();
        if (dialog == null) {
            LogUtils.logWarn(TAG, "SwitchModeDialog build failed.");
            return;
        }
        Window window = dialog.getWindow();
        // Without an Activity, the window gets an explicit system type and a transparent
        // background so it can be shown from this context.
        if (!(context instanceof Activity) && window != null) {
            window.setType(HwPCUtilsEx.getTypeBootProgress());
            window.setBackgroundDrawableResource(R.drawable.selector_trans);
        }
        dialog.show();
    }

    public final LauncherPresenter getPresenter() {
        return presenter;
    }

    /**
     * Grid capacity, 0 until updateLayoutMetrics runs; updateView truncates data to this size.
     */
    public final int getItemCount() {
        return rowCount * columnCount;
    }

    public final PRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public final View getRootView() {
        return rootView;
    }

    public final int getRowCount() {
        return rowCount;
    }

    public final HwImageView getWallpaperView() {
        return wallpaperView;
    }

    /**
     * A point counts as empty unless it lands on a visible grid cell and then on one of that
     * cell's children. Children are tested from the top-most down, with translations applied.
     * Invisible cells and the padding around a cell's children count as empty.
     */
    @Override
    public final boolean isEmptyAt(float f2, float f3) {
        LogUtils.logInfo(TAG, "Can toggle select");
        View tmp = recyclerView.findChildViewUnder(f2, f3);
        if (tmp == null || tmp.getVisibility() == View.VISIBLE) {
        } else {
            tmp = null;
        }

        if(tmp instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)tmp;
            // Converts the point to the cell's own coordinates, since child bounds are relative to
            // the cell.
            float perX = f2 - tmp.getLeft();
            float perY = f3 - tmp.getTop();
            View hit = null;

            LogUtils.logInfo(TAG, "findChildViewUnder");
            int count = viewGroup.getChildCount();
            for(int i = count -1 ;i >=0;i--) {
                View view  = viewGroup.getChildAt(i);
                float translateX = view.getTranslationX();
                float translateY = view.getTranslationY();
                if(perX >=  view.getLeft() + translateX
                    && perX <= view.getRight() + translateX
                    && perY >= view.getTop() + translateY
                    && perY <= view.getBottom() + translateY) {
                    hit = view;
                    break;
                }
            }
            tmp = hit;
        }
        return tmp == null;
    }

    /**
     * Normalises the two drag corners into a rectangle, collects the indices of visible recycler
     * children that intersect it, and hands them to the presenter. The indices are positions among
     * the currently laid-out child views, not adapter positions.
     */
    @Override
    public final void selectItemsInRect(float f2, float f3, float f4, float f5) {
        ArrayList<Integer> arrayList = new ArrayList(10);
        float left = f2 < f4 ? f2 : f4;
        float top = f3 < f5 ? f3 : f5;
        float right = !(f2 > f4) ? f4 : f2;
        float bottom = !(f3 > f5) ? f5 : f3;
        Rect rect =
            new Rect(
                (int) left, (int) top, (int) right, (int) bottom);
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            int i2 = 0;
            while (i2 < childCount) {
                View childAt = recyclerView.getChildAt(i2);
                if (childAt.getVisibility() == 0
                    && rect.intersects(childAt.getLeft(), childAt.getTop(), childAt.getRight(),
                        childAt
                            .getBottom())) {
                    arrayList.add(i2);
                }
                i2++;
            }
        }
        presenter.updateSelection(arrayList);
    }

    /**
     * Maps a point to an adapter index in the column-major grid. Example: with 5 rows and cells of
     * 100 by 120, point (250, 130) gives column 2 and row 1, so the index is 2*5+1 = 11. Points
     * past the last column or row clamp to it. In a right-to-left layout, x is first mirrored
     * against the measured width.
     */
    public final int posToIndex(int i, int i2) {
        int i3;
        LogUtils.logInfo(TAG, "posToIndex");
        // If the measured recycler size differs from displaySize, the cell size is recomputed once
        // from the measured size.
        if (needsMeasure
            && (recyclerView.getMeasuredHeight() != displaySize.y
            || recyclerView.getMeasuredWidth() != displaySize.x)) {
            itemWidth = this.recyclerView.getMeasuredWidth() / columnCount;
            itemHeight = this.recyclerView.getMeasuredHeight() / rowCount;
            needsMeasure = false;
        }
        View view = rootView;
        if (view == null || view.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
            i3 = i;
        } else {
            i3 = this.recyclerView.getMeasuredWidth() - i;
        }
        int i5 = i3 / itemWidth;
        int i6 = i2 / itemHeight;
        int i7 = columnCount;
        if (i5 >= i7 - 1) {
            i5 = i7 - 1;
        }
        int i8 = rowCount;
        if (i6 >= i8 - 1) {
            i6 = i8 - 1;
        }
        return (i5 * rowCount) + i6;
    }




    /**
     * Reloads the file list, watching and wallpaper on every resume. Outside PC mode it then shows
     * the switch-mode dialog once, or the user guide afterwards, like checkFirstRun but without
     * the permission check.
     */
    public final void onResume() {
        presenter.clearFileList();
        presenter.refreshDesktop();
        presenter.restartWatching();
        presenter.loadWallpaper();

        if (DeviceUtils.isPcModeEnabled()) {
            return;
        }
        if (PreferenceHelper.getBoolean(
            context, "IS_FIRST_RUN", true)) {
            PreferenceHelper.putBoolean(
                context, "IS_FIRST_RUN", false);
            showSwitchModeDialog();
        } else {
            showUserGuide();
        }
    }

    public final void onConfigurationChanged() {
        updateLayoutMetrics();
        // Cached item views were sized for the old metrics, so they are dropped. Clearing adapter
        // makes the next updateView build a new one.
        recyclerView.getRecycledViewPool().clear();
        adapter = null;
        presenter.refreshDesktop();
    }

    /**
     * Unregisters the receivers the constructor registered, using the same PC-mode condition, then
     * has the presenter commit.
     */
    public final void onDestroy() {
        if (DeviceUtils.isPcModeEnabled()) {
            context.unregisterReceiver(screenReceiver);
        }
        LocalBroadcasts.unregisterLocalReceiver(cancelPressReceiver);
        if (presenter != null) {
            presenter.commitOperator();
        }
    }

    /**
     * Takes the presenter's list, capped at grid capacity. The hidden adapter is shown on a first
     * run without manage-storage permission, or in PC mode while hideIcons is set; data is still
     * saved so hideIcons can restore it later. Otherwise the real adapter is created once and
     * later given new data.
     */
    public final void updateView(List<FileSystemObject> list) {
        data = list;
        if (data == null) {
            return;
        }


        // Example: with 30 cells and 45 files, the first 30 are kept. subList returns a view
        // backed by the presenter's list.
        if (getItemCount() <= data.size()) {
            data = data.subList(0, getItemCount());
        }

        //First use desktop, hide icons.
        boolean isFirstRun = PreferenceHelper.getBoolean(
            context, "IS_FIRST_RUN", true);
        boolean hasMgrPermission = ExplorerService.hasManageStoragePermission(context);
        if (isFirstRun && !hasMgrPermission) {
            LogUtils.logInfo(TAG, "First use desktop. Hide icon.");
            recyclerView.setAdapter(hiddenAdapter);
            return;
        }

        if (DeviceUtils.isPcModeEnabled()) {
            LogUtils.logInfo(TAG, "updateView mIsHideIcons = " + hideIcons);
            if (hideIcons) {
                recyclerView.setAdapter(hiddenAdapter);
                return;
            }
        }

        if (adapter == null) {
            adapter = new LauncherAdapter(data, presenter);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setNewData(data);
        }
    }

    public final void setWallpaper(Drawable drawable) {
        wallpaperView.setImageDrawable(drawable);
    }

    /**
     * Static bridge to the private dismiss handler.
     */
    public static void onSwitchModeDialogDismiss(LauncherView launcherView, DialogInterface dialogInterface) {
        launcherView.handleSwitchModeDismiss(dialogInterface);
    }
}
