/*
 * Listener for SDK events: a check result given as a map and value, a launch with a Context, and a
 * check-id lookup and binding per package name.
 */
package com.beldedor.ads.manager.config;

import android.content.Context;

import java.util.Map;

/**
 * Class desc: AdSdk 回调
 */
public interface IAdSdkEventListener {
    public void onAdSdkCheck(Map<String, Object> map, Object value);
    public void onAdSdkLaunch(Context context);
    public String getAdSdkCheckId(String pkgName);
    public void onAdSdkBindAff(String pkgName);
}
