package com.hihonor.systemui.base;

/**
 * Short names for the system UI logger (BrariLia), used by the start-menu search.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void error(String tag, String msg) {
        BrariLia.logError(tag, msg);
    }

    public static void warn(String tag, String msg) {
        BrariLia.logWarn(tag, msg);
    }
}
