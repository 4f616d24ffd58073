package com.startapp.networkTest.timesync;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;

/**
 * Asks an NTP server for the time.
 */
public class NtpClient {
    private static final Duration TIMEOUT = Duration.ofSeconds(5);
    private long ntpTime;

    /**
     * @return false when the server's time can't be had
     */
    public boolean requestTime(String host) {
        NTPUDPClient client = new NTPUDPClient();
        // Bounds each wait at 5 s so that a lost UDP answer cannot block forever.
        client.setDefaultTimeout(TIMEOUT);
        try {
            // An unknown host throws UnknownHostException, which is an IOException, so the method
            // returns false.
            TimeInfo info = client.getTime(InetAddress.getByName(host));
            info.computeDetails();
            // For example, an answer arriving at local 1000 ms with an offset of 250 ms gives 1250
            // ms.
            Long offset = info.getOffset();
            if (offset == null) {
                return false;
            }
            // The local time when the answer arrived, corrected by the server's offset.
            ntpTime = info.getReturnTime() + offset;
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            client.close();
        }
    }

    /**
     * The server's time at the moment its answer arrived.
     */
    public long getNtpTime() {
        // 0 until a request succeeds. A failed request keeps the previous value.
        return ntpTime;
    }
}
