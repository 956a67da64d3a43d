/*
 * Tests how OnlineConfig reads config JSON. apply(context, json, true) returns whether the text
 * was accepted. Placements come back from getConfig under the key of their type and id joined by
 * an underscore, such as "INTERSTITIAL_boot", and the settings section sets values read through
 * AdSettings and PushSettings. The cases cover the full sample from ConfigEndpoints, defaults and
 * skipped types, refused input that leaves the config in use unchanged, a saved config against a
 * remote one, and load listeners. setUp first initializes the SDK for the domestic zone.
 */
package com.beldedor.ads.manager.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.helper.ConfigStore;
import com.beldedor.ads.manager.settings.PushSettings;
import com.beldedor.ads.manager.settings.AdSettings;
import com.beldedor.stub.server.ConfigEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new instance per test, since JUnit creates a new test object for each test.
     */
    private final OnlineConfig config = new OnlineConfig();
    private String data;

    @Before
    public void setUp() throws Exception {
        BeldedorAdsSdk.init(context, BeldedorAdsSdk.BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneDomestic);
        data = ConfigEndpoints.data("config.json");
    }

    /**
     * Wraps one placement's fields in a minimal document. For example,
     * placement("\"type\":\"EXIT\",\"id\":\"saved\"") gives
     * {"settings":{},"placements":[{"type":"EXIT","id":"saved"}]}.
     */
    private static String placement(String fields) {
        return "{\"settings\":{},\"placements\":[{" + fields + "}]}";
    }

    @Test
    public void parsesEverySection() {
        assertTrue(config.apply(context, data, true));

        InterstitialConfig boot = config.getConfig("INTERSTITIAL_boot");
        assertEquals("boot", boot.getAdUnitId());
        assertEquals(3000, boot.getSkipDelay());
        assertEquals(2, boot.getPriority());
        assertEquals(0, boot.getTrigger().getShowTime());
        // The set equality requires exactly these four interstitial placement keys in the map.
        assertEquals(new TreeSet<>(Arrays.asList("INTERSTITIAL_boot", "INTERSTITIAL_game_over", "INTERSTITIAL_level_end", "INTERSTITIAL_no_fill")), config.getPlacements().keySet());

        // The second network listed for level_end, with its slotId and clientKey taken from the
        // JSON.
        AffInfo applovin = ((InterstitialConfig) config.getConfig("INTERSTITIAL_level_end")).getAdapters().get(1);
        assertEquals("level_zone", applovin.slotId);
        assertEquals("applovin_key", applovin.clientKey);

        RewardVideoConfig video = config.getConfig("REWARDVIDEO_rewarded_video");
        assertEquals(15, video.getPlayDuration());
        assertTrue(video.isShowAd());

        BannerConfig rect = config.getConfig("RECTANGLE_pause_rect");
        assertTrue(rect.isOnlyWifi());
        assertEquals(AdFormat.RECTANGLE, rect.getAdapters().get(0).format);
        ExitConfig exit = config.getConfig("EXIT_exit_ads");
        assertEquals("exit_inner_single", exit.getAdapters().get(0).network);

        AdSettings settings = AdSettings.getInstance();
        // Retry delays are looked up by attempt number; attempts 1 and 7 must give 5000 and 30000
        // ms.
        assertEquals(5000, settings.getRetryDelay(1));
        assertEquals(30000, settings.getRetryDelay(7));
        assertEquals(2000, settings.getTtl(AdFormat.INTERSTITIAL));
        assertEquals(3, settings.getMaxRetryCount());
        assertTrue(config.preloadEnabled);
        assertFalse(config.bidEnabled);
        assertEquals(24, PushSettings.getPushHours());
        assertTrue(config.remoteLoaded);
    }

    @Test
    public void showAdDefaultsToTrueAndOtherTypesAreSkipped() {
        // A document without a settings section is still accepted; the ICON placement is dropped,
        // not stored.
        String json = "{\"placements\":[{\"type\":\"REWARDVIDEO\",\"id\":\"v\"},"
                + "{\"type\":\"REWARDVIDEO\",\"id\":\"w\",\"show_ad\":false},{\"type\":\"ICON\",\"id\":\"i\"}]}";
        assertTrue(config.apply(context, json, true));
        assertTrue(((RewardVideoConfig) config.getConfig("REWARDVIDEO_v")).isShowAd());
        assertFalse(((RewardVideoConfig) config.getConfig("REWARDVIDEO_w")).isShowAd());
        assertNull(config.getConfig("ICON_i"));
    }

    @Test
    public void badInputIsRefusedAndTheConfigInUseKept() {
        // Nothing is placed before the first successful apply.
        assertNull(config.getPlacements());
        assertTrue(config.apply(context, data, true));
        // Each of the following is refused: text that is not JSON, no placements section, a
        // placement without an id, a networks entry that is not an object, and a ttl keyed by
        // "NONE".
        assertFalse(config.apply(context, "not json", true));
        assertFalse(config.apply(context, "{\"settings\":{}}", true));
        assertFalse(config.apply(context, placement("\"type\":\"BANNER\""), true));
        assertFalse(config.apply(context, placement("\"type\":\"BANNER\",\"id\":\"x\",\"networks\":[1]"), true));
        assertFalse(config.apply(context, "{\"settings\":{\"ttl\":{\"NONE\":1}},\"placements\":[]}", true));
        // After all the refusals, the placements from the earlier accepted apply are still there.
        assertTrue(config.getConfig("INTERSTITIAL_boot") != null);
    }

    @Test
    public void savedConfigLoadsAtStartButNeverOverARemoteOne() {
        // Saves a config through ConfigStore; loadLocalConfig reads it back and marks localLoaded.
        ConfigStore.saveConfig(context, placement("\"type\":\"EXIT\",\"id\":\"saved\""));
        config.loadLocalConfig();
        assertTrue(config.localLoaded);
        assertTrue(config.getConfig("EXIT_saved") != null);

        // The saved config is still in the store, but an instance that already applied remote data
        // must ignore it when loading locally.
        OnlineConfig fresh = new OnlineConfig();
        assertTrue(fresh.apply(context, data, true));
        fresh.loadLocalConfig();
        assertNull(fresh.getConfig("EXIT_saved"));
        assertTrue(fresh.getConfig("EXIT_exit_ads") != null);
    }

    @Test
    public void loadListenersFireOnceAndReloadKeepsThePreviousNetworks() {
        final int[] fired = new int[1];
        // Counts how often the load listener fires.
        config.addConfigLoadListener(() -> fired[0]++);
        assertTrue(config.apply(context, data, true));
        assertTrue(config.apply(context, placement("\"type\":\"EXIT\",\"id\":\"exit_ads\",\"networks\":[{\"network\":\"exit_inner_list\"}]"), true));
        // Two accepted applies, yet the listener fired once.
        assertEquals(1, fired[0]);
        // The second apply kept the 18 networks of the sample config as the previous list, while
        // the current list starts with exit_inner_list.
        assertEquals(18, config.getPreviousAffInfos().size());
        assertEquals("exit_inner_list", config.getCurrentAffInfos().get(0).network);
    }
}
