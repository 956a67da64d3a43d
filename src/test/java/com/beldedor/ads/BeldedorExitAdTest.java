/*
 * Drives the exit ad through its whole cycle under Robolectric, with both SDK base URLs pointed at
 * a local StubServer. It first checks that the ad is not ready while no config exists, then starts
 * the SDK and waits for readiness. It then shows the exit dialog twice and taps its buttons. A
 * dynamic proxy records each listener call into a shared event list, and show clears that list
 * first, so each assertion sees only the events of one dialog.
 */
package com.beldedor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.ViewGroup;

import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.wrapper.exit.BeldedorExitAdListener;
import com.beldedor.channel.ChannelConfig;
import com.beldedor.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The exit-ad job as an app runs it, against the stand-in server's exit_ads placement (one
 * in-house exit_inner_single ad). One test: surefire gives each test class its own JVM, so it
 * starts with no config at all.
 */
@RunWith(RobolectricTestRunner.class)
public class BeldedorExitAdTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server; every SDK
     * request goes to its base URL.
     */
    private StubServer stub;
    private Activity activity;
    /**
     * Names of the listener methods called, in call order; the proxy appends to it and show resets
     * it.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Robolectric has no advertising-id service, so binding to it is declared to fail.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        stub = StubServer.start();
        // Both channel URLs are replaced, so whichever zone the SDK picks reaches the stub.
        ChannelConfig.domesticBaseUrl = ChannelConfig.foreignBaseUrl = stub.baseUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Shows the ad, then drains the main looper so the dialog and its onDisplayed call have run
     * before the latest dialog is returned.
     */
    private Dialog show(BeldedorExitAd ad) {
        events.clear();
        ad.show();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The view is found by resource name through Helper.getResId. The looper is drained after the
     * tap so the listener calls posted by the click have run before the caller asserts.
     */
    private void click(Dialog dialog, String id) {
        dialog.findViewById(Helper.getResId(activity, "id", id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notReadyWithoutConfigThenShowsAndReportsExitThenCancel() throws Exception {
        BeldedorExitAd ad = BeldedorExitAd.getInstance(activity);
        // Every listener method lands in this handler and is recorded by name; for void methods
        // the boolean that List.add returns is ignored.
        ad.setBeldedorExitAdListener((BeldedorExitAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{BeldedorExitAdListener.class}, (proxy, method, args) -> events.add(method.getName())));
        // No config for exit_ads yet (the SDK has not started in this test JVM).
        assertNull(OnlineConfig.getInstance().getConfig("EXIT_exit_ads"));
        assertFalse(ad.isReady());

        BeldedorAdsSdk.init(activity);
        // Polls until the config has arrived and the ad reports ready, or gives up and fails the
        // assertion.
        assertTrue(BeldedorAdsSdkTest.waitFor(ad::isReady));
        Dialog shown = show(ad);
        // On the app's Activity, which getInstance recorded (init(Context) records none).
        assertSame(activity, ((ContextWrapper) shown.getContext()).getBaseContext());
        // The exit button ends the first display with no click, so only onDisplayed and onExit are
        // expected.
        click(shown, "ad_exit_exit");
        assertEquals("[onDisplayed, onExit]", events.toString());

        // The ad is ready again right after an exit, so the second show needs no wait.
        assertTrue(ad.isReady());
        Dialog dialog = show(ad);
        ((ViewGroup) dialog.findViewById(Helper.getResId(activity, "id", "ad_exit_ads"))).getChildAt(0).performClick();
        click(dialog, "ad_exit_more");
        click(dialog, "ad_exit_cancel");
        assertEquals("[onDisplayed, onClicked, onClickedMore, onCancel]", events.toString());
    }
}
