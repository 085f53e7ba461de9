// Stands in for the device framework's Settings extension, over the hidden stock per-user calls.
package com.hihonor.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public final class SettingsEx {
    private SettingsEx() {
    }

    public static final class System {
        private System() {
        }

        public static int getIntForUser(ContentResolver resolver, String name, int def, int userId) {
            return Settings.System.getIntForUser(resolver, name, def, userId);
        }
    }
}
