/*
 * Runs after files are dropped onto the desktop. For actions 0 and 2, it counts the entries in the
 * desktop folder and shows an oversize dialog when the count reaches the limit. It then asks the
 * media scanner to scan each file's path. The desktop folder is the pad path in PC mode and the
 * phone path otherwise.
 */
package app.scan;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.dialogs.DropFilesOversizeDialog;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.SystemUIApplication;

import callback.ScanRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class MediaScanTask implements ScanRunnable {
    final int action;
    final Context context;
    final List files;

    MediaScanTask(int i, Context context, ArrayList arrayList) {
        this.action = i;
        this.context = context;
        this.files = arrayList;
    }

    @Override
    public final void run() {
        int i = this.action;
        // The value from getDisplayMode is used directly as the entry-count limit.
        int currentDropLimit = DeviceUtils.getDisplayMode();
        List<String> list = FileUtils.PROTECTED_NAMES;
        String str = DeviceUtils.isPcModeEnabled() ? Config.desktopPadPath : Config.desktopPhonePath;
        File file2 = new File(str);
        // Number of entries currently in the desktop folder.
        int i2 = 0;
        // A missing, non-directory or unlistable folder leaves the count at 0, so the dialog then
        // shows only when the limit is 0 or less.
        if (!file2.exists()) {
            LogUtils.logError("FileHelper", "path is not exit!");
        } else if (!file2.isDirectory()) {
            LogUtils.logError("FileHelper", "path is not directory!");
        } else {
            File[] listFiles2 = file2.listFiles();
            if (listFiles2 != null) {
                i2 = listFiles2.length;
            }
        }
        // Action 0 with 12 entries and a limit of 12 shows the dialog, while action 1 never does.
        boolean shouldShowHiDesktopDialog = ((i == 0 || i == 2) && i2 >= currentDropLimit) ? true : false;
        LogUtils.logDebug("ActionPolicyIntent", "Need to show overSize Dialog: " + shouldShowHiDesktopDialog);
        if (shouldShowHiDesktopDialog) {
            new DropFilesOversizeDialog(this.context).show();
        }
        // Each path is scanned in its own scanFile call with no MIME type or callback, whether or
        // not the dialog was shown.
        for (FileSystemObject fileSystemObject : (List<FileSystemObject>) this.files) {
            MediaScannerConnection.scanFile(SystemUIApplication.getAppContext(), new String[]{fileSystemObject.getPath()}, null, null);
        }
    }
}
