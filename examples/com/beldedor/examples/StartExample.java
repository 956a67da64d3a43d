package com.beldedor.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.channel.ChannelConfig;
import com.beldedor.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        BeldedorAdsSdk.init(app);
        waitUntil(() -> OnlineConfig.getInstance().getPlacements() != null && BeldedorAdsSdk.getAbtConfig("main_menu") != null);
        System.out.println("zone: " + (BeldedorAdsSdk.sIsIpForeign ? "foreign" : "domestic"));
        System.out.println("placements: " + new TreeSet<>(OnlineConfig.getInstance().getPlacements().keySet()));
        System.out.println("abt config main_menu: " + BeldedorAdsSdk.getAbtConfigString("main_menu"));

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
