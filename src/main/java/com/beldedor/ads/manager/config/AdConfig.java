/*
 * Abstract base for one placement's ad settings. Each subclass fixes the load strategy and ad
 * format, and this class stores the values set from outside: the trigger rules, placement id, list
 * of network entries, Wi-Fi-only flag, delay time and priority. A null trigger lets
 * TriggerHelper.canShow allow every show.
 */
package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory.LoadStrategy;
import com.beldedor.ads.manager.trigger.TriggerParam;

import java.util.ArrayList;

/**
 * Class desc: 对象
 */
public abstract class AdConfig {
    public abstract LoadStrategy getStrategy();
    public abstract AdFormat getAdType();
    private TriggerParam trigger;
    private String placementId;
    private ArrayList<AffInfo> adapters;
    private boolean onlyWifi;
    private long delayTime;
    /**
     * Stays -1 until setPriority is called; the other fields start at Java defaults (null, false,
     * 0).
     */
    private int priority = -1;

    public TriggerParam getTrigger() {
        return trigger;
    }

    public void setTrigger(TriggerParam trigger) {
        this.trigger = trigger;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by every holder of this
     * config.
     */
    public ArrayList<AffInfo> getAdapters() {
        return adapters;
    }

    public void setAdapters(ArrayList<AffInfo> adapters) {
        this.adapters = adapters;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
