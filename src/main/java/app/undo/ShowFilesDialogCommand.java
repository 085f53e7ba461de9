/*
 * Builds one path per item and passes the paths and the items to a delete-confirmation dialog.
 */
package app.undo;

import android.app.Activity;
import android.content.Context;

import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.dialogs.DeleteConfirmDialog;
import com.hihonor.filemanager.helpers.FileUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class ShowFilesDialogCommand implements UndoManager.Command {
    private List<FileSystemObject> items;
    private FileSystemObject directory;

    public ShowFilesDialogCommand(List<FileSystemObject> list, FileSystemObject directory) {
        items = list;
        this.directory = directory;
    }

    @Override
    public void execute(Context context) {
        // items must be non-null. The array has one slot per item, and every branch below fills
        // exactly one slot.
        String[] uris = new String[items.size()];
        Iterator<FileSystemObject> iterator = items.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            FileSystemObject obj = iterator.next();
            // Without a directory, each item's own path is used. With a directory, the path is the
            // trimmed directory path plus separator plus name: if the trimmed path is
            // "/sdcard/Docs", the folder "pics" gives "/sdcard/Docs/pics/" and the file "a.txt"
            // gives "/sdcard/Docs/a.txt".
            if (directory == null) {
                uris[i++] = obj.getPath();
            } else if (obj.isFolder()) {
                uris[i++] = FileUtils.trimTrailingSlash(directory.getPath()) + File.separator + obj.name + "/";
            } else {
                uris[i++] = FileUtils.trimTrailingSlash(directory.getPath()) + File.separator + obj.name;
            }
        }
        // The dialog needs an Activity, so with any other Context nothing is shown.
        if (context instanceof Activity) {
            new DeleteConfirmDialog((Activity)context, uris, items).show();
        }
    }
}
