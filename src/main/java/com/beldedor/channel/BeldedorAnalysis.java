package com.beldedor.channel;

import android.content.Context;

import java.util.Map;

/**
 * The SDK's own analytics.
 */
public class BeldedorAnalysis {

    public static void init(Context context, String channel, String productId) {
    }

    public static void log(Context context, String key, Map<String, String> data) {
    }
}
