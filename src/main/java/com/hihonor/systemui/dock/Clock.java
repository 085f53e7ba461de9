/*
 * A dock clock that writes the current time into an inflated text view and refreshes it on time,
 * timezone, configuration and user-switch broadcasts. The receiver is registered when the view
 * attaches and unregistered when it detaches, and attaching also creates the Calendar and draws
 * the first time. updateTime needs both the Calendar from onAttachedToWindow and the text view
 * found in onFinishInflate, so it only works on a view that is inflated and attached.
 */
package com.hihonor.systemui.dock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.hihonor.android.content.IntentExEx;
import com.hihonor.android.icu.libcore.DateIntervalFormatEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * clock class
 *
 */
public class Clock extends LinearLayout {
    /**
     * Null until the view attaches; a timezone broadcast replaces it with one for the zone named
     * in the intent.
     */
    private Calendar calendar;

    private HwTextView hourText;

    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                SystemUiHelper.logVerbose("Clock", "warning: context is null");
                return;
            }
            String action = intent.getAction();
            // A null action is only logged, and the time is still redrawn below, as for every
            // other action.
            if (action == null) {
                SystemUiHelper.logVerbose("Clock", "warning: action is null");
            } else if (action.equals("android.intent.action.TIMEZONE_CHANGED")) {
                String timeZone = SystemUiHelper.getStringExtra(intent, "time-zone");
                calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
            }
            SystemUiHelper.logVerbose("Clock", "onReceive mIntentReceiver action:" + action);
            updateTime();
        }
    };

    /**
     * clock constructor
     *
     * @param context context
     */
    public Clock(Context context) {
        this(context, null);
    }

    /**
     * clock constructor
     *
     * @param context context
     * @param attrs   attributes
     */
    public Clock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * clock constructor
     *
     * @param context      context
     * @param attrs        attributes
     * @param defStyleAttr defined styles
     */
    public Clock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    final void updateTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        long millis = System.currentTimeMillis();
        Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        // Formats the single instant now as a range from now to now; 128 or 64 is chosen from the
        // user's 24-hour setting and always combined with 1.
        String formattedStr = DateIntervalFormatEx.formatDateRange(millis, millis, (DateFormat
                .is24HourFormat(getContext()) ? 128 : 64) | 1, null);
        try {
            // Appending to a Formatter backed by a StringBuilder cannot throw IOException, so the
            // catch treats it as impossible.
            formatter.out().append(formattedStr);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        String string = formatter.toString();
        Context context = getContext();
        if (string == null) {
            SystemUiHelper.logVerbose("Clock", " formatChinaDateTime with null input.");
            string = "";
        } else {
            Locale defaultLocale = Locale.getDefault();
            Locale chinaLocale = new Locale("zh", "CN");
            Resources resources = context.getResources();
            try {
                // framework arrays: hour words and their replacements for zh-CN
                String[] stringArray = resources.getStringArray(33816581);
                String[] stringArray2 = resources.getStringArray(33816582);
                if (defaultLocale == null) {
                    SystemUiHelper.logVerbose("Clock", "defaultLocale == null, return !");
                    hourText.setText("");
                    return;
                } else {
                    if (chinaLocale.getCountry().equals(defaultLocale.getCountry())
                            && chinaLocale.getLanguage().equals(defaultLocale.getLanguage())) {
                        SystemUiHelper.logVerbose("Clock", " formatChinaDateTime equals.");
                        // Scans the first array in order, stopping at a null entry or at the first
                        // word found in the text, and swaps that one word for the entry at the
                        // same index of the second array. Example: arrays [A, B] and [X, Y] turn
                        // "B 3:05" into "Y 3:05"; at most one word is ever replaced.
                        for (int i = 0; i < stringArray.length; i++) {
                            if (stringArray[i] == null) {
                                break;
                            }
                            if (string.contains(stringArray[i])) {
                                string = string.replace(stringArray[i], stringArray2[i]);
                                break;
                            }
                        }
                    } else {
                        SystemUiHelper.logVerbose("Clock", " formatChinaDateTime not equals.");
                    }
                }
            } catch (Resources.NotFoundException e2) {
                // If the arrays are missing, the formatted text is left unchanged.
                SystemUiHelper.logVerbose("Clock", "formatChinaDateTime Resources.NotFoundException ");
            }
            SystemUiHelper.logVerbose("Clock", "formatChinaDateTime, change to China normalTime:" + string);
        }
        hourText.setText(string);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.TIME_SET");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction(IntentExEx.getActionUserSwitched());
        // Broadcasts are delivered on this view's handler, which is the UI thread, so onReceive
        // can touch calendar and hourText without locking.
        getContext().registerReceiver(timeChangeReceiver, filter, null, getHandler(),
                Context.RECEIVER_EXPORTED);
        // Set after registering, but a broadcast on the same thread cannot run before this method
        // returns, so the receiver never sees a null calendar from this path.
        calendar = Calendar.getInstance(TimeZone.getDefault());
        updateTime();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the registration in onAttachedToWindow; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so attach and detach must alternate.
        getContext().unregisterReceiver(timeChangeReceiver);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Only runs for views built from XML; a Clock created through the code constructors keeps
        // a null hourText.
        this.hourText = (HwTextView) findViewById(R.id.dock_status_clock_hour_text);
    }
}
