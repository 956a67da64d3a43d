package com.beldedor.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.BeldedorBannerAd;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.wrapper.banner.BeldedorBannerAdListener;
import com.beldedor.channel.ChannelConfig;
import com.beldedor.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The example host app, run under Robolectric by `mvn -B -q test -Pexample`: it starts the
 * stand-in server, points the SDK at it, uses each job as an app does and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        StubServer stub = StubServer.start();
        ChannelConfig.domesticBaseUrl = stub.baseUrl();
        ChannelConfig.foreignBaseUrl = stub.baseUrl();
        Application app = RuntimeEnvironment.getApplication();

        // The start: zone by IP lookup, online config, AB config.
        // No Google Play services under Robolectric: the advertising-id lookup fails at once.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        BeldedorAdsSdk.init(app);
        waitUntil(() -> OnlineConfig.getInstance().getPlacements() != null && BeldedorAdsSdk.getAbtConfig("main_menu") != null);
        System.out.println("zone: " + (BeldedorAdsSdk.sIsIpForeign ? "foreign" : "domestic"));
        System.out.println("placements: " + new TreeSet<>(OnlineConfig.getInstance().getPlacements().keySet()));
        System.out.println("abt config main_menu: " + BeldedorAdsSdk.getAbtConfigString("main_menu"));

        // Banner: added to an activity's layout; the listener prints when it is displayed and clicked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
        for (int i = 0; i < 200 && ((ViewGroup) banner.getBannerView()).getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the banner loads after its ttl
            Thread.sleep(25);
        }
        ((ViewGroup) banner.getBannerView()).getChildAt(0).performClick();

        ArrayList<String> events = new ArrayList<>();
        for (StubServer.Request request : stub.received("/track")) {
            events.add(StubServer.parseQuery(request.body).get("__act"));
        }
        System.out.println("server received: ip_location " + stub.received("/ip_location").size()
                + ", config " + stub.received("/config").size() + ", abt_config " + stub.received("/abt_config").size()
                + ", events " + events);
        stub.stop();
    }
}
