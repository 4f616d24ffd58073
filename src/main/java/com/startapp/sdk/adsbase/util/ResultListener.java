/*
 * Receives one result, for example the message of a failed request.
 */
package com.startapp.sdk.adsbase.util;

public interface ResultListener<T> {
    void onResult(T result);
}
