/*
 * Keeps the ad placement config for the whole process in one shared instance. fetchConfig
 * downloads it on a background thread and loadLocalConfig replays the last saved copy. Both go
 * through apply, which parses placements and settings under the instance lock, swaps the whole map
 * in one step and collects the networks it names. Then, outside the lock, it drops ads of a
 * replaced config, refreshes the network ranking and notifies listeners. A saved copy is applied
 * only while no remote one has been taken, and only a remote body that was applied is saved. A
 * connectivity receiver, registered on the first fetch, runs the fetch again until a remote config
 * arrives.
 */
package com.beldedor.ads.manager.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.BeldedorBaseSdk;
import com.beldedor.ads.BuildConfig;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.helper.ConfigStore;
import com.beldedor.ads.manager.load.LoadManager;
import com.beldedor.ads.manager.settings.AdSettings;
import com.beldedor.ads.manager.settings.PushSettings;
import com.beldedor.ads.manager.trigger.TriggerParam;
import com.beldedor.ads.rank.RankManager;
import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.Logger;
import com.beldedor.ads.tool.SpHelper;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.ads.tool.http.HttpUtil;
import com.beldedor.ads.tool.http.UrlQuery;
import com.beldedor.channel.ChannelConfig;
import com.beldedor.channel.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The online placement config: fetched from the config server, parsed into one AdConfig per key
 * (AdFormat + "_" + placement id), kept for the next start, and the switches of its settings.
 * The last good remote config is saved; the saved one is loaded at start unless a remote one
 * already arrived.
 */
public class OnlineConfig {

    /**
     * Set from the settings' use_local_default on each applied config; false until the first one.
     */
    public static volatile boolean useLocalDefault;

    /**
     * These flags are written by applySettings on every applied config; a key missing from
     * settings sets its flag to false.
     */
    public volatile boolean preloadEnabled;
    public volatile boolean fallbackPreload;
    /**
     * Set once a remote config is applied. From then on saved configs are refused and the network
     * receiver stops fetching again.
     */
    public volatile boolean remoteLoaded;
    /**
     * Set when a saved config is applied and stays true after a remote one replaces it, which is
     * why reportConfig checks remoteLoaded first.
     */
    public volatile boolean localLoaded;
    /**
     * Starts at the build default and falls back to it when an applied config has no auto_load
     * key.
     */
    public volatile boolean autoLoad = BuildConfig.ADS_AUTO_LOAD;
    /**
     * Set by loadManual; nothing in this class clears it.
     */
    public volatile boolean manualLoad;
    public volatile boolean staggerRequests;
    public volatile boolean auctionEnabled;
    public volatile boolean serverAuctionEnabled;
    public volatile boolean bidEnabled;

    private static final OnlineConfig instance = new OnlineConfig();

    /**
     * Replaced as a whole and never changed in place, so readers copy the reference once and see
     * one consistent config; null until the first config is applied.
     */
    private volatile Map<String, AdConfig> configs;
    /**
     * The network entries of the config before the last one, and of the current one. Only apply
     * writes them, and the getters hand out copies under the lock.
     */
    private ArrayList<AffInfo> previousAffInfos = new ArrayList<>();
    private ArrayList<AffInfo> currentAffInfos = new ArrayList<>();
    private List<String> affNames = new ArrayList<>();
    /**
     * A plain list, so it is only touched under the instance lock; apply empties it after each
     * load, so each listener fires once.
     */
    private final List<ConfigLoadListener> configLoadListeners = new ArrayList<>();
    /**
     * Copy-on-write lists let the receiver and apply loop over listeners without the lock while
     * others are added.
     */
    private final List<INetworkListener> networkListeners = new CopyOnWriteArrayList<>();
    private final List<ConfigAffListener> affListeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver networkReceiver;
    /**
     * True while a fetch thread runs; a second fetchConfig in that time returns at once.
     */
    private volatile boolean fetching;
    /**
     * The time a fetch started, not when it succeeded; onAppResume measures the retry interval
     * from it.
     */
    private volatile long lastFetchTime;

    public interface ConfigAffListener {
        /**
         * reason is 1 for the first config of the process and 2 when a config replaces one already
         * in use.
         */
        void onAffNameReady(List<String> list, int reason);
    }

    /**
     * Fired once, after the next config (remote or saved) is loaded.
     */
    public interface ConfigLoadListener {
        void onConfigLoaded();
    }

    public static OnlineConfig getInstance() {
        return instance;
    }

    /**
     * No dex loader exists: every network's adapter is built in, so start-up takes the work-thread
     * path.
     */
    public boolean canLoadDex() {
        return false;
    }

    public void addAffListener(ConfigAffListener listener) {
        affListeners.add(listener);
    }

    public synchronized void setAffNames(List<String> names) {
        // Kept as a copy, so later changes to the caller's list do not show here.
        affNames = new ArrayList<>(names);
    }

    @SuppressWarnings("unchecked")
    public <T extends AdConfig> T getConfig(String key) {
        // The cast is unchecked: asking for a subclass the key does not hold fails with
        // ClassCastException where the result is assigned.
        Map<String, AdConfig> map = configs;
        return map == null ? null : (T) map.get(key);
    }

    /**
     * The interstitial placements by key, or null before any config has loaded.
     */
    public Map<String, AdConfig> getPlacements() {
        Map<String, AdConfig> map = configs;
        if (map == null) {
            return null;
        }
        // A new map on each call, so the caller may change it; keys keep their prefix, e.g.
        // INTERSTITIAL_home.
        Map<String, AdConfig> placements = new HashMap<>();
        for (Map.Entry<String, AdConfig> entry : map.entrySet()) {
            if (entry.getKey().startsWith(AdFormat.INTERSTITIAL + "_")) {
                placements.put(entry.getKey(), entry.getValue());
            }
        }
        return placements;
    }

    public synchronized ArrayList<AffInfo> getPreviousAffInfos() {
        return new ArrayList<>(previousAffInfos);
    }

    public synchronized ArrayList<AffInfo> getCurrentAffInfos() {
        return new ArrayList<>(currentAffInfos);
    }

    public synchronized void addConfigLoadListener(ConfigLoadListener listener) {
        configLoadListeners.add(listener);
    }

    public void addNetworkListener(INetworkListener listener) {
        // Duplicates are skipped, so a listener hears each change once.
        if (!networkListeners.contains(listener)) {
            networkListeners.add(listener);
        }
    }

    public void removeNetworkListener(INetworkListener listener) {
        networkListeners.remove(listener);
    }

    /**
     * Returns at once: the config is fetched on its own thread. Also starts watching connectivity
     * for the network listeners and to retry a failed fetch.
     */
    public void fetchConfig() {
        final Context context = BeldedorAdsSdk.getContext();
        // Skips when there is no context yet or a fetch is still running.
        if (context == null || fetching) {
            return;
        }
        // Registered on the application context so the receiver outlives any activity;
        // watchNetwork registers it only once.
        watchNetwork(context.getApplicationContext());
        fetching = true;
        lastFetchTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The common tracking parameters go on the query string of the configured URL.
                    String body = HttpUtil.get(new UrlQuery().addParams(TrackingHelper.CONFIG_MAP).appendToUrl(ChannelConfig.getConfigUrl()), null);
                    // The body is saved only after it parsed and was taken, so a broken reply
                    // never overwrites the last good copy.
                    if (!TextUtils.isEmpty(body) && apply(context, body, true)) {
                        ConfigStore.saveConfig(context, body);
                    } else {
                        Logger.warn("OnlineConfig: config fetch failed");
                    }
                } finally {
                    // Cleared in finally, so an exception from the request still lets the next
                    // call fetch.
                    fetching = false;
                }
            }
        }).start();
    }

    /**
     * Loads the saved config, unless a remote config has already arrived.
     */
    public void loadLocalConfig() {
        Context context = BeldedorAdsSdk.getContext();
        String saved = context == null ? null : ConfigStore.loadConfig(context);
        // apply checks remoteLoaded again under the lock, because the remote fetch may finish
        // between this check and that call.
        if (!remoteLoaded && saved != null) {
            apply(context, saved, false);
        }
    }

    public void reportConfig() {
        Map<String, String> params = new HashMap<>();
        // remote wins over local because localLoaded stays true after a remote config replaces a
        // saved one.
        params.put("__msg", remoteLoaded ? "remote" : localLoaded ? "local" : "none");
        Map<String, AdConfig> map = configs;
        params.put("__count", String.valueOf(map == null ? 0 : map.size()));
        TrackingHelper.build().setKey("_NEW_CONFIG").addParams(params).log();
    }

    /**
     * Every network's adapter is built in (see canLoadDex), so no module has to be loaded; the
     * placements load through their strategies when their wrappers ask.
     */
    public void loadManualAffs() {
        Logger.info("OnlineConfig: ad networks ready: " + affNames);
    }

    public void loadManual() {
        manualLoad = true;
        // Before any config is loaded, only the flag is set.
        if (remoteLoaded || localLoaded) {
            loadManualAffs();
        }
    }

    /**
     * Fetches the config again when no remote config has loaded yet, or the loaded one is older
     * than the retry interval of the settings.
     */
    public void onAppResume() {
        if (!BeldedorAdsSdk.isInited()) {
            return;
        }
        long interval = AdSettings.getInstance().getRetryInterval();
        // Example: with a retry interval of 600000 ms and the last fetch started 15 minutes ago,
        // the fetch runs again. An interval of 0, what a config without retry_interval sets,
        // fetches again only until a remote config arrives.
        if (!remoteLoaded || (interval > 0 && System.currentTimeMillis() - lastFetchTime > interval)) {
            fetchConfig();
        }
    }

    private synchronized void watchNetwork(Context context) {
        // One receiver per process; synchronized so two fetches cannot register two receivers.
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = Util.isNetworkAvailable(context);
                boolean wifi = "wifi".equals(DeviceInfoHelper.getNetWorkType(context));
                // Every listener hears each connectivity change, with wifi true only when the
                // active network is Wi-Fi.
                for (INetworkListener listener : networkListeners) {
                    listener.onNetworkChanged(connected, wifi);
                }
                // Fetches again on each connected change until a remote config is applied.
                if (connected && !remoteLoaded) {
                    fetchConfig();
                }
            }
        };
        context.registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Parses a config and puts it in use. A config that does not parse is refused and the one in
     * use is kept; a saved config never replaces a remote one. Returns whether it was taken.
     */
    boolean apply(Context context, String body, boolean remote) {
        List<ConfigLoadListener> listeners;
        ArrayList<String> names = new ArrayList<>();
        int reason;
        synchronized (this) {
            // A saved config arriving after a remote one is refused without touching any state.
            if (!remote && remoteLoaded) {
                return false;
            }
            Map<String, AdConfig> map;
            try {
                JSONObject json = new JSONObject(body);
                // Placements and settings are parsed before the map or the network lists change;
                // any exception refuses the body and keeps the placements in use.
                map = parse(json);
                JSONObject settings = json.optJSONObject("settings");
                // A config without settings still runs applySettings on an empty object, so every
                // flag goes back to its default.
                applySettings(context, settings == null ? new JSONObject() : settings);
            } catch (Exception e) {
                Logger.error("OnlineConfig: bad config: " + e);
                return false;
            }
            // The outgoing list becomes the previous one before the new list is filled.
            previousAffInfos = currentAffInfos;
            currentAffInfos = new ArrayList<>();
            for (AdConfig config : map.values()) {
                currentAffInfos.addAll(config.getAdapters());
                for (AffInfo info : config.getAdapters()) {
                    // Each network name is added once, in map iteration order; entries without a
                    // network are skipped.
                    if (info.network != null && !names.contains(info.network)) {
                        names.add(info.network);
                    }
                }
            }
            // Example: a saved config applied at start gives 1, and a remote one arriving after it
            // gives 2.
            reason = configs == null ? 1 : 2;
            configs = map;
            if (remote) {
                remoteLoaded = true;
            } else {
                localLoaded = true;
            }
            // Listeners are copied and cleared inside the lock and called after it, so callbacks
            // run without holding the lock, and a listener that adds itself again waits for the
            // next config.
            listeners = new ArrayList<>(configLoadListeners);
            configLoadListeners.clear();
        }
        if (reason == 2) {
            // Ads loaded for a replaced config are dropped only when one was in use before.
            LoadManager.getInstance().removeObsoleteAds();
        }
        // The ranking reads getCurrentAffInfos, so it has to come after the swap above.
        RankManager.refresh();
        for (ConfigAffListener listener : affListeners) {
            listener.onAffNameReady(new ArrayList<>(names), reason);
        }
        for (ConfigLoadListener listener : listeners) {
            listener.onConfigLoaded();
        }
        return true;
    }

    private void applySettings(Context context, JSONObject s) throws JSONException {
        AdSettings settings = AdSettings.getInstance();
        // The opt getters return false or 0 for missing or mistyped keys, so a sparse settings
        // object switches features off.
        settings.setEnabled(s.optBoolean("enabled"));
        settings.setDelay(s.optLong("delay"));
        settings.setExpireTime(s.optLong("expire_time"));
        settings.setRetryInterval(s.optLong("retry_interval"));
        settings.setMaxRetryCount(s.optInt("max_retry_count"));
        settings.setTimeoutMillis(s.optLong("timeout"));
        JSONArray delays = s.optJSONArray("retry_delays");
        // Delays are replaced only by a non-empty array; an entry that is not a number throws and
        // refuses the config.
        if (delays != null && delays.length() > 0) {
            long[] values = new long[delays.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = delays.getLong(i);
            }
            settings.setRetryDelays(values);
        }
        JSONObject ttl = s.optJSONObject("ttl");
        for (Iterator<String> it = ttl == null ? null : ttl.keys(); it != null && it.hasNext(); ) {
            String format = it.next();
            // Keys must be exact AdFormat names; any other name throws and refuses the config.
            settings.setTtl(AdFormat.valueOf(format), ttl.getLong(format));
        }
        BeldedorBaseSdk.setIsOpenReporting(s.optBoolean("open_reporting"));
        SpHelper.putBoolean(context, BeldedorAdsSdk.KEY_ADS_ABTEST_DISENALBE, s.optBoolean("abtest_disable"));
        useLocalDefault = s.optBoolean("use_local_default");
        preloadEnabled = s.optBoolean("preload");
        fallbackPreload = s.optBoolean("fallback_preload");
        staggerRequests = s.optBoolean("stagger");
        auctionEnabled = s.optBoolean("auction");
        serverAuctionEnabled = s.optBoolean("server_auction");
        bidEnabled = s.optBoolean("bid");
        autoLoad = s.optBoolean("auto_load", BuildConfig.ADS_AUTO_LOAD);
        // Push limits keep their current values when a key is missing.
        PushSettings.pushDays = s.optInt("push_days", PushSettings.pushDays);
        PushSettings.pushTimes = s.optInt("push_times", PushSettings.pushTimes);
        PushSettings.pushHours = s.optInt("push_hours", PushSettings.pushHours);
    }

    /**
     * The placements list: one config per placement of a known type, with its trigger and its
     * networks. A placement of another type is skipped; a malformed one fails the whole config.
     */
    static Map<String, AdConfig> parse(JSONObject json) throws JSONException {
        Map<String, AdConfig> map = new HashMap<>();
        // getJSONArray throws when placements is missing, so such a body is refused.
        JSONArray placements = json.getJSONArray("placements");
        for (int i = 0; i < placements.length(); i++) {
            JSONObject p = placements.getJSONObject(i);
            String type = p.getString("type");
            AdConfig config;
            // Types must match AdFormat names exactly, case included.
            if (type.equals(AdFormat.INTERSTITIAL.name())) {
                InterstitialConfig c = new InterstitialConfig();
                c.setAdUnitId(p.optString("ad_unit_id"));
                c.setLoadTimeout(p.optLong("load_timeout"));
                c.setAutoClose(p.optBoolean("auto_close"));
                c.setCloseDelay(p.optLong("close_delay"));
                c.setSkipDelay(p.optLong("skip_delay"));
                config = c;
            } else if (type.equals(AdFormat.REWARDVIDEO.name())) {
                RewardVideoConfig c = new RewardVideoConfig();
                c.setPlayDuration(p.optLong("play_duration"));
                c.setSkippable(p.optBoolean("skippable"));
                c.setShowAd(p.optBoolean("show_ad", true));
                config = c;
            } else if (type.equals(AdFormat.BANNER.name()) || type.equals(AdFormat.RECTANGLE.name())) {
                config = new BannerConfig();
            } else if (type.equals(AdFormat.EXIT.name())) {
                config = new ExitConfig();
            } else {
                Logger.warn("OnlineConfig: placement type " + type + " skipped");
                continue;
            }
            // Example: type REWARDVIDEO with id level_end gives the key REWARDVIDEO_level_end; a
            // later placement with the same key replaces the earlier one.
            String key = type + "_" + p.getString("id");
            config.setPlacementId(p.getString("id"));
            // A missing priority becomes -1.
            config.setPriority(p.optInt("priority", -1));
            config.setDelayTime(p.optLong("delay_time"));
            config.setOnlyWifi(p.optBoolean("only_wifi"));
            JSONObject t = p.optJSONObject("trigger");
            if (t != null) {
                TriggerParam trigger = new TriggerParam(key);
                trigger.setShowTime(t.optLong("show_time"));
                trigger.setIntervalTime(t.optInt("interval"));
                trigger.setDailyShowTimes(t.optInt("daily"));
                JSONObject platforms = t.optJSONObject("platforms");
                // Each key of platforms, and below of backup_platforms, is passed as given with
                // its string value; a missing object adds nothing.
                for (Iterator<String> it = platforms == null ? null : platforms.keys(); it != null && it.hasNext(); ) {
                    String count = it.next();
                    trigger.putPlatform(count, platforms.getString(count));
                }
                JSONObject backups = t.optJSONObject("backup_platforms");
                for (Iterator<String> it = backups == null ? null : backups.keys(); it != null && it.hasNext(); ) {
                    String count = it.next();
                    trigger.putBackupPlatform(count, backups.getString(count));
                }
                config.setTrigger(trigger);
            }
            ArrayList<AffInfo> adapters = new ArrayList<>();
            JSONArray networks = p.optJSONArray("networks");
            // A placement without networks gets an empty adapter list.
            for (int j = 0; networks != null && j < networks.length(); j++) {
                adapters.add(AffInfo.fromJson(AdFormat.valueOf(type), networks.getJSONObject(j)));
            }
            config.setAdapters(adapters);
            map.put(key, config);
        }
        return map;
    }
}
