package com.beldedor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.config.RewardVideoConfig;
import com.beldedor.ads.manager.load.LoadManager;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoAdListener;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoLoadCallback;
import com.beldedor.channel.ChannelConfig;
import com.beldedor.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The rewarded-video job against the stand-in server's config: admob rewards by its callback,
 * appnext by watch time against play_duration (15 s, far longer than the stand-in's synchronous
 * show).
 */
@RunWith(RobolectricTestRunner.class)
public class BeldedorRewardVideoAdTest {

    /**
     * Config key of the rewarded_video placement.
     */
    private static final String KEY = "REWARDVIDEO_rewarded_video";
    private StubServer stub;
    private RewardVideoConfig config;
    private BeldedorRewardVideoAd ad;
    private final List<String> events = new ArrayList<>();
    /**
     * When true, the listener calls isReady from inside onVideoAdDisplayed.
     */
    private boolean pollWhilePlaying;

    /**
     * About 100 rounds, each running 50 ms of main-looper time and sleeping 40 ms.
     */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(40);
        }
        return false;
    }

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        stub = StubServer.start();
        ChannelConfig.domesticBaseUrl = ChannelConfig.foreignBaseUrl = stub.baseUrl();
        // Reset so this test's start runs even though an earlier test in the JVM started the SDK.
        Field started = BeldedorAdsSdk.class.getDeclaredField("sInitTimestamp");
        started.setAccessible(true);
        started.setLong(null, 0);
        // The facade is one per process: each test gets the app's first getInstance.
        Field instance = BeldedorRewardVideoAd.class.getDeclaredField("sRewardVideoAd");
        instance.setAccessible(true);
        instance.set(null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A config object left from an earlier test would satisfy a plain non-null wait. Waiting
        // for a different object ensures this start's fetch landed.
        final RewardVideoConfig before = OnlineConfig.getInstance().getConfig(KEY);
        BeldedorAdsSdk.init(activity, BeldedorAdsSdk.BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneDomestic);
        assertTrue(waitFor(() -> (config = OnlineConfig.getInstance().getConfig(KEY)) != null && config != before));
        ad = BeldedorRewardVideoAd.getInstance(activity);
        ad.setBeldedorVideoAdListener((BeldedorRewardVideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{BeldedorRewardVideoAdListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    // An app that checks readiness while the video plays.
                    return method.getName().equals("onVideoAdDisplayed") && pollWhilePlaying && ad.isReady();
                }));
        // Tests start only once both adapters are loaded, so show order is fixed: admob first,
        // then appnext.
        assertTrue(waitFor(this::bothNetworksLoaded));
    }

    /**
     * Both networks of the placement are loaded. The AdMob adapter is one per process: a test must
     * not end while its load waits on the main looper (Robolectric drops that between tests).
     */
    private boolean bothNetworksLoaded() {
        return LoadManager.getInstance().getLoadedAds().keySet().containsAll(Arrays.asList("admob_reward_video", "appnext_appnext_video"));
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Returns a copy, so a later clear of events does not empty the result.
     */
    private List<String> show(String placement) {
        events.clear();
        ad.show(placement);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return new ArrayList<>(events);
    }

    @Test
    public void admobRewardsByItsCallbackAppnextNotBelowPlayDuration() throws Exception {
        assertTrue(waitFor(ad::isReady));
        final boolean[] loaded = new boolean[1];
        ad.load(new BeldedorRewardVideoLoadCallback() {
            public void onLoadSuccessed() { loaded[0] = true; }
            public void onLoadFailed() { }
        });
        // Already ready, so load reports success before returning.
        assertTrue(loaded[0]);
        assertEquals("[onVideoAdDisplayed, onVideoAdReward, onVideoAdClosed]", show("level_end").toString());

        // With admob out of the placement, appnext plays: its watch time is under play_duration.
        AffInfo admob = config.getAdapters().remove(0);
        assertTrue(waitFor(ad::isReady));
        assertEquals("[onVideoAdDisplayed, onVideoAdDontReward, onVideoAdClosed]", show("level_end").toString());
        config.getAdapters().add(0, admob);
        assertTrue(waitFor(this::bothNetworksLoaded));
    }

    @Test
    public void isReadyWhilePlayingKeepsTheNextAdAndTheCloseStillReachesTheApp() throws Exception {
        pollWhilePlaying = true;
        assertTrue(waitFor(ad::isReady));
        // Kept before the show so the check below sees the same adapter object.
        AdAdapter appnext = LoadManager.getInstance().getLoadedAds().get("appnext_appnext_video");
        // admob plays; appnext, found ready meanwhile, is still there for the next show.
        assertEquals("[onVideoAdDisplayed, onVideoAdReward, onVideoAdClosed]", show("level_end").toString());
        assertTrue(appnext.isReady());
        // Once admob is back, it leaves the placement: appnext plays with nothing else ready, and
        // the app still hears the close.
        assertTrue(waitFor(ad::isReady));
        AffInfo admob = config.getAdapters().remove(0);
        assertEquals("[onVideoAdDisplayed, onVideoAdDontReward, onVideoAdClosed]", show("level_end").toString());
        config.getAdapters().add(0, admob);
        assertTrue(waitFor(this::bothNetworksLoaded));
    }

    @Test
    public void showAdFalseGrantsAtOnceButNotForAnEmptyPlacement() {
        // With show_ad off, a named placement gets the reward and close without any ad. An empty
        // placement gets no callback at all.
        config.setShowAd(false);
        assertTrue(ad.isReady());
        assertEquals("[]", show("").toString());
        assertEquals("[onVideoAdReward, onVideoAdClosed]", show("shop").toString());
    }

    @Test
    public void loadReportsFailureWhenNothingFills() {
        // The placement's only network has no id: it never fills.
        config.getAdapters().clear();
        AffInfo empty = new AffInfo(AdFormat.REWARDVIDEO);
        empty.network = "appnext";
        config.getAdapters().add(empty);
        ad.load(new BeldedorRewardVideoLoadCallback() {
            public void onLoadSuccessed() { events.add("loaded"); }
            public void onLoadFailed() { events.add("failed"); }
        });
        // Seventy seconds of looper time is enough for the failing load to give up and report.
        ShadowLooper.idleMainLooper(70, TimeUnit.SECONDS);
        assertEquals("[failed]", events.toString());
    }
}
