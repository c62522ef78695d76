package com.lanlefen.exceptions;

/**
 * Unchecked error thrown when the native layer reports a value the Java side cannot map.
 */
public class FatalException extends RuntimeException {

    /**
     * Carries no message or cause, so a log shows only the type.
     */
    public FatalException() {
        super();
    }
}
