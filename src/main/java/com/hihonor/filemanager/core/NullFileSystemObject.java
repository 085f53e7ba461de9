/*
 * No-op FileSystemObject. It lists null children, opens null streams and ignores every file
 * operation, so copyDirectory stops after preparing the target and bufferedCopy returns without
 * copying. Equality and hashing are inherited unchanged.
 */
package com.hihonor.filemanager.core;

import com.hihonor.filemanager.helpers.ConflictHelper;
import app.mediafilter.ProgressListener;
import cancel.CancelSignal;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class NullFileSystemObject extends FileSystemObject {
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public List<FileSystemObject> listChildren(boolean recursive) {
        return null;
    }

    @Override
    public final void mkdir() {
    }

    @Override
    public final void mkdirs() {
    }

    @Override
    public final void moveTo(FileSystemObject target, ConflictHelper handler, CancelSignal signal, ProgressListener listener) {
    }

    @Override
    public final void rename(String newName) {
    }

    @Override
    public final void copyInto(FileSystemObject dir, ConflictHelper handler, CancelSignal signal, ProgressListener progressListener, boolean removeSpecailFSO) {
    }

    @Override
    public final void createNewFile() {
    }

    @Override
    public final InputStream openInputStream() {
        return null;
    }

    @Override
    public final OutputStream openOutputStream() {
        return null;
    }

    @Override
    public void setLastModified(long value) {
    }

    /**
     * Does nothing and never throws, so a copyTo that removes the source leaves nothing changed
     * here.
     */
    @Override
    public final void delete(CancelSignal caller, ProgressListener progressListener) {
    }
}
