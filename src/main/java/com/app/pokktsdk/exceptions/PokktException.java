/*
 * Carries a message and optionally a cause.
 */
package com.app.pokktsdk.exceptions;

/**
 * The SDK's checked exception; its message is what callers report.
 */
public class PokktException extends Exception {

    public PokktException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception for stack traces.
     */
    public PokktException(String message, Throwable cause) {
        super(message, cause);
    }
}
