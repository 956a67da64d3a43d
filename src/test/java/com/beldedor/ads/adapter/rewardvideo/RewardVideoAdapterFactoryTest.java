/*
 * Runs each reward video network key through RewardVideoAdapterFactory. Every key gets the same
 * AffInfo, with all id fields set to "7", and the test checks the load callback and then the
 * callbacks fired by show. No server is started, and only one main-looper idle follows each load,
 * so each adapter must finish loading within what is queued on the main looper. A second test
 * loads admob, destroys it while the load is running, loads it again and checks that only one
 * result is reported.
 */
package com.beldedor.ads.adapter.rewardvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.BaseAdListener;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.load.LoadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdapterFactoryTest {

    /**
     * 21 keys; each must yield a non-null adapter from the factory.
     */
    private static final String[] KEYS = {"vungle", "mobvista", "appnext", "facebook", "vk", "youappi", "tapjoy",
            "nend", "adcolony", "applovin", "unity", "maio", "admob", "ironsource", "chartboost", "playableads",
            "playable_inner_promotion", "domob", "oneway", "centrixlink", "dap"};

    @Test
    public void everyRewardNetworkLoadsShowsAndReportsItsCacheKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String key : KEYS) {
            AdAdapter adapter = new RewardVideoAdapterFactory().createAdapter(activity, key);
            assertNotNull(key, adapter);
            AffInfo info = new AffInfo(AdFormat.REWARDVIDEO);
            info.network = key;
            // Every id field gets the same value, so each adapter finds a non-empty value in
            // whichever field it reads.
            info.appId = info.slotId = info.placementId = info.subSlotId = info.unitId = "7";
            info.zoneIds = info.playableId = info.clientKey = info.authKey = "7";
            info.slotIndex = 7;
            // A new list for each key keeps one network's events out of the next one's assertions.
            final List<String> events = new ArrayList<>();
            adapter.setAffInfo(info);
            // The ad listener and the load callback write to the same list, so their order is
            // checked together.
            adapter.setAdListener(recorder(events));
            adapter.load(new LoadCallback<String>() {
                @Override
                public void onLoaded(String cacheKey) {
                    events.add("loaded " + cacheKey);
                }

                @Override
                public void onError(String cacheKey, String error) {
                    events.add("error " + cacheKey + " " + error);
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one event: loaded, with the cache key the AffInfo computes.
            assertEquals(key, Arrays.asList("loaded " + info.getCacheKey()), events);

            events.clear();
            // No idle follows show, so opened, rewarded and closed must all be reported during the
            // call, in that order.
            adapter.show();
            assertEquals(key, Arrays.asList("opened", "rewarded", "closed"), events);
        }
    }

    @Test
    public void admobLoadsAgainAfterADestroyDuringALoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdAdapter adapter = new RewardVideoAdapterFactory().createAdapter(activity, "admob");
        AffInfo info = new AffInfo(AdFormat.REWARDVIDEO);
        info.network = "admob";
        info.unitId = "7";
        adapter.setAffInfo(info);
        final List<String> events = new ArrayList<>();
        LoadCallback<String> callback = new LoadCallback<String>() {
            @Override
            public void onLoaded(String cacheKey) {
                events.add("loaded");
            }

            @Override
            public void onError(String cacheKey, String error) {
                events.add("error");
            }
        };
        // Runs any pending startup work first, so the single task run below belongs to the first
        // load.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.load(callback);
        // Runs only the next queued task, so destroy comes while the first load is still in
        // progress.
        shadowOf(Looper.getMainLooper()).runOneTask();
        adapter.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        adapter.load(callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded"), events);
    }

    /**
     * Turns each BaseAdListener callback into a word in the given list.
     */
    static BaseAdListener recorder(final List<String> events) {
        return new BaseAdListener() {
            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdOpened() {
                events.add("opened");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onAdRewarded() {
                events.add("rewarded");
            }
        };
    }
}
