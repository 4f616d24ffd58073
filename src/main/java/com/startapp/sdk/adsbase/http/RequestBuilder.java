/*
 * Fluent holder for one request's settings. The setters fill it, and executeGet or executePost
 * hands it back to the HttpRequester that created it; that requester reads the package-private
 * fields.
 */
package com.startapp.sdk.adsbase.http;

import com.startapp.common.http.HttpUtils;
import com.startapp.sdk.adsbase.RequestBody;
import com.startapp.sdk.adsbase.util.ResultListener;

/**
 * One request of HttpRequester's; by default one call and no backoff.
 */
public class RequestBuilder {
    private final HttpRequester requester;
    final String url;
    RequestBody body;
    ResultListener<String> errorListener;
    /**
     * Counts every call, the first one included, so the default of 1 means no retry; a value of 3
     * allows two retries, as the tests show.
     */
    int retryCount = 1;
    long backoffMillis = 0;

    /**
     * The constructor is package-private, so builders can only be created within this package, as
     * HttpRequester.newRequest does.
     */
    RequestBuilder(HttpRequester requester, String url) {
        this.requester = requester;
        this.url = url;
    }

    public RequestBuilder setBody(RequestBody body) {
        this.body = body;
        return this;
    }

    public RequestBuilder setErrorListener(ResultListener<String> errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    /** The total number of calls, at least one. */
    public RequestBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public RequestBuilder setBackoffMillis(long backoffMillis) {
        this.backoffMillis = backoffMillis;
        return this;
    }

    public HttpUtils.Response executeGet() {
        return requester.executeGet(this);
    }

    public String executePost() {
        return requester.executePost(this);
    }
}
