package com.beldedor.ads.tool.http;

import java.util.Map;

public class HttpHelper {

    /**
     * Posts the body; returns the reply, or "" when the request fails.
     */
    public static String post(String url, String body, Map<String, String> headers) {
        // A null body becomes "" so the request stays a POST; a null body would make it a GET.
        return HttpRequester.request(url, null, headers, body == null ? "" : body);
    }
}
