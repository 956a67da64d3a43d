/*
 * Robolectric tests for banner and rectangle ad views, served by a local StubServer. setUp points
 * both channel base URLs at the stub, sets BeldedorAdsSdk's static sInitTimestamp back to 0 by
 * reflection, calls init and builds an activity; tearDown stops the stub and clears the SDK's
 * recorded activity. Each test wraps a BannerAd with listen, which counts display and click
 * callbacks into shared counters. The test then advances the main looper, through shown or
 * idleFor, so that loads and timed retries run.
 */
package com.beldedor.ads.wrapper.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.BeldedorBannerAd;
import com.beldedor.ads.BeldedorRectangleAd;
import com.beldedor.ads.manager.config.AdConfig;
import com.beldedor.channel.ChannelConfig;
import com.beldedor.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    private StubServer stub;
    private Activity activity;
    /**
     * One-element arrays so the anonymous listener in listen can increment them; JUnit 4 makes a
     * new test instance per test method, so both start at 0 in every test.
     */
    private final int[] displayed = new int[1];
    private final int[] clicked = new int[1];

    @Before
    public void setUp() throws Exception {
        // Makes Robolectric refuse binds to the advertising id action, so a bind attempt fails at
        // once instead of waiting on a service that is never there.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        stub = StubServer.start();
        ChannelConfig.domesticBaseUrl = stub.baseUrl();
        ChannelConfig.foreignBaseUrl = stub.baseUrl();
        // sInitTimestamp is static, so it is set back to 0 by reflection before each init call in
        // setUp.
        Field started = BeldedorAdsSdk.class.getDeclaredField("sInitTimestamp");
        started.setAccessible(true);
        started.setLong(null, 0);
        BeldedorAdsSdk.init(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so it can host the ad
        // views.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
        // The facades record their activity for the SDK; later tests must not see this one.
        Field recorded = BeldedorAdsSdk.class.getDeclaredField("mActivity");
        recorded.setAccessible(true);
        recorded.set(null, null);
    }

    /**
     * Installs a listener that bumps clicked and displayed, and returns the same ad so the call
     * can wrap a constructor.
     */
    private BannerAd listen(BannerAd ad) {
        ad.setBeldedorBannerAdListener(new BeldedorBannerAdListener() {
            @Override
            public void onClicked() {
                clicked[0]++;
            }

            @Override
            public void onDisplayed() {
                displayed[0]++;
            }
        });
        return ad;
    }

    /** The view the banner shows once a network has loaded (waits up to 5 s). */
    private static View shown(BannerAd ad) throws Exception {
        ViewGroup parent = (ViewGroup) ad.getBannerView();
        // Each pass runs 50 ms of main-looper time and sleeps 25 ms of real time so that work off
        // the main thread can finish; if no child ever appears, getChildAt(0) returns null.
        for (int i = 0; i < 200 && parent.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        return parent.getChildAt(0);
    }

    private static void setFirstNetworkId(BannerAd ad, String id) throws Exception {
        // Reaches the private mConfig to change the placement id of the first adapter, so that
        // later requests for that network use the new id.
        Field config = BannerAd.class.getDeclaredField("mConfig");
        config.setAccessible(true);
        ((AdConfig) config.get(ad)).getAdapters().get(0).placementId = id;
    }

    @Test
    public void bannerShowsAndReportsDisplayAndClickRectangleWaitsForWifi() throws Exception {
        BannerAd banner = listen(new BeldedorBannerAd(activity, "home_banner"));
        BannerAd rectangle = new BeldedorRectangleAd(activity, "pause_rect");
        activity.setContentView(banner.getBannerView());
        // Blocks until the banner's container has a network view; setContentView above attaches it
        // to the activity first.
        View ad = shown(banner);
        assertEquals(View.VISIBLE, banner.getBannerView().getVisibility());
        // One network load gives exactly one onDisplayed, and the click on that view gives exactly
        // one onClicked.
        assertEquals(1, displayed[0]);
        ad.performClick();
        assertEquals(1, clicked[0]);

        // Rectangle placements here are Wi-Fi only: nothing loads on the mobile network.
        assertEquals(0, ((ViewGroup) rectangle.getBannerView()).getChildCount());
        // Switches the shadow's active network to a connected Wi-Fi network, then calls
        // onNetworkChanged(true, true) so that the rectangle loads again.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        rectangle.onNetworkChanged(true, true);
        assertTrue(shown(rectangle) != null);
    }

    @Test
    public void higherPriorityNetworkLoadingLaterReplacesTheLowerOne() throws Exception {
        BannerAd banner = listen(new BeldedorBannerAd(activity, "banner_late"));
        // Only the lower network fills at first, so this view is from it and counts one display.
        View low = shown(banner);
        assertEquals(1, displayed[0]);

        // The first network had no fill; it has one by its first retry (retry_delays[0] = 1 s).
        setFirstNetworkId(banner, "ca-app-pub-0000/late_high");
        // Two seconds of looper time cover the 1 s first retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup parent = (ViewGroup) banner.getBannerView();
        // Still one child, so the higher network's view replaced the lower one instead of being
        // added beside it; it counts as a second display.
        assertEquals(1, parent.getChildCount());
        assertNotSame(low, parent.getChildAt(0));
        assertEquals(2, displayed[0]);
    }

    @Test
    public void failingNetworkStopsRetryingAtTheLimit() throws Exception {
        BannerAd banner = listen(new BeldedorBannerAd(activity, "banner_retry"));
        View low = shown(banner);
        // max_retry_count 3, retry_delays 1 s, 5 s, 30 s: all three retries fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // Even though the first network could now fill, ten more minutes bring no new load, so the
        // lower view stays and displayed stays at 1.
        setFirstNetworkId(banner, "ca-app-pub-0000/retry_high");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertSame(low, ((ViewGroup) banner.getBannerView()).getChildAt(0));
        assertEquals(1, displayed[0]);
    }

    @Test
    public void viewStaysHiddenBeforeTheDelay() throws Exception {
        BannerAd banner = listen(new BeldedorBannerAd(activity, "banner_delayed"));
        // A network view is added, yet the banner stays GONE and onDisplayed has not fired,
        // because shown stops idling as soon as the child exists.
        assertTrue(shown(banner) != null);
        assertEquals(View.GONE, banner.getBannerView().getVisibility());
        assertEquals(0, displayed[0]);
    }
}
