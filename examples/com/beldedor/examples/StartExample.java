/*
 * Drives the SDK end to end inside one Robolectric test. Both base URLs are pointed at a local
 * server before init, then each ad format is used in turn on the main looper: interstitial,
 * banner, rewarded video, exit dialog, the Unity bridge and the two debug screens. Every section
 * depends on polling, because waitUntil and the inline loops repeatedly idle the paused main
 * looper and sleep so that background requests and delayed tasks can finish. The order matters:
 * config has to arrive before any placement is used. Each section's output appears only after the
 * looper idle that follows its calls.
 */
package com.beldedor.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.BeldedorBannerAd;
import com.beldedor.ads.BeldedorExitAd;
import com.beldedor.ads.BeldedorInterstitialAd;
import com.beldedor.ads.BeldedorRewardVideoAd;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.unity.PolyProxy;
import com.beldedor.ads.wrapper.banner.BeldedorBannerAdListener;
import com.beldedor.ads.wrapper.exit.BeldedorExitAdListener;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoAdListener;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoDebugActivity;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialDebugActivity;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialLoadCallback;
import com.beldedor.channel.ChannelConfig;
import com.beldedor.stub.server.StubServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

/**
 * The example host app, run under Robolectric by `mvn -B -q test -Pexample`: it starts the
 * stand-in server, points the SDK at it, uses each job as an app does and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Polls at most 100 times. Each miss idles the main looper and sleeps 50 ms, so the wait is
     * about 5 s of wall time. When the condition never holds it returns quietly instead of
     * failing, and the later printouts show what happened.
     */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked before the first idle, so a condition that already holds costs
        // no looper work.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** A listener that prints each event it gets. */
    private static <T> T printer(Class<T> type, String name) {
        // Builds a dynamic proxy for the listener interface, so one helper serves any listener
        // without writing an implementation for each.
        return type.cast(Proxy.newProxyInstance(StartExample.class.getClassLoader(), new Class[]{type},
                (proxy, method, args) -> {
                    // Prints the label, the called method's name and its arguments, if any, for
                    // every call on the proxy.
                    System.out.println(name + ": " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    // Returning null suits void or object-returning methods only. A primitive
                    // return type would fail on unboxing, so pass only interfaces of that shape.
                    return null;
                }));
    }

    @Test
    public void run() throws Exception {
        StubServer stub = StubServer.start();
        // Both zones point at the same server, so whichever zone the IP lookup picks, the SDK's
        // requests started by init below reach it.
        ChannelConfig.domesticBaseUrl = stub.baseUrl();
        ChannelConfig.foreignBaseUrl = stub.baseUrl();
        Application app = RuntimeEnvironment.getApplication();

        // The start: zone by IP lookup, online config, AB config.
        // No Google Play services under Robolectric: the advertising-id lookup fails at once.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        BeldedorAdsSdk.init(app);
        // Waits until the placements and the "main_menu" AB config have both arrived, because the
        // sections below read them.
        waitUntil(() -> OnlineConfig.getInstance().getPlacements() != null && BeldedorAdsSdk.getAbtConfig("main_menu") != null);
        System.out.println("zone: " + (BeldedorAdsSdk.sIsIpForeign ? "foreign" : "domestic"));
        System.out.println("placements: " + new TreeSet<>(OnlineConfig.getInstance().getPlacements().keySet()));
        System.out.println("abt config main_menu: " + BeldedorAdsSdk.getAbtConfigString("main_menu"));

        // Interstitial: "game_over" loads admob and a failing applovin entry in parallel and may show
        // 3 s after the start. Android's clock starts at 1970 under Robolectric: set it to today for
        // the close-tip screen's once-a-day check.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Uses the same activity that was just built, as the host the interstitial shows on.
        BeldedorInterstitialAd interstitial = new BeldedorInterstitialAd(game, "game_over");
        interstitial.setBeldedorInterstitialAdListener(new BeldedorInterstitialAdListener() {
            public void onDisplayed() { System.out.println("interstitial displayed"); }
            public void onClicked() { System.out.println("interstitial clicked"); }
            public void onClosed() { System.out.println("interstitial closed"); }
        });
        // Unlike waitUntil's idle(), idleFor advances the looper's clock by 50 ms per pass, so
        // delayed tasks also run. At most 100 passes gives 5 s of looper time, which covers the 3
        // s delay before showing.
        for (int i = 0; i < 100 && !interstitial.isReady(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Called once the ad is ready, so the callback prints the outcome of this explicit load.
        interstitial.load(new BeldedorInterstitialLoadCallback() {
            public void onLoadSuccessed(String adId) { System.out.println("interstitial loaded: " + adId); }
            public void onLoadFailed(String msg) { System.out.println("interstitial failed: " + msg); }
        });
        interstitial.show();
        // Runs the tasks posted by show, so any activity it starts is recorded.
        // getNextStartedActivity returns null when none was started, which is printed as "none".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent closeTip = shadowOf(app).getNextStartedActivity();
        System.out.println("close-tip screen: " + (closeTip == null ? "none" : closeTip.getComponent().getShortClassName()));
        // The show event the server received names the network that showed.
        String[] shownBy = {null};
        // Every poll rescans all /track requests and parses each body as a query string. The last
        // "_NEW_IL_SHOW" event found supplies its "__aff_info".
        waitUntil(() -> {
            for (StubServer.Request request : stub.received("/track")) {
                Map<String, String> event = StubServer.parseQuery(request.body);
                if ("_NEW_IL_SHOW".equals(event.get("__act"))) {
                    shownBy[0] = event.get("__aff_info");
                }
            }
            return shownBy[0] != null;
        });
        System.out.println("interstitial shown by: " + shownBy[0]);

        // Banner: added to an activity's layout; the listener prints when it is displayed and clicked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The banner view becomes the activity's content view before loading, and its first child
        // is whatever ad view got added.
        BeldedorBannerAd banner = new BeldedorBannerAd(activity, "home_banner");
        banner.setBeldedorBannerAdListener(new BeldedorBannerAdListener() {
            @Override
            public void onClicked() {
                System.out.println("banner clicked");
            }

            @Override
            public void onDisplayed() {
                System.out.println("banner displayed: " + ((ViewGroup) banner.getBannerView()).getChildAt(0).getClass().getSimpleName());
            }
        });
        activity.setContentView(banner.getBannerView());
        // Up to 200 passes of 50 ms looper time each, so up to 10 s, until the container holds a
        // child. The click that follows relies on the loop having ended with a child present.
        for (int i = 0; i < 200 && ((ViewGroup) banner.getBannerView()).getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the banner loads after its ttl
            Thread.sleep(25);
        }
        ((ViewGroup) banner.getBannerView()).getChildAt(0).performClick();

        // Rewarded video: the listener prints whether the reward was granted.
        BeldedorRewardVideoAd video = BeldedorRewardVideoAd.getInstance(activity);
        // The proxy listener prints every reward video callback, including the reward result.
        video.setBeldedorVideoAdListener(printer(BeldedorRewardVideoAdListener.class, "rewarded video"));
        waitUntil(video::isReady);
        System.out.println("rewarded video ready: " + video.isReady());
        video.show("level_end");
        // Runs the callbacks that show posted, so their prints come before the exit section.
        shadowOf(Looper.getMainLooper()).idle();

        // Exit ad: exit on the first showing, cancel on the second.
        BeldedorExitAd exit = BeldedorExitAd.getInstance(activity);
        exit.setBeldedorExitAdListener(printer(BeldedorExitAdListener.class, "exit ad"));
        waitUntil(exit::isReady);
        System.out.println("exit ad ready: " + exit.isReady());
        // Runs two rounds. Each one shows the dialog, idles so it appears, then looks the button
        // up by resource name in the most recent dialog and clicks it.
        for (String button : new String[]{"ad_exit_exit", "ad_exit_cancel"}) {
            exit.show();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("exit ad: pressing " + button);
            // Helper.getResId turns the name into an id at run time, and
            // ShadowDialog.getLatestDialog returns the dialog most recently shown.
            ShadowDialog.getLatestDialog().findViewById(Helper.getResId(activity, "id", button)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Unity: a game activity holding the UnityPlayer starts the SDK through PolyProxy; the game's
        // calls follow, and the JSON messages that reach UnitySendMessage are printed.
        Robolectric.buildActivity(UnityGameActivity.class).setup();
        PolyProxy.setInterstitialCallbackAt("boot");
        PolyProxy.showBottomBanner("home_banner");
        // Waits until both the reward video and the "boot" interstitial are ready, because the two
        // shows below need them.
        waitUntil(() -> PolyProxy.isRewardReady() && PolyProxy.isInterstitialReady("boot"));
        PolyProxy.showRewardVideo("unity_level_1");
        PolyProxy.showInterstitial("boot");
        // Advances the looper 5 s so the delayed tasks from both shows run and send their
        // messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Waits until at least six messages have been recorded, then prints them all.
        waitUntil(() -> UnityPlayer.messages.size() >= 6);
        // Compares a configured key with one that is not configured.
        System.out.println("unity getAbtConfig: main_menu " + PolyProxy.getAbtConfig("main_menu") + ", none " + PolyProxy.getAbtConfig("none"));
        for (String message : UnityPlayer.messages) {
            System.out.println("unity received " + message);
        }

        // Debug screens, opened from the facades: the interstitial one has a row per placement, the
        // video one a row per network (printed here when the config names it).
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BeldedorInterstitialAd.showInterstitialDebugActivity(host);
        // getNextStartedActivity consumes the intent the facade started, so each facade call here
        // is followed by exactly one retrieval.
        Activity debug = Robolectric.buildActivity(BeldedorInterstitialDebugActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView rows = debug.findViewById(Helper.getResId(debug, "id", "ad_interstitial_debug_listView"));
        for (int i = 0; i < rows.getCount(); i++) {
            // Builds each row straight from the adapter, so rows are read without relying on the
            // ListView's layout.
            View row = rows.getAdapter().getView(i, null, rows);
            System.out.println("interstitial debug: " + ((TextView) row.findViewById(Helper.getResId(debug, "id", "ad_interstitial_debug_placement"))).getText()
                    + ", admob named " + ((TextView) row.findViewById(Helper.getResId(debug, "id", "ad_interstitial_debug_server_admob"))).getText()
                    + " ready " + ((TextView) row.findViewById(Helper.getResId(debug, "id", "ad_interstitial_debug_ready_admob"))).getText());
        }
        BeldedorRewardVideoAd.showVideoDebugActivity(host);
        debug = Robolectric.buildActivity(BeldedorRewardVideoDebugActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        rows = debug.findViewById(Helper.getResId(debug, "id", "ad_video_debug_listView"));
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            String[] cells = new String[4];
            for (int c = 0; c < 4; c++) {
                // The inline array maps column c to its id suffix, so cells holds union, sdk,
                // server and ready in that order.
                cells[c] = ((TextView) row.findViewById(Helper.getResId(debug, "id", "ad_video_debug_" + new String[]{"union", "sdk", "server", "ready"}[c]))).getText().toString();
            }
            // Prints only the rows whose server column shows the check mark.
            if (cells[2].equals("✔")) {
                System.out.println("video debug: " + cells[0] + " sdk " + cells[1] + " ready " + cells[3]);
            }
        }

        // Collects the "__act" of every tracked event the server received, for the final tally.
        ArrayList<String> events = new ArrayList<>();
        for (StubServer.Request request : stub.received("/track")) {
            events.add(StubServer.parseQuery(request.body).get("__act"));
        }
        System.out.println("server received: ip_location " + stub.received("/ip_location").size()
                + ", config " + stub.received("/config").size() + ", abt_config " + stub.received("/abt_config").size()
                + ", events " + events);
        // Stops the server. This is reached only if nothing above threw.
        stub.stop();
    }
}
