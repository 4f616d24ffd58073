package com.startapp.common.identity;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's identity, sent with each request unless the config turns it off.
 */
public class DeviceIdentity {
    private final Context context;

    public DeviceIdentity(Context context) {
        this.context = context;
    }

    public IdInfo getIdInfo() {
        // ANDROID_ID is read anew on each call. Settings.Secure.getString gives null when the
        // setting is absent.
        return new IdInfo(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static class IdInfo {
        private final String id;

        IdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
