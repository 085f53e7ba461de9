/*
 * Checks, under Robolectric, how the kit splits list rows into card pieces and spaces the cards
 * apart. The Screen fragment takes its preferences and its painting mode from two static fields.
 * Each test sets them before show() commits the fragment, because the fragment reads them while it
 * is being created, and open() resets the mode before each test. card() reads a row's piece from
 * the corner radii of its inset background, and cards() lines those pieces up by adapter position.
 * The preference tests cover categories, hidden preferences, explicit card types and painting by
 * decoration, while the Rows adapter covers plain lists grouped by an id, row moves, a spacer-only
 * refresh and the one-time gap of a deleted row.
 */
package com.hihonor.uikit.hwrecyclerview.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnCardPreferenceGroupAdapter;
import com.hihonor.uikit.hwrecyclerview.card.decoration.HnCardEffectDecoration;
import com.hihonor.uikit.hwrecyclerview.card.decoration.HnCardSpacerDecoration;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardCheckBoxPreference;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardListPreference;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreference;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreferenceCategory;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardSwitchPreference;
import com.hihonor.uikit.hwrecyclerview.card.touchhelper.HnCardItemAnimator;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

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
import java.util.function.Consumer;

/** Card preferences on a settings screen, and the card rules of the kit's adapters and decorations. */
@RunWith(RobolectricTestRunner.class)
public class UiKitCardTest {
    /**
     * Lies outside card()'s range of 0 to 3, so a row with no card cannot be mistaken for a piece.
     */
    private static final int NO_CARD = -1;

    private FragmentActivity activity;

    /** A caller's settings screen: its preferences, on the kit's list, card adapter and spacing. */
    public static class Screen extends PreferenceFragmentCompat {
        /**
         * Static, so a fragment made with the no-argument constructor can still get its content;
         * show() sets it before each commit.
         */
        static Consumer<PreferenceScreen> content;
        /**
         * Read by both onCreateRecyclerView and onCreateAdapter, so the effect decoration and the
         * adapter that defers to it always come together.
         */
        static boolean cardsByDecoration;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getPreferenceManager().getContext());
            setPreferenceScreen(screen);
            // The consumer adds its preferences to the screen that is already set on the fragment.
            content.accept(screen);
        }

        @Override
        public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
            HwRecyclerView list = new HwRecyclerView(inflater.getContext());
            list.setLayoutManager(onCreateLayoutManager());
            list.addItemDecoration(new HnCardSpacerDecoration(inflater.getContext()));
            // When used, the effect decoration is added after the spacer.
            if (cardsByDecoration) {
                list.addItemDecoration(new HnCardEffectDecoration());
            }
            return list;
        }

        @Override
        protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen screen) {
            if (!cardsByDecoration) {
                return new HnCardPreferenceGroupAdapter(screen);
            }
            // An adapter whose isApplyCardEffectByDecoration is true; the third test shows that
            // its rows get no card background at bind time and gain one only when the list is
            // drawn.
            return new HnCardPreferenceGroupAdapter(screen) {
                @Override
                public boolean isApplyCardEffectByDecoration() {
                    return true;
                }
            };
        }
    }

    @Before
    public void open() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The static flag outlives a test, so it is reset here and every test starts with cards
        // applied by the adapter.
        Screen.cardsByDecoration = false;
    }

    /**
     * Both the content and the mode must be set before this call, because commitNow creates the
     * fragment's list and adapter at once.
     */
    private HwRecyclerView show(Consumer<PreferenceScreen> content) {
        Screen.content = content;
        Screen screen = new Screen();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        idle();
        return (HwRecyclerView) screen.getListView();
    }

    private static void idle() {
        // One second of main-looper time runs the posted layout and adapter work.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Returns the preference as its own type, so a category can be added and then filled.
     */
    private static <T extends Preference> T add(PreferenceGroup group, T preference, String title) {
        preference.setTitle(title);
        group.addPreference(preference);
        return preference;
    }

    /** The card piece a row shows: 0 a whole card, 1 its top, 2 its middle, 3 its bottom; or none. */
    static int card(View row) {
        if (!(row.getBackground() instanceof InsetDrawable)) {
            return NO_CARD;
        }
        float[] radii = ((GradientDrawable) ((InsetDrawable) row.getBackground()).getDrawable()).getCornerRadii();
        boolean top = radii[0] > 0;
        boolean bottom = radii[4] > 0;
        return top && bottom ? 0 : top ? 1 : bottom ? 3 : 2;
    }

    /** The card pieces of the rows, in the order of the list. */
    private static List<Integer> cards(RecyclerView list) {
        // The array is sized to every item, so positions with no attached row stay null in the
        // result.
        Integer[] cards = new Integer[list.getAdapter().getItemCount()];
        for (int i = 0; i < list.getChildCount(); i++) {
            // getChildAdapterPosition places each row at its adapter position, whatever the order
            // of the children.
            cards[list.getChildAdapterPosition(list.getChildAt(i))] = card(list.getChildAt(i));
        }
        return Arrays.asList(cards);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no attached row, so
        // the position must be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int dp(float value) {
        // Truncated to whole pixels: dp(12) is 12 at density 1 and 36 at density 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    @Test
    public void aSettingsScreenShowsItsPreferencesAsCards() {
        HwRecyclerView list = show(screen -> {
            Context context = screen.getContext();
            HnCardPreferenceCategory network = add(screen, new HnCardPreferenceCategory(context), "Network");
            add(network, new HnCardSwitchPreference(context), "Wi-Fi");
            add(network, new HnCardCheckBoxPreference(context), "Roaming");
            add(network, new HnCardListPreference(context), "Mode");
            HnCardPreferenceCategory display = add(screen, new HnCardPreferenceCategory(context), "Display");
            add(display, new HnCardPreference(context), "Brightness");
        });
        // each category is one card: its title the top, its preferences the middle and the bottom
        assertEquals(Arrays.asList(1, 2, 2, 3, 1, 3), cards(list));
        // a gap below the end of a card, none within
        assertEquals(dp(12), list.getLayoutManager().getBottomDecorationHeight(row(list, 3)));
        // Roaming (position 2) and Mode (position 3) are in the same card, so no gap separates
        // them.
        assertEquals(0, list.getLayoutManager().getBottomDecorationHeight(row(list, 2)));
    }

    @Test
    public void aPreferencesPlaceInItsCardFollowsWhatIsShown() {
        List<Preference> made = new ArrayList<>();
        HwRecyclerView list = show(screen -> {
            Context context = screen.getContext();
            HnCardPreferenceCategory group = add(screen, new HnCardPreferenceCategory(context), "Group");
            // a category of the group kind is no card itself: its preferences make one of their own
            group.setCardType(4);
            made.add(add(group, new HnCardPreference(context), "A"));
            made.add(add(group, new HnCardPreference(context), "B"));
            made.add(add(group, new HnCardPreference(context), "C"));
            // outside a card category a preference is a card of its own; a stock preference shows none
            add(screen, new HnCardPreference(context), "Alone");
            add(screen, new Preference(context), "Stock");
        });
        // The group row has no card, A, B and C are its top, middle and bottom, Alone is a whole
        // card and Stock has none.
        assertEquals(Arrays.asList(NO_CARD, 1, 2, 3, 0, NO_CARD), cards(list));

        // Hiding A leaves B as the card's top and C as its bottom.
        made.get(0).setVisible(false);
        idle();
        assertEquals(Arrays.asList(NO_CARD, 1, 3, 0, NO_CARD), cards(list));
        // With C hidden too, B is alone in the group and becomes a whole card, just like Alone
        // after it.
        made.get(2).setVisible(false);
        idle();
        assertEquals(Arrays.asList(NO_CARD, 0, 0, NO_CARD), cards(list));
        // a type set on a preference goes before its place
        ((HnCardPreference) made.get(1)).setCardType(2);
        idle();
        // B's explicit type 2 shows as a middle piece, even though it is the only row in its card.
        assertEquals(Arrays.asList(NO_CARD, 2, 0, NO_CARD), cards(list));
    }

    @Test
    public void theListCanPaintCardsByDecorationOrAllAlike() {
        // Set before show(), because the fragment reads it while creating its list and adapter.
        Screen.cardsByDecoration = true;
        HwRecyclerView list = show(screen -> {
            HnCardPreferenceCategory network = add(screen, new HnCardPreferenceCategory(screen.getContext()), "Net");
            add(network, new HnCardPreference(screen.getContext()), "Wi-Fi");
        });
        // binding leaves the rows alone; the decoration paints them as the list draws
        assertEquals(Arrays.asList(NO_CARD, NO_CARD), cards(list));
        // Drawing into an offscreen bitmap runs the decorations' draw passes.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // Net is now the top and Wi-Fi the bottom, painted onto the rows during the draw.
        assertEquals(Arrays.asList(1, 3), cards(list));

        Screen.cardsByDecoration = false;
        // A fresh activity gives the second Screen its own content container, instead of stacking
        // it on the first.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HwRecyclerView simple = show(screen -> {
            HnCardPreferenceCategory network = add(screen, new HnCardPreferenceCategory(screen.getContext()), "Net");
            add(network, new HnCardPreference(screen.getContext()), "Wi-Fi");
        });
        simple.setSimpleCardEffectEnable(true);
        // notifyDataSetChanged rebinds every row, so the simple effect reaches rows that are
        // already shown; both then report neither corner rounded.
        simple.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals(Arrays.asList(2, 2), cards(simple));
    }

    /** A caller's plain list whose rows are grouped into cards by the first letter of their label; "-" is no group. */
    static final class Rows extends HnAbsCardAdapter<RecyclerView.ViewHolder> {
        /**
         * Kept mutable so a test can move rows the way a drag would.
         */
        final List<String> labels;

        Rows(String... labels) {
            // Copied into an ArrayList because Arrays.asList is fixed-size, and the drag test
            // removes and inserts labels.
            this.labels = new ArrayList<>(Arrays.asList(labels));
        }

        @Override
        protected int getGroupId(int position) {
            // Rows sharing a first character share a group; "a1" and "a2" both give 'a'.
            char group = labels.get(position).charAt(0);
            // NO_ID is the long -1, cast to int, so a "-" row gets -1 and belongs to no group.
            return group == '-' ? (int) RecyclerView.NO_ID : group;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // 40 pixels, not dp.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The base adapter's binding for the position runs first, and the label is set after
            // it.
            super.onBindViewHolder(holder, position);
            ((TextView) holder.itemView).setText(labels.get(position));
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }
    }

    private HwRecyclerView list(Rows rows) {
        // Sets up the list as a caller would: card item animator, spacer, then the adapter; it
        // attaches the list and idles so the rows are laid out.
        HwRecyclerView list = new HwRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setItemAnimator(new HnCardItemAnimator());
        list.addItemDecoration(new HnCardSpacerDecoration(activity));
        list.setAdapter(rows);
        activity.setContentView(list);
        idle();
        return list;
    }

    @Test
    public void aPlainListGroupsItsRowsIntoCardsAndKeepsThemWhenARowIsDragged() {
        Rows rows = new Rows("a1", "a2", "a3", "b1", "-", "c1", "c2");
        HwRecyclerView list = list(rows);
        // a1 to a3 form one card, b1 is a whole card, "-" has none, and c1 and c2 are a top and a
        // bottom.
        assertEquals(Arrays.asList(1, 2, 3, 0, NO_CARD, 1, 3), cards(list));
        // gaps after a card's end, but none before a row of no group
        assertEquals(dp(12), row(list, 3).getTop() - row(list, 2).getBottom());
        // b1 ends a card, but the "-" row below it gets no gap.
        assertEquals(0, row(list, 4).getTop() - row(list, 3).getBottom());

        // the user drags "b1" to the top: the caller moves it in its data and tells the adapter
        rows.labels.add(0, rows.labels.remove(3));
        // The data is moved before moveCardItem tells the adapter. Afterwards b1 is a whole card
        // and a1 to a3 still form one.
        rows.moveCardItem(3, 0);
        idle();
        assertEquals(Arrays.asList(0, 1, 2, 3, NO_CARD, 1, 3), cards(list));
        assertEquals("b1", ((TextView) row(list, 0)).getText().toString());
    }

    @Test
    public void aSpacerRefreshLeavesTheRowAndADeletedRowGivesUpItsGapOnce() {
        Rows rows = new Rows("a1", "b1", "b2");
        HwRecyclerView list = list(rows);
        rows.labels.set(0, "a9");
        // A change carrying only the spacer payload; the row keeps its old label "a1", so the
        // label is not rebound.
        rows.notifyItemChanged(0, HnAbsCardAdapter.CARD_SPACER_PAYLOAD);
        idle();
        assertEquals("a1", ((TextView) row(list, 0)).getText().toString());

        View deleting = row(list, 0);
        // Tags the row as being deleted, which the spacer reads.
        deleting.setTag(R.id.magic_card_view_delete_item, true);
        HnCardSpacerDecoration spacer = new HnCardSpacerDecoration(activity);
        Rect gap = new Rect();
        // a1 is a whole card and would normally have 12dp below it; while it is tagged, the first
        // call gives 0.
        spacer.getItemOffsets(gap, deleting, list, new RecyclerView.State());
        assertEquals(0, gap.bottom);
        // The first call used up the tag, so the second call gives the full gap and the tag is
        // gone.
        spacer.getItemOffsets(gap, deleting, list, new RecyclerView.State());
        assertEquals(dp(12), gap.bottom);
        assertNull(deleting.getTag(R.id.magic_card_view_delete_item));
    }
}
