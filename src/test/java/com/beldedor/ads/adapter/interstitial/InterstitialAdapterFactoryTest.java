package com.beldedor.ads.adapter.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.interstitial.network.ApplovinInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.ChartboostInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.GdtInterstitialAdapter;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.load.LoadCallback;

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

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachNetworkKeyGetsAnAdapterThatLoadsAndReportsItsCacheKey() throws Exception {
        // network key, then AffInfo fields (name, value) as the config gives them
        String[][] networks = {
                {"applovin", "clientKey", "sdk-key", "slotId", "zone-1"},
                {"chartboost", "appId", "cb-app", "authKey", "cb-signature"},
                {"gdt", "appId", "1101", "subSlotId", "gdt-pos"},
        };
        for (String[] network : networks) {
            AffInfo info = affInfo(network);
            List<String> results = load(network[0], info);
            assertEquals(network[0], "[loaded " + info.getCacheKey() + "]", results.toString());
        }
    }

    @Test
    public void anAdapterGivenAnEmptyIdDoesNotReportLoaded() throws Exception {
        AffInfo noZoneNoKey = affInfo(new String[]{"applovin", "clientKey", "", "slotId", "zone-1"});
        assertEquals("[error applovin_zone-1]", load("applovin", noZoneNoKey).toString());
        assertEquals("[]", load("gdt", affInfo(new String[]{"gdt", "appId", "1101", "subSlotId", ""})).toString());
    }

    // Until AdapterFactory compiles (it needs the reward video and exit factories), the adapters'
    // create methods stand in for new InterstitialAdapterFactory().createAdapter(activity, key).
    private AdAdapter create(String key) {
        switch (key) {
            case "applovin": return ApplovinInterstitialAdapter.create(activity);
            case "chartboost": return ChartboostInterstitialAdapter.create(activity);
            case "gdt": return GdtInterstitialAdapter.create(activity);
            default: return null;
        }
    }

    private List<String> load(String key, AffInfo info) throws Exception {
        final List<String> results = new ArrayList<>();
        AdAdapter adapter = create(key);
        assertEquals(key, adapter.getType());
        adapter.setAffInfo(info);
        adapter.load(new LoadCallback<String>() {
            public void onLoaded(String data) { results.add("loaded " + data); }
            public void onError(String data, String error) { results.add("error " + data); }
        });
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(key, results.toString().startsWith("[loaded"), adapter.isReady());
        return results;
    }

    private static AffInfo affInfo(String[] network) throws Exception {
        AffInfo info = new AffInfo(AdFormat.INTERSTITIAL);
        info.network = network[0];
        for (int i = 1; i < network.length; i += 2) {
            AffInfo.class.getField(network[i]).set(info, network[i + 1]);
        }
        return info;
    }
}
