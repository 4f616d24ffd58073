/*
 * Checks that with time sync off, the estimate comes from the device clock and is not synced. It
 * also checks that each formatted field and date part matches that instant in the default time
 * zone, which is set here to Asia/Kolkata.
 */
package com.startapp.networkTest.timesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.startapp.networkTest.SdkComponents;
import com.startapp.networkTest.SdkConfig;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceClockTest {

    @Test
    public void withoutSyncTheDeviceClockIsUsedInTheLocalZone() {
        // The config and the default time zone are process-wide statics, so both must be set
        // before getTimeInfo reads them.
        SdkComponents.setConfig(new SdkConfig(false));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        TimeInfo info = NetworkTimeSync.getTimeInfo();
        assertEquals(TimeSources.Device, info.TimeSource);
        assertFalse(info.IsSynced);

        ZonedDateTime local = Instant.ofEpochMilli(info.TimestampMillis).atZone(ZoneId.of("Asia/Kolkata"));
        // Kolkata is UTC+5:30 with no daylight saving, so the offset is exactly 5.5 hours at any
        // instant.
        assertEquals(5.5f, info.TimestampOffset, 0f);
        assertEquals(local.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), info.TimestampTableau);
        assertEquals(local.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx")), info.TimestampDateTime);
        // month runs from 1 to 12, as in LocalDateTime; milliseconds are multiplied by 1,000,000
        // to get nanoseconds, so 123 ms gives 123000000 ns.
        assertEquals(local.toLocalDateTime(), LocalDateTime.of(info.year, info.month, info.day, info.hour, info.minute,
                info.second, info.millisecond * 1000000));
    }
}
