/*
 * Turns a list of file-system objects into full path strings under a parent directory. Folder
 * paths end with a separator.
 */
package app.undo;

import android.content.Context;

import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.helpers.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BuildPathsCommand implements UndoManager.Command {
    private FileSystemObject directory;
    /**
     * The constructor copies the caller's list into this one, so later changes to the caller's
     * list do not reach this command. A null list leaves it empty.
     */
    private ArrayList items = new ArrayList();

    public BuildPathsCommand(List<FileSystemObject> list, FileSystemObject directory) {
        if (list != null) {
            this.items.addAll(list);
        }
        this.directory = directory;
    }

    @Override
    public void execute(Context context) {
        // With no items or no directory, nothing is built.
        if (items != null && directory != null && items.size() >= 1) {
            String[] paths = new String[items.size()];
            int i = 0;
            Iterator<FileSystemObject> it = items.iterator();
            while (it.hasNext()) {
                FileSystemObject fileSystemObject = it.next();
                // Folders get a trailing separator.
                paths[i++] = FileUtils.trimTrailingSlash(directory.getUri()) + File.separator + fileSystemObject.name + (fileSystemObject.isFolder() ? File.separator : "");
            }
        }
    }
}
