/*
 * Turns storage mount broadcasts for file: URIs into delayed handler messages. Removal-type events
 * notify MediaStateHelper with the volume path, and every event ends in a MediaScanHelper scan.
 * Each broadcast first cancels all pending messages, so a burst of events collapses into the
 * messages of the last one. register and unregister go through the constructor's context.
 */
package com.hihonor.filemanager.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.MediaScanHelper;

import media.MediaStateHelper;

/**
 * Receiver media mount state.
 */
public class ReceiverMediaStates extends BroadcastReceiver {
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 2:
                    MediaStateHelper.onMediaRemoved(context, (String) msg.obj);
                    break;

                case 3:
                    LogUtils.logInfo("ReceiverMeidaStates", "MSG_MEDIA_NOFS .");
                    break;
                case 4:
                    MediaScanHelper.getInstance().startScan();
                    break;
                default:
                    break;
            }
        }
    };
    private Context context;
    private IntentFilter filter = new IntentFilter();

    public ReceiverMediaStates(Context context) {
        this.context = context;
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_NOFS);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
    }

    /**
     * register
     */
    public void register() {
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * unregister
     */
    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        if (paramIntent == null) {
            LogUtils.logError("ReceiverMeidaStates", "intent == null");
            return;
        }
        LogUtils.logError("ReceiverMeidaStates", paramIntent.toString());
        String path = paramIntent.getData().getPath();
        String action = paramIntent.getAction();
        if (action != null) {
            // A mount is handled at once; only the scan waits 1000 ms.
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                handler.removeMessages(2);
                handler.removeMessages(1);
                handler.removeMessages(3);
                handler.removeMessages(4);
                MediaStateHelper.onMediaMounted(paramContext);
                handler.sendMessageDelayed(Message.obtain(handler, 4), 1000);
            } else {
                // When the scanner finishes, only a scan is scheduled, after 1000 ms.
                if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                    handler.removeMessages(2);
                    handler.removeMessages(1);
                    handler.removeMessages(3);
                    handler.removeMessages(4);
                    handler.sendMessageDelayed(Message.obtain(handler, 4), 1000);
                } else {
                    handler.removeMessages(2);
                    handler.removeMessages(1);
                    handler.removeMessages(3);
                    handler.removeMessages(4);
                    // Unmounted sends code 1 and no-filesystem sends code 3, while bad removal,
                    // eject and removed send code 2. Each carries the path after 1000 ms, and a
                    // scan follows at 2000 ms. For example, an eject followed by a removed within
                    // a second leaves only the removed's code 2 and its scan.
                    if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                        handler.sendMessageDelayed(Message.obtain(handler, 1, path), 1000);
                    } else if (action.equals(Intent.ACTION_MEDIA_NOFS)) {
                        handler.sendMessageDelayed(Message.obtain(handler, 3, path), 1000);
                    } else {
                        handler.sendMessageDelayed(Message.obtain(handler, 2, path), 1000);
                    }

                    handler.sendMessageDelayed(Message.obtain(handler, 4), 2000);
                }
            }
        }
    }
}
