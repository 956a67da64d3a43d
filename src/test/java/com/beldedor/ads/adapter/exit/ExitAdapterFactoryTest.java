/*
 * Tests exit adapters from ExitAdapterFactory against a local StubServer. Each test creates an
 * adapter for a network key and loads it with an AffInfo for placement "exit1", then drives the
 * dialog that show() opens. The shared events list first holds the load outcome, and after load
 * returns it holds the name of every ExitListener method called, so assertions compare the exact
 * order of callbacks. load and showDialog both clear the list, so each assertion sees only what
 * happened since the latest step.
 */
package com.beldedor.ads.adapter.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.beldedor.ads.BeldedorExitAd;
import com.beldedor.ads.adapter.exit.base.ExitAdapter;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.channel.ChannelConfig;
import com.beldedor.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitAdapterFactoryTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees requests recorded by
     * another.
     */
    private StubServer stub;
    private Activity activity;
    /**
     * Gathers load results as "loaded key" or "error key" and listener calls as bare method names,
     * in arrival order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        // ChannelConfig fields are static and outlive a test, so the channel and the base URL are
        // set again before each test to reach this test's stub.
        ChannelConfig.isForeign = false;
        ChannelConfig.domesticBaseUrl = stub.baseUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records the Activity the dialog shows on, as an app's exit ad does.
        BeldedorExitAd.getInstance(activity);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Creates, configures and loads one adapter, then waits for its load callback before attaching
     * the recording listener.
     */
    private ExitAdapter load(String network) throws Exception {
        events.clear();
        // The factory's result is cast, so a key the factory maps to some other adapter type fails
        // here with a ClassCastException.
        ExitAdapter adapter = (ExitAdapter) new ExitAdapterFactory().createAdapter(activity, network);
        AffInfo info = new AffInfo(AdFormat.EXIT);
        info.network = network;
        info.appId = "app1";
        info.placementId = "exit1";
        adapter.setAffInfo(info);
        adapter.load(new LoadCallback<String>() {
            public void onLoaded(String key) { events.add("loaded " + key); }
            public void onError(String key, String error) { events.add("error " + key); }
        });
        // Polls up to 100 times, sleeping 20 ms and then running what is queued on the main
        // looper, about 2 seconds in all; it stops as soon as any event arrives.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Attached only after the load has finished, so listener calls never mix with the load
        // line. The dynamic proxy records the name of any ExitListener method called, so a
        // callback not listed in an assertion still shows up and fails it.
        adapter.setListener((ExitListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ExitListener.class}, (proxy, method, args) -> events.add(method.getName())));
        return adapter;
    }

    /**
     * Clears the events so that only display and dialog events follow, then returns the most
     * recent dialog Robolectric saw, which must be the one show() just opened.
     */
    private Dialog showDialog(ExitAdapter adapter) {
        events.clear();
        adapter.show();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Looks the view up by its resource name through Helper.getResId, clicks it, then idles the
     * main looper so work posted by the click runs before the test asserts.
     */
    private void click(Dialog dialog, String id) {
        dialog.findViewById(Helper.getResId(activity, "id", id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bothExitKeysLoadFromTheServerAndReportTheirCacheKey() throws Exception {
        // Both exit keys take the same path; each load clears the events, so each pass asserts
        // only its own load line.
        for (String key : new String[]{"exit_inner_single", "exit_inner_list"}) {
            ExitAdapter adapter = load(key);
            assertEquals("[loaded " + key + "]", events.toString());
            assertEquals(key, adapter.getType());
            assertTrue(adapter.isReady());
        }
        // The first request the stub received on /inner_ads must carry the placement id from the
        // AffInfo.
        assertEquals("exit1", stub.received("/inner_ads").get(0).query.get("placement_id"));
    }

    @Test
    public void dialogControlsReportExitCancelClickAndMore() throws Exception {
        ExitAdapter list = load("exit_inner_list");
        Dialog dialog = showDialog(list);
        ViewGroup ads = dialog.findViewById(Helper.getResId(activity, "id", "ad_exit_ads"));
        // The list variant shows two ads from the stub's reply; the single variant further down
        // shows one.
        assertEquals(2, ads.getChildCount());
        // Tapping the second ad must open its link in an ACTION_VIEW intent and report onClicked.
        ads.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ads.test/b", opened.getDataString());
        click(dialog, "ad_exit_more");
        click(dialog, "ad_exit_cancel");
        // The expected order traces the clicks: onDisplayed from show, onClicked from the ad,
        // onClickMore from the more button, then cancel reports onCancel followed by onClosed.
        assertEquals("[onDisplayed, onClicked, onClickMore, onCancel, onClosed]", events.toString());

        ExitAdapter single = load("exit_inner_single");
        dialog = showDialog(single);
        ads = dialog.findViewById(Helper.getResId(activity, "id", "ad_exit_ads"));
        assertEquals(1, ads.getChildCount());
        click(dialog, "ad_exit_exit");
        // The exit button reports onExit and then onClosed.
        assertEquals("[onDisplayed, onExit, onClosed]", events.toString());
    }
}
