package remote;

import com.hihonor.android.pc.HwPCManagerEx;

/**
 * Receives the PC-mode service's events (home, Alt+Tab, Start key, task, fullscreen and lock
 * changes, audio output) on the main thread once registered with {@link AudioCallbackRegistry}.
 * Every event does nothing unless a subclass overrides it.
 */
public abstract class AudioRouteCallback implements HwPCManagerEx.RemoteCallback {
    /** Called by the laser pen when the PC display was captured. */
    public void onScreenShot() {
    }
}
