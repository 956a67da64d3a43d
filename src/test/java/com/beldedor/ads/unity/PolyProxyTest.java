/*
 * Tests PolyProxy, the static entry point a Unity game calls. iniSDK takes the GameObject and
 * method names and must store the game's activity in sGameActivity. Later events reach
 * UnityPlayer, whose static messages list holds each as "GameObject.Method: json". Both base URLs
 * point at the stub. waitFor repeats main-looper idles until a condition holds, while received()
 * parses the messages, and the tests cover a reward video's callbacks, two banners that share the
 * top slot, and the empty ABT config.
 */
package com.beldedor.ads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.beldedor.channel.ChannelConfig;
import com.beldedor.stub.server.StubServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PolyProxyTest {

    /** A Unity game's activity: it holds the UnityPlayer. */
    public static class GameActivity extends Activity {
        /**
         * Created in onCreate and used as the activity's whole content view.
         */
        UnityPlayer unityPlayer;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            unityPlayer = new UnityPlayer(this);
            setContentView(unityPlayer);
            // Sets UnityPlayer's static current activity to this game activity.
            UnityPlayer.currentActivity = this;
        }
    }

    private StubServer stub;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // Intents for this action are declared unbindable, so binds to the advertising id service
        // fail.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The SDK's threads of the previous test may bind the id service before the line above;
        // Robolectric answers that bind with a null binder on the main looper. It lands here.
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (NullPointerException staleBind) {
        }
        stub = StubServer.start();
        ChannelConfig.domesticBaseUrl = stub.baseUrl();
        ChannelConfig.foreignBaseUrl = stub.baseUrl();
        // The list is static and survives between tests, so it is cleared for received() to see
        // only this test's messages.
        UnityPlayer.messages.clear();
        // setupActivity runs onCreate, so UnityPlayer and currentActivity exist before iniSDK
        // runs.
        game = Robolectric.setupActivity(GameActivity.class);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Up to 100 rounds of idling the main looper, checking and sleeping 50 ms, about 5 seconds; it
     * returns false on timeout so the caller's assertTrue fails.
     */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The JSON messages that reached UnitySendMessage for the GameObject and method given to iniSDK. */
    private static List<JSONObject> received() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        // Iterates over a copy, so messages added while the loop runs do not disturb it.
        for (String message : new ArrayList<>(UnityPlayer.messages)) {
            assertTrue(message.startsWith("AdsManager.OnAdsMessage: "));
            messages.add(new JSONObject(message.substring("AdsManager.OnAdsMessage: ".length())));
        }
        return messages;
    }

    @Test
    public void iniSdkFindsTheGameAndARewardVideoShownReportsToUnity() throws Exception {
        // The returned text must contain "Susscess", spelled as the proxy returns it.
        assertTrue(PolyProxy.iniSDK("AdsManager", "OnAdsMessage").contains("Susscess"));
        // Reads the private static field by reflection to check that it holds the game activity.
        Field activity = PolyProxy.class.getDeclaredField("sGameActivity");
        activity.setAccessible(true);
        assertSame(game, activity.get(null));

        assertTrue(waitFor(PolyProxy::isRewardReady));
        PolyProxy.showRewardVideo("level_2");
        // Waits for at least three messages; each must name the placement passed to
        // showRewardVideo in cpadsid.
        assertTrue(waitFor(() -> received().size() >= 3));
        List<String> functions = new ArrayList<>();
        for (JSONObject message : received()) {
            functions.add(message.getString("function"));
            assertEquals("level_2", message.getString("cpadsid"));
        }
        assertEquals("[reward_didopen, reward_didgiven, reward_didclose]", functions.toString());
    }

    @Test
    public void removingABannerThatLostTheTopSlotKeepsTheOneShownThere() throws Exception {
        PolyProxy.iniSDK("AdsManager", "OnAdsMessage");
        PolyProxy.showTopBanner("home_banner");
        // A banner loads a second after its config is there.
        assertTrue(waitFor(() -> {
            // Each round moves the main-looper clock forward one second, which runs delayed tasks
            // that idle alone would leave queued.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return received().toString().contains("banner_didshow");
        }));
        // A second banner asks for the same top slot.
        PolyProxy.showTopBanner("banner_late");
        shadowOf(Looper.getMainLooper()).idle();
        // Removes the banner that lost the top slot; it must not take away the one now shown
        // there.
        PolyProxy.removeBanner("home_banner");
        shadowOf(Looper.getMainLooper()).idle();
        // The last window added must still be visible and hold exactly one banner.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
        ViewGroup top = (ViewGroup) windows.get(windows.size() - 1);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(1, top.getChildCount());
    }

    @Test
    public void abtConfigIsEmptyJsonWhenThereIsNone() {
        PolyProxy.iniSDK("AdsManager", "OnAdsMessage");
        // A placement with no ABT config gives "{}", not null or an empty string.
        assertEquals("{}", PolyProxy.getAbtConfig("no_such_placement"));
    }
}
