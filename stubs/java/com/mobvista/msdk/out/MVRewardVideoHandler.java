// Stand-in for the Mobvista SDK: only what the adapters call. A load succeeds on the main thread
// unless the unit id is empty; show reports the show, then a close after a complete view.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MVRewardVideoHandler {

    public interface RewardVideoListener {

        void onVideoLoadSuccess(String unitId);

        void onVideoLoadFail(String errorMsg);

        void onAdShow();

        void onVideoAdClicked(String unitId);

        void onAdClose(boolean isCompleteView);
    }

    private final String unitId;
    private RewardVideoListener videoListener;
    private boolean ready;

    public MVRewardVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = !TextUtils.isEmpty(unitId);
                if (ready) {
                    videoListener.onVideoLoadSuccess(unitId);
                } else {
                    videoListener.onVideoLoadFail("empty unit id");
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (ready) {
            ready = false;
            videoListener.onAdShow();
            videoListener.onAdClose(true);
        }
    }
}
