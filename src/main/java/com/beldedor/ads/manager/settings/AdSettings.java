/*
 * Process-wide holder of ad settings, reached through getInstance(), which lazily creates one
 * shared object under a class lock. Most members are plain field accessors. The derived ones are
 * getRetryDelay, which maps an attempt number onto the retry-delay array, and the per-format TTL
 * map, which stores seconds as milliseconds. The request strategy reads the retry count, retry
 * delays, TTL and auction delay from here when it schedules loads.
 */
package com.beldedor.ads.manager.settings;

import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AdNetwork;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdSettings {
    private static AdSettings instance;
    private boolean enabled;
    private long delay;
    private long expireTime;
    private String adUnitId;
    private String deviceId;
    private String serverTag;
    /**
     * Starts as 1000 zeros, so until setRetryDelays is called every retry delay is 0 ms.
     */
    private long[] retryDelays = new long[1000];
    private long retryInterval;
    private int maxRetryCount;
    private long timeoutMillis;
    private String strategyName;
    private String auctionUrl;
    private String fallbackUrl;
    private ArrayList<AdNetwork> adapters;
    /**
     * Values are in milliseconds after setTtl's conversion; a concurrent map lets formats be read
     * and written from different threads.
     */
    private Map<AdFormat, Long> ttlByType = new ConcurrentHashMap<>();

    public AdSettings(){
        adapters = new ArrayList<>();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * objects.
     */
    public static AdSettings getInstance(){
        if (instance == null){
            synchronized (AdSettings.class){
                if (instance == null){
                    instance = new AdSettings();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    /**
     * Attempt numbers past the end reuse the last entry: with delays {1000, 5000, 30000}, count 0
     * gives 1000 and count 7 gives 30000. A null or empty array falls back to 300000 ms (five
     * minutes).
     */
    public long getRetryDelay(int count){
        if (retryDelays != null && retryDelays.length > 0){
            int lastIndex = retryDelays.length - 1;
            return retryDelays[Math.min(count ,lastIndex)];
        }else{
            return 5 * 60 * 1000L;
        }
    }

    public void setRetryDelays(long[] delays) {
        this.retryDelays = delays;
    }

    public void setServerTag(String serverTag) {
        this.serverTag = serverTag;
    }

    /**
     * Takes seconds and stores milliseconds, so 30 becomes 30000; a null ttl throws
     * NullPointerException on unboxing.
     */
    public void setTtl(AdFormat type, Long ttl){
        ttlByType.put(type, ttl * 1000);
    }

    /**
     * A format with no entry yields 0, so it adds no wait to preload.
     */
    public long getTtl(AdFormat type){
        if (ttlByType != null){
            Long ttl = ttlByType.get(type);
            return ttl == null ? 0 : ttl;
        }
        return 0;
    }

    public void setAdapters(ArrayList<AdNetwork> adapters) {
        this.adapters = adapters;
    }

    public ArrayList<AdNetwork> getAdapters(){
        return this.adapters;
    }

    public String getAuctionUrl() {
        return auctionUrl;
    }

    public void setAuctionUrl(String auctionUrl) {
        this.auctionUrl = auctionUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }
}
