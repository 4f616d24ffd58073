/*
 * Keeps a corrected wall-clock time by pairing a time reading from an NTP query or a GPS fix with
 * the monotonic SystemClock.elapsedRealtime() value taken at that moment, then adding the elapsed
 * time since. The NTP query runs in a background task, started from the constructor when config
 * enables it, and again from the static getters when no reading exists or the NTP one is old. The
 * static getters, working on the instance from SdkComponents, prefer a GPS fix newer than the NTP
 * sync, then NTP, then the device clock. GPS and NTP pairs are written and read under the class
 * lock.
 */
package com.startapp.networkTest.timesync;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.iab.omid.library.startapp.DateFormatter;
import com.startapp.networkTest.SdkComponents;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;
import com.startapp.networkTest.threads.ThreadManager;
import com.startapp.networkTest.utils.date.DateParts;

import java.util.TimeZone;

public class NetworkTimeSync {
    private static final String TAG = "b";
    private boolean syncing = false;
    private long lastAttemptTime;
    private boolean ntpSynced = false;
    private boolean gpsSynced = false;
    private long syncElapsedTime = -1;
    private long ntpTimeMillis = -1;
    private long gpsFixElapsed = -1;
    private long gpsTimeMillis = -1;
    private NtpClient ntpClient = new NtpClient();

    public NetworkTimeSync() {
        if(SdkComponents.getConfig().isTimeSyncEnabled()) {
            startSync();
        }
    }

    private void startSync() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new NtpSyncTask().execute();
        } else {
            new NtpSyncTask().executeOnExecutor(ThreadManager.getInstance().getExecutor());
        }
    }

    private void refreshIfStale() {
        if(SdkComponents.getConfig().isTimeSyncEnabled()) {
            // Throttles retries: a new query starts only when none is running and more than 30,000
            // ms of elapsedRealtime have passed since lastAttemptTime, which is set only when
            // requestTime returns false.
            if (!syncing && SystemClock.elapsedRealtime() - lastAttemptTime > 30000L) {
                startSync();
            }
        }
    }

    final class NtpSyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected final void onPreExecute() {
            syncing = true;
        }

        @Override
        protected final Void doInBackground(Void... arg) {
            try {
                if (ntpClient.requestTime("0.de.pool.ntp.org")) {

                    long ntpTime = ntpClient.getNtpTime();
                    // Readings outside these bounds are dropped, so ntpSynced stays as it was and
                    // any previous pair keeps being used.
                    if (ntpTime > 1458564533202L && ntpTime < 3468524400000L) {
                        // Each pair is written and read under the class lock.
                        synchronized (NetworkTimeSync.class) {
                            // The elapsed time is taken right after the reply so later callers can
                            // age ntpTime by adding elapsedRealtime() minus this value.
                            syncElapsedTime = SystemClock.elapsedRealtime();
                            ntpTimeMillis = ntpTime;

                            ntpSynced = true;
                        }
                    }
                } else {
                    lastAttemptTime = SystemClock.elapsedRealtime();
                }
            } catch (Exception e) {
                // a failed sync leaves the device clock in use
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            syncing = false;
        }
    }

    public static synchronized TimeInfo getTimeInfo() {
        NetworkTimeSync s = SdkComponents.getTimeSync();

        long tstamp = 0;

        TimeInfo time = new TimeInfo();
        time.IsSynced = s.ntpSynced || s.gpsSynced;

        // A GPS fix wins only if it was recorded after the last NTP sync; because syncElapsedTime
        // starts at -1, any fix beats a missing NTP reading.
        if (s.gpsSynced && s.gpsFixElapsed > s.syncElapsedTime) {
            // Example: gpsTimeMillis 1,000,000 with the fix at elapsed 500 and now at elapsed 800
            // gives tstamp 1,000,300 and MillisSinceLastSync 300.
            tstamp = s.gpsTimeMillis + (SystemClock.elapsedRealtime() - s.gpsFixElapsed);
            // Positive drift means the device clock is ahead of the estimate.
            time.DeviceDriftMillis = (System.currentTimeMillis() - tstamp);
            time.MillisSinceLastSync = tstamp - s.gpsTimeMillis;
            time.TimeSource = TimeSources.GPS;

            // 28,800,000 ms is eight hours; past that a new NTP query is requested, still subject
            // to refreshIfStale's own checks.
            if (SystemClock.elapsedRealtime() - s.syncElapsedTime > 28800000L) {
                s.refreshIfStale();
            }
        } else if (s.ntpSynced) {
            if (SystemClock.elapsedRealtime() - s.syncElapsedTime > 28800000L) {
                s.refreshIfStale();
            }
            tstamp = s.ntpTimeMillis + (SystemClock.elapsedRealtime() - s.syncElapsedTime);
            time.DeviceDriftMillis = (System.currentTimeMillis() - tstamp);
            time.MillisSinceLastSync = tstamp - s.ntpTimeMillis;
            time.TimeSource = TimeSources.NTP;
        } else {
            s.refreshIfStale();
            tstamp = System.currentTimeMillis();
            time.TimeSource = TimeSources.Device;
        }

        time.TimestampTableau = DateFormatter.toTableau(tstamp);
        time.TimestampDateTime = DateFormatter.toDateTime(tstamp);
        // Converts the zone offset from milliseconds to hours, e.g. 19,800,000 ms becomes 5.5.
        time.TimestampOffset = TimeZone.getDefault().getOffset(tstamp) / 1000f / 60f / 60f;
        time.TimestampMillis = tstamp;
        DateParts parts = DateFormatter.toDateParts(tstamp);
        time.year = parts.year;
        time.month = parts.month;
        time.day = parts.day;
        time.hour = parts.hour;
        time.minute = parts.minute;
        time.second = parts.second;
        time.millisecond = parts.millisecond;

        return time;
    }


    /**
     * Same source choice and arithmetic as getTimeInfo, returning only the timestamp.
     */
    public static synchronized long getCurrentTimeMillis() {
        NetworkTimeSync s = SdkComponents.getTimeSync();
        if (s.gpsSynced && s.gpsFixElapsed > s.syncElapsedTime) {
            if (SystemClock.elapsedRealtime() - s.syncElapsedTime > 28800000L) {
                s.refreshIfStale();
            }
            return s.gpsTimeMillis + (SystemClock.elapsedRealtime() - s.gpsFixElapsed);
        } else if (s.ntpSynced) {
            if (SystemClock.elapsedRealtime() - s.syncElapsedTime > 28800000L) {
                s.refreshIfStale();
            }
            return s.ntpTimeMillis + (SystemClock.elapsedRealtime() - s.syncElapsedTime);
        } else {
            s.refreshIfStale();
            return System.currentTimeMillis();
        }
    }

    /**
     * Stores the fix's time together with the elapsed time of this call, not of the fix itself, so
     * later reads age it from the moment it was handed in.
     */
    public final void onGpsLocation(Location gpsLocation) {

        synchronized (NetworkTimeSync.class) {
            this.gpsTimeMillis = gpsLocation.getTime();
            this.gpsFixElapsed = SystemClock.elapsedRealtime();
            gpsSynced = true;
        }
    }
}
