/*
 * Declares the contract for one ad unit: loading with a callback, preload recycle and restore,
 * network info, placement, request id, validity, resource type and an auction listener.
 */
package com.beldedor.ads.adapter;

import com.beldedor.ads.adapter.network.AffInfo;

public interface BaseAdAdapter {

    void load(LoadCallback callback);

    void recycleForPreload();

    void restoreForPreload();

    void setAffInfo(AffInfo affInfo);

    AffInfo getAffInfo();

    String getType();

    void setPlacement(String placement);

    String getRequestId();

    boolean isValid();

    void setResType(int type);

    void setAuctionListener(CallAuctionListener listener);
}
