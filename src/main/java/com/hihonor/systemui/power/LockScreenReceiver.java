/*
 * Drives the idle auto-lock of the external PC display. A main-thread handler counts down the
 * saved lock time, and user-activity callbacks restart that countdown. Lock-state callbacks and
 * screen-on broadcasts show or dismiss the shared LockScreenWindow, releasing or acquiring the
 * application's wake lock as they go. When the countdown ends, the screen is locked only if this
 * package holds the sole wake lock; otherwise the check repeats every five seconds. The lockTime
 * field is shared by all these paths and is refreshed from the preferences LockScreenWindow
 * writes, or pushed directly through onChanged.
 */
package com.hihonor.systemui.power;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.Display;

import remote.AudioCallbackRegistry;
import remote.AudioRouteCallback;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.android.os.PowerManagerEx;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;

import java.util.List;

public class LockScreenReceiver extends BroadcastReceiver implements LockScreenWindow.LockTimeChangedListener {
    private static final String TAG = "LockScreenReceiver";
    private SystemUIApplication app;
    private Context displayContext;
    private KeyguardManager keyguardManager;
    /**
     * Last package list fetched by hasOnlySelfWakeLock; it is kept for log messages and reused
     * when a later fetch throws.
     */
    private List<String> wakeLockPackages;
    private static final long FIVE_SECONDS = 5000;
    private static final long SIX_SECONDS = 6000;
    private static final long FIFTY_MILLISECOND = 50;
    private static final int MAX_RETRY_SCREEN_COUNT = 4;
    /**
     * Idle timeout in milliseconds before message 1 fires; 600000 is ten minutes, used until a
     * saved value is loaded.
     */
    private long lockTime = 600000;
    /**
     * Message codes: 1 shows the locked view when the idle time runs out, 2 releases the wake lock
     * six seconds after locking, and 3 rechecks other packages' wake locks every five seconds.
     */
    private LockHandler handler = new LockHandler();

    public LockScreenReceiver(Application app) {
        boolean z = true;
        if (app instanceof SystemUIApplication) {
            this.app = (SystemUIApplication) app;
        }
        // Registered before the display check, so countdown restarts are wired even without a PC
        // display; message 1 is then ignored by LockHandler because displayContext stays null.
        AudioCallbackRegistry.getInstance().registRemoteCallback(new UserActivityCallback());
        Display pcDisplay = Utils.getCachedPcDisplay(this.app);
        if (pcDisplay == null) {
            SystemUiHelper.logVerbose(TAG, "LockScreenReceiver getExternalDisplay now, but external display is null");
            return;
        }
        this.displayContext = this.app.createDisplayContext(pcDisplay);
        // getInstance creates the singleton only on its first call, so if this is that call the
        // window is bound to the display context, and later getInstance(app) calls return the same
        // window.
        LockScreenWindow.getInstance(this.displayContext).setOnLockScreenTimeChangedListener(this);
        this.lockTime = savedLockTime();
        // Starts the first idle countdown; each user activity replaces it with a fresh one.
        this.handler.sendEmptyMessageDelayed(1, this.lockTime);
        SystemUiHelper.logVerbose(TAG, "LockScreenReceiver mCurrentLockTime is " + this.lockTime);
        AudioCallbackRegistry.getInstance().registRemoteCallback(new LockStateCallback());
        this.keyguardManager = (KeyguardManager) this.displayContext.getSystemService(KeyguardManager.class);
        KeyguardManager keyguardManager = this.keyguardManager;
        // A null KeyguardManager counts as unlocked.
        if (keyguardManager == null || !keyguardManager.isKeyguardLocked()) {
            z = false;
        }
        if (z) {
            SystemUiHelper.logVerbose(TAG, "LockScreenReceiver locked when SystemUI started");
            // Already locked at start-up: the screen is allowed to sleep and the locked view
            // covers the PC display.
            this.app.releaseWakeLock();
            LockScreenWindow.getInstance(this.app).showLockedView();
        }
    }

    @Override // com.hihonor.systemui.power.LockScreenWindow.LockTimeChangedListener
    public void onChanged(long lockTime) {
        this.lockTime = lockTime;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Screen-on is ignored when no PC display was found at construction; otherwise the
        // keyguard state decides whether the window is shown or removed.
        if (this.displayContext != null && "android.intent.action.SCREEN_ON".equals(action)) {
            if (this.keyguardManager.isKeyguardLocked()) {
                SystemUiHelper.logVerbose(TAG, "onReceive ACTION_SCREEN_ON screen is locked");
                this.app.releaseWakeLock();
                LockScreenWindow.getInstance(this.displayContext).showLockedView();
            } else {
                SystemUiHelper.logVerbose(TAG, "onReceive ACTION_SCREEN_ON screen is not locked");
                this.app.acquireWakeLock();
                LockScreenWindow.getInstance(this.displayContext).dismiss();
            }
            // Back to the time chosen in the window (10 minutes until one is chosen).
            this.lockTime = savedLockTime();
        }
        if ("android.intent.action.SCREEN_OFF".equals(action)) {
            SystemUiHelper.logVerbose(TAG, "onReceive ACTION_SCREEN_OFF, but nothing to do");
        }
    }

    private final class UserActivityCallback extends AudioRouteCallback {
        private UserActivityCallback() {
        }

        @Override
        public final void onUserActivity() {
            // Debounces the countdown: with lockTime 60000, activity at 0 s and at 40 s leaves a
            // single pending lock at 100 s.
            LockScreenReceiver.this.handler.removeMessages(1);
            LockScreenReceiver.this.handler.sendEmptyMessageDelayed(1, LockScreenReceiver.this.lockTime);
        }
    }

    final class LockStateCallback extends AudioRouteCallback {
        LockStateCallback() {
        }

        @Override
        public final void onLockStateChanged(boolean lock) {
            SystemUiHelper.logVerbose(LockScreenReceiver.TAG, "lockScreen lock = " + lock);
            // Looked up again on each call instead of relying on displayContext, so the callback
            // does nothing while the PC display is absent.
            Display externalDisplay = Utils.getCachedPcDisplay(LockScreenReceiver.this.app);
            if (externalDisplay == null) {
                SystemUiHelper.logVerbose(LockScreenReceiver.TAG, "LockScreenReceiver getExternalDisplay now, but external display is null");
                return;
            }
            SystemUiHelper.logVerbose(LockScreenReceiver.TAG, "lockScreen display = " + externalDisplay.getName());
            if (lock) {
                LockScreenWindow.getInstance(LockScreenReceiver.this.app).showLockedView();
                LockScreenReceiver.this.app.releaseWakeLock();
                LockScreenWindow.sendLockStateBroadcast(LockScreenReceiver.this.app, true);
            } else if (LockScreenReceiver.this.waitForKeyguardLocked()) {
                SystemUiHelper.logVerbose(LockScreenReceiver.TAG, "is locked, keep show");
            } else {
                // Cancels a wake-lock release still pending from message 1, so the screen is not
                // let go six seconds after the user has unlocked.
                LockScreenReceiver.this.handler.removeMessages(2);
                LockScreenReceiver.this.app.acquireWakeLock();
                LockScreenWindow.getInstance(LockScreenReceiver.this.displayContext).dismiss();
                LockScreenReceiver.this.lockTime = LockScreenReceiver.this.savedLockTime();
            }
        }
    }

    private final class LockHandler extends Handler {
        LockHandler() {
            // Bound to the main looper, so messages run on the main thread whichever thread posts
            // them.
            super(Looper.getMainLooper());
        }

        @Override // android.os.Handler
        public final void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // Message 1 needs displayContext, which is null when no PC display was found.
            if (msg.what == 1 && LockScreenReceiver.this.displayContext != null) {
                if (LockScreenReceiver.this.hasOnlySelfWakeLock()) {
                    SystemUiHelper.logVerbose(LockScreenReceiver.TAG, "MSG_SHOW_LOCKED_VIEW showLockedView");
                    LockScreenWindow.getInstance(LockScreenReceiver.this.displayContext).showLockedView();
                    LockScreenReceiver.this.handler.sendEmptyMessageDelayed(2, LockScreenReceiver.SIX_SECONDS);
                    WindowManagerEx.lockNow(null);
                } else {
                    SystemUiHelper.logVerbose(LockScreenReceiver.TAG, "MSG_SHOW_LOCKED_VIEW LockScreenTime is arrived but current wake lock is " + LockScreenReceiver.this.wakeLockPackages + ", we will try to lock screen after 5s.");
                    // Another package holds a wake lock, so locking is deferred to message 3
                    // instead of rescheduling message 1.
                    LockScreenReceiver.this.handler.sendEmptyMessageDelayed(3, LockScreenReceiver.FIVE_SECONDS);
                }
            }
            if (msg.what == 2) {
                SystemUiHelper.logVerbose(LockScreenReceiver.TAG, "MSG_SCREEN_OFF cancelScreenWake");
                LockScreenReceiver.this.app.releaseWakeLock();
            }
            if (msg.what == 3) {
                // Once only this package's lock remains, a full new countdown starts. For example,
                // with 600000 ms, blocked at 600 s and still blocked at 605 s and 610 s, but free
                // at 615 s, the lock comes at 1215 s.
                if (LockScreenReceiver.this.hasOnlySelfWakeLock()) {
                    SystemUiHelper.logVerbose(LockScreenReceiver.TAG, "MSG_CHECK_WAK_LOCK check lock time is arrived and we will try to lock screen after " + LockScreenReceiver.this.lockTime + "ms");
                    LockScreenReceiver.this.handler.removeMessages(1);
                    LockScreenReceiver.this.handler.sendEmptyMessageDelayed(1, LockScreenReceiver.this.lockTime);
                    return;
                }
                SystemUiHelper.logVerbose(LockScreenReceiver.TAG, "MSG_CHECK_WAK_LOCK check lock time is arrived but current wake lock is " + LockScreenReceiver.this.wakeLockPackages + ", we will try to lock screen after 5s.");
                LockScreenReceiver.this.handler.sendEmptyMessageDelayed(3, LockScreenReceiver.FIVE_SECONDS);
            }
        }
    }

    // True when this package holds the only wake lock.
    boolean hasOnlySelfWakeLock() {
        try {
            // On RemoteException the field keeps its previous list; before any successful fetch
            // that is null, which yields false.
            this.wakeLockPackages = PowerManagerEx.getWakeLockPackageName();
        } catch (RemoteException e) {
            SystemUiHelper.logWarn(TAG, "RemoteException on checkWakeLock");
        }
        List<String> list = this.wakeLockPackages;
        // Needs exactly one entry, equal to this package: [own] gives true, while [own, other] or
        // an empty list gives false.
        return list != null && list.contains(this.displayContext.getPackageName()) && this.wakeLockPackages.size() == 1;
    }

    // The time saved by the lock-time chooser of LockScreenWindow.
    private long savedLockTime() {
        // File name and key must match the ones LockScreenWindow.setLockTime writes; mode 0 is a
        // private file, and the fallback is ten minutes.
        return this.displayContext.getSharedPreferences("com.hihonor.systemui.power.DESKTOP_LOCK_TIME", 0)
                .getLong("DESKTOP_LOCK_TIME", 600000);
    }

    // Polls the keyguard a few times, waiting briefly for it to become locked.
    boolean waitForKeyguardLocked() {
        boolean isLocked = false;
        for (int i = 0; i < MAX_RETRY_SCREEN_COUNT; i++) {
            try {
                Thread.sleep(FIFTY_MILLISECOND);
            } catch (InterruptedException e) {
                SystemUiHelper.logError(TAG, "catch InterruptedException");
                // Reached only before any locked result was seen, so it reports false.
                return isLocked;
            }
            if (this.keyguardManager.isKeyguardLocked()) {
                isLocked = true;
                break;
            }
        }
        return isLocked;
    }
}
