/*
 * Shows a debug screen that lists a fixed set of ad networks for the rewarded-video config. Each
 * row shows whether the SDK is present and its version, whether the online config lists the
 * network, and whether a loaded ad is ready to show. onCreate reads the config, builds the request
 * strategy, then starts refresh(). refresh() rebuilds configuredNetworks and readyAds from the
 * config and LoadManager and reposts itself every ten seconds until onDestroy removes it.
 * loadStatus fetches the app's review status once and colours a label. Tapping a ready row shows
 * that ad, logs whether the watch time met the play duration, destroys the ad and asks the
 * strategy to load again.
 */
package com.beldedor.ads.wrapper.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.adapter.BaseAdListener;
import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.helper.AdSdkSwitch;
import com.beldedor.ads.manager.config.RewardVideoConfig;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.load.LoadManager;
import com.beldedor.ads.manager.strategy.RequestStrategy;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.beldedor.ads.tool.http.HttpUtil;
import com.beldedor.channel.ChannelConfig;
import com.chartboost.sdk.Chartboost;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.youappi.ai.sdk.YouAPPi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.maio.sdk.android.MaioAds;

import mobi.oneway.sdk.OnewaySdk;

import org.json.JSONObject;

public class BeldedorRewardVideoDebugActivity extends Activity {

    /**
     * Networks listed by the current config, read by isConfigured for the server column; refresh()
     * builds a new list elsewhere and copies it in only on the main thread.
     */
    private ArrayList<String> configuredNetworks = new ArrayList<>();
    /**
     * Maps a network name to its loaded adapter, holding only configured networks; refresh()
     * replaces the whole map rather than changing it, so a row lookup sees either the old map or
     * the new one.
     */
    private Map<String, AdAdapter> readyAds = new ConcurrentHashMap<>();
    /**
     * Built from the config in onCreate, where a null result closes the screen; onAdClosed uses it
     * to request a fresh load.
     */
    private RequestStrategy<AdAdapter> requestStrategy;
    private ListView networkList;
    private TextView statusView;
    private NetworkListAdapter adapter;
    /**
     * Re-read on every refresh(), so onAdClosed compares against the play duration of whichever
     * config is current when the ad closes.
     */
    private RewardVideoConfig onlineConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, and skips the call when portrait is already requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(Helper.getResId(this, "layout", "ad_activity_video_debug"));
        // The key is the rewarded-video format joined to rewarded_video with an underscore, and
        // refresh() reads the same key. A null result means the online config is not available
        // yet, so the screen shows a toast and closes.
        onlineConfig = OnlineConfig.getInstance().getConfig(AdFormat.REWARDVIDEO + "_" + "rewarded_video");
        if (onlineConfig != null) {
            requestStrategy = RequestStrategyFactory.create(onlineConfig);
            networkList = (ListView) findViewById(Helper.getResId(this, "id", "ad_video_debug_listView"));
            statusView = (TextView) findViewById(Helper.getResId(this, "id", "ad_video_debug_status"));
            // Rows come from the fixed list in getNetworkNames(), not from the config, so a
            // network the config lacks still gets a row, with ✘ in the server column.
            adapter = new NetworkListAdapter(this, getNetworkNames());
            networkList.setAdapter(adapter);
            if (requestStrategy == null) {
                Toast.makeText(this, "request is null", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // refresh() fills configuredNetworks and readyAds and starts the ten-second loop.
                // loadStatus() runs on its own and touches only statusView.
                refresh();
                loadStatus();
            }
        } else {
            Toast.makeText(this, "配置还没有加载完成，请稍后再试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Fetches the app status for this package from the channel status URL on a work thread, then
     * updates statusView on the main thread, because views may only be changed there.
     */
    private void loadStatus() {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                final String response = HttpUtil.get(ChannelConfig.getAppStatusUrl() + "?package_name=" + getPackageName() + "&platform=android", null);
                Helper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each of these hides the label rather than showing text: an empty
                            // response, a code other than 200, a status other than TEST, PENDING
                            // or APPROVED, or any parse error. A missing data object also hides
                            // it, because optString on null throws and the catch below handles it.
                            if (TextUtils.isEmpty(response)) {
                                statusView.setVisibility(View.GONE);
                                return;
                            }
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("code") != 200) {
                                statusView.setVisibility(View.GONE);
                            } else {
                                statusView.setVisibility(View.VISIBLE);
                                String status = json.optJSONObject("data").optString("status");

                                // Each known status gets its own label and colour: TEST uses the
                                // test colour, PENDING the pending colour and APPROVED the
                                // approved colour.
                                if (status.equals("TEST")) {
                                    statusView.setText("测试");
                                    statusView.setTextColor(getTestColor());
                                } else if (status.equals("PENDING")) {
                                    statusView.setText("审核");
                                    statusView.setTextColor(getPendingColor());
                                } else if (status.equals("APPROVED")) {
                                    statusView.setText("正式");
                                    statusView.setTextColor(getApprovedColor());
                                } else {
                                    statusView.setVisibility(View.GONE);
                                }
                            }
                        } catch (Throwable e) {
                            statusView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed refreshTask so the ten-second loop does not keep posting for
        // a destroyed activity.
        Helper.removeOnWorkThread(refreshTask);

    }

    /**
     * refresh() posts this to the work thread with a delay and reposts it on each run, so a
     * refresh runs about every ten seconds.
     */
    Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * Returning early on a missing config or strategy skips the repost at the end, so the
     * ten-second loop stops until something else calls refresh() again.
     */
    private void refresh() {
        onlineConfig = OnlineConfig.getInstance().getConfig(AdFormat.REWARDVIDEO + "_" + "rewarded_video");
        if (onlineConfig == null) {
            Toast.makeText(this, "config is null", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<AffInfo> list = onlineConfig.getAdapters();
        // Built apart and swapped in on the main thread, where the rows read it; networks dropped
        // from the config stop showing as configured.
        final ArrayList<String> configured = new ArrayList<>();
        // LoadManager keys its loaded ads by cache key; the rows look them up by network name.
        Map<String, AdAdapter> loaded = LoadManager.getInstance().getLoadedAds();
        Map<String, AdAdapter> ready = new ConcurrentHashMap<>();
        // A null or empty adapter list leaves both collections empty, so every row shows ✘ for
        // server and ready.
        if (list != null && !list.isEmpty()) {
            // A network that appears twice in the config is added to configured twice, and in
            // ready the later loaded ad replaces the earlier one.
            for (AffInfo info : list) {
                final String networkName = info.network;
                configured.add(networkName);
                // Only an ad already loaded under this AffInfo's cache key counts. For example, if
                // the config lists admob and vungle and only vungle's key is loaded, ready holds
                // just vungle.
                AdAdapter ad = loaded.get(info.getCacheKey());
                if (ad != null) ready.put(networkName, ad);
            }
        }

        if (requestStrategy == null) {
            Toast.makeText(this, "request is null", Toast.LENGTH_SHORT).show();
            return;
        }
        // Swapped in by reference, so the main-thread notify below redraws the rows against the
        // new map.
        readyAds = ready;
        // refresh() also runs from the work thread, so the list is only changed and the adapter
        // only notified on the main thread.
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                configuredNetworks.clear();
                configuredNetworks.addAll(configured);
                adapter.notifyDataSetChanged();
            }
        });
        // refresh again in 10 seconds
        Helper.runOnWorkThread(refreshTask, 10000);
    }

    /**
     * Colour helpers shared by the status label and the row columns: the approved colour marks yes
     * or present, and the test colour marks no or missing.
     */
    private int getPendingColor() {
        return 0xffffff00;
    }

    private int getApprovedColor() {
        return 0xff669900;
    }

    private int getTestColor() {
        return 0xffcc0000;
    }

    /**
     * Binds the fixed network-name list to rows. Each time a row is bound it reads the activity's
     * configuredNetworks and readyAds afresh rather than keeping its own state.
     */
    class NetworkListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<String> networkNames;

        public NetworkListAdapter(Context context, List<String> data) {
            inflater = LayoutInflater.from(context);
            // Keeps a reference to the caller's list, not a copy; getNetworkNames() builds that
            // list once and nothing here changes it.
            this.networkNames = data;
        }

        @Override
        public int getCount() {
            return networkNames.size();
        }

        @Override
        public Object getItem(int position) {
            return getNetworkName(position);
        }

        public String getNetworkName(int position) {
            return networkNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private int getResIdentifier(String type, String key) {
            return Helper.getResId(BeldedorRewardVideoDebugActivity.this, type, key);
        }

        /**
         * Rows are bound again each time notifyDataSetChanged runs after refresh(), so the check
         * marks follow the latest configured and ready state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // On first use, inflates the row and stores its child views in a ViewHolder. A
            // recycled row takes the holder back from the view's tag and skips the findViewById
            // calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(getResIdentifier("layout", "ad_activity_video_debug_item"), null);
                holder.layout = (LinearLayout) convertView.findViewById(getResIdentifier("id", "ad_video_debug_layout"));
                holder.unionView = (TextView) convertView.findViewById(getResIdentifier("id", "ad_video_debug_union"));
                holder.sdkView = (TextView) convertView.findViewById(getResIdentifier("id", "ad_video_debug_sdk"));
                holder.serverView = (TextView) convertView.findViewById(getResIdentifier("id", "ad_video_debug_server"));
                holder.readyView = (TextView) convertView.findViewById(getResIdentifier("id", "ad_video_debug_ready"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String networkName = getNetworkName(position);
            holder.unionView.setText(networkName);

            // Version text and colour come from separate checks: a missing SDK shows ✘ in the test
            // colour, and a present SDK shows its version, or ✔, in the approved colour.
            holder.sdkView.setText(getSdkVersion(networkName));
            holder.sdkView.setTextColor(isSdkAvailable(networkName) ? getApprovedColor() : getTestColor());
            holder.serverView.setText(isConfigured(networkName) ? "✔" : "✘");
            holder.serverView.setTextColor(isConfigured(networkName) ? getApprovedColor() : getTestColor());
            // isReady also asks the adapter's own isReady(), so an ad shown since the last refresh
            // changes to ✘ the next time its row is bound.
            holder.readyView.setText(isReady(networkName) ? "✔" : "✘");
            holder.readyView.setTextColor(isReady(networkName) ? getApprovedColor() : getTestColor());

            // The click listener is replaced on every bind, so a recycled row always acts on the
            // network name it currently shows.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // readyAds is read again at click time, and isReady has just confirmed a
                    // non-null adapter for this name.
                    if (isReady(networkName)) {
                        final AdAdapter rewardVideoAd = readyAds.get(networkName);
                        // The listener is set before show(), so the open and close events from
                        // this showing reach these callbacks.
                        rewardVideoAd.setAdListener(new BaseAdListener() {

                            // Time the ad opened, in milliseconds. Zero means no open was seen,
                            // which makes the watch time zero and sends the close to the no-reward
                            // log.
                            private long openedAt = 0;

                            @Override
                            public void onAdOpened() {
                                Logger.log("BeldedorRewardVideoDebugActivity " + networkName + " onVideoAdDisplayed");
                                openedAt = System.currentTimeMillis();

                            }

                            @Override
                            public void onAdClosed() {
                                if (onlineConfig == null) {
                                    return;
                                }
                                long watchSeconds = 0;
                                if (openedAt > 0) {
                                    // Counts whole seconds watched, dropping any fraction. For
                                    // example, opened at 1000 ms and closed at 15500 ms gives 14,
                                    // which is below a play duration of 15, so onVideoAdDontReward
                                    // is logged. openedAt is reset so a second close cannot reuse
                                    // the old start time.
                                    watchSeconds = (long) (0.001 * (System.currentTimeMillis() - openedAt));
                                    openedAt = 0;
                                }
                                if (watchSeconds >= onlineConfig.getPlayDuration()) {
                                    Logger.log("BeldedorRewardVideoDebugActivity " + networkName + " onVideoAdReward");
                                } else {
                                    Logger.log("BeldedorRewardVideoDebugActivity " + networkName + " onVideoAdDontReward");
                                }
                                Logger.log("BeldedorRewardVideoDebugActivity " + networkName + " onVideoAdClosed");
                                // Destroys the shown ad and swallows any failure so the reload
                                // below still runs; that strategy load refills LoadManager for a
                                // later refresh to pick up.
                                if (rewardVideoAd != null) {
                                    try {
                                        rewardVideoAd.destroy();
                                    } catch (Throwable e) {
                                        //ignore
                                    }
                                }
                                if (requestStrategy != null) {
                                    requestStrategy.load(BeldedorRewardVideoDebugActivity.this);
                                }
                            }

                            @Override
                            public void onAdClicked() {
                                Logger.log("BeldedorRewardVideoDebugActivity " + networkName + " onVideoAdClicked");
                            }

                            @Override
                            public void onAdRewarded() {
                                // nothing
                            }
                        });
                        // Sets the ad's AffInfo loadedAt to debug_activity before show() runs.
                        rewardVideoAd.getAffInfo().loadedAt = "debug_activity";
                        rewardVideoAd.show();
                        // Refreshes right after show() so the row redraws with the ad's new ready
                        // state; this also posts one more delayed refreshTask.
                        refresh();
                    } else {
                        Toast.makeText(BeldedorRewardVideoDebugActivity.this, networkName + " not ready", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            LinearLayout layout;
            TextView unionView;
            TextView sdkView;
            TextView serverView;
            TextView readyView;
        }
    }

    /**
     * Fixed row order. The names must match the strings used by isSdkAvailable, getSdkVersion and
     * the config's network field, or a row never shows as available, configured or ready.
     */
    private List<String> getNetworkNames() {
        List<String> data = new ArrayList<>();
        data.add("admob");
        data.add("adcolony");
        data.add("mobvista");
        data.add("unity");
        data.add("vungle");
        data.add("appnext");
        data.add("applovin");
        data.add("chartboost");
        data.add("playableads");
        data.add("facebook");
        data.add("ironsource");
        data.add("vk");
        data.add("playable_inner_promotion");
        data.add("dap");
        data.add("maio");
        data.add("nend");
        data.add("oneway");
        data.add("domob");
        data.add("youappi");
        data.add("tapjoy");

        return data;
    }

    /**
     * Maps a row name to its AdSdkSwitch flag. The checks are separate ifs, but the names all
     * differ, so at most one matches, and an unknown name stays false.
     */
    private boolean isSdkAvailable(String networkName) {
        boolean availability = false;
        if (networkName.equals("admob")) {
            availability = AdSdkSwitch.isAdmobEnabled();
        }
        if (networkName.equals("adcolony")) {
            availability = AdSdkSwitch.isAdColonyEnabled();
        }
        if (networkName.equals("mobvista")) {
            availability = AdSdkSwitch.isMobvistaEnabled();
        }
        if (networkName.equals("unity")) {
            availability = AdSdkSwitch.isUnityEnabled();
        }
        if (networkName.equals("vungle")) {
            availability = AdSdkSwitch.isVungleEnabled();
        }
        if (networkName.equals("appnext")) {
            availability = AdSdkSwitch.isAppnextEnabled();
        }
        if (networkName.equals("applovin")) {
            availability = AdSdkSwitch.isAppLovinEnabled();
        }
        if (networkName.equals("chartboost")) {
            availability = AdSdkSwitch.isChartboostEnabled();
        }
        if (networkName.equals("playableads")) {
            availability = AdSdkSwitch.isPlayableAdsEnabled();
        }
        if (networkName.equals("facebook")) {
            availability = AdSdkSwitch.isFacebookEnabled();
        }
        if (networkName.equals("ironsource")) {
            availability = AdSdkSwitch.isIronSourceEnabled();
        }
        if (networkName.equals("vk")) {
            availability = AdSdkSwitch.isVkEnabled();
        }
        if (networkName.equals("playable_inner_promotion")) {
            availability = AdSdkSwitch.isPlayableAdsInnerEnabled();
        }
        if (networkName.equals("dap")) {
            availability = AdSdkSwitch.isDapEnabled();
        }
        if (networkName.equals("maio")) {
            availability = AdSdkSwitch.isMaioEnabled();
        }
        if (networkName.equals("nend")) {
            availability = AdSdkSwitch.isNendEnabled();
        }
        if (networkName.equals("oneway")) {
            availability = AdSdkSwitch.isOnewayEnabled();
        }
        if (networkName.equals("domob")) {
            availability = AdSdkSwitch.isDomobEnabled();
        }
        if (networkName.equals("youappi")) {
            availability = AdSdkSwitch.isYoappiEnabled();
        }
        if (networkName.equals("tapjoy")) {
            availability = AdSdkSwitch.isTapjoyEnabled();
        }
        return availability;
    }

    /**
     * Returns ✘ when the SDK is switched off. Otherwise it returns the version from the SDK's own
     * call or a fixed string, and ✔ when that result is empty.
     */
    private String getSdkVersion(String networkName) {
        String version = "✘";
        if (!isSdkAvailable(networkName)) {
            return version;
        }
        try {
            if (networkName.equals("admob")) {
                // For admob the column shows the google_play_services_version integer resource.
                // Its id is looked up by name through the SDK context, and its value is read from
                // this activity's resources.
                version = getResources().getInteger(Helper.getResId(BeldedorAdsSdk.getContext(), "integer", "google_play_services_version")) + "";
            }
            if (networkName.equals("adcolony")) {
                version = AdColony.getSDKVersion();
            }
            if (networkName.equals("mobvista")) {
                version = "MAL_8.3.10";
            }
            if (networkName.equals("unity")) {
                version = "2.1.0";
            }
            if (networkName.equals("vungle")) {
                version = "5.3.2";
            }
            if (networkName.equals("appnext")) {
                version = "";
            }
            if (networkName.equals("applovin")) {
                version = "7.2.0";
            }
            if (networkName.equals("chartboost")) {
                version = Chartboost.getSDKVersion();
            }
            if (networkName.equals("playableads")) {
                version = "1.0.9";
            }
            if (networkName.equals("facebook")) {
                version = "4.27.1-Bidding-Beta";
            }
            if (networkName.equals("ironsource")) {
                version = IronSourceUtils.getSDKVersion();
            }
            if (networkName.equals("vk")) {
                version = "4.6.21";
            }
            if (networkName.equals("playable_inner_promotion")) {
                version = "1.0.9";
            }
            if (networkName.equals("dap")) {
                version = "";
            }
            if (networkName.equals("maio")) {
                version = MaioAds.getSdkVersion();
            }
            if (networkName.equals("nend")) {
                version = "";
            }
            if (networkName.equals("oneway")) {
                version = OnewaySdk.getVersion();
            }
            if (networkName.equals("domob")) {
                version = "";
            }
            if (networkName.equals("youappi")) {
                version = YouAPPi.getVersionStr();
            }
            if (networkName.equals("tapjoy")) {
                version = "11.11.1";
            }
        } catch (Throwable e) {
            // Any Throwable from a version lookup clears the version, so the fallback below shows
            // ✔ instead of the row failing to bind.
            version = "";
        }
        if (TextUtils.isEmpty(version)) {
            version = "✔";
        }
        return version;
    }

    /**
     * A name counts as configured if the last refresh() listed it; duplicates in the list do not
     * change the result.
     */
    private boolean isConfigured(String networkName) {
        if (configuredNetworks.contains(networkName)) {
            return true;
        }
        return false;
    }

    /**
     * Ready needs a map entry for the name and the adapter reporting isReady(). The map only holds
     * networks that were both configured and loaded at the last refresh.
     */
    private boolean isReady(String networkName) {
        if (readyAds == null || readyAds.isEmpty()) {
            return false;
        }
        if (!readyAds.containsKey(networkName)) {
            return false;
        }
        final AdAdapter rewardVideoAd = readyAds.get(networkName);
        if (rewardVideoAd == null) {
            return false;
        }
        return rewardVideoAd.isReady();
    }
}
