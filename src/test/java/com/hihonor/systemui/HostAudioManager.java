package com.hihonor.systemui;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The host's audio manager: like the device's, it takes "key=value" pairs with or without the closing ';'
 * (Robolectric's own insists on it). Installed for every run by robolectric.properties.
 */
@Implements(AudioManager.class)
public class HostAudioManager extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
