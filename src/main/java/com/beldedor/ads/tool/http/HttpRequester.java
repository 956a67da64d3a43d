/*
 * Sends one blocking HTTP request and turns every outcome into a string. A status of 200 gives the
 * reply body. Everything else gives "": a null URL, a URL built from an unset base (one starting
 * "null/"), any other status, or any thrown error. The request is a POST only when a body is
 * given, and an empty body still counts as given.
 */
package com.beldedor.ads.tool.http;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP requests: a GET when there is no body, else a POST. The key, when given, travels as
 * the "key" header. Returns the body, or "" when the request fails.
 */
public class HttpRequester {

    /**
     * Applied to both the connect wait and the read wait.
     */
    private static final int TIMEOUT_MILLIS = 15 * 1000;

    public static String request(String url, String key) {
        return request(url, key, null);
    }

    public static String request(String url, String key, Map<String, String> headers) {
        return request(url, key, headers, null);
    }

    public static String request(String url, String key, Map<String, String> headers, String body) {
        if (url == null || url.startsWith("null/")) {
            return "";
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // Set before the custom headers, so an entry named "key" in headers replaces it.
            if (key != null) {
                conn.setRequestProperty("key", key);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // setDoOutput must come before getOutputStream, and writing the body is what commits
            // the request as a POST.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            HttpResponse response = new HttpResponse(conn);
            // Any status other than 200 is a failure, including other 2xx codes such as 204.
            if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
                response.free();
                return "";
            }
            return response.getBody();
        } catch (Throwable t) {
            return "";
        }
    }
}
