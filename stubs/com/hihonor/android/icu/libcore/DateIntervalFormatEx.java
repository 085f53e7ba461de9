// Stands in for the device framework's date interval formatter, over the stock one.
package com.hihonor.android.icu.libcore;

import android.text.format.DateIntervalFormat;

public final class DateIntervalFormatEx {
    private DateIntervalFormatEx() {
    }

    public static String formatDateRange(long startMs, long endMs, int flags, String olsonId) {
        return DateIntervalFormat.formatDateRange(startMs, endMs, flags, olsonId);
    }
}
