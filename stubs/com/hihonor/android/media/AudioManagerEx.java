// Stands in for the device framework's AudioManager extension, over the stock (also hidden)
// AudioManager and AudioSystem calls. The desktop routing is the stock dock usage: digital dock
// sends the sound to the PC display (HDMI/DP), none leaves it on the device.
package com.hihonor.android.media;

import android.app.ActivityThread;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioSystem;

public final class AudioManagerEx {
    private AudioManagerEx() {
    }

    private static AudioManager audioManager() {
        return ActivityThread.currentApplication().getSystemService(AudioManager.class);
    }

    public static String getVolumeChangedAction() {
        return AudioManager.VOLUME_CHANGED_ACTION;
    }

    public static int getShowUiWarningsFlag() {
        return AudioManager.FLAG_SHOW_UI_WARNINGS;
    }

    /** Whether music plays to a remote submix (a cast). */
    public static boolean isRemoteSubmixActive() {
        return audioManager().isMusicActiveRemotely();
    }

    /** Whether an HDMI output is connected. */
    public static boolean isHDMIActive() {
        for (AudioDeviceInfo device : audioManager().getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_HDMI) {
                return true;
            }
        }
        return false;
    }

    public static int getForceUse(int usage) {
        return AudioSystem.getForceUse(usage);
    }

    public static void setForceUse(int usage, int config) {
        AudioSystem.setForceUse(usage, config);
    }

    public static int getForDesktopMode() {
        return AudioSystem.FOR_DOCK;
    }

    public static int getForceDesktopHdmi() {
        return AudioSystem.FORCE_DIGITAL_DOCK;
    }

    public static int getForceDesktopNoHdmi() {
        return AudioSystem.FORCE_NONE;
    }

    public static int getForceNone() {
        return AudioSystem.FORCE_NONE;
    }
}
