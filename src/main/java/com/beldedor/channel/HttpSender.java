/*
 * Builds the analytics requests to the configured server. Every request carries the app's package
 * name and version code, and the key-config and user-id requests add their own fields. Uploads go
 * out as a POST of the body the caller has already prepared.
 */
package com.beldedor.channel;

import android.content.Context;

import com.beldedor.ads.tool.http.HttpHelper;
import com.beldedor.channel.utils.HttpRequests;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics server's four requests. Each returns the reply body; null or "" is a failure.
 */
class HttpSender {

    private static Map<String, String> params(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("pkg", context.getPackageName());
        params.put("ver_code", String.valueOf(Util.getVersionCode(context)));
        return params;
    }

    static String getConfig(Context context, String productId, String channelId) {
        Map<String, String> params = params(context);
        // Null ids are sent as empty strings, so both fields are always present.
        params.put("product_id", productId == null ? "" : productId);
        params.put("channel_id", channelId == null ? "" : channelId);
        return HttpRequests.requestWithParams(ChannelConfig.getKeyConfigUrl(), params);
    }

    static String getUserId(Context context) {
        Map<String, String> params = params(context);
        String gaid = ChannelS.getInstance().getAdvertisingId(context);
        params.put("gaid", gaid == null ? "" : gaid);
        return HttpRequests.requestWithParams(ChannelConfig.getUserIdUrl(), params);
    }

    static String sendData(Context context, String body) {
        String url = ChannelConfig.getUploadUrl();
        // An unset server base gives a URL starting "null/". The upload is then skipped with no
        // network call.
        if (url.startsWith("null/")) {
            return null;
        }
        // Only pkg goes into the query, unescaped; package names use only URL-safe characters.
        return HttpHelper.post(url + "?pkg=" + context.getPackageName(), body, null);
    }

    static String sendAppsflyer(Context context) {
        return HttpRequests.requestWithParams(ChannelConfig.getInstallUrl(), params(context));
    }
}
