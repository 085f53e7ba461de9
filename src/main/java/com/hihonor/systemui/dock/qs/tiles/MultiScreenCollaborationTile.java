/*
 * Shows a quick settings tile for the multi-screen collaboration window of the associate assistant
 * app, and opens or closes that window. While the tile listens, a broadcast receiver reads the
 * window state from ASSOCIATE_WINDOW_STATE broadcasts into the shared listening flag and calls
 * refreshState. handleUpdateState then turns that flag into the tile's active look and icon. A
 * click posts a runnable to the tile handler. launchAssistant reads the same flag to choose
 * between a close action and a plain launch, then hides the notification center.
 */
package com.hihonor.systemui.dock.qs.tiles;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.dialogs.IdTargetRunnable;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.dock.qs.QsHost;
import com.hihonor.systemui.dock.qs.QsTile;

public final class MultiScreenCollaborationTile extends QsTile<QsTile.TileState> {
    /**
     * True while the collaboration window is reported as open (state 0). Only the receiver sets
     * it, and it chooses both the launch action and the tile's on or off look.
     */
    private boolean listening = false;
    /**
     * Set only when the host passed in is a QsHost; otherwise it stays null and launchAssistant
     * skips hiding the panel.
     */
    private QsHost host;
    private IntentFilter filter;

    public static void launchAssistant(MultiScreenCollaborationTile tile) {
        try {
            Intent intent = new Intent();
            // With the window open, the same component is started with the close action, so
            // clicking an active tile closes the window rather than opening it again.
            if (tile.listening) {
                intent.setAction("com.hihonor.associateassistant.SHORTCUT_CLOSE");
            } else {
                intent.setAction("android.intent.action.MAIN");
            }

            intent.setComponent(new ComponentName("com.hihonor.associateassistant", "com.hihonor.associateassistant.MainActivity"));
            intent.addFlags(268435456);
            tile.baseContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SystemUiHelper.logError(tile.tag, "ActivityNotFoundException");
        }

        if (tile.host != null && tile.host.getPanel() != null) {
            tile.host.getPanel().hideNotificationCenter();
        }
    }

    public MultiScreenCollaborationTile(QsTile.Host tileHost) {
        super(tileHost);
        if (tileHost instanceof QsHost) {
            this.host = (QsHost) tileHost;
        }

        this.filter = new IntentFilter("com.hihonor.associateassistant.ASSOCIATE_WINDOW_STATE");
        // Field initializers run before this body, so stateReceiver already exists here even
        // though it is declared further down.
        this.refreshState();
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if ("com.hihonor.associateassistant.ASSOCIATE_WINDOW_STATE".equals(action)) {
                        // State 0 marks the window open and 2 marks it closed. Any other value
                        // leaves the flag as it was, but the state is still refreshed.
                        int windowState = SystemUiHelper.getIntExtra(intent, "state", 0);
                        if (windowState == 0) {
                            MultiScreenCollaborationTile.this.listening = true;
                        } else if (windowState == 2) {
                            MultiScreenCollaborationTile.this.listening = false;
                        } else {
                            SystemUiHelper.logVerbose(MultiScreenCollaborationTile.this.tag, "Other situations");
                        }
                        MultiScreenCollaborationTile.this.refreshState();
                    }

                }
            } else {
                SystemUiHelper.logVerbose(MultiScreenCollaborationTile.this.tag, "warning: context is null");
            }
        }
    };

    @Override
    public final void setListening(boolean listen) {
        SystemUiHelper.logVerbose(this.tag, "setListening:" + listen);
        if (listen) {
            // Broadcasts are delivered only from senders holding the FLOAT_WINDOW_STATE
            // permission, and the null scheduler runs onReceive on the main thread.
            this.baseContext.registerReceiver(this.stateReceiver, this.filter, "com.hihonor.associateassistant.permission.FLOAT_WINDOW_STATE", null, 2);
        } else {
            this.baseContext.unregisterReceiver(this.stateReceiver);
        }
    }

    @Override
    protected final String getTileLabel() {
        return this.baseContext.getString(R.string.multiscreen_collaboration);
    }

    @Override
    protected final void handleClick() {
        this.handler.post(new IdTargetRunnable(6, this));
    }

    @Override
    protected final void handleUpdateState(QsTile.TileState tileState, Object arg) {
        if (tileState == null) {
            SystemUiHelper.logWarn(this.tag, "handleUpdateState state is null");
        } else {
            if (this.listening) {
                tileState.setActive(true);
                tileState.setExpandable(true);
                tileState.setIcon(QsTile.TileIcons.get(R.drawable.panel_multi_screen_collaboration_on));
            } else {
                tileState.setActive(false);
                tileState.setExpandable(false);
                tileState.setIcon(QsTile.TileIcons.get(R.drawable.panel_multi_screen_collaboration_off));
            }

            tileState.refresh();
            tileState.setEnabled(true);
            tileState.setLabel(this.baseContext.getString(R.string.multiscreen_collaboration));
            tileState.setContentDescription(this.baseContext.getString(R.string.multiscreen_collaboration));
            tileState.setEnabled(true);
        }
    }

    @Override
    protected final QsTile.TileState newState() {
        return new QsTile.BooleanTileState();
    }
}
