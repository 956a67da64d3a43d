package com.beldedor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.manager.load.LoadManager;
import com.beldedor.ads.tool.SpHelper;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialDialogActivity;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialLoadCallback;
import com.beldedor.channel.ChannelConfig;
import com.beldedor.stub.server.StubServer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Interstitial show, load and per-key load reporting against the stub's game_over and no_fill
 * placements.
 */
@RunWith(RobolectricTestRunner.class)
public class BeldedorInterstitialAdTest {

    // "game_over": a failing applovin entry, then admob; show_time 3 s, daily 2, auto_close.
    private static final String ADMOB = "admob_ca-app-pub-0000/over";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private StubServer stub;
    private Activity activity;
    /**
     * AdMob's own listener, read by reflection before each show. onDisplayed uses it to fire the
     * click.
     */
    private AdListener shownAdSdkListener;

    private final BeldedorInterstitialLoadCallback loadCallback = new BeldedorInterstitialLoadCallback() {
        public void onLoadSuccessed(String adId) { events.add("loaded " + adId); }
        public void onLoadFailed(String msg) { events.add("failed " + msg); }
    };

    @Before
    public void setUp() throws Exception {
        // Cleared so the daily count and the once-a-day close tip start from zero in every test.
        app.getSharedPreferences(SpHelper.SP_FILE_NAME, 0).edit().clear().commit();
        // Android's clock starts at 1970 under Robolectric: set it to now for the once-a-day check.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        stub = StubServer.start();
        ChannelConfig.domesticBaseUrl = ChannelConfig.foreignBaseUrl = stub.baseUrl();
        // Reset before init so this test's start runs even if another test already started the
        // SDK.
        setInitTimestamp(0);
        BeldedorAdsSdk.init(app);
        // The /config request alone is not enough; the placement must also be parsed before tests
        // use it.
        assertTrue(waitFor(() -> !stub.received("/config").isEmpty()
                && OnlineConfig.getInstance().getConfig("INTERSTITIAL_game_over") != null));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Waits up to 5 s, moving the clock on so that delayed work (preload, load callbacks) runs. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Sets the recorded start time, which the show_time rule measures from.
     */
    private static void setInitTimestamp(long millis) throws Exception {
        Field field = BeldedorAdsSdk.class.getDeclaredField("sInitTimestamp");
        field.setAccessible(true);
        field.setLong(null, millis);
    }

    @Test
    public void showsReportsEventsLoadsTheNextAndKeepsTheTriggerLimits() throws Exception {
        BeldedorInterstitialAd ad = new BeldedorInterstitialAd(activity, "game_over");
        ad.setBeldedorInterstitialAdListener(new BeldedorInterstitialAdListener() {
            public void onDisplayed() {
                events.add("displayed");
                // The user taps the ad on screen: the AdMob stand-in reports it as leaving the app.
                shownAdSdkListener.onAdLeftApplication();
            }
            public void onClicked() { events.add("clicked"); }
            public void onClosed() { events.add("closed"); }
        });
        // Loaded, but show_time has not passed since the start.
        assertTrue(waitFor(() -> LoadManager.getInstance().getLoadedAdapter(ADMOB) != null));
        // Started just now, so the 3 s show_time has not passed and the loaded ad is not ready.
        setInitTimestamp(System.currentTimeMillis());
        assertFalse(ad.isReady());
        // Started 5 s ago, past the 3 s show_time. The load then reports success at once because
        // an ad is already loaded.
        setInitTimestamp(System.currentTimeMillis() - 5000);
        ad.load(loadCallback);
        assertEquals("[loaded game_over]", events.toString());
        events.clear();

        // Two shows use up the daily cap of 2.
        for (int shown = 1; shown <= 2; shown++) {
            assertTrue(waitFor(ad::isReady));
            // The failing applovin entry never loaded and did not hold admob back.
            assertNull(LoadManager.getInstance().getLoadedAdapter("applovin_over_zone"));
            shownAdSdkListener = sdkListener(LoadManager.getInstance().getLoadedAdapter(ADMOB).getAd());
            ad.show();
            // show posts its work, so nothing is reported until the looper runs.
            assertTrue(events.isEmpty());
            // Runs 400 ms of posted work so display, click and close all arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals("[displayed, clicked, closed]", events.toString());
            events.clear();
            // auto_close: the close-tip screen opens after the first close of the day only.
            if (shown == 1) {
                assertEquals(BeldedorInterstitialDialogActivity.class.getName(),
                        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertNull(shadowOf(app).getNextStartedActivity());
            }
        }
        // The next ad loads after close, but the daily cap of 2 is reached.
        assertTrue(waitFor(() -> LoadManager.getInstance().getLoadedAdapter(ADMOB) != null));
        assertFalse(ad.isReady());
    }

    @Test
    public void loadReportsFailureWhenNothingFills() throws Exception {
        BeldedorInterstitialAd ad = new BeldedorInterstitialAd(activity, "no_fill");
        ad.load(loadCallback);
        // The load polls every 5 s, 12 times over, before it gives up.
        for (int i = 0; i < 15 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertEquals("[failed no_fill]", events.toString());
    }

    @Test
    public void eachLoadAttemptReportsOnceToTheCallersWaitingForIt() throws Exception {
        // No sdk key: the AppLovin stand-in fails the load.
        AffInfo info = new AffInfo(AdFormat.INTERSTITIAL);
        info.network = "applovin";
        info.slotId = "timeout_zone";
        List<String> told = new CopyOnWriteArrayList<>();
        // A load for a fixed key that always fails. The first caller's result is awaited before
        // the second loads.
        LoadManager.getInstance().loadAd(app, AdFormat.INTERSTITIAL, info, callback("1", told));
        assertTrue(waitFor(() -> !told.isEmpty()));
        // A second caller loads the key again; its load is still running when the first load's
        // 60 s timeout comes.
        LoadManager.getInstance().loadAd(app, AdFormat.INTERSTITIAL, info, callback("2", told));
        // 59.9 s brings the clock to just short of the first load's 60 s timeout. The sleep lets
        // worker threads see the new time while the second load runs.
        ShadowSystemClock.advanceBy(Duration.ofMillis(59900));
        Thread.sleep(300);
        // The double space is part of the error text.
        String failed = " ApplovinInterstitialAdapter failed  with code: 204";
        assertTrue(waitFor(() -> told.contains("2" + failed)));
        // Each caller is told its own attempt's result, once; the timeout stays silent.
        assertEquals("[1" + failed + ", 2" + failed + "]", told.toString());
    }

    private static LoadCallback<AffInfo> callback(String name, List<String> told) {
        return new LoadCallback<AffInfo>() {
            public void onLoaded(AffInfo info) { told.add(name + " loaded"); }
            public void onError(AffInfo info, String error) { told.add(name + " " + error); }
        };
    }

    /**
     * Reads the private adListener field that the SDK set on the InterstitialAd, so the test can
     * raise AdMob callbacks.
     */
    private static AdListener sdkListener(Object interstitialAd) throws Exception {
        Field listener = InterstitialAd.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        return (AdListener) listener.get(interstitialAd);
    }
}
