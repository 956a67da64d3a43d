/*
 * Shared helpers for the analytics channel. They cover network state, the content URI of a table
 * under the app's own ".channel" authority, and the JSON line format of uploads. They also cover
 * lenient number parsing, the per-key on/off switch, and app-version and calendar lookups. Many of
 * them catch any Throwable and return a neutral value (0, "", null, an empty map or true) instead
 * of throwing.
 */
package com.beldedor.channel;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Util {

    /**
     * True when the Hola analytics SDK is present; then events go to it instead of this channel.
     */
    public static boolean analysisSdkExists() {
        // Any failure, including linkage errors, counts as absent.
        try {
            Class.forName("com.hola.sdk.HolaAnalysis");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetwork(context) != 0;
    }

    /**
     * 0 no network, 1 wifi, 2 any other network: an index into Constants.NET_STATE.
     */
    static int getNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            // Mobile, ethernet and every other connected type all map to 2.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
        } catch (Throwable t) {
            return 0;
        }
    }

    static String getAuthority(Context context) {
        return context.getPackageName() + ".channel";
    }

    static Uri getUri(Context context, String table) {
        return Uri.parse("content://" + getAuthority(context) + "/" + table);
    }

    static long getCorrectionTime(Context context) {
        // A missing or non-numeric stored value gives 0, meaning no correction.
        return parseLong(ChannelSQL.quryKeyConfigData(context, "sql_offset_time"));
    }

    /**
     * One upload record: a JSON object on its own line.
     */
    static String getDataFormat(int eventNet, int type, long date, String key, String value, String filterKey) {
        try {
            JSONObject record = new JSONObject();
            record.put("net", eventNet);
            record.put("type", type);
            record.put("date", date);
            record.put("key", key);
            record.put("value", value);
            // A null argument removes its field, so a null filterKey leaves out "ext". The
            // trailing newline lets records be concatenated and split per line. For example (1, 0,
            // 5, "k", "v", null) gives {"net":1,"type":0,"date":5,"key":"k","value":"v"} followed
            // by a newline.
            record.put("ext", filterKey);
            return record.toString() + "\n";
        } catch (Exception e) {
            return "";
        }
    }

    static int parseInt(String value) {
        try {
            // Trims first, so " 42 " parses to 42; null, overflow and non-numeric text all give 0.
            return Integer.parseInt(value.trim());
        } catch (Throwable t) {
            return 0;
        }
    }

    static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * The key config's "keys" object as key to the text of its value; empty on bad input.
     */
    static HashMap<String, String> parserToHashMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested objects and arrays are stored as their JSON text, and numbers and
                // booleans as their string form.
                map.put(key, object.get(key).toString());
            }
        } catch (Throwable ignored) {
        }
        return map;
    }

    static boolean getOpen(String config) {
        // A missing or unparsable config counts as on.
        if (config == null || config.isEmpty()) {
            return true;
        }
        try {
            return getOpen(new JSONObject(config));
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * A key is on unless its config says "open": 0; a key without config is on.
     */
    static boolean getOpen(JSONObject config) {
        // Once "open" holds a number, only 1 keeps the key on, so "open": 2 turns it off. A
        // non-numeric value such as "no" falls back to 1 and stays on.
        return config == null || config.optInt("open", 1) == 1;
    }

    static String getStringByMaps(List<Map<String, String>> maps) {
        if (maps == null) {
            return "";
        }
        JSONArray array = new JSONArray();
        for (Map<String, String> map : maps) {
            // Each map becomes one object in list order, for example [{"a":"1"}].
            array.put(new JSONObject(map));
        }
        return array.toString();
    }

    /** The start of today, local time. */
    static long getDate() {
        Calendar calendar = Calendar.getInstance();
        // Uses the device's default time zone, so the same instant can fall on different dates in
        // different zones.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable t) {
            return 0;
        }
    }

    static String loadFromAssetsFile(String name, Resources resources) {
        try {
            InputStream in = resources.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Returns null, not "", when the asset is missing or unreadable.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Throwable t) {
            return null;
        }
    }
}
