package com.hihonor.filemanager.models;

import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyAppLink;

import java.util.ArrayList;

/**
 * Clipboard for operations.
 */
public final class Clipboard {
    /**
     * Static and shared by all callers. getItems() returns this live list, not a copy.
     */
    private static ArrayList items = new ArrayList();
    private static OpType opType;

    /**
     * Clear the clipboard.
     */
    public static void clear() {
        items.clear();
    }

    /**
     * Return the list of clipboard items.
     *
     * @return list The list of item to be operated.
     */
    public static ArrayList getItems() {
        return items;
    }

    /**
     * Return the operation type.
     *
     * @return OpType The current operation type.
     */
    public static OpType getOpType() {
        return opType;
    }

    /**
     * Return true if the clipboard is empty, otherwise
     * return false.
     */
    public static boolean isEmpty() {
        return items.size() <= 0;
    }

    /**
     * Set operation item.
     */
    public static void setItem(FileSystemObject o, OpType opType) {
        // A null object is ignored, and the clipboard and operation type are left unchanged.
        if (o != null) {
            items.clear();
            items.add(o);
            Clipboard.opType = opType;
        }
    }

    /**
     * set operation items.
     */
    public static void setItems(ArrayList l, OpType opType) {
        // An empty list leaves the clipboard unchanged, and a null list throws. ProxyAppLink
        // entries are replaced in the caller's own list before it is copied in.
        if (!l.isEmpty()) {
            int idx = 0;
            for (FileSystemObject object : (ArrayList<FileSystemObject>) l) {
                if (object instanceof ProxyAppLink) {
                    l.set(idx, FileSystemObject.createObject(object.getPath()));
                }
                idx++;
            }
            items.clear();
            items.addAll(l);
            Clipboard.opType = opType;
        }
    }

    /**
     * Types of operations.
     */
    public enum OpType {
        OP_MOVE,
        OP_COPY,
        OP_DOWNLOAD,
        OP_UPLOAD,
    }
}
