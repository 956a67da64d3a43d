// Stand-in for the maio SDK: only what the adapters call. A load makes the zone showable on the
// main thread unless the zone id is empty; show reports open, an unskipped finish, close.
package jp.maio.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class MaioAds {

    public interface MaioAdsListener {

        void onChangedCanShow(String zoneId, boolean newValue);

        void onOpenAd(String zoneId);

        void onClickedAd(String zoneId);

        void onFinishedAd(String zoneId, boolean skipped);

        void onClosedAd(String zoneId);
    }

    private static final Set<String> showable = new HashSet<String>();

    /**
     * Fixed text, unlike maio's, which gives its SDK version.
     */
    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void init(Context context, String mediaId) {
    }

    public static void load(final String zoneId, final MaioAdsListener adsListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(zoneId)) {
                    showable.add(zoneId);
                }
                adsListener.onChangedCanShow(zoneId, showable.contains(zoneId));
            }
        });
    }

    public static boolean canShow(String zoneId) {
        return showable.contains(zoneId);
    }

    public static void show(String zoneId, MaioAdsListener adsListener) {
        if (showable.remove(zoneId)) {
            adsListener.onOpenAd(zoneId);
            adsListener.onFinishedAd(zoneId, false);
            adsListener.onClosedAd(zoneId);
        }
    }
}
