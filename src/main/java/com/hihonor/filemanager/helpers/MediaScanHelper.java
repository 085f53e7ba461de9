/*
 * Singleton that feeds files into the platform media index. getMediaType turns a MimeTypeCategory
 * into a number, and checkAndAddMediaItem uses that number either to request a MediaScanner pass
 * or to insert a MediaStore row directly. startScan runs MediaHelper.updateMimeTypes on a
 * background thread between a start and an end local broadcast. The CancelSignal methods report
 * that nothing is cancelled.
 */
package com.hihonor.filemanager.helpers;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.receivers.LocalBroadcasts;
import com.hihonor.filemanager.services.ExplorerService;
import com.hihonor.systemui.SystemUIApplication;

import cancel.CancelSignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class MediaScanHelper implements CancelSignal {
    public static final int DEFAULT_VALUE;
    private static final Object lock;
    private static volatile MediaScanHelper instance;
    Context context = SystemUIApplication.getAppContext();
    /**
     * Set by startScan before the thread starts and cleared by the thread when it ends, so a
     * second call during a scan does nothing.
     */
    boolean scanning;

    static {
        DEFAULT_VALUE = 0;
        Collections.unmodifiableList(new ArrayList<>(Arrays.asList(new String[]{"Documents", "Download", "bluetooth",
                "Documents/sample files", "tencent/tassistant/apk", "baidu/AppSearch/downloads",
                "AppStoreWidget/downloadProxy", "wandoujia/app", "Android/data/com xiaomimarket/files/Download/apk",
                "coolpad/coolmart/apk", "yingyonghui/yyhdownload"})));
        instance = null;
        lock = new Object();
    }

    private MediaScanHelper() {
    }

    /**
     * Depends on enum declaration order. APP (2) gives 6; COMMONTEXT (5), EBOOK (7) and OFFICEFILE
     * (25) give 5; IMAGE (13) gives 1; AUDIO (14) gives 2; VIDEO and EXTRAVIDEO (15, 16) give 3;
     * every other category gives 0. Inserting or reordering MimeTypeCategory constants changes
     * these results.
     */
    public static int getMediaType(MimeTypeHelper.MimeTypeCategory mimeTypeCategory) {
        int ordinal = mimeTypeCategory.ordinal();
        if (ordinal == 2) {
            return 6;
        }
        if (ordinal != 5) {
            if (ordinal == 7) {
                return 5;
            }
            if (ordinal != 25) {
                switch (ordinal) {
                    case 13:
                        return 1;
                    case 14:
                        return 2;
                    case 15:
                    case 16:
                        return 3;
                    default:
                        return 0;
                }
            }
        }
        return 5;
    }

    /**
     * Double-checked locking on the class. The volatile field makes the constructed instance
     * visible to threads that skip the lock.
     */
    public static MediaScanHelper getInstance() {
        if (instance == null) {
            synchronized (MediaScanHelper.class) {
                if (instance == null) {
                    instance = new MediaScanHelper();
                }
            }
        }
        return instance;
    }

    public static void checkAndAddMediaItem(FileSystemObject fileSystemObject) {
        if (fileSystemObject != null) {
            // Types in FIRST_GROUP_TYPES go to MediaScannerConnection.scanFile, and types only in
            // SECOND_GROUP_TYPES get a row inserted directly. Any other type, and a null object,
            // is ignored.
            if (MediaHelper.FIRST_GROUP_TYPES.contains(getMediaType(fileSystemObject.getCategory()))) {
                MediaScannerConnection.scanFile(SystemUIApplication.getAppContext(), new String[]{fileSystemObject.getPath()}, null, null);
            } else if (MediaHelper.SECOND_GROUP_TYPES.contains(getMediaType(fileSystemObject.getCategory()))) {
                int mediaType = getMediaType(fileSystemObject.getCategory());
                String path = fileSystemObject.getPath();
                String name = fileSystemObject.name;
                long size = fileSystemObject.getSize();
                // The table defaults to images and switches to audio for type 2 or video for type
                // 3, so every other type reaching this branch is written to the images table.
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if (mediaType != 2) {
                    if (mediaType == 3) {
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    }
                } else {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                ContentResolver contentResolver = SystemUIApplication.getAppContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put("_data", path);
                contentValues.put("_size", Long.valueOf(size));
                contentValues.put("_display_name", name);
                try {
                    contentResolver.insert(uri, contentValues);
                } catch (SecurityException | IllegalArgumentException | SQLException e) {
                    LogUtils.logError("MediaHelper", "addMediaItemByCategory: Catch Exception!");
                }
                contentResolver.notifyChange(uri, null);
            }
        }
    }

    public final void startScan() {
        String storageRoot = Config.storageRoot;
        if (!this.scanning) {
            this.scanning = true;
            new Thread() {
                @Override
                @SuppressLint({"UseSparseArrays"})
                public final void run() {
                    // The static lock serializes scan bodies across threads. Without read storage
                    // permission no broadcast is sent, and finally clears scanning whatever
                    // happens.
                    synchronized (MediaScanHelper.lock) {
                        try {
                            if (ExplorerService.hasReadStoragePermission(MediaScanHelper.this.context)) {
                                Intent intent = new Intent("INTENT_ACTION_REFRESH_FROM_SCAN");
                                // Receivers see IS_END_KEY false before
                                // MediaHelper.updateMimeTypes and true after it, both with
                                // SOURCE_TYPE_KEY 1.
                                intent.putExtra("IS_END_KEY", false);
                                intent.putExtra("SOURCE_TYPE_KEY", 1);
                                LocalBroadcasts.sendLocalBroadcast(intent);
                                MediaHelper.updateMimeTypes();
                                Intent endIntent = new Intent("INTENT_ACTION_REFRESH_FROM_SCAN");
                                endIntent.putExtra("IS_END_KEY", true);
                                endIntent.putExtra("SOURCE_TYPE_KEY", 1);
                                LocalBroadcasts.sendLocalBroadcast(endIntent);
                            }
                        } finally {
                            MediaScanHelper.this.scanning = false;
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Scans cannot be cancelled: cancel always returns false and changes nothing, and isCancelled
     * always returns false.
     */
    @Override
    public final boolean cancel(boolean mayInterrupt) {
        return false;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }
}
