/*
 * Runs the desktop-mode system UI: it adds a dock window, a top bar window and a notification
 * center panel with quick settings, and receives notifications through a listener registered as a
 * system service. Listener callbacks feed addNotification, updateNotificationContent and
 * removeNotificationByKey, which keep NotificationEntryManager up to date;
 * refreshNotificationViews then posts updateRefreshNotifications, which brings the container's
 * rows into line with the active entries. On a desktop pad, qualifying notifications also get a
 * floating banner, built from a second entry and row, inside a separate window that a timer, its
 * close button or a click removes. start must run before any of this, because it creates the
 * managers, windows and registrations that the other methods dereference; destroy undoes them.
 */
package com.hihonor.systemui;

import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.app.HwRecentTaskInfoEx;
import com.hihonor.android.app.NotificationEx;
import com.hihonor.android.app.StatusBarManagerEx;
import com.hihonor.android.app.admin.DevicePolicyManagerEx;
import com.hihonor.android.content.ContextEx;
import com.hihonor.android.content.pm.PackageManagerEx;
import com.hihonor.android.content.pm.UserInfoEx;
import com.hihonor.android.content.res.ConfigurationEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.os.UserManagerEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.provider.SettingsEx;
import com.hihonor.android.systemmanager.notificationmanager.HwNotificationListenerEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.services.ExplorerService;
import com.hihonor.launcher.activities.PermissionRequestActivity;
import com.hihonor.systemui.base.AppLabelMap;
import com.hihonor.systemui.base.HelpTipsManager;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.SharedPrefsHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.Dock;
import com.hihonor.systemui.dock.DockNotificationView;
import com.hihonor.systemui.dock.DockStatusView;
import com.hihonor.systemui.dock.PinnedAppStore;
import com.hihonor.systemui.dock.qs.QsHost;
import com.hihonor.systemui.dock.qs.QsPanel;
import com.hihonor.systemui.dock.startup.data.StartUpDataManager;
import com.hihonor.systemui.statusbar.ExpandableNotificationRow;
import com.hihonor.systemui.statusbar.NotificationEntryManager;
import com.hihonor.systemui.statusbar.RemoteInputController;
import com.hihonor.systemui.statusbar.notification.InflationException;
import com.hihonor.systemui.statusbar.notification.NotificationGroupManager;
import com.hihonor.systemui.statusbar.notification.VisualStabilityManager;
import com.hihonor.systemui.statusbar.policy.HeadsUpManager;
import com.hihonor.systemui.statusbar.policy.NetworkControllerImpl;
import com.hihonor.systemui.statusbar.policy.OnHeadsUpChangedListener;
import com.hihonor.systemui.statusbar.policy.StatusBarPolicy;
import com.hihonor.systemui.taskview.TaskHalfMaskDialog;
import com.hihonor.systemui.taskview.TaskSplitPreviewDialog;
import com.hihonor.systemui.taskview.TaskViewManager;
import com.hihonor.systemui.topbar.TopBarView;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import app.brarilia.CommonUtils;
import hashing.StorageRefreshEvent;
import io.reactivex.rxjava3.disposables.Disposable;
import recent.RecentTaskHelper;
import remote.AudioCallbackRegistry;
import remote.AudioRouteCallback;
import eventbus.EventBus;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HwPCStatusBar extends SystemUIComponent implements OnHeadsUpChangedListener,
        VisualStabilityManager.Callback, NotificationEntryManager.Callback,
        ExpandableNotificationRow.OnExpandClickListener {
    public static final int defaultState = 0;
    /**
     * Read once when the class loads, default true. When set, notification rows let focus reach
     * their descendants, and processForRemoteInput does its work.
     */
    private static final boolean enableRemoteInput = SystemPropertiesEx.getBoolean("debug.enable_remote_input",
            true);
    /**
     * Default false. When set, removing a notification whose remote input is still spinning
     * rewrites it with the reply added to its history instead of removing it.
     */
    private static final boolean forceRemoteInputHistory = SystemPropertiesEx.getBoolean(
            "debug.force_remoteinput_history", false);
    /**
     * Package probed in onStartAssist before the voice action is launched; the literal is used
     * when the build constant is empty.
     */
    private static final String magicVoicePackage = TextUtils.isEmpty(GtaPkgNameConstant.GTA_PACKAGE_NAME_VASSITANT)
            ? "com.hihonor.magicvoice" : GtaPkgNameConstant.GTA_PACKAGE_NAME_VASSITANT;
    /**
     * Notifications whose package name contains this string are dropped by both addNotification
     * and updateNotificationContent.
     */
    private static final String intelligentPackage = "com." + GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER
            + ".intelligent";
    /**
     * Intent action started by onStartAssist; it is built from the same vendor constant, with a
     * literal fallback when that constant is empty.
     */
    private static final String voiceAssistAction = TextUtils.isEmpty(GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER)
            ? "com.hihonor.magicvoice.action.VOICE_ASSISTANT"
            : "com." + GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER + ".action.VOICE_ASSISTANT";
    /**
     * onStartAssist does nothing unless the property holds exactly this value; when the property
     * is unset, the default keeps the flag false.
     */
    private static final boolean assistantEnabled = "156".equals(
            SystemPropertiesEx.get("msc.config.optb", "0"));
    /**
     * Profiles of the current user, keyed by user id and filled in start. Every access
     * synchronizes on this map, so isUserAllowedNotification can run on any thread.
     */
    private static final SparseArray<UserInfoEx> userInfos = new SparseArray<>();
    /**
     * Display size recorded once in start; it stays 0 until then and configuration changes do not
     * update it.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    /**
     * Created in start. It is package-private so NotificationListener can test whether a key
     * already has an entry.
     */
    NotificationEntryManager mEntryManager;
    /**
     * Single-thread executor that runs reloadNotifications off the main thread, which keeps
     * reloads in order; destroy shuts it down.
     */
    ExecutorService executor;
    private Disposable mRefreshDisp;
    private MediaMetadata mediaMetadata;
    private StatusBarPolicy policy;
    private NetworkControllerImpl networkController;
    /**
     * A Handler built without a looper binds to the thread that constructs this object. Listener
     * callbacks, banner timers and IME icon tasks are all posted here, so notification changes run
     * one at a time.
     */
    MainHandler handler = new MainHandler();
    private Dock dock = null;
    private DockStatusView dockStatusView = null;
    private DockNotificationView notificationCenterView = null;
    private View systemIconLayout = null;
    private View startUpView = null;
    private int extraConfigTheme;
    private PowerManager powerManager;
    private int orientation;
    private KeyguardManager keyguardManager;
    private DevicePolicyManager devicePolicyManager;
    private LinearLayout notificationsContainer;
    private RemoteInputController remoteInputController;
    private int currentUser;
    private int layoutDirection;
    private UserManager userManager;
    private HeadsUpManager headsUpManager;
    private VisualStabilityManager visualStability;
    private NotificationGroupManager groupManager;
    /**
     * onExpandClicked acts only while this equals 1, and then sets it to 2.
     */
    private int expandState;
    private LinearLayout bannerContainer;
    private WindowManager windowManager;
    private ArraySet<NotificationEntryManager.NotificationEntry> pendingRemovals;
    /**
     * Keys of notifications rewritten with remote input history; performRemoveNotification drops a
     * key from the set when the history flag is on.
     */
    ArraySet<String> bannerKeys;
    private Locale locale;
    private int uiMode;
    private QsPanel qs;
    private QsHost qsHost;
    private TopBarView mTopBar;
    private HwTextView headerName;
    /**
     * Keeps start from registering tipReceiver twice and destroy from unregistering it when it was
     * never registered.
     */
    private boolean tipReceiverRegistered;
    private HandlerThread handlerThread;
    /**
     * Shows the help tips when the file manager broadcasts its tips action. Both anchor views are
     * found by initDockViews, which runs 200 ms after start, so an earlier broadcast is ignored.
     */
    private BroadcastReceiver tipReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null || !"com.hihonor.filemanager.action.SHOW_PC_TIPS".equals(intent.getAction())) {
                return;
            }
            if (startUpView != null && systemIconLayout != null) {
                HelpTipsManager.getInstance(mContext).showTips(startUpView, systemIconLayout);
            }
        }
    };
    /**
     * Holds this object as its owner. start registers it as a system service and destroy
     * unregisters it.
     */
    private final NotificationListenerService mNotificationListener
            = new NotificationListener(this);
    /**
     * reloadNotifications sets this on the executor thread and refreshNotificationCenterIfShown
     * reads it on the main thread, hence volatile.
     */
    private volatile boolean mListenerConnected = false;
    /**
     * Entries whose removal was held back because a remote input was active on them;
     * updateNotificationContent takes an entry out again when it changes.
     */
    private ArraySet<NotificationEntryManager.NotificationEntry> bannerSuppressed;
    private NotificationClicker notificationClicker;
    /**
     * Per-user cache filled lazily by isPrivateNotificationAllowed, so each user's setting and
     * policy are read only once.
     */
    private final SparseBooleanArray privateNotificationsAllowed;
    /**
     * Commands arriving through the callback registry. Most handlers dereference dock, so they
     * rely on start having created it.
     */
    private AudioRouteCallback mRouteCallback = new AudioRouteCallback() {
        @Override
        public final void onClickHome() {
            // Reports the event first, then toggles home. The app panel is dismissed and the
            // startup menu cancelled even when the toggle throws.
            Utils.reportHiViewEvent(0, mContext, "");
            try {
                HwPCManagerEx.toggleHome();
            } catch (RemoteException e) {
                SystemUiHelper.logError("HwPCStatusBar", "onClickHome toggleHome error");
            }
            dock.getAppPanel().dismissAll();
            dock.cancelStartup();
        }

        @Override
        public final void onClickNotification() {
            dock.getNotifyEntry().updateNotificationCenter();
            dock.getAppPanel().dismissAll();
        }

        @Override
        public final void onShowTaskView() {
            TaskViewManager.getInstance().onRemoteEvent(5);
        }

        @Override
        public final void onHideAppPanel() {
            dock.getAppPanel().dismissAll();
        }

        @Override
        public final void onShowHalfMask(int displayId, int state) {
            // The dialog is looked up per display. State 1 shows it if it is not already showing;
            // any other state dismisses the shared instance.
            TaskHalfMaskDialog dialog = TaskHalfMaskDialog.getInstance(mContext, displayId);
            if (state == 1) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                TaskHalfMaskDialog.dismissInstance();
            }
        }

        @Override
        public final void onShowSplitPreview(int displayId, int pcMode) {
            // A preview needs at least two recent tasks. With exactly two, none is shown if either
            // task is already in a split layout: the display id is passed as the side (1 checks
            // left, 2 right) together with the task's window state. With three or more tasks the
            // split check is skipped.
            List<HwRecentTaskInfoEx> recyclerTasks = RecentTaskHelper.getRecentTasks(mContext);
            if (recyclerTasks.size() <= 1) {
                return;
            }
            if (recyclerTasks.size() == 2) {
                // if split mode, do not show preview window
                for (HwRecentTaskInfoEx task : recyclerTasks) {
                    if (isSplitLayout(displayId, task.getWindowState())) {
                        return;
                    }
                }
            }
            // Only one preview exists at a time: the old one is dismissed before a new one is
            // built for this display and mode.
            if (mPreviewDialog != null) {
                mPreviewDialog.dismiss();
            }
            mPreviewDialog = new TaskSplitPreviewDialog(mContext, displayId, pcMode);
            if (mPreviewDialog != null && !mPreviewDialog.isShowing()) {
                mPreviewDialog.show();
            }
        }

        @Override
        public final void onStartAssist() {
            // The package lookup serves as an install check: NameNotFoundException leaves the flag
            // false and nothing is launched. The activity is started with FLAG_ACTIVITY_NEW_TASK
            // because it is launched from a non-activity context.
            if (assistantEnabled) {
                boolean magicVoiceInstalled = false;
                try {
                    mContext.getPackageManager().getPackageInfo(magicVoicePackage,
                            PackageManager.GET_META_DATA);
                    magicVoiceInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (magicVoiceInstalled) {
                    try {
                        mContext.startActivity(
                                new Intent(voiceAssistAction).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException e) {
                        SystemUiHelper.logError("HwPCStatusBar", "startAssist ActivityNotFoundException");
                    }
                }
            }
        }
    };
    private TaskSplitPreviewDialog mPreviewDialog;
    private LockScreenCallback mLockScreenCallback;
    private BannerRemoveTask mBannerRemoveTask;
    private HashMap<ExpandableNotificationRow, List<ExpandableNotificationRow>> childrenMap;
    HashMap<String, Boolean> mPackageBannerEnabled;
    /**
     * Shows and hides the IME status icon after a 200 ms delay. Each call cancels both pending
     * tasks, so only the last request in a burst takes effect. Example: a show at 0 ms and a hide
     * at 50 ms cancel the show, and the icon is hidden at 250 ms.
     */
    private AudioRouteCallback mStartupCallback = new AudioRouteCallback() {

        @Override
        public final void onShowImeStatusIcon(int iconId, String text) {
            if (mHideImeStatusIconTask != null) {
                handler.removeCallbacks(mHideImeStatusIconTask);
            }
            if (mShowImeStatusIconTask != null) {
                handler.removeCallbacks(mShowImeStatusIconTask);
            } else {
                // Created lazily and reused afterwards; setData replaces the icon and text of any
                // earlier request.
                mShowImeStatusIconTask = new ShowImeStatusIconTask();
            }
            mShowImeStatusIconTask.setData(iconId, text);
            handler.postDelayed(mShowImeStatusIconTask, 200L);
        }

        @Override
        public final void onHideImeStatusIcon() {
            if (mShowImeStatusIconTask != null) {
                handler.removeCallbacks(mShowImeStatusIconTask);
            }
            if (mHideImeStatusIconTask != null) {
                handler.removeCallbacks(mHideImeStatusIconTask);
            } else {
                mHideImeStatusIconTask = new HideImeStatusIconTask();
            }
            handler.postDelayed(mHideImeStatusIconTask, 200L);
        }
    };
    private ShowImeStatusIconTask mShowImeStatusIconTask;
    private HideImeStatusIconTask mHideImeStatusIconTask;
    /**
     * Close button of a banner. The button's parent is the banner layout, whose child 0 is the row
     * that addNotificationBanner inserted. Mms notifications are also removed outright; any
     * deleteIntent is sent. The package's banners are then turned off for as long as this object
     * lives.
     */
    private View.OnClickListener mRemoveClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (v == null) {
                return;
            }
            RelativeLayout bannerView = (RelativeLayout) v.getParent();
            View contentView = bannerView.getChildAt(0);
            if (contentView instanceof ExpandableNotificationRow) {
                ExpandableNotificationRow row = (ExpandableNotificationRow) contentView;
                StatusBarNotification notification = row.getStatusBarNotification();
                if (notification != null) {
                    if ("com.hihonor.mms".equals(notification.getPackageName())) {
                        performRemoveNotification(notification);
                    }
                    PendingIntent deleteIntent = notification.getNotification().deleteIntent;
                    if (deleteIntent != null) {
                        SystemUiHelper.logVerbose("HwPCStatusBar", "Notification has deleteIntent; sending deleteIntent");
                        try {
                            deleteIntent.send();
                        } catch (PendingIntent.CanceledException ex) {
                            SystemUiHelper.logError("HwPCStatusBar", "Sending deleteIntent failed");
                        }
                    }
                    // addNotification and updateNotificationContent read this map and stop
                    // creating banners for the package once it is false.
                    mPackageBannerEnabled.put(notification.getPackageName(), false);
                }
            }
            bannerContainer.removeView(bannerView);
            // The banner window is detached only once it is showing and empty; while other banners
            // remain it stays on screen.
            if (bannerContainer.isShown() && bannerContainer.getChildCount() == 0) {
                windowManager.removeView(bannerContainer);
            }
        }
    };

    public HwPCStatusBar() {
        new MediaController.Callback() {
            @Override
            public final void onMetadataChanged(MediaMetadata metadata) {
                super.onMetadataChanged(metadata);
                mediaMetadata = metadata;
            }

            @Override
            public void onPlaybackStateChanged(PlaybackState state) {
                super.onPlaybackStateChanged(state);
                if (state != null) {
                    int playbackState = state.getState();
                    boolean isPlaying = !(playbackState == PlaybackState.STATE_STOPPED
                            || playbackState == PlaybackState.STATE_ERROR
                            || playbackState == PlaybackState.STATE_NONE);
                    if (!isPlaying) {
                        mediaMetadata = null;
                    }
                }
            }
        };
        // Collections and per-object state needed before start; system services, the entry manager
        // and the views are created later in start.
        currentUser = 0;
        pendingRemovals = new ArraySet<>();
        bannerSuppressed = new ArraySet<>();
        bannerKeys = new ArraySet<>();
        layoutDirection = -1;
        privateNotificationsAllowed = new SparseBooleanArray();
        notificationClicker = new NotificationClicker();
        childrenMap = new HashMap<>();
        mPackageBannerEnabled = new HashMap<>();
        uiMode = 0;
        groupManager = new NotificationGroupManager();
        visualStability = new VisualStabilityManager();
    }

    /**
     * Builds an entry whose icons and row are ready but whose row is bound without a parent
     * container; on a desktop pad that marks the row as a floating banner. An InflationException
     * thrown while creating the icons propagates to the caller.
     */
    static NotificationEntryManager.NotificationEntry createNotificationEntry(
            HwPCStatusBar bar, StatusBarNotification notification) throws InflationException {
        NotificationEntryManager.NotificationEntry entry = new NotificationEntryManager.NotificationEntry(notification);
        entry.createIcons(bar.mContext, notification);
        bar.bindNotificationRow(entry, null);
        return entry;
    }

    /**
     * Starts from basic ActivityOptions and passes the bundle through the platform hook. On a
     * desktop pad a non-null result also carries flag_from_pc_notification; a null bundle is
     * returned as it is.
     */
    static Bundle makeActivityBundle(HwPCStatusBar that) {
        ActivityOptions opts = ActivityOptions.makeBasic();
        Bundle bundle = HwPCUtilsEx.hookStartActivityOptions(that.mContext, opts.toBundle());
        if (Utils.isDesktopPad() && bundle != null) {
            bundle.putBoolean("flag_from_pc_notification", true);
        }
        return bundle;
    }

    /**
     * Calls the left or right split check by reflection for direction 1 or 2. Any other direction,
     * and any result that is not a Boolean, including null, gives false.
     */
    private boolean isSplitLayout(int direction, int stackId) {
        Object obj = null;
        if (direction == 1) {
            obj = SystemUiHelper.invokeStaticMethod("android.content.res.HwPCMultiWindowCompatibility",
                    "isLayoutSplitLeft", new Class[]{int.class}, new Object[]{stackId});
        } else if (direction == 2) {
            obj = SystemUiHelper.invokeStaticMethod("android.content.res.HwPCMultiWindowCompatibility",
                    "isLayoutSplitRight", new Class[]{int.class}, new Object[]{stackId});
        }
        boolean ret = false;
        if (obj instanceof Boolean) {
            ret = ((Boolean) obj).booleanValue();
        }
        return ret;
    }

    /**
     * Handles a key that is new to the entry manager: it filters the notification, binds a row,
     * shows it as heads-up, adds an optional banner, marks it shown, may fire the full-screen
     * intent and finally records the entry. It dereferences headsUpManager and powerManager, so
     * start must have run.
     */
    final void addNotification(StatusBarNotification notification, NotificationListenerService.RankingMap ranking) throws InflationException {
        // A notification key includes the posting package, so a substring test on the key filters
        // by package.
        boolean isMms = notification.getKey() != null && notification.getKey().contains("com.hihonor.mms");
        boolean isINCallUi = notification.getKey() != null && notification.getKey().contains("com.android.incallui");
        // Drops five kinds of notification: any package containing intelligentPackage, and four
        // pairings of package with tag or channel id. Example: a package whose name merely
        // contains "android" is dropped only when its channel id is HW_PCM.
        boolean isImMessage = (notification.getPackageName() != null && notification.getPackageName().contains(intelligentPackage)) || (notification.getPackageName() != null && notification.getPackageName().contains("com.hihonor.android.instantshare") && "Honor Sync".equals(notification.getTag())) || (notification.getPackageName() != null && notification.getPackageName().contains("com.android.systemui") && "trafficnotification".equals(notification.getTag())) || (notification.getPackageName() != null && notification.getPackageName().contains("android") && "HW_PCM".equals(notification.getNotification().getChannelId())) || (notification.getPackageName() != null && notification.getPackageName().contains("com.hihonor.desktop.explorer") && "HN_PCEXPLORER".equals(notification.getNotification().getChannelId()));
        if (isMms) {
            SystemUiHelper.logDebug("HwPCStatusBar", "addNotification mms and return");
            return;
        }
        if (isINCallUi) {
            SystemUiHelper.logDebug("HwPCStatusBar", "addNotification incall and return");
            return;
        }
        if (isImMessage) {
            return;
        }
        // The ranking must be current before the row is bound, because bindNotificationRow reads
        // low priority and importance from the entry manager.
        mEntryManager.updateRanking(ranking);
        NotificationEntryManager.NotificationEntry entry = new NotificationEntryManager.NotificationEntry(notification);
        entry.createIcons(mContext, notification);
        // The container is passed only for layout parameters; the row is attached later, when
        // updateRefreshNotifications syncs the container.
        bindNotificationRow(entry, notificationsContainer);
        headsUpManager.showNotification(entry);
        String pkgName = notification.getPackageName();
        // The banner needs its own entry because a View can have only one parent: the notification
        // center row cannot also sit in the banner window. getOrDefault makes banners on by
        // default for any package whose banner has not been closed.
        if (Utils.isDesktopPad() && (shouldPeekNotification(notification)
                || AppLabelMap.BANNER_PACKAGES.contains(pkgName)) && mPackageBannerEnabled.getOrDefault(pkgName, true)) {
            // A new notification that should peek shows a banner too, with its own entry and row
            NotificationEntryManager.NotificationEntry bannerEntry =
                    new NotificationEntryManager.NotificationEntry(notification);
            bannerEntry.createIcons(mContext, notification);
            bindNotificationRow(bannerEntry, null);
            addNotificationBanner(bannerEntry);
        }
        // Tells the notification service that the notification was seen; failures are only logged.
        setNotificationShown(notification);
        // On the interactive screen the screen-on suppression applies, otherwise the screen-off
        // one. If it does not suppress the notification and the importance is at least 4, the
        // full-screen intent is sent at once; on a pad the panels are collapsed through the
        // handler first.
        if (notification.getNotification().fullScreenIntent != null) {
            String key = notification.getKey();
            boolean isSceneLockedAndNotDozing = powerManager.isInteractive() ? !mEntryManager.shouldSuppressScreenOn(key)
                    : !mEntryManager.shouldSuppressScreenOff(key);
            if (isSceneLockedAndNotDozing) {
                int importance = mEntryManager.getImportance(notification.getKey());
                if (importance >= 4) {
                    if (Utils.isDesktopPad()) {
                        this.handler.post(() -> {
                            this.collapsePanels();
                        });
                    }
                    try {
                        notification.getNotification().fullScreenIntent.send();
                        SystemClock.elapsedRealtime();
                    } catch (PendingIntent.CanceledException e) {
                        SystemUiHelper.logError("HwPCStatusBar", "PendingIntent send error");
                    }
                }
            }
        }
        // The entry joins the active list only after its row is bound, because
        // updateRefreshNotifications dereferences getRow for every active entry.
        mEntryManager.addNotification(entry, ranking);
        refreshNotificationViews();
    }

    /**
     * Loads every active notification after the listener connects or the panel is rebuilt, running
     * on the executor. A SecurityException or a null array ends the reload without setting
     * mListenerConnected. One failed inflation is reported and the loop goes on with the rest.
     */
    final void reloadNotifications() {
        StatusBarNotification[] notifications = null;
        try {
            notifications = mNotificationListener.getActiveNotifications();
        } catch (SecurityException e) {
            SystemUiHelper.logError("HwPCStatusBar", "addNotifications: getActiveNotifications fail!");
        }
        if (notifications == null) {
            SystemUiHelper.logWarn("HwPCStatusBar", "onListenerConnected unable to get active notifications.");
            return;
        }
        NotificationListenerService.RankingMap currentRanking = mNotificationListener.getCurrentRanking();
        for (StatusBarNotification notification : notifications) {
            try {
                addNotification(notification, currentRanking);
            } catch (InflationException e) {
                handleInflationError(notification, e);
            }
        }
        // Set only after the whole list has been processed; until then
        // refreshNotificationCenterIfShown does nothing.
        mListenerConnected = true;
    }

    /**
     * Both getters return the values recorded in start, or 0 before it.
     */
    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Finds the banner whose tag equals the package and whose row shows the same notification id;
     * it returns -1 when none matches. Because addNotificationBanner keeps at most one banner per
     * package, the id check tells whether that banner still shows this notification. Example: a
     * banner for id 7 replaced by id 8 gives -1 for id 7, so the id 8 banner is left alone.
     */
    private int findBannerChildIndex(NotificationEntryManager.NotificationEntry entry, String pkgName) {
        int index = -1;
        final int bannerCount = bannerContainer.getChildCount();
        for (int i = 0; i < bannerCount; i++) {
            View bannerChild = bannerContainer.getChildAt(i);
            if (bannerChild.getTag() == null) {
                continue;
            }
            String tag = bannerChild.getTag().toString();
            if (tag.equals(pkgName) && (bannerChild instanceof RelativeLayout)) {
                RelativeLayout bannerLayout = (RelativeLayout) bannerChild;
                // The cast holds because every tagged banner layout gets its row inserted at index
                // 0.
                ExpandableNotificationRow childRow = (ExpandableNotificationRow) bannerLayout.getChildAt(0);
                if (entry.getStatusBarNotification().getId() == childRow.getStatusBarNotification().getId()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Adds or replaces the floating banner for a notification, unless the screen is off or the
     * keyguard is locked. The container is inflated on first use and reused after that. Most
     * banners are scheduled to disappear after 5000 ms.
     */
    final void addNotificationBanner(NotificationEntryManager.NotificationEntry entry) {
        if (!powerManager.isInteractive()) {
            SystemUiHelper.logVerbose("HwPCStatusBar", "Screen off, do not show NotificationBanner");
            return;
        }
        if (keyguardManager.isKeyguardLocked()) {
            SystemUiHelper.logVerbose("HwPCStatusBar", "Keyguard Locked, do not show NotificationBanner");
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String pkgName = entry.getStatusBarNotification().getPackageName();
        int index = -1, bannerCount = 0;
        // Create new banner container if there is no banner at all.
        if (bannerContainer != null) {
            // bannerCount stays 0 for a new container, so the search loop below is skipped.
            bannerCount = bannerContainer.getChildCount();
        } else {
            bannerContainer = (LinearLayout) layoutInflater.inflate(
                    R.layout.status_bar_notification_banner_container, null);
        }

        boolean existed = false;
        // Remove previous banner of the same package; the new one takes its place.
        for (index = 0; index < bannerCount; index++) {
            View bannerChild = bannerContainer.getChildAt(index);
            if (bannerChild.getTag() == null) {
                continue;
            }
            String tag = bannerChild.getTag().toString();
            if (tag.equals(pkgName)) {
                existed = true;
                break;
            }
        }
        if (existed) {
            bannerContainer.removeViewAt(index);
        } else {
            index = 0;
        }

        RelativeLayout nb = (RelativeLayout) layoutInflater.inflate(R.layout
                .status_bar_notification_banner, null);
        // Index 0 is the position that mRemoveClickListener, findBannerChildIndex and
        // NotificationClicker read the row from.
        nb.addView(entry.getRow(), 0);
        // The tag holds the package name, which every banner lookup compares against.
        nb.setTag(pkgName);

        HwImageView removeView = (HwImageView) nb.findViewById(R.id.banner_remove);
        removeView.setOnClickListener(mRemoveClickListener);
        updateRemoveView(removeView);
        entry.getRow().setIconAnimationRunning(true);

        bannerContainer.addView(nb, index);
        // isShown is false until the container is attached to a window. An attached container that
        // was empty before this call is removed and added again, so the window gets fresh layout
        // parameters.
        if (bannerContainer.isShown()) {
            if (bannerCount == 0) {
                windowManager.removeView(bannerContainer);
                windowManager.addView(bannerContainer, createBannerLayoutParams());
            }
        } else {
            windowManager.addView(bannerContainer, createBannerLayoutParams());
        }

        // Banners from the deskclock packages, incallui and one Bluetooth notification id get no
        // timer; they stay until they are closed, clicked or their notification is removed.
        if ("com.android.deskclock".equals(pkgName) || "com.hihonor.deskclock".equals(pkgName)
                || "com.android.incallui".equals(pkgName)) {
            return;
        }
        if ("com.android.bluetooth".equals(pkgName) && entry.getStatusBarNotification().getId() == -1000004) {
            return;
        }
        // A single task serves all banners, so each new banner cancels the pending removal of the
        // previous one. Example: banner A at 0 s and banner B at 3 s; B is removed at 8 s and A
        // stays.
        if (mBannerRemoveTask == null) {
            mBannerRemoveTask = new BannerRemoveTask();
        }
        handler.removeCallbacks(mBannerRemoveTask);
        mBannerRemoveTask.setData(entry, pkgName);
        handler.postDelayed(mBannerRemoveTask, 5000);
    }

    /**
     * Builds parameters for a non-focusable system alert window anchored bottom-end, with a width
     * taken from a dimension resource and content height. FLAG_ALT_FOCUSABLE_IM is set alongside
     * FLAG_NOT_FOCUSABLE, and hardware acceleration is added on high-end graphics devices.
     */
    private WindowManager.LayoutParams createBannerLayoutParams() {
        WindowManager.LayoutParams lp;
        int panelWidth = mContext.getResources().getDimensionPixelSize(
                R.dimen.notification_panel_width_with_left_padding);
        lp = new WindowManager.LayoutParams(panelWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        if (ActivityManagerEx.isHighEndGfx()) {
            lp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        lp.setTitle("NotificationBanner");
        lp.windowAnimations = 0;
        return lp;
    }

    /**
     * When the orientation differs from the stored one, it records the new value and does nothing
     * else. When it is unchanged, for example after a locale or theme change, it refreshes the
     * dock, hides the notification center and rebuilds the panel 150 ms later through the dock
     * status view.
     */
    private void callDockConfigChange(Configuration newConfig) {
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            return;
        }
        orientation = newConfig.orientation;
        if (dock != null) {
            dock.refreshDock();
        }
        if (notificationCenterView != null) {
            notificationCenterView.hide();
        }
        if (dockStatusView != null) {
            dockStatusView.postDelayed(() -> {
                reinitNotificationPanel();
            }, 150L);
        }
    }

    /**
     * Drops the entry for a notification that failed to inflate (with a null ranking) and reports
     * the failure, with package, tag, id, uid, pid, message and user, to the status bar service. A
     * null notification is ignored.
     */
    final void handleInflationError(StatusBarNotification notification, InflationException e) {
        if (notification != null) {
            String inflationError = e.getMessage();
            removeNotificationByKey(notification.getKey(), null);
            try {
                StatusBarManagerEx.onNotificationError(notification.getPackageName(), notification.getTag(),
                        notification.getId(), NotificationEx.getUid(notification), NotificationEx.getInitialPid(notification),
                        inflationError, notification.getUserId());
            } catch (RemoteException e2) {
                SystemUiHelper.logError("HwPCStatusBar", "onNotificationError error");
            }
        }
    }

    /**
     * Inflates a new panel on every call and replaces notificationCenterView and
     * notificationsContainer. Callers that rebuild must also re-run initQsPanel and reload the
     * notifications, as reinitNotificationPanel does.
     */
    private void initNotificationPanel() {
        notificationCenterView = (DockNotificationView) LayoutInflater.from(mContext).inflate(
                R.layout.dock_notification_panel, null);
        notificationCenterView.init(this);
        View clearAllRoot = notificationCenterView.findViewById(R.id.clear_all_img);
        clearAllRoot.setOnClickListener((v) -> {
            clearAllNotifications();
        });
        notificationsContainer = (LinearLayout) notificationCenterView.findViewById(
                R.id.notifications_container_linear);
    }

    /**
     * Needs notificationCenterView and dock. The QsHost is created once and kept, so a rebuilt
     * panel gets a new QsPanel bound to the same host; networkController and policy may still be
     * null here if start failed to create them.
     */
    private void initQsPanel() {
        qs = (QsPanel) notificationCenterView.findViewById(R.id.quick_settings_panel);
        if (qsHost == null) {
            qsHost = new QsHost(mContext, this, policy, networkController,
                    dock.getNotifyEntry());
        }
        qs.setHost(qsHost);
        qs.setListening(true);
        qs.setTiles(qsHost.getTiles());
        if (Utils.isDesktopPad()) {
            qs.setPadListening(true);
        }
        headerName = (HwTextView) notificationCenterView.findViewById(R.id.header_name);
    }

    public final void dismissPreviewAndDialogs() {
        if (mPreviewDialog != null) {
            mPreviewDialog.dismiss();
        }
        TaskHalfMaskDialog.dismissInstance();
    }

    /**
     * Builds or refreshes the view of an entry. A parentView of null means a banner row, which on
     * a pad is flagged as floating. Package lookups use a restricted context for the
     * notification's user; if that context cannot be created, the system context is used.
     */
    private void bindNotificationRow(NotificationEntryManager.NotificationEntry entry,
                                     LinearLayout parentView) {
        Context context = mContext;
        final int userId = UserHandleEx.getIdentifier(entry.getStatusBarNotification().getUser());
        // Negative user ids skip the per-user context and keep mContext.
        if (userId >= 0) {
            try {
                context = ContextEx.createPackageContextAsUser(context, context != null ? context.getPackageName() : "",
                        Context.CONTEXT_RESTRICTED, UserHandleEx.getUserHandle(userId));
            } catch (PackageManager.NameNotFoundException e) {
                SystemUiHelper.logError("HwPCStatusBar", "getPackageManagerForUser failed");
            }
        }
        PackageManager pmUser = context.getPackageManager();
        StatusBarNotification statusBarNotification = entry.getStatusBarNotification();
        ExpandableNotificationRow row = null;
        // A reused row keeps the listeners set when it was inflated; only the entry's state is
        // reset before the row is bound again.
        if (entry.getRow() != null) {
            row = entry.getRow();
            entry.reset();
        } else {
            row = (ExpandableNotificationRow) LayoutInflater.from(mContext).inflate(
                    R.layout.status_bar_notification_row, parentView, false);
            row.setGroupManager(groupManager);
            row.setHeadsUpManager(headsUpManager);
            row.setRemoteInputController(remoteInputController);
            row.setOnExpandClickListener(this);
            row.setInflateExceptionHandler(this::handleInflationError);
            final ExpandableNotificationRow newRow = row;
            // Captures the row, not the notification, so a dismiss removes whatever notification
            // the row shows at that moment.
            row.setOnDismissRunnable(() -> {
                HwPCStatusBar.this.performRemoveNotification(newRow.getStatusBarNotification());
            });
            // Descendant focus is blocked by default and opened only when remote input is enabled,
            // so reply fields can take focus.
            row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (enableRemoteInput) {
                row.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }
        }

        // Redaction and priority are recomputed on every bind, so a rebind picks up ranking or
        // settings changes.
        row.setNeedsRedaction(shouldRedactNotification(entry));
        boolean isLowPriority = mEntryManager.isLowPriority(statusBarNotification.getKey());
        row.setIsLowPriority(isLowPriority);
        if (Utils.isDesktopPad()) {
            row.setIsFloatBanner(parentView == null);
        }
        notificationClicker.register(row, statusBarNotification);

        // If the package cannot be found, the entry keeps its earlier target SDK value and the
        // legacy flags below are based on that.
        try {
            entry.setTargetSdk(pmUser.getApplicationInfo(statusBarNotification.getPackageName(), 0).targetSdkVersion);
        } catch (PackageManager.NameNotFoundException e) {
            SystemUiHelper.logError("HwPCStatusBar", "Failed looking up ApplicationInfo for "
                    + statusBarNotification.getPackageName());
        }

        // The row counts as legacy only for target SDK 9 to 20; the notification counts as legacy
        // for anything below 21. Example: target 8 gives a non-legacy row but a legacy
        // notification.
        row.setLegacy(entry.getTargetSdk() >= Build.VERSION_CODES.GINGERBREAD
                && entry.getTargetSdk() < Build.VERSION_CODES.LOLLIPOP);

        entry.setLegacyNotification(entry.getTargetSdk() < Build.VERSION_CODES.LOLLIPOP);
        Notification publicVersion = entry.getStatusBarNotification().getNotification().publicVersion;

        // The entry must own its row before updateNotification, because the refresh and banner
        // paths read the row back through the entry.
        entry.setRow(row);
        row.setUseIncreasedCollapsedHeight(NotificationEx.isImportantMessaging(mContext, statusBarNotification,
                mEntryManager.getImportance(statusBarNotification.getKey())));
        row.setUseIncreasedHeadsUpHeight(false);

        row.updateNotification(entry);
    }

    /**
     * Runs on the handler after the 200 ms delay. The null check covers a dock whose status view
     * was never found.
     */
    private final class ShowImeStatusIconTask implements Runnable {
        private int iconId;
        private String text;

        private ShowImeStatusIconTask() {
        }

        /**
         * Set data to the task
         *
         * @param iconId resource id of icon
         * @param text text to show on the icon
         */
        public final void setData(int iconId, String text) {
            this.iconId = iconId;
            this.text = text;
        }

        @Override
        public final void run() {
            SystemUiHelper.logVerbose("HwPCStatusBar", "PCSB showImeStatusIcon start");
            if (dockStatusView != null) {
                dockStatusView.setImeIcon(this.iconId, this.text);
            }
        }
    }

    private final class HideImeStatusIconTask implements Runnable {
        private HideImeStatusIconTask() {
        }

        @Override
        public final void run() {
            SystemUiHelper.logVerbose("HwPCStatusBar", "hideImeStatusIcon start");
            if (dockStatusView != null) {
                dockStatusView.hideImeIcon();
            }
        }
    }

    /**
     * Reacts only on a desktop pad and only to locking: a visible notification center is hidden,
     * and unlocking changes nothing.
     */
    private final class LockScreenCallback extends AudioRouteCallback {
        private LockScreenCallback() {
        }

        @Override
        public final void onLockScreenChanged(boolean lock) {
            if (Utils.isDesktopPad() && lock) {
                if (notificationCenterView != null && notificationCenterView.isVisible()) {
                    SystemUiHelper.logInfo("HwPCStatusBar", "LockScreenCallback lock  dismiss .");
                    notificationCenterView.hide();
                }
            }
        }
    }

    /**
     * Timer task that removes one banner. It removes the view only if the banner still shows the
     * same notification id; it leaves the container window attached even when that makes it empty,
     * a case addNotificationBanner handles by adding the window again.
     */
    private final class BannerRemoveTask implements Runnable {
        private NotificationEntryManager.NotificationEntry entry;
        private String packageName;

        private BannerRemoveTask() {
        }

        public final void setData(NotificationEntryManager.NotificationEntry entry, String packageName) {
            this.entry = entry;
            this.packageName = packageName;
        }

        @Override
        public final void run() {
            int index = findBannerChildIndex(entry, packageName);
            if (index < 0) {
                return;
            }
            bannerContainer.removeViewAt(index);
        }
    }

    /**
     * Processes no messages; it serves only to run posted and delayed runnables on the thread it
     * was created on.
     */
    static final class MainHandler extends Handler {
        MainHandler() {
        }

        @Override
        public final void handleMessage(Message msg) {
        }
    }

    /**
     * One shared listener for every row; the row passed to onClick identifies the notification.
     */
    final class NotificationClicker implements View.OnClickListener {
        private NotificationClicker() {
        }

        /**
         * A row becomes clickable only if its notification has a content or full-screen intent;
         * otherwise any earlier listener is cleared.
         */
        public final void register(ExpandableNotificationRow row, StatusBarNotification sbn) {
            Notification notification = sbn.getNotification();
            if (notification.contentIntent != null
                    || notification.fullScreenIntent != null) {
                row.setOnClickListener(this);
            } else {
                row.setOnClickListener((View.OnClickListener) null);
            }
        }

        @Override
        public final void onClick(View v) {
            if (!(v instanceof ExpandableNotificationRow)) {
                SystemUiHelper.logError("HwPCStatusBar", "NotificationClicker called on a view that is not a notification row.");
                return;
            }
            ExpandableNotificationRow row = (ExpandableNotificationRow) v;
            final StatusBarNotification sbn = row.getStatusBarNotification();
            if (sbn == null) {
                SystemUiHelper.logError("HwPCStatusBar", "NotificationClicker called on an unclickable notification,");
                return;
            }
            Notification notification = sbn.getNotification();
            // The content intent wins when both exist.
            final PendingIntent intent = notification.contentIntent != null
                    ? notification.contentIntent : notification.fullScreenIntent;
            final String notificationKey = sbn.getKey();

            int flags = sbn.getNotification().flags;
            // Auto-cancel needs FLAG_AUTO_CANCEL and no FLAG_FOREGROUND_SERVICE. Example: flags
            // 0x50 contain both bits (16 and 64), so the notification is not auto-cancelled.
            boolean isAutoCancel = (flags & Notification.FLAG_AUTO_CANCEL) == Notification.FLAG_AUTO_CANCEL
                    && (flags & Notification.FLAG_FOREGROUND_SERVICE) == 0;

            final StatusBarNotification parentToRemove;
            // Only an auto-cancelling child of a group with a summary can take its summary with
            // it, and then only if the summary is auto-cancel too.
            if (isAutoCancel && groupManager.isChildInGroupWithSummary(sbn)) {
                ExpandableNotificationRow group = groupManager.getLogicalGroupSummary(sbn);

                if (group != null) {
                    StatusBarNotification summary = group.getStatusBarNotification();
                    int summaryFlags = summary.getNotification().flags;
                    final boolean isSummaryAutoCancel = (summaryFlags & Notification.FLAG_AUTO_CANCEL)
                            == Notification.FLAG_AUTO_CANCEL
                            && (summaryFlags & Notification.FLAG_FOREGROUND_SERVICE) == 0;
                    // An auto-cancel summary goes away together with its clicked child
                    if (isSummaryAutoCancel) {
                        parentToRemove = summary;
                    } else {
                        parentToRemove = null;
                    }
                } else {
                    parentToRemove = null;
                    SystemUiHelper.logVerbose("HwPCStatusBar", "warning: getLogicalGroupSummary is null");
                }
            } else {
                parentToRemove = null;
            }

            // Resumes app switches, sends the intent with the activity bundle, reports the click
            // with its rank and the active count, and posts the summary removal to the handler,
            // since performRemoveNotification changes entries.
            Runnable runnable = () -> {
                try {
                    ActivityManagerEx.resumeAppSwitches();
                } catch (RemoteException e) {
                    SystemUiHelper.logError("HwPCStatusBar", "resumeAppSwitches error");
                }
                if (intent != null) {
                    try {
                        intent.send(null, 0, null, null, null, null, makeActivityBundle(HwPCStatusBar.this));
                    } catch (PendingIntent.CanceledException e) {
                        SystemUiHelper.logError("HwPCStatusBar", "Sending contentIntent failed");
                    }
                }
                try {
                    StatusBarManagerEx.onNotificationClick(notificationKey, mEntryManager.getRank(notificationKey),
                            mEntryManager.getActiveNotifications().size());
                } catch (RemoteException e) {
                    SystemUiHelper.logError("HwPCStatusBar", "onNotificationClick error");
                }
                if (parentToRemove != null) {
                    handler.post(() -> {
                        HwPCStatusBar.this.performRemoveNotification(parentToRemove);
                    });
                }
            };
            // On a pad the work runs on the handler after 400 ms. A click on a floating banner
            // removes the banner, detaches the window once it is empty, and removes the entry
            // right away; the method returns quietly when there is no ranking or no entry.
            // Elsewhere the work runs on a new thread.
            if (Utils.isDesktopPad()) {
                handler.postDelayed(runnable, 400L);
                if (row.isFloatBanner()) {
                    RelativeLayout bannerView = (RelativeLayout) v.getParent();
                    bannerContainer.removeView(bannerView);
                    if (bannerContainer.isShown() && bannerContainer.getChildCount() == 0) {
                        windowManager.removeView(bannerContainer);
                    }
                    NotificationListenerService.RankingMap ranking = mEntryManager.getRankingMap();
                    if (ranking == null) {
                        return;
                    }
                    NotificationEntryManager.NotificationEntry entry = mEntryManager.removeNotification(notificationKey, ranking);
                    if (entry == null) {
                        return;
                    }
                    refreshNotificationViews();
                } else {
                    refreshNotificationCenterIfShown();
                }
            } else {
                (new Thread(runnable, "NotificationClicker_onClick_Thread")).start();
                refreshNotificationCenterIfShown();
            }
        }
    }

    /**
     * Setup order matters. The services and entry manager come first; the panel is built before
     * the dock, which links to it; the heads-up and remote input controllers are built before the
     * listener is registered, because addNotification, reached through onListenerConnected,
     * dereferences both.
     */
    @Override
    public final void start() {
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        devicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // userManager is assigned under the same lock used for userInfos.
        synchronized (userInfos) {
            this.userManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        }
        mEntryManager = new NotificationEntryManager(this);

        Configuration currentConfig = mContext.getApplicationContext().getResources().getConfiguration();
        locale = currentConfig.locale;
        layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale);
        // Only the night bits are kept, the same bits onConfigurationChanged compares.
        uiMode = (currentConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK);
        extraConfigTheme = new ConfigurationEx(currentConfig).getExtraConfigTheme();
        orientation = currentConfig.orientation;
        // Background-priority thread whose looper serves the network controller.
        handlerThread = new HandlerThread("HwPCStatusBar", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        executor = Executors.newSingleThreadExecutor();
        // On IllegalStateException both stay null; the signal callback and destroy check for null
        // before using them.
        try {
            networkController = new NetworkControllerImpl(mContext, handlerThread.getLooper());
            policy = new StatusBarPolicy(mContext);
        } catch (IllegalStateException e) {
            SystemUiHelper.logError("HwPCStatusBar", "makeStatusBarView has IllegalStateException");
        }
        StartUpDataManager.getInstance(mContext).registerReceivers();
        // Runs once: the default pinned apps and the stored ones are merged, saved, and the flag
        // is cleared.
        boolean isFirstStart = SharedPrefsHelper.getInstance(mContext).getBoolean("is_first_start", true);
        if (isFirstStart) {
            ArrayList<String> pinnedApps = new ArrayList<>();
            if (Utils.shouldPinDefaultApp()) {
                pinnedApps.add(AppLabelMap.DEFAULT_PINNED_APP);
            }
            // Pins the photos app if it is available, otherwise the gallery package.
            if (PackageManagerEx.isPackageAvailable(mContext.getPackageManager(), "com.hihonor.photos")) {
                pinnedApps.add("com.hihonor.photos");
            } else {
                pinnedApps.add("com.android.gallery3d");
            }
            pinnedApps.add(Utils.getDefaultPinnedPackage());

            // replace pinned apps whose package has changed by their new package
            ArrayList<String> savedApps = PinnedAppStore.getInstance().loadPinedApps(mContext);
            // Merge rule for each stored package. If it is not installed but has a renamed package
            // that is not yet pinned, the new name is pinned. Otherwise it is added once, except
            // the explorer package, and except when its renamed package is already pinned.
            // Example: stored old name X mapped to Y with X missing adds Y.
            for (String pkg : savedApps) {
                if (!PackageManagerEx.isPackageAvailable(mContext.getPackageManager(), pkg) && AppLabelMap.RENAMED_PACKAGES.containsKey(pkg)
                        && !pinnedApps.contains(AppLabelMap.RENAMED_PACKAGES.get(pkg))) {
                    pinnedApps.add((String) AppLabelMap.RENAMED_PACKAGES.get(pkg));
                } else if (!pinnedApps.contains(pkg)) {
                    if (!"com.hihonor.desktop.explorer".equals(pkg)) {
                        // skip the old package when its new package is already pinned
                        String newAp = AppLabelMap.RENAMED_PACKAGES.containsKey(pkg)
                                ? (String) AppLabelMap.RENAMED_PACKAGES.get(pkg) : "";
                        if (!TextUtils.isEmpty(newAp) && pinnedApps.contains(newAp)) continue;
                        pinnedApps.add(pkg);
                    }
                }
            }
            PinnedAppStore.getInstance().savePinedApps(mContext, pinnedApps);
            SharedPrefsHelper.getInstance(mContext).putBoolean("is_first_start", false);
        }
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        initNotificationPanel();
        TaskViewManager.getInstance().setContext(mContext);
        // addView can throw after dock and dockStatusView are already assigned. Later code then
        // sees a non-null dock without a window, and destroy checks isAttachedToWindow before
        // removing it.
        try {
            initDock();
        } catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException e) {
            SystemUiHelper.logError("HwPCStatusBar", "Init dock error, because another window"
                    + " of this type already exists or add window to a display that does not exist.");
            DockErrorHandler.getInstance().handleDockError(Utils.getCachedPcDisplay(mContext));
        }
        if (networkController != null && dockStatusView != null) {
            networkController.addSignalCallback(dockStatusView.getDockWifiView());
        }
        // The panel starts hidden. The entry manager is still empty here, so the refresh leaves
        // the container empty as well.
        notificationCenterView.hide();
        refreshNotificationViews();

        initQsPanel();

        if (mTopBar == null) {
            mTopBar = new TopBarView(mContext);
        }
        // Full-width top window that takes no focus and lets touches outside pass through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.setTitle("TopBar");
        params.gravity = Gravity.TOP;
        params.packageName = mContext.getPackageName();
        try {
            windowManager.addView(mTopBar, params);
        } catch (WindowManager.InvalidDisplayException e) {
            SystemUiHelper.logError("HwPCStatusBar", "inflateTopBarView: add window"
                    + " to a display that does not exist.");
        }

        // Runs on the handler 200 ms later; tipReceiver can show tips only after this has found
        // its anchor views.
        handler.postDelayed(() -> {
            HwPCStatusBar.this.initDockViews();
        }, 200);

        headsUpManager = new HeadsUpManager(mContext);
        headsUpManager.setBar(this);
        // The heads-up listener and visual stability are used only on a desktop pad; elsewhere
        // rows are reordered without stability checks.
        if (Utils.isDesktopPad()) {
            headsUpManager.addListener(this);
            visualStability.enable();
        }

        mEntryManager.setHeadsUpManager(headsUpManager);
        groupManager.setHeadsUpManager(headsUpManager);
        headsUpManager.setVisualStabilityManager(visualStability);

        remoteInputController = new RemoteInputController(headsUpManager);
        // If registration fails it is only logged, and no notifications arrive.
        try {
            new HwNotificationListenerEx().registerAsSystemService(mNotificationListener, mContext,
                    new ComponentName(mContext.getPackageName(), this.getClass().getCanonicalName()), -1);
        } catch (RemoteException e) {
            SystemUiHelper.logError("HwPCStatusBar", "Unable to register notification listener");
        }

        currentUser = ActivityManagerEx.getCurrentUser();
        // The cache is cleared before it is refilled, so profiles from an earlier call do not
        // remain.
        synchronized (userInfos) {
            userInfos.clear();
            if (userManager != null) {
                for (UserInfoEx ui : UserManagerEx.getProfiles(userManager, currentUser)) {
                    userInfos.put(ui.getUserInfoId(), ui);
                }
            }
        }
        AudioCallbackRegistry.getInstance().registRemoteCallback(mRouteCallback);
        mLockScreenCallback = new LockScreenCallback();
        AudioCallbackRegistry.getInstance().registRemoteCallback(mLockScreenCallback);
        AudioCallbackRegistry.getInstance().registRemoteCallback(mStartupCallback);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hihonor.filemanager.action.SHOW_PC_TIPS");
        SystemUiHelper.logInfo("HwPCStatusBar", "pcstatusbar start hasRegisterTipReceiver ." + tipReceiverRegistered);
        // Senders must hold the explorer permission, and the receiver is not exported.
        if (!tipReceiverRegistered) {
            mContext.registerReceiver(tipReceiver, intentFilter,
                    "com.hihonor.desktop.explorer.permission.SELF", null,
                    Context.RECEIVER_NOT_EXPORTED);
            tipReceiverRegistered = true;
        }
        // Storage refresh events are observed on the main thread; destroy disposes the
        // subscription.
        mRefreshDisp = EventBus.getInstance().toObservable(StorageRefreshEvent.class).observeOn(
                AndroidSchedulers.mainThread()).subscribe(this::onStorageRefresh);
        if (!mRefreshDisp.isDisposed()) {
            SystemUiHelper.logInfo("HwPCStatusBar", "refreshDisposable.isDisposed is false .");
        }
    }

    /**
     * Makes the dock visible and refreshes its icons only once the manage-storage permission has
     * been granted; otherwise the dock stays as initDock left it.
     */
    private void onStorageRefresh(StorageRefreshEvent event) {
        if (dock != null && ExplorerService.hasManageStoragePermission(mContext)) {
            dock.setVisibility(View.VISIBLE);
            dock.getAppPanel().refreshAllIcons();
        }
    }

    /**
     * Inflates the dock, adds it as a navigation-bar-type window of dock height, and links it to
     * the notification panel. Without the manage-storage permission the dock stays invisible until
     * onStorageRefresh, and the request screen is opened on the PC display unless the pad setting
     * is on.
     */
    private void initDock() {
        dock = (Dock) LayoutInflater.from(mContext).inflate(R.layout.dock_panel, null);
        dock.initViews();
        dock.setPhoneStatusBar(this);
        dockStatusView = (DockStatusView) dock.findViewById(R.id.dock_panel_status_area);
        WindowManager wm = windowManager;
        View v = dock;
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.dock_height);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                height, WindowManagerEx.LayoutParamsEx.getNavigationBarType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH,
                PixelFormat.TRANSLUCENT);
        if (ActivityManagerEx.isHighEndGfx()) {
            lp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        lp.setTitle("Dock");
        lp.windowAnimations = 0;
        wm.addView(v, lp);
        dock.getNotifyEntry().setNotificationCenteView(notificationCenterView);
        if (!ExplorerService.hasManageStoragePermission(mContext)) {
            dock.setVisibility(View.INVISIBLE);
            // The user is asked on the storage screen; the dock waits for the answer.
            if (!CommonUtils.isEnabledInPad()) {
                PermissionRequestActivity.startOnPcDisplay();
            }
        }
    }

    /**
     * Finds the two anchor views for the help tips; on a pad the tips appear right away.
     */
    public final void initDockViews() {
        if (dockStatusView != null) {
            systemIconLayout = dockStatusView.findViewById(R.id.dock_status_area_system_icon_layout);
        }
        if (dock != null) {
            startUpView = dock.findViewById(R.id.start_up);
        }
        if (Utils.isDesktopPad() && startUpView != null && systemIconLayout != null) {
            HelpTipsManager.getInstance(mContext).showTips(startUpView, systemIconLayout);
        }
    }

    /**
     * Requires dock and notificationCenterView; addNotification posts this for full-screen intents
     * on a pad.
     */
    private void collapsePanels() {
        dock.getAppPanel().dismissAll();
        notificationCenterView.hide();
    }

    private void refreshNotificationCenter() {
        notificationCenterView.hide();
    }

    /**
     * Rebuilds the panel and its quick settings, applies the dock's screenshot as blur, and points
     * the dock at the new panel. It then empties the entry manager and reloads on the executor, so
     * every notification gets a fresh entry and a row in the new container.
     */
    private void reinitNotificationPanel() {
        initNotificationPanel();
        initQsPanel();
        notificationCenterView.updateBlurEffect(dock.getNotifyEntry().getScreenshot());
        dock.getNotifyEntry().setNotificationCenteView(notificationCenterView);
        mEntryManager.reset();
        if (executor != null && !executor.isShutdown()) {
            executor.execute(() -> {
                reloadNotifications();
            });
        }
    }

    /**
     * Only asks the status bar service to clear; entries leave through removeNotificationByKey as
     * the removals are reported.
     */
    private void clearAllNotifications() {
        try {
            StatusBarManagerEx.onClearAllNotifications(currentUser);
        } catch (RemoteException e) {
            SystemUiHelper.logError("HwPCStatusBar", "onClearAllNotifications error");
        }
        refreshNotificationCenterIfShown();
    }

    /**
     * Removes a notification the user dismissed. It stops any active reply on the entry, reports
     * the clear with its rank and the active count (read before removal), and then removes the
     * entry locally. A null notification is ignored.
     */
    private void performRemoveNotification(StatusBarNotification statusBarNotification) {
        if (statusBarNotification == null) {
            SystemUiHelper.logWarn("HwPCStatusBar", "performRemoveNotification StatusBarNotification is null");
            return;
        }
        final NotificationEntryManager.NotificationEntry entry = mEntryManager
                .getEntry(statusBarNotification.getKey());
        if (remoteInputController.isRemoteInputActive(entry)) {
            remoteInputController.removeRemoteInput(entry, null);
        }
        String pkg = statusBarNotification.getPackageName();
        String tag = statusBarNotification.getTag();
        int id = statusBarNotification.getId();
        int idOut = statusBarNotification.getUserId();
        try {
            int rank = mEntryManager.getRank(statusBarNotification.getKey());

            int count = mEntryManager.getActiveNotifications().size();
            StatusBarManagerEx.onNotificationClear(pkg, tag, id, idOut,
                    statusBarNotification.getKey(), NotificationEx.getDismissalShade(), rank, count);

            if (forceRemoteInputHistory) {
                if (bannerKeys.contains(statusBarNotification.getKey())) {
                    bannerKeys.remove(statusBarNotification.getKey());
                }
            }
            removeNotificationByKey(statusBarNotification.getKey(), null);
        } catch (RemoteException ex) {
            // if cancelling the notification fails, it is not removed here either
            SystemUiHelper.logError("HwPCStatusBar", "performRemoveNotification error");
        }
    }

    /**
     * Redacts when the entry manager overrides visibility to private, or when the notification is
     * private and either the current user or the notification's user disallows private content.
     * Example: user 0 allows it, user 10 does not, visibility private gives true.
     */
    private boolean shouldRedactNotification(NotificationEntryManager.NotificationEntry ent) {
        final int notificationUserId = ent.getStatusBarNotification().getUserId();
        boolean devicePublic = !isPrivateNotificationAllowed(currentUser) || !isPrivateNotificationAllowed(notificationUserId);
        boolean userPrivate = ent.getStatusBarNotification().getNotification().visibility == Notification.VISIBILITY_PRIVATE;
        final String key = ent.getStatusBarNotification().getKey();
        boolean needsRedaction = mEntryManager.getVisibilityOverride(key) == Notification.VISIBILITY_PRIVATE;
        return needsRedaction || ((userPrivate && devicePublic));
    }

    /**
     * Removes one notification from the panel and banners. Several cases keep the entry: a
     * heads-up that the manager holds back (not on a pad), a reply still spinning when history is
     * forced, or an active remote input other than mms on a pad. Otherwise the row is marked
     * removed, the entry is dropped, the views refresh and the matching banner is removed.
     */
    final void removeNotificationByKey(String removeKey, NotificationListenerService.RankingMap ranking) {
        boolean isHeadsUp = headsUpManager.isHeadsUp(removeKey);
        boolean alertAgain = false;
        if (isHeadsUp && !Utils.isDesktopPad()) {
            // A false return means the heads-up manager kept the notification, so this method
            // stops before removing anything.
            alertAgain = !headsUpManager.removeNotification(removeKey,
                    remoteInputController.isSpinning(removeKey) && !forceRemoteInputHistory
                            || !visualStability.isReorderingAllowed());
        }
        if (removeKey.equals(null)) {
            mediaMetadata = null;
        }
        boolean interceptParts = true;
        // Instead of removing, the notification is rebuilt with the typed reply added to the front
        // of its history and the original custom views kept, then updated in place. Example:
        // history ["a","b"] and reply "c" become ["c","a","b"]. If inflation fails, normal removal
        // follows. If the notification or its extras are null, nothing is removed.
        if (forceRemoteInputHistory && remoteInputController.isSpinning(removeKey)) {
            NotificationEntryManager.NotificationEntry entry = mEntryManager.getEntry(removeKey);
            StatusBarNotification sbn = entry.getStatusBarNotification();
            if (sbn == null) {
                SystemUiHelper.logError("HwPCStatusBar", "Status Bar Notification is null!");
            } else if (sbn.getNotification() != null && sbn.getNotification().extras != null) {
                Notification localNotification = sbn.getNotification().clone();
                Notification.Builder recoverBuilder = Notification.Builder.recoverBuilder(mContext, localNotification);
                CharSequence[] remoteInputHistory = sbn.getNotification().extras.getCharSequenceArray(Notification.EXTRA_REMOTE_INPUT_HISTORY);

                if (remoteInputHistory == null) {
                    remoteInputHistory = new CharSequence[1];
                } else {
                    // Copies the old history one slot to the right, leaving index 0 for the new
                    // reply.
                    CharSequence[] newHistory = new CharSequence[remoteInputHistory.length + 1];
                    System.arraycopy(remoteInputHistory, 0, newHistory, 1, remoteInputHistory.length);
                    remoteInputHistory = newHistory;
                }
                remoteInputHistory[0] = String.valueOf(entry.getRemoteInputText());
                recoverBuilder.setRemoteInputHistory(remoteInputHistory);

                localNotification = recoverBuilder.build();
                localNotification.contentView = sbn.getNotification().contentView;
                localNotification.bigContentView = sbn.getNotification().bigContentView;
                localNotification.headsUpContentView = sbn.getNotification().headsUpContentView;
                StatusBarNotification changedSbn = NotificationEx.getStatusBarNotification(
                        sbn.getPackageName(), NotificationEx.getOpPkg(sbn), sbn.getId(),
                        sbn.getTag(), NotificationEx.getUid(sbn), NotificationEx.getInitialPid(sbn),
                        localNotification, sbn.getUser(), sbn.getOverrideGroupKey(), sbn.getPostTime());
                try {
                    updateNotificationContent(changedSbn, null);
                    bannerKeys.add(entry.getKey());
                } catch (InflationException ex) {
                    interceptParts = false;
                }
            } else {
                SystemUiHelper.logError("HwPCStatusBar", "Notification or notification extra is null!");
            }
            if (interceptParts) {
                return;
            }
            alertAgain = false;
        }
        if (alertAgain) {
            return;
        }
        // Looked up again because the branches above may have returned early or replaced the
        // content.
        NotificationEntryManager.NotificationEntry entry = mEntryManager.getEntry(removeKey);
        if (entry != null && entry.getRow() != null) {
            if (remoteInputController.isRemoteInputActive(entry)) {
                // The entry stays listed while the user is typing a reply. On a pad, mms is the
                // exception and is removed anyway.
                bannerSuppressed.add(entry);
                if (Utils.isDesktopPad() && entry.getStatusBarNotification() != null &&
                        "com.hihonor.mms".equals(entry.getStatusBarNotification().getPackageName())) {
                    SystemUiHelper.logVerbose("HwPCStatusBar", "in pad pc mms focus remoteInputView, here need continue removeNotification");
                } else {
                    return;
                }
            }
            entry.getRow().setRemoved();
        }
        if (mEntryManager.removeNotification(removeKey, ranking) == null) {
            SystemUiHelper.logWarn("HwPCStatusBar", "removeNotification for unknown key: " + removeKey);
        } else {
            refreshNotificationViews();
        }
        // Uses the removed entry's package and id, so a newer banner from the same package with
        // another id is left alone.
        if (Utils.isDesktopPad() && entry != null) {
            String pkgName = entry.getStatusBarNotification().getPackageName();
            if (bannerContainer != null && bannerContainer.isShown() && bannerContainer.getChildCount() > 0) {
                int index = findBannerChildIndex(entry, pkgName);
                if (index != -1) {
                    bannerContainer.removeViewAt(index);
                    if (bannerContainer.isShown() && bannerContainer.getChildCount() == 0) {
                        windowManager.removeView(bannerContainer);
                    }
                }
            }
        }
    }

    /**
     * Decides whether a notification gets heads-up and banner treatment. A null notification gives
     * false. One package named here peeks when it is not ongoing, is clearable and is not a group
     * summary. Bluetooth peeks only for one id. Every other notification needs at least
     * IMPORTANCE_HIGH; example: importance 3 gives false.
     */
    final boolean shouldPeekNotification(StatusBarNotification statusBarNotification) {
        boolean shouldPeek = false;
        if (statusBarNotification == null) {
            return false;
        }
        if ("com.tencent.mm".equals(statusBarNotification.getPackageName())
                && !statusBarNotification.isOngoing() && statusBarNotification.isClearable()
                && !NotificationEx.isGroupSummary(statusBarNotification.getNotification())) {
            return true;
        }
        if ("com.android.bluetooth".equals(statusBarNotification.getPackageName())) {
            if (statusBarNotification.getId() == -1000004) {
                return true;
            }
            return false;
        }

        int importance = mEntryManager.getImportance(statusBarNotification.getKey());
        boolean isNotIntercepted = importance >= NotificationManager.IMPORTANCE_HIGH;
        if (isNotIntercepted) {
            shouldPeek = true;
        }
        return shouldPeek;
    }

    /**
     * Does nothing until the first reload has finished; after that it hides the panel.
     */
    public final void refreshNotificationCenterIfShown() {
        if (mListenerConnected) {
            notificationCenterView.hide();
        }
    }

    /**
     * The notification center is about to open (NotificationCenterHelper): its rows are brought up
     * to date.
     */
    public final void onNotificationCenterShown() {
        refreshNotificationViews();
    }

    /**
     * Id -1 is always allowed. Other users are allowed only if their lock-screen setting is
     * non-zero (default 0) and device policy does not disable secure notifications. The result is
     * cached per user on first lookup.
     */
    private boolean isPrivateNotificationAllowed(int userId) {
        boolean allowed;
        if (userId == -1) {
            return true;
        } else if (privateNotificationsAllowed.indexOfKey(userId) < 0) {
            final boolean userAllowed = SettingsEx.System.getIntForUser(mContext.getContentResolver(),
                    "lock_screen_allow_private_notifications", 0, userId) != 0;
            final boolean ndPrivateAllowed = userId == -1 || (DevicePolicyManagerEx.getKeyguardDisabledFeatures(
                    devicePolicyManager, null, userId) & DevicePolicyManager.KEYGUARD_DISABLE_SECURE_NOTIFICATIONS) == 0;
            allowed = userAllowed && ndPrivateAllowed;
            privateNotificationsAllowed.append(userId, allowed);
        } else {
            allowed = privateNotificationsAllowed.get(userId);
        }
        return allowed;
    }

    /**
     * setNotificationsShown can throw while the listener is not connected; the failure is logged
     * and otherwise ignored.
     */
    private void setNotificationShown(StatusBarNotification notification) {
        if (notification == null) {
            SystemUiHelper.logWarn("HwPCStatusBar", "setNotificationShown StatusBarNotification is null");
            return;
        }
        String[] keys = new String[]{notification.getKey()};
        try {
            mNotificationListener.setNotificationsShown(keys);
        } catch (RuntimeException e) {
            SystemUiHelper.logDebug("HwPCStatusBar", "failed setNotificationsShown: ");
        }
    }

    /**
     * The dock sees a configuration change here only when the extra theme value differs from the
     * stored one.
     */
    private void switchTheme(Configuration config) {
        int extraTheme = new ConfigurationEx(config).getExtraConfigTheme();
        if (extraTheme != extraConfigTheme) {
            extraConfigTheme = extraTheme;
            if (dock != null) {
                dock.onConfigurationChanged(config);
            }
        }
    }

    final void updateNotificationRanking(NotificationListenerService.RankingMap ranking) {
        mEntryManager.updateRanking(ranking);
        refreshNotificationViews();
    }

    /**
     * Allowed when the notification is posted for user -1 or for one of the current user's
     * profiles cached in start. Example: profiles {0, 10} reject user 11.
     */
    public final boolean isUserAllowedNotification(StatusBarNotification sbn) {
        int notificationId = sbn.getUserId();
        synchronized (userInfos) {
            return notificationId == -1 || (userInfos.get(notificationId) != null);
        }
    }

    /**
     * Updates a notification that already has an entry; unknown keys are ignored, since posts for
     * them go to addNotification. The same row is rebound with the new notification and the group
     * manager is told about the old one. On a pad the banner and heads-up state are brought up to
     * date as well.
     */
    final void updateNotificationContent(StatusBarNotification statusBarNotification,
                                  NotificationListenerService.RankingMap ranking) throws InflationException {
        if (statusBarNotification.getPackageName() != null && (statusBarNotification.getPackageName().contains(intelligentPackage) ||
                statusBarNotification.getPackageName().contains("com.hihonor.mms") ||
                statusBarNotification.getPackageName().contains("com.android.incallui"))) {
            SystemUiHelper.logWarn("HwPCStatusBar", " return,current packageName is " + statusBarNotification.getPackageName());
            return;
        }
        if (statusBarNotification.getPackageName() != null && statusBarNotification.getPackageName().contains("com.hihonor.android.instantshare") && "Honor Sync".equals(statusBarNotification.getTag())) {
            return;
        }
        final String key = statusBarNotification.getKey();
        final NotificationEntryManager.NotificationEntry entry = mEntryManager.getEntry(key);
        if (entry == null) {
            return;
        }
        // A changed notification is no longer pending removal or held back for a reply.
        pendingRemovals.remove(entry);
        bannerSuppressed.remove(entry);
        mEntryManager.updateRanking(ranking);
        final StatusBarNotification oldNotification = entry.getStatusBarNotification();
        entry.setNotification(statusBarNotification);
        groupManager.onEntryUpdated(entry, oldNotification);
        entry.updateIcons(mContext, statusBarNotification.getNotification());
        bindNotificationRow(entry, notificationsContainer);
        if (Utils.isDesktopPad()) {
            Notification n = statusBarNotification.getNotification();
            // The notification alerts again unless it already interrupted and carries
            // FLAG_ONLY_ALERT_ONCE.
            boolean alertAgain = (!entry.hasInterrupted() || (n.flags & Notification.FLAG_ONLY_ALERT_ONCE) == 0);
            final String pkgName = statusBarNotification.getPackageName();
            final boolean shouldPeek = shouldPeekNotification(statusBarNotification);
            boolean enabled = mPackageBannerEnabled.containsKey(pkgName) ? mPackageBannerEnabled.get(pkgName) : true;
            // A banner is added on every qualifying update, even when alertAgain is false.
            if (shouldPeek || AppLabelMap.BANNER_PACKAGES.contains(pkgName)) {
                if (enabled) {
                    // The banner gets its own entry and row, separate from the notification center
                    NotificationEntryManager.NotificationEntry bannerEntry =
                            new NotificationEntryManager.NotificationEntry(statusBarNotification);
                    bannerEntry.createIcons(mContext, statusBarNotification);
                    bindNotificationRow(bannerEntry, null);
                    addNotificationBanner(bannerEntry);
                }
            }
            // Heads-up rules: a notification that was heads-up and no longer peeks is removed; one
            // that was heads-up and still peeks is updated; one that was not heads-up is shown
            // only if it peeks and may alert again.
            boolean wasHeadsUp = headsUpManager.isHeadsUp(key);
            SystemUiHelper.logDebug("HwPCStatusBar", "wasHeadsUp = " + wasHeadsUp + ", shouldPeek = " + shouldPeek + ", alertAgain = " + alertAgain);
            if (wasHeadsUp) {
                if (!shouldPeek) {
                    headsUpManager.removeNotification(key, false);
                } else {
                    headsUpManager.updateNotification(entry);
                }
            } else if (shouldPeek && alertAgain) {
                headsUpManager.showNotification(entry);
            }
        }
        refreshNotificationViews();
    }

    /**
     * Recomputes the active list, then posts the view sync to the container's thread. Nothing is
     * posted while the container is null.
     */
    private void refreshNotificationViews() {
        mEntryManager.updateNotifications();
        synchronized (mEntryManager.getLock()) {
            if (notificationsContainer != null) {
                notificationsContainer.post(() -> {
                    HwPCStatusBar.this.updateRefreshNotifications();
                });
            }
        }
    }

    /**
     * Re-themes the dock, status icons, clock color, top bar and tips after a night-mode change;
     * dock and dockStatusView must both be non-null.
     */
    private void refreshDockView(Configuration configuration) {
        dock.onConfigurationChanged(configuration);
        dockStatusView.refreshImeIcon();
        dockStatusView.refreshTabletMode();
        if (dockStatusView.getDockWifiView() != null) {
            dockStatusView.getDockWifiView().refreshWifiIcon();
        }
        if (dockStatusView.getClockTextView() != null) {
            dockStatusView.getClockTextView().setTextColor(
                    mContext.getResources().getColor(R.color.dock_img_color_gray_8, null));
        }
        if (dockStatusView.getSoundView() != null) {
            dockStatusView.getSoundView().updateVolumeIcon();
        }
        if (dockStatusView.getDockBatteryView() != null) {
            dockStatusView.getDockBatteryView().refresh();
        }

        if (mTopBar != null) {
            mTopBar.onThemeChanged();
        }
        HelpTipsManager.getInstance(mContext).updateTipsTheme();
    }

    /**
     * Makes the container show the non-removed active rows in entry order. Example: container
     * [A,C] and order [A,B,C]. B is appended, giving [A,C,B]. At index 1, C differs from B, so B
     * is moved there if reordering is allowed, giving [A,B,C].
     */
    private void updateRefreshNotifications() {
        if (notificationsContainer == null) {
            return;
        }
        final ArrayList<NotificationEntryManager.NotificationEntry> activeEntries = mEntryManager.getActiveNotifications();
        ArrayList<View> toShow = new ArrayList<>(activeEntries.size());
        final int N = activeEntries.size();

        for (int i = 0; i < N; i++) {
            NotificationEntryManager.NotificationEntry entry = activeEntries.get(i);
            if (!entry.getRow().isRemoved()) {
                final String notificationKey = entry.getStatusBarNotification().getKey();
                boolean hideSensitive = mEntryManager.getVisibilityOverride(notificationKey)
                        == Notification.VISIBILITY_PRIVATE;
                entry.getRow().setHideSensitive(hideSensitive);
                entry.getRow().setNeedsRedaction(shouldRedactNotification(entry));
                toShow.add(entry.getRow());
            }
        }
        // Rows collected first and removed after the loop, so removing them does not shift the
        // indexes being scanned.
        ArrayList<ExpandableNotificationRow> rowsToRemove = new ArrayList<>();
        for (int i = 0; i < notificationsContainer.getChildCount(); i++) {
            View child = notificationsContainer.getChildAt(i);
            if (!toShow.contains(child) && child instanceof ExpandableNotificationRow) {
                rowsToRemove.add((ExpandableNotificationRow) child);
            }
        }
        for (ExpandableNotificationRow viewToRemove : rowsToRemove) {
            notificationsContainer.removeView(viewToRemove);
        }

        for (int i = 0; i < toShow.size(); i++) {
            View v = toShow.get(i);
            // Only rows without a parent are added; a row that already has a parent keeps it.
            if (v.getParent() == null) {
                visualStability.notifyViewAddition(v);
                notificationsContainer.addView(v);
            }
        }

        // Detach pending child rows from any previous parent
        for (int i = 0; i < notificationsContainer.getChildCount(); i++) {
            View v = notificationsContainer.getChildAt(i);
            if (v instanceof ExpandableNotificationRow) {
                ExpandableNotificationRow parent = (ExpandableNotificationRow) v;
                List<ExpandableNotificationRow> pendingChildren = this.childrenMap.get(parent);
                for (int j = 0; pendingChildren != null && j < pendingChildren.size(); j++) {
                    View childView = pendingChildren.get(j);
                    if (childView.getParent() != null) {
                        SystemUiHelper.logWarn("HwPCStatusBar", "trying to add a notification child that already has a parent. class:"
                                + childView.getParent().getClass() + " child: " + childView);
                        ((ViewGroup) childView.getParent()).removeView(childView);
                    }
                    visualStability.notifyViewAddition(childView);
                }
            }
        }

        // Move the right row into each place where the shown order differs; where it may not change
        // yet, request a reorder callback
        int j = 0;
        for (int i = 0; i < notificationsContainer.getChildCount(); i++) {
            View v = notificationsContainer.getChildAt(i);
            if (v instanceof ExpandableNotificationRow) {
                ExpandableNotificationRow targetParent = (ExpandableNotificationRow) toShow.get(j);
                if (v != targetParent) {
                    // When the target row may not move yet, a callback is registered and this
                    // position is left as it is.
                    if (!visualStability.canReorderNotification(targetParent)) {
                        visualStability.addReorderingAllowedCallback(this);
                    } else {
                        notificationsContainer.removeView(targetParent);
                        notificationsContainer.addView(targetParent, i);
                    }
                }
                j++;
            }
        }
        // clear the map again for the next usage
        childrenMap.clear();
    }

    /**
     * A night-mode change re-themes the dock, but returns right away when dockStatusView is null,
     * which skips the locale, direction and orientation handling below. The locale is read from
     * the resources, not from newConfig. A change of direction or locale updates only the views
     * that exist.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        int newNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        SystemUiHelper.logVerbose("HwPCStatusBar", "newNightMode: " + newNightMode + ",mCurrentUImode:" + uiMode);
        if (newNightMode != uiMode) {
            uiMode = newNightMode;
            if (dockStatusView == null) {
                return;
            }
            refreshDockView(newConfig);
        }

        Locale newLocale = mContext.getResources().getConfiguration().locale;
        switchTheme(newConfig);
        final int newDirection = TextUtils.getLayoutDirectionFromLocale(newLocale);

        if (newDirection != layoutDirection) {
            layoutDirection = newDirection;
            if (notificationCenterView != null) {
                notificationCenterView.setLayoutDirection(layoutDirection);
                notificationCenterView.hide();
            }
            if (dock != null) {
                dock.setLayoutDirection(layoutDirection);
            }
            if (mTopBar != null) {
                mTopBar.setLayoutDirection(layoutDirection);
            }
            if (dockStatusView != null) {
                dockStatusView.refreshToolIcons();
            }
            if (dock != null) {
                dock.onConfigurationChanged(newConfig);
            }
        }

        if (!newLocale.equals(locale)) {
            locale = newLocale;

            if (qs != null) {
                qs.updateResources();
            }
            if (headerName != null) {
                headerName.setText(R.string.header_name);
            }
            if (dockStatusView != null) {
                dockStatusView.updateBatteryLevel();
            }
        }

        callDockConfigChange(newConfig);
    }

    /**
     * Picks the close icon that matches the current dark theme flag.
     */
    private void updateRemoveView(HwImageView iv) {
        boolean isDarkTheme = mContext.getResources().getBoolean(R.bool.dark_theme_enable);
        if (isDarkTheme) {
            iv.setImageResource(R.drawable.startup_delete_hover_black);
        } else {
            iv.setImageResource(R.drawable.startup_delete_hover);
        }
    }

    /**
     * Callable from any thread; the hide runs on the handler.
     */
    public final void postRefreshNotificationCenter() {
        handler.post(() -> {
            HwPCStatusBar.this.refreshNotificationCenter();
        });
    }

    /**
     * Registered only on a pad. When a notification from the single package named here stops being
     * heads-up, the first banner tagged with that package is removed, matching by tag only, and
     * the window is detached once it is empty.
     */
    @Override
    public final void onHeadsUpStateChanged(NotificationEntryManager.NotificationEntry entry, boolean isHeadsUp) {
        if (entry == null) {
            SystemUiHelper.logWarn("HwPCStatusBar", "onHeadsUpStateChanged entry is null");
            return;
        }
        if (isHeadsUp) {
            return;
        }
        String packageName = entry.getStatusBarNotification().getPackageName();
        if ("com.tencent.mm".equals(packageName)) {
            if (bannerContainer != null && bannerContainer.isShown() && bannerContainer.getChildCount() > 0) {
                int index = -1;
                for (int i = 0; i < bannerContainer.getChildCount(); i++) {
                    View bannerChild = bannerContainer.getChildAt(i);
                    if (bannerChild.getTag() == null) {
                        continue;
                    }
                    String tag = bannerChild.getTag().toString();
                    if ("com.tencent.mm".equals(tag)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    bannerContainer.removeViewAt(index);
                    if (bannerContainer.isShown() && bannerContainer.getChildCount() == 0) {
                        windowManager.removeView(bannerContainer);
                    }
                }
            }
        }
    }

    public final NotificationGroupManager getNotificationGroupManager() {
        return groupManager;
    }

    /**
     * Acts only when expandState is 1 and the row is now expanded: the row is marked
     * user-expanded, the state moves to 2 and the group manager is told.
     */
    public final void onExpandClicked(NotificationEntryManager.NotificationEntry clicked, boolean nowExpanded) {
        if (clicked == null) {
            SystemUiHelper.logWarn("HwPCStatusBar", "onExpandClicked clickedEntry is null");
            return;
        }
        if (expandState == 1 && nowExpanded) {
            ExpandableNotificationRow entry = clicked.getRow();
            if (entry instanceof ExpandableNotificationRow) {
                entry.setUserExpanded(true);
                entry.setGroupExpansionChanging(true);
            }
            expandState = 2;
            groupManager.onGroupExpansionChanged();
        }
    }

    /**
     * Undoes start in order, unregistering the listener first so no new callbacks are posted.
     * mRefreshDisp is dereferenced, so start must have run.
     */
    @Override
    public final void destroy() {
        try {
            new HwNotificationListenerEx().unregisterAsSystemService(mNotificationListener);
        } catch (RemoteException e) {
            SystemUiHelper.logError("HwPCStatusBar", "unregisterAsSystemService error");
        }
        SystemUiHelper.logInfo("HwPCStatusBar", "pcstatusbar destroy hasRegisterTipReceiver ." + tipReceiverRegistered);
        if (tipReceiverRegistered) {
            tipReceiverRegistered = false;
            mContext.unregisterReceiver(tipReceiver);
        }
        if (qs != null && qs.getHost() != null) {
            if (Utils.isDesktopPad()) {
                qs.setPadListening(false);
            }
            qs.getHost().destroy();
        }
        if (dock != null) {
            dock.unregisterNotifyReceiver();
            dock.cancelStartup();
            // The dock may never have been attached if initDock failed, hence the check.
            if (dock.isAttachedToWindow()) {
                windowManager.removeView(dock);
            }
        }
        if (mTopBar != null && mTopBar.isAttachedToWindow()) {
            windowManager.removeView(mTopBar);
        }
        if (notificationCenterView != null) {
            notificationCenterView.hide();
        }
        if (mRouteCallback != null) {
            AudioCallbackRegistry.getInstance().unregistRemoteCallback(mRouteCallback);
        }
        if (mLockScreenCallback != null) {
            AudioCallbackRegistry.getInstance().unregistRemoteCallback(mLockScreenCallback);
        }
        if (mStartupCallback != null) {
            AudioCallbackRegistry.getInstance().unregistRemoteCallback(mStartupCallback);
        }
        if (bannerContainer != null && bannerContainer.isShown()) {
            windowManager.removeView(bannerContainer);
        }
        // Only the banner timer is cancelled; other runnables already posted to the handler stay
        // queued.
        handler.removeCallbacks(mBannerRemoveTask);
        HelpTipsManager.getInstance(mContext).release();
        if (policy != null) {
            policy.destroy();
        }
        if (!mRefreshDisp.isDisposed()) {
            SystemUiHelper.logInfo("HwPCStatusBar", "refreshDisposable.isDisposed is false .");
            mRefreshDisp.dispose();
        }
        if (executor != null) {
            executor.shutdown();
        }
        if (handlerThread != null) {
            // quitSafely lets messages already due on the background looper finish before it
            // stops.
            handlerThread.quitSafely();
        }
    }

    @Override
    public final void onReorderingAllowed() {
    }

    /**
     * Writes media and notification state to the dump. The entry manager dump runs under the class
     * lock; a null writer ends the dump at once.
     */
    @Override
    public final void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        if (pw == null) {
            return;
        }
        pw.print("  mMediaNotificationKey=");
        pw.println((String) null);
        pw.print("  mMediaController=");
        pw.print((Object) null);
        pw.println();
        pw.print("  mMediaMetadata=");
        pw.print(mediaMetadata);
        if (mediaMetadata != null) {
            pw.print(" title=" + mediaMetadata.getText(MediaMetadata.METADATA_KEY_TITLE));
        }
        pw.println();
        synchronized (HwPCStatusBar.class) {
            mEntryManager.dump(pw);
        }

        if (groupManager != null) {
            groupManager.dump(fd, pw, args);
        } else {
            pw.println("  mGroupManager: null");
        }
    }

    /**
     * Runs only when remote input is enabled and the notification has wearable extensions but no
     * actions of its own. It picks the first wearable action with a free-form remote input and
     * builds a notification with that action.
     */
    final void processForRemoteInput(Notification notification) {
        if (!enableRemoteInput) {
            return;
        }

        if (notification.extras == null || !notification.extras.containsKey("android.wearable.EXTENSIONS")
                || (notification.actions != null && 0 != notification.actions.length)) {
            return;
        }
        Notification.WearableExtender wearableExtender = new Notification.WearableExtender(notification);
        List<Notification.Action> actionList = wearableExtender.getActions();
        int N = actionList.size();
        Notification.Action viableAction = null;
        for (int i = 0; i < N; i++) {
            Notification.Action action = actionList.get(i);
            if (action != null) {
                RemoteInput[] remoteInputs = action.getRemoteInputs();
                if (remoteInputs != null) {
                    for (RemoteInput ri : remoteInputs) {
                        if (ri.getAllowFreeFormInput()) {
                            viableAction = action;
                            break;
                        }
                    }
                    if (viableAction != null) {
                        break;
                    }
                }
            }
        }
        if (viableAction != null) {
            Notification.Builder b = Notification.Builder.recoverBuilder(mContext, notification);
            b.setActions(viableAction);
            b.build();
        }
    }
}
