/*
 * Unchecked exception for a failed application lookup that always carries an ErrorCode. Callers
 * such as the example catch it and turn the code into a failure result. Instances come only from
 * the two create factories, which differ only in whether a cause is attached.
 */
package com.jalnelin.applications.client.exceptions;

import com.google.common.base.Preconditions;

/**
 * Thrown when an application could not be retrieved from the service; carries the
 * {@link ErrorCode} that says why.
 */
public class ApplicationRetrievalFailedException extends RuntimeException {

    private final ErrorCode errorCode;

    private ApplicationRetrievalFailedException(
        final String message,
        final Throwable cause,
        final ErrorCode errorCode) {

        super(message, cause);
        // A null error code throws NullPointerException here, so getErrorCode never returns null.
        this.errorCode = Preconditions.checkNotNull(errorCode);
    }

    public static ApplicationRetrievalFailedException create(final String message, final ErrorCode errorCode) {
        return new ApplicationRetrievalFailedException(message, null, errorCode);
    }

    public static ApplicationRetrievalFailedException create(
        final String message,
        final Throwable cause,
        final ErrorCode errorCode) {

        return new ApplicationRetrievalFailedException(message, cause, errorCode);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
