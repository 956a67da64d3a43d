/*
 * The stand-in's analytics endpoints (ChannelConfig's tracking, key config, user id, upload and
 * install URLs). The key config is served from the settable KEYS map; uploaded records and
 * tracking events are kept in lists a test or the example can read. register() starts them empty.
 */
package com.beldedor.stub.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsEndpoints {

    /** Key config: event key to its switch, 1 on, 0 off (deletes the key's stored rows). */
    public static final Map<String, Integer> KEYS = new ConcurrentHashMap<>();
    /** When true, uploads are answered with an error and their records are not kept. */
    public static volatile boolean failUploads;
    /** Every record of every accepted upload, oldest first. */
    public static final List<JSONObject> RECORDS = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Every tracking post, decoded. */
    public static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The user id given to each gaid/package pair. */
    public static final Map<String, String> USER_IDS = new ConcurrentHashMap<>();

    public static void register(StubServer s) {
        KEYS.clear();
        failUploads = false;
        RECORDS.clear();
        EVENTS.clear();
        USER_IDS.clear();
        s.handle("/track", request -> {
            EVENTS.add(StubServer.parseQuery(request.body));
            return new JSONObject().put("status", 200).toString();
        });
        s.handle("/analysis/key_config", request -> {
            JSONObject keys = new JSONObject();
            for (Map.Entry<String, Integer> key : KEYS.entrySet()) {
                keys.put(key.getKey(), new JSONObject().put("open", key.getValue()));
            }
            return new JSONObject().put("config_ver", String.valueOf(keys.toString().hashCode()))
                    .put("keys", keys).toString();
        });
        s.handle("/analysis/user_id", request -> {
            String who = request.query.get("gaid") + "/" + request.query.get("pkg");
            boolean known = USER_IDS.containsKey(who);
            String userId = USER_IDS.computeIfAbsent(who, k -> "u" + (USER_IDS.size() + 1));
            // 200 marks a new user: only the first time the pair is seen.
            return new JSONObject().put("success", true).put("userId", userId).put("statusCode", known ? 201 : 200).toString();
        });
        s.handle("/analysis/upload", request -> {
            if (failUploads) {
                return new JSONObject().put("content", "error").toString();
            }
            for (String line : request.body.split("\n")) {
                if (!line.trim().isEmpty()) {
                    RECORDS.add(new JSONObject(line));
                }
            }
            return new JSONObject().put("content", "ok").put("date", System.currentTimeMillis()).toString();
        });
        s.handle("/analysis/install", request -> "ok");
    }
}
