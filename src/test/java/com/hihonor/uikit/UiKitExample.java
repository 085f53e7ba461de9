/*
 * Demonstrates two parts of the kit in one Robolectric test. First it hosts the Settings fragment,
 * whose screen is a Network category of three card preferences followed by a lone About
 * preference, shown on an HwRecyclerView with the kit's spacer decoration and group adapter. The
 * title and card piece of each attached row, the piece read from the row's background by piece(),
 * must match the expected list. Then it fills an alphabet-indexed list with 78 names and drags on
 * its index bar until the section listener reports M. Finally it checks that the list has scrolled
 * so the first M name is on top.
 */
package com.hihonor.uikit;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.card.adapter.HnCardPreferenceGroupAdapter;
import com.hihonor.uikit.hwrecyclerview.card.decoration.HnCardSpacerDecoration;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardCheckBoxPreference;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreference;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreferenceCategory;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardSwitchPreference;
import com.hihonor.uikit.hwrecyclerview.widget.HwAlphaIndexerRecyclerView;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's example of the UI kit parts (run: mvn -B test -Dtest=UiKitExample): a caller's settings screen of
 * card preferences, and an alphabet-indexed list of names that a drag on its index bar scrolls to a letter.
 */
@RunWith(RobolectricTestRunner.class)
public class UiKitExample {
    /** The caller's screen: card preferences in a PreferenceFragmentCompat, on the kit's list and card adapter. */
    public static class Settings extends PreferenceFragmentCompat {
        /**
         * Builds the whole tree before setPreferenceScreen: one category holding a switch, a
         * checkbox and a plain card preference, then one preference outside any category.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Context context = getPreferenceManager().getContext();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
            HnCardPreferenceCategory network = new HnCardPreferenceCategory(context);
            network.setTitle("Network");
            screen.addPreference(network);
            HnCardSwitchPreference wifi = new HnCardSwitchPreference(context);
            wifi.setTitle("Wi-Fi");
            network.addPreference(wifi);
            HnCardCheckBoxPreference roaming = new HnCardCheckBoxPreference(context);
            roaming.setTitle("Roaming");
            network.addPreference(roaming);
            HnCardPreference hotspot = new HnCardPreference(context);
            hotspot.setTitle("Hotspot");
            network.addPreference(hotspot);
            HnCardPreference about = new HnCardPreference(context);
            about.setTitle("About");
            screen.addPreference(about);
            setPreferenceScreen(screen);
        }

        /**
         * Replaces the stock list so the rows sit on the kit's list with a spacer decoration
         * between cards; the layout manager still comes from the fragment.
         */
        @Override
        public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
            HwRecyclerView list = new HwRecyclerView(inflater.getContext());
            list.setLayoutManager(onCreateLayoutManager());
            list.addItemDecoration(new HnCardSpacerDecoration(inflater.getContext()));
            return list;
        }

        /**
         * Receives the screen set in onCreatePreferences; the card backgrounds that the test reads
         * through piece() are expected from this adapter.
         */
        @Override
        protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen screen) {
            return new HnCardPreferenceGroupAdapter(screen);
        }
    }

    @Test
    public void cardPreferencesAndAnAlphabetIndexedList() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Settings settings = new Settings();
        // commitNow runs the fragment transaction at once, so the fragment's list exists when
        // getListView is called below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        // Runs the main looper's pending work for 100ms of clock time, so the list can lay out its
        // rows before they are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView rows = settings.getListView();
        List<String> shown = new ArrayList<>();
        // Only attached children are visited, so all five rows must fit on screen for the expected
        // list to match.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView title = row.findViewById(android.R.id.title);
            shown.add(title.getText() + ": " + piece(row));
        }
        System.out.println("settings rows: " + shown);
        // Network opens the card and Hotspot closes it, while About, outside the category, is a
        // card of its own.
        assertEquals("[Network: card top, Wi-Fi: card middle, Roaming: card middle, Hotspot: card bottom, "
                + "About: whole card]", shown.toString());

        // 26 letters times 3 gives 78 names, already in sorted order, so "Mname 1" sits at
        // position 36.
        List<String> names = new ArrayList<>();
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            for (int i = 1; i <= 3; i++) {
                names.add(letter + "name " + i);
            }
        }
        HwAlphaIndexerRecyclerView list = new HwAlphaIndexerRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new NamesAdapter(names));
        list.updateAlphaScroller();
        // A one-element array, because the lambda can capture only effectively final locals, yet
        // it must keep the last reported section.
        String[] letter = new String[1];
        list.setOverLayIndexerListener((section, sectionIndex) -> letter[0] = section);
        // The list must be attached and laid out before its width and height can give touch
        // coordinates.
        activity.setContentView(list);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // the user puts a finger on the index bar at the right edge and slides it to M
        float x = list.getWidth() - 12 * activity.getResources().getDisplayMetrics().density;
        // One downTime is shared by all the events, which marks them as a single gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, list.getHeight() / 2f, 0));
        // Moves down one pixel per event from the top, stopping once M is reported or the bottom
        // is reached; in the latter case letter[0] is not M and the last assertion fails.
        for (float y = 0; y < list.getHeight() && !"M".equals(letter[0]); y++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // UP releases the bar, and idling afterwards lets the scroll settle.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, 0, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Child 0 is the topmost attached row; the cast holds because NamesAdapter rows are
        // TextViews.
        String top = ((TextView) list.getChildAt(0)).getText().toString();
        System.out.println("index bar at " + letter[0] + ", first row: " + top);
        assertEquals("Mname 1", top);
    }

    /** The piece of a card that a row's background shows, by its rounded corners. */
    private static String piece(View row) {
        // A background that is not an InsetDrawable, including no background, counts as no card.
        if (!(row.getBackground() instanceof InsetDrawable)) {
            return "no card";
        }
        // getCornerRadii holds x and y radii for top-left, top-right, bottom-right and bottom-left
        // in that order, so index 0 is the top-left x radius and index 4 is the bottom-right x
        // radius.
        float[] radii = ((GradientDrawable) ((InsetDrawable) row.getBackground()).getDrawable()).getCornerRadii();
        boolean top = radii[0] > 0;
        boolean bottom = radii[4] > 0;
        // Both corners rounded means a whole card, and neither means a middle piece; for example,
        // radii r,r,r,r,0,0,0,0 give "card top".
        return top && bottom ? "whole card" : top ? "card top" : bottom ? "card bottom" : "card middle";
    }
}
