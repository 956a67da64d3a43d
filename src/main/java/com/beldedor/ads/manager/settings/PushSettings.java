package com.beldedor.ads.manager.settings;

/**
 * The return reminder's limits; the online config's push settings replace the defaults.
 */
public class PushSettings {

    /**
     * These defaults stay in use until an applied config carries push_days, push_times or
     * push_hours.
     */
    public static int pushDays = 3;
    public static int pushTimes = 3;
    public static int pushHours = 24;

    /** Days away before a reminder. */
    public static int getPushDays() {
        return pushDays;
    }

    /** Most reminders in a row. */
    public static int getPushTimes() {
        return pushTimes;
    }

    /** Hours between reminders. */
    public static int getPushHours() {
        return pushHours;
    }
}
