package com.beldedor.ads.manager.b;

/**
 * The return reminder's limits; the online config's push settings replace the defaults.
 */
public class b {

    public static int pushDays = 3;
    public static int pushTimes = 3;
    public static int pushHours = 24;

    /** Days away before a reminder. */
    public static int a() {
        return pushDays;
    }

    /** Most reminders in a row. */
    public static int c() {
        return pushTimes;
    }

    /** Hours between reminders. */
    public static int d() {
        return pushHours;
    }
}
