/*
 * Dock icon that shows a headphone, muted or normal volume image depending on headset state and
 * stream volumes. The image is chosen once in the constructor. After that, a receiver registered
 * only while the view is attached refreshes it on volume-change, headset-plug and locale-change
 * broadcasts. The receiver also maintains the headset flag that the icon choice reads.
 */
package com.hihonor.systemui.dock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.AttributeSet;

import com.hihonor.android.media.AudioManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

public class SoundView extends HwImageView {
    AudioManager audioManager;
    /**
     * Set only from HEADSET_PLUG broadcasts, and it takes priority over the volumes when the icon
     * is chosen.
     */
    private boolean headsetPlugged;
    VolumeReceiver volumeReceiver;

    public SoundView(Context context) {
        this(context, null);
    }

    public SoundView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.headsetPlugged = false;
        this.audioManager = (AudioManager) getContext().getSystemService("audio");
        updateVolumeIcon();
    }

    public final void updateVolumeIcon() {
        if (this.headsetPlugged) {
            setImageResource(R.drawable.cz_dock_new_headphone);
        } else {
            // Stream types 3, 1 and 4 are the platform's STREAM_MUSIC, STREAM_SYSTEM and
            // STREAM_ALARM; e.g. volumes 0, 0 and 1 give the mute icon, while an alarm volume of 2
            // gives the normal one.
            int streamVolume = this.audioManager.getStreamVolume(3);
            int streamVolume2 = this.audioManager.getStreamVolume(1);
            int streamVolume3 = this.audioManager.getStreamVolume(4);
            // Muted when music and ring are silent and alarm is at most 1
            if (streamVolume == 0 && streamVolume2 == 0 && streamVolume3 <= 1) {
                setImageResource(R.drawable.cz_dock_new_audio_vol_mute);
            } else {
                setImageResource(R.drawable.cz_dock_new_audio_vol);
            }
        }
        // Applied after every image change so the icon mirrors in right-to-left layouts.
        getDrawable().setAutoMirrored(true);
    }

    @Override // android.widget.ImageView, android.view.View
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // A fresh receiver is created on each attach; flag 2 for registerReceiver is
            // RECEIVER_EXPORTED, and any failure is only logged.
            this.volumeReceiver = new VolumeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioManagerEx.getVolumeChangedAction());
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
            intentFilter.addAction("android.intent.action.LOCALE_CHANGED");
            getContext().registerReceiver(this.volumeReceiver, intentFilter, 2);
        } catch (Exception unused) {
            SystemUiHelper.logWarn("SoundView", "warning: Exception");
        }
    }

    @Override // android.widget.ImageView, android.view.View
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Failures here are only logged, including an unregister after a registration that
            // threw.
            getContext().unregisterReceiver(this.volumeReceiver);
        } catch (Exception unused) {
            SystemUiHelper.logWarn("SoundView", "warning: Exception");
        }
    }

    private final class VolumeReceiver extends BroadcastReceiver {
        private VolumeReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                SystemUiHelper.logWarn("SoundView", "VolumeReceiver received a null intent");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                SystemUiHelper.logVerbose("SoundView", "Warning: action is null.");
            } else if ("android.intent.action.LOCALE_CHANGED".equals(action) || AudioManagerEx.getVolumeChangedAction().equals(action)) {
                // While a headset is plugged, volume and locale changes leave the headphone icon
                // in place.
                if (!SoundView.this.headsetPlugged) {
                    SoundView.this.updateVolumeIcon();
                }
            } else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                // A missing state extra defaults to 0 and so counts as unplugged; values other
                // than 0 or 1 are only logged and leave the flag as it was.
                int intExtra = SystemUiHelper.getIntExtra(intent, "state", 0);
                if (intExtra == 1) {
                    SoundView.this.headsetPlugged = true;
                    SoundView.this.updateVolumeIcon();
                } else if (intExtra == 0) {
                    SoundView.this.headsetPlugged = false;
                    SoundView.this.updateVolumeIcon();
                } else {
                    SystemUiHelper.logInfo("SoundView", "HEADSET_PLUG Warning: else branch");
                }
            } else {
                SystemUiHelper.logInfo("SoundView", "Warning: else branch");
            }
        }
    }
}
