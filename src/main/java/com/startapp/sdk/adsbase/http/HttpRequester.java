/*
 * Sends HTTP GET and POST requests described by a RequestBuilder, adding device and language
 * headers, a stored User-Agent and optional gzip, and retrying retryable failures up to the
 * builder's count with a fixed sleep between tries. Each attempt is timed through a RequestRecord
 * from NetworkMetrics and finished with its outcome. Failures are reported as InfoEvents, the
 * error listener receives the message of the final SDKException, and callers get null. Config is
 * fetched from the provider on each use and falls back to HttpRequestConfig.DEFAULT.
 */
package com.startapp.sdk.adsbase.http;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.startapp.common.SDKException;
import com.startapp.common.http.HttpUtils;
import com.startapp.common.identity.DeviceIdentity;
import com.startapp.sdk.adsbase.PreferencesHelper;
import com.startapp.sdk.adsbase.RequestBody;
import com.startapp.sdk.adsbase.infoevents.InfoEvent;
import com.startapp.sdk.adsbase.metrics.NetworkMetrics;
import com.startapp.sdk.adsbase.metrics.RequestRecord;
import com.startapp.sdk.adsbase.util.GzipUtils;
import com.startapp.sdk.adsbase.util.JsonPayload;
import com.startapp.sdk.adsbase.util.Provider;
import com.startapp.sdk.adsbase.util.ResultListener;
import com.startapp.sdk.device.locale.LocaleInfoProvider;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HttpRequester {

    private static final String TAG = HttpRequester.class.getSimpleName();

    @NonNull
    protected final Context context;
    @NonNull
    private final DeviceIdentity deviceIdentity;
    @NonNull
    private final LocaleInfoProvider localeInfoProvider;
    @NonNull
    private final NetworkMetrics networkMetrics;
    @NonNull
    private Provider<HttpRequestConfig> configProvider;


    public HttpRequester(@NonNull Context context,
                         @NonNull DeviceIdentity deviceIdentity,
                         @NonNull LocaleInfoProvider localeInfoProvider,
                         @NonNull NetworkMetrics networkMetrics,
                         @NonNull Provider<HttpRequestConfig> configProvider) {
        this.context = context;
        this.deviceIdentity = deviceIdentity;
        this.localeInfoProvider = localeInfoProvider;
        this.networkMetrics = networkMetrics;
        this.configProvider = configProvider;
    }

    @NonNull
    private HttpRequestConfig getConfig() {
        // The provider may return null; DEFAULT is used then, so callers never need to null-check
        // the config.
        HttpRequestConfig config = configProvider.get();
        if(config != null) {
            return config;
        }
        return HttpRequestConfig.DEFAULT;
    }

    //region Request Builder
    @NonNull
    public final RequestBuilder newRequest(@NonNull String url) {
        return new RequestBuilder(this, url);
    }

    //endregion

    //region Execute Methods

    /**
     * Execute a method of type GET. The call may be re-tried, as set in the builder.
     *
     * @param builder          - Request data
     * @return response (or null in case of error)
     */
    @Nullable
    final HttpUtils.Response executeGet(@NonNull RequestBuilder builder) {
        try {
            // Catching Throwable keeps any unexpected error from reaching the caller; it is
            // reported and turned into null like other failures.
            return doGet(builder.url, builder.body, builder.errorListener, builder.retryCount, builder.backoffMillis);
        } catch (Throwable e) {
            new InfoEvent(e).report(context);
            return null;
        }
    }

    /**
     * Execute a method of type POST. The call may be re-tried, as set in the builder.
     *
     * @param builder          - Request data
     * @return response (or null in case of error)
     */
    @Nullable
    final String executePost(@NonNull RequestBuilder builder) {
        try {
            return doPost(builder.url, builder.body, builder.errorListener, builder.retryCount, builder.backoffMillis);
        } catch (Throwable e) {
            new InfoEvent(e).report(context);
            return null;
        }
    }

    //endregion

    //region Do Request

    /**
     * Execute a method of type GET given the data in the builder.
     *
     * @return response (or null in case of error)
     */
    @Nullable
    private HttpUtils.Response doGet(@NonNull String url, @Nullable RequestBody body, @Nullable ResultListener<String> errorListener, int retryCount, long backoffMillis) {
        String urlToCall = url;
        // Add headers
        Map<String, String> headers = buildHeaders();
        // Attempts are numbered from 1 and the loop exits only by returning. With retryCount 3
        // there are at most three attempts, and a retryCount of 0 or 1 allows just one.
        for (int i = 1; ; ++i) {
            // Add parameters
            if (body != null) {
                // From the second attempt on, the body is told how many tries came before, so the
                // query string is rebuilt on every pass.
                if (i > 1) {
                    body.setRetryCount(i - 1);
                }
                try {
                    String reqBody = body.toQueryString();
                    // Merges into an existing query: url a?x=1 with body ?y=2 gives a?x=1&y=2;
                    // otherwise the body text is appended as is.
                    if (url.contains("?") && reqBody.startsWith("?")) {
                        urlToCall = url + "&" + reqBody.substring(1);
                    } else {
                        urlToCall = url + reqBody;
                    }
                } catch (SDKException e) {
                    new InfoEvent(e).report(context);
                    return null;
                }
            }

            // Execute
            RequestRecord record = networkMetrics.startRequest();
            try {
                // The User-Agent comes from preferences with -1 as the fallback string and is read
                // again on each attempt.
                HttpUtils.Response res = HttpUtils.get(urlToCall, headers, PreferencesHelper.getString(context, "User-Agent", "-1"), getConfig().isGzipEnabled());
                record.finish("GET", urlToCall, null);
                return res;
            } catch (SDKException e) {
                record.finish("GET", urlToCall, e);

                // Check if to re-try
                boolean retry = true;
                // The no-retry status list is consulted only for a nonzero status code; a status
                // of 0 leaves retry true.
                if (e.isRetryable() && e.getStatusCode() != 0 && i < retryCount) {
                    Set<Integer> codes = getConfig().getNoRetryStatusCodes();
                    retry = codes == null || !codes.contains(e.getStatusCode());
                }
                // Retries only when all three conditions hold; otherwise the listener is notified
                // and null returned. An interrupted sleep also ends the call with null, without
                // notifying the listener.
                if (e.isRetryable() && retry && i < retryCount) {
                    if (backoffMillis > 0) {
                        try {
                            Thread.sleep(backoffMillis);
                        } catch (InterruptedException e1) {
                            new InfoEvent(e1).report(context);
                            return null;
                        }
                    }
                } else {
                    notifyError(errorListener, e);
                    return null;
                }
            }
        }
    }

    /**
     * Execute a method of type POST given the data in the builder.
     *
     */
    @Nullable
    private String doPost(@NonNull String url, @Nullable RequestBody body, @Nullable ResultListener<String> errorListener, int retryCount, long backoffMillis) {
        // Request Parameters
        byte[] requestBody = null;
        JsonPayload jsonRequestBody;
        boolean gzipInput = false;
        if (body != null) {
            try {
                jsonRequestBody = body.toJson();
            } catch (SDKException e) {
                new InfoEvent(e).report(context);
                return null;
            }
            // The body is serialized and optionally compressed once, before the loop, so every
            // attempt sends the same bytes.
            requestBody = jsonRequestBody.toString().getBytes();
            if (getConfig().isGzipEnabled()) {
                try {
                    requestBody = GzipUtils.compress(requestBody);
                    // gzipInput is set only after compression succeeds, so a compression failure
                    // sends plain bytes marked as uncompressed.
                    gzipInput = true;
                } catch (IOException e) {
                    // In case we failed to compress the request, send the request uncompressed
                    new InfoEvent(e).report(context);
                }
            }
        }
        // Add headers
        Map<String, String> headers = buildHeaders();

        for (int i = 1; ; ++i) {
            RequestRecord record = networkMetrics.startRequest();
            try {
                String response = HttpUtils.post(url, requestBody, headers, PreferencesHelper.getString(context, "User-Agent", "-1"), gzipInput);
                record.finish("POST", url, null);
                // A null response becomes an empty string so that null stays reserved for failure.
                if (response != null) {
                    return response;
                } else {
                    return "";
                }
            } catch (SDKException e) {
                record.finish("POST", url, e);
                // Unlike GET, POST ignores the no-retry status codes and retries on any retryable
                // error.
                if (e.isRetryable() && i < retryCount) {
                    if (backoffMillis > 0) {
                        try {
                            Thread.sleep(backoffMillis);
                        } catch (InterruptedException e1) {
                            new InfoEvent(e1).report(context);
                            return null;
                        }
                    }
                } else {
                    notifyError(errorListener, e);
                    return null;
                }
            }
        }
    }

    /**
     * The listener gets the exception message; anything the listener throws is reported rather
     * than passed on.
     */
    private void notifyError(@Nullable ResultListener<String> errorListener, @NonNull Throwable e) {
        try {
            if (errorListener != null) {
                errorListener.onResult(e.getMessage());
            }
        } catch (Throwable e1) {
            new InfoEvent(e1).report(context);
        }
    }

    @NonNull
    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Unless the device id is disabled the header is always added: if the id lookup throws its
        // value is null, and if only the encoding throws it holds the raw id.
        if(!getConfig().isDeviceIdDisabled()) {
            String uuid = null;
            try {
                uuid = deviceIdentity.getIdInfo().getId();
                uuid = URLEncoder.encode(uuid, "UTF-8");
            } catch (Throwable e) {
                new InfoEvent(e).report(context);
            }
            headers.put("device-id", uuid);
        }
        // Accept-Language is added on every request regardless of config.
        headers.put("Accept-Language", localeInfoProvider.getLocaleInfo().getAcceptLanguage());
        return headers;
    }

    //endregion

}
