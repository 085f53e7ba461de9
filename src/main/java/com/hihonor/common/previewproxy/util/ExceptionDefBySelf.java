package com.hihonor.common.previewproxy.util;

/**
 * A file operation failure whose message is already the text shown to the user.
 */
public class ExceptionDefBySelf extends Exception {
    private static final long serialVersionUID = 1L;

    public ExceptionDefBySelf(String message) {
        super(message);
    }
}
