/*
 * Runs the SDK start under Robolectric against a local test server and checks what it leaves
 * behind. That covers the saved config, the saved zone, the reminder state and the A/B test config
 * fetched per account. Each test points both server bases at a fresh server and resets the
 * once-per-process start marker, so every test performs a full start. The network work runs off
 * the main thread, so assertions poll with waitFor, which drains the main looper between tries.
 */
package com.beldedor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.beldedor.ads.helper.ConfigStore;
import com.beldedor.ads.manager.config.InterstitialConfig;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.tool.SpHelper;
import com.beldedor.channel.ChannelConfig;
import com.beldedor.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BeldedorAdsSdkTest {

    /**
     * Preference key under which the chosen zone is saved; true means foreign.
     */
    private static final String ZONE_KEY = "key_ads_global_zone_foreign";
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        ChannelConfig.domesticBaseUrl = stub.baseUrl();
        ChannelConfig.foreignBaseUrl = stub.baseUrl();
        // The SDK starts once per process; let each test's start run.
        Field started = BeldedorAdsSdk.class.getDeclaredField("sInitTimestamp");
        // Reflection is needed because the field is private; it is static, hence the null target.
        started.setAccessible(true);
        started.setLong(null, 0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Polls up to 100 times with 50 ms between tries, about 5 seconds in all. The main looper is
     * idled before each check so that posted callbacks run. A timeout returns false, so the
     * assertTrue around the call fails.
     */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void startLoadsAndKeepsConfigSavesZoneAndAnswersAbtConfig() throws Exception {
        BeldedorAdsSdk.init(context);

        assertTrue(waitFor(() -> ConfigStore.loadConfig(context) != null));
        // The data's address table puts 127.* in CN: domestic.
        assertTrue(SpHelper.contains(context, ZONE_KEY));
        assertFalse(BeldedorAdsSdk.sIsIpForeign);
        InterstitialConfig boot = OnlineConfig.getInstance().getConfig("INTERSTITIAL_boot");
        assertEquals("boot", boot.getAdUnitId());
        assertTrue(BeldedorBaseSdk.isOpenReporting());
        // The open is recorded for the return reminder, whose first check is scheduled.
        assertTrue(SpHelper.getLong(context, "last_push_start_time") > 0);
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // The A/B test config arrives by its own request, so the test waits for that path before
        // reading the parsed values.
        assertTrue(waitFor(() -> !stub.received("/abt_config").isEmpty()));
        assertTrue(waitFor(() -> BeldedorAdsSdk.getAbtConfig("main_menu") != null));
        assertTrue(BeldedorAdsSdk.getAbtConfigString("level_end").contains("reward"));
    }

    @Test
    public void savedZoneWinsOverTheLookup() throws Exception {
        // The explicit zone is saved first. The later start without a zone must reuse it and must
        // never query ip_location.
        BeldedorAdsSdk.init(context, BeldedorAdsSdk.BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneForeign);
        BeldedorAdsSdk.init(context);
        assertTrue(BeldedorAdsSdk.sIsIpForeign);
        assertTrue(SpHelper.getBoolean(context, ZONE_KEY));
        assertTrue(stub.received("/ip_location").isEmpty());
    }

    @Test
    public void failedLookupMeansForeign() throws Exception {
        // With both bases unset every server URL fails, and the test expects that failed lookup to
        // be saved as foreign.
        ChannelConfig.domesticBaseUrl = null;
        ChannelConfig.foreignBaseUrl = null;
        BeldedorAdsSdk.init(context);
        assertTrue(waitFor(() -> SpHelper.contains(context, ZONE_KEY)));
        assertTrue(SpHelper.getBoolean(context, ZONE_KEY));
        assertTrue(BeldedorAdsSdk.sIsIpForeign);
    }

    @Test
    public void emptyAccountIdIsRefused() throws Exception {
        BeldedorAdsSdk.init(context, BeldedorAdsSdk.BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneDomestic);
        // The empty account id goes first, so a request sent for it would show up as a second ""
        // entry below.
        BeldedorAdsSdk.initAbtConfigJson("", true, 0, "", "", -1, null);
        BeldedorAdsSdk.initAbtConfigJson("player-1", true, 0, "", "", -1, null);
        assertTrue(waitFor(() -> stub.received("/abt_config").size() == 2));
        // The extra wait lets any late third request be counted before the list is read.
        Thread.sleep(200);
        List<String> accounts = new ArrayList<>();
        for (StubServer.Request request : stub.received("/abt_config")) {
            accounts.add(request.query.get("account_id"));
        }
        // Sorted because the two requests may arrive in either order.
        Collections.sort(accounts);
        // The start's own fetch (no account yet) and player-1; the empty id sent nothing.
        assertEquals(Arrays.asList("", "player-1"), accounts);
        assertNotNull(BeldedorAdsSdk.getAbtConfig("main_menu"));
    }
}
