/*
 * Requests the in-house ad list for one app and placement on a new thread, turns each entry into
 * an AffInfo of the given format and hands the result to the callback on the main thread.
 */
package com.beldedor.ads.request;

import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.request.callback.Callback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.http.HttpUtil;
import com.beldedor.channel.ChannelConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fetches the maker's in-house ads for an app id and placement: {"ads":[AffInfo JSON, ...]}.
 * The callback comes on the main thread; an empty list or a failed request reports onFailed.
 */
public class InnerAdRequest {

    public static void fetch(final String appId, final String placementId, final AdFormat format,
                             final Callback<ArrayList<AffInfo>> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AffInfo> ads = new ArrayList<>();
                Exception error = null;
                try {
                    // Both ids are URL-encoded before they go on the query string; a null id
                    // throws and is reported through onFailed.
                    String body = HttpUtil.get(ChannelConfig.getInnerAdsUrl() + "?app_id=" + URLEncoder.encode(appId, "UTF-8")
                            + "&placement_id=" + URLEncoder.encode(placementId, "UTF-8"), null);
                    // A reply without an ads array throws and counts as a failure.
                    JSONArray array = new JSONObject(body).getJSONArray("ads");
                    for (int i = 0; i < array.length(); i++) {
                        // One bad entry fails the whole list, even when earlier entries were read.
                        ads.add(AffInfo.fromJson(format, array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    error = e;
                }
                // An exception wins; otherwise an empty list becomes a "no ad" failure.
                final Exception failure = error != null ? error : ads.isEmpty() ? new Exception("no ad") : null;
                Helper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.onFailed(failure);
                        } else {
                            callback.onSuccess(ads);
                        }
                    }
                });
            }
        }).start();
    }
}
