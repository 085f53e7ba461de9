package com.hihonor.launcher.presenters;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.hihonor.common.operator.FileOperator;
import com.hihonor.filemanager.core.EmptyNode;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.helpers.GsonUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * LauncherModel
 */
public final class LauncherModel {
    private static final String TAG = "LauncherModel";

    FileOperator operator;
    Context context;
    List<String> positions;

    /**
     * Construct.
     *
     * @param context Context.
     * @param op      LauncherOperator.
     */
    public LauncherModel(Context context, FileOperator op) {
        this.context = context;
        this.operator = op;
        // Malformed JSON is only logged. positions then stays null and is replaced by an empty
        // list below.
        String json = PreferenceHelper.getString(context, "LAUNCHER_FILE_POS", "");
        try {
            positions = (List<String>) GsonUtils.fromJson(json);
        } catch (JsonSyntaxException e) {
            LogUtils.logError(TAG, "JsonSyntaxException.");
        }
        if (positions == null) {
            positions = new ArrayList<>(10);
        }
    }

    /**
     * mergeItems
     *
     * @param src  Source items.
     * @param dest Target items.
     */
    static void mergeItems(List src, List dest) {
        // Each source object takes the first entry equal to a new EmptyNode, found through indexOf
        // and so through equals; when none is left it is appended. For example, dest [A, empty, B]
        // with src [X, Y] becomes [A, X, B, Y]. src must be an ArrayList of FileSystemObject for
        // the cast to hold.
        for (FileSystemObject object : (ArrayList<FileSystemObject>) src) {
            int index = dest.indexOf(new EmptyNode());
            if (index >= 0) {
                dest.set(index, object);
            } else {
                dest.add(object);
            }
        }
    }

    /**
     * Places a file path at the given slot, filling skipped slots with empty markers.
     *
     * @param location Location.
     * @param filePath File path.
     */
    public final void placeAt(int location, String filePath) {
        // Negative slots are ignored.
        if (location < 0) {
            return;
        }
        if (location < positions.size()) {
            if (!positions.get(location).equalsIgnoreCase("empty://")) {
                return;
            }
            positions.set(location, filePath);
        } else {
            // Past the end, gaps are padded with markers first. For example, a size of 2 and
            // location 5 adds markers at 2, 3 and 4 and the path at 5.
            for (int index2 = positions.size(); index2 < location; index2++) {
                positions.add("empty://");
            }
            positions.add(filePath);
        }
    }
}
