package com.startapp.networkTest.data;

import com.startapp.networkTest.enums.TimeSources;
import com.startapp.networkTest.utils.date.DateParts;

/**
 * One time estimate, as NetworkTimeSync.getTimeInfo fills it, with its local date parts.
 */
public class TimeInfo extends DateParts {
    public boolean IsSynced;
    public long DeviceDriftMillis;
    public long MillisSinceLastSync;
    public TimeSources TimeSource;
    public String TimestampTableau;
    public String TimestampDateTime;
    /**
     * Hours from UTC; DeviceClockTest expects 5.5 in Asia/Kolkata.
     */
    public float TimestampOffset;
    public long TimestampMillis;
}
