/*
 * Stand-in server endpoints of the ad area: the in-house ads (GET /inner_ads?app_id=&placement_id=)
 * come from stubs/server/data/inner_ads.json, filtered by the app id and placement asked for, in
 * the file's order: {"ads":[AffInfo JSON, ...]} (empty when none match).
 */
package com.beldedor.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

public class AdEndpoints {

    static final File INNER_ADS = new File("stubs/server/data/inner_ads.json");

    public static void register(StubServer s) {
        s.handle("/inner_ads", request -> {
            String appId = request.query.get("app_id");
            String placementId = request.query.get("placement_id");
            JSONArray all = new JSONObject(new String(Files.readAllBytes(INNER_ADS.toPath()), "UTF-8")).getJSONArray("ads");
            JSONArray ads = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject ad = all.getJSONObject(i);
                if (ad.optString("app_id").equals(appId) && ad.optString("placement_id").equals(placementId)) {
                    ads.put(ad);
                }
            }
            return new JSONObject().put("ads", ads).toString();
        });
    }
}
