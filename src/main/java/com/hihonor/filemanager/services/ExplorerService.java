package com.hihonor.filemanager.services;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserManager;

import com.hihonor.android.content.pm.UserInfoEx;
import com.hihonor.android.os.UserManagerEx;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.dialogs.IdTargetRunnable;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.MediaScanHelper;
import com.hihonor.filemanager.receivers.ReceiverAfwPackageChange;
import com.hihonor.filemanager.receivers.ReceiverPackageChange;

/**
 * Background part of the file manager: keeps the desktop folders in place and refreshes the
 * desktop when packages or users change. Right after boot it waits before touching storage.
 */
public class ExplorerService extends Service {
    private static final String TAG = "ExplorerService";
    private static final long BOOT_WINDOW_MS = 60000L;
    private static final long BOOT_DELAY_MS = 10000L;

    /**
     * Follows the work-profile user whose id DeviceUtils.getAfwUserId() holds.
     */
    ReceiverAfwPackageChange afwPackageChangeReceiver;
    private ReceiverPackageChange packageChangeReceiver;
    private UserChangeReceiver userChangeReceiver;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        afwPackageChangeReceiver = new ReceiverAfwPackageChange(this);
        packageChangeReceiver = new ReceiverPackageChange(this);
        packageChangeReceiver.register();
        userChangeReceiver = new UserChangeReceiver(this);
        IntentFilter userFilter = new IntentFilter(Intent.ACTION_USER_ADDED);
        userFilter.addAction(Intent.ACTION_USER_REMOVED);
        registerReceiver(userChangeReceiver, userFilter, Context.RECEIVER_EXPORTED);
        if (SystemClock.elapsedRealtime() < BOOT_WINDOW_MS) {
            // Storage may not be mounted yet this soon after boot.
            handler.postDelayed(new IdTargetRunnable(2, this), BOOT_DELAY_MS);
        } else {
            handler.post(new DelayedServiceAction(this, hasManageStoragePermission(this), 0));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(userChangeReceiver);
        packageChangeReceiver.unregister();
        try {
            // Registered only while a work profile exists.
            afwPackageChangeReceiver.unregister();
        } catch (IllegalArgumentException e) {
            LogUtils.logInfo(TAG, "no work profile receiver registered");
        }
        super.onDestroy();
    }

    /**
     * Looks up the work profile and keeps its user id. A removed profile keeps its id until
     * UserChangeReceiver has handled the removal.
     */
    void updateAfwUserId() {
        UserManager userManager = getSystemService(UserManager.class);
        int self = Process.myUserHandle().getIdentifier();
        for (UserInfoEx profile : UserManagerEx.getProfiles(userManager, self)) {
            if (profile.isManagedProfile()) {
                DeviceUtils.setAfwUserId(profile.getUserInfoId());
                return;
            }
        }
    }

    /**
     * Starts following the work profile, and sets up the desktop folders when storage is
     * accessible.
     */
    public static void initService(ExplorerService service, boolean hasStorage) {
        LogUtils.logInfo(TAG, "initService hasStorage:" + hasStorage);
        service.updateAfwUserId();
        if (DeviceUtils.getAfwUserId() != 0) {
            service.afwPackageChangeReceiver.register();
        }
        if (hasStorage) {
            initFiles(service);
        }
    }

    public static void resumeAfterBootDelay(ExplorerService service) {
        initService(service, hasManageStoragePermission(service));
    }

    /**
     * Puts the desktop folder of this device type in place and rescans the media types.
     */
    public static void initFiles(Context context) {
        Config.renameDesktopFolder();
        Config.createDesktopFolders();
        MediaScanHelper.getInstance().startScan();
    }

    /**
     * All-files access includes reading.
     */
    public static boolean hasReadStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                || hasManageStoragePermission(context);
    }

    public static boolean hasStoragePermission(Context context) {
        for (String permission : Config.runtimePermissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * All-files access: the app op must allow it and the permission must be held. Before Android R
     * the runtime storage permissions give the same access.
     */
    public static boolean hasManageStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return hasStoragePermission(context);
        }
        if (context == null) {
            return false;
        }
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        return appOps != null && appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED
                && isGranted(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    public static boolean hasBluetoothPermission(Context context) {
        return isGranted(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH);
    }

    private static boolean isGranted(Context context, String permission) {
        return context != null
                && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
