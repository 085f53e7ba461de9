/*
 * Exercises the kit's list widgets under Robolectric: an alphabet-indexed list over NamesAdapter,
 * the family-name overlay beside it, HwLinearLayoutManager's per-row callback and
 * HwDividerItemDecoration. The indexed list's section listener appends "index:letter" to the
 * letters field. slideIndexTo drags a finger down the index bar until the latest entry shows the
 * wanted section, so the listener must be set, as indexedList does, before any slide. Each test
 * builds its views in a new activity and asserts on the first visible row, on row tops or on
 * recorded draw calls.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.uikit.NamesAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The kit's list widgets: the alphabet-indexed list, its family-name overlay, layout callbacks and dividers. */
@RunWith(RobolectricTestRunner.class)
public class UiKitListTest {
    private Activity activity;
    /**
     * Pixels per dp, used to place touches on the index bar and to size the expected offsets.
     */
    private float density;
    /**
     * Filled by the section listener; JUnit makes a new test instance per test, so the list starts
     * empty each time.
     */
    private final List<String> letters = new ArrayList<>();

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        density = activity.getResources().getDisplayMetrics().density;
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            for (int i = 1; i <= 3; i++) {
                names.add(letter + "name " + i);
            }
        }
        return names;
    }

    private HwAlphaIndexerRecyclerView indexedList() {
        HwAlphaIndexerRecyclerView list = new HwAlphaIndexerRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new NamesAdapter(names()));
        list.updateAlphaScroller();
        // Dragging to M, for example, records "12:M".
        list.setOverLayIndexerListener((section, sectionIndex) -> letters.add(sectionIndex + ":" + section));
        return list;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The user puts a finger on the index bar at the list's right edge and slides it to a section (-1: the star). */
    private void slideIndexTo(HwAlphaIndexerRecyclerView list, int section) {
        // 12dp in from the right edge; for example, x = 468 for a 480-pixel-wide list at density
        // 1.
        float x = list.getWidth() - 12 * density;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, list.getHeight() / 2f, 0));
        // The DOWN must already have reported a section, since the loop reads the last entry at
        // once. The prefix ends in ':', so section 1 cannot match "12:M".
        for (float y = 0; y < list.getHeight() && !letters.get(letters.size() - 1).startsWith(section + ":"); y++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // UP releases the bar, and idling lets the scroll land.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, 0, 0));
        idle();
    }

    private static String firstShown(HwAlphaIndexerRecyclerView list) {
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // The first row that is at least partly visible; after a slide it is the section's first
        // name.
        TextView row = (TextView) layout.findViewByPosition(layout.findFirstVisibleItemPosition());
        return row.getText().toString();
    }

    @Test
    public void slidingOnTheIndexBarScrollsTheListToTheLetter() {
        HwAlphaIndexerRecyclerView list = indexedList();
        activity.setContentView(list);
        idle();
        slideIndexTo(list, 12);
        // Index 12 is M, and its first name sits at position 36.
        assertEquals("12:M", letters.get(letters.size() - 1));
        assertEquals("Mname 1", firstShown(list));
    }

    @Test
    public void turningFastScrollOffAndOnKeepsTheListenerAndBringsTheStar() {
        HwAlphaIndexerRecyclerView list = indexedList();
        activity.setContentView(list);
        idle();
        list.setFastScrollEnabled(false);
        // With fast scroll off, the point where the bar was is no longer inside it.
        assertFalse(list.isPointInsideAlphaScroller(list.getWidth() - 12 * density, list.getHeight() / 2f));
        list.setFastScrollEnabled(true);
        list.updateAlphaScroller();
        slideIndexTo(list, 12);
        assertEquals("Mname 1", firstShown(list));
        // a star asked for reaches the bar as fast scroll is turned on again; it stands first and leads to the top
        list.setIncludeStar(true);
        list.setFastScrollEnabled(true);
        // The star reports section -1.
        slideIndexTo(list, -1);
        assertEquals("Aname 1", firstShown(list));
    }

    @Test
    public void tappingAFamilyNameBringsItsFirstPersonUnderThePinnedHeader() {
        HwAlphaIndexerRecyclerView list = indexedList();
        View header = new TextView(activity);
        list.setPinnedHeaderView(header);
        NamesAdapter names = (NamesAdapter) list.getAdapter();
        HwRecyclerView families = new HwRecyclerView(activity);
        families.setLayoutManager(new LinearLayoutManager(activity));
        AlphaIndexerOverlayAdapter overlay = new AlphaIndexerOverlayAdapter(activity);
        // Built over the same adapter, so the overlay and the list agree on positions.
        overlay.setAlphaSectionIndexer(new HwAlphaSectionIndexer(names));
        // The indexed list receives the family-name clicks and does the scrolling.
        overlay.setFamilyNameClickListener(list);
        overlay.setFamilyRecyclerView(families);
        families.setAdapter(overlay);
        // "K" at 30 is the first K name (10 letters times 3), and "Kname 2" at 31 is a person
        // within K.
        overlay.setArrayList(new ArrayList<>(Arrays.asList(new AlphaIndexerOverlayAdapter.FamilyNameInfo("K", 30),
                new AlphaIndexerOverlayAdapter.FamilyNameInfo("Kname 2", 31))));
        LinearLayout screen = new LinearLayout(activity);
        // Width 0 with weights 1 and 3 gives the family list a quarter of the width and the names
        // three quarters; -1 is a MATCH_PARENT height.
        screen.addView(families, new LinearLayout.LayoutParams(0, -1, 1));
        screen.addView(list, new LinearLayout.LayoutParams(0, -1, 3));
        activity.setContentView(screen);
        idle();

        // a person within a letter goes below the pinned header; the first of a letter to the top
        tap(families, 1);
        View row = list.getLayoutManager().findViewByPosition(31);
        // Kname 2's top is expected 32dp down: 32 pixels at density 1, 96 at density 3.
        assertEquals(Math.round(32 * density), row.getTop());
        tap(families, 0);
        assertEquals(0, list.getLayoutManager().findViewByPosition(30).getTop());
    }

    private static void tap(HwRecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // Both events use the row's center, so they hit the same row.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50ms after DOWN at the same point, a short tap; idling then runs the click.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void theLayoutManagerHandsEveryRowToItsCallbackAfterLayoutAndScroll() {
        List<View> laidOut = new ArrayList<>();
        HwRecyclerView list = new HwRecyclerView(activity);
        list.setLayoutManager(new HwLinearLayoutManager(activity, new HwLinearLayoutManager.LayoutCallback() {
            @Override
            public void onLayoutFinished(View child, HwRecyclerView parent) {
                laidOut.add(child);
            }
        }));
        list.setAdapter(new NamesAdapter(names()));
        activity.setContentView(list);
        idle();
        // Every attached row went through the callback after the first layout.
        assertTrue(laidOut.containsAll(children(list)));
        // Cleared so the next check covers only rows handled after the scroll.
        laidOut.clear();
        list.scrollBy(0, 30);
        assertTrue(laidOut.containsAll(children(list)));
    }

    private static List<View> children(HwRecyclerView list) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            children.add(list.getChildAt(i));
        }
        return children;
    }

    @Test
    public void dividersRunUnderTheRowsAndFadeWithARowBeingDeleted() {
        List<Rect> lines = new ArrayList<>();
        List<Integer> alphas = new ArrayList<>();
        // A fake divider, 2 pixels tall, that records its bounds and alpha at each draw instead of
        // painting.
        ColorDrawable line = new ColorDrawable(0xFF000000) {
            // Keeps the alpha set by the decoration, so draw can record it.
            private int alpha;

            @Override
            public int getIntrinsicHeight() {
                return 2;
            }

            @Override
            public void setAlpha(int alpha) {
                this.alpha = alpha;
            }

            @Override
            public void draw(Canvas canvas) {
                lines.add(new Rect(getBounds()));
                alphas.add(alpha);
            }
        };
        HwRecyclerView list = new HwRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Three rows, so the test expects two dividers.
        list.setAdapter(new NamesAdapter(names().subList(0, 3)));
        list.addItemDecoration(new HwDividerItemDecoration(activity, 1, list, line, false));
        activity.setContentView(list);
        idle();
        HwRecyclerView.AnimatingItem deleting = new HwRecyclerView.AnimatingItem();
        deleting.isDelete = true;
        deleting.view = list.getChildAt(1);
        deleting.view.setAlpha(0.5f);
        list.animatingItems.add(deleting);
        // Cleared so only the draw below is recorded.
        lines.clear();
        alphas.clear();
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));

        // none under the last row
        int bottom = list.getChildAt(0).getBottom();
        // The rows have equal heights and start at 0, so the second row ends at 2 times bottom;
        // each line fills the last 2 pixels of its row.
        assertEquals(Arrays.asList(new Rect(0, bottom - 2, list.getWidth(), bottom),
                new Rect(0, 2 * bottom - 2, list.getWidth(), 2 * bottom)), lines);
        // The first divider is at full alpha 255; the one under the deleted row is at 0.5 times
        // 255 = 127.5, truncated to 127.
        assertEquals(Arrays.asList(255, 127), alphas);
    }
}
