/*
 * Writes one info line to the Android log for each audited operation, naming the caller's package,
 * process id and user id.
 */
package app.brarilia;

import android.content.Context;
import android.os.Process;
import android.util.Log;

/**
 * Audit log of sensitive operations such as changing the wallpaper.
 */
public final class ProcessLogUtils {
    private static final String TAG = "ProcessLog";

    private ProcessLogUtils() {
    }

    public static void printAuthLog(Context context, String operation) {
        // A null context is logged as unknown rather than failing.
        String caller = context != null ? context.getPackageName() : "unknown";
        Log.i(TAG, operation + " by " + caller + " (pid " + Process.myPid() + ", uid " + Process.myUid() + ")");
    }
}
