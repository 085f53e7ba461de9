/*
 * Follows Wi-Fi, connectivity and SIM broadcasts on a background handler; each broadcast, and one
 * post at construction, recomputes the Wi-Fi and SIM fields on that thread. The fields are
 * volatile and are read later on the main thread, where each callback gets setWifiIndicators with
 * an icon chosen by signal level. A callback added later is posted one report of the last known
 * values. Of the callback's methods only setWifiIndicators is called, with the hotspot icon always
 * hidden, and the data usage controller is built on first request.
 */
package com.hihonor.systemui.statusbar.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.hihonor.desktop.systemui.R;

import app.datausage.DataUsageController;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the Wi-Fi state (on, connected, signal level, network name) on a background looper and
 * tells the signal callbacks on the main thread.
 */
public class NetworkControllerImpl implements NetworkController {
    /**
     * Four icons from weakest to strongest; their count sets how many levels calculateSignalLevel
     * returns.
     */
    private static final int[] WIFI_ICONS = {
        R.drawable.cz_dock_new_wifi_1, R.drawable.cz_dock_new_wifi_2,
        R.drawable.cz_dock_new_wifi_3, R.drawable.cz_dock_new_wifi_4
    };
    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final TelephonyManager telephonyManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so the main-thread loop can iterate while addSignalCallback adds from another
     * thread.
     */
    private final CopyOnWriteArrayList<SignalCallback> callbacks = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWifiState();
        }
    };
    private DataUsageController dataUsageController;
    /**
     * Written on the background looper and read on the main thread; each field is volatile on its
     * own, so the five are not read as one snapshot.
     */
    private volatile boolean wifiEnabled;
    private volatile boolean wifiConnected;
    private volatile boolean noSims;
    private volatile int wifiLevel;
    private volatile String wifiName;

    public NetworkControllerImpl(Context context, Looper bgLooper) {
        this.context = context;
        wifiManager = context.getSystemService(WifiManager.class);
        connectivityManager = context.getSystemService(ConnectivityManager.class);
        telephonyManager = context.getSystemService(TelephonyManager.class);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        Handler bgHandler = new Handler(bgLooper);
        // The receiver runs on the background handler, so updateWifiState and its system service
        // calls stay off the main thread.
        context.registerReceiver(receiver, filter, null, bgHandler, Context.RECEIVER_EXPORTED);
        // Computes the state once without waiting for the first broadcast.
        bgHandler.post(this::updateWifiState);
    }

    private void updateWifiState() {
        wifiEnabled = wifiManager != null && wifiManager.isWifiEnabled();
        NetworkCapabilities capabilities = connectivityManager == null ? null
                : connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        // Connected only when Wi-Fi is on and the active network uses Wi-Fi transport; while
        // another network is active, Wi-Fi reads as not connected.
        wifiConnected = wifiEnabled && capabilities != null
                && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        WifiInfo info = wifiConnected ? wifiManager.getConnectionInfo() : null;
        // Level from 0 to 3 computed from the signal strength, or 0 when not connected.
        wifiLevel = info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), WIFI_ICONS.length);
        String ssid = info == null ? null : info.getSSID();
        // A quoted name such as "Home" loses its quotes and becomes Home; the length guard keeps a
        // lone quote character from reaching substring(1, 0), which would throw.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        } else if (WifiManager.UNKNOWN_SSID.equals(ssid)) {
            ssid = null;
        }
        wifiName = ssid;
        // A missing telephony service counts as having no SIM.
        noSims = telephonyManager == null || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT;
        mainHandler.post(() -> {
            for (SignalCallback callback : callbacks) {
                notifyWifi(callback);
            }
        });
    }

    private void notifyWifi(SignalCallback callback) {
        // Clamps the level to 0..3 so the icon index always stays in range.
        int level = Math.max(0, Math.min(wifiLevel, WIFI_ICONS.length - 1));
        // The Wi-Fi icon shows only while connected; the hotspot icon is always hidden with icon
        // id 0.
        callback.setWifiIndicators(wifiEnabled, new IconState(wifiConnected, WIFI_ICONS[level]),
                new IconState(false, 0), wifiConnected, noSims, wifiName);
    }

    @Override
    public void addSignalCallback(SignalCallback callback) {
        callbacks.add(callback);
        // Posted so the first report reaches the callback on the main thread, as later reports do.
        mainHandler.post(() -> notifyWifi(callback));
    }

    @Override
    public DataUsageController getDataUsageController() {
        // Built on the first call and the same instance returned afterwards.
        if (dataUsageController == null) {
            dataUsageController = new DataUsageController(context);
        }
        return dataUsageController;
    }
}
