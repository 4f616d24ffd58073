/*
 * Immutable app settings with a single flag, set at construction: whether network time sync runs.
 */
package com.startapp.networkTest;

/**
 * The settings that the app chooses.
 */
public class SdkConfig {
    private final boolean timeSyncEnabled;

    public SdkConfig(boolean timeSyncEnabled) {
        this.timeSyncEnabled = timeSyncEnabled;
    }

    public boolean isTimeSyncEnabled() {
        return timeSyncEnabled;
    }
}
