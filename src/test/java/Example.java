/*
 * Runs the library end to end. It starts time sync, waits for an NTP result and prints it, then
 * passes in a GPS location and prints again. Last, it sends one GET and one POST with the same
 * body to the server named by the server system property and prints both replies.
 */
import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import com.startapp.common.identity.DeviceIdentity;
import com.startapp.networkTest.SdkComponents;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;
import com.startapp.networkTest.timesync.NetworkTimeSync;
import com.startapp.sdk.adsbase.RequestBody;
import com.startapp.sdk.adsbase.http.HttpRequestConfig;
import com.startapp.sdk.adsbase.http.HttpRequester;
import com.startapp.sdk.adsbase.metrics.NetworkMetrics;
import com.startapp.sdk.device.locale.LocaleInfoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part, run under Robolectric: mvn -q test -Dtest=Example -Dserver=URL
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        SdkComponents.getTimeSync();
        // Polls at most 100 times, 100 ms apart, so it waits about 10 seconds at most before
        // printing whatever source is current.
        for (int i = 0; i < 100 && NetworkTimeSync.getTimeInfo().TimeSource != TimeSources.NTP; i++) {
            Thread.sleep(100);
        }
        print(NetworkTimeSync.getTimeInfo());
        // The one-second pause puts the GPS location after the NTP sync.
        SystemClock.sleep(1000);
        Location location = new Location("gps");
        location.setTime(System.currentTimeMillis());
        SdkComponents.getTimeSync().onGpsLocation(location);
        print(NetworkTimeSync.getTimeInfo());

        Context context = RuntimeEnvironment.getApplication();
        HttpRequester requester = new HttpRequester(context, new DeviceIdentity(context), new LocaleInfoProvider(context),
                new NetworkMetrics(), () -> HttpRequestConfig.DEFAULT);
        String server = System.getProperty("server");
        RequestBody body = new RequestBody().add("placement", "home screen").add("count", 2);
        // The body holds a space in placement, which goes out form-encoded in the GET query and as
        // plain text in the POST's JSON.
        System.out.println("GET answer: " + requester.newRequest(server).setBody(body).executeGet().body);
        System.out.println("POST answer: " + requester.newRequest(server).setBody(body).executePost());
    }

    private static void print(TimeInfo info) {
        System.out.println(info.TimeSource + " " + info.TimestampDateTime + ", drift " + info.DeviceDriftMillis + " ms");
    }
}
