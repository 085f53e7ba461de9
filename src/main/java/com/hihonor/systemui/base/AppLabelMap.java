package com.hihonor.systemui.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Package tables of the dock, the task switcher and the pinned-app backup.
 */
public final class AppLabelMap {
    /**
     * Pinned on the first start when it is installed (see Utils.shouldPinDefaultApp).
     */
    public static final String DEFAULT_PINNED_APP = "com.android.settings";

    /**
     * The desktop explorer: WhiteListUtils takes it off the white list, yet its icon may always
     * be added to the dock.
     */
    public static final String EXEMPT_PACKAGE = "com.hihonor.desktop.explorer";

    /**
     * Old package name to the name the same app has now. Pinned entries and desktop links that
     * name an old package are moved to the new one; the backup merge searches it both ways.
     */
    public static final Map<String, String> APP_LABEL_MAP;

    /** The same table, as the status bar's first start reads it. */
    public static final Map<String, String> RENAMED_PACKAGES;

    /** The same table, as the dock reads it. */
    public static final Map<String, String> REPLACED_PACKAGES;

    /** The same table, as the desktop folder reads it. */
    public static final Map<String, String> packageRenames;

    /**
     * Packages whose notifications always float a banner on a desktop pad.
     */
    public static final Set<String> BANNER_PACKAGES = setOf("com.android.deskclock", "com.hihonor.deskclock");

    /**
     * In-call apps: on a pad their dock icon keeps only the newest task and exit sends the task
     * back instead of closing it.
     */
    public static final Set<String> CALL_APPS = setOf("com.android.incallui");

    /**
     * Apps whose tasks never get a dock icon on a desktop pad; none on a stock device.
     */
    public static final Set<String> DOCK_SHIELD_APPS = setOf();

    /**
     * Apps left out of the task switcher on a desktop pad.
     */
    public static final Set<String> excludedPackages = setOf("com.android.incallui");

    static {
        Map<String, String> renames = new HashMap<>();
        renames.put("com.android.gallery3d", "com.hihonor.photos");
        renames.put("com.example.android.notepad", "com.hihonor.notepad");
        renames.put("com.android.calendar", "com.hihonor.calendar");
        renames.put("com.android.deskclock", "com.hihonor.deskclock");
        APP_LABEL_MAP = Collections.unmodifiableMap(renames);
        RENAMED_PACKAGES = APP_LABEL_MAP;
        REPLACED_PACKAGES = APP_LABEL_MAP;
        packageRenames = APP_LABEL_MAP;
    }

    private AppLabelMap() {
    }

    private static Set<String> setOf(String... packages) {
        Set<String> set = new HashSet<>();
        Collections.addAll(set, packages);
        return Collections.unmodifiableSet(set);
    }
}
