package com.beldedor.channel;

/**
 * Switches and per-network thresholds shared by the analytics channel classes.
 */
public class Constants {

    /** The channel's own log switch (LogUtil). */
    public static boolean sOpenLog;

    /**
     * The lowest row "net" value sent on each network type of Util.getNetwork: every row carries
     * 9, so all are sent on any connected network.
     */
    static final int[] NET_STATE = {9, 9, 9};
}
