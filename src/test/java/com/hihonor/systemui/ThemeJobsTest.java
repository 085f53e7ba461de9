/*
 * Drives a running system UI through configuration changes and checks its windows afterwards.
 * Before each test a sticky battery broadcast is sent, the tips singletons are cleared and the
 * service is started on the PC display. A test then changes the language, theme or font scale,
 * hands the new configuration to the application and lets the main looper run. Windows are fetched
 * by title, and two recursive helpers search a window for a text or for the desktop's grid.
 */
package com.hihonor.systemui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.TipsJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Theme, language and font-size changes, made in the system settings while the program runs. */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest {
    private Application app;
    /**
     * Controller of the service started in setUp; tearDown destroys it so its windows and
     * receivers do not carry over into the next test.
     */
    private ServiceController<SystemUIService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the phone's battery, as the OS reports it
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Both this reset and the sticky broadcast above come before PcDisplay.start, so the
        // service builds new singletons and finds a battery reading of 50 out of 100 as soon as it
        // registers.
        TipsJobsTest.freshProcess();
        service = PcDisplay.start();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** The OS hands the new configuration to the application. */
    private void configurationChanged() {
        // Passes on the configuration that setQualifiers or setFontScale has just changed, then
        // runs one second of main-looper time so that posted and briefly delayed work is done
        // before the asserts.
        app.onConfigurationChanged(app.getResources().getConfiguration());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Searches the view tree depth-first for a TextView whose text has the same characters as the
     * given text; contentEquals also matches styled text, and false means nothing matched.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first RecyclerView found depth-first, or null; the loop condition ends at once
     * for a view that is not a ViewGroup, and a RecyclerView's own children are not searched.
     */
    private static RecyclerView desktopGrid(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView grid = desktopGrid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    @Test
    public void nightModeRecoloursTheDockStatusIconsTheTopBarAndTheTips() {
        // Closing the dialog first puts the startup tip on screen, so its colour and background
        // are checked after the theme change too.
        TipsJobsTest.screenSizeDialogOk();
        RuntimeEnvironment.setQualifiers("+night");
        configurationChanged();

        int nightGray = app.getColor(R.color.dock_img_color_gray_8);
        View dock = PcDisplay.window("Dock");
        assertEquals(nightGray, ((TextView) dock.findViewById(R.id.battery_layout_level_value)).getCurrentTextColor());
        assertEquals(nightGray, ((TextView) dock.findViewById(R.id.dock_status_clock_hour_text)).getCurrentTextColor());
        View back = PcDisplay.window("TopBar").findViewById(R.id.back_window);
        // getCreatedFromResId names the resource the background was loaded from, so this checks
        // which drawable was chosen rather than its pixels.
        assertEquals(R.drawable.window_frame_back_w, Shadows.shadowOf(back.getBackground()).getCreatedFromResId());
        View tip = PcDisplay.window("StartupTips");
        assertEquals(app.getColor(R.color.start_up_tips_title), ((TextView) tip.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(R.drawable.tips_startup_ltr_dark,
                Shadows.shadowOf(tip.findViewById(R.id.tips_bg).getBackground()).getCreatedFromResId());
    }

    @Test
    public void localeChangeRelabelsTheDockTheNotificationHeaderAndQuickSettings() {
        RuntimeEnvironment.setQualifiers("+de");
        configurationChanged();
        TextView battery = PcDisplay.window("Dock").findViewById(R.id.battery_layout_level_value);
        // The battery reading from setUp is 50 out of 100, so the expected text is the German
        // percent format of 0.5.
        assertEquals(NumberFormat.getPercentInstance(Locale.GERMAN).format(0.5), battery.getText().toString());

        // Opens the notification center the way the PC-mode callback reports a click on it.
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onClickNotification());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View center = PcDisplay.window("NotificationCenter");
        assertEquals("Benachrichtigungen", ((TextView) center.findViewById(R.id.header_name)).getText().toString());
        assertTrue(hasText(center, "Stumm"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void largerFontRelaysOutTheDesktopWithFewerRows() {
        // NATIVE graphics gives real text measurement, so a larger font changes sizes. The span
        // count is read before the change and read again from the same RecyclerView afterwards, so
        // the grid view must stay while its layout manager reports fewer spans.
        RecyclerView grid = desktopGrid(PcDisplay.window("SecondLauncher"));
        int rows = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
        RuntimeEnvironment.setFontScale(2f);
        configurationChanged();
        assertTrue(((GridLayoutManager) grid.getLayoutManager()).getSpanCount() < rows);
    }
}
