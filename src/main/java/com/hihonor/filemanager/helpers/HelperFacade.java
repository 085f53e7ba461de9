/*
 * Forwards the foldable-screen check to DeviceUtils.checkFoldableScreen.
 */
package com.hihonor.filemanager.helpers;

public final class HelperFacade {
    public static void checkFoldable() {
        DeviceUtils.checkFoldableScreen();
    }
}
