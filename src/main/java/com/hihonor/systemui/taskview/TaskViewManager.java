package com.hihonor.systemui.taskview;

import android.content.Context;
import android.graphics.Bitmap;

import com.hihonor.systemui.power.LockScreenWindow;
import remote.AudioCallbackRegistry;
import remote.AudioRouteCallback;

/**
 * Singleton manager of the task switch dialog and the task preview dialog.
 * Buffers the latest thumbnail bitmap and reacts to show / hide requests
 * coming from the registered remote callback.
 */
public final class TaskViewManager {

    /**
     * Created eagerly, so the remote callback is registered exactly once, when the class loads.
     */
    private static TaskViewManager sInstance = new TaskViewManager();

    /**
     * Created lazily from the current context on the first request 1 and dropped by setContext.
     */
    private TaskSwitchDialog previewDialog;

    /**
     * Created lazily on request 3 or 5 and dropped by setContext.
     */
    private TaskPreviewDialog menuDialog;

    private Bitmap thumbnail;

    private Context context;

    private TaskViewManager() {
        AudioCallbackRegistry.getInstance().registRemoteCallback(new TaskViewRemoteCallback());
    }

    /**
     * Singleton accessor.
     *
     * @return the manager instance
     */
    public static synchronized TaskViewManager getInstance() {
        return sInstance;
    }

    private boolean isMenuShowing() {
        return menuDialog != null && menuDialog.isShowing();
    }

    /**
     * Dismiss any open dialogs managed by this singleton.
     */
    public final void dismissAll() {
        dismissMenu();

        if (previewDialog != null) {
            previewDialog.dismiss();
        }
    }

    final void dismissMenu() {
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
    }

    /**
     * Cached thumbnail of the active screen, set externally.
     *
     * @return bitmap, possibly null
     */
    public final Bitmap getThumbnail() {
        return thumbnail;
    }

    /**
     * Whether any preview UI is currently on screen.
     *
     * @return true if menu or preview dialog is visible
     */
    public final boolean isPreviewShowing() {
        return isMenuShowing() || (previewDialog != null && previewDialog.isShowing());
    }

    /**
     * Push an updated thumbnail and refresh open surfaces.
     *
     * @param bitmap new thumbnail
     */
    public final void setThumbnail(Bitmap bitmap) {
        thumbnail = bitmap;

        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.updateBackground();
        }

        // The lock screen background is refreshed on every update, even when no preview dialog
        // exists.
        LockScreenWindow.getInstance(context).updateBackground();
    }

    /**
     * Dispatch a remote request.
     *
     * @param keyCode 1 shows the switch dialog, 2 switches to no task and dismisses it,
     *                3 shows the preview dialog, 5 toggles the preview dialog
     */
    public final void onRemoteEvent(int keyCode) {
        switch (keyCode) {
            // Hide request: switches with -1 before dismissing, so the dialog handles "no task"
            // while still open.
            case 2:
                if (previewDialog != null) {
                    previewDialog.switchToTask(-1);
                }

                if (previewDialog != null) {
                    previewDialog.dismiss();
                }
                break;
            // Show only; unlike 5, a request while the dialog is showing leaves it open.
            case 3:
                if (menuDialog == null) {
                    menuDialog = TaskPreviewDialog.getInstance(context);
                }

                if (!isMenuShowing()) {
                    menuDialog.show();
                }
                break;
            // Toggle: dismiss when showing, otherwise create if needed and show.
            case 5:
                if (isMenuShowing()) {
                    dismissMenu();
                } else {
                    if (menuDialog == null) {
                        menuDialog = TaskPreviewDialog.getInstance(context);
                    }

                    if (!isMenuShowing()) {
                        menuDialog.show();
                    }
                }
                break;
            // Show request from the remote callback; a dialog already showing is left as is.
            case 1:
                if (previewDialog == null) {
                    previewDialog = TaskSwitchDialog.getInstance(context);
                }

                if (previewDialog == null || !previewDialog.isShowing()) {
                    previewDialog.show();
                    return;
                }
                break;
            default:
                return;
        }
    }

    /**
     * Set the context used to create the dialogs, dismissing the open ones.
     *
     * @param bContext the context to be set
     */
    public void setContext(Context bContext) {
        context = bContext;
        // Open dialogs are dismissed before the context changes; both are dropped and rebuilt
        // from the new context.
        dismissAll();
        menuDialog = null;
        previewDialog = null;
        TaskPreviewDialog.clearInstance();
        TaskSwitchDialog.clearInstance();
    }

    /**
     * Maps remote hide to request 2 and remote show to request 1.
     */
    final class TaskViewRemoteCallback extends AudioRouteCallback {
        @Override
        public final void onRequestHide() {
            onRemoteEvent(2);
        }

        @Override
        public final void onRequestShow() {
            onRemoteEvent(1);
        }
    }
}
