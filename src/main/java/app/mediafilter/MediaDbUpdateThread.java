/*
 * Sends a batch of paths to BackgroundMediaDBService from a background thread. The constructor
 * chosen depends on the static type of the argument. A List gives kind 0, the delete action and
 * the paths under a files extra, with folders ending in a separator. An ArrayList gives kind 1,
 * the copy action and the plain paths under dstPaths.
 */
package app.mediafilter;

import android.content.Context;
import android.content.Intent;

import com.hihonor.android.content.IntentExEx;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.tasks.BackgroundMediaDBService;
import com.hihonor.systemui.SystemUIApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaDbUpdateThread extends Thread {
    private String action;
    private Context context = SystemUIApplication.getAppContext();
    public final int kind;
    List<FileSystemObject> fsos;

    public MediaDbUpdateThread(List<FileSystemObject> fsos) {
        this.kind = 0;
        this.action = "action.totally.delete.files";
        this.fsos = fsos;
    }

    public MediaDbUpdateThread(ArrayList<FileSystemObject> fsos) {
        this.kind = 1;
        this.action = "action.paste.file.by.copy";
        this.fsos = fsos;
    }

    @Override
    public final void run() {
        int i = kind;
        if (i != 0) {
            int length = fsos.size();
            String[] dstStrArr = new String[length];
            // Each path is sent as is, with no folder separator added.
            for (int i3 = 0; i3 < length; i3++) {
                dstStrArr[i3] = fsos.get(i3).getPath();
            }
            Intent dstIntent = new Intent(context, BackgroundMediaDBService.class);
            dstIntent.setAction(action);
            dstIntent.putExtra("dstPaths", dstStrArr);
            IntentExEx.addHwFlags(dstIntent, 16);
            context.startService(dstIntent);
        } else {
            int length2 = fsos.size();
            String[] strArr = new String[length2];
            // Example: folder /s/x becomes /s/x/, while file /s/a.jpg stays unchanged.
            for (int i5 = 0; i5 < length2; i5++) {
                FileSystemObject fileSystemObject = fsos.get(i5);
                StringBuilder srcPaths = new StringBuilder();
                srcPaths.append(fileSystemObject.getPath());
                srcPaths.append(fileSystemObject.isFolder() ? File.separator : "");
                strArr[i5] = srcPaths.toString();
            }
            Intent intent = new Intent(context, BackgroundMediaDBService.class);
            intent.setAction(action);
            intent.putExtra("files", strArr);
            IntentExEx.addHwFlags(intent, 16);
            context.startService(intent);
        }
    }
}
