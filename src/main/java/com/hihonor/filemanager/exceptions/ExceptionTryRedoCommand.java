/*
 * Checked exception carrying only a message; the constructor leaves the destination directory and
 * source node fields null.
 */
package com.hihonor.filemanager.exceptions;

public class ExceptionTryRedoCommand extends Exception {
    private static final long serialVersionUID = 5900809383615958750L;
    String mDstDir;
    String[] mSrcNodes;

    public ExceptionTryRedoCommand(String message) {
        super(message);
    }
}
