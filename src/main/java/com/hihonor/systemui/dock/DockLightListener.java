package com.hihonor.systemui.dock;

import com.hihonor.systemui.base.SystemUiHelper;

/**
 * light visibility listener of dock
 */
final class DockLightListener implements AppPanel.DockLightListener {

    /**
     * the Dock which needed to light or extinct
     */
    final Dock dock;

    /**
     * constructer
     *
     * @param dock
     *            referenced Dock
     */
    DockLightListener(Dock dock) {
        this.dock = dock;
    }

    @Override
    public final void onLight(boolean isLight) {
        SystemUiHelper.logDebug("Dock", "onLight setLightsOn light:" + isLight);
        // The light state becomes the Dock's displayed flag, which DockDismissListener checks
        // before showing the Dock again.
        dock.setDockDisplayed(isLight);
    }
}
