package com.beldedor.channel;

import android.content.Context;

/**
 * Stores an event; the provider's periodic pass uploads it.
 */
class SendManager {

    private static final SendManager INSTANCE = new SendManager();

    static SendManager getInstance() {
        return INSTANCE;
    }

    void sendData(Context context, long date, String key, String value, long timeM, int type, int net) {
        // Only stores the event, whatever the network state. type and net are passed through as
        // given.
        ChannelSQL.insertEvent(context, date, key, value, timeM, type, net);
    }
}
