package com.beldedor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.manager.config.AdConfig;
import com.beldedor.ads.manager.config.OnlineConfig;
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
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    private static final String I = "ad_interstitial_debug_", V = "ad_video_debug_";
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        shadowOf((Application) context).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        stub = StubServer.start();
        ChannelConfig.domesticBaseUrl = stub.baseUrl();
        ChannelConfig.foreignBaseUrl = stub.baseUrl();
        Field started = BeldedorAdsSdk.class.getDeclaredField("sInitTimestamp");
        started.setAccessible(true);
        started.setLong(null, 0);
        // Starts once no fetch runs; waits for its own fetch.
        Field fetching = OnlineConfig.class.getDeclaredField("fetching");
        fetching.setAccessible(true);
        assertTrue(BeldedorAdsSdkTest.waitFor(() -> !fetching.getBoolean(OnlineConfig.getInstance())));
        BeldedorAdsSdk.init(context);
        assertTrue(BeldedorAdsSdkTest.waitFor(() -> !stub.received("/config").isEmpty()
                && !fetching.getBoolean(OnlineConfig.getInstance()) && OnlineConfig.getInstance().getPlacements() != null));
    }

    @After
    public void tearDown() {
        BeldedorAdsSdk.setDebuggable(false);
        stub.stop();
    }

    private AdAdapter loadReady(String key, int network) throws Exception {
        AdConfig config = OnlineConfig.getInstance().getConfig(key);
        RequestStrategyFactory.create(config).load(context);
        String cacheKey = config.getAdapters().get(network).getCacheKey();
        Map<String, AdAdapter> loaded = LoadManager.getInstance().getLoadedAds();
        assertTrue(BeldedorAdsSdkTest.waitFor(() -> loaded.get(cacheKey) != null && loaded.get(cacheKey).isReady()));
        return loaded.get(cacheKey);
    }

    private static String text(View row, String id) {
        return ((TextView) row.findViewById(Helper.getResId(row.getContext(), "id", id))).getText().toString();
    }

    private static View row(Activity activity, String list, int position) {
        ListView listView = activity.findViewById(Helper.getResId(activity, "id", list));
        return listView.getAdapter().getView(position, null, listView);
    }

    @Test
    public void interstitialScreenListsPlacementsAndShowsAReadyAd() throws Exception {
        AdAdapter admob = loadReady("INTERSTITIAL_boot", 0);
        ActivityController<BeldedorInterstitialDebugActivity> screen =
                Robolectric.buildActivity(BeldedorInterstitialDebugActivity.class).setup();
        View boot = row(screen.get(), I + "listView", 0);

        assertEquals("广告位：boot", text(boot, I + "placement"));
        assertEquals("stand-in", text(boot, I + "sdk_inmobi"));
        assertEquals("✔", text(boot, I + "server_facebook"));
        assertEquals("✘", text(boot, I + "server_inmobi"));
        assertEquals("✔", text(boot, I + "ready_admob"));
        assertEquals("广告位：game_over", text(row(screen.get(), I + "listView", 1), I + "placement"));

        boot.findViewById(Helper.getResId(context, "id", I + "layout_admob")).performClick();
        assertEquals("boot", admob.getAffInfo().loadedAt);
        assertNotSame(admob, LoadManager.getInstance().getLoadedAds().get(admob.getAffInfo().getCacheKey()));
        screen.pause().stop().destroy();
    }

    @Test
    public void videoScreenListsNetworksAndLogsTheRewardDecision() throws Exception {
        loadReady("REWARDVIDEO_rewarded_video", 1);
        ActivityController<BeldedorRewardVideoDebugActivity> screen =
                Robolectric.buildActivity(BeldedorRewardVideoDebugActivity.class).setup();
        View appnext = row(screen.get(), V + "listView", 5);

        assertEquals("appnext", text(appnext, V + "union"));
        assertEquals("✔", text(appnext, V + "server"));
        assertEquals("✔", text(appnext, V + "ready"));
        assertEquals("✘", text(row(screen.get(), V + "listView", 1), V + "server"));

        ShadowLog.clear();
        BeldedorAdsSdk.setDebuggable(true);
        appnext.findViewById(Helper.getResId(context, "id", V + "layout")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closed at once: shorter than the play duration.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("appnext onVideoAdDontReward")));
        screen.pause().stop().destroy();
    }

    @Test
    public void withoutConfigBothScreensCloseWithTheirNotice() throws Exception {
        Field configs = OnlineConfig.class.getDeclaredField("configs");
        configs.setAccessible(true);
        Object kept = configs.get(OnlineConfig.getInstance());
        configs.set(OnlineConfig.getInstance(), null);
        try {
            for (Class<? extends Activity> screen : Arrays.asList(BeldedorInterstitialDebugActivity.class, BeldedorRewardVideoDebugActivity.class)) {
                ShadowToast.reset();
                assertTrue(Robolectric.buildActivity(screen).setup().get().isFinishing());
                assertEquals("配置还没有加载完成，请稍后再试", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            configs.set(OnlineConfig.getInstance(), kept);
        }
    }
}
