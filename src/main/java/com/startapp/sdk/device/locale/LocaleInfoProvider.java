/*
 * Reads the device's locale list and gives it as comma-separated BCP 47 language tags for the
 * Accept-Language header.
 */
package com.startapp.sdk.device.locale;

import android.content.Context;

/**
 * The device's locales, for the Accept-Language header.
 */
public class LocaleInfoProvider {
    private final Context context;

    public LocaleInfoProvider(Context context) {
        this.context = context;
    }

    public LocaleInfo getLocaleInfo() {
        // The locales are read again on each call, so a configuration change is picked up;
        // Configuration.getLocales needs API level 24 or newer.
        return new LocaleInfo(context.getResources().getConfiguration().getLocales().toLanguageTags());
    }

    public static class LocaleInfo {
        private final String acceptLanguage;

        LocaleInfo(String acceptLanguage) {
            this.acceptLanguage = acceptLanguage;
        }

        /** The language tags in order, e.g. "fr-FR,en-US". */
        public String getAcceptLanguage() {
            return acceptLanguage;
        }
    }
}
