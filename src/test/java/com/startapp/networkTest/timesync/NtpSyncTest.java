/*
 * Checks that NTP sync runs in the background, that a later GPS location takes over from NTP, and
 * that NtpClient fails for an unknown host. Tests run in name order, so the NTP test runs before
 * the GPS test, and both use the shared sync singleton.
 */
package com.startapp.networkTest.timesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.startapp.networkTest.SdkComponents;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Needs the NTP stand-in of stubs/ntp.sh. The GPS fix comes after the NTP sync.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NtpSyncTest {

    /**
     * Starts the shared NetworkTimeSync if needed and polls every 50 ms until it reports synced or
     * 10 seconds pass; either way it returns the last estimate.
     */
    private static TimeInfo awaitNtpSync() throws InterruptedException {
        SdkComponents.getTimeSync();
        // 10_000_000_000 ns is 10 s; nanoTime is monotonic, so changes to the wall clock cannot
        // cut the wait short.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!NetworkTimeSync.getTimeInfo().IsSynced && System.nanoTime() < end) {
            Thread.sleep(50);
        }
        return NetworkTimeSync.getTimeInfo();
    }

    @Test
    public void ntpSyncsInTheBackground() throws Exception {
        TimeInfo info = awaitNtpSync();
        assertEquals(TimeSources.NTP, info.TimeSource);
        assertTrue(info.IsSynced);
        assertTrue("drift " + info.DeviceDriftMillis, Math.abs(info.DeviceDriftMillis) < 3000);
        assertEquals(info.TimestampMillis, NetworkTimeSync.getCurrentTimeMillis());
    }

    @Test
    public void ntpThenANewerGpsFixWins() throws Exception {
        assertEquals(TimeSources.NTP, awaitNtpSync().TimeSource);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Location location = new Location("gps");
        location.setTime(1700000000000L);
        SdkComponents.getTimeSync().onGpsLocation(location);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        TimeInfo info = NetworkTimeSync.getTimeInfo();
        assertEquals(TimeSources.GPS, info.TimeSource);
        // The location's time is 1700000000000 ms and the clock then moves 5 s, so 5000 ms have
        // passed and the estimate is 1700000000000 + 5000 = 1700000005000.
        assertEquals(5000, info.MillisSinceLastSync);
        assertEquals(1700000005000L, info.TimestampMillis);
        assertEquals(1700000005000L, NetworkTimeSync.getCurrentTimeMillis());
    }

    @Test
    public void requestTimeFailsForAnUnknownHost() {
        // The .invalid top-level domain never resolves, so the lookup throws an IOException and
        // requestTime returns false.
        assertFalse(new NtpClient().requestTime("no-such-host.invalid"));
    }
}
