package com.hihonor.filemanager.core;

import java.io.File;

/**
 * local file wrapper that is not enabled
 */
public class PlainFile extends ProxyLocalFile {
    /**
     * Constructor to create the object of given file
     * @param file : the wrapped file
     */
    public PlainFile(File file) {
        super(file);
        // Every PlainFile, subclasses included, starts out disabled.
        this.enabled = false;
    }
}
