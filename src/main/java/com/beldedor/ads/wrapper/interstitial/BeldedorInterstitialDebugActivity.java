/*
 * Shows a portrait debug screen listing every interstitial placement from OnlineConfig, with a
 * block per ad network telling whether its SDK switch is on, whether the placement's config names
 * it, and whether LoadManager holds a ready ad for it. onCreate fills the sorted name list shared
 * with PlacementAdapter, then starts refresh, which re-reads the config and reposts itself on the
 * worker thread until onDestroy removes it, and fetchStatus, which labels statusView from an HTTP
 * status reply. Rows are bound through hasAdUnion, getSdkVersion, isPlacementConfigured and
 * isPlacementReady, and tapping a ready block calls showPlacement, which shows the loaded ad and
 * reloads when it closes.
 */
package com.beldedor.ads.wrapper.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.adapter.BaseAdListener;
import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.helper.AdSdkSwitch;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.config.InterstitialConfig;
import com.beldedor.ads.manager.load.LoadManager;
import com.beldedor.ads.manager.strategy.RequestStrategy;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.beldedor.ads.tool.http.HttpUtil;
import com.beldedor.channel.ChannelConfig;
import com.batmobi.BatmobiLib;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.qq.e.comm.managers.status.SDKStatus;
import com.youappi.ai.sdk.YouAPPi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Layouts and view ids in this class are looked up by type and name through Helper.getResId rather
 * than through generated constants, so renaming a resource means changing the matching string here
 * as well.
 */
public class BeldedorInterstitialDebugActivity extends Activity
{
    /**
     * This is the one list object the adapter also holds, since onCreate hands it over without
     * copying; the rows change only when this list is cleared and refilled and
     * notifyDataSetChanged is called, which after onCreate happens only inside the main-thread
     * runnable that refresh posts.
     */
    private ArrayList<String> placements = new ArrayList();
    private ListView listView;
    /**
     * Set only when onCreate finds the config loaded; refresh's main-thread runnable dereferences
     * it, so refresh must not run before this field is assigned.
     */
    private PlacementAdapter adapter;
    /**
     * Left as the layout declares it until fetchStatus either hides it or sets its text and color
     * from the server's status.
     */
    private TextView statusView;

    /**
     * When OnlineConfig has no placements map yet, the method shows a toast and finishes early;
     * listView, statusView and adapter then stay null, neither refresh nor fetchStatus is started,
     * and onDestroy has no pending refreshTask to remove.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requesting portrait only when it differs avoids
        // re-setting the orientation when it is already portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The layout has to be set before the findViewById lookups below, which would otherwise
        // find nothing and leave the fields null.
        setContentView(Helper.getResId(this, "layout", "ad_activity_interstitial_debug"));

        // Only the keys of this map are used here; each row later reads its own config again by
        // name through OnlineConfig.getConfig.
        Map values = OnlineConfig.getInstance().getPlacements();
        this.placements.clear();

        if (values != null) {
            this.placements.addAll(values.keySet());

            // Sorts names ascending by String.compareTo: for "a_x" and "b_y" compareTo is
            // negative, compareNames returns -1 and "a_x" stays first. Map keys are distinct, so
            // no two different names compare as equal.
            Collections.sort(this.placements, new Comparator() {
                public int compareNames(String c1, String c2) {
                    return c1.compareTo(c2) > 0 ? 1 : -1;
                }

                public int compare(Object arg0, Object arg1) {
                    return compareNames((String)arg0, (String)arg1);
                }
            });

            // Both lookups depend on the ids inside the layout set above; a missing id leaves the
            // field null and the first use of it throws.
            this.listView = ((ListView)findViewById(Helper.getResId(this, "id", "ad_interstitial_debug_listView")));
            this.statusView = ((TextView)findViewById(Helper.getResId(this, "id", "ad_interstitial_debug_status")));
            // The adapter receives this list itself, not a copy, so later in-place changes made by
            // refresh reach the rows once notifyDataSetChanged is called.
            this.adapter = new PlacementAdapter(this, this.placements);
            this.listView.setAdapter(this.adapter);

            // refresh runs at once on the main thread, rebuilds the names from the config, posts
            // the swap into the shared list and schedules its next pass on the worker thread;
            // fetchStatus runs on its own, so the rows and the status label fill in whichever
            // order their work finishes.
            refresh();
            fetchStatus();
            return;
        }

        // Reached only when getPlacements returned null; a short toast is shown and finish closes
        // the screen instead of presenting an empty list that nothing would refill.
        Toast.makeText(this, "配置还没有加载完成，请稍后再试", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * List adapter with one row per placement name. Each row carries a fixed block of per-network
     * views, and the network keys used below must match the network values in the placement
     * config.
     */
    class PlacementAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        /**
         * Same list object as the activity's placements field; because it is never copied,
         * getCount and getPlacement read whatever the latest main-thread swap put there.
         */
        private List<String> placements;

        public PlacementAdapter(Context cxt, List<String> adList)
        {
            this.inflater = LayoutInflater.from(cxt);
            this.placements = adList;
        }

        public int getCount() {
            return this.placements.size();
        }

        /**
         * The position must lie in 0..getCount()-1; anything outside throws from List.get.
         */
        public String getPlacement(int position) {
            return this.placements.get(position);
        }

        /**
         * Every row reports id 0, so rows cannot be told apart by id, and BaseAdapter's default of
         * no stable ids is left unchanged.
         */
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * The arguments are passed straight to Helper.getResId in (type, name) order. Callers pass
         * the type first, for example ("id", "...").
         */
        private int resolveResId(String type, String name) {
            return Helper.getResId(BeldedorInterstitialDebugActivity.this, type, name);
        }

        /**
         * Uses the view-holder pattern: a new row is inflated and all of its per-network views are
         * looked up once and stored as the row's tag, while a recycled row reuses those
         * references. Every text, color and click listener is then set again for the current
         * placement, because a recycled row may still carry another placement's values and
         * listeners.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            BeldedorInterstitialDebugActivity.PlacementAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                // Inflated without a parent, so the row is not attached here; the ListView adds
                // the returned view itself.
                convertView = inflater.inflate(resolveResId("layout", "ad_activity_interstitial_debug_item"), null);
                
                // Ids follow one pattern per network, "ad_interstitial_debug_" plus layout, sdk,
                // server or ready, then the network suffix; the container is the clickable block
                // and the three text views are the cells bound below. Each result is cast, so an
                // id naming another widget type throws ClassCastException.
                holder.placementLabel          = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_placement")));
                holder.admobContainer          = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_admob")));
                holder.admobSdkText            = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_admob")));
                holder.admobServerText         = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_admob")));
                holder.admobReadyText          = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_admob")));
                holder.facebookContainer       = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_facebook")));
                holder.facebookSdkText         = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_facebook")));
                holder.facebookServerText      = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_facebook")));
                holder.facebookReadyText       = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_facebook")));                
                holder.innerContainer          = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_inner")));
                holder.innerSdkText            = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_inner")));
                holder.innerServerText         = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_inner")));
                holder.innerReadyText          = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_inner")));                

                // The "fbn" ids are bound to the network key "fbn", which hasAdUnion maps onto the
                // same SDK switch as "facebook".
                holder.fbnContainer            = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_fbn")));
                holder.fbnSdkText              = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_fbn")));
                holder.fbnServerText           = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_fbn")));
                holder.fbnReadyText            = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_fbn")));                

                holder.vungleContainer         = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_vungle")));
                holder.vungleSdkText           = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_vungle")));
                holder.vungleServerText        = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_vungle")));
                holder.vungleReadyText         = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_vungle")));                                
                
                holder.playableContainer       = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_playable")));
                holder.playableSdkText         = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_playable")));
                holder.playableServerText      = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_playable")));
                holder.playableReadyText       = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_playable")));                
                
                holder.unityContainer          = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_unity")));
                holder.unitySdkText            = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_unity")));
                holder.unityServerText         = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_unity")));
                holder.unityReadyText          = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_unity")));                

                holder.mobvistaContainer       = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_mobvista")));
                holder.mobvistaSdkText         = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_mobvista")));
                holder.mobvistaServerText      = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_mobvista")));
                holder.mobvistaReadyText       = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_mobvista")));
                // Ids ending in "_admob_r" are bound to the network key
                // "admob_reward_interstitial", so the view suffix and the config key differ.
                holder.admobRewardContainer    = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_admob_r")));
                holder.admobRewardSdkText      = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_admob_r")));
                holder.admobRewardServerText   = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_admob_r")));
                holder.admobRewardReadyText    = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_admob_r")));
                holder.vkContainer             = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_vk")));
                holder.vkSdkText               = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_vk")));
                holder.vkServerText            = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_vk")));
                holder.vkReadyText             = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_vk")));                
                holder.batmobiContainer        = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_batmobi")));
                holder.batmobiSdkText          = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_batmobi")));
                holder.batmobiServerText       = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_batmobi")));
                holder.batmobiReadyText        = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_batmobi")));                
                holder.applovinContainer       = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_applovin")));
                holder.applovinSdkText         = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_applovin")));
                holder.applovinServerText      = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_applovin")));
                holder.applovinReadyText       = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_applovin")));                
                holder.inmobiContainer         = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_inmobi")));
                holder.inmobiSdkText           = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_inmobi")));
                holder.inmobiServerText        = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_inmobi")));
                holder.inmobiReadyText         = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_inmobi")));                
                holder.ironsourceContainer     = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_ironsource")));
                holder.ironsourceSdkText       = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_ironsource")));
                holder.ironsourceServerText    = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_ironsource")));
                holder.ironsourceReadyText     = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_ironsource")));                

                // Ids ending in "_playable_inner" are bound to the network key
                // "playable_inner_promotion", not to "playableads".
                holder.playableInnerContainer  = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_playable_inner")));
                holder.playableInnerSdkText    = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_playable_inner")));
                holder.playableInnerServerText = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_playable_inner")));
                holder.playableInnerReadyText  = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_playable_inner")));                

                holder.dapContainer          = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_dap")));
                holder.dapSdkText            = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_dap")));
                holder.dapServerText         = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_dap")));
                holder.dapReadyText          = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_dap")));

                holder.nendContainer          = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_nend")));
                holder.nendSdkText            = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_nend")));
                holder.nendServerText         = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_nend")));
                holder.nendReadyText          = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_nend")));

                holder.gdtContainer          = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_gdt")));
                holder.gdtSdkText            = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_gdt")));
                holder.gdtServerText         = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_gdt")));
                holder.gdtReadyText          = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_gdt")));

                // Ids ending in "_ironsource_r" are bound to the key
                // "ironsource_reward_interstitial", and those ending in "_youappi_r" below to
                // "youappi_reward_interstitial".
                holder.ironsourceRewardContainer     = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_ironsource_r")));
                holder.ironsourceRewardSdkText       = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_ironsource_r")));
                holder.ironsourceRewardServerText    = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_ironsource_r")));
                holder.ironsourceRewardReadyText     = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_ironsource_r")));

                holder.youappiContainer     = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_youappi")));
                holder.youappiSdkText       = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_youappi")));
                holder.youappiServerText    = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_youappi")));
                holder.youappiReadyText     = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_youappi")));

                holder.youappiRewardContainer     = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_youappi_r")));
                holder.youappiRewardSdkText       = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_youappi_r")));
                holder.youappiRewardServerText    = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_youappi_r")));
                holder.youappiRewardReadyText     = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_youappi_r")));

                holder.tapjoyContainer             = ((LinearLayout)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_layout_tapjoy")));
                holder.tapjoySdkText               = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_sdk_tapjoy")));
                holder.tapjoyServerText            = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_server_tapjoy")));
                holder.tapjoyReadyText             = ((TextView)convertView.findViewById(resolveResId("id", "ad_interstitial_debug_ready_tapjoy")));

                // The else branch reads this tag back; without it a recycled row would return no
                // holder from getTag and the binding below would throw.
                convertView.setTag(holder);
            } else {
                holder = (BeldedorInterstitialDebugActivity.PlacementAdapter.ViewHolder)convertView.getTag();
            }
            
            // Declared final because every click listener below captures it; new listeners are
            // made on each bind, so a recycled row never opens the placement it showed before.
            final String placement = getPlacement(position);
            // The label drops the first 13 characters of the name, so every placement name must be
            // at least 13 characters long or substring throws StringIndexOutOfBoundsException; a
            // 20-character name shows its last 7. showPlacement makes the same cut.
            holder.placementLabel.setText("广告位：" + placement.substring(13));


            // Each network gets three cells under one rule: the SDK cell shows getSdkVersion's
            // text, colored approvedColor when hasAdUnion is true and testColor otherwise; the
            // server cell shows ✔ when isPlacementConfigured finds the network in the placement's
            // adapters; the ready cell shows ✔ when isPlacementReady finds a loaded adapter that
            // is ready. Text and color call the helpers separately, so every check runs twice per
            // cell on each bind.
            holder.admobSdkText.setText(getSdkVersion("admob"));
            holder.admobSdkText.setTextColor(hasAdUnion("admob") ? approvedColor() : testColor());
            // For a placement whose adapters list one entry with network "admob" and another with
            // "vungle", this cell and the vungle server cell show ✔ while every other server cell
            // in the row shows ✘.
            holder.admobServerText.setText((isPlacementConfigured(placement, "admob")) ? "✔" : "✘");
            holder.admobServerText.setTextColor((isPlacementConfigured(placement, "admob")) ? approvedColor() : testColor());
            holder.admobReadyText.setText((isPlacementReady(placement, "admob")) ? "✔" : "✘");
            holder.admobReadyText.setTextColor((isPlacementReady(placement, "admob")) ? approvedColor() : testColor());


            // facebook and fbn both read the facebook switch in hasAdUnion, so their SDK cells
            // share one color, while their server and ready cells are checked under separate
            // network keys.
            holder.facebookSdkText.setText(getSdkVersion("facebook"));
            holder.facebookSdkText.setTextColor(hasAdUnion("facebook") ? approvedColor() : testColor());
            holder.facebookServerText.setText((isPlacementConfigured(placement, "facebook")) ? "✔" : "✘");
            holder.facebookServerText.setTextColor((isPlacementConfigured(placement, "facebook")) ? approvedColor() : testColor());
            holder.facebookReadyText.setText((isPlacementReady(placement, "facebook")) ? "✔" : "✘");
            holder.facebookReadyText.setTextColor((isPlacementReady(placement, "facebook")) ? approvedColor() : testColor());

            // hasAdUnion reports "inner" as available with no SDK switch behind it, so this SDK
            // cell is colored approvedColor on every bind; its server and ready cells still depend
            // on the config and LoadManager.
            holder.innerSdkText.setText(getSdkVersion("inner"));
            holder.innerSdkText.setTextColor(hasAdUnion("inner") ? approvedColor() : testColor());
            holder.innerServerText.setText((isPlacementConfigured(placement, "inner")) ? "✔" : "✘");
            holder.innerServerText.setTextColor((isPlacementConfigured(placement, "inner")) ? approvedColor() : testColor());
            holder.innerReadyText.setText((isPlacementReady(placement, "inner")) ? "✔" : "✘");
            holder.innerReadyText.setTextColor((isPlacementReady(placement, "inner")) ? approvedColor() : testColor());

            holder.fbnSdkText.setText(getSdkVersion("fbn"));
            holder.fbnSdkText.setTextColor(hasAdUnion("fbn") ? approvedColor() : testColor());
            holder.fbnServerText.setText((isPlacementConfigured(placement, "fbn")) ? "✔" : "✘");
            holder.fbnServerText.setTextColor((isPlacementConfigured(placement, "fbn")) ? approvedColor() : testColor());
            holder.fbnReadyText.setText((isPlacementReady(placement, "fbn")) ? "✔" : "✘");
            holder.fbnReadyText.setTextColor((isPlacementReady(placement, "fbn")) ? approvedColor() : testColor());

            holder.vungleSdkText.setText(getSdkVersion("vungle"));
            holder.vungleSdkText.setTextColor(hasAdUnion("vungle") ? approvedColor() : testColor());
            holder.vungleServerText.setText((isPlacementConfigured(placement, "vungle")) ? "✔" : "✘");
            holder.vungleServerText.setTextColor((isPlacementConfigured(placement, "vungle")) ? approvedColor() : testColor());
            holder.vungleReadyText.setText((isPlacementReady(placement, "vungle")) ? "✔" : "✘");
            holder.vungleReadyText.setTextColor((isPlacementReady(placement, "vungle")) ? approvedColor() : testColor());

            // The key "playableads" differs from the holder field name. The key must match the
            // network in the config and the case in hasAdUnion and getSdkVersion.
            holder.playableSdkText.setText(getSdkVersion("playableads"));
            holder.playableSdkText.setTextColor(hasAdUnion("playableads") ? approvedColor() : testColor());
            holder.playableServerText.setText((isPlacementConfigured(placement, "playableads")) ? "✔" : "✘");
            holder.playableServerText.setTextColor((isPlacementConfigured(placement, "playableads")) ? approvedColor() : testColor());
            holder.playableReadyText.setText((isPlacementReady(placement, "playableads")) ? "✔" : "✘");
            holder.playableReadyText.setTextColor((isPlacementReady(placement, "playableads")) ? approvedColor() : testColor());

            // This block qualifies each helper with the enclosing activity; the other blocks call
            // the same activity methods unqualified, since the adapter is an inner class and
            // resolves them the same way.
            holder.unitySdkText.setText(BeldedorInterstitialDebugActivity.this.getSdkVersion("unity"));
            holder.unitySdkText.setTextColor(BeldedorInterstitialDebugActivity.this.hasAdUnion("unity") ? BeldedorInterstitialDebugActivity.this.approvedColor() : BeldedorInterstitialDebugActivity.this.testColor());
            holder.unityServerText.setText((BeldedorInterstitialDebugActivity.this.isPlacementConfigured(placement, "unity")) ? "✔" : "✘");
            holder.unityServerText.setTextColor((BeldedorInterstitialDebugActivity.this.isPlacementConfigured(placement, "unity")) ? BeldedorInterstitialDebugActivity.this.approvedColor() : BeldedorInterstitialDebugActivity.this.testColor());
            holder.unityReadyText.setText((BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "unity")) ? "✔" : "✘");
            holder.unityReadyText.setTextColor((BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "unity")) ? BeldedorInterstitialDebugActivity.this.approvedColor() : BeldedorInterstitialDebugActivity.this.testColor());

            holder.mobvistaSdkText.setText(getSdkVersion("mobvista"));
            holder.mobvistaSdkText.setTextColor(hasAdUnion("mobvista") ? approvedColor() : testColor());
            holder.mobvistaServerText.setText((isPlacementConfigured(placement, "mobvista")) ? "✔" : "✘");
            holder.mobvistaServerText.setTextColor((isPlacementConfigured(placement, "mobvista")) ? approvedColor() : testColor());
            holder.mobvistaReadyText.setText((isPlacementReady(placement, "mobvista")) ? "✔" : "✘");
            holder.mobvistaReadyText.setTextColor((isPlacementReady(placement, "mobvista")) ? approvedColor() : testColor());

            // The reward variants use their own network keys, so the config must list them under
            // exactly these names, while hasAdUnion maps each onto its base SDK switch: the AdMob
            // one here, and the ironSource and YouAppi ones further down.
            holder.admobRewardSdkText.setText(getSdkVersion("admob_reward_interstitial"));
            holder.admobRewardSdkText.setTextColor(hasAdUnion("admob_reward_interstitial") ? approvedColor() : testColor());
            holder.admobRewardServerText.setText((isPlacementConfigured(placement, "admob_reward_interstitial")) ? "✔" : "✘");
            holder.admobRewardServerText.setTextColor((isPlacementConfigured(placement, "admob_reward_interstitial")) ? approvedColor() : testColor());
            holder.admobRewardReadyText.setText((isPlacementReady(placement, "admob_reward_interstitial")) ? "✔" : "✘");
            holder.admobRewardReadyText.setTextColor((isPlacementReady(placement, "admob_reward_interstitial")) ? approvedColor() : testColor());

            holder.vkSdkText.setText(getSdkVersion("vk"));
            holder.vkSdkText.setTextColor(hasAdUnion("vk") ? approvedColor() : testColor());
            holder.vkServerText.setText((isPlacementConfigured(placement, "vk")) ? "✔" : "✘");
            holder.vkServerText.setTextColor((isPlacementConfigured(placement, "vk")) ? approvedColor() : testColor());
            holder.vkReadyText.setText((isPlacementReady(placement, "vk")) ? "✔" : "✘");
            holder.vkReadyText.setTextColor((isPlacementReady(placement, "vk")) ? approvedColor() : testColor());

            // For batmobi the version text is queried from BatmobiLib on every bind while the
            // switch is on.
            holder.batmobiSdkText.setText(getSdkVersion("batmobi"));
            holder.batmobiSdkText.setTextColor(hasAdUnion("batmobi") ? approvedColor() : testColor());
            holder.batmobiServerText.setText((isPlacementConfigured(placement, "batmobi")) ? "✔" : "✘");
            holder.batmobiServerText.setTextColor((isPlacementConfigured(placement, "batmobi")) ? approvedColor() : testColor());
            holder.batmobiReadyText.setText((isPlacementReady(placement, "batmobi")) ? "✔" : "✘");
            holder.batmobiReadyText.setTextColor((isPlacementReady(placement, "batmobi")) ? approvedColor() : testColor());

            holder.applovinSdkText.setText(getSdkVersion("applovin"));
            holder.applovinSdkText.setTextColor(hasAdUnion("applovin") ? approvedColor() : testColor());
            holder.applovinServerText.setText((isPlacementConfigured(placement, "applovin")) ? "✔" : "✘");
            holder.applovinServerText.setTextColor((isPlacementConfigured(placement, "applovin")) ? approvedColor() : testColor());
            holder.applovinReadyText.setText((isPlacementReady(placement, "applovin")) ? "✔" : "✘");
            holder.applovinReadyText.setTextColor((isPlacementReady(placement, "applovin")) ? approvedColor() : testColor());

            // For inmobi and ironsource the version text comes from the SDK itself on each bind
            // rather than from a fixed string.
            holder.inmobiSdkText.setText(getSdkVersion("inmobi"));
            holder.inmobiSdkText.setTextColor(hasAdUnion("inmobi") ? approvedColor() : testColor());
            holder.inmobiServerText.setText((isPlacementConfigured(placement, "inmobi")) ? "✔" : "✘");
            holder.inmobiServerText.setTextColor((isPlacementConfigured(placement, "inmobi")) ? approvedColor() : testColor());
            holder.inmobiReadyText.setText((isPlacementReady(placement, "inmobi")) ? "✔" : "✘");
            holder.inmobiReadyText.setTextColor((isPlacementReady(placement, "inmobi")) ? approvedColor() : testColor());

            holder.ironsourceSdkText.setText(getSdkVersion("ironsource"));
            holder.ironsourceSdkText.setTextColor(hasAdUnion("ironsource") ? approvedColor() : testColor());
            holder.ironsourceServerText.setText((isPlacementConfigured(placement, "ironsource")) ? "✔" : "✘");
            holder.ironsourceServerText.setTextColor((isPlacementConfigured(placement, "ironsource")) ? approvedColor() : testColor());
            holder.ironsourceReadyText.setText((isPlacementReady(placement, "ironsource")) ? "✔" : "✘");
            holder.ironsourceReadyText.setTextColor((isPlacementReady(placement, "ironsource")) ? approvedColor() : testColor());

            // playable_inner_promotion has its own switch in hasAdUnion, separate from the one
            // used for playableads, so the two SDK cells can differ in color.
            holder.playableInnerSdkText.setText(getSdkVersion("playable_inner_promotion"));
            holder.playableInnerSdkText.setTextColor(hasAdUnion("playable_inner_promotion") ? approvedColor() : testColor());
            holder.playableInnerServerText.setText((isPlacementConfigured(placement, "playable_inner_promotion")) ? "✔" : "✘");
            holder.playableInnerServerText.setTextColor((isPlacementConfigured(placement, "playable_inner_promotion")) ? approvedColor() : testColor());
            holder.playableInnerReadyText.setText((isPlacementReady(placement, "playable_inner_promotion")) ? "✔" : "✘");
            holder.playableInnerReadyText.setTextColor((isPlacementReady(placement, "playable_inner_promotion")) ? approvedColor() : testColor());

            // For dap and nend an enabled SDK gets an empty version text, which getSdkVersion
            // turns into ✔, so these cells show a mark rather than a number.
            holder.dapSdkText.setText(getSdkVersion("dap"));
            holder.dapSdkText.setTextColor(hasAdUnion("dap") ? approvedColor() : testColor());
            holder.dapServerText.setText((isPlacementConfigured(placement, "dap")) ? "✔" : "✘");
            holder.dapServerText.setTextColor((isPlacementConfigured(placement, "dap")) ? approvedColor() : testColor());
            holder.dapReadyText.setText((isPlacementReady(placement, "dap")) ? "✔" : "✘");
            holder.dapReadyText.setTextColor((isPlacementReady(placement, "dap")) ? approvedColor() : testColor());

            holder.nendSdkText.setText(getSdkVersion("nend"));
            holder.nendSdkText.setTextColor(hasAdUnion("nend") ? approvedColor() : testColor());
            holder.nendServerText.setText((isPlacementConfigured(placement, "nend")) ? "✔" : "✘");
            holder.nendServerText.setTextColor((isPlacementConfigured(placement, "nend")) ? approvedColor() : testColor());
            holder.nendReadyText.setText((isPlacementReady(placement, "nend")) ? "✔" : "✘");
            holder.nendReadyText.setTextColor((isPlacementReady(placement, "nend")) ? approvedColor() : testColor());

            // The gdt version comes from SDKStatus when enabled; its click handler further down
            // differs from the others by also closing this screen.
            holder.gdtSdkText.setText(getSdkVersion("gdt"));
            holder.gdtSdkText.setTextColor(hasAdUnion("gdt") ? approvedColor() : testColor());
            holder.gdtServerText.setText((isPlacementConfigured(placement, "gdt")) ? "✔" : "✘");
            holder.gdtServerText.setTextColor((isPlacementConfigured(placement, "gdt")) ? approvedColor() : testColor());
            holder.gdtReadyText.setText((isPlacementReady(placement, "gdt")) ? "✔" : "✘");
            holder.gdtReadyText.setTextColor((isPlacementReady(placement, "gdt")) ? approvedColor() : testColor());

            holder.ironsourceRewardSdkText.setText(getSdkVersion("ironsource_reward_interstitial"));
            holder.ironsourceRewardSdkText.setTextColor(hasAdUnion("ironsource_reward_interstitial") ? approvedColor() : testColor());
            holder.ironsourceRewardServerText.setText((isPlacementConfigured(placement, "ironsource_reward_interstitial")) ? "✔" : "✘");
            holder.ironsourceRewardServerText.setTextColor((isPlacementConfigured(placement, "ironsource_reward_interstitial")) ? approvedColor() : testColor());
            holder.ironsourceRewardReadyText.setText((isPlacementReady(placement, "ironsource_reward_interstitial")) ? "✔" : "✘");
            holder.ironsourceRewardReadyText.setTextColor((isPlacementReady(placement, "ironsource_reward_interstitial")) ? approvedColor() : testColor());

            holder.youappiSdkText.setText(getSdkVersion("youappi"));
            holder.youappiSdkText.setTextColor(hasAdUnion("youappi") ? approvedColor() : testColor());
            holder.youappiServerText.setText((isPlacementConfigured(placement, "youappi")) ? "✔" : "✘");
            holder.youappiServerText.setTextColor((isPlacementConfigured(placement, "youappi")) ? approvedColor() : testColor());
            holder.youappiReadyText.setText((isPlacementReady(placement, "youappi")) ? "✔" : "✘");
            holder.youappiReadyText.setTextColor((isPlacementReady(placement, "youappi")) ? approvedColor() : testColor());

            holder.youappiRewardSdkText.setText(getSdkVersion("youappi_reward_interstitial"));
            holder.youappiRewardSdkText.setTextColor(hasAdUnion("youappi_reward_interstitial") ? approvedColor() : testColor());
            holder.youappiRewardServerText.setText((isPlacementConfigured(placement, "youappi_reward_interstitial")) ? "✔" : "✘");
            holder.youappiRewardServerText.setTextColor((isPlacementConfigured(placement, "youappi_reward_interstitial")) ? approvedColor() : testColor());
            holder.youappiRewardReadyText.setText((isPlacementReady(placement, "youappi_reward_interstitial")) ? "✔" : "✘");
            holder.youappiRewardReadyText.setTextColor((isPlacementReady(placement, "youappi_reward_interstitial")) ? approvedColor() : testColor());

            // tapjoy is the last block; adding a network means adding holder fields, the four view
            // ids, a bind block, a click listener, and matching branches in hasAdUnion and
            // getSdkVersion, all with the same key string as the config.
            holder.tapjoySdkText.setText(getSdkVersion("tapjoy"));
            holder.tapjoySdkText.setTextColor(hasAdUnion("tapjoy") ? approvedColor() : testColor());
            holder.tapjoyServerText.setText((isPlacementConfigured(placement, "tapjoy")) ? "✔" : "✘");
            holder.tapjoyServerText.setTextColor((isPlacementConfigured(placement, "tapjoy")) ? approvedColor() : testColor());
            holder.tapjoyReadyText.setText((isPlacementReady(placement, "tapjoy")) ? "✔" : "✘");
            holder.tapjoyReadyText.setTextColor((isPlacementReady(placement, "tapjoy")) ? approvedColor() : testColor());

            // Each listener checks isPlacementReady again at click time instead of trusting the
            // ready cell, because that cell was filled at bind time and the ad may have been shown
            // or taken out of the loaded map since; when not ready the tap does nothing.
            holder.admobContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "admob"))
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "admob");
                }
            });
            holder.facebookContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "facebook")) {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "facebook");
                    }
                }
            });
            holder.innerContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "inner")) {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "inner");
                    }
                }
            });
            holder.fbnContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "fbn")) {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "fbn");
                    }
                }
            });
            holder.vungleContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "vungle")) {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "vungle");
                    }
                }
            });
            // The listener must use the same "playableads" key as the bind block above, not the
            // holder field's name.
            holder.playableContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "playableads")) {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "playableads");
                    }
                }
            });
            holder.unityContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "unity")) {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "unity");
                    }
                }
            });
            holder.mobvistaContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "mobvista")) {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "mobvista");
                    }
                }
            });
            holder.admobRewardContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "admob_reward_interstitial")) {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "admob_reward_interstitial");
                    }
                }
            });
            holder.vkContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "vk")) {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "vk");
                    }
                }
            });
            holder.batmobiContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "batmobi")) {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "batmobi");
                    }
                }
            });
            holder.applovinContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "applovin")) {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "applovin");
                    }
                }
            });
            holder.inmobiContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "inmobi")) {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "inmobi");
                    }
                }
            });
            holder.ironsourceContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "ironsource"))
                    {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "ironsource");
                    }
                }
            });
            holder.playableInnerContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "playable_inner_promotion")) {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "playable_inner_promotion");
                    }
                }
            });
            holder.dapContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "dap"))
                    {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "dap");
                    }
                }
            });
            holder.nendContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "nend"))
                    {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "nend");
                    }
                }
            });
            holder.gdtContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "gdt"))
                    {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "gdt");
                        // Only the gdt listener closes the activity right after showPlacement
                        // returns, so the list is not shown again after a gdt ad, and onDestroy
                        // then removes the pending refreshTask.
                        BeldedorInterstitialDebugActivity.this.finish();
                    }
                }
            });
            holder.ironsourceRewardContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "ironsource_reward_interstitial"))
                    {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "ironsource_reward_interstitial");
                    }
                }
            });
            holder.youappiContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "youappi"))
                    {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "youappi");
                    }
                }
            });
            holder.youappiRewardContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "youappi_reward_interstitial"))
                    {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "youappi_reward_interstitial");
                    }
                }
            });
            holder.tapjoyContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BeldedorInterstitialDebugActivity.this.isPlacementReady(placement, "tapjoy"))
                    {
                        BeldedorInterstitialDebugActivity.this.showPlacement(placement, "tapjoy");
                    }
                }
            });
            return convertView;
        }

        /**
         * Returns the placement name, the same value as getPlacement for that position.
         */
        public Object getItem(int i) {
            return getPlacement(i);
        }

        /**
         * Holds one row's looked-up views: the placement label plus, for each network, a clickable
         * container and its SDK, server and ready cells. It is created only for newly inflated
         * rows and lives as the row's tag; field order has no meaning, only the names used in
         * getView.
         */
        class ViewHolder
        {
            /**
             * Receives the placement name without its first 13 characters.
             */
            TextView placementLabel;
            LinearLayout admobContainer;
            TextView admobSdkText;
            TextView admobServerText;
            TextView admobReadyText;
            LinearLayout facebookContainer;
            TextView facebookSdkText;
            TextView facebookServerText;
            TextView facebookReadyText;
            
            LinearLayout innerContainer;
            TextView innerSdkText;
            TextView innerServerText;
            TextView innerReadyText;
            
            LinearLayout fbnContainer;
            TextView fbnSdkText;
            TextView fbnServerText;
            TextView fbnReadyText;
            
            LinearLayout vungleContainer;
            TextView vungleSdkText;
            TextView vungleServerText;
            TextView vungleReadyText;
            
            LinearLayout playableContainer;
            TextView playableSdkText;
            TextView playableServerText;
            TextView playableReadyText;
            
            LinearLayout unityContainer;
            TextView unitySdkText;
            TextView unityServerText;
            TextView unityReadyText;
            
            LinearLayout mobvistaContainer;
            TextView mobvistaSdkText;
            TextView mobvistaServerText;
            TextView mobvistaReadyText;
            
            LinearLayout admobRewardContainer;
            TextView admobRewardSdkText;
            TextView admobRewardServerText;
            TextView admobRewardReadyText;
            
            LinearLayout vkContainer;
            TextView vkSdkText;
            TextView vkServerText;
            TextView vkReadyText;
            
            LinearLayout batmobiContainer;
            TextView batmobiSdkText;
            TextView batmobiServerText;
            TextView batmobiReadyText;
            
            LinearLayout applovinContainer;
            TextView applovinSdkText;
            TextView applovinServerText;
            TextView applovinReadyText;
            
            LinearLayout inmobiContainer;
            TextView inmobiSdkText;
            TextView inmobiServerText;
            TextView inmobiReadyText;
            
            LinearLayout ironsourceContainer;
            TextView ironsourceSdkText;
            TextView ironsourceServerText;
            TextView ironsourceReadyText;
            
            LinearLayout playableInnerContainer;
            TextView playableInnerSdkText;
            TextView playableInnerServerText;
            TextView playableInnerReadyText;
            
            LinearLayout dapContainer;
            TextView dapSdkText;
            TextView dapServerText;
            TextView dapReadyText;

            LinearLayout nendContainer;
            TextView nendSdkText;
            TextView nendServerText;
            TextView nendReadyText;

            LinearLayout gdtContainer;
            TextView gdtSdkText;
            TextView gdtServerText;
            TextView gdtReadyText;
            
            LinearLayout ironsourceRewardContainer;
            TextView ironsourceRewardSdkText;
            TextView ironsourceRewardServerText;
            TextView ironsourceRewardReadyText;

            /**
             * The reward YouAppi fields are bound to the key "youappi_reward_interstitial" and to
             * the ids ending in "_youappi_r".
             */
            LinearLayout youappiRewardContainer;

            TextView youappiRewardSdkText;
            TextView youappiRewardServerText;
            TextView youappiRewardReadyText;



            LinearLayout youappiContainer;
            TextView youappiSdkText;
            TextView youappiServerText;
            TextView youappiReadyText;

            LinearLayout tapjoyContainer;
            TextView tapjoySdkText;
            TextView tapjoyServerText;
            TextView tapjoyReadyText;


            ViewHolder() {
            }
        }
    }

    /**
     * Only logs; the rows are not rebuilt here but by the periodic refreshTask.
     */
    protected void onResume()
    {
        super.onResume();
        Logger.info("BeldedorInterstitialDebugActivity onResume");
    }

    /**
     * Only logs, like onResume; coming back to the screen does not trigger a refresh or a new
     * status fetch.
     */
    protected void onRestart()
    {
        super.onRestart();
        Logger.info("BeldedorInterstitialDebugActivity onRestart");
    }

    /**
     * Runs the HTTP GET on the worker thread, since Android forbids network calls on the main
     * thread, then posts parsing and view changes to the main thread, the only one allowed to
     * touch statusView. It runs once per onCreate, so the label is not updated while the screen
     * stays open.
     */
    private void fetchStatus()
    {
        Helper.runOnWorkThread(new Runnable()
        {
            public void run()
            {
                // Android package names hold only letters, digits, dots and underscores, so
                // concatenating this one into the query needs no escaping; the platform value is
                // fixed.
                final String response = HttpUtil.get(ChannelConfig.getAppStatusUrl() + "?package_name=" + BeldedorInterstitialDebugActivity.this.getPackageName() + "&platform=android", null);

                // response is final so that this main-thread runnable can capture it from the
                // worker thread's scope.
                Helper.runOnMainThread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // A null or empty body hides the label.
                            if (TextUtils.isEmpty(response))
                            {
                                BeldedorInterstitialDebugActivity.this.statusView.setVisibility(View.GONE);
                                return;
                            }

                            JSONObject json = new JSONObject(response);
                            // optInt yields 0 when "code" is missing or not a number, so such a
                            // body is handled like any non-200 code and the label is hidden.
                            if (json.optInt("code") != 200)
                            {
                                BeldedorInterstitialDebugActivity.this.statusView.setVisibility(View.GONE);
                                return;
                            }

                            // The label is made visible before the status is checked; an unknown
                            // status hides it again below.
                            BeldedorInterstitialDebugActivity.this.statusView.setVisibility(View.VISIBLE);

                            // If "data" is missing, optJSONObject returns null and optString
                            // throws, which the catch below turns into a hidden label; a missing
                            // "status" gives "" and matches none of the values below.
                            String status = json.optJSONObject("data").optString("status");

                            // Three statuses are recognised with case-sensitive matches: TEST
                            // takes testColor, PENDING pendingColor and APPROVED approvedColor,
                            // the same colors used by the row cells. A value such as "approved" in
                            // lower case falls through and hides the label.
                            if (status.equals("TEST"))
                            {
                                BeldedorInterstitialDebugActivity.this.statusView.setText("测试");
                                BeldedorInterstitialDebugActivity.this.statusView.setTextColor(BeldedorInterstitialDebugActivity.this.testColor());
                                return;
                            }

                            if (status.equals("PENDING"))
                            {
                                BeldedorInterstitialDebugActivity.this.statusView.setText("审核");
                                BeldedorInterstitialDebugActivity.this.statusView.setTextColor(BeldedorInterstitialDebugActivity.this.pendingColor());
                                return;
                            }
                            if (status.equals("APPROVED"))
                            {
                                BeldedorInterstitialDebugActivity.this.statusView.setText("正式");
                                BeldedorInterstitialDebugActivity.this.statusView.setTextColor(BeldedorInterstitialDebugActivity.this.approvedColor());

                                return;
                            }

                            // Any status other than the three above hides the label.
                            BeldedorInterstitialDebugActivity.this.statusView.setVisibility(View.GONE);
                            return;
                        }
                        catch (Throwable e)
                        {
                            // Catching Throwable means malformed JSON, a missing data object, or
                            // any other error while updating the view ends with the label hidden
                            // instead of a crash on the main thread.
                            BeldedorInterstitialDebugActivity.this.statusView.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });
    }

    /**
     * Removes the pending refreshTask so the ten-second loop stops re-reading the config and
     * posting swaps for an activity that is gone; without this the reposted runnable would keep
     * the activity referenced.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        Helper.removeOnWorkThread(this.refreshTask);
    }

    /**
     * A single instance is reused for every post, so onDestroy can hand the very same object to
     * removeOnWorkThread; a new Runnable for each post could not be removed that way.
     */
    Runnable refreshTask = new Runnable()
    {
        public void run()
        {
            BeldedorInterstitialDebugActivity.this.refresh();
        }
    };

    /**
     * The list is rebuilt from the current config each time. If the config is now null, the list
     * is left empty and the screen shows no rows. The first call runs on the main thread, and
     * later calls run on the worker thread through refreshTask; the new names are built apart and
     * swapped into the adapter's list on the main thread, where the rows read it.
     */
    private void refresh()
    {
        // Read fresh on every pass, so placements added to or dropped from the online config show
        // up within one refresh interval.
        Map placementConfigs = OnlineConfig.getInstance().getPlacements();
        final ArrayList<String> fresh = new ArrayList<String>();
        if (placementConfigs != null)
        {
            fresh.addAll(placementConfigs.keySet());
            // Same ascending order as onCreate, so rows keep their relative positions across
            // refreshes unless names are added or removed.
            Collections.sort(fresh, new Comparator()
            {
                public int compareNames(String name1, String name2)
                {
                    if (name1.compareTo(name2) > 0)
                    {
                        return 1;
                    }
                    return -1;
                }

                public int compare(Object o1, Object o2)
                {
                    return compareNames((String)o1, (String)o2);
                }
            });
        }
        // ListView requires the list to change, and data-change notifications, on the main thread.
        Helper.runOnMainThread(new Runnable()
        {
            public void run()
            {
                // Clearing and refilling in place keeps the list object the adapter holds;
                // assigning a new list to the field would leave the adapter reading the old one.
                BeldedorInterstitialDebugActivity.this.placements.clear();
                BeldedorInterstitialDebugActivity.this.placements.addAll(fresh);
                BeldedorInterstitialDebugActivity.this.adapter.notifyDataSetChanged();
            }
        });

        // Posts refreshTask to the worker thread with a 10000 ms delay; since refreshTask calls
        // refresh, which posts it again, one pass follows another every ten seconds until
        // onDestroy removes the pending task.
        Helper.runOnWorkThread(this.refreshTask, 10000L);
    }

    /**
     * Used only for the PENDING status label.
     */
    private int pendingColor()
    {
        return Color.YELLOW;
    }

    /**
     * Color.rgb(102, 153, 0) packs to 0xFF669900 with full alpha; it marks the APPROVED status and
     * every enabled, configured or ready cell.
     */
    private int approvedColor()
    {
        return Color.rgb(102, 153, 0);
    }

    /**
     * Color.rgb(204, 0, 0) packs to 0xFFCC0000 with full alpha; it marks the TEST status and every
     * disabled, unconfigured or not-ready cell.
     */
    private int testColor()
    {
        return Color.rgb(204, 0, 0);
    }

    /**
     * Compares the key with each known network using separate ifs rather than else-if, so every
     * comparison runs; the keys are distinct, so at most one branch sets the result. A key not
     * listed, such as a misspelled one, returns false, a null key throws from equals, and each
     * result is logged at debug level.
     */
    private boolean hasAdUnion(String network)
    {
        boolean available = false;

        if (network.equals("admob")) {
            available = AdSdkSwitch.isAdmobEnabled();
        }

        if (network.equals("facebook")) {
            available = AdSdkSwitch.isFacebookEnabled();
        }

        // "inner" has no switch of its own and is counted as available every time.
        if (network.equals("inner")) {
            available = true;
        }

        // fbn reads the facebook switch, so both network keys are on or off together.
        if (network.equals("fbn")) {
            available = AdSdkSwitch.isFacebookEnabled();
        }

        if (network.equals("vungle")) {
            available = AdSdkSwitch.isVungleEnabled();
        }

        if (network.equals("playableads")) {
            available = AdSdkSwitch.isPlayableAdsEnabled();
        }

        if (network.equals("unity")) {
            available = AdSdkSwitch.isUnityEnabled();
        }

        if (network.equals("mobvista")) {
            available = AdSdkSwitch.isMobvistaEnabled();
        }

        // The admob reward key reads the plain AdMob switch, just as the ironSource and YouAppi
        // reward keys further down read their base switches.
        if (network.equals("admob_reward_interstitial")) {
            available = AdSdkSwitch.isAdmobEnabled();
        }

        if (network.equals("vk")) {
            available = AdSdkSwitch.isVkEnabled();
        }

        if (network.equals("batmobi")) {
            available = AdSdkSwitch.isBatmobiEnabled();
        }

        if (network.equals("applovin")) {
            available = AdSdkSwitch.isAppLovinEnabled();
        }

        if (network.equals("inmobi")) {
            available = AdSdkSwitch.isInmobiEnabled();
        }

        if (network.equals("ironsource")) {
            available = AdSdkSwitch.isIronSourceEnabled();
        }

        if (network.equals("playable_inner_promotion")) {
            available = AdSdkSwitch.isPlayableAdsInnerEnabled();
        }

        if (network.equals("dap")) {
            available = AdSdkSwitch.isDapEnabled();
        }

        if (network.equals("nend")) {
            available = AdSdkSwitch.isNendEnabled();
        }

        if (network.equals("gdt")) {
            available = AdSdkSwitch.isGdtEnabled();
        }

        if (network.equals("ironsource_reward_interstitial")) {
            available = AdSdkSwitch.isIronSourceEnabled();
        }

        if (network.equals("youappi")) {
            available = AdSdkSwitch.isYoappiEnabled();
        }

        if (network.equals("youappi_reward_interstitial")) {
            available = AdSdkSwitch.isYoappiEnabled();
        }
        if (network.equals("tapjoy")) {

            available = AdSdkSwitch.isTapjoyEnabled();
        }

        Logger.debug("hasAdUnion: " + network + " return: " + available);

        return available;
    }

    /**
     * Starts from ✘, which is kept whenever hasAdUnion is false, so a disabled SDK's classes are
     * never called here. For an enabled one the text is a fixed string, a version queried from the
     * SDK, or for both AdMob keys an integer resource. Any Throwable empties the text, and a null
     * or empty text becomes ✔, so an enabled SDK shows a version or ✔ but never ✘.
     */
    private String getSdkVersion(String network) {
        String text = "✘";
        if (hasAdUnion(network)) {
            try {
                if (network.equals("admob")) {
                    // The resource id is resolved against BeldedorAdsSdk.getContext() but read
                    // through this activity's resources, and the int becomes text by
                    // concatenation; if reading it throws, the catch below turns the result into
                    // ✔.
                    text = getResources().getInteger(Helper.getResId(BeldedorAdsSdk.getContext(), "integer",
                            "google_play_services_version")) + "";
                }

                if (network.equals("facebook")) {
                    text = "4.27.1-Bidding-Beta";
                }

                if (network.equals("inner")) {
                    text = "2.1.02";
                }

                if (network.equals("fbn")) {
                    text = "4.27.1-Bidding-Beta";
                }

                if (network.equals("vungle")) {
                    text = "5.3.2";
                }

                if (network.equals("playableads")) {
                    text = "1.0.9";
                }

                if (network.equals("unity")) {
                    text = "2.1.0";
                }

                if (network.equals("mobvista")) {
                    text = "MAL_8.3.10";
                }

                if (network.equals("admob_reward_interstitial")) {
                    text = getResources().getInteger(Helper.getResId(BeldedorAdsSdk.getContext(), "integer",
                            "google_play_services_version")) + "";
                }

                if (network.equals("vk")) {
                    text = "4.6.21";
                }

                if (network.equals("batmobi")) {
                    // Concatenating with "" turns whatever BatmobiLib returns into text.
                    text = BatmobiLib.getSdkVersion() + "";
                }

                if (network.equals("applovin")) {
                    text = "7.2.0";
                }

                if (network.equals("inmobi")) {
                    text = InMobiSdk.getVersion();
                }

                if (network.equals("ironsource")) {
                    text = IronSourceUtils.getSDKVersion();
                }

                if (network.equals("playable_inner_promotion")) {
                    text = "1.0.9";
                }

                // An empty text here falls through to the ✔ fallback below, as does nend's.
                if (network.equals("dap")) {
                    text = "";
                }

                if (network.equals("nend")) {
                    text = "";
                }
                if (network.equals("gdt")) {
                    text = SDKStatus.getSDKVersion();
                }

                if (network.equals("ironsource_reward_interstitial")) {
                    text = IronSourceUtils.getSDKVersion();
                }

                if (network.equals("youappi")) {
                    text = YouAPPi.getVersionStr();

                }

                if (network.equals("youappi_reward_interstitial")) {
                    text = YouAPPi.getVersionStr();
                }

                if (network.equals("tapjoy")) {

                    text = "11.11.1";
                }


            } catch (Throwable t) {
                // Catching Throwable also covers errors such as NoClassDefFoundError, so an SDK
                // whose switch is on but whose classes fail at run time leaves the cell showing ✔
                // instead of crashing the row.
                text = "";
            }

            // TextUtils.isEmpty treats null as empty, so an SDK call that returns null also ends
            // as ✔.
            if (TextUtils.isEmpty(text)) {
                text = "✔";
            }
        }

        return text;
    }

    /**
     * True when any AffInfo of the placement has exactly this network. A missing config, null
     * list, or empty list gives false. The match is case-sensitive.
     */
    private boolean isPlacementConfigured(String placement, String network) {
        InterstitialConfig config = OnlineConfig.getInstance().getConfig(placement);
        if (config != null) {
            // The adapters list is a raw ArrayList whose entries are cast to AffInfo one by one;
            // the search returns on the first match.
            ArrayList adapters = config.getAdapters();
            if ((adapters != null) && (!adapters.isEmpty())) {
                Iterator iterator = adapters.iterator();
                while (iterator.hasNext()) {
                    AffInfo info = (AffInfo) iterator.next();
                    // An AffInfo whose network is null throws here, since equals is called on it.
                    if (info.network.equals(network))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the placement's config names this network and LoadManager's loaded ads hold
     * an adapter under that AffInfo's key that reports isReady. If several AffInfos share
     * the union, the first ready one decides.
     */
    private boolean isPlacementReady(String placement, String network) {
        // Stays false on every path except the early return of true inside the loop.
        boolean bool = false;
        InterstitialConfig config = OnlineConfig.getInstance().getConfig(placement);

        if (config != null) {
            // A strategy is created from the config on each call; the ready ads come from
            // LoadManager.getLoadedAds().
            RequestStrategy strategy = RequestStrategyFactory.create(config);
            if (strategy == null) {
                // When the factory gives no strategy a toast is shown and the network counts as
                // not ready; getView calls this method for each ready cell, so such a placement
                // raises the toast during every bind.
                Toast.makeText(this, "request is null", Toast.LENGTH_SHORT).show();
                return bool;
            }

            Map loadedAds = LoadManager.getInstance().getLoadedAds();
            ArrayList adapters = config.getAdapters();

            // A null loaded-ads map or a missing or empty adapters list means not ready.
            if ((loadedAds != null) && (adapters != null) && (!adapters.isEmpty())) {
                Iterator iterator = adapters.iterator();
                while(iterator.hasNext()) {
                    AffInfo info = (AffInfo)iterator.next();
                    if (info.network.equals(network)) {
                        // The cache key links a config entry to LoadManager's loaded map; adapters
                        // are found by this key, not by the network name.
                        String cacheKey = info.getCacheKey();
                        if ((!loadedAds.isEmpty()) && (loadedAds.containsKey(cacheKey))) {
                            AdAdapter ad = (AdAdapter) loadedAds.get(cacheKey);
                            // A loaded entry that is null or not ready is skipped and the loop
                            // goes on to later AffInfos with the same network.
                            if ((ad != null) && (ad.isReady())) {
                                return true;
                            }
                        }

                    }
                }
            }

        }
        return bool;
    }

    /**
     * Looks for the first AffInfo of the network whose loaded adapter is ready, the same search
     * isPlacementReady makes, and shows that one ad; if the config, the strategy or a ready ad is
     * missing, nothing is shown.
     */
    private boolean showPlacement(final String placement, String network) {

        InterstitialConfig config = OnlineConfig.getInstance().getConfig(placement);

        boolean bool = false;

        if (config != null) {
            // Created before the search and captured by the listener, so the placement can be
            // loaded again once the ad closes; a null strategy shows a toast and ends the method.
            final RequestStrategy strategy = RequestStrategyFactory.create(config);
            if (strategy == null) {
                Toast.makeText(this, "request is null", Toast.LENGTH_SHORT).show();
                return bool;
            }

            Map loadedAds = LoadManager.getInstance().getLoadedAds();
            ArrayList adapters = config.getAdapters();

            if ((loadedAds != null) && (adapters != null) && (!adapters.isEmpty())) {
                Iterator iterator = adapters.iterator();

                while(iterator.hasNext()) {
                    AffInfo info = (AffInfo)iterator.next();

                    if (info.network.equals(network)) {
                        final String cacheKey = info.getCacheKey();
                        if ((!loadedAds.isEmpty()) && (loadedAds.containsKey(cacheKey))) {
                            final AdAdapter ad = (AdAdapter) loadedAds.get(cacheKey);
                            if ((ad != null) && (ad.isReady())) {
                                // The entry is removed from the loaded-ads map before showing, so
                                // the same adapter is not found again through this map; only the
                                // map is changed, not the adapters list being iterated.
                                loadedAds.remove(info.getCacheKey());
                                // This listener receives the ad's callbacks: opened, clicked and
                                // closed log with the cache key, and the reward callback does
                                // nothing.
                                ad.setAdListener(new BaseAdListener() {
                                    public void onAdOpened() {
                                        Logger.info("BeldedorInterstitialDebugActivity " + cacheKey + " onDisplayed");
                                    }

                                    public void onAdClicked() {
                                        Logger.info("BeldedorInterstitialDebugActivity " + cacheKey + " onClicked");
                                    }

                                    // On close the adapter is destroyed, with any error from
                                    // destroy ignored, and strategy.load asks for a new ad for the
                                    // placement with this activity as context, so the ready cell
                                    // can turn ✔ again on a later refresh.
                                    public void onAdClosed() {
                                        Logger.info("BeldedorInterstitialDebugActivity " + cacheKey + " onClosed");

                                        if (ad != null) {
                                            try {
                                                ad.destroy();
                                            } catch (Throwable localThrowable) {
                                            }
                                        }

                                        if (strategy != null) {
                                            strategy.load(BeldedorInterstitialDebugActivity.this);
                                        }
                                    }

                                    public void onAdRewarded() {
                                    }
                                });

                                // Stores the placement name minus its first 13 characters in the
                                // ad's AffInfo.loadedAt before showing; it is the same cut as the
                                // row label, so a name shorter than 13 characters throws here too.
                                ad.getAffInfo().loadedAt = placement.substring(13);
                                ad.show();
                                // Stops after the first ready adapter, so one tap shows at most
                                // one ad even when several AffInfos of the network are ready.
                                break;
                            }
                        }
                    }
                }
            }
        }

        return bool;
    }
}
