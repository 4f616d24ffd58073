package com.startapp.common;

/**
 * A failed request: its HTTP status (0 when none came back) and whether it is worth retrying.
 */
public class SDKException extends Exception {
    private final int statusCode;
    private final boolean retryable;

    /**
     * retryable is false for failures that would repeat the same way, such as a malformed URL.
     */
    public SDKException(String message, int statusCode, boolean retryable) {
        super(message);
        this.statusCode = statusCode;
        this.retryable = retryable;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isRetryable() {
        return retryable;
    }
}
