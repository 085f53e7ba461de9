/*
 * Carries out launcher desktop menu actions and file-operation broadcasts on file system objects:
 * opening, sharing, copy, cut and paste through the shared Clipboard, deleting, renaming,
 * uninstalling proxy apps, refreshing the desktop and picking a wallpaper. Menu selections arrive
 * through onMenuItemSelected and read the current selection from the FileOperator, while
 * broadcasts carry their own path and operation code into dispatchOperation. Both paths share one
 * Handler, which holds a per-URI marker that blocks repeated opens for a second and schedules the
 * delayed desktop refresh. The receiver is registered in the constructor, so unregister must be
 * called once when the operator is discarded.
 */
package com.hihonor.launcher.presenters;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hihonor.android.content.IntentExEx;
import com.hihonor.android.content.pm.PackageManagerEx;
import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.dialogs.DeferredAction;
import com.hihonor.filemanager.dialogs.DeleteConfirmDialog;
import com.hihonor.filemanager.dialogs.FilePropertyDialog;
import com.hihonor.filemanager.dialogs.NewFolderOrRenameDialog;
import com.hihonor.filemanager.dialogs.ScreenSizeSelectDialog;
import com.hihonor.filemanager.dialogs.UninstallConfirmDialog;
import com.hihonor.filemanager.helpers.AppResolver;
import com.hihonor.filemanager.helpers.ContentUriHelper;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.MimeTypeHelper;
import com.hihonor.filemanager.helpers.PcModeHelper;
import com.hihonor.filemanager.helpers.PermissionChecker;
import com.hihonor.filemanager.models.Clipboard;
import com.hihonor.launcher.activities.WallpaperSelectActivity;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.SystemUiHelper;

import app.menu.MenuItemListener;
import app.navigation.IdLabel;
import app.brarilia.CommonUtils;
import app.scan.ActionPolicyIntent;
import hashing.CacheKeys;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;

public final class LauncherOperator implements MenuItemListener {
    private static final String TAG = "LauncherOperator";

    private static final int MSG_REFRESH_DESKTOP = 2;
    /**
     * WeakHandler uses the no-argument Handler constructor, so the handler binds to the Looper of
     * the thread that constructs this operator, and that thread must have one.
     */
    private Handler handler = new WeakHandler(this);

    private static final int MSG_OPENING_PROXY_APP = 1;
    /**
     * Used as a delay in milliseconds, not as a message code: an open marker stays queued for 1000
     * ms.
     */
    private static final int MSG_REMOVE_OPENING_PROXY_APP = 1000;

    /**
     * The path extra is optional, so without it fso is null and fsos is empty, and
     * dispatchOperation receives both as they are; for example, operation 0 with no path reaches
     * open(null), which returns at once.
     */
    private BroadcastReceiver fileOperationReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                LogUtils.logWarn(TAG, "intent is null");
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                LogUtils.logWarn(TAG, "mFileOperationReceiver onReceive: action is null!");
                return;
            }

            if (TextUtils.equals(action, "com.hihonor.desktop.systemui.action.HANDLE_FILE_OPERATIONS")) {
                String path = SystemUiHelper.getStringExtra(intent, "extra_key_file_path");
                FileSystemObject fso = null;
                // Holds the single object built from the path, for the operations (delete,
                // properties) that take a list.
                ArrayList<FileSystemObject> fsos = new ArrayList<FileSystemObject>(10);

                if (path != null) {
                    fso = FileSystemObject.createObject(path);
                    fsos.add(fso);
                }
                dispatchOperation(LauncherOperator.this, fso, intent, fsos);
            }
        }
    };

    /**
     * Supplies the selected items, the busy state and the current directory for menu actions.
     */
    private com.hihonor.common.operator.FileOperator selection;
    private CacheKeys callback;
    private Context context;
    private LauncherPresenter launcherView;

    LauncherOperator(Context context,
                     com.hihonor.common.operator.FileOperator selection, CacheKeys callback,
                     LauncherPresenter launcherView) {
        this.context = context;
        this.selection = selection;
        this.callback = callback;
        this.launcherView = launcherView;

        // The permission argument limits delivery to senders that hold that permission, and the
        // receiver stays registered until unregister is called.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hihonor.desktop.systemui.action.HANDLE_FILE_OPERATIONS");
        this.context.registerReceiver(this.fileOperationReceiver, intentFilter,
                "com.hihonor.desktop.systemui.permission.SELF", null, Context.RECEIVER_EXPORTED);
    }

    private void startWallpaperPicker() {
        Intent intent = new Intent(context, WallpaperSelectActivity.class);
        // The gallery's target SDK decides whether the picker runs in a separate task
        String galleryPkgName = "com.hihonor.photos";
        // Falls back to the second gallery package when the first is not available.
        if (!PackageManagerEx.isPackageAvailable(
                SystemUIApplication.getAppContext().getPackageManager(), galleryPkgName)) {
            galleryPkgName = "com.android.gallery3d";
        }
        // Example: a gallery targeting API 29 (Q) gives the picker NEW_TASK plus MULTIPLE_TASK;
        // one targeting 28 gives NEW_TASK alone.
        int targetSdkVersion = AppResolver.getTargetSdkVersion(galleryPkgName);
        intent.setFlags(targetSdkVersion >= Build.VERSION_CODES.Q
                ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                : Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failed launch is only logged.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.logWarn(TAG, " fail to start activity, occur ActivityNotFoundException");
        }
    }

    /**
     * Ignored while the operator reports busy. Cut keeps only items whose isShareable is true, and
     * copy only those whose isSortable is true; if none pass, the clipboard is left unchanged and
     * no toast appears, otherwise the filtered list replaces the clipboard content as OP_MOVE or
     * OP_COPY.
     */
    private void copyOrCutSelection(boolean isCut) {
        if (selection.isBusy()) {
            return;
        }

        ArrayList<FileSystemObject> fsos = selection.getSelectedItems();
        ArrayList<FileSystemObject> list = new ArrayList<FileSystemObject>(10);
        for (FileSystemObject fso : fsos) {
            boolean isAted = isCut ? fso.isShareable() : fso.isSortable();
            if (isAted) {
                list.add(fso);
            }
        }
        if (list.isEmpty()) {
            return;
        }

        Clipboard.OpType opType = isCut ? Clipboard.OpType.OP_MOVE : Clipboard.OpType.OP_COPY;
        Clipboard.setItems(list, opType);
        int resId = isCut ? R.string.cut_suc : R.string.copy_suc;
        DeviceUtils.showThemedToast(context, resId);
    }

    /**
     * Does nothing unless the selected item is a ProxyAppLink whose host package has a resolvable
     * label; only then is its app info shown.
     */
    private void showSelectedAppInfo() {
        FileSystemObject fso = selection.getSelectedItem();
        if (fso == null || !(fso instanceof ProxyAppLink)) {
            return;
        }
        Context context = this.context;
        ProxyAppLink proxyAppLink = (ProxyAppLink) fso;
        String pkgName = proxyAppLink.getHost();
        Optional appName = AppResolver.getAppLabel(context, pkgName);
        if (appName.isPresent()) {
            proxyAppLink.showAppInfo(this.context);
        }
    }

    /**
     * Skips while an open of the same item is pending, using the same marker check as open. Only a
     * ProxyAppLink with a resolvable label gets a confirm dialog; the dialog carries a
     * DeferredAction with code 1 and the file object, and nothing is uninstalled here.
     */
    private void uninstallSelected() {
        FileSystemObject fso = selection.getSelectedItem();
        if (fso == null) {
            return;
        }

        // intern gives equal URI strings one instance, which matters because Handler.hasMessages
        // matches the message object by identity rather than by equals.
        String uri = fso.getUri() == null ? null : fso.getUri().intern();
        if (handler.hasMessages(MSG_OPENING_PROXY_APP, uri)) {
            return;
        }
        if (fso instanceof ProxyAppLink) {
            ProxyAppLink proxyAppLink = (ProxyAppLink) fso;
            Optional appName = AppResolver.getAppLabel(context, proxyAppLink.getHost());
            if (appName.isPresent()) {
                LogUtils.logDebug(TAG, "uninstall appName" + appName);
                UninstallConfirmDialog uninstallConfirmDialog =
                        new UninstallConfirmDialog(
                                context, (String) appName.get(), new DeferredAction(this, fso, 1));
                uninstallConfirmDialog.show();
            }
        }
    }

    /**
     * Static bridge to the private performUninstall, which casts to ProxyAppLink, so fso must be
     * one or a ClassCastException is thrown.
     */
    public static void uninstallApp(LauncherOperator launcherOperator, FileSystemObject fso) {
        launcherOperator.performUninstall(fso);
    }

    private void performUninstall(FileSystemObject fso) {
        ((ProxyAppLink) fso).uninstall(this.context);
    }

    /**
     * Passes the package name to ActionPolicyIntent.uninstallApp with this operator's context; no
     * message is displayed here.
     */
    public static void showMessage(LauncherOperator launcherOperator, String packageName) {
        ActionPolicyIntent.uninstallApp(launcherOperator.context, packageName);
    }

    /**
     * The permission check runs on the whole selection before the emptiness test. A non-empty
     * selection opens the delete confirmation, and an empty one only shows a toast; when called
     * from the menu, any exception it throws is logged by onMenuItemSelected.
     */
    protected final void deleteSelected() throws ExceptionDefBySelf {
        ArrayList<FileSystemObject> fsos = selection.getSelectedItems();
        PermissionChecker.checkPermissions(fsos);
        if (fsos.size() > 0) {
            DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog(context, fsos);
            deleteConfirmDialog.show();
            return;
        }
        DeviceUtils.showThemedToast(this.context, R.string.error_please_select_something);
    }

    /**
     * An empty clipboard stops with a toast; otherwise the selection is cleared and the list is
     * pointed back at the current directory before the clipboard is pruned.
     */
    protected final void pasteFromClipboard() {
        if (Clipboard.isEmpty()) {
            CommonUtils.showToastAtBottom(context, R.string.error_empty_clipboard);
            return;
        }

        if (selection != null) {
            selection.clearSelection();
            this.launcherView.fileList.setChildPaths(selection.getCurrentDir());
        }

        ArrayList<FileSystemObject> items = Clipboard.getItems();
        Iterator<FileSystemObject> it = items.iterator();
        // Removing through the iterator avoids ConcurrentModificationException; if, for example,
        // all three copied files were deleted in the meantime, the list ends empty and an error
        // toast replaces the operation.
        while (it.hasNext()) {
            FileSystemObject fe = (FileSystemObject) it.next();
            if (!fe.isExists()) {
                it.remove();
            }
        }
        if (items.size() == 0) {
            CommonUtils.showToastAtBottom(context, R.string.error_node_not_exist);
            return;
        }

        // The remaining items go to the file operation with the op type that was stored when they
        // were copied or cut.
        ActionPolicyIntent.startFileOperation(
                this.context, items,
                this.launcherView.fileList, Clipboard.getOpType(), 0);
    }

    /**
     * Proxy apps open themselves, folders open in the file manager, and other files open through
     * openFile. A second open of the same URI within 1000 ms is dropped, and once WeakHandler
     * consumes the marker the item can be opened again.
     */
    private void open(FileSystemObject fso) {
        if (fso == null) {
            return;
        }
        String uri = fso.getUri() == null ? null : fso.getUri().intern();
        // Ignore repeated opens of the same item while the previous one is still pending
        if (handler.hasMessages(MSG_OPENING_PROXY_APP, uri)) {
            LogUtils.logVerbose(TAG, " mHandler.hasMessages:" + uri);
            return;
        }

        if (fso instanceof ProxyAppLink) {
            LogUtils.logVerbose(TAG, " fsoToOpen is ProxyAppLink");
            ((ProxyAppLink) fso).open(this.context);
        } else if (fso.isFolder()) {
            ActionPolicyIntent.openFileManagerByHidisk(context, fso);
        } else {
            ActionPolicyIntent.openFile(context, fso);
        }

        // The marker does nothing when handled; its presence in the queue is what blocks repeats.
        Message msg = Message.obtain();
        msg.what = MSG_OPENING_PROXY_APP;
        msg.obj = uri;
        handler.sendMessageDelayed(msg, MSG_REMOVE_OPENING_PROXY_APP);
    }

    /**
     * Sends the file as EXTRA_STREAM through a chooser titled with the share string; NEW_TASK is
     * needed because the context may not be an Activity, and a failed launch is only logged.
     */
    private void share(FileSystemObject fso) {
        LogUtils.logInfo(TAG, "success in share");
        String mimeType = MimeTypeHelper.getMimeType(this.context, fso);
        Intent intent = new Intent();
        intent.setType(mimeType);
        intent.setAction("android.intent.action.SEND");
        Uri uri2 = ContentUriHelper.getFileUri(this.context, fso);
        intent.putExtra("android.intent.extra.STREAM", uri2);
        Intent chooserIntent = Intent.createChooser(intent, this.context.getString(R.string.share));
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentExEx.addHwFlags(chooserIntent, 16);
        try {
            context.startActivity(chooserIntent);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.logWarn(TAG, " fail to start activity, occur ActivityNotFoundException");
        }
    }

    /**
     * Dispatches by menu id and ignores unknown ids. ActivityNotFoundException and every other
     * Exception, including the checked one from deleteSelected, are caught and logged with the
     * item id, so no failure reaches the menu caller.
     */
    @Override
    public void onMenuItemSelected(IdLabel item) {
        if (item == null) {
            return;
        }

        try {
            switch (item.getId()) {
                case R.id.open:
                    open(selection.getSelectedItem());
                    break;
                case R.id.open_mode:
                    ActionPolicyIntent.openWithChooser(context, selection.getSelectedItem());
                    break;
                case R.id.app_info:
                    showSelectedAppInfo();
                    break;
                case R.id.uninstall:
                    uninstallSelected();
                    break;
                case R.id.new_folder:
                    new NewFolderOrRenameDialog(context, this.launcherView.fileList, false, true, selection.getCurrentDir()).show();
                    break;
                case R.id.new_file:
                    new NewFolderOrRenameDialog(context, this.launcherView.fileList, false, false, selection.getCurrentDir()).show();
                    break;
                case R.id.rename:
                    new NewFolderOrRenameDialog(context, selection.getSelectedItem(), true, false, null).show();
                    break;
                case R.id.copy:
                    copyOrCutSelection(false);
                    break;
                case R.id.move:
                    copyOrCutSelection(true);
                    break;
                case R.id.paste:
                    pasteFromClipboard();
                    break;
                case R.id.delete:
                    deleteSelected();
                    break;
                case R.id.change_wallpaper:
                    startWallpaperPicker();
                    break;
                case R.id.refresh:
                    // Clears the list at once and has WeakHandler call refreshDesktop 200 ms
                    // later.
                    launcherView.clearFileList();
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_DESKTOP, 200);
                    break;
                case R.id.screen_resize_mode:
                    LogUtils.logError(TAG, "screen resize");
                    int modeId = PcModeHelper.getOverScanMode();
                    new ScreenSizeSelectDialog(context, modeId).show();
                    break;
                default:
                    break;
            }
        } catch (ActivityNotFoundException e) {
            LogUtils.logError(TAG, "ActivityNotFoundException.");
        } catch (Exception e) {
            LogUtils.logError(TAG, " Exception, itemId:" + item.getId());
        }
    }

    /**
     * Pairs with the constructor's registration; a second call makes unregisterReceiver throw
     * IllegalArgumentException.
     */
    public void unregister() {
        context.unregisterReceiver(fileOperationReceiver);
    }

    /**
     * Operation codes come from extra_key_operation, default 0: 0 opens, 1 opens with a chooser, 2
     * copies and 3 cuts the single item onto the clipboard with a toast, 4 shares, 5 confirms
     * delete, 6 renames, 7 shows properties, and 8 uninstalls. Codes 5 and 7 use the list and the
     * others use the single object, while unknown codes do nothing. Code 8 ignores the path, reads
     * a package name from its own extra and confirms with a DeferredAction of code 2 only when the
     * label resolves.
     */
    static void dispatchOperation(LauncherOperator launcherOperator,
                                  FileSystemObject fso, Intent intent,
                                  ArrayList<FileSystemObject> fsos) {
        int operation = SystemUiHelper.getIntExtra(intent, "extra_key_operation", 0);
        switch (operation) {
            case 0:
                launcherOperator.open(fso);
                break;
            case 1:
                ActionPolicyIntent.openWithChooser(launcherOperator.context, fso);
                break;
            case 2:
                Clipboard.setItem(fso, Clipboard.OpType.OP_COPY);
                DeviceUtils.showThemedToast(launcherOperator.context, R.string.copy_suc);
                break;
            case 3:
                Clipboard.setItem(fso, Clipboard.OpType.OP_MOVE);
                DeviceUtils.showThemedToast(launcherOperator.context, R.string.cut_suc);
                break;
            case 4:
                launcherOperator.share(fso);
                break;
            case 5:
                new DeleteConfirmDialog(launcherOperator.context, fsos).show();
                break;
            case 6:
                new NewFolderOrRenameDialog(launcherOperator.context, fso, true, false, null).show();
                break;
            case 7:
                FilePropertyDialog propertyDialog =
                        new FilePropertyDialog(launcherOperator.context, fsos);
                propertyDialog.show();
                break;
            case 8:
                String packageName;
                packageName = SystemUiHelper.getStringExtra(intent, "extra_key_app_uninstall");
                Optional appName = AppResolver.getAppLabel(
                        launcherOperator.context, packageName);
                if (appName.isPresent()) {
                    UninstallConfirmDialog uninstallConfirmDialog = new UninstallConfirmDialog(
                            launcherOperator.context, (String) appName.get(),
                            new DeferredAction(launcherOperator, packageName, 2));
                    uninstallConfirmDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the operator weakly so that queued open markers and delayed refreshes do not keep it
     * alive; if it has been collected by the time a message runs, only a warning is logged.
     */
    private static final class WeakHandler extends Handler {

        WeakReference<LauncherOperator> operatorRef;

        WeakHandler(LauncherOperator operator) {
            this.operatorRef = new WeakReference<>(operator);
        }

        @Override
        public final void handleMessage(Message msg) {
            LauncherOperator operator = this.operatorRef.get();
            if (operator != null) {
                switch (msg.what) {
                    // The open marker needs no work: handling it takes it off the queue, which
                    // ends the repeat-open block.
                    case MSG_OPENING_PROXY_APP:
                        break;
                    case MSG_REFRESH_DESKTOP:
                        operator.launcherView.refreshDesktop();
                    default:
                        break;
                }
            } else {
                LogUtils.logWarn(TAG, "WeakReference activity is null.");
            }
        }
    }
}
