package com.beldedor.ads.tool.http;

import java.util.Map;

public class HttpUtil {

    /**
     * GETs the url; returns the reply, or "" when the request fails.
     */
    public static String get(String url, Map<String, String> headers) {
        // No key and no body, so this is always a GET.
        return HttpRequester.request(url, null, headers);
    }
}
