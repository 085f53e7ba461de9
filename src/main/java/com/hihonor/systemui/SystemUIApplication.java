/*
 * Application subclass that sets up process-wide services when the process starts and tears them
 * down again. onCreate creates a notification channel, an optional wake lock, an
 * accessibility-settings observer and two broadcast receivers, and snapshots font scale, locale,
 * the extra config item and the night-mode bits. onConfigurationChanged forwards the new
 * configuration to started modules and compares it with those snapshots, posting FontScaleChanged
 * or RefreshTask on the EventBus for each value that moved. initModules creates and starts the
 * modules once, guarded by modulesStarted, which cleanUp clears after destroying them; cleanUp
 * also finishes tracked activities, resets view controllers and clears active ids.
 */
package com.hihonor.systemui;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import eventbus.EventBus;
import events.FontScaleChanged;
import hashing.RefreshTask;

import com.hihonor.android.content.res.ConfigurationEx;
import com.hihonor.android.os.PowerManagerEx;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.HelperFacade;
import com.hihonor.filemanager.receivers.ReceiverCleanImageLoaderCache;
import com.hihonor.filemanager.receivers.ReceiverMediaStates;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.search.ImageStyle;
import com.hihonor.systemui.dock.startup.data.HanziToPinyin;
import com.hihonor.systemui.mk.lighterdrawer.LighterDrawController;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class SystemUIApplication extends Application {
    /**
     * Set in the constructor; getAppContext dereferences it, so calling that before the
     * application object exists throws NullPointerException.
     */
    private static SystemUIApplication instance;
    /**
     * Shared pool of seven threads, created when the class loads.
     */
    public static final ExecutorService executor;

    static {
        Executors.newSingleThreadExecutor();
        Executors.newFixedThreadPool(2);
        executor = Executors.newFixedThreadPool(7);
    }

    private ArrayList<Activity> activities = new ArrayList<>();
    private ReceiverCleanImageLoaderCache imageCacheReceiver;
    /**
     * Last extra config item read in onCreate or onConfigurationChanged; -1 when the reflective
     * lookup fails.
     */
    private int mExtraConfig;
    private ArrayList<LighterDrawController> mViewControllers = new ArrayList<>();
    private Handler handler;

    private ReceiverMediaStates mediaStatesReceiver;

    private float mfontScaleOld;
    private String mLanguageOld;
    private int mUiModeOld;
    private ContentResolver mContentResolver;
    /**
     * Re-reads the TalkBack state whenever the enabled accessibility services setting changes;
     * registered in onCreate and unregistered in both cleanUp and onTerminate.
     */
    private ContentObserver mObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            if (SystemUIApplication.this.mContentResolver != null) {
                Utils.setTalkBalkEnable(SystemUIApplication.this.mContentResolver);
            }
        }
    };
    private HashSet<Integer> activeIds = new HashSet<>();
    /**
     * One slot per entry of moduleClasses; slots stay null until initModules fills them.
     */
    private final SystemUIComponent[] modules;
    /**
     * True only between a successful initModules and the next cleanUp; gates both configuration
     * forwarding and module destruction.
     */
    private final AtomicBoolean modulesStarted = new AtomicBoolean(false);
    private PowerManager.WakeLock wakeLock;

    /**
     * Reads config item 1 by reflection: ConfigurationEx.getExtraConfig returns an object whose
     * getConfigItem is then invoked. Any failure is logged and yields -1, and the finally block
     * logs a warning on every call, whether it succeeded or not.
     */
    private static int getExtraConfig(ConfigurationEx config) {
        try {
            Object extraConfig = Class.forName("com.hihonor.android.content.res.ConfigurationEx")
                    .getMethod("getExtraConfig").invoke(config);
            return ((Integer) Class.forName("android.content.res.IHwConfiguration")
                    .getDeclaredMethod("getConfigItem", int.class)
                    .invoke(extraConfig, 1)).intValue();
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            SystemUiHelper.logError("SystemUIService", " ClassNotFoundException or NoSuchMethodException");
            return -1;
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e2) {
            SystemUiHelper.logError("SystemUIService", " invoke method exception");
            return -1;
        } catch (Exception e3) {
            SystemUiHelper.logError("SystemUIService", " meet some unknown exception");
            return -1;
        } finally {
            SystemUiHelper.logWarn("SystemUIService", "getExtraConfig finally");
        }
    }

    private static final Class<?>[] moduleClasses = new Class<?>[]
            { DefaultSystemUiModule.class };

    /**
     * Sizes the module array and publishes this object as the static instance before onCreate
     * runs.
     */
    public SystemUIApplication() {
        new HashMap<>();
        this.modules = new SystemUIComponent[moduleClasses.length];
        SystemUiHelper.logDebug("SystemUIService", "SystemUIApplication init");
        setInstance(this);
    }

    private static void setInstance(SystemUIApplication app) {
        instance = app;
    }

    public static SystemUIApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public void addViewController(LighterDrawController con) {
        this.mViewControllers.add(con);
    }

    public final void addActivity(Activity obj) {
        this.activities.add(obj);
    }

    /**
     * Releases only a lock that is currently held, then reports user activity to the power manager
     * at the current uptime.
     */
    public final void releaseWakeLock() {
        if (!Utils.isWakeLockDisabled()) {
            PowerManager.WakeLock wakeLock2 = this.wakeLock;
            if (wakeLock2 != null && wakeLock2.isHeld()) {
                this.wakeLock.release();
                PowerManagerEx.userActivity(
                        (PowerManager) getSystemService(PowerManager.class),
                        SystemClock.uptimeMillis(),
                        PowerManagerEx.getUserActivityEventOther(),
                        0);
            }
        }
    }

    /**
     * Teardown order: view controllers are reset and saved, tracked activities are finished,
     * started modules are destroyed, the observer is unregistered and active ids are cleared.
     */
    public final void cleanUp() {
        int vcCount = this.mViewControllers.size();
        for (int i = 0; i < vcCount; i++) {
            LighterDrawController tem = this.mViewControllers.get(i);
            if (tem != null) {
                tem.resetDrawView();
                tem.savePaintColor();
            }
        }
        this.mViewControllers.clear();
        // Iterates over a snapshot array, so changes to the list while activities finish cannot
        // disturb the loop.
        for (Object obj : this.activities.toArray()) {
            Activity tem2 = null;
            if (obj instanceof Activity) {
                tem2 = (Activity) obj;
            }
            if (tem2 != null) {
                // An IllegalArgumentException from one activity is logged, and the remaining
                // activities are still finished.
                try {
                    tem2.finishAndRemoveTask();
                } catch (IllegalArgumentException e) {
                    SystemUiHelper.logWarn("SystemUIService", "IllegalArgumentException: " + e);
                }
            }
        }
        this.activities.clear();
        // getAndSet(false) makes a second cleanUp skip destroy, and lets a later initModules start
        // fresh instances.
        if (this.modulesStarted.getAndSet(false)) {
            for (SystemUIComponent module : this.modules) {
                if (module != null) {
                    module.destroy();
                }
            }
        }
        ContentResolver contentResolver = this.mContentResolver;
        if (contentResolver != null) {
            contentResolver.unregisterContentObserver(this.mObserver);
        }
        this.activeIds.clear();
    }

    public final Handler getHandler() {
        return this.handler;
    }

    /**
     * Returns a copy of the array so callers cannot replace slots; the module objects themselves
     * are shared.
     */
    public final SystemUIComponent[] getModules() {
        SystemUIComponent[] source = this.modules;
        SystemUIComponent[] copy = new SystemUIComponent[source.length];
        System.arraycopy(source, 0, copy, 0, source.length);
        return copy;
    }

    public final boolean containsActiveId(int id) {
        return !this.activeIds.isEmpty() && this.activeIds.contains(Integer.valueOf(id));
    }

    /**
     * The wake lock exists only if onCreate ran with wake locks enabled; it is acquired without a
     * timeout and held until releaseWakeLock.
     */
    public final void acquireWakeLock() {
        if (!Utils.isWakeLockDisabled()) {
            this.wakeLock.acquire();
        }
    }

    public final void addActiveId(int id) {
        this.activeIds.add(Integer.valueOf(id));
    }

    public final void removeActivity(Activity activity) {
        this.activities.remove(activity);
    }

    /**
     * Removing an id that is absent does nothing.
     */
    public final void removeActiveId(int id) {
        if (!this.activeIds.isEmpty()) {
            this.activeIds.remove(Integer.valueOf(id));
        }
    }

    public final void setHandler(Handler hand) {
        this.handler = hand;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Modules see configuration changes only after initModules has started them.
        if (this.modulesStarted.get()) {
            for (SystemUIComponent module : this.modules) {
                if (module != null) {
                    module.onConfigurationChanged(newConfig);
                }
            }
        }
        HelperFacade.checkFoldable();
        // Compared with the value captured in onCreate or at the last change; a difference posts
        // one FontScaleChanged.
        if (this.mfontScaleOld != newConfig.fontScale) {
            this.mfontScaleOld = newConfig.fontScale;
            EventBus.getInstance().post(new FontScaleChanged());
        }
        // If reflection fails both now and before, both values are -1 and no event is posted.
        int extraConfig = getExtraConfig(new ConfigurationEx(newConfig));
        if (extraConfig != this.mExtraConfig) {
            this.mExtraConfig = extraConfig;
            EventBus.getInstance().post(new RefreshTask());
        }
        // mLanguageOld is null only before onCreate, and the locale is read from DeviceUtils
        // rather than newConfig. Each of the three checks here posts its own RefreshTask, so a
        // single change of locale, night mode and extra config together posts three.
        if (this.mLanguageOld != null && !this.mLanguageOld.equals(DeviceUtils.getLocaleTag())) {
            this.mLanguageOld = DeviceUtils.getLocaleTag();
            EventBus.getInstance().post(new RefreshTask());
        }
        // night mode bits of uiMode
        int uiMode = getResources().getConfiguration().uiMode & 48;
        // Night mode is read from the current resources configuration rather than newConfig, and
        // compared with the snapshot taken in onCreate.
        if (this.mUiModeOld != uiMode) {
            this.mUiModeOld = uiMode;
            EventBus.getInstance().post(new RefreshTask());
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NotificationManager.class);
        NotificationChannel systemUIChannel = new NotificationChannel("com.hihonor.systemui_NOTIFICATION_MAIN_CHANNEL_ID", "HnPCSystemUI", 2);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(systemUIChannel);
        }
        // Called only for its side effect; the returned instance is not used.
        HanziToPinyin.getInstance();
        ImageStyle.initImageStyle(getApplicationContext());
        PowerManager powerManager = getSystemService(PowerManager.class);
        // No wake lock is created when wake locks are disabled; acquireWakeLock and
        // releaseWakeLock make the same check before touching it.
        if (!Utils.isWakeLockDisabled()) {
            // SCREEN_DIM_WAKE_LOCK | ON_AFTER_RELEASE
            this.wakeLock = powerManager.newWakeLock(536870918, "LockScreenWindow");
        }
        this.activities.clear();
        this.activeIds.clear();
        // The resolver is kept so that cleanUp and onTerminate can unregister the observer; the
        // TalkBack state is set once here, before any change arrives.
        this.mContentResolver = getContentResolver();
        ContentResolver contentResolver = this.mContentResolver;
        if (contentResolver != null) {
            contentResolver.registerContentObserver(Settings.Secure.getUriFor("enabled_accessibility_services"), false, this.mObserver);
        }
        ContentResolver contentResolver2 = this.mContentResolver;
        if (contentResolver2 != null) {
            Utils.setTalkBalkEnable(contentResolver2);
        }
        // These are the snapshots that onConfigurationChanged compares against.
        this.mLanguageOld = DeviceUtils.getLocaleTag();
        this.mExtraConfig = getExtraConfig(new ConfigurationEx(getResources().getConfiguration()));
        this.mfontScaleOld = getResources().getConfiguration().fontScale;
        this.mUiModeOld = getResources().getConfiguration().uiMode & 48;
        // Both receivers are unregistered in onTerminate, not in cleanUp.
        this.mediaStatesReceiver = new ReceiverMediaStates(this);
        this.mediaStatesReceiver.register();
        this.imageCacheReceiver = new ReceiverCleanImageLoaderCache(getApplicationContext());
        this.imageCacheReceiver.register();
    }

    @Override
    public final void onTerminate() {
        SystemUiHelper.logDebug("SystemUIService", "onTerminate");
        ReceiverMediaStates receiverMediaStates = this.mediaStatesReceiver;
        if (receiverMediaStates != null) {
            receiverMediaStates.unregister();
        }
        ReceiverCleanImageLoaderCache receiverCleanImageLoaderCache = this.imageCacheReceiver;
        if (receiverCleanImageLoaderCache != null) {
            receiverCleanImageLoaderCache.unregister();
        }
        ContentResolver contentResolver = this.mContentResolver;
        if (contentResolver != null) {
            contentResolver.unregisterContentObserver(this.mObserver);
        }
        super.onTerminate();
    }

    /**
     * Instantiates each class with its no-argument constructor, sets the application field before
     * start, and marks modules started only after all succeed. A failure is rethrown as
     * RuntimeException with modulesStarted still false, so a later call recreates every module.
     */
    public final void initModules() {
        Class[] classes = moduleClasses;
        if (!this.modulesStarted.get()) {
            for (int i = 0; i < classes.length; i++) {
                Class<? extends SystemUIComponent> cl = classes[i];
                try {
                    this.modules[i] = cl.newInstance();
                    this.modules[i].application = this;
                    this.modules[i].start();
                } catch (IllegalAccessException | InstantiationException e) {
                    throw new RuntimeException(e);
                }
            }
            this.modulesStarted.set(true);
        }
    }
}
