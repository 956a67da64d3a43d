/*
 * Picks a foreign or domestic zone and then starts the ad SDK once per process. init with an
 * explicit zone stores that choice and starts at once. Auto and the one-argument init reuse a
 * stored zone, or else ask the server for the IP location, waiting for a connectivity broadcast
 * when offline; a failed lookup stores foreign. initSdk runs base setup and records the open, then
 * either waits for aff names from the online config or loads the stored config on a worker thread.
 * sInitTimestamp marks init as done and gates getAbtConfig, and a stored flag can switch the A/B
 * config off.
 */
package com.beldedor.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.beldedor.ads.helper.AdSdkSwitch;
import com.beldedor.ads.helper.ConfigStore;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.push.PushReminder;
import com.beldedor.ads.rank.RankManager;
import com.beldedor.ads.request.AbtConfigRequest;
import com.beldedor.ads.request.AuctionRequest;
import com.beldedor.ads.request.callback.Callback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.beldedor.ads.tool.SpHelper;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.channel.Util;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class BeldedorAdsSdk {

    private static String TAG = "AdsSdk_3001";

    private static boolean sIsDebuggable = false;

    /**
     * Weak so a held Activity can still be collected; getContext falls back to sContext once it is
     * gone.
     */
    private static WeakReference<Activity> mActivity;

    /**
     * Application context, set by either init before the zone is known; recordOpen and
     * onApplicationResume depend on it.
     */
    private static Context sContext;

    private static String sManifestPackageName;

    /**
     * Starts as foreign and is overwritten by every initSdk call, even one that returns early
     * because init already ran.
     */
    public static boolean sIsIpForeign = true;

    /**
     * Zero until initSdk first runs; any positive value makes later initSdk calls return and makes
     * isInited true.
     */
    private static long sInitTimestamp;

    /**
     * Stored preference key; once it is present a zone has been decided, so later starts skip the
     * IP lookup.
     */
    private final static String KEY_ADS_GLOBAL_ZONE_FOREIGN = "KEY_ADS_GLOBAL_ZONE_FOREIGN".toLowerCase();

    public final static String KEY_ADS_ABTEST_DISENALBE = "KEY_ADS_ABTEST_DISENALBE".toLowerCase();

    public static boolean isDebuggable() {
        return sIsDebuggable;
    }

    public static Context getContext() {
        if (mActivity != null && mActivity.get() != null) {
            return mActivity.get();
        } else {
            return sContext;
        }
    }

    /**
     * A null Activity is ignored, so the last non-null one stays current; the old reference is
     * cleared before it is replaced.
     */
    protected static void setActivity(Activity activity) {
        if (activity != null) {
            if (mActivity != null) {
                mActivity.clear();
            }
            mActivity = new WeakReference<Activity>(activity);
        }
    }

    public enum BeldedorAdsGlobalZone {
        BeldedorAdsGlobalZoneForeign,
        BeldedorAdsGlobalZoneDomestic,
        BeldedorAdsGlobalZoneAuto
    }

    /**
     * An Activity context is kept as the current Activity, which the one-argument init does not
     * do. Foreign and Domestic overwrite any stored zone before starting, so an explicit zone wins
     * over one saved by an earlier IP lookup.
     */
    public static void init(Context context, final BeldedorAdsGlobalZone zone) {
        Logger.setTag(TAG);
        if( context instanceof Activity){
            mActivity = new WeakReference<Activity>((Activity) context);
        }
        sContext =  context.getApplicationContext();
        if (zone == BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneAuto){
            init(context);
        }
        if (zone == BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneForeign){
            SpHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, true);
            initSdk(context, true);
        }
        if (zone == BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneDomestic){
            SpHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, false);
            initSdk(context, false);
        }
    }

    /**
     * Uses the stored zone when there is one; otherwise runs checkIpLocation now if the network is
     * up, or on the first connectivity broadcast that finds it up.
     */
    public static void init(final Context context) {
        Logger.setTag(TAG);
        sContext =  context.getApplicationContext();
        if (SpHelper.contains(context, KEY_ADS_GLOBAL_ZONE_FOREIGN)) {
            boolean isForeign = SpHelper.getBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN);
            initSdk(context, isForeign);
            return;
        }

        if (Util.isNetworkAvailable(context)) {
            checkIpLocation(context);
        }else {
            // wait for the network to come up before checking the ip location
            IntentFilter filter=new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // Kept in a static field so that unregistReceiver can remove it once the zone is
            // known.
            mReceiver=new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())){
                        if(Util.isNetworkAvailable(getContext())){
                            checkIpLocation(context);
                        }
                    }
                }
            };
            // Registered on the application context, the same one the unregister call uses, so it
            // is not tied to an Activity's lifetime.
            getContext().getApplicationContext().registerReceiver(mReceiver, filter);
        }

    }

    /**
     * Errors from unregistering are ignored and the field is cleared either way, so a second call
     * does nothing.
     */
    private static void unregistReceiver() {
        if (mReceiver != null) {
            try {
                getContext().getApplicationContext().unregisterReceiver(mReceiver);
            } catch (Throwable e) {

            }
            mReceiver = null;
        }
    }

    private static BroadcastReceiver mReceiver = null;

    /**
     * Checks the saved zone again because a broadcast may arrive after a zone was already stored;
     * the receiver is then no longer needed.
     */
    private static void checkIpLocation(final Context context){
        if (SpHelper.contains(context, KEY_ADS_GLOBAL_ZONE_FOREIGN)) {
            boolean isForeign = SpHelper.getBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN);
            unregistReceiver();
            initSdk(context, isForeign);
            return;
        }

        // Both outcomes store the zone, so later starts read it instead of asking again; a failed
        // lookup is treated as foreign.
        AuctionRequest.requestIpLocation(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean isForeign) {
                SpHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, isForeign);
                unregistReceiver();
                initSdk(context, isForeign);
            }

            @Override
            public void onFailed(Exception e) {
                SpHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, true);
                unregistReceiver();
                initSdk(context, true);
            }
        });
    }

    private static void initSdk(final Context context, boolean isForeign) {

        sIsIpForeign = isForeign;

        // The guard comes after sIsIpForeign is set, so a repeat call still updates the zone flag
        // but reruns nothing else.
        if (sInitTimestamp > 0) {
            Logger.info("BeldedorAdsSdk已经进行过初始化");
            return;
        }

        Logger.debug("xxx BeldedorAdsSdk init is called");

        // Base setup has its own once-only guard, but the foreign flag passed here is applied even
        // when that guard stops the rest.
        BeldedorBaseSdk.init(context, isForeign);
        TrackingHelper.addToConfigMap("__env", "1");
        TrackingHelper.addToConfigMap("__sdk_ver", String.valueOf(BuildConfig.VERSION_CODE));

        // Set before the config work, so isInited is already true while the listener or the worker
        // thread below is still running.
        sInitTimestamp = System.currentTimeMillis();
        recordOpen();
        boolean canLoadDexByConfigAffName = OnlineConfig.getInstance().canLoadDex();
        Logger.debug("xxx ====> DEXLOADER : " + BuildConfig.DEXLOADER);
        Logger.debug("xxx ====> canLoadDexByConfigAffName   : " + canLoadDexByConfigAffName);
        // Two paths: when dex loading is allowed, store and A/B setup wait for the aff names
        // callback; otherwise they run at once on a worker thread with the stored config.
        if (canLoadDexByConfigAffName) {
            // The list is changed in place with add, so the config must deliver a modifiable list;
            // a null list skips the additions but is still saved and set.
            OnlineConfig.ConfigAffListener configAffListener = new OnlineConfig.ConfigAffListener() {
                @Override
                public void onAffNameReady(List<String> list, int reason) {
                    ConfigStore.initStore(sContext);
                    long tempStartTimestamp = System.currentTimeMillis();
                    // If any name contains one of two substrings and that switch is on, a support
                    // entry is put first, only once. The later check also inserts at index 0, so
                    // when both add an entry, the later one ends up ahead.
                    if (list != null && !AdSdkSwitch.isVungleSwitchOff()) {
                        boolean containSp = false;
                        for (String name : list) {
                            if (name.contains("vungle") || name.contains("youappi")) {
                                containSp = true;
                                break;
                            }
                        }
                        if (containSp && !list.contains("support_gson27")) {
                            list.add(0, "support_gson27");
                        }
                    }
                    if (list != null && !AdSdkSwitch.isFacebookSwitchOff()) {
                        for (String name : list) {
                            if (name.contains("facebook")) {
                                if (!list.contains("facebook_exo_player")) {
                                    list.add(0, "facebook_exo_player");
                                }
                                break;
                            }
                        }
                    }
                    ConfigStore.saveAffNames(sContext, list);
                    OnlineConfig.getInstance().setAffNames(list);

                    // Only reason 1 triggers the A/B config fetch and the rank refresh; any other
                    // reason just stores the names.
                    if (reason == 1) {
                        initAbtConfigJson(sContext, "", false, 0, "", "", -1, null);
                        RankManager.refresh();
                    }

                    Logger.debug("xxx ====> user time1: " + (System.currentTimeMillis() - tempStartTimestamp));
                }
            };
            // Added before fetchConfig is called, so it is already in place when the fetch reports
            // names.
            OnlineConfig.getInstance().addAffListener(configAffListener);
        }
        OnlineConfig.getInstance().fetchConfig();
        if (!canLoadDexByConfigAffName) {
            Helper.runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    ConfigStore.initStore(sContext);
                    ConfigStore.loadStore(sContext);
                    if (OnlineConfig.getInstance().autoLoad || OnlineConfig.getInstance().manualLoad) {
                        OnlineConfig.getInstance().loadManualAffs();
                    }

                    // Passes an empty account id; this internal call bypasses the public
                    // overload's empty-id check.
                    initAbtConfigJson(sContext, "", false, 0, "", "", -1, null);
                    RankManager.refresh();

                    OnlineConfig.getInstance().loadLocalConfig();
                    OnlineConfig.getInstance().reportConfig();

                    Logger.debug("====> user time: " + (System.currentTimeMillis() - sInitTimestamp));
                }
            });
        }
    }

    /**
     * Public entry for a user-specific A/B fetch. It uses sContext, so an init must come first,
     * and an empty id is logged and dropped.
     */
    public static void initAbtConfigJson(String gameAccountId, boolean force, int nUserIdType, String address, String address_2, int attribute, String[] custom_attributes) {
        if (TextUtils.isEmpty(gameAccountId)) {
            Logger.error("gameAccountId 请传入用户Id，不能为空");
            return;
        }
        initAbtConfigJson(sContext, gameAccountId, force, nUserIdType, address, address_2, attribute, custom_attributes);
    }

    /**
     * The stored disable flag turns every A/B request into a no-op; the placement key used is the
     * account id itself.
     */
    private static void initAbtConfigJson(final Context context, String gameAccountId, boolean force, int nUserIdType, String address, String address_2, int attribute, String[] custom_attributes) {
        boolean disableAbTest = SpHelper.getBoolean(context, KEY_ADS_ABTEST_DISENALBE);
        if (disableAbTest) {
            Logger.debug("abtest 功能已经被云控关闭");
            return;
        }
        AbtConfigRequest.forPlacement(gameAccountId).fetch(context, gameAccountId, force, nUserIdType, address, address_2, attribute, custom_attributes);
    }

    /**
     * Returns null for an empty id, when A/B is disabled, or before init; otherwise it reads
     * through the fixed placement key forcp and logs any config it finds.
     */
    public static JSONObject getAbtConfig(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            Logger.error("getAbtConfig 请传入正确的广告位，不能为空");
            return null;
        }
        // Uses getContext(), which falls back to sContext; before any init there is none, and the
        // init check below returns null.
        boolean disableAbTest = getContext() != null && SpHelper.getBoolean(getContext().getApplicationContext(), KEY_ADS_ABTEST_DISENALBE);
        if (disableAbTest) {
            Logger.debug("abtest 功能已经被云控关闭");
            return null;
        }

        if(!isInited()){
            Logger.debug("adsdk 还未初始化");
            return null;
        }

        JSONObject configJsonObject = AbtConfigRequest.forPlacement("forcp").fetch(sContext, placementId);
        if (configJsonObject != null) {
            Logger.info("placementId: " + placementId + " and config: " + configJsonObject.toString());
        }
        return configJsonObject;
    }

    /**
     * Null in the same cases as getAbtConfig; otherwise the config as JSON text.
     */
    public static String getAbtConfigString(String placementId) {
        JSONObject configJsonObject = getAbtConfig(placementId);
        if (configJsonObject == null) return null;

        return configJsonObject.toString();

    }

    public static boolean isInited(){
        return sInitTimestamp > 0;
    }

    /**
     * Passes the flag on to the base SDK and the logger so all three agree.
     */
    public static void setDebuggable(boolean debuggable) {
        sIsDebuggable = debuggable;
        BeldedorBaseSdk.setDebuggable(debuggable);
        Logger.setDebugEnabled(debuggable);
    }

    public static String getManifestPackageName() {
        return sManifestPackageName;
    }

    public static void setManifestPackageName(String sManifestPackageName) {
        BeldedorAdsSdk.sManifestPackageName = sManifestPackageName;
    }

    public static long getInitTimestamp() {
        return sInitTimestamp;
    }

    /**
     * Every resume is passed to the online config, but the open is recorded only once an init call
     * has set sContext.
     */
    public static void onApplicationResume() {
        OnlineConfig.getInstance().onAppResume();
        if (sContext != null) {
            recordOpen();
        }
    }

    /**
     * The return reminder (BeldedorPushService) counts the days from this open and checks again in
     * 24 hours.
     */
    private static void recordOpen() {
        // Overwrites the last start time and zeroes the count, so each open restarts the reminder
        // cycle.
        SpHelper.putLong(sContext, "last_push_start_time", System.currentTimeMillis());
        SpHelper.putInt(sContext, "last_push_count", 0);
        PushReminder.scheduleCheck(sContext, 24);
    }

    public static void loadBeldedorAdsByManual(){
        OnlineConfig.getInstance().loadManual();
    }

}
