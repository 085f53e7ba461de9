/*
 * Shows the dock's Wi-Fi icon from state that NetworkController pushes through setWifiIndicators;
 * the other SignalCallback methods do nothing. setWifiIndicators stores the enabled flag,
 * visibility and icon id, and updateWifiIcon shows the strength icon while Wi-Fi is visible,
 * otherwise a no-signal or off icon depending on enabled. A locale receiver, registered on attach
 * and unregistered on detach, reapplies the no-signal or off icon, and refreshWifiIcon redraws
 * from the stored state.
 */
package com.hihonor.systemui.dock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SubscriptionInfo;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.statusbar.policy.NetworkController;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.util.List;

public class DockWifiView extends LinearLayout implements NetworkController.SignalCallback {
    /**
     * Last allWifiEnabled value; it picks between the no-signal and off icons while Wi-Fi is not
     * visible.
     */
    private boolean enabled;

    private boolean wifiVisible;

    /**
     * Stays 0 until the first setWifiIndicators call.
     */
    private int wifiStrengthId;

    private HwImageView wifiIcon;

    /**
     * Redraws only while Wi-Fi is not visible; a visible strength icon is left as it is.
     */
    private BroadcastReceiver languageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (context == null) {
                        SystemUiHelper.logVerbose("DockWifiView", "warning: context is null");
                        return;
                    }
                    if (intent != null && "android.intent.action.LOCALE_CHANGED".equals(intent.getAction())) {
                        SystemUiHelper.logWarn("DockWifiView", "mLanguageReceiver ACTION_LOCALE_CHANGED : mWifiVisible "
                            + DockWifiView.this.wifiVisible + " mEnabled " + DockWifiView.this.enabled);
                        if (!DockWifiView.this.wifiVisible) {
                            if (DockWifiView.this.enabled) {
                                DockWifiView.this.wifiIcon.setImageResource(R.drawable.cz_dock_new_wifi_null);
                            } else {
                                DockWifiView.this.wifiIcon.setImageResource(R.drawable.cz_dock_new_wifi_off);
                            }
                            DockWifiView.this.wifiIcon.getDrawable().setAutoMirrored(true);
                        }
                    }
                }
            };

    public DockWifiView(Context context) {
        this(context, (AttributeSet) null);
    }

    public DockWifiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DockWifiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The visibility check comes first, so resId is used only while Wi-Fi is visible. For example,
     * when it is not visible and enabledView is true, the no-signal icon is shown whatever resId
     * holds.
     */
    private void updateWifiIcon(int resId, boolean enabledView) {
        if (this.wifiVisible) {
            this.wifiIcon.setImageResource(resId);
            return;
        }
        if (enabledView) {
            this.wifiIcon.setImageResource(R.drawable.cz_dock_new_wifi_null);
        } else {
            this.wifiIcon.setImageResource(R.drawable.cz_dock_new_wifi_off);
        }
    }

    @Override
    public final void setWifiIndicators(boolean allWifiEnabled, NetworkController.IconState wifiState,
            NetworkController.IconState hotSpot, boolean connectivityEnabled, boolean noSim, String mobileTypeText) {
        this.enabled = allWifiEnabled;
        // A null wifiState counts as not visible and stores the off drawable id, so the icon then
        // depends only on allWifiEnabled.
        this.wifiVisible = wifiState != null && wifiState.isVisible();
        this.wifiStrengthId = wifiState != null ? wifiState.getIconId() : R.drawable.cz_dock_new_wifi_off;
        SystemUiHelper.logWarn("DockWifiView", "setWifiIndicators: mWifiVisible " + this.wifiVisible + " mEnabled " + this.enabled + " wifiStrengthId " + this.wifiStrengthId);
        updateWifiIcon(this.wifiStrengthId, allWifiEnabled);
        // Mirroring is set again because every setImageResource call loads a new drawable.
        this.wifiIcon.getDrawable().setAutoMirrored(true);
    }

    @Override
    public void setEthernetIndicators(NetworkController.IconState iconState) {

    }

    @Override
    public void setMobileDataEnabled(boolean isEnabled) {

    }

    @Override
    public void setNoSims(boolean hasNoSims) {

    }

    @Override
    public void setIsAirplaneMode(NetworkController.IconState iconState) {

    }

    @Override
    public final void setMobileDataIndicators(NetworkController.IconState statusIcon, NetworkController.IconState qsIcon,
            int statusType, int qsType, boolean activityIn, boolean activityOut, String typeDescription,
            String description, boolean isWide, int subId) {

    }

    @Override
    public void setSubs(List<SubscriptionInfo> subs) {

    }

    /**
     * Before any setWifiIndicators call, wifiVisible and enabled are both false, so this shows the
     * off icon.
     */
    public final void refreshWifiIcon() {
        updateWifiIcon(this.wifiStrengthId, this.enabled);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh registration on every attach, matched by the unregister in onDetachedFromWindow.
        getContext().registerReceiver(this.languageReceiver, new IntentFilter("android.intent.action.LOCALE_CHANGED"), 2);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(this.languageReceiver);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Every other method uses wifiIcon without a check, so this id must exist in the layout.
        this.wifiIcon = (HwImageView) findViewById(R.id.dock_status_area_wifi);
    }
}
