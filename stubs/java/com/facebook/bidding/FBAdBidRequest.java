// Stand-in for the Facebook bidding kit: a bid answers on the main thread, successful unless the
// app id or the placement id is empty.
package com.facebook.bidding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class FBAdBidRequest {

    public interface BidResponseCallback {
        void handleBidResponse(FBAdBidResponse response);
    }

    private final String appId;
    private final String placementId;

    public FBAdBidRequest(Context context, String appId, String placementId, FBAdBidFormat format) {
        this.appId = appId;
        this.placementId = placementId;
    }

    /**
     * The platform id is ignored here.
     */
    public FBAdBidRequest withPlatformId(String platformId) {
        return this;
    }

    public void getFBBid(final BidResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean success = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(placementId);
                callback.handleBidResponse(new FBAdBidResponse(success, placementId));
            }
        });
    }
}
