package com.startapp.networkTest.utils.date;

/**
 * A local date-time in parts; month runs from 1 to 12.
 */
public class DateParts {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    /**
     * From 0 to 999, as Calendar.MILLISECOND gives it.
     */
    public int millisecond;
}
