package com.hihonor.systemui.base;

/**
 * Short names for the system UI logger (SystemUiHelper), used by the start-menu search.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void error(String tag, String msg) {
        SystemUiHelper.logError(tag, msg);
    }

    public static void warn(String tag, String msg) {
        SystemUiHelper.logWarn(tag, msg);
    }
}
