package com.iab.omid.library.startapp;

import com.startapp.networkTest.utils.date.DateParts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a timestamp in the default time zone.
 */
public final class DateFormatter {

    /** The local date-time in the form Tableau reads, e.g. "2026-12-12 18:58:46". */
    public static String toTableau(long millis) {
        // A new formatter on each call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** The local date-time in ISO 8601 with its offset, e.g. "2026-12-12T18:58:46.123+05:30". */
    public static String toDateTime(long millis) {
        // XXX writes "Z" for a zero offset instead of "+00:00".
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(new Date(millis));
    }

    public static DateParts toDateParts(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        DateParts parts = new DateParts();
        parts.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January (0) becomes 1. The fields follow the default
        // time zone at the time of the call.
        parts.month = calendar.get(Calendar.MONTH) + 1;
        parts.day = calendar.get(Calendar.DAY_OF_MONTH);
        parts.hour = calendar.get(Calendar.HOUR_OF_DAY);
        parts.minute = calendar.get(Calendar.MINUTE);
        parts.second = calendar.get(Calendar.SECOND);
        parts.millisecond = calendar.get(Calendar.MILLISECOND);
        return parts;
    }
}
