/*
 * Shows a dock battery icon chosen from the battery percentage and whether it is charging. While
 * the view is attached, a receiver listens for battery-changed and locale-changed broadcasts. It
 * also stores the last action and intent so refresh() can redraw without a new broadcast. A
 * battery-changed intent is turned into a percentage by updateBatteryStatus, while locale-changed
 * reads BatteryManager directly. Both paths end in updateBatteryIcon, which maps the percentage to
 * a bucket index into one of two drawable tables.
 */
package com.hihonor.systemui.dock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

public class DockBatteryView extends HwImageView {

    /**
     * Action of the most recent broadcast, or null before the first one; refresh() picks its
     * branch from this.
     */
    private String action;

    /**
     * Context given to the constructor; used to register and unregister the receiver and to look
     * up the battery service.
     */
    private Context context;

    /**
     * Intent of the most recent broadcast, replayed by refresh() when the stored action is
     * battery-changed.
     */
    private Intent batteryIntent;

    /**
     * Records action and intent before dispatching, so refresh() later repeats whichever branch
     * ran last, including the logged else case for other actions.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                SystemUiHelper.logWarn("DockBatteryView", "mBatteryInfoReceiver received a null intent");
                return;
            }
            action = intent.getAction();
            batteryIntent = intent;
            if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                updateBatteryStatus(intent);
            } else if ("android.intent.action.LOCALE_CHANGED".equals(intent.getAction())) {
                BatteryManager batteryManager =
                        (BatteryManager) DockBatteryView.this.context.getSystemService("batterymanager");
                // Reads BatteryManager integer property 4 as the level and the charging flag, then
                // draws the icon from them without any intent.
                int level = batteryManager.getIntProperty(4);
                boolean plugged = batteryManager.isCharging();
                updateBatteryIcon(level, plugged);
            } else {
                SystemUiHelper.logInfo("DockBatteryView", "mBatteryInfoReceiver:  else branch");
            }
        }
    };

    public DockBatteryView(Context context) {
        this(context, null);
    }

    public DockBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Maps a percentage to bucket 0..11: up to 5 gives 0, each further ten-point band up to 90
     * gives 1..9, 91 to 95 keep the default 10, and above 95 gives 11. For example, 93 passes
     * every test and stays 10, so levelIcons[10] is shown; 97 gives 11. Values below 0 land in
     * bucket 0. Both tables hold 12 entries, so every bucket indexes inside them.
     */
    private void updateBatteryIcon(int batteryLevel, boolean batteryPlug) {
        int level = 10;
        if (batteryLevel <= 5) {
            level = 0;
        } else if (batteryLevel <= 10) {
            level = 1;
        } else if (batteryLevel <= 20) {
            level = 2;
        } else if (batteryLevel <= 30) {
            level = 3;
        } else if (batteryLevel <= 40) {
            level = 4;
        } else if (batteryLevel <= 50) {
            level = 5;
        } else if (batteryLevel <= 60) {
            level = 6;
        } else if (batteryLevel <= 70) {
            level = 7;
        } else if (batteryLevel <= 80) {
            level = 8;
        } else if (batteryLevel <= 90) {
            level = 9;
        } else if (batteryLevel > 95) {
            level = 11;
        }

        int icon = 0;
        if (batteryPlug) {
            if (level < BatteryIcons.chargingIcons.length) {
                icon = BatteryIcons.chargingIcons[level];
            }
        } else {
            if (level < BatteryIcons.levelIcons.length) {
                icon = BatteryIcons.levelIcons[level];
            }
        }

        // A zero resource id falls back to the lowest-level icon so the view is never left without
        // an image.
        if (icon == 0) {
            icon = BatteryIcons.levelIcons[0];
        }

        setImageResource(icon);
        // Lets the drawable mirror itself under a right-to-left layout.
        getDrawable().setAutoMirrored(true);
    }

    /**
     * Redraws from the last received broadcast; before any broadcast the action is null and only a
     * log line is written.
     */
    public final void refresh() {
        if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
            updateBatteryStatus(batteryIntent);
        } else if ("android.intent.action.LOCALE_CHANGED".equals(action)) {
            Object service = context.getSystemService("batterymanager");
            if (service instanceof BatteryManager) {
                BatteryManager batteryManager = (BatteryManager) service;
                int level = batteryManager.getIntProperty(4);
                boolean plugged = batteryManager.isCharging();
                updateBatteryIcon(level, plugged);
            }
        } else {
            SystemUiHelper.logInfo("DockBatteryView", "refreshDockBatteryView: mAction is invalid.");
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        // BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery state
        // at once and the icon is set without waiting for a change.
        context.registerReceiver(batteryReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow; each attach registers again, so the
        // two calls must stay balanced.
        context.unregisterReceiver(batteryReceiver);
    }

    /**
     * Converts the intent's level and scale into a percentage. For example, level 45 with scale 50
     * gives 45 * 100 / 50 = 90. A ClassCastException while reading counts as 100 percent. Any
     * nonzero plugged extra counts as charging.
     */
    public void updateBatteryStatus(Intent intent) {
        int level, batteryLevel;
        if (intent == null) {
            SystemUiHelper.logWarn("DockBatteryView", "warning: intent is null");
            return;
        }
        try {
            int scale = SystemUiHelper.getIntExtra(intent, "scale", 100);
            // A zero scale is replaced by 100 so the division below cannot divide by zero.
            if (scale == 0) {
                scale = 100;
            }
            batteryLevel = (int) ((((float)
                    SystemUiHelper.getIntExtra(intent, "level", 0)) * 100) / scale);
        } catch (ClassCastException e) {
            batteryLevel = 100;
            SystemUiHelper.logVerbose("DockBatteryView", "warning: happen an exception");
        }
        boolean plugged = SystemUiHelper.getIntExtra(intent, "plugged", 0) != 0;
        int status = SystemUiHelper.getIntExtra(intent, "status", 1);
        // When the status extra is 1 (also the fallback when it is absent) and the computed level
        // is 0, a full battery is drawn instead of an empty one.
        if (status == 1 && batteryLevel == 0) {
            level = 100;
        } else {
            level = batteryLevel;
        }
        updateBatteryIcon(level, plugged);
    }

    /**
     * Drawable tables indexed by the bucket from updateBatteryIcon; entry i matches bucket i.
     */
    private static final class BatteryIcons {
        /**
         * Every entry is the same drawable, so the charging icon is identical at all levels.
         */
        static final int[] chargingIcons = new int[]{
                R.drawable.cz_dock_new_battery_charge,
                R.drawable.cz_dock_new_battery_charge,
                R.drawable.cz_dock_new_battery_charge,
                R.drawable.cz_dock_new_battery_charge,
                R.drawable.cz_dock_new_battery_charge,
                R.drawable.cz_dock_new_battery_charge,
                R.drawable.cz_dock_new_battery_charge,
                R.drawable.cz_dock_new_battery_charge,
                R.drawable.cz_dock_new_battery_charge,
                R.drawable.cz_dock_new_battery_charge,
                R.drawable.cz_dock_new_battery_charge,
                R.drawable.cz_dock_new_battery_charge};

        /**
         * One drawable per bucket, from the 5 percent icon at index 0 to the 100 percent icon at
         * index 11.
         */
        static final int[] levelIcons = new int[]{
                R.drawable.cz_dock_new_battery_5,
                R.drawable.cz_dock_new_battery_10,
                R.drawable.cz_dock_new_battery_20,
                R.drawable.cz_dock_new_battery_30,
                R.drawable.cz_dock_new_battery_40,
                R.drawable.cz_dock_new_battery_50,
                R.drawable.cz_dock_new_battery_60,
                R.drawable.cz_dock_new_battery_70,
                R.drawable.cz_dock_new_battery_80,
                R.drawable.cz_dock_new_battery_90,
                R.drawable.cz_dock_new_battery_95,
                R.drawable.cz_dock_new_battery_100};
    }
}
