/*
 * Stand-in server endpoints of the SDK start: IP location, the online config, the AB-test config,
 * the auction and the app status of the debug screens. The config is stubs/server/data/config.json;
 * the address table, the AB groups, the auction floor and the app statuses are in
 * stubs/server/data/start.json.
 */
package com.beldedor.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigEndpoints {

    public static final String DATA_DIR = "stubs/server/data";

    public static String data(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get(DATA_DIR, name)), "UTF-8");
    }

    public static void register(StubServer s) {
        final Map<String, Double> prices = new ConcurrentHashMap<>();
        // The country of the longest address prefix in the table that the caller's address has.
        s.handle("/ip_location", request -> {
            JSONObject zones = new JSONObject(data("start.json")).getJSONObject("ip_zones");
            String country = null;
            String best = "";
            for (Iterator<String> it = zones.keys(); it.hasNext(); ) {
                String prefix = it.next();
                if (request.remoteAddress.startsWith(prefix) && prefix.length() >= best.length()) {
                    best = prefix;
                    country = zones.getString(prefix);
                }
            }
            if (country == null) {
                throw new Exception("no zone for " + request.remoteAddress);
            }
            return new JSONObject().put("country", country).toString();
        });
        s.handle("/config", request -> data("config.json"));
        // The review status of the app with the package name; another code for one it does not know.
        s.handle("/app/status", request -> {
            JSONObject statuses = new JSONObject(data("start.json")).getJSONObject("app_status");
            String status = statuses.optString(String.valueOf(request.query.get("package_name")), null);
            if (status == null) {
                return new JSONObject().put("code", 404).toString();
            }
            return new JSONObject().put("code", 200).put("data", new JSONObject().put("status", status)).toString();
        });
        // Per placement, one of its groups, picked by the account id (or the device when none).
        s.handle("/abt_config", request -> {
            String user = request.query.get("account_id");
            if (user == null || user.isEmpty()) {
                user = String.valueOf(request.query.get("__android_id"));
            }
            JSONObject groups = new JSONObject(data("start.json")).getJSONObject("abt");
            JSONObject reply = new JSONObject();
            for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
                String placement = it.next();
                JSONArray list = groups.getJSONArray(placement);
                reply.put(placement, list.getJSONObject(Math.floorMod(user.hashCode(), list.length())));
            }
            return reply.toString();
        });
        // Bids ({"d":[{"req_id","fi"}]}) win at or above the floor; ids without a price are
        // ranked by the prices bid for them so far.
        s.handle("/auction", request -> {
            JSONArray d = new JSONObject(request.body).getJSONArray("d");
            List<String> ids = new ArrayList<>();
            double highest = -1;
            for (int i = 0; i < d.length(); i++) {
                JSONObject entry = d.getJSONObject(i);
                ids.add(entry.getString("req_id"));
                if (entry.has("fi")) {
                    prices.put(entry.getString("req_id"), entry.getDouble("fi"));
                    highest = Math.max(highest, entry.getDouble("fi"));
                }
            }
            if (highest >= 0) {
                return highest >= new JSONObject(data("start.json")).getDouble("auction_floor") ? "win" : "loss";
            }
            Collections.sort(ids, Comparator.comparingDouble((String id) -> prices.getOrDefault(id, -1.0)).reversed());
            return new JSONObject().put("d", new JSONArray(ids)).toString();
        });
    }
}
