package com.jalnelin.applications.client.exceptions;

/**
 * Why an application could not be retrieved.
 */
public enum ErrorCode {
    NOT_FOUND,
    UNKNOWN
}
