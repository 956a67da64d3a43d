/*
 * Base for one ad network's ad in one format. Subclasses load, show and destroy, while this class
 * tracks the per-load request id, load time and shown state that decide validity. setAffInfo comes
 * before each load, then markLoaded after a load and markShowing on show, after which isValid
 * turns false.
 */
package com.beldedor.ads.adapter;

import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.manager.settings.AdSettings;

import java.util.UUID;

public abstract class AdAdapter {

    protected AffInfo affInfo;
    protected BaseAdListener listener;
    protected long loadTime;

    private String requestId;
    private boolean shown;
    private int resType;
    private String auctionInfo;

    public abstract String getType();

    public abstract AdFormat getAdType();

    public abstract void load(LoadCallback callback);

    public abstract boolean isReady();

    public abstract void show();

    public abstract void destroy();

    public abstract void recycleForPreload();

    public abstract void restoreForPreload();

    /**
     * Called right before each load: a load gets a fresh request id, kept until the ad is shown.
     */
    public void setAffInfo(AffInfo affInfo) {
        this.affInfo = affInfo;
        requestId = UUID.randomUUID().toString();
    }

    public AffInfo getAffInfo() {
        return affInfo;
    }

    public void setAdListener(BaseAdListener listener) {
        this.listener = listener;
    }

    /**
     * Created lazily when read before any setAffInfo, and kept until the next setAffInfo replaces
     * it.
     */
    public String getRequestId() {
        if (requestId == null) {
            requestId = UUID.randomUUID().toString();
        }
        return requestId;
    }

    /**
     * Loaded, not yet shown, and not older than the configured expire time (when one is set).
     */
    public boolean isValid() {
        // With an expire time of 30000 ms, an ad loaded at t is valid at t+20000 and invalid at
        // t+31000; zero or a negative value means no expiry.
        long expireTime = AdSettings.getInstance().getExpireTime();
        return loadTime > 0 && !shown && (expireTime <= 0 || System.currentTimeMillis() - loadTime < expireTime);
    }

    public void markLoaded() {
        shown = false;
        // Only the first load time is kept; a later markLoaded clears shown but keeps the age, so
        // expiry still counts from the first load unless loadTime is reset.
        if (loadTime == 0) {
            loadTime = System.currentTimeMillis();
        }
    }

    public void markShowing() {
        shown = true;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public int getResType() {
        return resType;
    }

    public Object getAd() {
        return null;
    }

    /**
     * Unless a subclass overrides getAd, this always reports no ad.
     */
    public boolean hasAd() {
        return getAd() != null;
    }

    public boolean supportsCallAuction() {
        return false;
    }

    /**
     * Default for networks without auction support: fails at once with this adapter's request id.
     */
    public void callAuction(CallAuctionListener listener) {
        listener.onFail(getRequestId());
    }

    public String getAuctionInfo() {
        return auctionInfo;
    }

    public void setAuctionInfo(String auctionInfo) {
        this.auctionInfo = auctionInfo;
    }

    public void cancel() {
    }
}
