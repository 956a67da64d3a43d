package com.beldedor.ads.rank;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.tool.SpHelper;

import java.net.URLEncoder;

/**
 * The local ad ranking RankManager last computed, kept across starts; load events send it as
 * their __dynamic_key.
 */
public class LocalAdCache {

    private static final String KEY_RANK = "local_ad_rank";
    private static final LocalAdCache instance = new LocalAdCache();

    /**
     * Null after a restart until set. Meanwhile the saved value is read on each call.
     */
    private volatile String adInfo;

    public static LocalAdCache getInstance() {
        return instance;
    }

    void setAdInfo(Context context, String info) {
        adInfo = info;
        SpHelper.putString(context, KEY_RANK, info);
    }

    /**
     * The ranking URL-encoded, or null when none was computed yet.
     */
    public String getEncodedAdInfo(Context context) {
        // An empty ranking counts as none. For example, "a b,c" encodes to "a+b%2Cc".
        String info = adInfo != null ? adInfo : SpHelper.getString(context, KEY_RANK);
        try {
            return TextUtils.isEmpty(info) ? null : URLEncoder.encode(info, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
