/*
 * Starts timing a request on the elapsed-realtime clock, which changes to the wall clock do not
 * affect.
 */
package com.startapp.sdk.adsbase.metrics;

import android.os.SystemClock;

/**
 * Times each request.
 */
public class NetworkMetrics {

    public RequestRecord startRequest() {
        return new RequestRecord(SystemClock.elapsedRealtime());
    }
}
