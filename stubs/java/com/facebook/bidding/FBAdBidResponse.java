// Stand-in for the Facebook bidding kit: a bid for one placement, at price 1.0, whose payload is
// the placement id.
package com.facebook.bidding;

public class FBAdBidResponse {

    private final boolean success;
    private final String placementId;

    FBAdBidResponse(boolean success, String placementId) {
        this.success = success;
        this.placementId = placementId;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * A fixed 1.0 here, not a price from an auction.
     */
    public double getPrice() {
        return success ? 1.0 : 0;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPayload() {
        return success ? placementId : null;
    }

    public void notifyWin() {
    }

    public void notifyLoss() {
    }
}
