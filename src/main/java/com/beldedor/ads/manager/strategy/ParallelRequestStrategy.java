/*
 * setConfigItem splits a placement's networks into a load queue and a waiting queue, and load,
 * preload (delayed by TTL, config delay and optional jitter) and peek with fillup set all start
 * fillUp, which requests each network in the load queue through the shared LoadManager. One
 * LoadCallback per instance records successes, starts call auctions, and schedules retries with
 * delays from AdSettings; a first failure promotes the next waiting network. peek picks a ready
 * cached adapter by server auction result, then last platform, then configured order, and
 * doAfterAdapterShowed evicts the one shown. The executor, inFlightCount and LoadManager are
 * static and shared by every instance.
 */
package com.beldedor.ads.manager.strategy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.CallAuctionListener;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.config.AdConfig;
import com.beldedor.ads.manager.config.InterstitialConfig;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.manager.load.LoadManager;
import com.beldedor.ads.manager.settings.AdSettings;
import com.beldedor.ads.rank.LocalAdCache;
import com.beldedor.ads.request.AuctionRequest;
import com.beldedor.ads.request.callback.Callback;
import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.channel.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads every network of a placement in parallel, with an optional concurrency cap, and picks a
 * ready adapter to show. The load and waiting queues are synchronized lists; the other lists are
 * plain ArrayLists used from executor and work threads without locks.
 */
public class ParallelRequestStrategy implements RequestStrategy {
    private AdConfig config;
    /**
     * Retries already started per cache key. An absent entry or 0 means the network has not been
     * retried yet, and the entry is dropped once that network loads.
     */
    private Map<String, Integer> retryCounts = new ConcurrentHashMap<>();
    /**
     * The current config's networks in priority order; hasKey checks callbacks against it, and
     * steps 2 and 3 of peek walk it.
     */
    private ArrayList<AffInfo> pendingAds = new ArrayList<>();
    private List<AffInfo> loadQueue = Collections.synchronizedList(new ArrayList<AffInfo>());
    private List<AffInfo> waitingQueue = Collections.synchronizedList(new ArrayList<AffInfo>());
    /**
     * Request ids from successful call auctions; once two or more are held, the whole list is sent
     * to AuctionRequest.
     */
    private ArrayList<String> callRequestIds = new ArrayList<>();
    /**
     * Request ids from the server auction response, or a lone call-auction id; peek tries these
     * first.
     */
    private ArrayList<String> serverReqIds = new ArrayList<>();
    /**
     * Shared by all instances. fillUp sleeps on one of these three threads between staggered
     * requests, so a long pass holds a thread for its whole length.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Static, so the count spans every placement. It rises per staggered request and per retry,
     * falls on each load result, and above 10 lengthens fillUp's pauses.
     */
    private static int inFlightCount;
    /**
     * Copied from config.getPriority(). A negative value loads every network at once, 0 loads
     * none, and a positive value caps how many start before failures promote waiting ones.
     */
    private int concurrentLimit;
    LoadCallback loadCallback;
    private Runnable preloadTask;
    /**
     * Set once an Activity context has been used, so preload rebuilds its task one time to capture
     * that Activity instead of an earlier non-Activity context.
     */
    private boolean hasActivityPreload = false;
    /**
     * Lets only one fillUp pass per instance run at a time.
     */
    private AtomicBoolean filling = new AtomicBoolean(false);
    private static LoadManager loadManager = LoadManager.getInstance();

    /**
     * loadCallback is null at this point, so every instance builds its callback with the
     * application context; retries and promotions started from the callback request ads with that
     * context.
     */
    public ParallelRequestStrategy(){
        if (loadCallback == null){
            initLoadCallback(BeldedorAdsSdk.getContext().getApplicationContext());
        }
    }

    /**
     * @param configItem 配置
     */
    @Override
    public void setConfigItem(AdConfig configItem) {
        // Only a different config object resets state; passing the same one again keeps the queues
        // and any scheduled preload.
        if (config != configItem){
            config = configItem;
            if (config == null){
                //如果配置为空，清空所有资源.
                concurrentLimit = 0;
                if (pendingAds != null){
                    pendingAds.clear();
                }
                loadQueue.clear();
                waitingQueue.clear();
                if (preloadTask != null) {
                    Helper.removeOnWorkThread(preloadTask);
                    preloadTask = null;
                }
            } else {
                try {
                    Map<String, String> maps = new HashMap<>();
                    // The placement-wide LOAD event uses a fixed placeholder label instead of a
                    // network label. Any failure building or sending it is ignored, so queue setup
                    // still runs.
                    maps.put("__aff_info", URLEncoder.encode("{FORCP}", "UTF-8"));
                    maps.put("__ad_id", configItem.getPlacementId());
                    String dModel = LocalAdCache.getInstance().getEncodedAdInfo(BeldedorAdsSdk.getContext().getApplicationContext());
                    if (!TextUtils.isEmpty(dModel)){
                        maps.put("__dynamic_key", dModel);
                    }
                    TrackingHelper.build()
                            .setKey(getLogKey("LOAD"))
                            .addParams(maps).log();
                } catch (Throwable t) {
                }
                concurrentLimit = config.getPriority();
                // 准备待加载的联盟集合
                pendingAds = config.getAdapters();
                // Both queues are rebuilt from scratch so nothing from the previous config
                // survives.
                loadQueue.clear();
                waitingQueue.clear();
                if (pendingAds != null){
                    if (concurrentLimit < 0){
                        // 负数表示全部执行
                        loadQueue.addAll(pendingAds);
                    } else if (concurrentLimit != 0){
                        //大于0时为并发限制，超出部分进入等待队列
                        //0表示不执行加载
                        for (int i = 0; i < pendingAds.size(); i++) {
                            // With five networks A to E and a limit of 2, A and B go to the load
                            // queue, and C, D, E wait in that order for handleError to promote
                            // them.
                            if (i < concurrentLimit) {
                                loadQueue.add(pendingAds.get(i));
                            } else {
                                waitingQueue.add(pendingAds.get(i));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Interstitial placements whose ad unit id is "boot" skip request staggering in preload and
     * fillUp.
     */
    private boolean isBootConfig(){
        return this.config != null
                && this.config instanceof InterstitialConfig
                && ((InterstitialConfig)this.config).getAdUnitId().equals("boot");
    }

    @Override
    public void load(final Context context) {
        Logger.debug("ParallelRequestStrategy load is called: " + config.getPlacementId());
        // The fill runs on the shared executor, so the caller's thread returns at once.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fillUp(context);
            }
        });
    }

    @Override
    public void preload(final Context context) {
        Logger.debug("ParallelRequestStrategy preload is called: " + config.getPlacementId());
        long currentTime = System.currentTimeMillis();
        long initTime = BeldedorAdsSdk.getInitTimestamp();
        long sinceInit = currentTime - initTime;
        AdFormat type = config.getAdType();
        // Waits out whatever remains of the format's TTL since SDK init, then adds the config
        // delay. With a TTL of 30000 ms, init 12000 ms ago and a delay of 1000 ms, the wait is
        // 18000 + 1000 = 19000 ms; once the TTL has passed, only the config delay remains.
        long disableDelayTime = Math.max(AdSettings.getInstance().getTtl(type) - sinceInit, 0);
        long delayMillis = disableDelayTime + config.getDelayTime();
        Logger.debug(config.getPlacementId()+ ": 根据延迟配置，"+ delayMillis+"ms后开始预加载");
        // A new task is built when none exists, or the first time an Activity arrives so the fill
        // can use it. Later calls reuse the existing task and the context it captured.
        if (preloadTask == null || (!hasActivityPreload && context instanceof Activity)){
            if (context instanceof Activity){
                hasActivityPreload = true;
            }
            preloadTask = new Runnable() {
                @Override
                public void run() {
                    // The timed task only hands the fill to the executor, keeping the work thread
                    // free.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            fillUp(context);
                        }
                    });
                }
            };
        }
        // Each call removes the task and posts it again, so the delay from the latest call is the
        // one used.
        if (OnlineConfig.getInstance().staggerRequests && !isBootConfig()){
            Helper.removeOnWorkThread(preloadTask);
            final int range;
            // Random jitter spreads out placements that would start together: 0 to 599 ms when
            // there is no delay, or 0 to 299 ms on top of a positive one, such as 19000 ms plus up
            // to 299 ms.
            if (delayMillis < 1){
                range = 600;
            } else {
                range = 300;
            }
            long jitter = Math.abs(new Random().nextInt(range));
            Logger.debug("xxxx ===: R "+jitter+",D "+delayMillis);
            Helper.runOnWorkThread(preloadTask, delayMillis + jitter);
        } else {
            Helper.removeOnWorkThread(preloadTask);
            Helper.runOnWorkThread(preloadTask, delayMillis);
        }
    }

    /**
     * Returns a ready adapter from LoadManager's cache, or null, in three steps, tagging its res
     * type 1, 2 or 3 by the step that found it. A failure in one step resets the choice to null so
     * the next step still runs. Not-ready entries met along the way are evicted from the cache.
     * With fillup set, a fill pass starts whatever the result.
     */
    @Override
    public AdAdapter peek(final Context context, String lastPlatform, boolean fillup) {
        Logger.debug(config.getPlacementId() + ": ParallelRequestStrategy peek platform: " + lastPlatform);
        AdAdapter adapter = null;

        if (loadManager == null) {
            loadManager = LoadManager.getInstance();
        }

        // With a null or empty cache nothing is picked, but a fill can still start below.
        Map<String, AdAdapter> cahced = loadManager.getLoadedAds();
        try {
            if (cahced != null && !cahced.isEmpty()){
                // 1. 优先展示ServerReqId集合中的广告，看是否命中
                try {
                    // Step 1 runs only with both auction flags on and at least two server ids. A
                    // single id, as stored when only one call auction has succeeded, goes straight
                    // to step 2.
                    if (OnlineConfig.getInstance().auctionEnabled && OnlineConfig.getInstance().serverAuctionEnabled) {
                        if (!serverReqIds.isEmpty() && serverReqIds.size() > 1) {
                            // Iterating a copy lets ids be removed from serverReqIds inside the
                            // loop.
                            ArrayList<String> arrayList = new ArrayList<String>(serverReqIds);
                            Logger.debug(config.getPlacementId() + ": callAuction mServerReqIds size is " + arrayList.size());
                            for (String serverReqId : arrayList) {
                                if (adapter == null) {
                                    // Finds the cached adapter whose request id matches. The break
                                    // right after a possible removal stops iterating a key set
                                    // that was just changed.
                                    for (String key : cahced.keySet()) {
                                        AdAdapter cachedAdapter = cahced.get(key);
                                        if (cachedAdapter != null && cachedAdapter.getRequestId().equals(serverReqId)) {
                                            if (cachedAdapter.isReady()) {
                                                adapter = cachedAdapter;
                                                adapter.restoreForPreload();
                                            } else {
                                                cahced.remove(key);
                                            }
                                            break;
                                        }
                                    }
                                }
                                // An id with no ready cached adapter is dropped from both id
                                // lists, so later peeks skip it; ids after the one that matched
                                // are kept.
                                if (adapter == null){
                                    if (!callRequestIds.isEmpty()){
                                        callRequestIds.remove(serverReqId);
                                    }
                                    if (!serverReqIds.isEmpty()){
                                        serverReqIds.remove(serverReqId);
                                    }
                                }
                            }
                            if (adapter != null){
                                adapter.setResType(1);
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    adapter = null;
                }
                // 2、优先查找与lastPlatform相同平台的广告
                try {
                    // Step 2 prefers the platform shown last, trying networks from pendingAds
                    // whose network equals lastPlatform in configured order.
                    if (adapter == null && lastPlatform != null) {
                        ArrayList<AffInfo> sameAdapterPlatforms = new ArrayList<AffInfo>();
                        if (pendingAds != null){
                            ArrayList<AffInfo> pendingArray = new ArrayList<>(pendingAds);
                            if (pendingArray != null && !pendingArray.isEmpty()) {
                                for (AffInfo t : pendingArray) {
                                    if (t.network.equals(lastPlatform)){
                                        sameAdapterPlatforms.add(t);
                                    }
                                }
                            }
                        }
                        if (!sameAdapterPlatforms.isEmpty()) {
                            for (AffInfo t : sameAdapterPlatforms) {
                                String cacheKey = t.getCacheKey();
                                AdAdapter temp = cahced.get(cacheKey);
                                if (temp != null && temp.isReady()) {
                                    adapter = temp;
                                    adapter.restoreForPreload();
                                    break;
                                }
                                // Reached for a missing or not-ready entry; removing it clears
                                // stale adapters before the next peek.
                                cahced.remove(cacheKey);
                            }
                        }

                        if (adapter != null){
                            adapter.setResType(2);
                        }
                    }
                } catch (Throwable throwable) {
                    adapter = null;
                }
                // 最后，按配置优先级顺序拿一家广告展示
                try {
                    // Step 3 takes the first ready adapter in configured priority order and evicts
                    // the not-ready ones it passes.
                    if (adapter == null && pendingAds != null) {
                        ArrayList<AffInfo> pendingArray = new ArrayList<AffInfo>(pendingAds);
                        if (pendingArray != null && !pendingArray.isEmpty()) {
                            for (AffInfo t : pendingArray) {
                                String cacheKey = t.getCacheKey();
                                AdAdapter temp = cahced.get(cacheKey);
                                if (temp != null) {
                                    if (temp.isReady()) {
                                        adapter = temp;
                                        adapter.restoreForPreload();
                                        break;
                                    } else {
                                        cahced.remove(cacheKey);
                                    }
                                }
                            }
                        }
                        if (adapter != null) {
                            adapter.setResType(3);
                        }
                    }
                } catch (Throwable throwable) {
                    adapter = null;
                }
            }
            // The fill is queued after the pick, so networks whose entries were just evicted can
            // load again.
            if (fillup){
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        fillUp(context);
                    }
                });
            }
        } catch (Throwable throwable){
            Logger.error(throwable.getMessage());
            TrackingHelper.build().error(config.getPlacementId() +": ParallelRequestStrategy peek: "+throwable.getMessage());
            // After an unexpected failure, the fill goes to the work thread instead of the
            // executor, and null is returned.
            if (fillup){
                Helper.runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        fillUp(context);
                    }
                });
            }
            adapter = null;
        }
        return adapter;
    }

    /**
     * Linear scan of pendingAds by cache key; the callbacks use it to ignore results for networks
     * not in the current config.
     */
    private boolean hasKey(String key){
        if (pendingAds != null){
            for (AffInfo a: pendingAds) {
                if (a.getCacheKey().equals(key)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only one fill pass per instance runs at a time; concurrent calls return at once.
     */
    private void fillUp(Context context) {
        // only the call that set the flag may clear it
        boolean acquired = false;
        try {
            Logger.debug(config.getPlacementId() + ": fillup is called");
            // compareAndSet from false to true succeeds for one caller only; the others see true
            // and return.
            boolean isFilling = !filling.compareAndSet(false, true);
            acquired = !isFilling;
            Logger.debug(config.getPlacementId() + ": fillup " + Thread.currentThread().getId() + " isFilling is " + isFilling);
            if (isFilling) {
                return;
            }

            // Without a network nothing is requested, and the flag is still released in finally.
            if (!Util.isNetworkAvailable(context)) {
                Logger.debug(config.getPlacementId() + ": fillup when network not available, return");
                return;
            }
            String networkType = DeviceInfoHelper.getNetWorkType(BeldedorAdsSdk.getContext());
            Logger.debug(config.getPlacementId() + ": only_wifi："+config.isOnlyWifi()
                    +"，netType: "+networkType);
            // A wifi-only placement loads nothing on any other network type.
            if (config.isOnlyWifi()) {
                if (!networkType.equals("wifi")) {
                    Logger.debug(config.getPlacementId() + ": not wifi, return");
                    return;
                }
            }

            // Iterates a snapshot, so networks that handleError adds to the load queue during the
            // pass are not requested a second time here.
            ArrayList<AffInfo> loadList = new ArrayList<>(loadQueue);
            if (loadList != null && !loadList.isEmpty()){
                Logger.debug(config.getPlacementId() +": 开始请求联盟广告，位于加载队列中的联盟数: "+ loadList.size());
                int index = 0;
                for (AffInfo affInfo : loadList){
                    requestAd(context, affInfo);
                    if (OnlineConfig.getInstance().staggerRequests && !isBootConfig()){
                        try {
                            inFlightCount ++;
                            // Pauses start at 600 ms and grow by 100 ms per network. Above 10 in
                            // flight, they add 200 ms plus 200 ms per extra request: with 15 in
                            // flight, r = 0.2 + 5/5 = 1.2, so the third pause is 800 + 1200 = 2000
                            // ms.
                            long time = 600 + index * 100;
                            if (inFlightCount > 10) {
                                float r = 0.2f + (inFlightCount - 10) / 5f;
                                time += (int) (r * 1000);
                            }
                            index++;
                            Logger.debug("xxxx ===: M "+inFlightCount+", T[" + index + "]=" + time);
                            // The thread sleeps while holding the filling flag, so any fill asked
                            // for during a staggered pass is dropped, not queued.
                            Thread.sleep(time);
                        } catch (Throwable exc) { }
                    }
                }
            }
        } catch (Throwable throwable){
            Logger.error(throwable.getMessage());
            TrackingHelper.build().error("ParallelRequestStrategy fillup: "+throwable.getMessage());
        } finally {
            // Only the caller that set the flag releases it, so a rejected call cannot free a pass
            // that is still running.
            if (acquired) {
                filling.set(false);
            }
        }
    }

    /**
     *  请求单个广告
     * @param context 上下文
     * @param affInfo 需加载的广告
     */
    private void requestAd(final Context context, final AffInfo affInfo) {
        if (affInfo == null){
            return;
        }
        // Nothing is queued when offline; the network is simply not requested on this call.
        boolean netOk = Util.isNetworkAvailable(context);
        if (netOk){
            // The load runs on the executor, and its outcome arrives through loadCallback with the
            // same AffInfo.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final String cacheKey = affInfo.getCacheKey();
                    if (loadManager == null) {
                        loadManager = LoadManager.getInstance();
                    }
                    try {
                        Map<String, String> maps = new HashMap<>();
                        maps.put("__aff_info", URLEncoder.encode(affInfo.label, "UTF-8"));
                        maps.put("__ad_id", config.getPlacementId());
                        // __count is the number of retries already started for this network, "0"
                        // on the first attempt.
                        maps.put("__count", getRetryCount(cacheKey));
                        String dModel = LocalAdCache.getInstance().getEncodedAdInfo(context.getApplicationContext());
                        if (!TextUtils.isEmpty(dModel)){
                            maps.put("__dynamic_key", dModel);
                        }
                        TrackingHelper.build()
                                .setKey(getLogKey("LOAD"))
                                .addParams(maps).log();
                    } catch (Throwable t) {
                    }
                    Logger.debug(config.getPlacementId() + ": AffInfo is: " + affInfo);
                    loadManager.loadAd(context, config.getAdType(), affInfo, loadCallback);
                }
            });
        }
    }

    /**
     * Builds the one callback shared by all requests of this instance. LoadManager must pass the
     * AffInfo as the callback object, since both handlers cast it.
     */
    private void initLoadCallback(final Context context){
        loadCallback = new LoadCallback() {
            @Override
            public void onLoaded(final Object object) {
                handleLoaded((AffInfo)object);
            }

            @Override
            public void onError(final Object object, final String message) {
                handleError((AffInfo)object, message);
            }

            public void handleLoaded(final AffInfo affInfo) {
                try {
                    String cacheKey = affInfo.getCacheKey();
                    // Results for networks that a newer config removed are ignored.
                    if (!hasKey(cacheKey)){
                        Logger.debug("the key "+cacheKey+" has be removed.");
                        return;
                    }
                    LoadManager loadManager = LoadManager.getInstance();
                    AdAdapter adapter = loadManager.getLoadedAdapter(cacheKey);
                    if (adapter == null) {
                        // A success whose adapter is missing from the loaded map is handled as a
                        // failure, so it can be retried.
                        handleError(affInfo, "key from loadmanger loaded map get null");
                        return;
                    }
                    inFlightCount --;
                    Logger.debug(config.getPlacementId() + ": LoadCallback: "+cacheKey+" onLoaded，加载成功");
                    // Success clears the retry count, so a later failure of this network counts as
                    // a first failure again and can promote a waiting network.
                    retryCounts.remove(cacheKey);
                    adapter.markLoaded();
                    // With both auction flags on, capable adapters join the call auction whose ids
                    // step 1 of peek uses.
                    if (OnlineConfig.getInstance().auctionEnabled && OnlineConfig.getInstance().serverAuctionEnabled){
                        if (adapter.supportsCallAuction()){
                            requestCallAuction(context, adapter);
                            adapter.setAuctionInfo(adapter.getAuctionInfo());
                        }
                    }
                    try {
                        Map<String, String> maps = new HashMap<>();
                        maps.put("__aff_info", URLEncoder.encode(affInfo.label, "UTF-8"));
                        maps.put("__ad_id", config.getPlacementId());
                        maps.put("__count", getRetryCount(cacheKey));
                        maps.put("__req_id", adapter.getRequestId());
                        TrackingHelper.build()
                                .setKey(getLogKey("LOADOK"))
                                .addParams(maps).log();
                    } catch (Throwable t) {
                    }
                }catch (Throwable throwable){
                    Logger.error(throwable.getMessage());
                    TrackingHelper.build().error("ParallelRequestStrategy loadAd onLoaded: "+throwable.getMessage());
                }
            }

            public void handleError(final AffInfo affInfo, final String message) {
                try {
                    // Failure handling runs on the work thread, not on the thread that reported
                    // the error.
                    Helper.runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            final String cacheKey = affInfo.getCacheKey();
                            if (!hasKey(cacheKey)){
                                Logger.debug("the key "+cacheKey+" has be removed.");
                                return;
                            }
                            // Kept from going below 0, since requests that were never counted,
                            // such as unstaggered fills and promoted networks, also report
                            // failures.
                            if (inFlightCount > 0) inFlightCount--;
                            Logger.debug(config.getPlacementId() + ": LoadCallback: "+cacheKey+" onError，加载失败 \nmessage: "+message);
                            // consumed is true on a first failure (no entry, or 0) and false when
                            // a retry failed, and only first failures free a slot. With a limit of
                            // 2, A's first failure moves C into the load queue and requests it;
                            // A's later retry failures promote nothing.
                            boolean consumed = (retryCounts.containsKey(cacheKey) && retryCounts.get(cacheKey) != 0) ? false : true;
                            if (concurrentLimit > 0 && consumed && waitingQueue != null && !waitingQueue.isEmpty()){
                                // 从等待队列取出下一个联盟加入加载队列
                                AffInfo affInfoNext = waitingQueue.get(0);
                                if (affInfoNext != null){
                                    loadQueue.add(affInfoNext);
                                    waitingQueue.remove(0);
                                    // 加载下一个联盟
                                    requestAd(context, affInfoNext);
                                }
                            }
                            // This message ends handling after any promotion, with no failure
                            // event and no retry.
                            if (message.equals("adapter_factory_return_null")) {
                                return;
                            }
                            try {
                                int time = Integer.parseInt(getRetryCount(cacheKey));
                                // The LOADNOK event is sent only for a first failure, while the
                                // retry count is still 0.
                                if (time == 0){
                                    Map<String, String> maps = new HashMap<>();
                                    maps.put("__aff_info", URLEncoder.encode(affInfo.label, "UTF-8"));
                                    maps.put("__ad_id", config.getPlacementId());
                                    maps.put("__count", getRetryCount(cacheKey));
                                    TrackingHelper.build()
                                            .setKey(getLogKey("LOADNOK"))
                                            .addParams(maps).log();
                                }
                            } catch (Throwable t) {
                            }
                            // 重试加载
                            retryLoad(context, affInfo);
                        }
                    });
                }catch (Throwable throwable){
                    Logger.error(throwable.getMessage());
                    TrackingHelper.build().error("ParallelRequestStrategy loadAd onError: "+throwable.getMessage());
                }
            }
        };
    }

    /**
     * Returns the stored retry count as a string, or "0" when none is stored.
     */
    private String getRetryCount(String key){
        int count = 0;
        if (retryCounts.get(key) != null){
            count = retryCounts.get(key);
        }
        return count+"";
    }

    private void retryLoad(final Context context, final AffInfo affInfo){
        final String cacheKey = affInfo.getCacheKey();
        // Stops once attempts reach maxRetryCount, which is 0 unless set, so by default no retry
        // runs. With a maximum of 3, failures at counts 0, 1 and 2 schedule retries after
        // getRetryDelay(0), (1) and (2); a failure at count 3 stops.
        int maxTimes = AdSettings.getInstance().getMaxRetryCount();
        int currentTimes = 0;
        if (retryCounts.get(cacheKey) != null){
            currentTimes = retryCounts.get(cacheKey);
        }
        if (currentTimes >= maxTimes){
            return;
        }
        long delayMillis = AdSettings.getInstance().getRetryDelay(currentTimes);
        Logger.debug(cacheKey + ": " + delayMillis+"ms后重试");
        final int nextTimes = currentTimes + 1;
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                boolean netOk = Util.isNetworkAvailable(context);
                if (netOk) {
                    // The count advances only when the retry actually starts; if the device is
                    // offline at that moment, the retry is dropped and not rescheduled.
                    retryCounts.put(cacheKey, nextTimes);
                    Logger.debug(cacheKey + ": 重试开始");
                    requestAd(context, affInfo);
                    // Retries are counted as in flight whether or not staggering is on.
                    inFlightCount++;
                }
            }
        }, delayMillis);
    }

    /**
     * Event names get a prefix per ad format; any other format, or a failure reading the type,
     * gives an empty string.
     */
    private String getLogKey(String append) {
        try {
            if (config.getAdType() == AdFormat.INTERSTITIAL) {
                return "_NEW_IL_"+append;
            } else if (config.getAdType() == AdFormat.REWARDVIDEO) {
                return "_NEW_RDA_"+append;
            } else if (config.getAdType() == AdFormat.EXIT) {
                return "_NEW_ETA_"+append;
            }
        }catch (Throwable t){
            Logger.error(t.getMessage());
            TrackingHelper.build().error("ParallelRequestStrategy getLogKey: "+t.getMessage());
        }
        return "";
    }

    /**
     * A successful call auction hands its request id to the work thread after AdSettings' delay.
     */
    private void requestCallAuction(final Context context, final AdAdapter adapter) {
        adapter.callAuction(new CallAuctionListener() {

            @Override
            public void onSuccess(final String requestId) {
                Helper.runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.debug(config.getPlacementId() + " callAuction success: " + "platform: " + adapter.getType() + " requestId: " + requestId);
                            callRequestIds.add(requestId);
                            // With two or more ids, the full list goes to AuctionRequest and the
                            // response replaces serverReqIds; a single id goes straight into
                            // serverReqIds instead.
                            if (callRequestIds.size() > 1) {
                                AuctionRequest.send(context, callRequestIds, new Callback() {

                                    @Override
                                    public void onSuccess(Object obj) {
                                        parseResponse((String) obj);
                                    }

                                    public void parseResponse(String response) {
                                        try {
                                            if (!TextUtils.isEmpty(response)) {
                                                JSONObject json = new JSONObject(response);
                                                // The response's "d" array holds request ids in the
                                                // order peek will try them. An empty array clears
                                                // serverReqIds, empty strings are skipped, and a
                                                // failure partway through leaves the ids added
                                                // before it.
                                                JSONArray array = json.getJSONArray("d");
                                                if (array != null && array.length() != 0) {
                                                    serverReqIds.clear();
                                                    for (int i = 0; i < array.length(); i++) {
                                                        String temp = (String) array.get(i);
                                                        if (!TextUtils.isEmpty(temp)) {
                                                            serverReqIds.add(temp);
                                                        }
                                                    }
                                                } else {
                                                    serverReqIds.clear();
                                                }
                                            }
                                        } catch (Throwable throwable) {
                                        }
                                    }

                                    @Override
                                    public void onFailed(Exception exception) {

                                    }
                                });
                            } else {
                                serverReqIds.add(requestId);
                            }
                        } catch (Throwable t) {

                        }
                    }
                }, AdSettings.getInstance().getDelay());
            }

            // A failed call auction is only logged and leaves both id lists unchanged.
            @Override
            public void onFail(String requestId) {
                Logger.debug("callAuction fail: " + "platform: " + adapter.getType() + " requestId: " + requestId);
            }
        });
    }

    /**
     * Evicts the shown adapter's cache entry so peek cannot return it again, and drops exceptKey
     * from both id lists so step 1 of peek stops looking for it.
     */
    @Override
    public void doAfterAdapterShowed(AdAdapter adapter, String exceptKey) {
        if (adapter != null && adapter.getAffInfo() != null && adapter.getAffInfo().getCacheKey() != null){
            // 移除已展示的广告
            LoadManager.getInstance().removeLoadedAdapter(adapter.getAffInfo().getCacheKey());
        }
        if (adapter != null && !TextUtils.isEmpty(exceptKey)) {
            // 进行缓存AdapterRequestId的清除
            if (!callRequestIds.isEmpty()){
                callRequestIds.remove(exceptKey);
            }
            if (!serverReqIds.isEmpty()){
                serverReqIds.remove(exceptKey);
            }
        }
    }

}
