/*
 * Show limits for one key, checked in order by canShow: a minimum time since SDK init, a number of
 * attempts to refuse between shows, and a daily cap. The cap's count is stored through SpHelper
 * under a key that changes each day, and recordShown resets the refusals and stores the count plus
 * one. The next show number also selects a platform name.
 */
package com.beldedor.ads.manager.trigger;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.tool.Logger;
import com.beldedor.ads.tool.SpHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TriggerParam {
    private Map<String, String> platforms = new ConcurrentHashMap<>();
    private Map<String, String> backupPlatforms = new ConcurrentHashMap<>();
    private String key;
    private int tryCount;
    private int intervalTime;
    private long showTime;
    private int dailyShowTimes;
    private int showCount;
    public TriggerParam(String key) {
        this.key = key;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public boolean canShow() {
        // showTime is compared with milliseconds since init; for example, a showTime of 30000
        // blocks shows for the first 30 s.
        long sinceInit = System.currentTimeMillis() - BeldedorAdsSdk.getInitTimestamp();
        if (sinceInit < getShowTime()) {
            Logger.debug("TriggerParam showTime < " + showTime + "，没有达到延迟展示时间，return false");
            return false;
        }

        if (intervalTime > 0) {
            Logger.debug("TriggerParam mTryCount is " + (tryCount + 1) + " mIntervalTime is " + intervalTime);
            // With intervalTime 2, the first two calls after a show return false (tryCount goes
            // 0→1, then 1→2), and the third passes.
            if (tryCount < intervalTime) {
                Logger.debug("TriggerParam 没有达到间隔次数，return false");
                tryCount++;
                return false;
            }
        }

        if (dailyShowTimes > 0) {
            // Today's stored count is reloaded on each check, so counts from earlier runs apply;
            // with dailyShowTimes 3, a stored 3 refuses.
            showCount = SpHelper.getInt(BeldedorAdsSdk.getContext(), getDayKey());
            Logger.debug("TriggerParam mShowCount is " + (showCount + 1) + " mDailyShowTimes is " + dailyShowTimes);
            if (dailyShowTimes == 0 || showCount < dailyShowTimes) {

            } else {
                Logger.debug("TriggerParam 超过每日最大显示次数，return false");
                return false;
            }
        }

        return true;
    }

    public void recordShown() {
        tryCount = 0;
        // Increments the in-memory count, which is refreshed from storage only by canShow (when a
        // daily cap is set) or by the getNext methods.
        showCount++;
        SpHelper.putInt(BeldedorAdsSdk.getContext(), getDayKey(), showCount);
    }

    public void putPlatform(String countKey, String platform) {
        platforms.put(countKey, platform);
    }

    public String getNextPlatform() {
        showCount = SpHelper.getInt(BeldedorAdsSdk.getContext(), getDayKey());
        Logger.debug("TriggerParam mShowCount is " + (showCount + 1));
        // Platforms are keyed by the next show number as a string: a stored count of 2 looks up
        // "3", and an unmapped number gives null.
        String platform = platforms.get((showCount + 1) + "");
        Logger.debug("TriggerParam platform is " + platform);
        return platform;
    }


    public void putBackupPlatform(String countKey, String backupPlatform) {
        backupPlatforms.put(countKey, backupPlatform);
    }

    public String getNextBackupPlatform() {
        showCount = SpHelper.getInt(BeldedorAdsSdk.getContext(), getDayKey());
        Logger.debug("TriggerParam mShowCount is " + (showCount + 1));
        String platform = backupPlatforms.get((showCount + 1) + "");
        Logger.debug("TriggerParam platform is " + platform);
        return platform;
    }

    public void setDailyShowTimes(int dailyShowTimes) {
        this.dailyShowTimes = dailyShowTimes;
    }

    private String getDayKey() {
        // Counts whole days since the epoch (86,400,000 ms each), so the stored count starts again
        // when the UTC day changes.
        long day = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        return key + "_shown_" + day;
    }
}
