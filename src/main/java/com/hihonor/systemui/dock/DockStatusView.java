/*
 * Builds the dock's status area. onFinishInflate finds the child views, attaches click and mouse
 * handlers, and decides whether the scrawl (notepad) entry is shown. Two broadcast receivers keep
 * the battery percentage and the scrawl entry current; they are registered in onAttachedToWindow
 * and unregistered in onDetachedFromWindow, so every attach must be paired with a detach. Many
 * handlers call into the Dock passed to setDock, which also forwards it to MoreView, so setDock
 * has to run before any click, notification or refresh call reaches those handlers. Mouse
 * callbacks turn up, long-press and scroll events into clicks, which then reach onClick or the
 * status-area listeners.
 */
package com.hihonor.systemui.dock;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.hardware.input.InputManager;
import android.os.BatteryManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.hihonor.android.content.pm.PackageManagerEx;
import com.hihonor.android.hardware.input.InputManagerEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.MouseViewCallback;
import com.hihonor.systemui.base.MouseViewTouchListener;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.taskview.TaskViewManager;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.text.NumberFormat;

public class DockStatusView extends LinearLayout implements View.OnClickListener {
    /**
     * Log tag used for every message written by this view and its inner receivers.
     */
    private static final String DOCK_STATUS_AREA = "DockStatusArea";

    /**
     * Calendar package tried first when the clock is clicked.
     */
    private static final String CALENDAR_ID = "com.android.calendar";

    /**
     * Fallback calendar package, used only when CALENDAR_ID is not both a system app and
     * available.
     */
    private static final String CALENDAR_ID_NEW = "com.hihonor.calendar";

    /**
     * The scrawl entry stays usable while this package or NOTEPAD_ID_OTHER is available.
     */
    private static final String NOTEPAD_ID = "com.hihonor.notepad";

    private static final String NOTEPAD_ID_OTHER = "com.example.android.notepad";

    /**
     * Registered for package added and removed broadcasts on the "package" scheme, and acts only
     * when the changed package is one of the two notepad ids.
     */
    public class AppChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String packageName;
            if (context == null) {
                SystemUiHelper.logWarn(DOCK_STATUS_AREA, "BatteryTracker received a null intent");
                return;
            }

            // The package name is the scheme-specific part of the data URI, so
            // "package:com.hihonor.notepad" yields NOTEPAD_ID. A missing intent or data gives a
            // name that matches neither id, so nothing changes.
            if (intent == null || intent.getData() == null) {
                packageName = "";
            } else {
                packageName = intent.getData().getSchemeSpecificPart();
            }

            if (NOTEPAD_ID.equals(packageName)
                    || NOTEPAD_ID_OTHER.equals(packageName)) {
                // Both packages are checked again whatever was changed, so removing one notepad
                // keeps the entry visible while the other is still available. Unlike
                // onFinishInflate, no system-app check is made here.
                boolean newPackage =
                        PackageManagerEx.isPackageAvailable(
                                DockStatusView.this.context.getPackageManager(),
                                NOTEPAD_ID);
                boolean oldPackage =
                        PackageManagerEx.isPackageAvailable(
                                DockStatusView.this.context.getPackageManager(),
                                NOTEPAD_ID_OTHER);
                if (newPackage || oldPackage) {
                    DockStatusView.this.scrawlLayout.setVisibility(View.VISIBLE);
                } else {
                    DockStatusView.this.scrawlLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Receives ACTION_BATTERY_CHANGED and recomputes the battery percentage text; any other action
     * is ignored.
     */
    private final class BatteryReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                SystemUiHelper.logWarn(DOCK_STATUS_AREA, "BatteryTracker received a null intent");
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                SystemUiHelper.logVerbose(DOCK_STATUS_AREA, "warning: getAction is null");
                return;
            }

            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A copy is kept because updateBatteryLevel reads its extras from this field, not
                // from the broadcast.
                DockStatusView.this.batteryIntent = new Intent(intent);
                SystemUiHelper.logVerbose(DOCK_STATUS_AREA, "onReceive BatteryTracker action:" + action);
                DockStatusView.this.updateBatteryLevel();
            }
        }

        private BatteryReceiver() {

        }
    }

    public DockStatusView(Context context) {
        this(context, null);
    }

    public DockStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private LinearLayout systemIconLayout;

    private DockWifiView wifiView;

    private DockBatteryView batteryView;

    private SoundView soundView;

    private View baseView;

    private HwTextView clockTextView;

    private View clockView;

    private View keyboardBaseLayout;

    private HwImageView imeImageView;

    private HwImageView audioImageView;

    private HwImageView scrawlImageView;

    private LinearLayout scrawlLayout;

    private AppChangeReceiver appChangeReceiver;

    private View tabletLayout;

    private HwImageView tabletBack;

    private HwImageView tabletHome;

    private HwImageView tabletRecent;

    private MoreView moreView;

    /**
     * Last loaded IME icon. refreshImeIcon tints it again without reloading it from the other
     * package.
     */
    private Drawable iconDrawable;

    /**
     * Set only through setDock and null until then. Most handlers dereference it without a check.
     */
    Dock dock;

    Context context;

    /**
     * Created once together with the view and reused on every attach. appChangeReceiver, by
     * contrast, is created anew on each attach.
     */
    private BatteryReceiver batteryReceiver = new BatteryReceiver();

    /**
     * Null until the first battery broadcast arrives; updateBatteryLevel logs and returns while it
     * is null.
     */
    private Intent batteryIntent = null;

    private HwTextView batteryLevelText;

    /**
     * Clock click handler: it closes the other dock surfaces first and then launches a calendar.
     */
    private OnClickListener clockClickListener =
            new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view == null) {
                        SystemUiHelper.logWarn(DockStatusView.DOCK_STATUS_AREA, "mOnClickListener : view is null");
                        return;
                    }

                    if (view.getId() == R.id.dock_status_area_clock) {
                        dock.getNotifyEntry().hideNotificationCenter();
                        dock.cancelStartup();
                        dock.getAppPanel().dismissAll();

                        // A calendar package is chosen only when it is both a system app and
                        // available. For example, if only CALENDAR_ID_NEW passes both checks,
                        // setPackage receives CALENDAR_ID_NEW.
                        boolean hasCalendarInSystemApp =
                                WhiteListUtils.isSystemApp(
                                        DockStatusView.this.context, CALENDAR_ID);
                        boolean canCalendarUsable = false;
                        if (hasCalendarInSystemApp) {
                            canCalendarUsable =
                                    PackageManagerEx.isPackageAvailable(
                                            DockStatusView.this.context.getPackageManager(),
                                            CALENDAR_ID);
                        }

                        boolean hasCalendarNewInSystemApp =
                                WhiteListUtils.isSystemApp(
                                        DockStatusView.this.context, CALENDAR_ID_NEW);
                        boolean canCalendarNewUsable = false;
                        if (hasCalendarNewInSystemApp) {
                            canCalendarNewUsable =
                                    PackageManagerEx.isPackageAvailable(
                                            DockStatusView.this.context.getPackageManager(),
                                            CALENDAR_ID_NEW);
                        }

                        Intent cameraIntent = new Intent();
                        cameraIntent.addCategory("android.intent.category.LAUNCHER");
                        if (canCalendarUsable) {
                            cameraIntent.setPackage(CALENDAR_ID);
                        } else if (canCalendarNewUsable) {
                            cameraIntent.setPackage(CALENDAR_ID_NEW);
                        } else {
                            // With no package set, the intent carries only the LAUNCHER category
                            // and the NEW_TASK flag. When nothing resolves, the
                            // ActivityNotFoundException is caught below.
                            SystemUiHelper.logInfo(DOCK_STATUS_AREA, "launcher calendar : else branch");
                        }
                        // NEW_TASK is required because the activity is started from a view's
                        // context, which need not be an Activity.
                        cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            DockStatusView.this.context.startActivity(cameraIntent);
                        } catch (ActivityNotFoundException ev) {
                            SystemUiHelper.logWarn(DOCK_STATUS_AREA, "Calendar ActivityNotFoundException warning: ");
                        }

                        Utils.reportHiViewEvent(6, DockStatusView.this.context, "");
                    }
                }
            };

    /**
     * Shared by the back, home and recent buttons. Up, long-press and scroll events all become
     * performClick, which reaches onClick because those buttons use this view as their click
     * listener. setPressed(false) clears the pressed look the mouse leaves behind. Down and fling
     * return false.
     */
    private MouseViewCallback tabletTouchListener =
            new MouseViewCallback() {
                @Override
                public boolean onMouseDown(MotionEvent event, View view) {
                    return false;
                }

                @Override
                public void onMouseLongPress(MotionEvent event, View view) {
                    onMouseClick(event, view);
                }

                @Override
                public boolean onMouseUp(MotionEvent event, View view) {
                    onMouseClick(event, view);
                    return true;
                }

                @Override
                public boolean onMouseClick(MotionEvent event, View view) {
                    if (view != null) {
                        view.performClick();
                        view.setPressed(false);
                    }
                    return true;
                }

                @Override
                public boolean onMouseScroll(MotionEvent event, View view) {
                    return onMouseClick(event, view);
                }

                @Override
                public boolean onMouseFling(
                        MotionEvent e1, MotionEvent e2, float v1, float v2, View view) {
                    return false;
                }
            };

    /**
     * Ignores which view was hit. Every click-like mouse event refreshes the notification center
     * through the dock and clears the pressed state of systemIconLayout.
     */
    private MouseViewCallback systemIconTouchListener =
            new MouseViewCallback() {
                @Override
                public boolean onMouseDown(MotionEvent event, View view) {
                    return false;
                }

                @Override
                public void onMouseLongPress(MotionEvent event, View view) {
                    onMouseClick(event, view);
                }

                @Override
                public boolean onMouseUp(MotionEvent event, View view) {
                    onMouseClick(event, view);
                    return true;
                }

                @Override
                public boolean onMouseClick(MotionEvent event, View view) {
                    DockStatusView.this.dock.getNotifyEntry().updateNotificationCenter();
                    DockStatusView.this.systemIconLayout.setPressed(false);
                    return true;
                }

                @Override
                public boolean onMouseScroll(MotionEvent event, View view) {
                    return onMouseClick(event, view);
                }

                @Override
                public boolean onMouseFling(
                        MotionEvent e1, MotionEvent e2, float v1, float v2, View view) {
                    return false;
                }
            };

    public HwTextView getClockTextView() {
        return this.clockTextView;
    }

    public DockBatteryView getDockBatteryView() {
        return this.batteryView;
    }

    public DockWifiView getDockWifiView() {
        return this.wifiView;
    }

    public SoundView getSoundView() {
        return this.soundView;
    }

    /**
     * Loads resId from pkgName's resources. The result is cached even when it is null, so a failed
     * load leaves the image and visibility as they were but clears the cache, and refreshImeIcon
     * then does nothing.
     */
    public final void setImeIcon(int resId, String pkgName) {
        if (this.imeImageView == null || pkgName == null) {
            return;
        }
        Drawable ic = Icon.createWithResource(pkgName, resId).loadDrawable(this.context);
        this.iconDrawable = ic;
        if (ic != null) {
            this.iconDrawable.setTint(context.getColor(R.color.dock_img_color_gray_8));
            this.imeImageView.setImageDrawable(this.iconDrawable);
            this.imeImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the tint color from resources again, so a changed color resource takes effect on the
     * cached icon.
     */
    public final void refreshImeIcon() {
        if (this.iconDrawable != null && this.imeImageView != null) {
            this.iconDrawable.setTint(this.context.getColor(R.color.dock_img_color_gray_8));
            this.imeImageView.setImageDrawable(this.iconDrawable);
        }
    }

    public final void hideImeIcon() {
        if (this.imeImageView != null) {
            this.imeImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards the dock to moreView once it has been inflated. onFinishInflate also passes
     * this.dock to moreView, so moreView receives the dock whichever of the two runs first.
     */
    public void setDock(Dock dock) {
        this.dock = dock;
        if (this.moreView != null) {
            this.moreView.setDock(dock);
        }
    }

    /**
     * Needs moreView, so it must only be called after inflation. notificationShown is stored as
     * the inverse of visible, and the hide task is posted only when visible is false; it runs
     * later on moreView's message queue.
     */
    protected final void setNotificationCenterVisible(boolean visible) {
        MoreView.NotificationCenterListener listener =
                (MoreView.NotificationCenterListener) this.moreView.getNotificationCenterListener();
        this.moreView.pendingNotificationId = -100000;
        this.moreView.notificationShown = !visible;
        if (this.moreView.notificationShown) {
            MoreView moreView2 = this.moreView;
            moreView2.post(new MoreViewHideTask(moreView2));
        }
    }

    /**
     * setImageResource loads a new drawable each time, so auto-mirroring is set again on every
     * drawable it loads.
     */
    public final void refreshToolIcons() {
        if (this.tabletBack != null) {
            this.tabletBack.setImageResource(R.drawable.tablet_mode_back);
            this.tabletBack.getDrawable().setAutoMirrored(true);
        }
        if (this.audioImageView != null) {
            this.audioImageView.setImageResource(R.drawable.ic_audio_select);
            this.audioImageView.getDrawable().setAutoMirrored(true);
        }
        if (this.scrawlImageView != null) {
            this.scrawlImageView.setImageResource(R.drawable.ic_dock_icon_scrawl);
            this.scrawlImageView.getDrawable().setAutoMirrored(true);
        }
    }

    /**
     * Reapplies icons and colors from current resources: it runs refreshToolIcons, reloads home
     * and recent without mirroring, recolors the battery text and the three divider lines, and
     * asks the audio window to refresh its theme.
     */
    public final void refreshTabletMode() {
        refreshToolIcons();
        if (this.tabletHome != null) {
            this.tabletHome.setImageResource(R.drawable.tablet_mode_home);
        }
        if (this.tabletRecent != null) {
            this.tabletRecent.setImageResource(R.drawable.tablet_mode_recent);
        }

        if (this.batteryLevelText != null) {
            this.batteryLevelText.setTextColor(
                    this.context
                            .getResources()
                            .getColor(R.color.dock_img_color_gray_8, null));
        }
        DockAudioWindow.getInstance(this.context).refreshTheme();
        ((HwImageView) findViewById(R.id.dock_status_line_1))
                .setBackgroundColor(this.context
                        .getResources()
                        .getColor(R.color.dock_status_area_line, null));
        ((HwImageView) findViewById(R.id.dock_status_line_2))
                .setBackgroundColor(this.context
                        .getResources()
                        .getColor(R.color.dock_status_area_line, null));
        ((HwImageView) findViewById(R.id.dock_status_line_3))
                .setBackgroundColor(this.context
                        .getResources()
                        .getColor(R.color.dock_status_area_line, null));
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state to the receiver straight away and the text fills in soon after attach.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.context.registerReceiver(
                this.batteryReceiver, batteryFilter, Context.RECEIVER_EXPORTED);

        // A new receiver is made on each attach; the field holds the instance onDetachedFromWindow
        // must unregister.
        this.appChangeReceiver = new AppChangeReceiver();
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        installFilter.addDataScheme("package");
        this.context.registerReceiver(
                this.appChangeReceiver, installFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Handles only the three tablet buttons, which are told apart by reference. While a task
     * preview is showing, a click only dismisses the preview and skips every dock call below.
     */
    @Override
    public final void onClick(View view) {
        if (TaskViewManager.getInstance().isPreviewShowing()) {
            TaskViewManager.getInstance().dismissAll();
            return;
        }

        if (view == this.tabletBack) {
            // A full key press: down, then up.
            sendTabletKey(KeyEvent.ACTION_DOWN);
            sendTabletKey(KeyEvent.ACTION_UP);
            this.dock.getAppPanel().dismissAll();
        } else if (view == this.tabletHome) {
            if (this.dock.getAppPanel().isShowing()) {
                // The toast appears only when the app panel was showing at the moment of the
                // click.
                Utils.showPcToast(this.context, R.string.has_return_to_desktop);
            }
            Utils.reportHiViewEvent(0, this.context, "");
            // A RemoteException from toggleHome is logged, and the panel is still dismissed
            // afterwards.
            try {
                HwPCManagerEx.toggleHome();
            } catch (RemoteException e) {
                SystemUiHelper.logWarn(DOCK_STATUS_AREA, "warning: happen an exception");
            }
            this.dock.getAppPanel().dismissAll();
            this.dock.cancelStartup();
        } else if (view == this.tabletRecent) {
            this.dock.getAppPanel().dismissAll();
            TaskViewManager.getInstance().onRemoteEvent(3);
        } else {
            SystemUiHelper.logInfo(DOCK_STATUS_AREA, "onClick : else branch.");
        }
        // Common tail for every click that did not return early, including unrecognized views.
        this.dock.cancelStartup();
        this.dock.getNotifyEntry().hideNotificationCenter();
    }

    /**
     * Unregisters both receivers from onAttachedToWindow. Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so this relies on a matching
     * attach.
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.context.unregisterReceiver(this.batteryReceiver);
        this.context.unregisterReceiver(this.appChangeReceiver);
    }

    /**
     * Every view is cast and dereferenced without a null check, so the layout must contain all
     * these ids.
     */
    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();

        this.systemIconLayout =
                (LinearLayout) findViewById(R.id.dock_status_area_system_icon_layout);
        this.baseView = findViewById(R.id.dock_status_area_base);
        this.systemIconLayout.setOnClickListener(new StatusClickListener(this));

        // The keyboard area click only closes the other dock surfaces.
        this.keyboardBaseLayout = findViewById(R.id.dock_status_area_keyboard_base_layout);
        ((LinearLayout) findViewById(R.id.dock_status_area_keyboard_layout))
                .setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DockStatusView.this.dock.cancelStartup();
                                DockStatusView.this.dock.getNotifyEntry().hideNotificationCenter();
                                DockStatusView.this.dock.getAppPanel().dismissAll();
                            }
                        });
        this.imeImageView = (HwImageView) findViewById(R.id.dock_status_area_ime_img);

        this.audioImageView = (HwImageView) findViewById(R.id.dock_status_area_audio_img);
        // The layout must provide a source drawable here; auto-mirroring flips it in right-to-left
        // locales.
        this.audioImageView.getDrawable().setAutoMirrored(true);

        this.scrawlImageView = (HwImageView) findViewById(R.id.dock_status_area_scrawl_img);
        this.scrawlImageView.getDrawable().setAutoMirrored(true);
        this.scrawlLayout = (LinearLayout) findViewById(R.id.dock_status_area_scrawl_layout);
        // The scrawl entry is hidden only when neither notepad is both a system app and available;
        // otherwise it keeps its visibility from the layout.
        boolean hasNewNotepadInSystemApp =
                WhiteListUtils.isSystemApp(
                        this.context, NOTEPAD_ID);
        boolean canNewNotepadUsable = false;
        if (hasNewNotepadInSystemApp) {
            canNewNotepadUsable =
                    PackageManagerEx.isPackageAvailable(
                            this.context.getPackageManager(),
                            NOTEPAD_ID);
        }

        boolean hasOldNotepadInSystemApp =
                WhiteListUtils.isSystemApp(
                        this.context, NOTEPAD_ID_OTHER);
        boolean canOldNotepadUsable = false;
        if (hasOldNotepadInSystemApp) {
            canOldNotepadUsable =
                    PackageManagerEx.isPackageAvailable(
                            this.context.getPackageManager(),
                            NOTEPAD_ID_OTHER);
        }

        if (!canNewNotepadUsable && !canOldNotepadUsable) {
            this.scrawlLayout.setVisibility(View.GONE);
        }
        // The launcher receives the flag computed here. AppChangeReceiver later changes the
        // entry's visibility but never this flag.
        this.scrawlLayout.setOnClickListener(new NotepadLauncher(this, canNewNotepadUsable));

        View audioBaseLayout = findViewById(R.id.dock_status_area_audio_base_layout);
        LinearLayout audioLayout = (LinearLayout) findViewById(R.id.dock_status_area_audio_layout);
        // isDialogShowing is read before the other surfaces are closed, so clicking while the
        // dialog is already showing does not call showDialog again.
        final DockAudioWindow audioWindow = DockAudioWindow.getInstance(this.context);
        audioWindow.setOutView(audioBaseLayout);
        audioLayout.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isDialogShowing = audioWindow.isDialogShowing();
                        DockStatusView.this.dock.cancelStartup();
                        DockStatusView.this.dock.getNotifyEntry().hideNotificationCenter();
                        DockStatusView.this.dock.getAppPanel().dismissAll();
                        if (!isDialogShowing) {
                            audioWindow.showDialog();
                        }
                    }
                });
        // The audio window also handles hovering over the audio area, and the base layout it uses
        // starts out hidden.
        audioLayout.setOnHoverListener(audioWindow);
        audioBaseLayout.setVisibility(View.GONE);

        new MouseViewTouchListener(this.systemIconLayout)
                .init(this.systemIconTouchListener);
        this.clockView = findViewById(R.id.dock_status_area_clock);
        this.clockTextView = (HwTextView) findViewById(R.id.dock_status_clock_hour_text);
        this.soundView = (SoundView) findViewById(R.id.dock_status_area_voice);
        this.clockView.setOnClickListener(this.clockClickListener);

        this.tabletLayout = findViewById(R.id.dock_panel_tablet_layout);
        this.tabletBack = (HwImageView) findViewById(R.id.dock_tablet_back);
        this.tabletBack.getDrawable().setAutoMirrored(true);
        this.tabletHome = (HwImageView) findViewById(R.id.dock_tablet_home);
        this.tabletRecent = (HwImageView) findViewById(R.id.dock_tablet_recent);

        // All three tablet buttons share one callback, so each gets the same mouse-to-click
        // mapping.
        new MouseViewTouchListener(this.tabletBack)
                .init(this.tabletTouchListener);
        new MouseViewTouchListener(this.tabletHome)
                .init(this.tabletTouchListener);
        new MouseViewTouchListener(this.tabletRecent)
                .init(this.tabletTouchListener);

        this.tabletBack.setOnClickListener(this);
        this.tabletHome.setOnClickListener(this);
        this.tabletRecent.setOnClickListener(this);

        // At this point setLightsOn touches only fields already assigned above, and it also sets
        // the lights state on the audio window.
        setLightsOn(true);
        this.wifiView = (DockWifiView) findViewById(R.id.dock_status_area_dock_wifi_view);
        this.moreView = (MoreView) findViewById(R.id.dock_status_area_moreview);
        this.batteryLevelText = (HwTextView) findViewById(R.id.battery_layout_level_value);
        this.batteryView = (DockBatteryView) findViewById(R.id.dock_battery_view);
        // Passes the dock as it is now, which is null if setDock has not run yet; setDock forwards
        // it later.
        this.moreView.setDock(this.dock);
    }

    /**
     * Builds a BACK key event that uses the current uptime as both its down time and event time,
     * with no repeat or meta state, the virtual keyboard device id, and flags marking a system
     * virtual key. It targets the default display, or 0 when there is no window manager, and is
     * injected asynchronously, so the call returns without waiting. Callers send DOWN and then UP
     * for a full press.
     */
    public final void sendTabletKey(int action) {
        long now = SystemClock.uptimeMillis();
        KeyEvent key = new KeyEvent(now, now,
                action, KeyEvent.KEYCODE_BACK, 0,
                0, KeyCharacterMap.VIRTUAL_KEYBOARD,
                0, KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY, InputDevice.SOURCE_KEYBOARD);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int displayId = windowManager!= null ? windowManager.getDefaultDisplay().getDisplayId() : 0;
        // The display id is set by method name through SystemUiHelper.invokeMethod rather than by a
        // direct call.
        SystemUiHelper.invokeMethod(key, "setDisplayId", new Class[]{int.class}, new Object[] {displayId});
        SystemUiHelper.logDebug(DOCK_STATUS_AREA, "TabletBack sendEvent: " + action);
        InputManagerEx.injectInputEvent((InputManager) context.getSystemService(Context.INPUT_SERVICE),
                key, InputManagerEx.getInjectInputEventModeAsync());
    }

    /**
     * Off swaps the tablet icons for the dot drawable, removes the tablet background, and makes
     * the base, keyboard and clock views INVISIBLE, which keeps their space so the layout does not
     * shift. On restores all of these. Each field is null-checked, so this can run before
     * inflation.
     */
    public void setLightsOn(boolean isOn) {
        DockAudioWindow instance = DockAudioWindow.getInstance(this.context);
        instance.setLightsOn(isOn);
        if (isOn) {
            if (this.tabletBack != null) {
                this.tabletBack.setImageResource(R.drawable.tablet_mode_back);
            }
            if (this.tabletHome != null) {
                this.tabletHome.setImageResource(R.drawable.tablet_mode_home);
            }
            if (this.tabletRecent != null) {
                this.tabletRecent.setImageResource(R.drawable.tablet_mode_recent);
            }
            if (this.baseView != null) {
                this.baseView.setVisibility(View.VISIBLE);
            }
            if (this.keyboardBaseLayout != null) {
                this.keyboardBaseLayout.setVisibility(View.VISIBLE);
            }
            if (this.clockView != null) {
                this.clockView.setVisibility(View.VISIBLE);
            }
            if (this.tabletLayout != null) {
                this.tabletLayout.setBackgroundResource(R.drawable.dock_tablet_mode_bg);
            }
        } else {
            if (this.tabletBack != null) {
                this.tabletBack.setImageResource(R.drawable.tablet_lights_dot);
            }
            if (this.tabletHome != null) {
                this.tabletHome.setImageResource(R.drawable.tablet_lights_dot);
            }
            if (this.tabletRecent != null) {
                this.tabletRecent.setImageResource(R.drawable.tablet_lights_dot);
            }
            if (this.baseView != null) {
                this.baseView.setVisibility(INVISIBLE);
            }
            if (this.keyboardBaseLayout != null) {
                this.keyboardBaseLayout.setVisibility(INVISIBLE);
            }
            if (this.clockView != null) {
                this.clockView.setVisibility(INVISIBLE);
            }
            if (this.tabletLayout != null) {
                this.tabletLayout.setBackground(null);
            }
        }
    }

    /**
     * Requires the view's dock to have been set.
     */
    public static void refreshNotifyEntry(DockStatusView statusView) {
        statusView.dock.getNotifyEntry().updateNotificationCenter();
    }

    /**
     * The local scale starts at 100 and ends as the displayed percent. For example, level 45 at
     * scale 50 gives 45*100/50 = 90, then 90/100.0 = 0.9, which formats as "90%" in an English
     * locale. Integer truncation turns 2 of 3 into 66.
     */
    public final void updateBatteryLevel() {
        if (this.batteryIntent == null) {
            SystemUiHelper.logWarn(DOCK_STATUS_AREA, "mBatteryIntent is null intent");
            return;
        }

        int scale = 100;
        int level;
        String valueText;
        try {
            // A scale of zero falls back to 100.
            int batteryScale = SystemUiHelper.getIntExtra(this.batteryIntent, BatteryManager.EXTRA_SCALE, 100) == 0
                    ? 100
                    : SystemUiHelper.getIntExtra(this.batteryIntent, BatteryManager.EXTRA_SCALE, 100);
            int rawLevel = SystemUiHelper.getIntExtra(this.batteryIntent, BatteryManager.EXTRA_LEVEL, 0);
            level = (int) ((rawLevel * 100.0f) / batteryScale);
        } catch (ClassCastException e) {
            // Extras of an unexpected type make the level fall back to 100.
            level = 100;
            SystemUiHelper.logWarn(DOCK_STATUS_AREA, "warning: ");
        }
        // An unknown status with a zero level is shown as full.
        if ((SystemUiHelper.getIntExtra(this.batteryIntent, BatteryManager.EXTRA_STATUS, 1) != 1) || (level != 0)) {
            scale = level;
        }
        valueText = NumberFormat.getPercentInstance().format(scale / 100.0d);
        SystemUiHelper.logVerbose(DOCK_STATUS_AREA, "update battery level:" + valueText);
        this.batteryLevelText.setText(valueText);
        postInvalidate();
    }
}
