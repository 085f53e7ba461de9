/*
 * Checks the start menu's rules through the program's own classes under Robolectric. The first
 * three tests cover PinyinSplitter's cutting of Latin title words into syllables, ChineseToChars
 * tokens, and AppSearchWatcher's private matchesQuery test of a title against typed text. The last
 * three cover how StartUpDataManager orders its stored items and folds them into folders. Data
 * tests install fake apps through StartMenuHost, load the manager, then change stored rows through
 * StartUpDataItem's static methods or send package broadcasts, and read the result back with
 * reloadDisplayItems.
 */
package com.hihonor.systemui.dock.startup;

import static com.hihonor.systemui.dock.startup.StartMenuHost.app;
import static com.hihonor.systemui.dock.startup.StartMenuHost.install;
import static com.hihonor.systemui.dock.startup.StartMenuHost.packageBroadcast;
import static com.hihonor.systemui.dock.startup.StartMenuHost.settle;
import static com.hihonor.systemui.dock.startup.StartMenuHost.uninstall;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.UserInfo;
import android.graphics.drawable.Drawable;
import android.os.UserManager;
import android.preference.PreferenceManager;

import com.hihonor.systemui.dock.WhiteListUtils;
import com.hihonor.systemui.dock.startup.data.AppDisplayItem;
import com.hihonor.systemui.dock.startup.data.DisplayItem;
import com.hihonor.systemui.dock.startup.data.FolderDisplayItem;
import com.hihonor.systemui.dock.startup.data.StartUpDataItem;
import com.hihonor.systemui.dock.startup.data.StartUpDataManager;
import com.hihonor.systemui.pinyinhanzi.ChineseToChars;
import com.hihonor.systemui.pinyinhanzi.PinyinSplitter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules under the start menu: pinyin splitting and matching of the search, order and folders of its data. */
@RunWith(RobolectricTestRunner.class)
public class StartMenuRulesTest {
    /**
     * Runs before every test, because Robolectric keeps one JVM for the class and state left by
     * one test's manager or stored items would otherwise reach the next.
     */
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        // Any ReflectiveOperationException thrown here fails the test before it starts.
        StartMenuHost.freshProcess();
    }

    /**
     * splitPinyin takes the title and its space-ended pinyin text, and each cut it returns keeps
     * that trailing space, as the expected strings show.
     */
    @Test
    public void latinWordsOfTheTitleSplitIntoSyllablesAndPinyinOfHanDoesNot() {
        // the longest syllables first, then the other cuts
        assertArrayEquals(new String[] {"tao bao ", "tao ba o ", "ta o bao ", "ta o ba o "},
                PinyinSplitter.splitPinyin("taobao", "taobao "));
        // only cuts into two or more
        assertArrayEquals(new String[] {"xi an "}, PinyinSplitter.splitPinyin("xian", "xian "));
        // every combination of the words' splits, at most four
        assertEquals(4, PinyinSplitter.splitPinyin("xian xian xian", "xian xian xian ").length);
        // The title here is two Han characters whose pinyin is already one syllable per character,
        // so there is nothing to cut and the answer is null rather than an empty array.
        assertNull("pinyin read from Han characters is already split",
                PinyinSplitter.splitPinyin("\u5fae\u4fe1", "wei xin "));
        // A Latin word that cannot be read as pinyin syllables also gives null, so callers must
        // handle null as well as an array.
        assertNull("a word that is no pinyin stays", PinyinSplitter.splitPinyin("mail", "mail "));
    }

    /**
     * Each Han character becomes one token with its own pinyin, a run of Latin letters or digits
     * stays one token in lower case, and other characters give no token.
     */
    @Test
    public void tokensGiveEachHanCharacterItsPinyinAndKeepLatinWordsWhole() {
        assertEquals(Arrays.asList("qq", "you", "xiang"), pinyin("QQ\u90ae\u7bb1"));
        // The space between the digits and the Han characters yields no token of its own.
        assertEquals(Arrays.asList("12306", "tie", "lu"), pinyin("12306 \u94c1\u8def"));
        // A title of only symbols gives an empty list, not null.
        assertEquals(new ArrayList<String>(), pinyin("-+"));
    }

    /**
     * Each case passes the query in lower case, as the search does, so upper case in the title
     * must be matched by matchesQuery itself.
     */
    @Test
    public void searchMatchesTheTitleItsPinyinAndSplitLatinWords() {
        // qq matches the whole first token, then y and x match the initials of the two Han
        // syllables.
        assertTrue(matches("QQ\u90ae\u7bb1", "qqyx"));
        assertTrue("a later word", matches("QQ\u90ae\u7bb1", "yx"));
        // w is the first syllable's initial and xin is the whole second syllable, so initials and
        // full syllables can be mixed in one query.
        assertTrue("initials and letters", matches("\u5fae\u4fe1", "wxin"));
        // Taobao is cut into tao bao by the splitter, which lets the initials t and b match.
        assertTrue("initials of a Latin word in pinyin", matches("Taobao", "tb"));
        // ap starts at no word boundary, so plain text inside the title also counts as a match.
        assertTrue(matches("Maps", "ap"));
        // The same two initials in reverse order do not match, so order in the title must be kept.
        assertFalse(matches("\u5fae\u4fe1", "xw"));
        assertFalse(matches("Taobao", "ba b"));
    }

    @Test
    public void firstLoadPutsTheSupportedAppsFirstThenOldestAndNewAppsLast() {
        // The third argument sets the apps' order on first load: Early with 100 is expected before
        // Late with 300.
        install("com.example.b", "Bravo", 400);
        install("com.example.a", "Alpha", 500);
        // the PC-mode service's list of supported apps, which the program reads once
        List<String> supported = new ArrayList<>(WhiteListUtils.getWhiteList(app()));
        // Late and Early are installed only after the supported list was taken, so they are
        // expected after the supported apps.
        install("com.example.late", "Late", 300);
        install("com.example.early", "Early", 100);
        StartUpDataManager data = load();

        List<String> expected = new ArrayList<>();
        // The expected order follows the supported list's own order, and any package in it other
        // than com.example.a is taken as Bravo.
        for (String pkg : supported) {
            expected.add(pkg.equals("com.example.a") ? "Alpha" : "Bravo");
        }
        expected.addAll(Arrays.asList("Early", "Late"));
        assertEquals(expected, titles(data.reloadDisplayItems()));

        // Charlie has the smallest number, 50, yet is expected last, because it reaches the
        // manager by broadcast after the first load.
        install("com.example.c", "Charlie", 50);
        // Installing alone is not enough; the manager learns of the new app only through this
        // broadcast.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.c");
        expected.add("Charlie");
        assertEquals(expected, titles(data.reloadDisplayItems()));
    }

    /**
     * Works on the first three apps in their loaded order, so the assertions go by positions in
     * order rather than by fixed titles.
     */
    @Test
    public void folderLeftWithOneAppDissolvesIntoItsPlaceAndAnEmptyOrThirdPartyOneGoes() {
        install("com.example.a", "Alpha");
        install("com.example.b", "Bravo");
        install("com.example.c", "Charlie");
        StartUpDataManager data = load();
        List<DisplayItem> top = data.reloadDisplayItems();
        List<String> order = titles(top);
        // a folder of the first two apps, as a drag makes it
        StartUpDataItem first = top.get(0).getItem();
        StartUpDataItem second = top.get(1).getItem();
        // The folder takes the first app's order number, so it shows in that app's place.
        StartUpDataItem folder = StartUpDataItem.createItem("Folder");
        folder.setOrderNumber(first.getOrderNumber());
        // addItem returns the new row's id, which the two apps then take as their parent.
        long folderId = StartUpDataItem.addItem(app(), folder);
        for (StartUpDataItem item : new StartUpDataItem[] {first, second}) {
            item.setParentId(folderId);
            // Each change is written back to storage; setParentId alone would only change the
            // object in memory.
            StartUpDataItem.updateItemById(app(), item);
        }
        // The two apps now show only inside the folder, which stands before the third app.
        assertEquals(Arrays.asList("Folder", order.get(2)), titles(data.reloadDisplayItems()));

        String gone = second.getPackageName();
        uninstall(gone);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, gone);
        assertEquals("the app left takes the folder's place", Arrays.asList(order.get(0), order.get(2)),
                titles(data.reloadDisplayItems()));
        // After the dissolve the folder has no children left, so the remaining app was moved out
        // of it and not merely shown at the top.
        assertTrue(StartUpDataItem.listChildItems(0, folderId, app()).isEmpty());

        // A folder row with no children at all, added directly to storage.
        StartUpDataItem.addItem(app(), StartUpDataItem.createItem("Empty"));
        List<DisplayItem> left = data.reloadDisplayItems();
        // The empty folder is not among the top-level items after the reload.
        assertEquals(Arrays.asList(order.get(0), order.get(2)), titles(left));
        assertTrue(StartUpDataItem.listChildItems(2, 0L, app()).isEmpty());

        // a stored third-party apps folder gives its apps back to the top level at start
        long thirdId = StartUpDataItem.addItem(app(), StartUpDataItem.createItem("Third-party apps"));
        // Both remaining apps are moved into the new folder and written back one by one.
        for (DisplayItem item : left) {
            item.getItem().setParentId(thirdId);
            StartUpDataItem.updateItemById(app(), item.getItem());
        }
        // The folder's id is stored under THIRD_APPS_FOLDER_ID; commit is used so the value is
        // written before the receivers are registered again.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong("THIRD_APPS_FOLDER_ID", thirdId).commit();
        // Registering again and settling acts as a new start, which is when the stored folder is
        // read.
        data.registerReceivers();
        settle();
        assertEquals(Arrays.asList(order.get(0), order.get(2)), titles(data.reloadDisplayItems()));
        // After giving its apps back the manager reports -1 as the folder id, so no such folder is
        // kept.
        assertEquals(-1L, data.getThirdAppsFolderId());
    }

    /**
     * Unlike the folder in the test above, the work folder stays even though it holds only one
     * app.
     */
    @Test
    public void workFolderKeepsASingleProfileApp() {
        install("com.example.mail", "Mail");
        // Adds profile 10 with the managed-profile flag to user 0, which makes the manager show a
        // Work folder.
        Shadows.shadowOf(app().getSystemService(UserManager.class))
                .addProfile(0, 10, "Work", UserInfo.FLAG_MANAGED_PROFILE);
        StartUpDataManager data = load();
        List<DisplayItem> top = data.reloadDisplayItems();
        assertEquals(Arrays.asList("Mail", "Work"), titles(top));
        FolderDisplayItem work = (FolderDisplayItem) top.get(1);
        // getSubLevelDisplayItemList gives the folder's children.
        assertEquals(Arrays.asList("Mail"), titles(data.getSubLevelDisplayItemList(work)));
    }

    // ---- helpers

    /** The data as the program loads it at start. */
    private static StartUpDataManager load() {
        // The order matters: getInstance builds or returns the shared manager, registerReceivers
        // starts the load, and settle runs the pending work so the data is ready when this
        // returns.
        StartUpDataManager data = StartUpDataManager.getInstance(app());
        data.registerReceivers();
        settle();
        return data;
    }

    /**
     * Reduces display items to their titles so a whole order can be compared in one assertion.
     */
    private static List<String> titles(List<? extends DisplayItem> items) {
        List<String> titles = new ArrayList<>();
        for (DisplayItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /**
     * One string per token, in the title's order.
     */
    private static List<String> pinyin(String title) {
        List<String> pinyin = new ArrayList<>();
        for (ChineseToChars.Token token : ChineseToChars.getInstance().getTokens(title)) {
            pinyin.add(token.getPinyin());
        }
        return pinyin;
    }

    /** The search's test of one app title against what the user typed (lower case, as the search passes it). */
    private static boolean matches(String title, String query) {
        // The constructor is called by reflection with a null data item and a null icon, since
        // only the title matters to the search test.
        AppDisplayItem app = ReflectionHelpers.callConstructor(AppDisplayItem.class,
                ClassParameter.from(StartUpDataItem.class, null), ClassParameter.from(String.class, title),
                ClassParameter.from(String.class, "com.example.app"), ClassParameter.from(String.class, "Main"),
                ClassParameter.from(Drawable.class, null));
        // matchesQuery is static and called by reflection, so a change to its name or parameter
        // types breaks this helper at run time, not at compile time.
        return ReflectionHelpers.callStaticMethod(AppSearchWatcher.class, "matchesQuery",
                ClassParameter.from(AppDisplayItem.class, app), ClassParameter.from(String.class, query));
    }
}
