/*
 * Tells BackgroundMediaDBService about moved files by building parallel source and destination
 * path arrays and starting the service from a background thread. Each constructor fixes kind,
 * action and the type of target. Kind 0 is a paste by move into a FileSystemObject folder, kind 1
 * restores trash entries to a list of destinations, and kind 2 moves into the recycle folder given
 * as a path string. run switches on kind, casts target to the matching type and sends the arrays
 * as sourcePaths and dstPaths extras. In every kind, folder source paths end with a separator.
 */
package app.mediafilter;

import android.content.Context;
import android.content.Intent;

import com.hihonor.android.content.IntentExEx;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyLocalFile;
import com.hihonor.filemanager.tasks.BackgroundMediaDBService;
import com.hihonor.systemui.SystemUIApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaDbMoveThread extends Thread {
    private String action;
    private Context context;
    /**
     * 0, 1 or 2, set by the constructor and read once by run.
     */
    public final int kind;
    List<FileSystemObject> sources;
    /**
     * Holds a FileSystemObject, a List of FileSystemObject or a String depending on kind; run
     * casts it without checking.
     */
    Object target;

    public MediaDbMoveThread(List<FileSystemObject> sources, FileSystemObject target) {
        this.kind = 0;
        this.context = SystemUIApplication.getAppContext();
        this.action = "action.paste.file.by.move";
        this.sources = sources;
        this.target = target;
    }

    public MediaDbMoveThread(List<FileSystemObject> sources, ArrayList<FileSystemObject> target) {
        this.kind = 1;
        this.context = SystemUIApplication.getAppContext();
        this.action = "action.recover.files.from.trash";
        this.sources = sources;
        this.target = target;
    }

    public MediaDbMoveThread(List<FileSystemObject> sources) {
        this.kind = 2;
        StringBuilder sb = new StringBuilder();
        sb.append(Config.recyclePath);
        sb.append(File.separator);
        // The recycle path ends in a separator so that run can append each name directly.
        this.target = sb.toString();
        this.context = SystemUIApplication.getAppContext();
        this.action = "action.paste.file.by.move";
        this.sources = sources;
    }

    @Override
    public final void run() {
        int i = this.kind;
        if (i == 0) {
            FileSystemObject dest = (FileSystemObject) this.target;
            String destParentPath = dest.getPath();
            int length = this.sources.size();
            String[] dstPaths3 = new String[length];
            String[] srcPaths = new String[length];
            // Example: destination /d with folder source /s/x gives source /s/x/ and destination
            // /d/x. A null entry leaves both slots null.
            for (int i3 = 0; i3 < length; i3++) {
                FileSystemObject src2 = this.sources.get(i3);
                if (src2 != null) {
                    StringBuilder src2str = new StringBuilder();
                    src2str.append(src2.getPath());
                    src2str.append(src2.isFolder() ? File.separator : "");
                    srcPaths[i3] = src2str.toString();
                    StringBuilder dstStr = new StringBuilder(destParentPath);
                    // Each destination is built from the destination path plus a separator and the
                    // source's getName.
                    dstStr.append(File.separator);
                    dstStr.append(src2.getName());
                    dstPaths3[i3] = dstStr.toString();
                }
            }
            Intent moveIntent = new Intent(this.context, BackgroundMediaDBService.class);
            moveIntent.setAction(this.action);
            moveIntent.putExtra("sourcePaths", srcPaths);
            // Only the side that lives on a proxied local file needs a media update.
            if (!(this.sources.get(0) instanceof ProxyLocalFile)) {
                if (!(this.target instanceof ProxyLocalFile)) {
                    return;
                }
                moveIntent.putExtra("which_part_to_perform_to_media", 2);
            } else if (!(this.target instanceof ProxyLocalFile)) {
                moveIntent.putExtra("which_part_to_perform_to_media", 1);
            }
            moveIntent.putExtra("dstPaths", dstPaths3);
            IntentExEx.addHwFlags(moveIntent, 16);
            this.context.startService(moveIntent);
        } else if (i == 1) {
            // Sources and targets are paired by index and the loop runs over the target count, so
            // sources needs at least that many entries. The trailing separator follows the
            // destination's isFolder, not the source's.
            List<FileSystemObject> dstfsos = (List) this.target;
            int length2 = dstfsos.size();
            String[] dstPaths4 = new String[length2];
            String[] srcPaths2 = new String[length2];
            for (int i2 = 0; i2 < length2; i2++) {
                FileSystemObject dstfso = dstfsos.get(i2);
                StringBuilder srcStr = new StringBuilder();
                srcStr.append(this.sources.get(i2).getPath());
                srcStr.append(dstfso.isFolder() ? File.separator : "");
                srcPaths2[i2] = srcStr.toString();
                dstPaths4[i2] = dstfso.getPath();
            }
            Intent intent = new Intent(this.context, BackgroundMediaDBService.class);
            intent.setAction(this.action);
            intent.putExtra("sourcePaths", srcPaths2);
            intent.putExtra("dstPaths", dstPaths4);
            IntentExEx.addHwFlags(intent, 16);
            this.context.startService(intent);
        } else if (i == 2) {
            String recyleBinPath = (String) this.target;
            int mediaLength = this.sources.size();
            String[] mediaSrcPaths = new String[mediaLength];
            String[] mediaDstPaths = new String[mediaLength];
            for (int i5 = 0; i5 < mediaLength; i5++) {
                FileSystemObject mediaFsoSrc = this.sources.get(i5);
                StringBuilder mediaSrcPathStr = new StringBuilder();
                mediaSrcPathStr.append(mediaFsoSrc.getPath());
                mediaSrcPathStr.append(mediaFsoSrc.isFolder() ? File.separator : "");
                mediaSrcPaths[i5] = mediaSrcPathStr.toString();
                // Example: with recycle path R/ and a file named a.jpg, the destination is
                // R/a.jpg; no separator is added here because the constructor already did.
                mediaDstPaths[i5] = recyleBinPath + mediaFsoSrc.getName();
            }
            Intent recycleIntent = new Intent(this.context, BackgroundMediaDBService.class);
            recycleIntent.setAction(this.action);
            recycleIntent.putExtra("sourcePaths", mediaSrcPaths);
            recycleIntent.putExtra("dstPaths", mediaDstPaths);
            IntentExEx.addHwFlags(recycleIntent, 16);
            this.context.startService(recycleIntent);
        }
    }
}
