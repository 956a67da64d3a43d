/*
 * Collects query parameters in insertion order and renders them URL-encoded. appendToUrl joins
 * them to a URL with "?", or with "&" when the URL already contains one.
 */
package com.beldedor.ads.tool.http;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A URL-encoded query, k=v&k=v.
 */
public class UrlQuery {

    /**
     * If a later addParams brings an existing key, its value is overwritten but the key keeps its
     * first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public UrlQuery addParams(Map<String, String> map) {
        if (map != null) {
            params.putAll(map);
        }
        return this;
    }

    public String appendToUrl(String url) {
        if (params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty value, so {a=null} renders as "a=".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (Exception ignored) {
        }
        return sb.toString();
    }
}
