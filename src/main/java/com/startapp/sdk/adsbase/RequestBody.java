/*
 * Collects request parameters in insertion order and writes them out either as a URL-encoded query
 * string or as a JSON object. Both forms add the current retry count last, under the name retry.
 * The same body can be written out again after setRetryCount, so each attempt carries its own
 * number.
 */
package com.startapp.sdk.adsbase;

import com.startapp.common.SDKException;
import com.startapp.sdk.adsbase.util.JsonPayload;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's name/value pairs, sent as a query string with GET and as JSON with POST. Both end
 * with the retry count.
 */
public class RequestBody {
    /**
     * LinkedHashMap keeps pairs in the order they were added; adding an existing name replaces its
     * value but keeps its first position.
     */
    private final Map<String, Object> pairs = new LinkedHashMap<>();
    private int retryCount;

    public RequestBody add(String name, Object value) {
        pairs.put(name, value);
        return this;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** e.g. "?a=1&b=x+y&retry=0" */
    public String toQueryString() throws SDKException {
        StringBuilder query = new StringBuilder("?");
        try {
            for (Map.Entry<String, Object> pair : pairs.entrySet()) {
                // URLEncoder uses form encoding, so a space becomes + and & becomes %26; for
                // example q with the value a b&c gives q=a+b%26c, and a null value is written as
                // the text null.
                query.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new SDKException(e.toString(), 0, false);
        }
        // Each pair ends with &, so the retry pair always closes the string.
        return query.append("retry=").append(retryCount).toString();
    }

    public JsonPayload toJson() throws SDKException {
        JsonPayload json = new JsonPayload();
        try {
            for (Map.Entry<String, Object> pair : pairs.entrySet()) {
                json.put(pair.getKey(), pair.getValue());
            }
            // retry is put last; if a pair is already named retry, this overwrites its value.
            json.put("retry", retryCount);
        } catch (JSONException e) {
            throw new SDKException(e.toString(), 0, false);
        }
        return json;
    }
}
