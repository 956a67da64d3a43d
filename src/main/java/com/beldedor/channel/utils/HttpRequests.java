package com.beldedor.channel.utils;

import com.beldedor.ads.tool.http.HttpRequester;
import com.beldedor.ads.tool.http.UrlQuery;

import java.util.Map;

/**
 * 网络请求工具
 */
public class HttpRequests {

    /**
     * 带参数请求
     *
     * @param url    路径
     * @param params 参数
     */
    public static String requestWithParams(String url, Map<String, String> params) {
        // A null or empty url, or one starting with "null/", returns null without a request;
        // callers must tell null apart from the empty string.
        if (url == null || "".equals(url) || url.startsWith("null/")) {
            return null;
        }

        // Any Throwable thrown while building or sending the request is logged, and a failed
        // request returns this empty string.
        String response = "";
        try {
            UrlQuery query = new UrlQuery();
            query.addParams(params);

            url = query.appendToUrl(url);
            response = HttpRequester.request(url, "haloappsflyer");
        } catch (Throwable thr) {
            LogUtil.w("HttpRequests", thr);
        }
        return response;
    }

    /**
     * 带参数请求,需要key
     *
     * @param url     路径
     * @param params  参数
     * @param headKey 对应key
     */
    public static String requestWithParamsAndKey(String url, Map<String, String> params, String headKey) {
        // Unlike requestWithParams, a url starting with "null/" is still requested here.
        if (url == null || "".equals(url)) {
            return null;
        }

        String response = "";
        try {
            UrlQuery query = new UrlQuery();
            query.addParams(params);

            url = query.appendToUrl(url);
            // The caller's headKey is passed on with a null third argument.
            response = HttpRequester.request(url, headKey, null);
        } catch (Throwable thr) {
            LogUtil.w("HttpRequests", thr);
        }
        return response;
    }
}
