package remote;

import android.os.Handler;
import android.os.Looper;

import com.hihonor.android.pc.HwPCManagerEx;

/**
 * The app's end of the PC-mode service's events: each registered callback gets every event on the
 * main thread, since the callbacks touch views.
 */
public final class AudioCallbackRegistry {
    private static final AudioCallbackRegistry INSTANCE = new AudioCallbackRegistry();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AudioCallbackRegistry() {
    }

    public static AudioCallbackRegistry getInstance() {
        return INSTANCE;
    }

    public void registRemoteCallback(AudioRouteCallback callback) {
        HwPCManagerEx.registerRemoteCallback(callback, mainHandler);
    }

    public void unregistRemoteCallback(AudioRouteCallback callback) {
        HwPCManagerEx.unregisterRemoteCallback(callback);
    }

    /** Tells the PC-mode service whether the dock is hidden. */
    public void setDockHidden(boolean hidden) {
        HwPCManagerEx.setDockHidden(hidden);
    }
}
