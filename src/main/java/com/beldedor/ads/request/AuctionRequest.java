package com.beldedor.ads.request;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.request.callback.Callback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.http.HttpHelper;
import com.beldedor.ads.tool.http.HttpUtil;
import com.beldedor.channel.ChannelConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Requests to the auction server: the IP location that picks the zone, and the auction of loaded
 * ads. Callbacks come on the main thread.
 */
public class AuctionRequest {

    /**
     * Answers whether the caller's address is outside China ({"country": "CN"} is domestic).
     */
    public static void requestIpLocation(final Callback<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String country = new JSONObject(HttpUtil.get(ChannelConfig.getIpLocationUrl(), null)).getString("country");
                    // Any country other than CN counts as outside, with case ignored: "cn" gives
                    // false and "US" gives true. A reply without a country reaches onFailed.
                    deliver(callback, !"CN".equalsIgnoreCase(country), null);
                } catch (Exception e) {
                    deliver(callback, null, e);
                }
            }
        }).start();
    }

    /**
     * Posts the body ({"d":[{"req_id","fi"}]}); the reply text goes to onSuccess.
     */
    public static void send(Context context, final String body, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = HttpHelper.post(ChannelConfig.getAuctionUrl(), body, null);
                // A null or empty reply is reported as a failure. Any other text is passed on
                // unparsed.
                deliver(callback, reply, TextUtils.isEmpty(reply) ? new Exception("auction failed") : null);
            }
        }).start();
    }

    /**
     * Asks the server to rank the request ids; the reply is {"d":[request ids by rank]}.
     */
    public static void send(Context context, ArrayList<String> requestIds, Callback callback) {
        JSONArray ids = new JSONArray();
        try {
            for (String id : requestIds) {
                // For example, ids ["a","b"] become {"d":[{"req_id":"a"},{"req_id":"b"}]}.
                ids.put(new JSONObject().put("req_id", id));
            }
            send(context, new JSONObject().put("d", ids).toString(), callback);
        } catch (Exception e) {
            // A JSON error is reported on the main thread, the same way as a failed request.
            deliver(callback, null, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(final Callback callback, final Object result, final Exception error) {
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // When error is set, result is ignored.
                if (error != null) {
                    callback.onFailed(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
