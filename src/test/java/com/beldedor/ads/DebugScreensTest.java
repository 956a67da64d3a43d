/*
 * Tests the interstitial and rewarded-video debug screens the way an app opens them. Each test
 * starts the SDK against a local StubServer and waits until the config fetch has finished. It then
 * launches a screen through the facade's static call and inspects the list rows built from
 * OnlineConfig and LoadManager's loaded adapters. OnlineConfig and LoadManager keep their state
 * across tests, so the tests that change shared state (the config map, a placement's adapter list,
 * the debuggable flag) restore it in finally blocks or in tearDown.
 */
package com.beldedor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.config.AdConfig;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.manager.load.LoadManager;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialDebugActivity;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoDebugActivity;
import com.beldedor.channel.ChannelConfig;
import com.beldedor.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    private static final String I = "ad_interstitial_debug_", V = "ad_video_debug_", NO_CONFIG = "配置还没有加载完成，请稍后再试";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The process-wide config singleton; the reflective reads and writes below act on this same
     * instance.
     */
    private final OnlineConfig config = OnlineConfig.getInstance();
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        stub = StubServer.start();
        ChannelConfig.domesticBaseUrl = ChannelConfig.foreignBaseUrl = stub.baseUrl();
        // Zeroing the SDK start time makes any wait measured from the start count as long past.
        Field started = BeldedorAdsSdk.class.getDeclaredField("sInitTimestamp");
        started.setAccessible(true);
        started.setLong(null, 0);
        BeldedorAdsSdk.init(app);
        // The private fetching flag is read so that the wait below ends only once the config
        // request has finished, not merely once the server received it.
        Field fetching = OnlineConfig.class.getDeclaredField("fetching");
        fetching.setAccessible(true);
        assertTrue(BeldedorAdsSdkTest.waitFor(() -> !stub.received("/config").isEmpty()
                && !fetching.getBoolean(config) && config.getPlacements() != null));
    }

    @After
    public void tearDown() {
        BeldedorAdsSdk.setDebuggable(false);
        stub.stop();
    }

    /**
     * Loads the placement through its request strategy. It then waits until the adapter for the
     * network at the given index of the placement's adapter list is cached in LoadManager and
     * ready, and returns it. With index 0 on boot, for example, that is the first listed network,
     * admob.
     */
    private AdAdapter loadReady(String key, int network) throws Exception {
        AdConfig placement = config.getConfig(key);
        RequestStrategyFactory.create(placement).load(app);
        // The cache key comes from the network's AffInfo, so the same entry is looked up in
        // LoadManager's map.
        String cacheKey = placement.getAdapters().get(network).getCacheKey();
        Map<String, AdAdapter> loaded = LoadManager.getInstance().getLoadedAds();
        assertTrue(BeldedorAdsSdkTest.waitFor(() -> loaded.get(cacheKey) != null && loaded.get(cacheKey).isReady()));
        return loaded.get(cacheKey);
    }

    // As an app does: the facade call starts the screen from the app's activity.
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Consumer<Activity> facade) {
        // The facade starts the screen with startActivity, which Robolectric records rather than
        // launches. The recorded intent is therefore fetched and the screen is built from it here.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        facade.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs the screen through create, start and resume, so its onCreate has already
        // read the config when this returns.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static ListView list(Activity screen, String prefix) {
        return screen.findViewById(Helper.getResId(screen, "id", prefix + "listView"));
    }

    private static View row(Activity screen, String prefix, int position) {
        // Asks the list adapter for a fresh row view instead of a laid-out child, so rows can be
        // read without a layout pass.
        return list(screen, prefix).getAdapter().getView(position, null, list(screen, prefix));
    }

    private static String text(View row, String id) {
        return ((TextView) row.findViewById(Helper.getResId(row.getContext(), "id", id))).getText().toString();
    }

    // The status label shows what the stand-in server gives this app's package: TEST.
    private static boolean showsTestStatus(Activity screen, String prefix) throws Exception {
        TextView status = screen.findViewById(Helper.getResId(screen, "id", prefix + "status"));
        // The label is filled in after the screen opens, so its text is polled rather than read
        // once.
        return BeldedorAdsSdkTest.waitFor(() -> "测试".contentEquals(status.getText()));
    }

    @Test
    public void interstitialScreenListsPlacementsAndShowsAReadyAd() throws Exception {
        AdAdapter admob = loadReady("INTERSTITIAL_boot", 0);
        ActivityController<BeldedorInterstitialDebugActivity> screen =
                open(BeldedorInterstitialDebugActivity.class, BeldedorInterstitialAd::showInterstitialDebugActivity);
        // One row per placement in the config.
        assertEquals(config.getPlacements().size(), list(screen.get(), I).getCount());
        assertTrue(showsTestStatus(screen.get(), I));
        View boot = row(screen.get(), I, 0);
        assertEquals("广告位：boot", text(boot, I + "placement"));
        assertEquals("stand-in", text(boot, I + "sdk_inmobi"));
        assertEquals("✔", text(boot, I + "server_facebook"));
        assertEquals("✘", text(boot, I + "server_inmobi"));
        assertEquals("✔", text(boot, I + "ready_admob"));

        // Tapping the admob cell shows that ready ad: its AffInfo then records boot in loadedAt,
        // and the cache no longer holds the same adapter object.
        boot.findViewById(Helper.getResId(app, "id", I + "layout_admob")).performClick();
        assertEquals("boot", admob.getAffInfo().loadedAt);
        assertNotSame(admob, LoadManager.getInstance().getLoadedAds().get(admob.getAffInfo().getCacheKey()));
        screen.pause().stop().destroy();
    }

    @Test
    public void aTapShowsOneAdWhereThePlacementListsItsNetworkTwice() throws Exception {
        loadReady("INTERSTITIAL_boot", 0);
        // A second admob entry with its own label and placement id, so its cache key differs from
        // the first entry's.
        AffInfo twice = new AffInfo(AdFormat.INTERSTITIAL);
        twice.network = "admob";
        twice.label = "admob_boot_2";
        twice.placementId = "ca-app-pub-0000/boot_2";
        config.getConfig("INTERSTITIAL_boot").getAdapters().add(twice);
        try {
            // Loaded straight through LoadManager, so both admob entries sit in the cache as
            // separate ready adapters.
            LoadManager.getInstance().loadAd(app, AdFormat.INTERSTITIAL, twice, new LoadCallback<Object>() {
                public void onLoaded(Object data) { }
                public void onError(Object data, String error) { }
            });
            Map<String, AdAdapter> loaded = LoadManager.getInstance().getLoadedAds();
            assertTrue(BeldedorAdsSdkTest.waitFor(() -> loaded.get(twice.getCacheKey()) != null && loaded.get(twice.getCacheKey()).isReady()));
            AdAdapter second = loaded.get(twice.getCacheKey());
            ActivityController<BeldedorInterstitialDebugActivity> screen =
                    open(BeldedorInterstitialDebugActivity.class, BeldedorInterstitialAd::showInterstitialDebugActivity);
            // One tap must show just one ad, so the second admob adapter is expected to stay
            // ready.
            row(screen.get(), I, 0).findViewById(Helper.getResId(app, "id", I + "layout_admob")).performClick();
            assertTrue(second.isReady());
            screen.pause().stop().destroy();
            // Loads boot's first entry again after the tap above showed it.
            loadReady("INTERSTITIAL_boot", 0);
        } finally {
            // The extra entry is removed even when an assertion fails, since later tests share
            // this placement list.
            config.getConfig("INTERSTITIAL_boot").getAdapters().remove(twice);
        }
    }

    @Test
    public void theTimedRefreshChangesTheRowsOnTheMainThread() throws Exception {
        ActivityController<BeldedorInterstitialDebugActivity> screen =
                open(BeldedorInterstitialDebugActivity.class, BeldedorInterstitialAd::showInterstitialDebugActivity);
        ListView rows = list(screen.get(), I);
        // Reflection reaches the private map of placement configs; the cast to Map<String,
        // AdConfig> is unchecked.
        Field configs = OnlineConfig.class.getDeclaredField("configs");
        configs.setAccessible(true);
        Map<String, AdConfig> all = (Map<String, AdConfig>) configs.get(config);
        // The config drops a placement while the screen is open; the timed refresh runs on the
        // work thread while the main thread is busy.
        AdConfig dropped = all.remove("INTERSTITIAL_no_fill");
        try {
            Field refresh = BeldedorInterstitialDebugActivity.class.getDeclaredField("refreshTask");
            refresh.setAccessible(true);
            CountDownLatch done = new CountDownLatch(1);
            // The latch task is queued on the work thread after the refresh task; the wait ends
            // once the work thread reaches it.
            Helper.runOnWorkThread((Runnable) refresh.get(screen.get()));
            Helper.runOnWorkThread(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
            // ListView's next layout throws when its adapter changed without telling it.
            assertEquals(rows.getCount(), rows.getAdapter().getCount());
            // Draining the main looper runs what the refresh posted there; only then does the row
            // count match the reduced placement count.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(config.getPlacements().size(), rows.getCount());
        } finally {
            all.put("INTERSTITIAL_no_fill", dropped);
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void videoScreenListsNetworksAndLogsTheRewardDecision() throws Exception {
        // Index 1 of rewarded_video's adapters is the appnext entry whose row is tapped below.
        loadReady("REWARDVIDEO_rewarded_video", 1);
        ActivityController<BeldedorRewardVideoDebugActivity> screen =
                open(BeldedorRewardVideoDebugActivity.class, BeldedorRewardVideoAd::showVideoDebugActivity);
        assertTrue(showsTestStatus(screen.get(), V));
        // The row at position 5 is the appnext network.
        View appnext = row(screen.get(), V, 5);
        assertEquals("appnext", text(appnext, V + "union"));
        assertEquals("✔", text(appnext, V + "server"));
        assertEquals("✔", text(appnext, V + "ready"));
        // The row at position 1 shows the cross in the server column.
        assertEquals("✘", text(row(screen.get(), V, 1), V + "server"));

        // Old log lines are cleared and debug logging turned on, so the tap's reward decision is
        // logged; tearDown turns logging off again.
        ShadowLog.clear();
        BeldedorAdsSdk.setDebuggable(true);
        appnext.findViewById(Helper.getResId(app, "id", V + "layout")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closed at once: shorter than the play duration.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("appnext onVideoAdDontReward")));
        screen.pause().stop().destroy();
    }

    @Test
    public void withoutConfigBothScreensCloseWithTheirNotice() throws Exception {
        // Setting the private configs map to null makes the config look unloaded; the kept map is
        // put back in finally.
        Field configs = OnlineConfig.class.getDeclaredField("configs");
        configs.setAccessible(true);
        Object kept = configs.get(config);
        configs.set(config, null);
        try {
            // open builds the screen with setup(), so by the time it returns the screen has
            // already shown its toast and called finish.
            assertTrue(open(BeldedorInterstitialDebugActivity.class, BeldedorInterstitialAd::showInterstitialDebugActivity).get().isFinishing());
            assertEquals(NO_CONFIG, ShadowToast.getTextOfLatestToast());
            // Reset so that the second assertion cannot pass on the first screen's toast.
            ShadowToast.reset();
            assertTrue(open(BeldedorRewardVideoDebugActivity.class, BeldedorRewardVideoAd::showVideoDebugActivity).get().isFinishing());
            assertEquals(NO_CONFIG, ShadowToast.getTextOfLatestToast());
        } finally {
            configs.set(config, kept);
        }
    }
}
