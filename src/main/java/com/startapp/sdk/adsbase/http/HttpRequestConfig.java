/*
 * Immutable settings that control how HttpRequester sends requests: whether to use gzip, which GET
 * statuses are not retried, and whether to leave out the device id.
 */
package com.startapp.sdk.adsbase.http;

import java.util.Set;

/**
 * How HttpRequester sends its requests.
 */
public class HttpRequestConfig {
    /**
     * The default uses gzip, retries every failing status and sends the device id.
     */
    public static final HttpRequestConfig DEFAULT = new HttpRequestConfig(true, null, false);

    private final boolean gzipEnabled;
    private final Set<Integer> noRetryStatusCodes;
    private final boolean deviceIdDisabled;

    public HttpRequestConfig(boolean gzipEnabled, Set<Integer> noRetryStatusCodes, boolean deviceIdDisabled) {
        this.gzipEnabled = gzipEnabled;
        this.noRetryStatusCodes = noRetryStatusCodes;
        this.deviceIdDisabled = deviceIdDisabled;
    }

    public boolean isGzipEnabled() {
        return gzipEnabled;
    }

    /** The GET statuses that are not retried; null retries them all. */
    public Set<Integer> getNoRetryStatusCodes() {
        return noRetryStatusCodes;
    }

    public boolean isDeviceIdDisabled() {
        return deviceIdDisabled;
    }
}
