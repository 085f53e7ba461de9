/*
 * Dock view that tracks notifications by id, through a listener registered as a system service
 * while the view is attached, and owns a dot image that starts hidden. Each new id is recorded in
 * postedNotifications. If the notification center is already open, or the post is filtered out,
 * shownNotifications is replaced by a copy of the posted set, which marks everything as seen.
 * Otherwise a MoreViewShowTask is posted to the view. A removal drops the id from both maps and
 * posts a MoreViewHideTask once the posted count no longer exceeds the shown count.
 */
package com.hihonor.systemui.dock;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.android.systemmanager.notificationmanager.HwNotificationListenerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.util.concurrent.ConcurrentHashMap;

public class MoreView extends RelativeLayout {
    private Context context;
    private Dock dock;
    private final NotificationListenerService notificationListener;
    HwImageView notificationDot;
    /**
     * Fallback answer for getNotificationIsShow when no Dock has been set; in this class only the
     * constructor writes it.
     */
    boolean notificationShown;
    /**
     * Key and value are both the notification id, so these maps act as concurrent sets.
     */
    ConcurrentHashMap<Integer, Integer> postedNotifications;
    /**
     * Snapshot of posted ids taken whenever the current notifications are treated as already seen.
     */
    ConcurrentHashMap<Integer, Integer> shownNotifications;
    // -100000 marks that no notification is pending
    int pendingNotificationId;
    /**
     * The interface declares no methods, so this instance only serves as the object handed out by
     * getNotificationCenterListener.
     */
    private NotificationCenterListener centerListener = new NotificationCenterListener() {
    };

    public interface NotificationCenterListener {
    }

    public MoreView(Context context2) {
        this(context2, null);
    }

    public MoreView(Context context2, AttributeSet attributeSet) {
        super(context2, attributeSet);
        this.notificationShown = false;
        this.postedNotifications = new ConcurrentHashMap<>();
        this.shownNotifications = new ConcurrentHashMap<>();
        this.pendingNotificationId = -100000;
        this.notificationListener = new NotificationListenerService() {

            @Override // android.service.notification.NotificationListenerService
            public void onNotificationPosted(StatusBarNotification statusBarNotification) {
                if (statusBarNotification == null) {
                    SystemUiHelper.logWarn("MoreView", "onNotificationPosted sbn is null");
                    return;
                }
                int id = statusBarNotification.getId();
                // An id already recorded is ignored, so reposting or updating the same
                // notification has no further effect.
                if (!MoreView.this.postedNotifications.containsKey(Integer.valueOf(id))) {
                    // Notifications from this package name are never recorded or counted.
                    if (!"com.hihonor.mms".equals(statusBarNotification.getPackageName())) {
                        MoreView.this.postedNotifications.put(Integer.valueOf(statusBarNotification.getId()), Integer.valueOf(statusBarNotification.getId()));
                        // When the center is showing or the filter rejects the post, all posted
                        // ids count as seen and no show task is queued.
                        if (MoreView.this.getNotificationIsShow() || !MoreView.shouldPostNotification(MoreView.this, statusBarNotification)) {
                            MoreView moreView = MoreView.this;
                            moreView.shownNotifications = new ConcurrentHashMap<>(moreView.postedNotifications);
                            return;
                        }
                        MoreView.this.post(new MoreViewShowTask(MoreView.this));
                        // The id is remembered so that shouldPostNotification can recognise a
                        // repost of it; a removal of this id resets it.
                        MoreView.this.pendingNotificationId = id;
                    }
                }
            }

            @Override // android.service.notification.NotificationListenerService
            public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
                if (statusBarNotification == null) {
                    SystemUiHelper.logWarn("MoreView", "onNotificationRemoved sbn is null");
                    return;
                }
                int id = statusBarNotification.getId();
                if (id == MoreView.this.pendingNotificationId) {
                    MoreView.this.pendingNotificationId = -100000;
                }
                // The id is dropped from both maps so that the size comparison below counts only
                // notifications that are still live.
                if (MoreView.this.shownNotifications.containsKey(Integer.valueOf(id))) {
                    MoreView.this.shownNotifications.remove(Integer.valueOf(id));
                }
                if (MoreView.this.postedNotifications.containsKey(Integer.valueOf(id))) {
                    MoreView.this.postedNotifications.remove(Integer.valueOf(id));
                }
                // Hides once every remaining posted id is covered by the snapshot, e.g. posted
                // {1,2} and shown {1,2}, then removing 2 leaves 1 ≤ 1.
                if (MoreView.this.postedNotifications.size() <= MoreView.this.shownNotifications.size()) {
                    MoreView.this.post(new MoreViewHideTask(MoreView.this));
                }
            }
        };
        this.context = context2;
    }

    /**
     * Accepts any non-null post unless it repeats the pending id, is not clearable, and has a
     * priority other than 2 (PRIORITY_MAX); e.g. a non-clearable pending notification reposted at
     * priority 0 is rejected.
     */
    static boolean shouldPostNotification(MoreView moreView, StatusBarNotification statusBarNotification) {
        if (statusBarNotification != null && (moreView.pendingNotificationId != statusBarNotification.getId() || statusBarNotification.isClearable() || statusBarNotification.getNotification().priority == 2)) {
            return true;
        }
        return false;
    }

    @Override // android.view.ViewGroup, android.view.View
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Registration is repeated on every attach and undone on detach; a RemoteException is
            // only logged, and then this view receives no notification callbacks.
            new HwNotificationListenerEx().registerAsSystemService(this.notificationListener, this.context, new ComponentName(this.context.getPackageName(), getClass().getCanonicalName()), -1);
        } catch (RemoteException e) {
            SystemUiHelper.logWarn("MoreView", new StringBuilder("warning: ").append(e.toString()).toString());
        }
    }

    @Override // android.view.ViewGroup, android.view.View
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            new HwNotificationListenerEx().unregisterAsSystemService(this.notificationListener);
        } catch (RemoteException e) {
            SystemUiHelper.logWarn("MoreView", new StringBuilder("warning: ").append(e.toString()).toString());
        }
    }

    @Override // android.view.View
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain this image id; the dot stays invisible until other code
        // changes it.
        this.notificationDot = (HwImageView) findViewById(R.id.dock_status_more_dot_img);
        this.notificationDot.setVisibility(View.INVISIBLE);
    }

    public void setDock(Dock dock2) {
        this.dock = dock2;
    }

    public boolean getNotificationIsShow() {
        Dock dock2 = this.dock;
        if (dock2 != null) {
            // With a Dock set, the notify entry's state decides the answer and the local flag is
            // not consulted.
            return dock2.getNotifyEntry().isNotificationCenterShown();
        }
        return this.notificationShown;
    }

    public NotificationCenterListener getNotificationCenterListener() {
        return this.centerListener;
    }
}
