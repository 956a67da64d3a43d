// Stand-in for the nend SDK: only what the adapters call. A load succeeds on the main thread
// unless the spot id is not positive or the api key is empty; showAd reports shown, rewarded,
// closed.
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class NendAdRewardedVideo {

    public interface NendAdRewardedListener {

        void onLoaded(NendAdRewardedVideo ad);

        void onFailedToLoad(NendAdRewardedVideo ad, int errorCode);

        void onShown(NendAdRewardedVideo ad);

        void onAdClicked(NendAdRewardedVideo ad);

        void onRewarded(NendAdRewardedVideo ad);

        void onClosed(NendAdRewardedVideo ad);
    }

    private final int spotId;
    private final String apiKey;
    private NendAdRewardedListener adListener;
    private boolean loaded;

    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void setAdListener(NendAdRewardedListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = spotId > 0 && !TextUtils.isEmpty(apiKey);
                if (loaded) {
                    adListener.onLoaded(NendAdRewardedVideo.this);
                } else {
                    adListener.onFailedToLoad(NendAdRewardedVideo.this, 340);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd() {
        if (loaded) {
            loaded = false;
            adListener.onShown(this);
            adListener.onRewarded(this);
            adListener.onClosed(this);
        }
    }

    public void releaseAd() {
        loaded = false;
    }
}
