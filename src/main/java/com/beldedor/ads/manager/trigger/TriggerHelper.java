/*
 * Applies the show rules of a config's TriggerParam; a config without a trigger may always show
 * and records nothing.
 */
package com.beldedor.ads.manager.trigger;

import com.beldedor.ads.manager.config.AdConfig;
import com.beldedor.ads.tool.Logger;

public class TriggerHelper {
    /**
     * 判断是否满足展示时机
     */
    public static boolean canShow(AdConfig config) {
        TriggerParam param = config.getTrigger();
        // No trigger means no limits, so every call returns true.
        if (param == null) {
            return true;
        }
        Logger.debug(config.getPlacementId() + "开始判断是否达到显示条件");
        boolean isCan = param.canShow();
        Logger.debug("TriggerHelper canShow return: " + isCan);
        return isCan;
    }
    public static void recordShown(AdConfig config) {
        TriggerParam param = config.getTrigger();
        if (param != null) {
            param.recordShown();
        }
    }
}
