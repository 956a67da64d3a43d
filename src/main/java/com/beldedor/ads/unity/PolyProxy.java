/*
 * Bridges game script calls to the ad SDK and sends ad events back to the game. iniSDKByZone
 * stores the receiving object and method names and looks up the game activity through UnityPlayer
 * by reflection, falling back to an unpaused activity read from ActivityThread. It also looks up
 * UnityPlayer's UnitySendMessage method, then initialises the SDK for the chosen zone. Finally it
 * hands the activity and one shared callback to the banner, interstitial, video and exit-ad
 * helpers. That callback wraps each event as JSON and invokes UnitySendMessage on the found player
 * object, while many other static methods forward straight to those helpers.
 */
package com.beldedor.ads.unity;

import android.app.Activity;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.BeldedorInterstitialAd;
import com.beldedor.ads.BeldedorRewardVideoAd;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unity 代理类
 */
public class PolyProxy {

    private static final String TAG = "PolyProxy ===>";

    /**
     * Created lazily by showInterstitialDebugActivity and reused on later calls.
     */
    private static BeldedorInterstitialAd beldedorInterstitialAd;

    /**
     * Concatenates tag and message with no separator, e.g. "PolyProxy ===>" and "iniSDK" log as
     * "PolyProxy ===>iniSDK".
     */
    public static void unityLogi(String tag, String msg){
        Logger.log(tag + msg);
    }

    /**
     * Set by the reflection lookup or the ActivityThread fallback; a non-null value is what
     * isUnityGame reports as a game.
     */
    private static Activity sGameActivity = null;
    private static Object sUnityPlayerObject = null;
    private static String sGameObjectName = null;
    private static String sGameFunctionName = null;
    /**
     * Stays null when reflection cannot find the method, in which case the shared callback drops
     * every event.
     */
    private static Method sUnitySendMessageMethod = null;

    private static PolyProxyCallback polyProxyCallback = new PolyProxyCallback() {
        @Override
        public void invokeUnitySendMessage(String functionName, String functionParam, String cpadsid) {
            // Without the reflected method, events are dropped silently. With it, an event becomes
            // a JSON string with function, message and cpadsid keys, passed after the stored game
            // object and function names. For example, ("exitad_didshow", "Interstitial Ad
            // onDisplayed()", "") becomes {"function":"exitad_didshow","message":"Interstitial Ad
            // onDisplayed()","cpadsid":""}.
            if(sUnitySendMessageMethod != null){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("function", functionName);
                    jsonObject.put("message", functionParam);
                    jsonObject.put("cpadsid", cpadsid);
                    String message = jsonObject.toString();
                    sUnitySendMessageMethod.invoke(sUnityPlayerObject, sGameObjectName, sGameFunctionName, message);
                    unityLogi(TAG,"invokeUnitySendMessage :" + message);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    };

    /**
     * 是否为Unity游戏
     * @return
     */
    public static boolean isUnityGame(){
        return sGameActivity != null;
    }

    /**
     * 打印token
     */
    public static void printToken(){
        // Does nothing until an activity has been found.
        if(!isUnityGame()){return;}
        unityLogi(TAG,"-------------------------------------------------------------");
        unityLogi(TAG,"printToken: " + DeviceInfoHelper.getUserId(sGameActivity.getApplicationContext()));
        unityLogi(TAG,"-------------------------------------------------------------");
    }


    public static String iniSDK(String sGameObjectName, String sGameFunctionName){
        // Zone 2 matches neither 0 nor 1 in iniSDKByZone, so this entry point always uses the
        // automatic zone.
        return iniSDKByZone(sGameObjectName, sGameFunctionName, 2);
    }
    /**
     * 初始化AvidlyAds SDK
     * @param sGameObjectName unity 游戏的GameObject名称
     * @param sGameFunctionName unity 游戏的 GameObject的接收SDK发的Message的方法名称
     * @param zone, 0=全球服，1=国内服, 其他=Auto
     */
    public static String iniSDKByZone(String sGameObjectName,
                                      String sGameFunctionName, int zone){
        unityLogi(TAG,"iniSDK, sGameObjectName :" + sGameObjectName);
        unityLogi(TAG,"iniSDK, sGameFunctionName :" + sGameFunctionName);
        // Names are stored before the lookups so the callback can address the right game object
        // once the send method is found.
        PolyProxy.sGameObjectName = sGameObjectName;
        PolyProxy.sGameFunctionName = sGameFunctionName;
        // The reflection lookup runs first; the ActivityThread lookup is used only when it gave no
        // activity.
        ivokeUnityActivity();
        if(sGameActivity == null){
            sGameActivity = getCurrentActivity();
        }
        if(sGameActivity != null){
            // Example: zone 0 gives the foreign zone, 1 gives domestic, and any other value such
            // as 2 or -1 keeps auto.
            BeldedorAdsSdk.BeldedorAdsGlobalZone realZone = BeldedorAdsSdk.BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneAuto;
            if (zone == 0) {
                realZone = BeldedorAdsSdk.BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneForeign;
            } else if(zone == 1){
                realZone = BeldedorAdsSdk.BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneDomestic;
            }
            // Nothing guards against a second call, so each call repeats SDK init and rewires
            // every helper with the current activity.
            BeldedorAdsSdk.init(sGameActivity, realZone);

            //初始化 Banner Ad
            BeldedorAdSDKUnityBannerImpl.getInstance().setGameActivity(sGameActivity);
            BeldedorAdSDKUnityBannerImpl.getInstance().setPolyProxyCallback(polyProxyCallback);
            //初始化 Interstitial Ad
            BeldedorAdSDKUnityInterstitialImpl.getInstance().setGameActivity(sGameActivity);
            BeldedorAdSDKUnityInterstitialImpl.getInstance().setPolyProxyCallback(polyProxyCallback);
            //初始化 Video Ad
            BeldedorAdSDKUnityVideoImpl.getInstance().setGameActivity(sGameActivity);
            BeldedorAdSDKUnityVideoImpl.getInstance().setPolyProxyCallback(polyProxyCallback);

            //初始化 Exit Ad
            ExitAdManager.getInstance().setActivity(sGameActivity);
            ExitAdManager.getInstance().setCallback(polyProxyCallback);
            // Runs after setActivity on the line above because loadExitAd returns early without an
            // activity.
            ExitAdManager.getInstance().loadExitAd();

            unityLogi(TAG,"iniSDK, GameActivity :" + sGameActivity.getClass().getSimpleName());
            unityLogi(TAG,"iniSDK,  PackageName :" + sGameActivity.getPackageName());
            return "---- iniAndroidSDK(" + zone + ") Susscess-----";
        }
        // Failure means neither lookup found an activity, yet the object and function names stay
        // stored.
        return "---- iniAndroidSDK(" + zone + ") Fail-----";
    }

    /**
     * 初始化AB testing配置
     */
    public static void initAbtConfigJson(String gameAccountId, boolean force,
                                         int userIdType, String address,
                                         String address2, int attribute, String customAttributes){
        String[] allFacts = null;
        // customAttributes is expected to be a JSON object whose "array" key holds strings, e.g.
        // {"array":["a","b"]} gives allFacts {"a","b"}. Null, an empty string, an empty array, a
        // missing key or malformed JSON leaves allFacts null, and the SDK call still runs.
        if(customAttributes != null && customAttributes.length() > 0){
            try {
                JSONObject jsonObject = new JSONObject(customAttributes);
                JSONArray factArray = jsonObject.optJSONArray("array");
                if(factArray != null){
                    int len = factArray.length();
                    if(len > 0){
                        allFacts = new String[len];
                        for (int i = 0; i < len; i++) {
                            allFacts[i] = factArray.getString(i);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Resets to null so a parse error partway through never passes a half-filled
                // array.
                allFacts = null;
            }
        }
        BeldedorAdsSdk.initAbtConfigJson(gameAccountId, force, userIdType, address, address2, attribute, allFacts);
    }

    public static String getAbtConfig(String name){
        // A missing config is returned as the literal "{}" so the caller always gets parseable
        // JSON.
        JSONObject json = BeldedorAdsSdk.getAbtConfig(name);
        if (json != null) {
            return json.toString();
        } else {
            return "{}";
        }
    }

    public static void showInterstitialDebugActivity() {
        if (sGameActivity != null) {
            if (beldedorInterstitialAd == null) {
                // Reuses the first instance on later calls, so the area id given here applies only
                // to that first creation.
                beldedorInterstitialAd = new BeldedorInterstitialAd(sGameActivity, "aaaa");
            }
            beldedorInterstitialAd.showInterstitialDebugActivity(sGameActivity);
        }
    }
    public static void showVideoDebugActivity() {
        if (sGameActivity != null) {
            BeldedorRewardVideoAd beldedorRewardVideoAd = BeldedorRewardVideoAd.getInstance(sGameActivity);
            beldedorRewardVideoAd.showVideoDebugActivity(sGameActivity);
        }
    }

    /**
     * 游戏生命周期部分
     * 游戏切后台时，传onApplicationFocus(false)；
     * 游戏回到前台时，传onApplicationFocus(true);
     */
    public static void onApplicationFocus(boolean flag){
        // The banner helper learns about both transitions, while online config is told only about
        // returning to the foreground.
        BeldedorAdSDKUnityBannerImpl.getInstance().onApplicationFocus(flag);
        if(flag){
            OnlineConfig.getInstance().onAppResume();
        }
    }

    public static void loadAnroidAdsByManual(){
        OnlineConfig.getInstance().loadManual();
    }

    public static void onBackPressed(){
        // Shows the exit ad only when it has loaded and is ready; otherwise only a log line is
        // written.
        ExitAdManager.getInstance().showOnBackPressed();
    }

    /**
     * 设置Manifest中的包名
     * @param packageName
     */
    public static void setManifestPackageName(String packageName){
        BeldedorAdsSdk.setManifestPackageName(packageName);

    }

    /**
     * 播放激励视频
     * @param areaId RewardVideo 广告展示时使用
     */
    public static void showRewardVideo(String areaId){
        BeldedorAdSDKUnityVideoImpl.getInstance().show(areaId);
    }

    /**
     * 判断激励视频是否加载好
     */
    public static boolean isRewardReady(){
        return BeldedorAdSDKUnityVideoImpl.getInstance().isReady();
    }

    /**
     * 显示&隐藏横幅广告 place=0 上，place=1 下
     */
    public static void hideTopBanner(){
        BeldedorAdSDKUnityBannerImpl.getInstance().hideBanner(BeldedorAdSDKUnityBannerImpl.Banner_Layout_Top);
    }
    public static void hideBottomBanner(){
        BeldedorAdSDKUnityBannerImpl.getInstance().hideBanner(BeldedorAdSDKUnityBannerImpl.Banner_Layout_Bottom);
    }
    public static void showTopBanner(String areaId){
        BeldedorAdSDKUnityBannerImpl.getInstance().showBanner(areaId, BeldedorAdSDKUnityBannerImpl.Banner_Layout_Top);
    }
    public static void showBottomBanner(String areaId){
        BeldedorAdSDKUnityBannerImpl.getInstance().showBanner(areaId, BeldedorAdSDKUnityBannerImpl.Banner_Layout_Bottom);
    }

    /**
     * 插屏广告
     */

    public static boolean isInterstitialReady(String areaId){
        return BeldedorAdSDKUnityInterstitialImpl.getInstance().isReady(areaId);
    }

    public static void showInterstitial(String areaId){
        BeldedorAdSDKUnityInterstitialImpl.getInstance().show(areaId);
    }

    public static void setInterstitialCallbackAt(String areaId){
        BeldedorAdSDKUnityInterstitialImpl.getInstance().setCallbackAt(areaId);
    }

    /**
     * 设置激励视频加载回调
     */
    public static void setRewardVideoLoadCallback(){
        BeldedorAdSDKUnityVideoImpl.getInstance().setLoadCallback();
    }

    /**
     * 移除banner
     */
    public static void removeBanner(String small){
        BeldedorAdSDKUnityBannerImpl.getInstance().removeBanner(small);
    }

    /**
     * Finds the game activity, then the UnityPlayer instance that activity holds, then that
     * instance's UnitySendMessage method, storing each in the static fields. Any failure in the
     * outer steps is printed at the outer catch and skips the remaining steps, leaving already-set
     * fields as they are.
     */
    private static void ivokeUnityActivity() {
        try {
            Class<?> unityPlayerClass = null;
            // unityPlayerClass is always null here, so the class is always loaded; if UnityPlayer is
            // absent, ClassNotFoundException ends the whole lookup at the outer catch.
            if(unityPlayerClass == null){
                unityLogi(TAG,"try to load UnityPlayer");
                unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            }

            if(unityPlayerClass != null){
                unityLogi(TAG,"try to get currentActivity");
                // Reads currentActivity as a static field, hence the null receiver.
                Field uActivityField = unityPlayerClass.getDeclaredField("currentActivity");
                uActivityField.setAccessible(true);
                Object object = uActivityField.get(null);
                // When currentActivity is null or not an Activity, falls back to the first
                // declared field whose type name is exactly android.app.Activity.
                if (object != null && object instanceof Activity) {
                    unityLogi(TAG,"find the currentActivity");
                    sGameActivity = (Activity) object;
                } else {
                    unityLogi(TAG,"will find the currentActivity in all fields.");
                    Field[] playerFields = unityPlayerClass.getDeclaredFields();
                    if(playerFields != null){
                        for (Field field : playerFields) {
                            String type = field.getType().getName();
                            unityLogi(TAG, type);
                            if(type.equals("android.app.Activity") ){
                                field.setAccessible(true);
                                // No instanceof check is needed before the cast because the
                                // field's declared type is Activity, and the field is read as
                                // static.
                                sGameActivity = (Activity) field.get(null);
                                unityLogi(TAG,"has found the currentActivity");
                                break;
                            }
                        }
                    }
                }

                if(sGameActivity != null){
                    unityLogi(TAG,"will find the avail unityplayer object.");
                    Object unityPlayerObject = null;
                    // Walks from the activity's class up through every superclass, reading
                    // instance fields from the activity. The break only leaves the inner field
                    // loop, so a later match higher up replaces an earlier one. An error on one
                    // class is printed and the walk continues.
                    for (Class<?> cls = sGameActivity.getClass(); cls != null; cls = cls.getSuperclass()) {
                        try {
                            Field[] fields = cls.getDeclaredFields();
                            if (fields != null) {
                                for (Field field : fields) {
                                    if ("com.unity3d.player.UnityPlayer".equals(field.getType().getName())) {
                                        field.setAccessible(true);
                                        unityPlayerObject = field.get(sGameActivity);
                                        unityLogi(TAG,"has found the unityplayer object: " + unityPlayerObject);
                                        break;
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    if(unityPlayerObject != null){
                        unityLogi(TAG,"try to find the unityplayer UnitySendMessage method");
                        Class<?> classOfUnityPlayer = unityPlayerObject.getClass();
                        // Only methods declared on the object's own class are searched, matched by
                        // name alone. The first hit is kept and later invoked with three strings.
                        Method[] actMethods = classOfUnityPlayer.getDeclaredMethods();
                        if (actMethods != null) {
                            for (Method sendMsg : actMethods) {
                                if (sendMsg.getName().equals("UnitySendMessage")) {
                                    sUnitySendMessageMethod = sendMsg;
                                    sUnitySendMessageMethod.setAccessible(true);
                                    sUnityPlayerObject = unityPlayerObject;
                                    unityLogi(TAG,"has found the unityplayer UnitySendMessage method:" + sUnitySendMessageMethod);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Reads ActivityThread's private activity records and returns the activity of the first record
     * whose paused flag is false. Map iteration order decides which one wins when several are
     * unpaused. Returns null when every record is paused or one of the listed reflection errors
     * occurs.
     */
    private static Activity getCurrentActivity()
    {
        Class activityThreadClass = null;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field  activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map)activitiesField.get(activityThread);
            Iterator iterator = activities.values().iterator();
            while (iterator.hasNext())
            {
                Object activityRecord = iterator.next();
                Class activityRecordClass = activityRecord.getClass();
                Field  pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord))
                {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
