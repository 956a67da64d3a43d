package com.beldedor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.beldedor.ads.manager.config.AdConfig;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.wrapper.exit.BeldedorExitAdListener;
import com.beldedor.channel.ChannelConfig;
import com.beldedor.stub.server.ConfigEndpoints;
import com.beldedor.stub.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeldedorExitAdTest {

    private StubServer stub;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        stub = StubServer.start();
        ChannelConfig.domesticBaseUrl = ChannelConfig.foreignBaseUrl = stub.baseUrl();
        Field started = BeldedorAdsSdk.class.getDeclaredField("sInitTimestamp");
        started.setAccessible(true);
        started.setLong(null, 0);
        // The facade is a process-wide singleton: each test gets its own, on its own activity.
        Field instance = BeldedorExitAd.class.getDeclaredField("sBeldedorExitAd");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Starts the SDK and waits for the config the stand-in server serves. */
    private void start() throws Exception {
        final AdConfig before = OnlineConfig.getInstance().getConfig("INTERSTITIAL_boot");
        BeldedorAdsSdk.init(activity, BeldedorAdsSdk.BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneDomestic);
        assertTrue(BeldedorAdsSdkTest.waitFor(() -> OnlineConfig.getInstance().getConfig("INTERSTITIAL_boot") != before));
    }

    private Dialog show(BeldedorExitAd ad) {
        events.clear();
        ad.show();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(Helper.getResId(activity, "id", id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitAdShowsAndReportsExitThenCancel() throws Exception {
        start();
        BeldedorExitAd ad = BeldedorExitAd.getInstance(activity);
        ad.setBeldedorExitAdListener((BeldedorExitAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{BeldedorExitAdListener.class}, (proxy, method, args) -> events.add(method.getName())));
        assertTrue(BeldedorAdsSdkTest.waitFor(ad::isReady));

        click(show(ad), "ad_exit_exit");
        assertEquals("[onDisplayed, onExit]", events.toString());

        assertTrue(ad.isReady());
        Dialog dialog = show(ad);
        ((ViewGroup) dialog.findViewById(Helper.getResId(activity, "id", "ad_exit_ads"))).getChildAt(0).performClick();
        click(dialog, "ad_exit_more");
        click(dialog, "ad_exit_cancel");
        assertEquals("[onDisplayed, onClicked, onClickedMore, onCancel]", events.toString());
    }

    @Test
    public void noConfigForExitAdsIsNotReady() throws Exception {
        // The stand-in's config without its EXIT placement.
        stub.handle("/config", request -> {
            JSONObject config = new JSONObject(ConfigEndpoints.data("config.json"));
            JSONArray placements = config.getJSONArray("placements");
            for (int i = placements.length() - 1; i >= 0; i--) {
                if (placements.getJSONObject(i).getString("type").equals("EXIT")) {
                    placements.remove(i);
                }
            }
            return config.toString();
        });
        start();
        assertNull(OnlineConfig.getInstance().getConfig("EXIT_exit_ads"));
        assertFalse(BeldedorExitAd.getInstance(activity).isReady());
    }
}
