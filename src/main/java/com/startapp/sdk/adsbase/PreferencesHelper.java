/*
 * Reads strings from the library's private SharedPreferences file and returns the given default
 * when a key is missing.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

/**
 * Reads the library's SharedPreferences.
 */
public final class PreferencesHelper {
    public static final String PREFERENCES_NAME = "com.startapp.sdk";

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
