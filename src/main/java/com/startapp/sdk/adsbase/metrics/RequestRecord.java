/*
 * Holds the time a request started; finish logs its method, URL, duration in milliseconds and,
 * when it failed, the status code.
 */
package com.startapp.sdk.adsbase.metrics;

import android.os.SystemClock;
import android.util.Log;

import com.startapp.common.SDKException;

/**
 * One request, from its start until finish logs it.
 */
public class RequestRecord {
    /**
     * The tag is NetworkMetrics' name, so these timings are logged under that class.
     */
    private static final String TAG = NetworkMetrics.class.getSimpleName();
    private final long startElapsed;

    RequestRecord(long startElapsed) {
        this.startElapsed = startElapsed;
    }

    public void finish(String method, String url, SDKException error) {
        // Both readings come from elapsedRealtime, so the difference is the request's duration.
        long millis = SystemClock.elapsedRealtime() - startElapsed;
        Log.i(TAG, method + " " + url + " in " + millis + " ms" + (error == null ? "" : ", failed with status " + error.getStatusCode()));
    }
}
