package com.startapp.sdk.adsbase.infoevents;

import android.content.Context;
import android.util.Log;

/**
 * An error to report. It is logged; the event service that would collect it is not rebuilt.
 */
public class InfoEvent {
    private static final String TAG = InfoEvent.class.getSimpleName();
    private final Throwable error;

    public InfoEvent(Throwable error) {
        this.error = error;
    }

    public void report(Context context) {
        // The context must not be null. The stack trace is logged at warn level.
        Log.w(TAG, "error in " + context.getPackageName(), error);
    }
}
