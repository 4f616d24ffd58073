/*
 * Supplies a value each time get is called, for example the HttpRequestConfig in force.
 */
package com.startapp.sdk.adsbase.util;

public interface Provider<T> {
    T get();
}
