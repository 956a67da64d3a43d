/*
 * Process-wide cache of ad adapters keyed by each entry's cache key, with one load at a time per
 * key. loadAd registers the caller's callback, then checks loadingAds and loadedAds. Only when
 * neither holds a usable adapter does it build one through AdapterFactory, reserve the key in
 * loadingAds, arm a 60-second timeout and start the load. A result moves the key out of
 * loadingAds, and into loadedAds on success. It then takes every callback waiting on that key and
 * tells them on a worker thread 150 ms later.
 */
package com.beldedor.ads.manager.load;

import android.content.Context;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AdapterFactory;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.beldedor.ads.tool.TrackingHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class desc: 加载管理
 */
public class LoadManager {
    private static LoadManager instance;

    public static LoadManager getInstance() {
        if (instance == null) {
            synchronized (LoadManager.class) {
                if (instance == null) {
                    instance = new LoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Adapters whose load finished, by cache key. An entry may later stop being ready, and loadAd
     * or getLoadedAdapter then drops it.
     */
    private Map<String, AdAdapter> loadedAds = new ConcurrentHashMap<>();
    /**
     * Adapters with a load in progress, by cache key; while a key is here, no new load starts for
     * it.
     */
    private Map<String, AdAdapter> loadingAds = new ConcurrentHashMap<>();
    /**
     * Latest AffInfo passed for each key. Callbacks get the value read here at delivery time, so a
     * newer loadAd for the same key changes what earlier waiters receive.
     */
    private Map<String, AffInfo> adInfos = new ConcurrentHashMap<>();
    /**
     * Callbacks wait per key for the next result of that key; the result takes them off the map, so
     * each is told once.
     */
    private Map<String, ArrayList<LoadCallback>> callbacksByPlacement = new ConcurrentHashMap<>();

    public void loadAd(final Context context, AdFormat adFormat,
            final AffInfo adInfo,
            final LoadCallback callback) {
        String key = adInfo.getCacheKey();
        // The callback is registered before any early return, so a caller whose key is already
        // loading still hears that load's result.
        addCallback(key, callback);
        adInfos.put(key, adInfo);
        synchronized (loadingAds) {
            if (loadingAds.containsKey(key)) {
                AdAdapter adAdapter = loadingAds.get(key);
                // An adapter still in loadingAds but already ready is promoted to loadedAds, and
                // the caller is told at once.
                if (adAdapter == null || !adAdapter.isReady()) {
                    Logger.info("LoadManager " + key + ": 此联盟在loading队列中, return");
                    return;
                } else {
                    loadedAds.put(key, adAdapter);
                    loadingAds.remove(key);
                    callback.onLoaded(adInfo);
                    return;
                }
            }
        }
        synchronized (loadedAds) {
            if (loadedAds.containsKey(key)) {
                AdAdapter adAdapter = loadedAds.get(key);
                if (adAdapter != null && adAdapter.isReady()) {
                    Logger.info("LoadManager " + key + ": 此联盟在loaded队列中, return");
                    // The key is already loaded and ready, so this returns without calling the
                    // callback; the callback stays registered until the key's next result.
                    return;
                } else {
                    // A loaded adapter that is no longer ready is discarded so that a fresh load
                    // starts below.
                    loadedAds.remove(key);
                }
            }
        }
        final AdAdapter adapter = AdapterFactory.createFactory(adFormat).createAdapter(BeldedorAdsSdk.getContext(), adInfo.network);
        if (adapter == null) {
            Logger.error("LoadManager AdapterFactory return null with: " + adInfo.network, null);
            callback.onError(adInfo, "adapter_factory_return_null");
            return;
        }
        adapter.setAffInfo(adInfo);
        // The key goes into loadingAds before load() runs, so a second loadAd for the same key
        // returns early instead of starting a duplicate load; of two calls racing here, only the
        // first starts one.
        if (loadingAds.putIfAbsent(key, adapter) != null) {
            return;
        }
        scheduleTimeout(key, adapter);
        Logger.debug("LoadManager " + key + ": load开始");
        // The result carries a string t, which is used as the cache key for every map lookup
        // below.
        adapter.load(new LoadCallback<String>() {
            @Override
            public void onLoaded(final String t) {
                Logger.debug("LoadManager LoadCallback: " + t + " onLoaded，加载成功");
                loadingAds.remove(t);
                loadedAds.put(t, adapter);
                // Callbacks come off the map now, on the reporting thread, so a loadAd during the
                // 150 ms delay starts a new wait list instead of joining this delivery.
                final ArrayList<LoadCallback> callbackArrayList = takeCallbacks(t);
                Helper.runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (callbackArrayList != null && !callbackArrayList.isEmpty()) {
                                for (LoadCallback loadCallback : callbackArrayList) {
                                    loadCallback.onLoaded(adInfos.get(t));
                                }
                            }
                        }
                        catch (Throwable e) {
                            Logger.warn(e.getMessage());
                            TrackingHelper.build().error("LoadManager loadAd onLoaded: " + e.getMessage());
                        }
                    }
                }, 150);
            }

            @Override
            public void onError(final String t, final String message) {
                Logger.debug("LoadManager LoadCallback: " + key + " onError，加载失败" + "\nmessage: " + message);
                // On failure the key is only freed and nothing is cached, so the next loadAd for
                // it builds a new adapter.
                loadingAds.remove(t);
                final ArrayList<LoadCallback> callbackArrayList = takeCallbacks(t);
                Helper.runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (callbackArrayList != null && !callbackArrayList.isEmpty()) {
                                for (LoadCallback loadCallback : callbackArrayList) {
                                    loadCallback.onError(adInfos.get(t), message);
                                }
                            }
                        }
                        catch (Throwable e) {
                            Logger.warn(e.getMessage());
                            TrackingHelper.build().error("LoadManager loadAd onError: " + e.getMessage());
                        }
                    }
                }, 150);
            }
        });
    }
    /**
     * Synchronized with takeCallbacks so that no callback is added to a list already taken for
     * delivery. A callback already present (by equals) is not added twice.
     */
    private synchronized void addCallback(String placementId, LoadCallback callback) {
        ArrayList<LoadCallback> callbacks = callbacksByPlacement.get(placementId);
        if (callbacks == null || callbacks.isEmpty()) {
            callbacks = new ArrayList<>();
        }
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        callbacksByPlacement.put(placementId, callbacks);
    }

    /**
     * Removes and returns the callbacks waiting for the key's result, or null if none wait.
     */
    private synchronized ArrayList<LoadCallback> takeCallbacks(String placementId) {
        return callbacksByPlacement.remove(placementId);
    }

    /**
     * After 60 s, a key whose loadingAds entry is still this attempt's adapter counts as failed. If
     * it has since landed in loadedAds, callbacks get onLoaded instead. Because a result removes the
     * key from loadingAds, and a later attempt puts another adapter there, the timeout then does
     * nothing.
     */
    private void scheduleTimeout(final String key, final AdAdapter adapter) {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if (loadingAds.remove(key, adapter)) {
                    ArrayList<LoadCallback> callbacks = takeCallbacks(key);
                    if (callbacks != null && !callbacks.isEmpty()) {
                        // A key found in loadedAds at timeout still counts as a success. These
                        // callbacks run directly in the timed task, without the 150 ms delay or a
                        // catch.
                        if (loadedAds.containsKey(key)) {
                            for (LoadCallback callback : callbacks) {
                                callback.onLoaded(adInfos.get(key));
                            }
                        } else {
                            Logger.debug("LoadManager " + key + " removeLoading timeout");
                            for (LoadCallback callback : callbacks) {
                                callback.onError(adInfos.get(key), "adapter load time out");
                            }
                        }
                    }
                }
            }
        }, 60000);
    }

    /**
     * Returns the live map, so changes callers make to it affect this manager.
     */
    public Map<String, AdAdapter> getLoadedAds() {
        return loadedAds;
    }

    /**
     * Returns the adapter only while it is ready; a not-ready one is removed and null is returned,
     * so a missing key and a stale one look the same.
     */
    public AdAdapter getLoadedAdapter(String adapterKey) {
        AdAdapter adapter = loadedAds.get(adapterKey);
        if (adapter != null && !adapter.isReady()) {
            loadedAds.remove(adapterKey);
            adapter = null;
        }
        return adapter;
    }

    /**
     * Removes the entry only when it is absent or ready; an adapter that is present but not ready
     * stays in place.
     */
    public void removeLoadedAdapter(String adapterKey) {
        AdAdapter adapter = loadedAds.get(adapterKey);
        if (adapter != null && !adapter.isReady()) {
            return;
        }
        loadedAds.remove(adapterKey);
    }

    /**
     * Evicts cached and in-progress adapters for entries that were in the previous online config
     * but not in the current one. For example, previous [A, B, C] and current [B, D] leave [A, C]
     * after removeAll, so only the keys of A and C are dropped. Matching uses AffInfo.equals.
     */
    public void removeObsoleteAds() {
        ArrayList<AffInfo> previousList = OnlineConfig.getInstance().getPreviousAffInfos();
        Logger.debug("LoadManager previousList.size is " + previousList.size());
        ArrayList<AffInfo> currentList = OnlineConfig.getInstance().getCurrentAffInfos();
        Logger.debug("LoadManager currentList.size is " + currentList.size());
        previousList.removeAll(currentList);
        Logger.debug("LoadManager affinfo remove count is " + previousList.size());
        for (AffInfo affInfo : previousList) {
            if (loadingAds != null && !loadingAds.isEmpty()) {
                // Dropping a loading key makes its timeout find no match and do nothing; callbacks
                // waiting on that key are not told here.
                loadingAds.remove(affInfo.getCacheKey());
            }
            if (loadedAds != null && !loadedAds.isEmpty()) {
                loadedAds.remove(affInfo.getCacheKey());
            }
        }
    }
}
