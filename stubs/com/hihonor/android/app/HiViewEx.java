// Stands in for the device framework's event reporter: each reported event is recorded in the log.
package com.hihonor.android.app;

import android.content.Context;
import android.util.Log;

public final class HiViewEx {
    private static final String TAG = "HiViewEx";

    private HiViewEx() {
    }

    /** One event: its id, its JSON body and the reporting app. */
    public static final class HiEvent {
        private final int id;
        private final String json;
        private String app = "";

        HiEvent(int id, String json) {
            this.id = id;
            this.json = json;
        }

        public HiEvent putAppInfo(Context context) {
            if (context != null) {
                app = context.getPackageName();
            }
            return this;
        }
    }

    public static HiEvent byJson(int id, String json) {
        return new HiEvent(id, json);
    }

    public static void report(HiEvent event) {
        Log.i(TAG, "event " + event.id + " " + event.app + " " + event.json);
    }
}
