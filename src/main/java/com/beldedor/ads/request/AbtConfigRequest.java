/*
 * Fetches the AB-test config on a background thread and keeps the last good reply both in a static
 * field shared by all instances and in preferences. Lookups read the field first and otherwise
 * parse the saved copy. An instance only carries a tag for its log lines.
 */
package com.beldedor.ads.request;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.tool.Logger;
import com.beldedor.ads.tool.SpHelper;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.ads.tool.http.HttpUtil;
import com.beldedor.ads.tool.http.UrlQuery;
import com.beldedor.channel.ChannelConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The AB-test config: fetched for a user ({"<placement id>": {...}, ...}) and kept, also across
 * starts; the per-placement lookup answers from what was kept.
 */
public class AbtConfigRequest {

    private static final String KEY_ABT_CONFIG = "abt_config";

    /**
     * Shared by every instance; null until a fetch succeeds in this process.
     */
    private static volatile JSONObject sConfig;

    private final String tag;

    private AbtConfigRequest(String tag) {
        this.tag = tag;
    }

    public static AbtConfigRequest forPlacement(String tag) {
        return new AbtConfigRequest(tag);
    }

    /**
     * Fetches on its own thread; a reply that is a JSON object replaces the kept config.
     */
    public void fetch(final Context context, String accountId, boolean force, int userIdType, String address,
                      String address2, int attribute, String[] customAttributes) {
        if (context == null) {
            Logger.error("AbtConfigRequest " + tag + ": no context, sdk not initialized");
            return;
        }
        // Copied, so the per-call parameters do not land in the shared tracking map.
        Map<String, String> params = new HashMap<>(TrackingHelper.CONFIG_MAP);
        params.put("account_id", accountId);
        params.put("force", force ? "1" : "0");
        params.put("user_id_type", String.valueOf(userIdType));
        params.put("address", address);
        params.put("address_2", address2);
        params.put("attribute", String.valueOf(attribute));
        // Null attributes send an empty value; {"a","b"} sends a,b.
        params.put("custom_attributes", customAttributes == null ? "" : TextUtils.join(",", customAttributes));
        final String url = new UrlQuery().addParams(params).appendToUrl(ChannelConfig.getAbtConfigUrl());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed request, or a reply that does not parse as a JSON object, is logged
                    // and the kept config stays.
                    JSONObject config = new JSONObject(HttpUtil.get(url, null));
                    sConfig = config;
                    // Saved so a later start can answer lookups before its own fetch finishes.
                    SpHelper.putString(context, KEY_ABT_CONFIG, config.toString());
                } catch (Exception e) {
                    Logger.warn("AbtConfigRequest " + tag + ": fetch failed " + e);
                }
            }
        }).start();
    }

    /**
     * The kept config of the placement, or null.
     */
    public JSONObject fetch(Context context, String placementId) {
        JSONObject config = sConfig;
        if (config == null) {
            // Before a fetch succeeds, the saved copy is parsed on each lookup, since it is not
            // stored back into sConfig.
            String saved = SpHelper.getString(context, KEY_ABT_CONFIG);
            try {
                config = saved == null ? null : new JSONObject(saved);
            } catch (Exception e) {
                return null;
            }
        }
        // Null when the placement id is missing or its value is not an object.
        return config == null ? null : config.optJSONObject(placementId);
    }
}
