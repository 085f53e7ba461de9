package media;

import android.content.Context;

import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.manager.NavigationDataManager;
import com.hihonor.filemanager.models.Clipboard;

/**
 * Keeps the file model in step when a storage volume is mounted or removed.
 */
public final class MediaStateHelper {
    private static final String TAG = "MediaStateHelper";

    private MediaStateHelper() {
    }

    /**
     * A new volume appears among the storage locations.
     */
    public static void onMediaMounted(Context context) {
        LogUtils.logInfo(TAG, "media mounted");
        NavigationDataManager.getInstance().refreshLocalItems();
    }

    /**
     * The volume at path leaves the storage locations, and a clipboard that holds files on it is
     * emptied, as those files can no longer be pasted.
     */
    public static void onMediaRemoved(Context context, String path) {
        LogUtils.logInfo(TAG, "media removed");
        NavigationDataManager.getInstance().refreshLocalItems();
        if (path == null) {
            return;
        }
        for (Object item : Clipboard.getItems()) {
            String itemPath = ((FileSystemObject) item).getPath();
            if (itemPath != null && (itemPath.equals(path) || itemPath.startsWith(path + "/"))) {
                Clipboard.clear();
                return;
            }
        }
    }
}
