/*
 * Builds analytics events and sends them. CONFIG_MAP is shared by the whole process and holds
 * common app and device parameters: initConfigMap fills it, and fillConfigMap refreshes a few
 * entries each time build runs. Each instance copies that map into its own data, takes extra
 * params and a key, and on log sends data to HolaAnalysis when Util.analysisSdkExists() is true,
 * otherwise to BeldedorAnalysis. It can also post the same data to the tracking URL on a worker
 * thread, with delayed retries. setKey must come before log, or log does nothing; error replaces
 * the key.
 */
package com.beldedor.ads.tool;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorBaseSdk;
import com.beldedor.ads.tool.http.HttpHelper;
import com.beldedor.ads.tool.http.UrlQuery;
import com.beldedor.channel.BeldedorAnalysis;
import com.beldedor.channel.ChannelConfig;
import com.beldedor.channel.Util;
import com.hola.sdk.HolaAnalysis;
import com.sm.avid.decode.AvidDecode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingHelper {
    /**
     * ConcurrentHashMap because the worker thread adds __act while the caller may still be adding
     * params; it rejects null keys and values, which is why every insert filters nulls first.
     */
    private Map<String, String> data;
    private String key;

    /**
     * Counted per instance across all retries of that instance, and never reset.
     */
    private int retryCount;
    //最多重试三次，每次延迟三秒乘以重试次数
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * With the retry count as the multiplier, the delays are 3,000, 6,000 and 9,000 ms.
     */
    private static final int RETRY_MILLS = 3 * 1000;

    // 配置信息
    public static final Map<String, String> CONFIG_MAP = new ConcurrentHashMap<>();

    // 通用参数map初始化
    public static void initConfigMap() {
        Context context = BeldedorBaseSdk.getContext();

        // 包名
        putConfigMap("__pkg", DeviceInfoHelper.getPackageName(context));
        // app 版本号
        putConfigMap("__ver_code", DeviceInfoHelper.getVersionCode(context)+"");
        // os 系统 android
        putConfigMap("__os","android");
        // putConfigMap skips null values, so any of these keys may be missing from the map.
        putConfigMap("__language", DeviceInfoHelper.getLocale(context));
        putConfigMap("__android_id", DeviceInfoHelper.getAndroidId(context));
        putConfigMap("__device_id", DeviceInfoHelper.getDeviceId(context));
        putConfigMap("__ver_name", DeviceInfoHelper.getVersionName(context));
        putConfigMap("__model", DeviceInfoHelper.getBuildModel());
        putConfigMap("__brand", DeviceInfoHelper.getBuildBrand());
        putConfigMap("__system_version", DeviceInfoHelper.getBuildVersion());
        //screen width
        putConfigMap("__w", DeviceInfoHelper.getDmWidth(context));
        //screen height
        putConfigMap("__h", DeviceInfoHelper.getDmHeight(context));
        // fb install 1-installed 0-notinstalled
        putConfigMap("__install_fb", DeviceInfoHelper.hasFB(context) ? "1" : "0");
    }

    /**
     * Re-reads values that can change or appear after start-up. Any exception is swallowed, so
     * building never fails here, and a null result leaves the previous value in place.
     */
    public static void fillConfigMap() {
        try {
            Context context = BeldedorBaseSdk.getContext();
            // userid
            putConfigMap("__sta_token", DeviceInfoHelper.getUserId(context));
            // gaid
            putConfigMap("__gaid", DeviceInfoHelper.getGaid(context));
            // 横竖屏
            putConfigMap("__orientation", DeviceInfoHelper.getOrientation(context));
        } catch (Throwable t) {
        }
    }

    private static void putConfigMap(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            CONFIG_MAP.put(key, value);
        }
    }

    private TrackingHelper() {
        data = new ConcurrentHashMap<>();
        // 补充相关过程数据
        fillConfigMap();
        // A snapshot: later changes to CONFIG_MAP do not reach this instance, and params added
        // afterwards replace config entries that share a key.
        data.putAll(CONFIG_MAP);
    }

    public static TrackingHelper build() {
        return new TrackingHelper();
    }

    public TrackingHelper setKey(String key) {
        this.key = key;
        return this;
    }

    /**
     * log(Map) reads __pkg and __sdk_ver from this map, so entries added here can reach the
     * tracking URL query.
     */
    public static void addToConfigMap(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            CONFIG_MAP.put(key, value);
        }
    }

    /**
     * Empty keys and null values are dropped; a duplicate key replaces the earlier value.
     */
    public TrackingHelper addParams(Map<String, String> kvs) {
        if (kvs != null) {
            for (String key : kvs.keySet()) {
                if (!TextUtils.isEmpty(key) && kvs.get(key) != null) {
                    data.put(key, kvs.get(key));
                }
            }
        }
        return this;
    }

    public TrackingHelper addParams(HashMap<String, String> kvs) {
        if (kvs != null) {
            for (String key : kvs.keySet()) {
                if (!TextUtils.isEmpty(key) && kvs.get(key) != null) {
                    data.put(key, kvs.get(key));
                }
            }
        }
        return this;
    }

    /**
     * Returns silently if there is no key or no context. The local analytics call always happens,
     * and the server post only when setting is true. Exceptions from either are swallowed.
     */
    public void log(boolean setting) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Context context = BeldedorBaseSdk.getContext();
        if (context != null) {
            try {
                // 走data流程
                if (Util.analysisSdkExists()) {
                    HolaAnalysis.log(key, data);
                } else {
                    BeldedorAnalysis.log(context, key, data);
                }
                if (setting) {
                    logToServer(key);
                }
            } catch (Throwable t) {
            }
        }
    }

    public void log() {
        log(BeldedorBaseSdk.isOpenReporting());
    }

    public void error(String errorMsg) {
        // Overwrites any key set earlier, so a later log() on this instance also reports under
        // this key. Keys containing _EXCEPTION are never posted by logToServer.
        key = "_NEW_EXCEPTION";
        if (errorMsg != null) {
            data.put("__error_msg", errorMsg);
        }
        errorLog(errorMsg);
    }

    private void errorLog(String errorMsg) {
        Logger.logWarning("TrackingHelper error: " + errorMsg);
        Context context = BeldedorBaseSdk.getContext();
        if (context != null) {
            try {
                if (Util.analysisSdkExists()) {
                    HolaAnalysis.log(key, data);
                } else {
                    BeldedorAnalysis.log(context, key, data);
                }
            } catch (Throwable t) {
            }
        }
    }

    private void logToServer(final String action) {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if(Util.isNetworkAvailable(BeldedorBaseSdk.getContext())){
                    // Actions containing _LOAD or _EXCEPTION, such as _NEW_EXCEPTION, are neither
                    // posted nor retried.
                    if (action != null && !action.contains("_LOAD") && !action.contains("_EXCEPTION")) {
                        // Written into the instance's own data, so the value stays in place for
                        // retries.
                        data.put("__act", action);
                        String ret = log(data);
                        if (TextUtils.isEmpty(ret)) {
                            retryLogToServer(action);
                        } else {
                            try {
                                JSONObject json = new JSONObject(ret);
                                // Only a JSON reply whose status is 200 counts as success; a reply
                                // such as {"status":500}, or any non-JSON text, leads to a retry.
                                if (!json.has("status") || json.optInt("status") != 200) {
                                    retryLogToServer(action);
                                }
                            } catch (JSONException e) {
                                retryLogToServer(action);
                            }
                        }
                    }
                }else{
                    // No network counts as a failure and uses up one of the retries.
                    retryLogToServer(action);
                }
            }
        });
    }

    private void retryLogToServer(final String action){
        // Incremented before the check, so calls one to three schedule a retry and the fourth
        // stops.
        retryCount++;
        if(retryCount > MAX_RETRY_COUNT) return;
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Re-enters logToServer, which posts again on a further worker task.
                logToServer(action);
            }
        }, RETRY_MILLS*retryCount);
    }

    private String log(Map<String, String> data) {
        String ret = "";
        try {
            // The parameters are turned into a query string and passed through
            // AvidDecode.encodeTextForString, and the result is posted as the body.
            String ecodeData = AvidDecode.encodeTextForString(new UrlQuery().addParams(data).toString(), null);
            // CONFIG_MAP.get returns null for a missing key, and string concatenation then writes
            // null into the query.
            ret = HttpHelper.post(ChannelConfig.getTrackingUrl() + "?__pkg=" + CONFIG_MAP.get("__pkg") + "&__sdk_ver=" + CONFIG_MAP.get("__sdk_ver"), ecodeData, null);
        } catch (Throwable t) {
        }
        // Stays empty when anything above throws, and logToServer treats an empty result as a
        // failure to retry.
        return ret;
    }
}
