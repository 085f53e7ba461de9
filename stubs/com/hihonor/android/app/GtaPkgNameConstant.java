// Stands in for the device framework's table of the maker's package names. The values are the ones
// the callers fall back to; the callers handle an empty value themselves, and the code gives no
// value for the empty ones.
package com.hihonor.android.app;

public final class GtaPkgNameConstant {
    public static final String GTA_PRODUCT_VENDOR_LOWER = "hihonor";
    public static final String GTA_PACKAGE_NAME_VASSITANT = "com.hihonor.magicvoice";
    public static final String GTA_PACKAGE_NAME_VASSITANT_OVERSEA = "";
    public static final String GTA_PACKAGE_NAME_GAMEBOX = "com.hihonor.gamecenter";
    public static final String GTA_PACKAGE_NAME_MOVIE = "com.hihonor.hnvideoplayer";
    public static final String GTA_PACKAGE_NAME_SKYTONE = "com.hihonor.redteamobile.roaming";
    public static final String GTA_PACKAGE_NAME_DISK = "";
    public static final String GTA_PACKAGE_NAME_HWID = "";
    public static final String GTA_PACKAGE_NAME_APPMARKET = "";

    private GtaPkgNameConstant() {
    }
}
