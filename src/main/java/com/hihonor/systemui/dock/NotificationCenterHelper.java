/*
 * Coordinates the dock's notification center view. Showing it passes the view's visibility to the
 * status area, calls dismissAll on the app panel and informs the status bar. Closing requests from
 * touches go through a main-looper handler, so the hide runs on the main thread. The latest
 * screenshot is kept and fed to the view's blur effect, either at once or on the view's first
 * global layout.
 */
package com.hihonor.systemui.dock;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

public final class NotificationCenterHelper {
    private Dock dock;
    private Handler handler;
    private DockNotificationView notificationView;
    private Bitmap screenshot;

    public NotificationCenterHelper(Dock dock2) {
        this.dock = dock2;
        this.handler = new Handler(Looper.getMainLooper()) {

            @Override // android.os.Handler
            public final void handleMessage(Message message) {
                // Message code 5 is the only one handled; interceptTouch is what sends it.
                if (message.what == 5) {
                    NotificationCenterHelper.this.hideNotificationCenter();
                }
            }
        };
    }

    public final void showNotificationCenter() {
        // Passes the view's current visibility, which is still the state from before
        // updateNotificationCenter calls toggle.
        this.dock.getDockStatusArea().setNotificationCenterVisible(isNotificationCenterShown());
        this.dock.getAppPanel().dismissAll();
        this.dock.getPhoneStatusBar().onNotificationCenterShown();
        this.dock.cancelStartup();
    }

    public final void hideNotificationCenter() {
        this.notificationView.hide();
    }

    public final Bitmap getScreenshot() {
        return this.screenshot;
    }

    // Touches left of the dock status area close the notification center.
    public final boolean interceptTouch(MotionEvent motionEvent) {
        int[] iArr = new int[2];
        this.dock.getDockStatusArea().getLocationInWindow(iArr);
        // Only X is compared: a touch at x=100, with the status area starting at x=300, posts the
        // close message and consumes the event.
        if (motionEvent.getX() < ((float) iArr[0])) {
            Handler handler2 = this.handler;
            handler2.sendMessage(handler2.obtainMessage(5));
            return true;
        }
        return false;
    }

    public final boolean isNotificationCenterShown() {
        return this.notificationView.isVisible();
    }

    public final void updateNotificationCenter() {
        // The dock-side updates run first, then toggle is called on the view.
        showNotificationCenter();
        this.notificationView.toggle();
    }

    public final void setScreenshot(Bitmap bitmap) {
        this.screenshot = bitmap;
        DockNotificationView dockNotificationView = this.notificationView;
        if (dockNotificationView != null) {
            dockNotificationView.updateBlurEffect(bitmap);
        }
    }

    /**
     * Must be called before any method that reads the view, because isNotificationCenterShown,
     * hideNotificationCenter and updateNotificationCenter use it without a null check.
     */
    public void setNotificationCenteView(DockNotificationView dockNotificationView) {
        this.notificationView = dockNotificationView;
        this.notificationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
            public final void onGlobalLayout() {
                if (NotificationCenterHelper.this.screenshot != null) {
                    NotificationCenterHelper.this.notificationView.updateBlurEffect(NotificationCenterHelper.this.screenshot);
                }
                // The listener removes itself, so the stored screenshot is applied only on the
                // first layout pass; later screenshots arrive through setScreenshot.
                NotificationCenterHelper.this.notificationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
