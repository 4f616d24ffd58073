package com.startapp.networkTest;

import com.startapp.networkTest.timesync.NetworkTimeSync;

/**
 * Holds the library's shared parts. The app may hand in its SdkConfig before first use.
 */
public final class SdkComponents {
    /**
     * Time sync is on until the app sets a config that turns it off.
     */
    private static SdkConfig config = new SdkConfig(true);
    private static NetworkTimeSync timeSync;

    public static void setConfig(SdkConfig sdkConfig) {
        config = sdkConfig;
    }

    public static SdkConfig getConfig() {
        return config;
    }

    /**
     * Synchronized so that concurrent first calls build only one NetworkTimeSync.
     */
    public static synchronized NetworkTimeSync getTimeSync() {
        if (timeSync == null) {
            timeSync = new NetworkTimeSync();
        }
        return timeSync;
    }
}
