package com.hihonor.common.operator;

import com.hihonor.filemanager.core.EmptyNode;
import com.hihonor.filemanager.core.FileSystemObject;

import hashing.CacheKeys;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The desktop's file list in slot order and the selection on it. Selected items carry the
 * selected flag that the adapter draws; the focus is the slot last selected.
 */
public final class FileOperator {
    private List<FileSystemObject> files;

    private final TreeSet<Integer> selected = new TreeSet<>();

    private int focusIndex = -1;

    /**
     * Replaces the list. Items whose URI was selected before stay selected at their new slots.
     */
    public void setFiles(List<FileSystemObject> list) {
        Set<String> selectedUris = new HashSet<>();
        for (FileSystemObject file : getSelectedItems()) {
            selectedUris.add(file.getUri());
        }
        files = list != null ? list : new ArrayList<>(10);
        selected.clear();
        for (int i = 0; i < files.size(); i++) {
            FileSystemObject file = files.get(i);
            boolean isSelected = isValidIndex(i) && selectedUris.contains(file.getUri());
            file.setSelected(isSelected);
            if (isSelected) {
                selected.add(i);
            }
        }
        if (!selected.contains(focusIndex)) {
            focusIndex = selected.isEmpty() ? -1 : selected.last();
        }
    }

    public List<FileSystemObject> getFiles() {
        return files != null ? files : new ArrayList<>(10);
    }

    /**
     * The files in slot order, as the view shows them; the key names the desktop asking.
     */
    public List<FileSystemObject> getSortedFiles(CacheKeys key) {
        return getFiles();
    }

    public int getFileCount() {
        return getFiles().size();
    }

    public FileSystemObject getFileAt(int index) {
        return index >= 0 && index < getFileCount() ? files.get(index) : null;
    }

    /**
     * Busy until the first file list is set: there is nothing to select or act on yet.
     */
    public boolean isBusy() {
        return files == null;
    }

    /**
     * True for a slot that holds a file rather than an empty placeholder.
     */
    public boolean isValidIndex(int index) {
        FileSystemObject file = getFileAt(index);
        return file != null && !(file instanceof EmptyNode);
    }

    /**
     * Selects only this slot and moves the focus to it.
     */
    public void select(int index) {
        if (!isValidIndex(index)) {
            return;
        }
        clearSelection();
        mark(index, true);
        focusIndex = index;
    }

    /**
     * Ctrl+click: takes the slot out of the selection, or adds it when it was not selected.
     */
    public void deselect(int index) {
        if (!isValidIndex(index)) {
            return;
        }
        mark(index, !selected.contains(index));
        focusIndex = index;
    }

    public void selectAll() {
        for (int i = 0; i < getFileCount(); i++) {
            if (isValidIndex(i)) {
                mark(i, true);
            }
        }
    }

    public void clearSelection() {
        for (int index : new ArrayList<>(selected)) {
            mark(index, false);
        }
        focusIndex = -1;
    }

    /**
     * Replaces the selection with these slots (a frame selection); the last one takes the focus.
     */
    public void setSelection(ArrayList<Integer> positions) {
        clearSelection();
        for (Integer index : positions) {
            if (index != null && isValidIndex(index)) {
                mark(index, true);
                focusIndex = index;
            }
        }
    }

    public boolean isSelected(int index) {
        return selected.contains(index);
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public int getSelectionCount() {
        return selected.size();
    }

    public int getSelectedCount() {
        return getSelectionCount();
    }

    public boolean isSelectionEmpty() {
        return selected.isEmpty();
    }

    public boolean isSingleSelection() {
        return selected.size() == 1;
    }

    /**
     * The first selected item in slot order, or null.
     */
    public FileSystemObject getSelectedItem() {
        return selected.isEmpty() ? null : getFileAt(selected.first());
    }

    public ArrayList<FileSystemObject> getSelectedItems() {
        ArrayList<FileSystemObject> items = new ArrayList<>(10);
        for (int index : selected) {
            FileSystemObject file = getFileAt(index);
            if (file != null) {
                items.add(file);
            }
        }
        return items;
    }

    public TreeSet<Integer> getSelectedPositions() {
        return new TreeSet<>(selected);
    }

    /**
     * The names already used on the desktop, so new or pasted items can avoid them.
     */
    public ArrayList<String> getCurrentDir() {
        ArrayList<String> names = new ArrayList<>(10);
        for (FileSystemObject file : getFiles()) {
            if (!(file instanceof EmptyNode)) {
                names.add(file.name);
            }
        }
        return names;
    }

    private void mark(int index, boolean isSelected) {
        FileSystemObject file = getFileAt(index);
        if (file != null) {
            file.setSelected(isSelected);
        }
        if (isSelected) {
            selected.add(index);
        } else {
            selected.remove(index);
        }
    }
}
