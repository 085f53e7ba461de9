/*
 * Walks the external storage tree on a background thread, collecting files whose names contain a
 * keyword, ignoring case, and hands the list to AppSearchWatcher on the main thread.
 * doInBackground takes the keyword from the first execute argument and calls searchDirectory,
 * which recurses depth-first. searchDirectory tags each match with a localized type label and an
 * icon id from MimeTypeHelper. onPostExecute chooses the watcher method from the adapter's kind.
 * The context is held weakly, so once it is collected each further directory visit returns early
 * and the list comes back empty or partial.
 */
package com.hihonor.systemui.dock.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.startup.AppSearchWatcher;
import com.hihonor.systemui.dock.startup.SearchCallbackAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class FileSearchTask extends AsyncTask {
    private WeakReference<Context> contextRef;
    private SearchResultCallback callback;
    private String keyword;

    public FileSearchTask(Context context, SearchCallbackAdapter searchCallbackAdapter) {
        this.contextRef = new WeakReference<>(context);
        this.callback = searchCallbackAdapter;
    }

    /**
     * Appends matches to arrayList in directory listing order. Hidden directories are still
     * entered, but any file whose path contains "/." is dropped, so files inside them never match.
     * listFiles returns null for unreadable directories, and that branch is skipped.
     */
    private void searchDirectory(ArrayList arrayList, File file, String str) {
        Context context = this.contextRef.get();
        String str3 = "FileSearchHelper";
        if (context == null) {
            SystemUiHelper.logWarn(str3, "context is null");
            return;
        }
        File[] listFiles2 = file.listFiles();
        if (listFiles2 == null) {
            SystemUiHelper.logWarn(str3, "the files is null");
            return;
        }
        for (File file2 : listFiles2) {
            // Directories are always recursed into before the file filters apply, so nesting depth
            // is bounded only by the tree itself.
            if (file2.isDirectory()) {
                searchDirectory(arrayList, file2, str);
            } else if (file2.isFile() && file2.getPath().indexOf("/.") == -1
                    && (!file2.getPath().contains(Utils.getDesktopSuffix())
                    || !file2.getName().contains("applink"))) {
                FileProxy fileProxy = new FileProxy(file2);
                // Both sides are lowercased in the English locale, so the keyword "rep" matches
                // "Report.PDF".
                if (fileProxy.getName().toLowerCase(Locale.ENGLISH).contains(str.toLowerCase(Locale.ENGLISH))) {
                    String category = MimeTypeHelper.getCategory(context, fileProxy.getName()).toString();
                    // The category's enum constant name, for example DOCUMENT, is used as the name
                    // of a string resource in this package that holds the label.
                    fileProxy.setTypeName(context.getString(context.getResources().
                            getIdentifier(category, "string", context.getPackageName())));
                    int iconResId = MimeTypeHelper.getIconResId(context, fileProxy.getName());
                    fileProxy.setTypeId(iconResId);
                    arrayList.add(fileProxy);
                }
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        // The first execute argument must be present; if it is not a String, the keyword stays
        // null.
        Object obj = objArr[0];
        if (obj instanceof String) {
            this.keyword = (String) obj;
        }
        ArrayList arrayList = new ArrayList();
        // The search starts at the root of external storage and covers the whole tree beneath it.
        searchDirectory(arrayList, Environment.getExternalStorageDirectory(), this.keyword);
        return arrayList;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        List errorCustomize = (List) obj;
        super.onPostExecute(errorCustomize);
        // The callback field is only ever set from the constructor's SearchCallbackAdapter
        // parameter, so this cast holds.
        SearchCallbackAdapter adapter = (SearchCallbackAdapter) this.callback;
        // kind 0 delivers primary results; any other value delivers secondary results.
        switch (adapter.kind) {
            case 0:
                AppSearchWatcher.onAppResults(adapter.target, errorCustomize, this.keyword);
                break;
            default:
                AppSearchWatcher.onFileResults(adapter.target, errorCustomize, this.keyword);
                break;
        }
    }

    /**
     * Empty marker type, used here only as the declared type of the callback field.
     */
    public interface SearchResultCallback {
    }
}
