/*
 * Runs HttpRequester against a local MockWebServer and checks what is sent and what comes back.
 * The tests cover query and header building with an unzipped reply, gzipped JSON for POST, retries
 * that carry their own retry number, and a no-retry list that stops GET but not POST.
 */
package com.startapp.sdk.adsbase.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.provider.Settings;

import com.startapp.common.http.HttpUtils;
import com.startapp.common.identity.DeviceIdentity;
import com.startapp.sdk.adsbase.PreferencesHelper;
import com.startapp.sdk.adsbase.RequestBody;
import com.startapp.sdk.adsbase.metrics.NetworkMetrics;
import com.startapp.sdk.adsbase.util.GzipUtils;
import com.startapp.sdk.device.locale.LocaleInfoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpRequestConfig config = HttpRequestConfig.DEFAULT;
    /**
     * The lambda reads config each time it is called, so a test that reassigns the field changes
     * the config before it sends.
     */
    private final HttpRequester requester = new HttpRequester(context, new DeviceIdentity(context),
            new LocaleInfoProvider(context), new NetworkMetrics(), () -> config);

    private RequestBuilder request(String path) {
        // Every request carries q=a b&c and n=1, which test the form encoding of a space and an
        // ampersand.
        return requester.newRequest(server.url(path).toString()).setBody(new RequestBody().add("q", "a b&c").add("n", 1));
    }

    @Test
    public void getSendsQueryAndHeadersAndUnzipsTheAnswer() throws Exception {
        // The id holds a / and a space, so the expected header id%2F1+2 shows that the device-id
        // header is URL-encoded.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "id/1 2");
        RuntimeEnvironment.setQualifiers("fr-rFR");
        // The User-Agent is read from the library's preferences, under the key User-Agent.
        context.getSharedPreferences(PreferencesHelper.PREFERENCES_NAME, 0).edit().putString("User-Agent", "agent/1").commit();
        server.enqueue(new MockResponse().setBody(new Buffer().write(GzipUtils.compress("ad".getBytes())))
                .setHeader("Content-Encoding", "gzip").setHeader("Content-Type", "text/plain"));

        HttpUtils.Response response = request("/ads?x=1").executeGet();

        RecordedRequest sent = server.takeRequest();
        // The body's pairs follow the path's own query, x=1, after an &, and retry=0 marks the
        // first call.
        assertEquals("/ads?x=1&q=a+b%26c&n=1&retry=0", sent.getPath());
        assertEquals("id%2F1+2", sent.getHeader("device-id"));
        assertEquals("fr-FR", sent.getHeader("Accept-Language"));
        assertEquals("agent/1", sent.getHeader("User-Agent"));
        assertEquals("ad", response.body);
        assertEquals("text/plain", response.contentType);
    }

    @Test
    public void postSendsGzippedJson() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));

        assertEquals("ok", request("/ads").executePost());

        RecordedRequest sent = server.takeRequest();
        assertEquals("gzip", sent.getHeader("Content-Encoding"));
        // The expected text keeps the keys in the order they were added, with retry last.
        assertEquals("{\"q\":\"a b&c\",\"n\":1,\"retry\":0}",
                Okio.buffer(Okio.source(new GZIPInputStream(sent.getBody().inputStream()))).readUtf8());
    }

    @Test
    public void getRetriesWithTheRetryNumber() throws Exception {
        // Two 503 replies and then a success: with three calls allowed, the third one succeeds,
        // and the paths carry retry=0, 1 and 2.
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setBody("ad"));

        assertEquals("ad", request("/ads").setRetryCount(3).setBackoffMillis(1).executeGet().body);
        for (int retry = 0; retry < 3; retry++) {
            assertEquals("/ads?q=a+b%26c&n=1&retry=" + retry, server.takeRequest().getPath());
        }
    }

    @Test
    public void onlyGetSkipsRetriesOnTheNoRetryList() throws Exception {
        // gzip off, 404 on the no-retry list, device id left out.
        config = new HttpRequestConfig(false, Collections.singleton(404), true);
        List<String> errors = new ArrayList<>();
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("ok"));

        // The GET stops at the first 404 and returns null, and its one error message names the
        // full URL of the first call.
        assertNull(request("/ads").setRetryCount(3).setErrorListener(errors::add).executeGet());
        assertEquals(Collections.singletonList("HTTP 404 from " + server.url("/ads?q=a+b%26c&n=1&retry=0")), errors);
        // POST ignores the list: it gets the second 404, retries and receives ok, for three
        // requests in all.
        assertEquals("ok", request("/ads").setRetryCount(3).executePost());
        assertEquals(3, server.getRequestCount());
        // takeRequest returns the earliest request, the GET, which was sent without a device-id
        // header.
        assertNull(server.takeRequest().getHeader("device-id"));
    }
}
