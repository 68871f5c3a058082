package com.jalnelin.applications.client.query;

import com.google.common.base.Preconditions;
import com.jalnelin.applications.client.exceptions.ErrorCode;
import com.jalnelin.applications.client.model.internal.Application;

import java.util.Optional;

/**
 * Result of a {@link Query} against an application configuration service.
 *
 */
public class Result {
    
    /**
     * The application that was found on success.
     */
    private final Optional<Application> application;
    /**
     * Error code if unsuccessful.
     */
    private final Optional<ErrorCode> errorCode;
    
    /**
     * Private constructor just checks that we have one of application or errorCode defined.
     * @param application
     * @param errorCode
     */
    private Result(final Optional<Application> application, final Optional<ErrorCode> errorCode) {
        this.application = Preconditions.checkNotNull(application);
        this.errorCode = Preconditions.checkNotNull(errorCode);

        // Exactly one of the two must be present. Both present or both empty throws
        // IllegalArgumentException, so a caller can branch on either Optional alone.
        Preconditions.checkArgument(application.isPresent() ^ errorCode.isPresent());
    }

    /**
     * Create a successful result with a found application object.
     * @param application the application
     * @return the result wrapper
     */
    public static Result success(Application application) {
        // Optional.of rejects a null application with NullPointerException, so a success always
        // carries a value.
        return new Result(Optional.of(application), Optional.<ErrorCode>empty());
    }

    /**
     * Create an unsuccessful result with an error code.
     * @param errorCode the error code
     * @return the result wrapper
     */
    public static Result failure(ErrorCode errorCode) {
        // A null error code likewise fails here, rather than producing a result with neither
        // value.
        return new Result(Optional.<Application>empty(), Optional.of(errorCode));
    }

    /**
     * Get the single result application object, assuming one was retrieved.
     * @return the result object as an optional
     */
    public Optional<Application> getSingleResult() {
        return this.application;
    }

    /**
     * Get the error code, assuming that is what happened.
     * @return the error code
     */
    public Optional<ErrorCode> getErrorCode() {
        return errorCode;
    }
}
