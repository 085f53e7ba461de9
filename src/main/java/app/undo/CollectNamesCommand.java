/*
 * Collects each item's own path into an array sized to the item count. The caller's list is stored
 * by reference, not copied.
 */
package app.undo;

import android.content.Context;

import com.hihonor.filemanager.core.FileSystemObject;

import java.util.Iterator;
import java.util.List;

public final class CollectNamesCommand implements UndoManager.Command {
    private FileSystemObject directory;
    private List<FileSystemObject> items;

    public CollectNamesCommand(FileSystemObject directory, List<FileSystemObject> list) {
        items = list;
        this.directory = directory;
    }

    @Override
    public void execute(Context context) {
        if (items != null && directory != null && items.size() >= 1) {
            String[] paths = new String[items.size()];
            int i = 0;
            Iterator<FileSystemObject> it = items.iterator();
            while (it.hasNext()) {
                paths[i++] = it.next().getPath();
            }
        }
    }
}
