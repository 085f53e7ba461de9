/*
 * Provides a mute tile that silences and restores three audio streams, 5, 3 and 4, whose volumes
 * are saved under the system, music and alarm keys. Muting stores each stream's current volume in
 * shared preferences before setting it to 0. Unmuting writes the stored values back, and falls
 * back to 2 on every stream when none of them was above zero. The tile counts as sound on unless
 * both streams 5 and 3 are at 0. A receiver for the volume-changed action updates the state
 * whenever levels change.
 */
package com.hihonor.systemui.dock.qs.tiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.hihonor.android.media.AudioManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.qs.QsHost;
import com.hihonor.systemui.dock.qs.QsTile;

public final class VolumeMuteTile extends QsTile {
    /**
     * Assigned only when the host is a QsHost; prefs, labels and the receiver all go through it.
     */
    private Context context;
    private SharedPreferences prefs;
    private AudioManager audioManager;
    /**
     * The receiver keeps its own registration status, so the constructor and setListening can both
     * call register without registering twice.
     */
    private final VolumeReceiver volumeReceiver = new VolumeReceiver();

    private final AnimatedIconState enableAnimation =
            new AnimatedIconState(R.drawable.ic_audio_enable_animation);
    private final AnimatedIconState disableAnimation =
            new AnimatedIconState(R.drawable.ic_audio_disable_animation);

    public VolumeMuteTile(QsTile.Host tileHost) {
        super(tileHost);
        if (tileHost instanceof QsHost) {
            context = ((QsHost) tileHost).getContext();
            audioManager = context.getSystemService(AudioManager.class);
        }
        // The preferences are named after the package, so the saved volumes outlive a single tile
        // instance.
        prefs = context.getSharedPreferences(context.getPackageName(), 0);
        // The volume receiver is registered here, released when listening stops and registered
        // again when listening resumes.
        volumeReceiver.register();
    }

    @Override
    public final void setListening(boolean listen) {
        if (listen) {
            volumeReceiver.register();
        } else {
            volumeReceiver.unregister();
        }
    }

    /**
     * Writes the computed flag into the tile's own state and returns it; the alarm stream is not
     * considered. For example, stream 5 at 0 with stream 3 at 4 gives true, meaning sound on.
     */
    private boolean refreshMuteState() {
        BooleanTileState booleanState = (BooleanTileState) state;
        if (audioManager.getStreamVolume(5) <= 0 && audioManager.getStreamVolume(3) <= 0) {
            booleanState.setChecked(false);
        } else {
            booleanState.setChecked(true);
        }
        return ((BooleanTileState) state).isChecked();
    }

    @Override
    protected final String getTileLabel() {
        return this.context.getString(R.string.qs_mute_label);
    }

    @Override
    protected final void handleClick() {
        Utils.reportHiViewEvent(7, context, "");
        // Checked means sound is on, so this click mutes; unchecked means this click restores.
        boolean checked = ((BooleanTileState) state).isChecked();
        enableAnimation.reset();
        disableAnimation.reset();
        int volume;
        int musicVolume;
        int alarmVolume;
        if (checked) {
            // Each volume is read and stored before its stream is zeroed; otherwise the saved
            // value would be 0 and restoring would bring nothing back.
            volume = audioManager.getStreamVolume(5);
            prefs.edit().putInt("key_stream_system", volume).apply();
            audioManager.setStreamVolume(5, 0, AudioManagerEx.getShowUiWarningsFlag());
            volume = audioManager.getStreamVolume(3);
            prefs.edit().putInt("key_stream_music", volume).apply();
            audioManager.setStreamVolume(3, 0, AudioManagerEx.getShowUiWarningsFlag());
            volume = audioManager.getStreamVolume(4);
            prefs.edit().putInt("key_stream_alarm", volume).apply();
            audioManager.setStreamVolume(4, 0, AudioManagerEx.getShowUiWarningsFlag());
        } else {
            volume = prefs.getInt("key_stream_system", 0);
            // Stays 1 only while every saved volume read so far is 0 or less.
            byte noneSaved;
            if (volume > 0) {
                noneSaved = 0;
            } else {
                noneSaved = 1;
            }
            audioManager.setStreamVolume(5, volume, AudioManagerEx.getShowUiWarningsFlag());
            musicVolume = prefs.getInt("key_stream_music", 0);
            if (musicVolume > 0) {
                noneSaved = 0;
            }
            audioManager.setStreamVolume(3, musicVolume, AudioManagerEx.getShowUiWarningsFlag());
            alarmVolume = prefs.getInt("key_stream_alarm", 0);
            if (alarmVolume > 0) {
                noneSaved = 0;
            }
            audioManager.setStreamVolume(4, alarmVolume, AudioManagerEx.getShowUiWarningsFlag());
            // No saved volume above zero: fall back to a low default volume.
            if (noneSaved != 0) {
                // For example, saved values 0, 0, 0 set all three streams to 2. Saved values 0, 5,
                // 0 restore music to 5 and skip this fallback.
                audioManager.setStreamVolume(5, 2, AudioManagerEx.getShowUiWarningsFlag());
                audioManager.setStreamVolume(3, 2, AudioManagerEx.getShowUiWarningsFlag());
                audioManager.setStreamVolume(4, 2, AudioManagerEx.getShowUiWarningsFlag());
            }
        }
        // The refresh is requested first, and the cached checked flag is then flipped from the
        // value read at the start of the click.
        refreshState();
        ((BooleanTileState) this.state).setChecked(!checked);
    }

    @Override
    protected final void handleUpdateState(QsTile.TileState tileState, Object arg) {
        BooleanTileState booleanState = (BooleanTileState) tileState;
        if (booleanState != null) {
            // refreshMuteState also updates this.state. The same flag is then copied onto the
            // passed state, and expandable follows it.
            boolean soundOn = refreshMuteState();
            booleanState.setEnabled(true);
            booleanState.setChecked(soundOn);
            booleanState.setExpandable(soundOn);
            booleanState.setLabel(context.getString(R.string.qs_mute_label));
            if (soundOn) {
                booleanState.setIcon(QsTile.TileIcons.get(R.drawable.cz_new_sound_on));
            } else {
                booleanState.setIcon(QsTile.TileIcons.get(R.drawable.cz_new_sound_off));
            }
        }
    }

    @Override
    protected final QsTile.TileState newState() {
        return new QsTile.BooleanTileState();
    }

    /**
     * Repeats handleUpdateState's mapping directly on the tile's own state, and does nothing
     * before that state exists.
     */
    @Override
    public final void handleRefresh() {
        if (state != null) {
            boolean soundOn = refreshMuteState();
            ((BooleanTileState) state).setEnabled(true);
            ((BooleanTileState) state).setChecked(soundOn);
            ((BooleanTileState) state).setExpandable(soundOn);
            ((BooleanTileState) state).setLabel(context.getString(R.string.qs_mute_label));
            if (soundOn) {
                ((BooleanTileState) state).setIcon(QsTile.TileIcons
                        .get(R.drawable.cz_new_sound_on));
            } else {
                ((BooleanTileState) state).setIcon(QsTile.TileIcons
                        .get(R.drawable.cz_new_sound_off));
            }
        }
    }

    private final class VolumeReceiver extends BroadcastReceiver {
        private boolean registered;

        public final void register() {
            // The flag keeps register and unregister paired, since Context.unregisterReceiver
            // throws for a receiver that is not registered.
            if (!registered) {
                registered = true;
                IntentFilter filter = new IntentFilter(AudioManagerEx.getVolumeChangedAction());
                VolumeMuteTile.this.context.registerReceiver(this, filter, 2);
            }
        }

        public final void unregister() {
            if (registered) {
                registered = false;
                VolumeMuteTile.this.context.unregisterReceiver(this);
            }
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                String action = intent.getAction();
                if (AudioManagerEx.getVolumeChangedAction().equals(action)) {
                    // Each volume-changed broadcast requests a state update, so the icon follows
                    // volume changes made outside the tile too.
                    VolumeMuteTile.this.updateState(0);
                }

            } else {
                SystemUiHelper.logVerbose(VolumeMuteTile.this.tag, "warning: context is null");
            }
        }
    }
}
