/*
 * Binds a dock view to the startup popup window. Finger taps, mouse taps and view clicks notify
 * the DismissListener and then call showWindow; the remote showStartupMenu callback calls
 * showWindow without that notification. showWindow creates the StartUpWindowController on first
 * use and then toggles it between shown and dismissed. The controller receives this object as its
 * StartupCallback, and onAction clears the pressed state that showWindow set. The remaining public
 * methods forward to the controller and do nothing until it has been created.
 */
package com.hihonor.systemui.dock.startup;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.BlurWallpaperManager;
import com.hihonor.systemui.base.HwGestureDetector;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.dock.AppIcon;
import com.hihonor.systemui.dock.IndexListener;
import com.hihonor.systemui.dock.startup.data.StartUpDataManager;
import remote.AudioCallbackRegistry;
import remote.AudioRouteCallback;

/**
 * adapter for dock start up
 */
public final class StartupEntry implements StartupCallback, View.OnTouchListener,
        View.OnClickListener, View.OnGenericMotionListener {

    private static final String TAG = "StartupEntry";

    private BlurWallpaperManager host;

    private View view;

    private DismissListener dismissListener;

    private StartUpWindowController popup;

    private IndexListener dataSource;

    private HwGestureDetector gestureDetector;

    private HwGestureDetector.GestureListenerAdapter gestureListener =
            new HwGestureDetector.GestureListenerAdapter() {
        @Override
        public final boolean onMouseSingleTapUp(MotionEvent e) {
            SystemUiHelper.logDebug(TAG, "onMouseLeftSingleTapUp");
            StartupEntry.this.dismissListener.onAction();
            StartupEntry.this.showWindow();
            return true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            int toolType = e.getToolType(0);
            // Tool type 3 is MotionEvent.TOOL_TYPE_MOUSE; mouse taps return false here without
            // toggling, so on this path only other tool types open or close the window.
            if (toolType == 3) {
                return false;
            }

            onMouseSingleTapUp(e);
            return true;
        }
    };

    private RemoteMenuCallback remoteCallback;

    public StartupEntry(View view, BlurWallpaperManager host, IndexListener dataSource,
                        DismissListener dismissListener) {
        this.host = host;
        this.dataSource = dataSource;
        this.dismissListener = dismissListener;
        this.view = view;

        // Touch and generic-motion events go to the gesture detector; the click listener fires
        // only when onTouch does not consume the touch, or when performClick is called directly.
        view.setClickable(true);
        view.setOnTouchListener(this);
        view.setOnHoverListener(null);
        view.setOnGenericMotionListener(this);
        view.setOnClickListener(this);
        gestureDetector = new HwGestureDetector(view.getContext(), gestureListener);
        remoteCallback = new RemoteMenuCallback();
        // Registered per instance so that a remote showStartupMenu request reaches this entry's
        // showWindow.
        AudioCallbackRegistry.getInstance().registRemoteCallback(remoteCallback);
    }

    private void showWindow() {
        // The controller is built lazily from the view's context, so hideWindow, refreshWindow,
        // recycleWindow, handleTouch and setWindowBitmap are no-ops until the first showWindow.
        if (popup == null) {
            popup = new StartUpWindowController(view.getContext(), host, this, dataSource);
        }
        SystemUiHelper.logDebug(TAG, "show on dismiss startWindow");
        // Toggle: a showing window is dismissed; otherwise it is shown and the view is marked
        // pressed until onAction clears it.
        if (popup.isDialogShowing()) {
            popup.dismiss();
        } else {
            popup.show();
            view.setPressed(true);
        }
    }

    @Override
    public final void onAction() {
        view.setPressed(false);
    }

    public final void hideWindow() {
        if (popup != null) {
            if (popup.isDialogShowing()) {
                popup.dismiss();
            }
        }
    }

    public final void refreshWindow() {
        if (popup != null) {
            popup.pause();
        }
    }

    public final void setSortEnabled(boolean state) {
        // True registers the data manager's receivers; false releases the manager.
        if (state) {
            StartUpDataManager.getInstance(view.getContext()).registerReceivers();
        } else {
            StartUpDataManager.getInstance(view.getContext()).release();
        }
    }

    public final void updateIconStyle(boolean isLightsOn) {
        View viewNew = view;
        if (viewNew != null) {
            // Only AppIcon views are restyled: lights on uses the startup icon at the normal dock
            // icon width, and lights off uses the dot drawable at its own lights-off dimension.
            if (viewNew instanceof AppIcon) {
                AppIcon icon = (AppIcon) viewNew;
                if (isLightsOn) {
                    Drawable lightsOnIcon = viewNew.getResources().getDrawable(
                            R.drawable.dock_startup_icon);
                    icon.setImageIcon(lightsOnIcon);
                    icon.setImageIconSize(view.getResources().getDimensionPixelSize(
                            R.dimen.dock_panel_app_icon_width));
                } else {
                    Drawable lightsOffIcon = viewNew.getResources().getDrawable(
                            R.drawable.tablet_lights_dot);
                    icon.setImageIcon(lightsOffIcon);
                    icon.setImageIconSize(view.getResources().getDimensionPixelSize(
                            R.dimen.dock_panel_app_icon_width_lights_off));
                }
            }
        }
    }

    public final void recycleWindow() {
        if (popup != null) {
            popup.unregister();
        }
    }

    public void handleTouch(MotionEvent event) {
        int[] viewXY = new int[2];
        if (popup != null) {
            if (popup.isDialogShowing()) {
                view.getLocationInWindow(viewXY);
                int viewWidth = view.getWidth();
                // Dismisses when the touch X lies past the view's right edge, using the view's
                // window location; for a view at x 40 with width 80, any X above 120 dismisses.
                if (event.getX() > (viewWidth + viewXY[0])) {
                    if (!popup.isDialogShowing()) {
                        return;
                    }
                    popup.dismiss();
                }
            }
        }
    }

    public final void setWindowBitmap(Bitmap bitmap) {
        if (popup != null) {
            popup.updateBackground(bitmap);
        }
    }

    @Override
    public final void onClick(View v) {
        SystemUiHelper.logDebug(TAG, "onClick");
        dismissListener.onAction();
        showWindow();
    }

    @Override
    public final boolean onGenericMotion(View v, MotionEvent event) {
        // The detector is assigned in the constructor; without it the event is reported as
        // unconsumed.
        if (gestureDetector != null) {
            return gestureDetector.handleGenericMotionEvent(event);
        }
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    public interface DismissListener {
        void onAction();
    }

    /**
     * Remote path: opens or closes the window without calling the DismissListener first.
     */
    public final class RemoteMenuCallback extends AudioRouteCallback {
        @Override
        public final void showStartupMenu() {
            SystemUiHelper.logDebug(TAG, "showStartupMenu");
            StartupEntry.this.showWindow();
        }
    }
}
