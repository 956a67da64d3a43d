// Stand-in for the Domob SDK: only what the adapters call. A load succeeds on the main thread
// unless the publisher id is empty; show reports start, reward, close.
package cn.domob.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class DomobRewardedVideo {

    public interface Listener {

        void onVideoLoaded();

        void onVideoFailed(String error);

        void onVideoStart();

        void onVideoClicked();

        void onVideoRewarded();

        void onVideoClosed();
    }

    private final String publisherId;
    private Listener videoListener;
    private boolean ready;

    public DomobRewardedVideo(Context context, String publisherId) {
        this.publisherId = publisherId;
    }

    public void setListener(Listener videoListener) {
        this.videoListener = videoListener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = !TextUtils.isEmpty(publisherId);
                if (ready) {
                    videoListener.onVideoLoaded();
                } else {
                    videoListener.onVideoFailed("empty publisher id");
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
            videoListener.onVideoStart();
            videoListener.onVideoRewarded();
            videoListener.onVideoClosed();
        }
    }
}
