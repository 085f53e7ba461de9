package com.hihonor.launcher.presenters;

import android.content.ClipData;
import android.content.ClipDescription;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;

import com.hihonor.filemanager.helpers.LogUtils;

import java.util.ArrayList;

/**
 * Drops onto a folder icon of the desktop: the dragged files are pasted into that folder, whose
 * path the adapter puts in the icon view's tag.
 */
public final class DragDropHandler {
    private static final String TAG = "DragDropHandler";

    private final LauncherPresenter presenter;

    public DragDropHandler(LauncherPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Plain text is refused, as on the desktop itself; files and URIs are taken.
     */
    public boolean accepts(ClipDescription description) {
        return description == null || !"text/plain".equals(description.getMimeType(0));
    }

    /**
     * Items dragged from the desktop are moved into the folder, items from elsewhere are copied.
     * The folder itself is left out of its own drop.
     */
    public boolean onDrop(View folderView, DragEvent event) {
        ClipData clipData = event.getClipData();
        if (!(folderView.getTag() instanceof String) || clipData == null) {
            return false;
        }
        String folderPath = (String) folderView.getTag();
        ArrayList<String> paths = new ArrayList<>(10);
        for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            String path = LauncherPresenter.resolveDragUri(item.getUri(), item, folderView.getContext());
            if (!TextUtils.isEmpty(path) && !path.equals(folderPath)) {
                paths.add(path);
            }
        }
        if (paths.isEmpty()) {
            LogUtils.logInfo(TAG, "nothing to drop into " + folderPath);
            return false;
        }
        int actionType = event.getLocalState() != null ? 2 : 1;
        presenter.pasteDraggedFiles(paths.toArray(new String[0]), folderPath, actionType, 0);
        return true;
    }
}
