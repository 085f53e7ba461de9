/*
 * Drives the dock's start-up search box. Each edit to the search field cancels any pending search
 * and filters the launcher's display items by title and pinyin. The matching apps, including apps
 * inside folders, appear at once in a search scroll view laid over the browse view. After a 200 ms
 * pause, SearchHandler starts two background tasks on separate executors. Their results come back
 * through onAppResults and onFileResults into accumulateResults, which redraws the overlay. The
 * order matters: currentList must be set, and callCount and matchedResults cleared, before the
 * delayed message starts the tasks. Clearing the text removes the overlay and shows the browse
 * view again.
 */
package com.hihonor.systemui.dock.startup;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.dock.search.FileSearchTask;
import com.hihonor.systemui.dock.search.MediaSearchTask;
import com.hihonor.systemui.dock.search.StartupSearchScrollView;
import com.hihonor.systemui.dock.startup.data.AppDisplayItem;
import com.hihonor.systemui.dock.startup.data.DisplayItem;
import com.hihonor.systemui.dock.startup.data.FolderDisplayItem;
import com.hihonor.systemui.dock.startup.data.StartUpDataItem;
import com.hihonor.systemui.dock.startup.data.StartUpDataManager;
import com.hihonor.systemui.pinyinhanzi.ChineseToChars;
import com.hihonor.systemui.pinyinhanzi.PinyinMatcher;
import com.hihonor.systemui.pinyinhanzi.PinyinSplitter;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppSearchWatcher implements TextWatcher {

    /**
     * Tag used for the warning logged in matchesQuery when an item has no full pinyin.
     */
    private static final String TAG = AppSearchWatcher.class.getName();

    /**
     * Message code that makes SearchHandler start both search tasks; afterTextChanged removes
     * pending messages with this code on every edit.
     */
    private static final int MSG_SEARCH = 1;

    /**
     * SearchHandler holding this watcher weakly; it delivers the delayed MSG_SEARCH whose obj is
     * the query string.
     */
    private Handler handler;

    /**
     * Created anew for each non-empty query and cancelled at the start of the next edit, so only
     * the latest query's task is meant to run.
     */
    private FileSearchTask appSearchTask;

    private MediaSearchTask fileSearchTask;

    /**
     * Two single-thread executors let the two tasks run in parallel with each other, while each
     * kind of task runs one at a time.
     */
    private final ExecutorService appExecutor = Executors.newSingleThreadExecutor();

    private final ExecutorService fileExecutor = Executors.newSingleThreadExecutor();

    private Context context;

    private AppBrowseView browseView;

    private FrameLayout container;

    private Runnable onChangeCallback;

    /**
     * External results gathered from both task callbacks for the current query; cleared in
     * afterTextChanged before the tasks start.
     */
    private ArrayList matchedResults = new ArrayList<>();

    /**
     * Number of result callbacks received for the current query; the first callback shows only its
     * own results.
     */
    private int callCount = 0;

    private static ChineseToChars pinyinConverter = ChineseToChars.getInstance();

    /**
     * Apps matched locally for the current query; showResults copies it into every overlay, so it
     * must be set before showResults gets a non-empty query.
     */
    private List<DisplayItem> currentList = null;

    private HwEditText searchEdit;

    /**
     * Registers itself on the edit field, so every text edit reaches afterTextChanged.
     */
    AppSearchWatcher(Context context, FrameLayout container, HwEditText searchEdit,
            AppBrowseView view, Runnable runnable) {
        handler = new SearchHandler(this);
        this.context = context;
        this.browseView = view;
        this.searchEdit = searchEdit;
        searchEdit.addTextChangedListener(this);
        this.onChangeCallback = runnable;
        this.container = container;
    }

    /**
     * Both static entry points feed the same accumulation, so it makes no difference which task
     * answers first.
     */
    public static void onAppResults(AppSearchWatcher appSearchWatcher, List list, String str) {
        appSearchWatcher.accumulateResults(str, list);
    }

    public static void onFileResults(AppSearchWatcher appSearchWatcher, List list, String str) {
        appSearchWatcher.accumulateResults(str, list);
    }

    /**
     * Collects search results from different sources.
     * 
     * @param query
     *            the search query
     * @param results
     *            the list of results
     */
    private void accumulateResults(String query, List results) {
        // Example: a first callback with 3 results shows those 3, then a second with 5 shows all
        // 8. If the first callback is empty, nothing is drawn until the second one arrives.
        matchedResults.addAll(results);
        callCount++;
        if (callCount == 1) {
            // when first callback called, first show some quickly for user.
            if (results.size() > 0) {
                showResults(query, results);
            }
        } else {
            if (matchedResults.size() > 0) {
                showResults(query, matchedResults);
            }
        }
    }

    /**
     * Displays the search results.
     * 
     * @param query
     *            the search query
     * @param results
     *            the search results to be displayed
     */
    private void showResults(String query, List results) {
        // An empty query undoes the overlay and restores the browse view, the same as the
        // empty-text path in afterTextChanged.
        if (query == null || query.length() == 0) {
            if (container.getChildAt(container.getChildCount() - 1) instanceof
                    StartupSearchScrollView) {
                container.removeViewAt(container.getChildCount() - 1);
            }
            browseView.setVisibility(View.VISIBLE);
            browseView.updateArrowStates();
            return;
        }
        // The view receives its own new list holding currentList's items.
        final ArrayList matchedApps = new ArrayList();
        matchedApps.addAll(currentList);
        // Only the topmost child is checked; each call removes the old overlay before adding one,
        // so at most one overlay is stacked.
        if (container.getChildAt(container.getChildCount() - 1) instanceof StartupSearchScrollView) {
            container.removeViewAt(container.getChildCount() - 1);
        }
        View view = View.inflate(context, R.layout.startup_search_scrollview, null);
        if (view instanceof StartupSearchScrollView) {
            StartupSearchScrollView view2 = (StartupSearchScrollView) view;
            view2.setSearchData(matchedApps, results,
                    browseView.getGridViewColoumCount(), browseView, query);

            // set padding
            StartupWindowManager.WindowConfig config =
                    StartupWindowManager.getCurrentWindow();
            if (config instanceof LargeStartUpItemSpec) {
                int width = config.getLayoutParams().width;
                // Large windows get a horizontal padding of 5% of the window width, e.g. width
                // 1200 gives 60 px on each side.
                int padding = width * 5 / 100;
                int resource =
                        context.getResources().getDimensionPixelSize(R.dimen
                                .startup_search_large_top_padding);
                view2.setPadding(padding, resource, padding, resource);
            } else {
                int padding =
                        context.getResources().getDimensionPixelSize(R.dimen
                                .app_browse_view_padding_left_small);
                // Smaller windows use twice the small left-padding dimension horizontally and that
                // dimension vertically.
                view2.setPadding(padding * 2, padding, padding * 2, padding);
            }

            container.addView(view2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // hide root view
            browseView.setVisibility(View.INVISIBLE);
            browseView.updateArrowStates();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The change callback runs on every edit, including one that empties the field.
        if (onChangeCallback != null) {
            onChangeCallback.run();
        }

        // Dropping the pending message and cancelling both tasks means edits less than 200 ms
        // apart start only one search, for the last text.
        handler.removeMessages(MSG_SEARCH);
        if (appSearchTask != null) {
            appSearchTask.cancel(true);
        }
        if (fileSearchTask != null) {
            fileSearchTask.cancel(true);
        }

        String query = editable.toString();
        if (query.length() == 0) {
            if (container.getChildAt(container.getChildCount() - 1) instanceof StartupSearchScrollView) {
                container.removeViewAt(container.getChildCount() - 1);
            }
            browseView.setVisibility(View.VISIBLE);
            browseView.updateArrowStates();
            return;
        }

        // Each matched item is checked in turn; items of types other than 1 and 2, and the folder
        // items themselves, are never added.
        List<DisplayItem> dataList =
                StartUpDataManager.getInstance(context).loadDisplayItemsAsync();
        String searchQuery = query.toLowerCase(Locale.ENGLISH);
        if (!TextUtils.isEmpty(searchQuery)) {
            List<DisplayItem> filteredList = new ArrayList<>();
            for (DisplayItem item : dataList) {
                StartUpDataItem dataItem = item.getItem();
                if (dataItem == null) {
                    continue;
                }
                int type = dataItem.getType();
                // type 1 is a single app, type 2 is a folder whose apps are searched
                if (type == 1 && matchesQuery((AppDisplayItem) item, searchQuery)) {
                    filteredList.add(item);
                } else if (type == 2 && item instanceof FolderDisplayItem) {
                    FolderDisplayItem folderItem = (FolderDisplayItem) item;
                    ArrayList<DisplayItem> folderList =
                            StartUpDataManager.getInstance(context)
                                    .getSubLevelDisplayItemList(folderItem);
                    for (DisplayItem folderApp : folderList) {
                        boolean isMatch = false;
                        if (folderApp instanceof AppDisplayItem) {
                            isMatch = matchesQuery((AppDisplayItem) folderApp, searchQuery);
                        }
                        if (isMatch) {
                            filteredList.add(folderApp);
                        }
                    }
                }
            }
            dataList = filteredList;
        }
        currentList = dataList;
        // The two tasks are built here, but they only start when SearchHandler handles the delayed
        // message.
        fileSearchTask = new MediaSearchTask(context, new SearchCallbackAdapter(this, 0));
        appSearchTask = new FileSearchTask(context, new SearchCallbackAdapter(this, 1));
        // Shows the locally matched apps right away, with an empty list of external results.
        showResults(query, new ArrayList());
        // The counters are reset after the overlay is drawn but before the delayed message, so
        // callbacks for this query start counting from zero.
        callCount = 0;
        matchedResults.clear();
        handler.sendMessageDelayed(handler.obtainMessage(MSG_SEARCH, query), 200);
    }

    /**
     * Tries four tests in order and stops at the first match. First it checks for a substring in
     * the lowercase title. Next it runs PinyinMatcher on the title's token pinyin, joined by
     * spaces. Then it tries each alternative that PinyinSplitter returns. Last it checks the
     * stored full pinyin and initials. For example, title "Settings" with query "set" matches at
     * the first test.
     */
    private static boolean matchesQuery(AppDisplayItem appDisplayItem, String query) {
        boolean matched;
        String title = appDisplayItem.getTitle();
        String lowerTitle = title.toLowerCase(Locale.ENGLISH);
        if (lowerTitle.contains(query)) {
            return true;
        }
        ArrayList<ChineseToChars.Token> tokens = pinyinConverter.getTokens(lowerTitle);
        StringBuilder pinyinString = new StringBuilder(10);
        for (int i = 0; i < tokens.size(); i++) {
            ChineseToChars.Token token = tokens.get(i);
            pinyinString.append(token.getPinyin());
            pinyinString.append(" ");
        }
        Locale locale = Locale.getDefault();
        String pinyin = pinyinString.toString();
        String lowerPinyin = pinyin.toLowerCase(locale);
        String lowerQuery = query.toLowerCase(locale);
        int matchPinyinIndex = PinyinMatcher.matchPinyinIndex(lowerPinyin, lowerQuery, query.length());
        boolean isMatch = false;
        // Both a non-negative index and the value -2 from PinyinMatcher count as a match.
        if (matchPinyinIndex > -1 || matchPinyinIndex == -2) {
            isMatch = true;
            matched = true;
        } else {
            matched = false;
        }
        if (!matched) {
            // Only reached when the joined pinyin failed; each split alternative is tried until
            // one gives a matching index.
            String[] splitPinyin = PinyinSplitter.splitPinyin(lowerTitle, lowerPinyin);
            if (splitPinyin != null) {
                int i2 = 0;
                while (true) {
                    if (i2 >= splitPinyin.length) {
                        break;
                    }
                    int matchPinyinIndex2 =
                            PinyinMatcher.matchPinyinIndex(splitPinyin[i2], lowerQuery, query.length());
                    if (matchPinyinIndex2 > -1 || matchPinyinIndex2 == -2) {
                        isMatch = true;
                        break;
                    }
                    i2++;
                }
            }
            matched = isMatch;
        }
        if (matched) {
            return true;
        }
        String pinyinFull = appDisplayItem.getPinyin();
        // Without a stored full pinyin the item fails, and its initials are not tried.
        if (pinyinFull == null) {
            SystemUiHelper.logWarn(TAG, "pinyinFull is null, return.");
            return false;
        }
        // Spaces are removed before the prefix test, e.g. stored pinyin "ab cd" becomes "abcd",
        // which starts with query "abc". The initials only need to contain the query.
        return pinyinFull.toLowerCase(Locale.ENGLISH).replace(" ", "")
                .startsWith(query) ||
                appDisplayItem.getPinyinInitials().toLowerCase(Locale.ENGLISH)
                        .contains(query);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Before each edit, asks the media scanner to scan the external storage directory path,
        // with no MIME types and no completion callback.
        String externalStoragePath = Environment.getExternalStorageDirectory().toString();
        MediaScannerConnection.scanFile(context,
                new String[] {externalStoragePath}, null, null);
    }

    final HwEditText getEditText() {
        return searchEdit;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * Holds the watcher through a WeakReference, so a queued message does not keep the watcher
     * reachable. On MSG_SEARCH it passes the message's query to the two tasks that
     * afterTextChanged created before it sent the message.
     */
    private static final class SearchHandler extends Handler {

        WeakReference<AppSearchWatcher> hostRef;

        SearchHandler(AppSearchWatcher appSearchWatcher) {
            hostRef = new WeakReference<>(appSearchWatcher);
        }

        @Override
        public final void handleMessage(Message message) {
            AppSearchWatcher watcher = hostRef.get();
            if (message.what == MSG_SEARCH) {
                watcher.fileSearchTask
                        .executeOnExecutor(watcher.fileExecutor, message.obj);
                watcher.appSearchTask
                        .executeOnExecutor(watcher.appExecutor, message.obj);
            }
        }
    }

}
