/*
 * Tests the inner interstitial and the fbn interstitial, both of which display through
 * InnerAdActivity, against the stub server. Both are given the same recorder, which writes each
 * FbnInterstitialAdListener callback into events. show() starts an activity from the host;
 * Robolectric only records that intent, so each test builds InnerAdActivity from it and then
 * checks its views and clicks. The load helper waits until the first callback arrives before a
 * test asserts.
 */
package com.beldedor.ads.adapter.interstitial.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.beldedor.ads.adapter.interstitial.fbn.FbnInterstitial;
import com.beldedor.ads.adapter.interstitial.fbn.FbnInterstitialAdListener;
import com.beldedor.ads.tool.Helper;
import com.beldedor.channel.ChannelConfig;
import com.beldedor.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InnerInterstitialTest {

    private StubServer stub;
    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        stub = StubServer.start();
        ChannelConfig.domesticBaseUrl = ChannelConfig.foreignBaseUrl = stub.baseUrl();
    }

    @After
    public void stopServer() {
        stub.stop();
    }

    @Test
    public void showsTheServersAdAndReportsDisplayedClickedDismissed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InnerInterstitial ad = load(host, "inter_level_end");
        assertEquals("[loaded]", events.toString());
        assertTrue(ad.isReady());

        ad.show("req-1");
        // Showing uses up the loaded ad, so it is no longer ready afterwards.
        assertFalse(ad.isReady());
        Intent screen = shadowOf(host).getNextStartedActivity();
        // The started intent is only recorded, so the test builds and starts InnerAdActivity
        // itself from that intent.
        InnerAdActivity activity = Robolectric.buildActivity(InnerAdActivity.class, screen).setup().get();
        assertEquals("Bubble Pop", text(activity, "ad_inner_title"));
        assertEquals("Pop every bubble before time runs out.", text(activity, "ad_inner_body"));

        // The action button must open the ad's link in an ACTION_VIEW intent and report clicked.
        activity.findViewById(Helper.getResId(activity, "id", "ad_inner_action")).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/bubble-pop", opened.getDataString());

        // The close button finishes the activity, and dismissed follows clicked in the events.
        activity.findViewById(Helper.getResId(activity, "id", "ad_inner_close")).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("[loaded, displayed, clicked, dismissed]", events.toString());
        // The request carries the app id that load set.
        assertEquals("demo_app", stub.received("/inner_ads").get(0).query.get("app_id"));
    }

    @Test
    public void aPlacementWithoutAdsReportsAnError() throws Exception {
        InnerInterstitial ad = load(Robolectric.buildActivity(Activity.class).setup().get(), "no_such_placement");
        // The stub has no ads for this placement, so load reports ERROR_NO_AD and the ad stays not
        // ready.
        assertEquals("[error " + InnerInterstitial.ERROR_NO_AD + "]", events.toString());
        assertFalse(ad.isReady());
    }

    @Test
    public void fbnShowsItsFacebookNativeAdOnTheSameScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FbnInterstitial ad = new FbnInterstitial(host, "123_789");
        ad.setListener(recorder());
        ad.load();
        // A single idle stands in for the polling helper, so this load must finish within the work
        // queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        ad.show();
        InnerAdActivity activity = Robolectric.buildActivity(InnerAdActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The title must equal the placement id passed in, and the action button must read "Open".
        assertEquals("123_789", text(activity, "ad_inner_title"));
        assertEquals("Open", text(activity, "ad_inner_action"));
        // Finishing the activity directly, without a close click, must still report dismissed; no
        // click happens, so no clicked line appears.
        activity.finish();
        assertEquals("[loaded, displayed, dismissed]", events.toString());
        assertFalse(ad.isReady());
    }

    /**
     * One recorder serves both ad types; each callback adds a short word, and errors add their
     * code.
     */
    private FbnInterstitialAdListener recorder() {
        return new FbnInterstitialAdListener() {
            public void onError(int errorCode) { events.add("error " + errorCode); }
            public void onLoaded() { events.add("loaded"); }
            public void onDisplayed() { events.add("displayed"); }
            public void onDismissed() { events.add("dismissed"); }
            public void onClicked() { events.add("clicked"); }
        };
    }

    private InnerInterstitial load(Activity host, String placementId) throws Exception {
        InnerInterstitial ad = new InnerInterstitial(host);
        ad.setAppId("demo_app");
        ad.setPlacementId(placementId);
        ad.setListener(recorder());
        ad.load();
        // Waits up to 250 rounds of 20 ms, about 5 seconds, and stops at the first event.
        for (int i = 0; i < 250 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ad;
    }

    /**
     * Looks the view up by its resource name and returns its text.
     */
    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(Helper.getResId(activity, "id", id))).getText().toString();
    }
}
