// Stands in for the device framework's Configuration extension.
package com.hihonor.android.content.res;

import android.content.res.Configuration;

public class ConfigurationEx {
    private final Configuration config;

    public ConfigurationEx(Configuration config) {
        this.config = config;
    }

    /** Changes whenever the theme changes: on stock Android, the sequence of asset (overlay) changes. */
    public int getExtraConfigTheme() {
        return config.assetsSeq;
    }
}
