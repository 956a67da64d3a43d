// Stand-in for the Oneway SDK: only what the adapters call. A load succeeds on the main thread
// unless the SDK was configured with an empty publish id; show reports show, then a completed
// finish.
package mobi.oneway.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class OnewaySdk {

    public interface RewardedAdListener {

        void onAdReady();

        void onSdkError(String message);

        void onAdShow();

        void onAdClick();

        void onAdFinish(boolean completed);
    }

    private static String publishId;
    private static boolean ready;

    public static String getVersion() {
        return "stand-in";
    }

    public static void configure(Context context, String id) {
        publishId = id;
    }

    public static void loadRewardedAd(final RewardedAdListener adListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = !TextUtils.isEmpty(publishId);
                if (ready) {
                    adListener.onAdReady();
                } else {
                    adListener.onSdkError("not configured");
                }
            }
        });
    }

    public static boolean isRewardedAdReady() {
        return ready;
    }

    public static void showRewardedAd(RewardedAdListener adListener) {
        if (ready) {
            ready = false;
            adListener.onAdShow();
            adListener.onAdFinish(true);
        }
    }
}
