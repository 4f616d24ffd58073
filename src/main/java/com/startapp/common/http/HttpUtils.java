/*
 * Performs one HTTP request with HttpURLConnection and turns every failure into an SDKException.
 * get and post both go through send. send sets the caller's headers first, then User-Agent and the
 * optional gzip header, writes a body only for POST, and reads the reply, inflating it when the
 * server marks it gzip. The connection is disconnected on success and on failure.
 */
package com.startapp.common.http;

import com.startapp.common.SDKException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * One HTTP call each. A status outside 2xx and an I/O failure are retryable; a bad URL is not.
 */
public final class HttpUtils {

    /**
     * The text of a 2xx reply and its Content-Type header value, which HttpURLConnection gives as
     * null when the server sends none.
     */
    public static final class Response {
        public final String body;
        public final String contentType;

        Response(String body, String contentType) {
            this.body = body;
            this.contentType = contentType;
        }
    }

    public static Response get(String url, Map<String, String> headers, String userAgent, boolean gzip) throws SDKException {
        // A null body keeps send on GET; the gzip flag here only asks the server, through
        // Accept-Encoding, to compress its reply.
        return send(url, null, headers, userAgent, gzip ? "Accept-Encoding" : null);
    }

    /**
     * Sends the bytes as JSON; gzipInput says that they are gzipped already.
     */
    public static String post(String url, byte[] body, Map<String, String> headers, String userAgent, boolean gzipInput) throws SDKException {
        // A null body becomes an empty array, so the call is still a POST, with a zero-length
        // body.
        return send(url, body != null ? body : new byte[0], headers, userAgent, gzipInput ? "Content-Encoding" : null).body;
    }

    // A body makes it a POST; gzipHeader, if any, is set to "gzip".
    private static Response send(String url, byte[] body, Map<String, String> headers, String userAgent, String gzipHeader) throws SDKException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Caller headers are set first, so the User-Agent, gzip and Content-Type values set
            // below replace any caller header of the same name.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // "-1" is the default that means no user agent is stored
            if (!"-1".equals(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (gzipHeader != null) {
                connection.setRequestProperty(gzipHeader, "gzip");
            }
            if (body != null) {
                connection.setRequestProperty("Content-Type", "application/json");
                // With output enabled on a default GET connection, HttpURLConnection sends the
                // request as a POST.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode sends the request if it has not gone yet, so a failed connection
            // shows up here as an IOException and is rethrown as retryable.
            int status = connection.getResponseCode();
            // Integer division puts 200 to 299 in class 2; 304 gives 3 and 503 gives 5, and both
            // are thrown as retryable with their status, as is -1, the code for an unreadable
            // status line, which gives 0.
            if (status / 100 != 2) {
                throw new SDKException("HTTP " + status + " from " + url, status, true);
            }
            InputStream in = connection.getInputStream();
            // Without a gzip Content-Encoding, the bytes are read as they came.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            // The bytes are decoded as UTF-8, whatever charset the Content-Type names.
            return new Response(text.toString("UTF-8"), connection.getContentType());
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it must be caught first to be
            // marked not retryable; status 0 means no reply was read.
            throw new SDKException(e.toString(), 0, false);
        } catch (IOException e) {
            throw new SDKException(e.toString(), 0, true);
        } finally {
            if (connection != null) {
                // Runs on every path, so an exception thrown above still releases the connection.
                connection.disconnect();
            }
        }
    }
}
