package com.beldedor.ads.rank;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.config.OnlineConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Ranks the networks of the config in use by priority (highest first) into LocalAdCache. Before
 * any config is loaded the ranking of the last start stays.
 */
public class RankManager {

    public static void refresh() {
        Context context = BeldedorAdsSdk.getContext();
        ArrayList<AffInfo> infos = OnlineConfig.getInstance().getCurrentAffInfos();
        // With no networks, either because no config has loaded or because it lists none, the
        // previous ranking stays.
        if (context == null || infos.isEmpty()) {
            return;
        }
        // The sort is stable, so equal priorities keep config order. For example, a=5, b=9, c=5
        // ranks as b,a,c.
        Collections.sort(infos, new Comparator<AffInfo>() {
            @Override
            public int compare(AffInfo a, AffInfo b) {
                return b.priority - a.priority;
            }
        });
        ArrayList<String> ranked = new ArrayList<>();
        for (AffInfo info : infos) {
            // A network listed in several placements is ranked by its highest-priority entry.
            if (info.network != null && !ranked.contains(info.network)) {
                ranked.add(info.network);
            }
        }
        LocalAdCache.getInstance().setAdInfo(context, TextUtils.join(",", ranked));
    }
}
