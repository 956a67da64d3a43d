/*
 * Checks that InterstitialAdapterFactory returns, for each network key, an adapter whose type is
 * that key. The adapter loads from the AffInfo fields a config would set and reports loaded with
 * the AffInfo's cache key. Both base URLs point at the stub, so an adapter that fetches from the
 * server reaches it whichever channel is active. The load helper also asserts that isReady is true
 * exactly when the load reported success.
 */
package com.beldedor.ads.adapter.interstitial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.load.LoadCallback;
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
public class InterstitialAdapterFactoryTest {

    private Activity activity;
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        stub = StubServer.start();
        // The chained assignment gives both channels the same stub URL.
        ChannelConfig.domesticBaseUrl = ChannelConfig.foreignBaseUrl = stub.baseUrl();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void eachNetworkKeyGetsAnAdapterThatLoadsAndReportsItsCacheKey() throws Exception {
        // network key, then AffInfo fields (name, value) as the config gives them
        String[][] networks = {
                {"admob", "placementId", "ca-app-pub-1/2"},
                {"applovin", "clientKey", "sdk-key", "slotId", "zone-1"},
                {"batmobi", "appId", "bat-app", "subSlotId", "bat-1"},
                {"chartboost", "appId", "cb-app", "authKey", "cb-signature"},
                {"dap", "appId", "du-app", "subSlotId", "1001"},
                {"facebook", "placementId", "123_456"},
                {"facebook", "placementId", "123456"},
                {"fbn", "placementId", "123_789"},
                {"gdt", "appId", "1101", "subSlotId", "gdt-pos"},
                {"inmobi", "appId", "im-account", "subSlotId", "1002"},
                {"inner", "appId", "demo_app", "placementId", "inter_main"},
                {"ironsource", "appId", "is-key"},
        };
        for (String[] network : networks) {
            AffInfo info = affInfo(network);
            // The network key is the assertion message, so a failure names the row that broke.
            assertEquals(network[0], "[loaded " + info.getCacheKey() + "]", load(info).toString());
        }
    }

    @Test
    public void anAdapterGivenAnEmptyIdDoesNotReportLoaded() throws Exception {
        // With an empty client key, applovin reports an error that still carries its cache key,
        // "applovin_zone-1". gdt and admob with an empty id report nothing within the wait, so
        // their lists stay empty, and load still checks that they are not ready.
        assertEquals("[error applovin_zone-1]", load(affInfo(new String[]{"applovin", "clientKey", "", "slotId", "zone-1"})).toString());
        assertEquals("[]", load(affInfo(new String[]{"gdt", "appId", "1101", "subSlotId", ""})).toString());
        assertEquals("[]", load(affInfo(new String[]{"admob", "placementId", ""})).toString());
    }

    /**
     * Creates the adapter for info.network, checks that its type matches, loads it and collects
     * the callback lines.
     */
    private List<String> load(AffInfo info) throws Exception {
        final List<String> results = new ArrayList<>();
        AdAdapter adapter = new InterstitialAdapterFactory().createAdapter(activity, info.network);
        assertEquals(info.network, adapter.getType());
        adapter.setAffInfo(info);
        adapter.load(new LoadCallback<String>() {
            public void onLoaded(String data) { results.add("loaded " + data); }
            public void onError(String data, String error) { results.add("error " + data); }
        });
        // Up to 100 rounds of idling the main looper and sleeping 10 ms, about a second; an
        // adapter that never calls back leaves the list empty.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // isReady must be true when, and only when, the first result is a loaded line; the network
        // key names the failure.
        assertEquals(info.network, results.toString().startsWith("[loaded"), adapter.isReady());
        return results;
    }

    /**
     * Sets each named field by reflection, so a name must match a public field of AffInfo exactly.
     * For {"applovin", "clientKey", "sdk-key", "slotId", "zone-1"} the loop sets clientKey to
     * "sdk-key" and slotId to "zone-1". A row needs an odd length, or network[i + 1] runs past its
     * end.
     */
    private static AffInfo affInfo(String[] network) throws Exception {
        AffInfo info = new AffInfo(AdFormat.INTERSTITIAL);
        info.network = network[0];
        for (int i = 1; i < network.length; i += 2) {
            AffInfo.class.getField(network[i]).set(info, network[i + 1]);
        }
        return info;
    }
}
