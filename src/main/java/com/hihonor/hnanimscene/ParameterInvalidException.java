package com.hihonor.hnanimscene;

/**
 * An animation scene's parameter XML is missing, empty or holds a value of the wrong type.
 */
public class ParameterInvalidException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParameterInvalidException(String message) {
        super(message);
    }
}
