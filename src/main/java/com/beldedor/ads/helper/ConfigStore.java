package com.beldedor.ads.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldedor.ads.manager.config.OnlineConfig;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * What the SDK keeps for its next start: the last good online config and the ad network names it
 * needs, in one preferences file of their own.
 */
public class ConfigStore {

    /**
     * The preferences file is used only by this class, so its keys cannot clash with those of
     * other stores.
     */
    private static final String FILE_NAME = "beldedor_ads_config";
    private static final String KEY_CONFIG = "online_config";
    private static final String KEY_AFF_NAMES = "aff_names";

    /**
     * Always uses the application context, so no caller's activity is kept and every call reaches
     * the same private file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Opens the store, so later reads find it loaded.
     */
    public static void initStore(Context context) {
        // The returned preferences are not needed here. The call only opens the file.
        prefs(context);
    }

    /**
     * Hands the stored network names back to the online config.
     */
    public static void loadStore(Context context) {
        ArrayList<String> names = new ArrayList<>();
        // A missing entry reads as "[]", and stored text that does not parse leaves the list
        // empty. Either way, a list is always handed on.
        try {
            JSONArray array = new JSONArray(prefs(context).getString(KEY_AFF_NAMES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                names.add(array.getString(i));
            }
        } catch (JSONException ignored) {
        }
        OnlineConfig.getInstance().setAffNames(names);
    }

    public static void saveAffNames(Context context, List<String> names) {
        // apply() writes in the background, and a read in this process right after already sees
        // the new value.
        prefs(context).edit().putString(KEY_AFF_NAMES, new JSONArray(names).toString()).apply();
    }

    public static void saveConfig(Context context, String config) {
        prefs(context).edit().putString(KEY_CONFIG, config).apply();
    }

    /**
     * The last saved config, or null.
     */
    public static String loadConfig(Context context) {
        return prefs(context).getString(KEY_CONFIG, null);
    }
}
