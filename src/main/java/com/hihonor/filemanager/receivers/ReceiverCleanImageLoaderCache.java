package com.hihonor.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.imageloader.ImageLoader;

/**
 * A BroadcastReceiver that controls clean ImageLoader Cache.
 */
public class ReceiverCleanImageLoaderCache extends BroadcastReceiver {
    private static final String TAG = "CleanImageLoaderCache";
    private Context context;
    private IntentFilter filter = new IntentFilter();

    /**
     * A BroadcastReceiver that controls clean ImageLoader Cache.
     */
    public ReceiverCleanImageLoaderCache(Context context) {
        this.context = context;
        filter.addAction("com.hihonor.pcfilemanager.change_wallpaper");
    }

    /**
     * register the BroadcastReceiver's IntentFilter.
     */
    public void register() {
        // The desktop sends the wallpaper change as a local broadcast, inside this process. Call
        // unregister() through this same context.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    /**
     * unregister the BroadcastReceiver.
     */
    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        if (paramIntent == null) {
            LogUtils.logInfo(TAG, "intent == null, so return.");
            return;
        }
        String action = paramIntent.getAction();
        LogUtils.logDebug(TAG, action);
        // A null action or any other action is ignored.
        if (action != null && action.equals("com.hihonor.pcfilemanager.change_wallpaper")) {
            // Clear the image caches off the calling thread.
            Observable.just("").subscribeOn(
                    Schedulers.io()).subscribe(new Consumer() {
                        @Override
                        public void accept(Object value) {
                            // The disk cache is cleared before the memory cache.
                            ImageLoader.getInstance().clearDiskCache();
                            ImageLoader.getInstance().clearMemoryCache();
                        }
                    }, Functions.ON_ERROR_MISSING);
        }
    }
}
