/*
 * Holds an AppSearchWatcher and an int kind, so one object can be passed as either a media-search
 * or a file-search result callback; it declares no methods of its own.
 */
package com.hihonor.systemui.dock.startup;

import com.hihonor.systemui.dock.search.FileSearchTask;
import com.hihonor.systemui.dock.search.MediaSearchTask;

public final class SearchCallbackAdapter implements MediaSearchTask.SearchResultCallback,
    FileSearchTask.SearchResultCallback {
  public final int kind;
  public final AppSearchWatcher target;

  public SearchCallbackAdapter(AppSearchWatcher target, int kind) {
    this.kind = kind;
    this.target = target;
  }
}
