// Stand-in for the DU Ad Platform (DAP) SDK: a rewarded video. A load succeeds on the main thread
// unless the placement id is not positive; playAd reports start, then a completed end.
package com.duapps.ad.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DuVideoAd {

    public interface DuVideoAdListener {

        void onAdPlayable();

        void onAdError(int errorCode);

        void onAdStart();

        void onAdClick();

        void onAdEnd(boolean completed);
    }

    private final int pid;
    private DuVideoAdListener videoListener;
    private boolean playable;

    public DuVideoAd(Context context, int pid) {
        this.pid = pid;
    }

    public void setListener(DuVideoAdListener videoListener) {
        this.videoListener = videoListener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playable = pid > 0;
                if (playable) {
                    videoListener.onAdPlayable();
                } else {
                    videoListener.onAdError(1001);
                }
            }
        });
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd() {
        if (playable) {
            playable = false;
            videoListener.onAdStart();
            videoListener.onAdEnd(true);
        }
    }

    public void destroy() {
        playable = false;
    }
}
