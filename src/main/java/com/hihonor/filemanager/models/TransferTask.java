/*
 * Plain holder for one transfer job: operation type, destination object, file list, and an integer
 * status that starts at 0 and that markCompleted sets to 2.
 */
package com.hihonor.filemanager.models;

import com.hihonor.filemanager.core.FileSystemObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer task.
 */
public final class TransferTask {
    private Clipboard.OpType opType;
    private FileSystemObject dst;
    private List<FileSystemObject> files;
    private int status;

    public FileSystemObject getDst() {
        return dst;
    }

    public Clipboard.OpType getOpType() {
        return opType;
    }

    public List<FileSystemObject> getFiles() {
        return files;
    }

    public int getStatus() {
        return status;
    }

    public void setDst(FileSystemObject fileObject) {
        this.dst = fileObject;
    }

    public void setOpType(Clipboard.OpType opType) {
        this.opType = opType;
    }

    /**
     * Keeps the passed list itself, so later changes by the caller show through getFiles.
     */
    public void setFiles(ArrayList arrayList) {
        this.files = arrayList;
    }

    /**
     * Set task to completed.
     */
    public void markCompleted() {
        this.status = 2;
    }

}
