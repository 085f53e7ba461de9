/*
 * Drives the desktop surface: it lists the desktop folder into a FileOperator, keeps a persisted
 * slot order so icons stay where they were placed, turns taps, key presses, long presses and drags
 * into selection changes or menu-item ids handled by LauncherOperator, and loads, crops and backs
 * up the wallpaper. The constructor subscribes to shortcut, rename, refresh, wallpaper, app-move
 * and font-scale events on the main thread. It also starts a folder observer whose changes are
 * debounced through a Handler into refreshDesktop. refreshDesktop sets the operator's files and
 * then calls saveDesktopOrder, which reconciles them with LauncherModel.positions and pushes the
 * list to the view. Slow work such as the wallpaper backup and the picture copy is queued on an
 * executor, and the public static methods at the end let the callback and task classes reach the
 * private handlers.
 */
package com.hihonor.launcher.presenters;

import hashing.AppMoveEvent;
import hashing.CacheKeys;
import events.FontScaleChanged;
import hashing.RefreshTask;
import hashing.RenameEvent;
import hashing.ShortcutEvent;
import hashing.StorageRefreshEvent;
import hashing.WallpaperEvent;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.content.IntentExEx;
import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.common.detectors.ClickGestureDetector;
import com.hihonor.common.detectors.KeyPressDetector;
import com.hihonor.common.operator.FileOperator;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.DesktopFolder;
import com.hihonor.filemanager.core.EmptyNode;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.core.ProxyLocalFile;
import com.hihonor.filemanager.dialogs.DualTargetRunnable;
import com.hihonor.filemanager.helpers.ContentUriHelper;
import com.hihonor.filemanager.helpers.FileChangeObserver;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.GsonUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.filemanager.menu.DesktopMenu;
import com.hihonor.filemanager.menu.MenuItemData;
import com.hihonor.filemanager.menu.OnMenuItemClickListener;
import com.hihonor.filemanager.models.Clipboard;
import com.hihonor.filemanager.receivers.LocalBroadcasts;
import com.hihonor.launcher.views.LauncherView;
import com.hihonor.launcher.views.LauncherViewListener;
import com.hihonor.systemui.base.SystemUiHelper;

import errorhandling.ErrorHandlers;

import eventbus.EventBus;

import io.reactivex.rxjava3.functions.Consumer;

import imaging.ImageSaver;

import app.mediafilter.TaskManager;

import app.navigation.IdLabel;
import app.navigation.ViewSlot;

import paste.PasteDragShadow;

import app.brarilia.ProcessLogUtils;

import app.scan.ActionPolicyIntent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import cancel.CancelTarget;

import threadpool.ThreadPoolFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Presenter of the desktop launcher: file list, selection, drag and drop, context menu and wallpaper.
 */
public final class LauncherPresenter implements ClickGestureDetector.GestureListener, KeyPressDetector.KeyListener,
        FileChangeObserver.FileChangeListener, View.OnDragListener, OnMenuItemClickListener {
    Context context;
    /**
     * Desktop folder model: refreshDesktop lists its children, and its path is both the paste
     * target and the same-folder test for external drops in onDrag.
     */
    DesktopFolder fileList = new DesktopFolder();
    /**
     * Receives the menu-item ids produced by keys, taps, the context menu and openSelected;
     * commitOperator unregisters it.
     */
    LauncherOperator operatorManager;
    /**
     * Sort key for refreshList's getSortedFiles; the same instance is handed to LauncherOperator
     * in the constructor.
     */
    CacheKeys selector;
    /**
     * Declared as the listener interface, but every use casts it to LauncherView, so passing any
     * other implementation ends in a ClassCastException on the first view call.
     */
    LauncherViewListener launcherView;
    FileOperator fileOperator;
    LauncherModel shortcutManager;
    /**
     * Passed along with the root view whenever the context menu is shown.
     */
    LauncherMenu dragHelper;
    /**
     * Evaluated once when the class loads; the trailing separator lets the wallpaper file names
     * below be appended directly.
     */
    public static final String wallpaperDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/hw_wallpaper/";
    public static final String noMediaDir = wallpaperDir + "/.nomedia";
    /**
     * Destination folder of copyPictureInBackground for the bundled and product wallpapers.
     */
    public static final String pcWallpaperDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/PCWallpaper/";
    public static final String pcNoMediaDir = pcWallpaperDir + "/.nomedia";
    /**
     * Full backup written by backupWallpaper and tried first by loadWallpaper; the crop path below
     * holds the view-sized center crop sent in the same broadcast.
     */
    private static final String currentWallpaperPath = wallpaperDir + "current_wallpaper.jpg";
    private static final String currentWallpaperCropPath = wallpaperDir + "current_wallpaper_crop.jpg";
    private DesktopMenu contextMenu;
    /**
     * Crop size used by clipBitmapToCenter for bitmaps above 10 million pixels; both stay 0 until
     * that method first derives them from the display, and a zero product forces it to derive them
     * again.
     */
    private int standWidth = 0;
    private int standHeight = 0;
    /**
     * Set on every drop from outside the desktop, from the clip label: 0 plain, 1 cast, 2 cast
     * end, 3 cast cancel, where 3 refuses the drop; it starts at -1 and is passed on as the cast
     * type of the paste.
     */
    private int castState = -1;
    /**
     * Product wallpaper source read by copyPictureInBackground; loadWallpaper replaces it with the
     * directory where it finds the product default wallpaper, which only affects a copy that runs
     * after that assignment.
     */
    private String productWallpaperDir = "/data/hn_init/product/pc_wallpaper";
    FileChangeObserver fileObserver;
    /**
     * Raw coordinates of the last long press; refreshDesktop reuses them to reopen the menu at the
     * same place, and while null the menu is not reopened.
     */
    private int[] touchPosition;
    /**
     * True only while backupWallpaper is running; backupWallpaperFromView does not queue another
     * backup during that time.
     */
    private boolean backingUp = false;
    /**
     * Drag data built by the last startDrag, kept so that action 4 in onDrag can revoke the URI
     * grants made for it; null before any drag.
     */
    private Optional<ClipData> pendingDragData;
    /**
     * Background executor for the wallpaper backup and picture-copy tasks, keeping image encoding
     * and file copies off the calling thread.
     */
    private final java.util.concurrent.ThreadPoolExecutor executor;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the presenter
     * must be created on a thread with a Looper, and refreshes run there. Only message 1, the
     * debounced file-change signal from onFileChanged, is handled.
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            if (message.what == 1) {
                LogUtils.logInfo("LauncherPresenter", "handler resolve FileObserver event");
                // The watcher is renewed before listing, so a desktop folder that disappeared and
                // was recreated by restartFileObserver is watched again before its new contents
                // are read.
                restartFileObserver();
                refreshDesktop();
            }
        }
    };

    /**
     * Constructor
     *
     * @param context        Context
     * @param launcherView   launcher view
     */
    public LauncherPresenter(Context context, LauncherViewListener launcherView) {
        this.context = context;
        this.launcherView = launcherView;
        fileOperator = new FileOperator();
        selector = new CacheKeys();
        // LauncherOperator shares the presenter's fileOperator and selector, so selection and sort
        // changes made by menu actions are what refreshList shows next.
        operatorManager = new LauncherOperator(this.context, fileOperator, selector, this);
        dragHelper = new LauncherMenu(this.context, fileOperator);
        shortcutManager = new LauncherModel(this.context, fileOperator);
        executor = ThreadPoolFactory.create("LauncherPresenter");
        // The folder rename runs on every construction, the default folders only while
        // IS_FIRST_RUN reads true, with true as the default when unset; nothing here writes that
        // flag.
        Config.renameDesktopFolder();
        boolean isFirstRun = PreferenceHelper.getBoolean(this.context, "IS_FIRST_RUN", true);
        if (isFirstRun) {
            Config.createDesktopFolders();
        }

        // Started once here; restartFileObserver and restartWatching may later replace it with a
        // fresh watcher on the same path.
        fileObserver = new FileChangeObserver(Config.desktopDir, this);
        fileObserver.startWatching();
        // Every event stream is observed on the main thread, so the handlers can touch views
        // directly. Each subscription gets a PresenterCallbackAdapter tagged with its own code,
        // and the returned Disposable is only inspected for a log line, never stored.
        Observable<WallpaperEvent> wallpaperEvents = EventBus.getDefault().ofType(WallpaperEvent.class)
                .observeOn(AndroidSchedulers.mainThread());
        PresenterCallbackAdapter wallpaperCallback = new PresenterCallbackAdapter(this, 2);
        Consumer<Throwable> errorConsumer = ErrorHandlers.DEFAULT_ERROR;
        // isDisposed is false for a live subscription, so this info line is the normal result of a
        // successful subscribe.
        if (!wallpaperEvents.subscribe(wallpaperCallback, errorConsumer).isDisposed()) {
            LogUtils.logInfo("LauncherPresenter", "uwDisposable.isDisposed is false .");
        }

        if (!EventBus.getDefault().ofType(RenameEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PresenterCallbackAdapter(this, 3), errorConsumer).isDisposed()) {
            LogUtils.logInfo("LauncherPresenter", "rdDisposable.isDisposed is false .");
        }
        if (!EventBus.getDefault().ofType(RefreshTask.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PresenterCallbackAdapter(this, 4), errorConsumer).isDisposed()) {
            LogUtils.logInfo("LauncherPresenter", "ulDisposable.isDisposed is false .");
        }
        // Errors on the font-scale stream go to a ResultConsumer instead of the shared default
        // error consumer used by the other streams.
        if (!EventBus.getDefault().ofType(FontScaleChanged.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PresenterCallbackAdapter(this, 5), new ResultConsumer(0)).isDisposed()) {
            LogUtils.logInfo("LauncherPresenter", "rlDisposable.isDisposed is false .");
        }

        if (!EventBus.getDefault().ofType(ShortcutEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PresenterCallbackAdapter(this, 6), errorConsumer).isDisposed()) {
            LogUtils.logInfo("LauncherPresenter", "acDisposable.isDisposed is false .");
        }

        if (!EventBus.getDefault().ofType(AppMoveEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PresenterCallbackAdapter(this, 7), errorConsumer).isDisposed()) {
            LogUtils.logInfo("LauncherPresenter", "appMoveDisposable.isDisposed is false.");
        }
        // Storage access granted on the permission screen: the icons hidden without it are listed.
        EventBus.getDefault().ofType(StorageRefreshEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> refreshDesktop(), errorConsumer);
        LogUtils.logVerbose("LauncherPresenter", "LauncherPresenter initWallPaperFilePath");
        // A missing backup folder is created here; if it neither exists nor can be made, only an
        // error is logged and the album is not hidden, while construction still completes.
        File wallpaperFolder = new File(wallpaperDir);
        if (!(wallpaperFolder.exists() || wallpaperFolder.mkdirs())) {
            LogUtils.logError("LauncherPresenter",
                    "LauncherPresenter initWallPaperFilePath not ok, and return");
        } else {
            DeviceUtils.hideHwWallpaperAlbum(this.context);
        }
    }

    /**
     * refresh list
     */
    private void refreshList() {
        // Shows the operator's list sorted by selector; unlike saveDesktopOrder, which shows
        // getFiles in slot order, it does not touch the saved positions.
        LauncherViewListener view = launcherView;
        List<FileSystemObject> list = fileOperator.getSortedFiles(selector);
        ((LauncherView) view).updateView(list);
    }

    private static void sendWallpaperChangeBroadcast(String backupPath, String cropPath) {
        // A local broadcast addressed to the desktop system UI package carries both saved paths,
        // the full backup and the crop, as the wallpaperBackupPath and wallpaperCropPath extras;
        // IntentExEx adds flag value 16 before sending.
        Intent intent = new Intent("com.hihonor.pcfilemanager.change_wallpaper");
        intent.putExtra("wallpaperBackupPath", backupPath);
        intent.putExtra("wallpaperCropPath", cropPath);
        intent.setPackage("com.hihonor.desktop.systemui");
        IntentExEx.addHwFlags(intent, 16);
        LocalBroadcasts.sendLocalBroadcast(intent);
    }

    public static void backupWallpaper(LauncherPresenter presenter, Bitmap bitmap) {
        // Static and given the presenter explicitly, like the entry points at the end. The full
        // bitmap is saved first, then its center crop, and the broadcast goes out only after both
        // saves return; any exception stops the sequence, is logged and skips the broadcast. If
        // the folder cannot be made, nothing is saved. The finally block resets backingUp on every
        // path.
        presenter.backingUp = true;
        try {
            File folder = new File(wallpaperDir);
            if (folder.exists() || folder.mkdirs()) {
                DeviceUtils.addNoMediaToHwWallpaperAlbum(presenter.context);
                String backupPath = currentWallpaperPath;
                ImageSaver.save(bitmap, backupPath);
                // The crop uses the wallpaper view's measured size, or the PC display size when
                // the view has none; if neither is known, the full bitmap is saved again under the
                // crop name.
                Bitmap cropBitmap = presenter.clipBitmapWithCenterCrop(bitmap);
                String cropPath = currentWallpaperCropPath;
                ImageSaver.save(cropBitmap, cropPath);
                sendWallpaperChangeBroadcast(backupPath, cropPath);
            }
        } catch (Exception e) {
            LogUtils.logError("LauncherPresenter", "backupWallpaper has Exception.");
        } finally {
            presenter.backingUp = false;
        }
    }

    private void copyPicture(SharedPreferences preferences) {
        // Hands the preferences to a DualTargetRunnable with code 1 on the executor, so
        // loadWallpaper returns before any wallpaper is copied.
        executor.execute(
                new DualTargetRunnable(this, preferences, 1));
    }

    /**
     * copy Picture In Background
     */
    private void copyPictureInBackground(SharedPreferences preferences) {
        // Copies the bundled pc_wallpaper assets, then the product wallpaper folder, into the
        // public PCWallpaper folder. An IOException from opening, listing or copying aborts the rest and
        // leaves the flag unset, so the next loadWallpaper retries.
        AssetManager assetManager = context.getAssets();
        try {
            File pcFile = new File(pcWallpaperDir);
            if (pcFile.exists() || pcFile.mkdirs()) {
                // list returns the entry names directly under the pc_wallpaper asset folder; each
                // one is opened by its full asset path and copied under the same name.
                String[] fileNames = assetManager.list("pc_wallpaper");
                String fileName;
                InputStream inputStream;
                if (fileNames != null) {
                    for (String s : fileNames) {
                        fileName = s;
                        StringBuilder assetPath = new StringBuilder();
                        inputStream = assetManager.open(assetPath.append("pc_wallpaper").append("/")
                                .append(fileName).toString());
                        // copyStreamToPicture already closes the stream, and this close runs as
                        // well, also when the copy throws UncheckedIOException, which then leaves
                        // the method through the outer catch.
                        try {
                            copyStreamToPicture(inputStream, pcFile, fileName);
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                    }
                } else {
                    LogUtils.logInfo("LauncherPresenter",
                            "copyToPictureIfNeed ASSETS_PATH list null.");
                }

                // The product folder is optional: when it is absent or not a directory, the flag
                // is still written after the asset copy.
                File custPath = new File(productWallpaperDir);
                if (custPath.exists() && custPath.isDirectory()) {
                    fileNames = custPath.list();
                    if (fileNames != null) {
                        int i = 0;
                        int len = fileNames.length;
                        while (i < len) {
                            String custFileName = fileNames[i];
                            InputStream custStream = null;
                            try {
                                InputStream inputStream2 = new FileInputStream(
                                        new File(productWallpaperDir, custFileName));
                                custStream = inputStream2;
                                copyStreamToPicture(inputStream2, pcFile, custFileName);
                            } finally {
                                if (custStream != null) {
                                    custStream.close();
                                }
                            }
                            i++;
                        }
                    } else {
                        LogUtils.logInfo("LauncherPresenter", "copyToPictureIfNeed custPath list null.");
                    }
                }
                // Reached only when every copy succeeded. commit writes synchronously, so the flag
                // is stored before the task ends.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("com.hihonor.Launcher.presenters.KEY_PC_WALLPAPER_IS_COPY", true);
                editor.commit();
                return;
            }
            // Folder creation failed: the flag stays unset and loadWallpaper queues the copy again
            // on its next call.
            LogUtils.logInfo("LauncherPresenter", "copyToPictureIfNeed create dir failed");
        } catch (IOException | UncheckedIOException e) {
            LogUtils.logWarn("LauncherPresenter", "copyToPictureIfNeed Copy pc wallpaper failed, occur IOException");
        }
    }

    /**
     * handle AddShortcut
     *
     * @param event event
     */
    private void handleAddShortcut(ShortcutEvent event) {
        boolean exists;
        // The existence check differs by user and mode: user 0 and other users build different
        // link names, and in PC mode the path comes from the app-link builders with the class
        // name, otherwise it is a desktop-folder entry named from the encoded package, plus the
        // user id for other users.
        String packageName = event.getPackageName();
        String className = event.getClassName();
        int userId = event.getUserId();
        if (userId == 0) {
            String linkPath;
            if (DeviceUtils.isPcModeEnabled()) {
                linkPath = ProxyAppLink.buildAppLinkPath(packageName, className);
            } else {
                linkPath = Config.desktopDir + File.separator + ProxyAppLink.encodeAppLinkUri(packageName);
            }
            File linkFile = new File(linkPath);
            // getCanonicalFile resolves the path before the existence test; an IOException counts
            // as not existing, so the shortcut is then created.
            try {
                exists = linkFile.getCanonicalFile().exists();
            } catch (IOException e) {
                LogUtils.logWarn("ProxyAppLink", "file getCanonicalFile fail , occur IOException.");
                exists = false;
            }
        } else {
            String userLinkPath;
            if (DeviceUtils.isPcModeEnabled()) {
                userLinkPath = ProxyAppLink.buildUserAppLinkPath(packageName, className, userId);
            } else {
                userLinkPath = Config.desktopDir + File.separator + ProxyAppLink.buildEncodedLink(userId, packageName);
            }
            File userLinkFile = new File(userLinkPath);
            try {
                exists = userLinkFile.getCanonicalFile().exists();
            } catch (IOException e) {
                LogUtils.logWarn("ProxyAppLink", "file getCanonicalFile fail, occur IOException.");
                exists = false;
            }
        }
        // An existing link ends the handling, so repeated events for the same app create nothing
        // new.
        if (!exists) {
            // Negative coordinates mean there is no drop point: no slot is reserved, and
            // saveDesktopOrder later treats the new link as an unplaced file.
            if (event.getX() >= 0 && event.getY() >= 0) {
                LauncherViewListener view = launcherView;
                int x = event.getX();
                int y = event.getY();
                int index = ((LauncherView) view).posToIndex(x, y);
                String shortcutPackage = event.getPackageName();
                int shortcutUserId = event.getUserId();
                // The slot is reserved under the path of the link file created below.
                String shortcutPath = shortcutUserId == 0
                        ? ProxyAppLink.buildAppLinkPath(shortcutPackage, event.getClassName())
                        : ProxyAppLink.buildUserAppLinkPath(shortcutPackage, event.getClassName(), shortcutUserId);
                LauncherModel model = shortcutManager;
                if (index < model.positions.size()) {
                    if (!model.positions.get(index).equalsIgnoreCase("empty://")) {
                        // Put the shortcut into the first free slot, or append it
                        int emptyIndex = 0;
                        boolean placed = false;
                        for (String position : model.positions) {
                            if (position.equalsIgnoreCase("empty://")) {
                                model.positions.set(emptyIndex, shortcutPath);
                                placed = true;
                                break;
                            }
                            emptyIndex++;
                        }
                        if (!placed) {
                            model.positions.add(shortcutPath);
                        }
                    } else {
                        model.positions.set(index, shortcutPath);
                    }
                } else {
                    model.placeAt(index, shortcutPath);
                }
            }
            StringBuilder message = new StringBuilder("Add shourCut to Desktop,create app shortcut file");
            LogUtils.logInfo("LauncherPresenter", message.append(event.getPackageName()).append(" : ")
                    .append(event.getClassName()).append(" : ").append(event.getUserId()).toString());
            // restartFileObserver acts only if the desktop folder was absent, and recreating it
            // before the link file is written keeps that file under watch. refreshDesktop then
            // lists the new link at once instead of waiting for the debounced observer event.
            restartFileObserver();
            ProxyAppLink.getOrCreateUserAppLinkFile(event.getPackageName(), event.getClassName(),
                    event.getUserId());
            refreshDesktop();
        }
    }

    /**
     * handle App Move
     *
     * @param appMoveEvent event
     */
    private void handleAppMove(AppMoveEvent appMoveEvent) {
        // Any running task for the package is cancelled through a target keyed by the package
        // name, and relaunching the app in that case is left to the target's onCancel.
        boolean taskRunning = TaskManager.getInstance(context)
                .cancelTasksFor(new CancelTarget() {
                    @Override
                    public final String getKey() {
                        return appMoveEvent.getPackageName();
                    }

                    @Override
                    public final void onCancel() {
                        reLaunchApp(appMoveEvent);
                    }
                });
        // cancelTasksFor reported no running task, so the app is relaunched directly.
        if (!taskRunning) {
            LogUtils.logInfo("LauncherPresenter",
                    "stopHidiskProviderTask isHidiskProviderTaskRunning: false");
            reLaunchApp(appMoveEvent);
        }
    }

    /**
     * handle Set Wallpaper
     *
     * @param event event
     */
    private void handleSetWallpaper(WallpaperEvent event) {
        // A null URI is ignored. The URI is queried for the _data column of its first row to get a
        // file path; no row, a null path or a path that does not exist only log a warning.
        Uri uri = event.getUri();
        if (uri != null) {
            ProcessLogUtils.printAuthLog(context, "setWallpaper");
            Cursor cursor = null;
            String path = null;
            try {
                ContentResolver resolver = context.getContentResolver();
                cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex("_data"));
                }

                if (path != null && new File(path).exists()) {
                    // clipBitmapToCenter recycles the decoded bitmap when it returns a different,
                    // cropped one, so only the returned bitmap is used; a null decode passes
                    // through as null.
                    Bitmap bitmap = clipBitmapToCenter(BitmapFactory.decodeFile(path));
                    Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    ((LauncherView) launcherView).setWallpaper(drawable);
                    // The backup reads the bitmap back from the wallpaper view, so what is saved
                    // is exactly what is displayed.
                    backupWallpaperFromView();
                } else {
                    LogUtils.logWarn("LauncherPresenter", "path is null or path is not exists");
                }
            } catch (SecurityException e) {
                // The three catch blocks differ only in their log line; the cursor is closed in
                // finally in every case.
                LogUtils.logError("LauncherPresenter", " setWallpaper has SecurityException.");
            } catch (SQLiteException e) {
                LogUtils.logError("LauncherPresenter", " setWallpaper has SQLiteException.");
            } catch (Exception e) {
                LogUtils.logError("LauncherPresenter", " setWallpaper has Exception.");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * handle Rename Event
     *
     * @param event event
     */
    private void handleRenameEvent(RenameEvent event) {
        // Only the first slot holding the old path is renamed. An old path not in positions
        // changes nothing, and the renamed file then counts as unplaced at the next
        // saveDesktopOrder.
        LauncherModel model = shortcutManager;
        String oldPath = event.getOldPath();
        String newPath = event.getNewPath();
        int index = model.positions.indexOf(oldPath);
        if (index >= 0) {
            model.positions.set(index, newPath);
        }
    }

    /**
     * handle Refresh Task
     *
     * @param event event
     */
    private void handleRefreshTask(RefreshTask event) {
        refreshDesktop();
    }

    /**
     * handle Resource LayoutChange
     *
     * @param event event
     */
    private void handleConfigurationChange(FontScaleChanged event) {
        ((LauncherView) launcherView).onConfigurationChanged();
    }

    private void backupWallpaperFromView() {
        // Only a BitmapDrawable can be saved; any other drawable is logged and not backed up.
        if (!(((LauncherView) launcherView).getWallpaperView()
                .getDrawable() instanceof BitmapDrawable)) {
            LogUtils.logError("LauncherPresenter",
                    "backupWallpaper drawable instanceof BitmapDrawable false.");
        } else {
            Bitmap bitmap = ((BitmapDrawable) ((LauncherView) launcherView).getWallpaperView()
                    .getDrawable()).getBitmap();
            if (bitmap == null) {
                return;
            }

            // A null bitmap or a backup already running skips this request, so a wallpaper set
            // during a running backup is not saved until the next trigger.
            if (backingUp) {
                return;
            }

            // Queued as a DualTargetRunnable with code 2 carrying the bitmap.
            executor.execute(new DualTargetRunnable(this, bitmap, 2));
        }
    }

    private void restartFileObserver() {
        // Replaces the watcher only when the desktop folder was absent and mkdirs has just
        // recreated it; if the folder exists or cannot be created, the current watcher stays.
        // restartWatching, by contrast, always replaces it.
        File desktopFolder = new File(Config.desktopDir);
        if (!desktopFolder.exists() && desktopFolder.mkdirs()) {
            fileObserver.stopWatching();
            fileObserver = new FileChangeObserver(Config.desktopDir, this);
            fileObserver.startWatching();
        }
    }

    /**
     * Scales the bitmap to cover the wallpaper view with its aspect ratio kept and cuts the
     * overflow evenly from both sides. Example: bitmap 4000x2000, view 1920x1080. 4000*1080 =
     * 4,320,000 exceeds 1920*2000 = 3,840,000, so the bitmap is relatively wider; the scale is
     * 1080/2000 = 0.54, the scaled width 2160, dx = 0.5*|1920-2160| = 120, left = 120/0.54 ≈ 222,
     * and the source rectangle is 3555 x 2000 starting at x 222.
     */
    private Bitmap clipBitmapWithCenterCrop(Bitmap bitmap) {
        if (bitmap == null) {
            LogUtils.logWarn("LauncherPresenter", "clipBitmap input null.");
            return bitmap;
        } else {
            View wallpaperView = ((LauncherView) launcherView).getWallpaperView();
            // measure(0, 0) lets the view report a size when layout has not run yet; padding is
            // subtracted afterwards to get the drawable area.
            if (wallpaperView.getMeasuredWidth() == 0 && wallpaperView.getMeasuredHeight() == 0) {
                wallpaperView.measure(0, 0);
            }

            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            int viewWidth = wallpaperView.getMeasuredWidth() - wallpaperView.getPaddingLeft()
                    - wallpaperView.getPaddingRight();
            int viewHeight = wallpaperView.getMeasuredHeight() - wallpaperView.getPaddingTop()
                    - wallpaperView.getPaddingBottom();
            // An empty bitmap is returned unchanged. A view without area falls back to the PC
            // display size, and with no display the bitmap is returned uncropped.
            if (srcWidth * srcHeight == 0) {
                LogUtils.logWarn("LauncherPresenter", "clipBitmap get error dWidth " + srcWidth + " dHeight " + srcHeight);
                return bitmap;
            }

            if (viewWidth * viewHeight == 0) {
                Display display = DeviceUtils.getPcDisplay(context);
                if (display == null) {
                    LogUtils.logWarn("LauncherPresenter", "clipBitmap get display null vWidth " + viewWidth + " vHeight " + viewHeight);
                    return bitmap;
                }

                viewWidth = display.getWidth();
                viewHeight = display.getHeight();
            }

            StringBuilder message = new StringBuilder();
            LogUtils.logWarn("LauncherPresenter",
                    message.append("clipBitmapWithCenterCrop dWidth ").append(srcWidth).append(" dHeight ")
                            .append(srcHeight).append(" vWidth ").append(viewWidth).append(" vHeight ")
                            .append(viewHeight).toString());
            float dx = 0.0F;
            float dy = 0.0F;
            float scaleX;
            float scaleY;
            if (srcWidth * viewHeight > viewWidth * srcHeight) {
                scaleX = (float) viewHeight / srcHeight;
                dx = Math.abs(0.5F * ((float) viewWidth - (float) srcWidth * scaleX));
                scaleY = scaleX;
            } else {
                scaleY = (float) viewWidth / srcWidth;
                dy = Math.abs(0.5F * ((float) viewHeight - (float) srcHeight * scaleY));
                scaleX = scaleY;
            }

            float left = dx / scaleX;
            float top = dy / scaleY;
            // The input bitmap is not recycled here, unlike in clipBitmapToCenter, because
            // backupWallpaper saves both the full bitmap and this crop.
            return Bitmap.createBitmap(bitmap, (int) left, (int) top,
                    (int) ((float) viewWidth / scaleX), (int) ((float) viewHeight / scaleY));
        }
    }

    /**
     * Caps a wallpaper at about 10 million pixels by cutting a centered region with the display's
     * aspect ratio, leaving smaller bitmaps whole; the input is recycled whenever a different
     * bitmap is returned.
     */
    private Bitmap clipBitmapToCenter(Bitmap bitmap) {
        if (bitmap == null) {
            LogUtils.logWarn("LauncherPresenter", "clipBitmapwithcenter input null.");
            return bitmap;
        } else {
            View wallpaperView = ((LauncherView) launcherView).getWallpaperView();
            if (wallpaperView.getMeasuredWidth() == 0 && wallpaperView.getMeasuredHeight() == 0) {
                wallpaperView.measure(0, 0);
            }

            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            int vWidth = wallpaperView.getMeasuredWidth() - wallpaperView.getPaddingLeft()
                    - wallpaperView.getPaddingRight();
            int viewHeight = wallpaperView.getMeasuredHeight() - wallpaperView.getPaddingTop()
                    - wallpaperView.getPaddingBottom();
            int srcPixels = srcWidth * srcHeight;
            if (srcPixels == 0) {
                LogUtils.logWarn("LauncherPresenter", "clipBitmap get error dWidth " + srcWidth + " srcHeight " + srcHeight);
                return bitmap;
            }

            // The standard size is derived on first use and whenever the view has no area; the
            // display size then also replaces the view size, which is only logged afterwards.
            if (vWidth * viewHeight == 0 || this.standWidth * this.standHeight == 0) {
                Display display = DeviceUtils.getPcDisplay(context);
                if (display == null) {
                    LogUtils.logWarn("LauncherPresenter", "clipBitmap get display null vWidth " + vWidth + " viewHeight " + viewHeight);
                    return bitmap;
                }

                // Example: a 1920x1080 display gives sqrt(1920e7/1080) ≈ 4216 and
                // sqrt(1080e7/1920) ≈ 2371, whose product 9,996,136 stays just under the cap.
                vWidth = display.getWidth();
                viewHeight = display.getHeight();
                // Largest size with the display's aspect ratio that holds 10 million pixels
                this.standWidth = (int) Math.sqrt(vWidth * 1E07 / (float) viewHeight);
                this.standHeight = (int) Math.sqrt(viewHeight * 1E07 / (float) vWidth);
            }

            StringBuilder message = new StringBuilder();
            LogUtils.logWarn("LauncherPresenter",
                    message.append("clipMaxPixelBitmapWithCenter dWidth ").append(srcWidth).append(" srcHeight ")
                            .append(srcHeight).append(" vWidth ").append(vWidth).append(" viewHeight ")
                            .append(viewHeight).append(" mStandWidth ").append(this.standWidth)
                            .append(" mStandHeight ").append(this.standHeight).toString());
            float left = 0.0F;
            float top;
            float width;
            float height;
            // Above the cap, a side shorter than the standard is kept whole and only the other
            // side is centred; otherwise both are. Example: 6000x4000 against 4216x2371 gives left
            // (6000-4216)/2 = 892, top (4000-2371)/2 = 814.5, cut to 814, and a 4216x2371 region.
            // At or below 10,000,000 pixels the whole bitmap is requested.
            if (srcPixels > 10000000) {
                if (srcWidth < this.standWidth) {
                    top = Math.abs((srcHeight - this.standHeight) * 0.5F);
                    width = srcWidth;
                    height = this.standHeight;
                } else if (srcHeight < this.standHeight) {
                    left = Math.abs((srcWidth - this.standWidth) * 0.5F);
                    width = this.standWidth;
                    height = srcHeight;
                    top = 0.0F;
                } else {
                    left = Math.abs((srcWidth - this.standWidth) * 0.5F);
                    top = Math.abs((srcHeight - this.standHeight) * 0.5F);
                    width = this.standWidth;
                    height = this.standHeight;
                }
            } else {
                width = srcWidth;
                height = srcHeight;
                LogUtils.logWarn("LauncherPresenter",
                        "clipBitmapWithCenterCrop dx " + 0.0F + " dy " + 0.0F + " dw " + width + " dh " + height);
                top = 0.0F;
            }
            Bitmap clipped = Bitmap.createBitmap(bitmap, (int) left, (int) top, (int) width, (int) height);
            // createBitmap may hand back the source itself when the region covers all of it; only
            // a different object lets the source be recycled, so callers must not use their
            // argument afterwards.
            if (!bitmap.isRecycled() && !bitmap.equals(clipped)) {
                bitmap.recycle();
            }
            return clipped;
        }
    }

    /**
     * Copies one stream into dir/fileName and registers the result for a content URI. It closes
     * the stream itself; copy failures are logged and rethrown unchecked.
     */
    private void copyStreamToPicture(InputStream inputStream, File dir, String fileName) {
        try {
            try {
                File file = new File(dir, fileName);
                DeviceUtils.copyToFileOrThrow(file, inputStream);
                // getCanonicalPath can also throw IOException, which becomes the same
                // UncheckedIOException as a copy failure; a null FileSystemObject skips the URI
                // step.
                FileSystemObject fileObject = FileSystemObject.createObject(file.getCanonicalPath());
                if (fileObject != null) {
                    ContentUriHelper.getFileUri(context, fileObject);
                }
            } catch (IOException e) {
                LogUtils.logWarn("LauncherPresenter", "copyToPictureIfNeed has IOException");
                throw new UncheckedIOException(e);
            }
        } finally {
            // Because of this close, the caller's own close in copyPictureInBackground is a second
            // close of the same stream.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.logWarn("LauncherPresenter", "copyToPictureIfNeed inputStream close has IOException");
                }
            }
        }
    }

    /**
     * reLaunch App
     *
     * @param event event
     */
    private void reLaunchApp(AppMoveEvent event) {
        // Force-stops the package and then starts its launch activity on the display named in the
        // event's intent. Nothing is started when the stop fails, when the event has no intent, or
        // when the package has no launch intent.
        String packageName = event.getPackageName();
        Intent intent = event.getIntent();
        Context appContext = context;
        boolean killed;
        if (appContext == null) {
            LogUtils.logVerbose("com.hihonor.filemanager.helpers.u", "fail to killApp: context == null.");
            killed = false;
        } else {
            ActivityManager activityManager = appContext.getSystemService(ActivityManager.class);
            try {
                // forceStopPackage is a hidden API, reached through reflection
                Class<?> managerClass = activityManager.getClass();
                // killed is set before invoke so any caught reflection failure can reset it;
                // exceptions thrown inside forceStopPackage arrive wrapped as
                // InvocationTargetException.
                killed = true;
                managerClass.getDeclaredMethod("forceStopPackage", String.class).invoke(activityManager, packageName);
            } catch (IllegalArgumentException e) {
                LogUtils.logVerbose("com.hihonor.filemanager.helpers.u", "IllegalArgumentException");
                killed = false;
            } catch (NoSuchMethodException e) {
                LogUtils.logVerbose("com.hihonor.filemanager.helpers.u", "NoSuchMethodException");
                killed = false;
            } catch (IllegalAccessException e) {
                LogUtils.logVerbose("com.hihonor.filemanager.helpers.u", "IllegalAccessException");
                killed = false;
            } catch (InvocationTargetException e) {
                LogUtils.logVerbose("com.hihonor.filemanager.helpers.u", "InvocationTargetException");
                killed = false;
            }
        }
        if (!killed) {
            LogUtils.logError("LauncherPresenter", "reLaunchApp: failed to kill app");
        } else {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null || launchIntent == null) {
                LogUtils.logVerbose("LauncherPresenter", "reLaunchApp: LaunchIntent = null or intent == null.");
                return;
            }

            try {
                // display_id defaults to 0 when absent; the same id picks the display context and
                // the launchDisplayId option, so the activity opens on that display.
                int displayId = SystemUiHelper.getIntExtra(intent, "display_id", 0);
                Context displayContext = DeviceUtils.getDisplayContext(context, displayId);
                Bundle options = new Bundle();
                options.putInt("android.activity.launchDisplayId", displayId);
                launchIntent.addFlags(268468224);
                displayContext.startActivity(launchIntent, options);
            } catch (SecurityException | ActivityNotFoundException e) {
                LogUtils.logVerbose("LauncherPresenter", "reLaunchApp startActivity error: ActivityNotFoundException");
            }
        }
    }

    /**
     * get ViewSlot
     *
     * @param x x
     * @param y y
     * @return ViewSlot
     */
    private ViewSlot findItemAt(float x, float y) {
        RecyclerView recyclerView = ((LauncherView) launcherView).getRecyclerView();
        // Children whose visibility is not 0 are treated as absent. For a null child
        // getChildAdapterPosition yields -1, which every caller reads as empty desktop space.
        View child = recyclerView.findChildViewUnder(x, y);
        if (child != null && child.getVisibility() != 0) {
            child = null;
        }

        int position = recyclerView.getChildAdapterPosition(child);
        return new ViewSlot(position, child);
    }

    /**
     * Monitor menu key event
     *
     * @param keyCode       key code
     * @param pressed       whether the combination key is held
     * @return boolean      true handle the event
     */
    public final boolean onMenuKey(int keyCode, boolean pressed) {
        // Each key code maps to a menu id except the first, which selects all files directly and
        // refreshes the list. The first four act only while pressed is true, yet still return true
        // when it is false, so those keys are consumed either way; the last three dispatch
        // unconditionally; any other code returns false and is left to other handlers.
        switch (keyCode) {
            case 29:
                if (pressed) {
                    fileOperator.selectAll();
                    refreshList();
                }
                break;
            case 31:
                if (pressed) {
                    dispatchMenuItem(R.id.copy);
                }
                break;
            case 50:
                if (pressed) {
                    dispatchMenuItem(R.id.paste);
                }
                break;
            case 52:
                if (pressed) {
                    dispatchMenuItem(R.id.move);
                }
                break;
            case 112:
                dispatchMenuItem(R.id.delete);
                return true;
            case 132:
                dispatchMenuItem(R.id.rename);
                return true;
            case 135:
                dispatchMenuItem(R.id.refresh);
                return true;
            default:
                return false;
        }

        return true;
    }

    /**
     * single tap
     *
     * @param event event
     * @return true handle the event
     */
    public final boolean onSingleTap(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // A tap on empty space clears the selection. A tap on an item selects it, dispatches open
        // through the operator and clears the selection again, so after a single tap nothing stays
        // selected. A null event is not consumed.
        ViewSlot viewSlot = findItemAt(event.getX(), event.getY());
        if (viewSlot.getSlotId() == -1) {
            fileOperator.clearSelection();
        } else {
            fileOperator.select(viewSlot.getSlotId());
            dispatchMenuItem(R.id.open);
            fileOperator.clearSelection();
        }

        refreshList();
        return true;
    }

    public final boolean moveFocus(int direction) {
        boolean isBusy = fileOperator.isBusy();
        int targetIndex = -1;
        if (isBusy) {
            return false;
        }

        // Indices run down each column first: index % rowCount is the row, and neighbouring
        // columns are rowCount apart. Example with rowCount 4 and focus 6: directions 17 and 66
        // give 2 and 10, directions 33 and 130 give 5 and 7. At focus 4 (row 0) direction 33
        // leaves the target at -1, at focus 7 (row 3) direction 130 does; with one row those two
        // never move.
        int rowCount = ((LauncherView) launcherView).getRowCount();
        int focusIndex = fileOperator.getFocusIndex();
        switch (direction) {
            case 17:
                targetIndex = focusIndex - rowCount;
                break;
            case 33:
                if (rowCount != 1 && focusIndex % rowCount != 0) {
                    targetIndex = focusIndex - 1;
                }
                break;
            case 66:
                targetIndex = focusIndex + rowCount;
                break;
            case 130:
                if (rowCount != 1 && focusIndex % rowCount != rowCount - 1) {
                    targetIndex = focusIndex + 1;
                }
                break;
            default:
                break;
        }

        // The target, including the -1 left by an unknown direction or a blocked edge, is checked
        // with isValidIndex before it is selected and the list redrawn. A busy operator returned
        // false before any of this.
        if (fileOperator.isValidIndex(targetIndex)) {
            fileOperator.select(targetIndex);
            refreshList();
            return true;
        } else {
            return false;
        }
    }

    /**
     * File Change Listener
     */
    public final void onFileChanged() {
        LogUtils.logInfo("LauncherPresenter", "FileObserver send event to refresh node");
        // Debounce: each change removes the pending message and posts a new one 500 ms ahead, so a
        // burst of changes yields one refresh 500 ms after the last. The Handler runs the refresh
        // on its own thread, whatever thread the observer calls from.
        refreshHandler.removeMessages(1);
        refreshHandler.sendEmptyMessageDelayed(1, 500L);
    }

    /**
     * Opens the selected file when exactly one file is selected.
     *
     * @return true if the file was opened
     */
    public final boolean openSelected() {
        // With zero or several selected files nothing is dispatched and false is returned.
        if (fileOperator.getSelectionCount() == 1) {
            dispatchMenuItem(R.id.open);
            fileOperator.clearSelection();
            refreshList();
            return true;
        } else {
            return false;
        }
    }

    /**
     * when long press, show the context menu
     *
     * @param event the MotionEvent object containing full information about
     */
    public final void onLongPress(MotionEvent event) {
        // Empty space clears the selection, an unselected item is selected, and an already
        // selected item leaves the current selection as it is, so a long press inside a
        // multi-selection keeps every selected file.
        ViewSlot viewSlot = findItemAt(event.getX(), event.getY());
        if (viewSlot.getSlotId() == -1) {
            fileOperator.clearSelection();
        } else if (!fileOperator.isSelected(viewSlot.getSlotId())) {
            fileOperator.select(viewSlot.getSlotId());
        } else {
            LogUtils.logWarn("LauncherPresenter",
                    new StringBuilder("invalid position:").append(viewSlot.getSlotId()).toString());
        }

        // Only one context menu is open at a time; the previous one is dismissed first.
        if (contextMenu != null) {
            contextMenu.dismiss();
        }
        // The raw event coordinates are stored before showing, so refreshDesktop can reopen the
        // menu at this point; this menu uses callback code 0, the reopened one code 1.
        touchPosition = new int[]{(int) event.getX(), (int) event.getY()};
        contextMenu = LogUtils
                .showContextMenu(context, ((LauncherView) launcherView).getRootView(),
                        touchPosition, dragHelper, new PresenterCallbackAdapter(this, 0));
        refreshList();
    }

    /**
     * paste DraggedFiles
     *
     * @param paths uriList
     * @param targetDirPath targetDirPath
     * @param actionType actionType
     * @param castType castType
     */
    public final void pasteDraggedFiles(String[] paths, String targetDirPath, int actionType, int castType) {
        // Paths that FileSystemObject cannot resolve are skipped, and if none remain nothing
        // starts. actionType 1 copies and any other value moves; castType is passed through
        // unchanged.
        FileSystemObject targetDir = FileSystemObject.createObject(targetDirPath);
        ArrayList<FileSystemObject> files = new ArrayList<>(10);
        for (String path : paths) {
            FileSystemObject file = FileSystemObject.createObject(path);
            if (file != null) {
                files.add(file);
            }
        }
        if (files.isEmpty()) {
            LogUtils.logDebug("LauncherPresenter", "onDrag start paste list is Empty");
            return;
        }
        Clipboard.OpType opType = actionType == 1 ? Clipboard.OpType.OP_COPY : Clipboard.OpType.OP_MOVE;
        ActionPolicyIntent.startFileOperation(context, files, targetDir, opType, castType);
    }

    public final void restartWatching() {
        // Unlike restartFileObserver, replaces the watcher on every call once one exists, without
        // checking the folder.
        if (fileObserver == null) {
            LogUtils.logError("LauncherPresenter", "mMyFileObserver is null");
        } else {
            fileObserver.stopWatching();
            fileObserver = new FileChangeObserver(Config.desktopDir, this);
            fileObserver.startWatching();
        }
    }

    /**
     * start Drag
     *
     * @param x x
     * @param y y
     */
    public final void startDrag(int x, int y) {
        RecyclerView recyclerView = ((LauncherView) launcherView).getRecyclerView();
        // Same hit test as findItemAt: a child whose visibility is not 0 counts as none and gives
        // position -1.
        View child = recyclerView.findChildViewUnder((float) x, (float) y);
        if (child != null && child.getVisibility() != 0) {
            child = null;
        }

        int position = recyclerView.getChildAdapterPosition(child);
        ViewSlot viewSlot = new ViewSlot(position, child);
        // A drag starts only for a non-negative position with a visible view whose file exists and
        // is enabled.
        if (viewSlot.getSlotId() >= 0) {
            if (viewSlot.getView() != null) {
                if (viewSlot.getView().getVisibility() == 0) {
                    int slotId = viewSlot.getSlotId();
                    FileSystemObject fileSystemObject = fileOperator.getFileAt(slotId);

                    if (fileSystemObject == null) {
                        return;
                    }

                    if (fileSystemObject.isEnabled()) {
                        Context dragContext = context;
                        FileOperator operator = this.fileOperator;
                        Optional<ClipData> dragData;
                        if (operator == null) {
                            LogUtils.logDebug("a", "fail to makeDragData: dragFileIterator == null.");
                            dragData = Optional.empty();
                        } else {
                            // The pressed file is always the first clip item. Local files get a
                            // content URI from the FileProvider authority, any other object its
                            // path parsed as a URI; only non-folders go into grantUris.
                            ArrayList<Uri> grantUris = new ArrayList<>(10);
                            FileSystemObject firstFile = operator.getFileAt(slotId);
                            if (firstFile == null) {
                                dragData = Optional.empty();
                            } else {
                                Uri uri;
                                if (firstFile instanceof ProxyLocalFile) {
                                    uri = FileProvider.getUriForFile(dragContext, "com.hihonor.desktop.systemui.fileprovider", new File(firstFile.getPath()));
                                } else {
                                    uri = null;
                                }
                                LogUtils.logDebug("DragDropHelper", "makeDragData");
                                if (uri == null) {
                                    uri = Uri.parse(firstFile.getPath());
                                }
                                if (!firstFile.isFolder()) {
                                    grantUris.add(uri);
                                }
                                ClipData.Item item = new ClipData.Item(uri);
                                ClipData clipData = new ClipData("FILEMANAGER_DRAG_NODE_ITEM",
                                        new String[]{"text/uri-list"}, item);
                                // If the pressed file is part of the selection, every other
                                // selected file follows it in the clip in ascending position
                                // order; pressing an unselected file drags it alone.
                                TreeSet<Integer> selected = operator.getSelectedPositions();
                                if (selected.contains(slotId)) {
                                    // Add the other selected files to the drag data
                                    Iterator<Integer> iterator = selected.iterator();
                                    while (iterator.hasNext()) {
                                        int selectedIndex = iterator.next();
                                        if (selectedIndex != slotId && operator.getFileAt(selectedIndex) != null) {
                                            FileSystemObject selectedFile = operator.getFileAt(selectedIndex);
                                            Uri selectedUri;
                                            if (selectedFile instanceof ProxyLocalFile) {
                                                selectedUri = FileProvider.getUriForFile(dragContext, "com.hihonor.desktop.systemui.fileprovider",
                                                        new File(selectedFile.getPath()));
                                            } else {
                                                selectedUri = null;
                                            }
                                            if (selectedUri == null) {
                                                selectedUri = Uri.parse(selectedFile.getPath());
                                            }
                                            ClipData.Item selectedItem = new ClipData.Item(selectedUri);
                                            if (selectedFile != null && !selectedFile.isFolder()) {
                                                grantUris.add(selectedUri);
                                            }
                                            clipData.addItem(selectedItem);
                                        }
                                    }
                                }
                                // Grants with mode 3 go to every activity found for a share of the
                                // granted URIs and to two fixed packages; action 4 in onDrag
                                // revokes them with the same mode.
                                if (dragContext != null && grantUris.size() > 0) {
                                    Intent intent = ActionPolicyIntent.createShareIntent(dragContext, grantUris);
                                    List<ResolveInfo> resolveInfos = dragContext.getPackageManager()
                                            .queryIntentActivities(intent, 65536);
                                    for (Uri grantUri : grantUris) {
                                        if (grantUri != null) {
                                            for (ResolveInfo info : resolveInfos) {
                                                String packageName = info.activityInfo.packageName;
                                                dragContext.grantUriPermission(packageName, grantUri, 3);
                                                LogUtils.logDebug("DragDropHelper", "packageName:" + packageName);
                                            }
                                            dragContext.grantUriPermission("com.hihonor.desktop.explorer", grantUri, 3);
                                            dragContext.grantUriPermission(ProxyAppLink.resolveFileManagerPkg(),
                                                    grantUri, 3);
                                        }
                                    }
                                }
                                dragData = Optional.ofNullable(clipData);
                            }
                        }
                        // Kept so that action 4 in onDrag can revoke the same URIs.
                        this.pendingDragData = dragData;
                        if (this.contextMenu != null) {
                            this.contextMenu.dismiss();
                        }

                        // The shadow is given the clip's item count, or -1 without drag data.
                        PasteDragShadow dragShadow = new PasteDragShadow(dragData.map(ClipData::getItemCount)
                                .orElse(-1), viewSlot.getView());
                        // Config is marked not ready and its current folder set to the dragged
                        // file's path before the drag begins. The non-null local state passed to
                        // startDragAndDrop is how onDrag recognises drops from this desktop.
                        Config.markNotReady();
                        Config.setCurrentFolder(fileSystemObject.getPath());
                        ((LauncherView) launcherView).getRecyclerView()
                                .startDragAndDrop(dragData.orElse(null), dragShadow,
                                        "com.hihonor.desktop.systemui.fileprovider", 256);
                    }
                }
            }
        }
    }

    public final void commitOperator() {
        // Unregisters the LauncherOperator; a null manager is only logged.
        if (operatorManager != null) {
            operatorManager.unregister();
        } else {
            LogUtils.logError("LauncherPresenter", "mOperatorManager is null");
        }
    }

    /**
     * clear File List
     */
    public final void clearFileList() {
        // Clears only what the view shows; the operator's files and the saved positions stay
        // unchanged.
        LauncherViewListener view = launcherView;
        List<FileSystemObject> list = new ArrayList<>(10);
        ((LauncherView) view).updateView(list);
    }

    /**
     * callback with the item clicked on the Menu
     *
     * @param view view
     * @param item item
     */
    @Override
    public final void onItemClick(View view, MenuItemData item) {
        // Null or disabled items are ignored. After open, the selection is cleared and the list
        // redrawn, matching onSingleTap; other actions leave the selection to the operator.
        if (item != null && item.isEnabled()) {
            String title = item.getTitle();
            operatorManager.onMenuItemSelected(new IdLabel(item.getItemId(), title));
            if (item.getItemId() == R.id.open) {
                fileOperator.clearSelection();
                refreshList();
            }
        }
    }

    protected final void dispatchMenuItem(int itemId) {
        // Dispatches with an empty label; onItemClick passes the item title instead.
        operatorManager.onMenuItemSelected(new IdLabel(itemId, ""));
    }

    public final DesktopMenu getContextMenu() {
        return this.contextMenu;
    }

    /**
     * current_wallpaper.jpg is shown. Then the bundled wallpapers are copied in the background
     * unless a preference records an earlier complete copy.
     */
    public final void loadWallpaper() {
        ProcessLogUtils.printAuthLog(context, "initWallpaper");
        SharedPreferences preferences = context.getSharedPreferences("hn_pc_wallpaper", 0);
        boolean isCopied = preferences
                .getBoolean("com.hihonor.Launcher.presenters.KEY_PC_WALLPAPER_IS_COPY", false);
        // With the copy already recorded, the wallpaper album is shown right away; otherwise the
        // copy is queued at the end of this method, after the wallpaper is set.
        if (isCopied) {
            LogUtils.logInfo("LauncherPresenter", "copyToPictureIfNeed Wallpaper is copy, no need to do and show");
            DeviceUtils.showHwPcWallpaper(context);
        }

        // A missing or undecodable backup is signalled by throwing RuntimeException, so both
        // cases, and any runtime failure while setting the wallpaper, take the same fallback.
        try {
            File wallpaperFile = new File(currentWallpaperPath);
            if (!wallpaperFile.exists()) {
                throw new RuntimeException("Wallpaper lost or not init");
            }

            Bitmap wallpaperBitmap = BitmapFactory.decodeFile(currentWallpaperPath);
            if (wallpaperBitmap == null) {
                throw new RuntimeException("Wallpaper lost or not init");
            }

            Drawable drawable = new BitmapDrawable(context.getResources(), wallpaperBitmap);
            LauncherViewListener view = launcherView;
            ((LauncherView) view).setWallpaper(drawable);
        } catch (RuntimeException runtimeException) {
            // Fallback candidates, in order: for each configuration policy directory its
            // pc_wallpaper folder and the same path under the init data prefix, then pc_wallpaper
            // under the system root. The first that holds the customised default image wins and
            // becomes productWallpaperDir for the picture copy.
            List<String> wallpaperDirs = new ArrayList<>(10);
            for (String policyDir : HwCfgFilePolicy.getCfgPolicyDir(1)) {
                String canonicalPath;
                try {
                    canonicalPath = new File(policyDir).getCanonicalPath();
                } catch (IOException e) {
                    LogUtils.logError("LauncherPresenter", "get cfg policy dir Exception.");
                    canonicalPath = "";
                }
                wallpaperDirs.add(canonicalPath + "/pc_wallpaper");
                wallpaperDirs.add("/data/hn_init" + canonicalPath + "/pc_wallpaper");
            }
            wallpaperDirs.add(Environment.getRootDirectory() + "/pc_wallpaper");
            File productWallpaper = null;
            for (String dir : wallpaperDirs) {
                File candidate = new File(dir, "/home_wallpaper_0_cust_default.jpg");

                if (candidate.exists()) {
                    LogUtils.logInfo("LauncherPresenter", "product wallpaper find.");
                    this.productWallpaperDir = dir;
                    productWallpaper = candidate;
                    break;
                }
            }
            // Without a product file, the bundled default asset is decoded; a failed open or
            // decode leaves sourceBitmap null.
            Bitmap sourceBitmap = null;
            if (productWallpaper != null && productWallpaper.exists()) {
                String path = productWallpaper.getPath();
                FileInputStream fileStream = null;
                try {
                    fileStream = new FileInputStream(path);
                    sourceBitmap = BitmapFactory.decodeStream(fileStream);
                } catch (IOException e) {
                    LogUtils.logWarn("LauncherPresenter", "getImageFromFile get image " + path + " failed!");
                } finally {
                    if (fileStream != null) {
                        try {
                            fileStream.close();
                        } catch (IOException e) {
                            LogUtils.logWarn("LauncherPresenter", "getImageFromFile inputstream closed failed");
                        }
                    }
                }
            } else {
                String assetPath = "pc_wallpaper/home_wallpaper_0_default.jpg";
                InputStream assetStream = null;
                try {
                    assetStream = context.getAssets().open(assetPath);
                    sourceBitmap = BitmapFactory.decodeStream(assetStream);
                } catch (IOException e) {
                    LogUtils.logWarn("LauncherPresenter", "getImageFromAssetsFile get image " + assetPath + " failed!");
                } finally {
                    try {
                        if (assetStream != null) {
                            assetStream.close();
                        } else {
                            LogUtils.logWarn("LauncherPresenter", "inputStream is null.");
                        }
                    } catch (IOException e) {
                        LogUtils.logWarn("LauncherPresenter", "getImageFromAssetsFile inputstream closed failed");
                    }
                }
            }

            // clipBitmapToCenter returns null for null input, so any decode failure ends in the
            // drawable from WallpaperManager.
            Bitmap clippedBitmap = clipBitmapToCenter(sourceBitmap);
            Drawable wallpaper = null;
            if (clippedBitmap != null) {
                wallpaper = new BitmapDrawable(clippedBitmap);
            }
            if (clippedBitmap == null) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                wallpaper = wallpaperManager.getDrawable();
            }

            ((LauncherView) launcherView).setWallpaper(wallpaper);
            // Backing up the shown wallpaper lets the next call find the backup file; a drawable
            // that is not a BitmapDrawable is not backed up.
            backupWallpaperFromView();
        }
        // Runs after both the normal and the fallback path; only the preference decides whether
        // the copy is queued.
        if (!isCopied) {
            copyPicture(preferences);
        }
    }

    /**
     * Reloads the desktop files and re-shows the context menu if it was open.
     */
    public final void refreshDesktop() {
        // An open context menu is closed and, when a long-press point is stored, reopened there
        // with callback code 1. When context is null the method returns before reloading the
        // files.
        if (contextMenu != null && contextMenu.isShowing()) {
            contextMenu.dismiss();
            if (context == null) {
                LogUtils.logWarn("LauncherPresenter", "mContext is null");
                return;
            }

            // isRtl is true when the layout direction is 1, and the x coordinate is then mirrored.
            // Example: root width 1920 and touch x 300 give a menu x of 1620, while y is reused as
            // is.
            boolean isRtl = context.getResources().getConfiguration().getLayoutDirection() == 1;

            int[] menuPosition = new int[2];
            if (touchPosition != null) {
                menuPosition[1] = touchPosition[1];
                if (isRtl) {
                    int rootWidth = ((LauncherView) launcherView).getRootView().getMeasuredWidth();
                    menuPosition[0] = rootWidth - touchPosition[0];
                } else {
                    menuPosition[0] = touchPosition[0];
                }

                contextMenu = LogUtils
                        .showContextMenu(context, ((LauncherView) launcherView).getRootView(),
                                menuPosition, dragHelper, new PresenterCallbackAdapter(this, 1));
            }
        }

        List<FileSystemObject> files = new ArrayList<>(10);
        // A listing failure is logged and leaves the empty list, which then goes through setFiles
        // and saveDesktopOrder like any other result.
        try {
            boolean showHidden = PreferenceHelper
                    .getBoolean(context, "KEY:IS:SHOW:HIDDEN", false);

            files = fileList.listChildren(showHidden);
        } catch (Exception e) {
            LogUtils.logWarn(LauncherPresenter.class.getSimpleName(), "desktop listfile error");
        }

        // Only the first file whose URI contains the fixed package string is dropped; the loop
        // breaks right after remove, so the shifted indices and the stale size are never used.
        int size = files.size();
        for (int i = 0; i < size; ++i) {
            String uri = files.get(i).getUri();
            if (uri.indexOf("com.bankid.bus") != -1) {
                files.remove(i);
                break;
            }
        }
        // saveDesktopOrder reads the new list back from the operator, so setFiles must come first.
        fileOperator.setFiles(files);
        saveDesktopOrder();
    }

    /**
     * select item
     *
     * @param event event
     */
    public final void selectItemAt(MotionEvent event) {
        // Like onSingleTap without opening: empty space clears, an item is selected and, if not
        // focused yet, takes focus from touch.
        ViewSlot viewSlot = findItemAt(event.getX(), event.getY());
        if (viewSlot.getSlotId() == -1) {
            fileOperator.clearSelection();
        } else {
            fileOperator.select(viewSlot.getSlotId());
        }
        if (viewSlot.getView() != null && !viewSlot.getView().isFocused()) {
            viewSlot.getView().requestFocusFromTouch();
        }
        refreshList();
    }

    /**
     * deselect item
     *
     * @param event event
     */
    public final void deselectItemAt(MotionEvent event) {
        // A null event is logged and the list is still redrawn.
        if (event != null) {
            ViewSlot viewSlot = findItemAt(event.getX(), event.getY());
            if (viewSlot.getSlotId() != -1) {
                fileOperator.deselect(viewSlot.getSlotId());
            }
        } else {
            LogUtils.logWarn("LauncherPresenter", "event is null.");
        }
        refreshList();
    }

    public final void updateSelection(ArrayList positions) {
        // positions is a raw list whose elements are cast to Integer; the child at the last
        // position, if non-negative, takes focus. The list is redrawn in every case.
        fileOperator.setSelection(positions);
        int lastIndex = positions.size() - 1;
        if (lastIndex >= 0) {
            int lastPosition = (Integer) positions.get(lastIndex);
            if (lastPosition >= 0) {
                RecyclerView recyclerView = ((LauncherView) launcherView).getRecyclerView();
                View child = recyclerView.getChildAt(lastPosition);
                if (child != null && !child.isFocused()) {
                    child.requestFocusFromTouch();
                }
            }
        }

        refreshList();
    }

    /**
     * Save the order of icons on the desktop
     */
    public final void saveDesktopOrder() {
        LauncherModel model = shortcutManager;
        int itemCount = ((LauncherView) launcherView).getItemCount();
        boolean changed = false;
        // A change is a count mismatch or any index whose file URI differs, ignoring case, from
        // the saved position; a full match leaves operator and positions as they are.
        if (model.operator.getFileCount() != model.positions.size()) {
            changed = true;
        } else {
            List<FileSystemObject> files = model.operator.getFiles();
            if (files != null && files.size() != 0) {
                int index = 0;
                Iterator fileIterator = files.iterator();
                while (fileIterator.hasNext()) {
                    FileSystemObject file = (FileSystemObject) fileIterator.next();
                    if (!file.getUri().equalsIgnoreCase(model.positions.get(index))) {
                        changed = true;
                        break;
                    }
                    ++index;
                }
            }
        }

        if (changed) {
            List<String> positions = model.positions;
            // With no saved positions the operator order is kept as it is and only saved.
            if (positions.size() > 0) {
                List<FileSystemObject> placed = new ArrayList<>(10);
                List<FileSystemObject> unplaced = new ArrayList<>(10);
                Iterator fileIterator = model.operator.getFiles().iterator();
                while (fileIterator.hasNext()) {
                    FileSystemObject file = (FileSystemObject) fileIterator.next();
                    // EmptyNode entries in the operator list are dropped; gaps are rebuilt only
                    // from saved indices.
                    if (!(file instanceof EmptyNode)) {
                        int index = positions.indexOf(file.getUri());
                        // A saved index at or beyond the view's item count is not honoured, and
                        // that file becomes unplaced.
                        if (index >= 0 && index < itemCount) {
                            if (index < placed.size()) {
                                placed.set(index, file);
                            } else {
                                for (int i = placed.size(); i < index; ++i) {
                                    placed.add(new EmptyNode());
                                }
                                placed.add(file);
                            }
                        } else {
                            unplaced.add(file);
                        }
                    }
                }
                Context modelContext = model.context;
                // The default-app step runs while the state stored under
                // UPDATE_INIT_WHITE_APPS_POSITION is not 2; a null model context counts as 0.
                int whiteAppsState = 0;
                if (modelContext != null) {
                    whiteAppsState = modelContext.getSharedPreferences("PhoenixCommon", 0)
                            .getInt("UPDATE_INIT_WHITE_APPS_POSITION", 0);
                }

                if (whiteAppsState != 2) {
                    List<String> defaultPackages = DesktopFolder
                            .loadDefaultDesktopPackages(false);
                    List<FileSystemObject> whiteAppLinkFiles = new ArrayList<>(10);

                    // Only installed default packages are used, and a link matches when its path
                    // contains the package name, so one package can match more than one link.
                    for (String pkg : defaultPackages) {
                        if (!DesktopFolder.isPackageInstalled(pkg)) {
                            continue;
                        }

                        for (FileSystemObject fileSystemObject : unplaced) {
                            if (fileSystemObject.getPath().contains(pkg)) {
                                whiteAppLinkFiles.add(fileSystemObject);
                            }
                        }
                    }

                    // Default-app links are merged into placed before other unplaced files; then
                    // every unplaced file whose path contains a merged link's path, or is
                    // contained in it, is removed so nothing is merged twice.
                    if (whiteAppLinkFiles.size() != 0) {
                        LauncherModel.mergeItems(whiteAppLinkFiles, placed);
                        for (int i = whiteAppLinkFiles.size() - 1; i >= 0; --i) {
                            Iterator unplacedIterator = unplaced.iterator();
                            FileSystemObject whiteFile = whiteAppLinkFiles.get(i);
                            while (unplacedIterator.hasNext()) {
                                FileSystemObject other = (FileSystemObject) unplacedIterator.next();
                                if (other.getPath().contains(whiteFile.getPath())
                                        || whiteFile.getPath().contains(other.getPath())) {
                                    unplacedIterator.remove();
                                }
                            }
                        }
                    }
                    // putDefaultInt is called for this key once the default-app step has run,
                    // whether or not any link matched.
                    PreferenceHelper.putDefaultInt(model.context, "UPDATE_INIT_WHITE_APPS_POSITION");
                }

                // Remaining unplaced files go through mergeItems into placed, which becomes the
                // operator's list.
                if (unplaced.size() > 0) {
                    LauncherModel.mergeItems(unplaced, placed);
                }
                model.operator.setFiles(placed);
            }

            // positions is rebuilt from the final list, fillers included, and stored as JSON under
            // LAUNCHER_FILE_POS; this only happens when a change was found.
            model.positions.clear();
            Iterator fileIterator = model.operator.getFiles().iterator();
            while (fileIterator.hasNext()) {
                FileSystemObject file = (FileSystemObject) fileIterator.next();
                model.positions.add(file.getUri());
            }

            String positionsJson = GsonUtils
                    .toJson(model.positions);
            PreferenceHelper
                    .putString(model.context, "LAUNCHER_FILE_POS", positionsJson);
        }

        // The view gets getFiles in slot order whether or not anything changed; refreshList would
        // sort instead.
        LauncherViewListener view = launcherView;
        List<FileSystemObject> list = fileOperator.getFiles();
        ((LauncherView) view).updateView(list);
    }

    @Override
    public final boolean onDrag(View view, DragEvent event) {
        // Unknown actions return false; actions 1, 5 and 6 are accepted with no other work.
        int action = event.getAction();
        switch (action) {
            case 1:
            case 5:
            case 6:
                return true;
            // Rejects only when the first MIME type of the description is text/plain; a missing
            // description is accepted.
            case 2: {
                LogUtils.logInfo("LauncherPresenter", "judgeDragDataText..");
                ClipDescription description = event.getClipDescription();
                boolean isPlainText = false;
                if (description == null) {
                    LogUtils.logInfo("LauncherPresenter", "description is null.");
                } else {
                    isPlainText = "text/plain".equals(description.getMimeType(0));
                }
                return !isPlainText;
            }
            // A drop is supported only when there is clip data with at least one item and the
            // first item has no text.
            case 3: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                LogUtils.logInfo("LauncherPresenter", "judgeSupportDropData..");
                ClipData clipData = event.getClipData();
                boolean isSupported;
                if (clipData == null) {
                    LogUtils.logError("LauncherPresenter", "clipData is null.");
                    isSupported = false;
                } else if (clipData.getItemCount() > 0) {
                    isSupported = TextUtils.isEmpty(clipData.getItemAt(0).getText());
                } else {
                    isSupported = false;
                }

                if (!isSupported) {
                    LogUtils.logInfo("LauncherPresenter", " Don't support drop.");
                    return false;
                }

                ClipData dropData = event.getClipData();
                ClipDescription clipDescription = dropData.getDescription();

                if (dropData.getItemCount() <= 0) {
                    LogUtils.logDebug("LauncherPresenter", "onDrag:ACTION_DROP ItemCount==0");
                    return false;
                }

                // Only this desktop's startDrag passes a local state, and local state reaches only
                // views of the same app, so non-null means the drag started here.
                boolean isFromDesktop = event.getLocalState() != null;

                LogUtils.logInfo("LauncherPresenter",
                        "isFromDesktop : " + isFromDesktop);

                if (!isFromDesktop) {
                    String label = null;
                    if (clipDescription == null) {
                        LogUtils.logInfo("LauncherPresenter", "description is null.");
                    } else if (clipDescription.getLabel() == null) {
                        LogUtils.logInfo("LauncherPresenter",
                                "description label is null.");
                    } else {
                        label = clipDescription.getLabel().toString();
                        LogUtils.logDebug("LauncherPresenter",
                                "description label() is " + label);
                    }

                    // The order of the checks matters: a label containing "windowscast end" or
                    // "windowscast cancel" also contains "windowscast", so the specific forms are
                    // tested first.
                    if (label != null) {
                        if (label.contains("windowscast end")) {
                            this.castState = 2;
                        } else if (label.contains("windowscast cancel")) {
                            this.castState = 3;
                        } else if (label.contains("windowscast")) {
                            this.castState = 1;
                        } else {
                            this.castState = 0;
                        }
                    } else {
                        this.castState = 0;
                    }

                    // A cancelled cast drops nothing and returns false.
                    if (castState == 3) {
                        return false;
                    }

                    int itemCount = dropData.getItemCount();
                    String[] uriList = new String[itemCount];

                    // Every item is turned into a path by resolveDragUri; a null item leaves a
                    // null entry.
                    for (int j = 0; j < itemCount; ++j) {
                        ClipData.Item item = dropData.getItemAt(j);
                        if (item != null) {
                            uriList[j] = resolveDragUri(item.getUri(), item,
                                    view.getContext());
                        }
                    }

                    // The first item's parent decides the source folder: content URIs ask
                    // ContentUriHelper, other paths are cut by FileUtils, and a trailing slash is
                    // trimmed except for the root.
                    String targetFolderName;
                    if (!TextUtils.isEmpty(uriList[0])
                            && uriList[0].startsWith("content://")
                            && dropData.getItemAt(0).getUri() != null) {

                        Uri uri = dropData.getItemAt(0)
                                .getUri();
                        targetFolderName = ContentUriHelper.getParentPathFromUri(context, uri);
                    } else {
                        targetFolderName = FileUtils.getParentPath(uriList[0]);
                    }

                    String separator = File.separator;
                    if (!targetFolderName.equals(separator)) {
                        targetFolderName = FileUtils.trimTrailingSlash(targetFolderName);
                    }

                    // Drops from the desktop folder itself are ignored but still return true.
                    boolean isSameFolder = targetFolderName.equals(this.fileList.getPath());
                    if (isSameFolder) {
                        LogUtils.logDebug("LauncherPresenter", "onDrag Parent path is equaled");
                    } else {
                        LogUtils.logDebug("LauncherPresenter",
                                "onDrag Parent path is not equaled");
                        // A single external item reserves the slot under the drop point, under the
                        // path it will have in the desktop folder, before the copy starts, so the
                        // arriving file finds its slot. Multi-item drops reserve nothing.
                        if (dropData.getItemCount() == 1) {
                            int index = ((LauncherView) this.launcherView).posToIndex(x, y);
                            String newPath = this.fileList.getPath() + separator
                                    + FileUtils.getFileName(uriList[0]);
                            this.shortcutManager.placeAt(index, newPath);
                        }
                        // External drops always copy (action type 1), tagged with the castState
                        // just computed.
                        pasteDraggedFiles(uriList, this.fileList.getPath(), 1, this.castState);
                    }
                    return true;
                }

                // A drag from the desktop rearranges only for a single item; multi-item drops
                // return false.
                if (dropData.getItemCount() > 1) {
                    LogUtils.logDebug("LauncherPresenter", "onDrag isFromDesktop && ItemCount >1");
                } else {
                    ClipData.Item item = dropData.getItemAt(0);
                    String uriPath = resolveDragUri(item.getUri(), item,
                            view.getContext());
                    if (!TextUtils.isEmpty(uriPath)) {
                        int index = ((LauncherView) this.launcherView).posToIndex(x, y);

                        LauncherModel model = this.shortcutManager;
                        int moveItem = model.positions.indexOf(uriPath);
                        boolean moved = false;
                        if (moveItem >= 0) {
                            if (index < model.positions.size()) {
                                if (model.positions.get(index).equalsIgnoreCase("empty://")) {
                                    List<String> positions = model.positions;
                                    positions.set(index, positions.get(moveItem));
                                    model.positions.set(moveItem, "empty://");
                                    moved = true;
                                }
                            } else {
                                for (int i = model.positions.size(); i < index; ++i) {
                                    model.positions.add("empty://");
                                }

                                List<String> positions = model.positions;
                                positions.add(positions.get(moveItem));
                                model.positions.set(moveItem, "empty://");
                                moved = true;
                            }
                        }

                        if (moved) {
                            saveDesktopOrder();
                        }
                        // True is returned even when nothing moved, and saveDesktopOrder runs only
                        // after a move.
                        return true;
                    }
                    LogUtils.logDebug("LauncherPresenter", "onDrag isFromDesktop && moveItem is empty!");
                }

                return false;
            }
            case 4: {
                // The URIs of the last startDrag's data are revoked with the same mode 3 from
                // every share handler and the two fixed packages, then a media scan of the
                // external storage root is requested. pendingDragData itself is left as is.
                Optional<ClipData> dragData = this.pendingDragData;
                if (dragData != null) {
                    Context dragContext = context;
                    ClipData data = dragData.orElse(null);
                    if (data != null) {
                        ArrayList<Uri> uris = new ArrayList<>(10);
                        int itemCount = data.getItemCount();
                        for (int i = 0; i < itemCount; i++) {
                            uris.add(data.getItemAt(i).getUri());
                        }

                        if (dragContext != null && uris.size() > 0) {
                            Intent intent = ActionPolicyIntent.createShareIntent(dragContext, uris);
                            List<ResolveInfo> resolveInfos = dragContext.getPackageManager()
                                    .queryIntentActivities(intent, 65536);
                            for (Uri uri : uris) {
                                if (uri != null) {
                                    for (ResolveInfo info : resolveInfos) {
                                        dragContext.revokeUriPermission(info.activityInfo.packageName, uri, 3);
                                    }
                                    dragContext.revokeUriPermission("com.hihonor.desktop.explorer", uri, 3);
                                    dragContext.revokeUriPermission(ProxyAppLink.resolveFileManagerPkg(), uri, 3);
                                }
                            }
                        }
                    }
                }

                MediaScannerConnection.scanFile(context,
                        new String[]{Environment.getExternalStorageDirectory().getPath()}, null, null);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Resolves a dragged item to a file path.
     *
     * @param uri uri of the item
     * @param item dragged item
     * @param context context
     * @return drag uri to string
     */
    static String resolveDragUri(Uri uri, ClipData.Item item,
            Context context) {
        String dragUri = null;
        if (uri == null) {
            if (item.getText() != null) {
                dragUri = item.getText().toString();
            }
        } else {
            dragUri = FileUtils.convertFilePath(uri.toString());
            if (dragUri.startsWith("file://")) {
                dragUri = dragUri.substring("file://".length());
            } else if (dragUri.startsWith("content://")) {
                ContentResolver resolver = context.getContentResolver();
                dragUri = ContentUriHelper.getFilePathFromContentUri(uri, resolver);
            }
        }

        return dragUri;
    }

    /*
     * Entry points used by the presenter's callback and task classes.
     */

    public static void onShortcutEvent(LauncherPresenter presenter, ShortcutEvent event) {
        // Each entry point forwards to the matching private handler on the caller's thread, with
        // no thread switch of its own.
        presenter.handleAddShortcut(event);
    }

    public static void onWallpaperEvent(LauncherPresenter presenter, WallpaperEvent event) {
        presenter.handleSetWallpaper(event);
    }

    public static void onAppMoveEvent(LauncherPresenter presenter, AppMoveEvent event) {
        presenter.handleAppMove(event);
    }

    public static void onConfigurationEvent(LauncherPresenter presenter, FontScaleChanged event) {
        presenter.handleConfigurationChange(event);
    }

    public static void onRefreshEvent(LauncherPresenter presenter, RefreshTask event) {
        presenter.handleRefreshTask(event);
    }

    /**
     * Runs the whole copy synchronously in the calling thread.
     */
    public static void copyPictureTask(LauncherPresenter presenter, SharedPreferences preferences) {
        presenter.copyPictureInBackground(preferences);
    }

    public static void onRenameEvent(LauncherPresenter presenter, RenameEvent event) {
        presenter.handleRenameEvent(event);
    }
}
