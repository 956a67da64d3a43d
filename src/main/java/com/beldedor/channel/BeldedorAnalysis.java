/*
 * Starts and feeds the SDK's own analytics channel. init returns early when the channel provider
 * cannot be created; otherwise it calls getConfig before init, which is passed the app's version
 * code. log hands each event straight to the channel.
 */
package com.beldedor.channel;

import android.content.Context;

import com.beldedor.ads.BeldedorBaseSdk;

import java.util.Map;

/**
 * The SDK's own analytics: events are stored by ChannelS and uploaded by BeldedorChannelProvider.
 */
public class BeldedorAnalysis {

    public static void init(Context context, String productId, String channelId) {
        ChannelS.getInstance().setDebug(BeldedorBaseSdk.isDebuggable());
        if (!BeldedorChannelProvider.getInstance().create()) {
            return;
        }
        ChannelS.getInstance().getConfig(context);
        ChannelS.getInstance().init(context, productId, channelId, Util.getVersionCode(context));
    }

    public static void log(Context context, String key, Map<String, String> data) {
        ChannelS.getInstance().onEvent(context, key, data);
    }
}
