/*
 * Maps file-operation codes 1 to 5 to error string resources and checks a list of
 * FileSystemObjects before an operation. checkPermissions throws ExceptionDefBySelf on the first
 * entry whose isRenamable() is false, carrying the text for code 3; null entries are skipped and
 * an empty list passes. Any element that is not a FileSystemObject makes the cast throw
 * ClassCastException.
 */
package com.hihonor.filemanager.helpers;

import android.annotation.SuppressLint;

import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class PermissionChecker {
    /**
     * Filled once in the static block with keys 1 to 5 mapped to string resource ids.
     */
    @SuppressLint({"UseSparseArrays"})
    static final HashMap<Integer, Integer> errorMessages;

    static {
        HashMap<Integer, Integer> hashMap = new HashMap<>();
        errorMessages = hashMap;
        hashMap.put(1, R.string.error_no_copy_permission);
        errorMessages.put(2, R.string.error_no_move_permission);
        errorMessages.put(3, R.string.error_no_delete_permission);
        errorMessages.put(4, R.string.error_no_read_permission);
        errorMessages.put(5, R.string.error_no_write_permission);
    }

    public static void checkPermissions(ArrayList arrayList) throws ExceptionDefBySelf {
        if (arrayList.size() > 0) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                FileSystemObject fileSystemObject = (FileSystemObject) it.next();
                if (fileSystemObject != null) {
                    String string2 = ResourceHelper.getString((Integer) errorMessages.get(3));
                    if (!fileSystemObject.isRenamable()) {
                        throw new ExceptionDefBySelf(string2);
                    }
                }
            }
        }
    }
}
