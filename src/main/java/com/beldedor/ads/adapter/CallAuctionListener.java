/*
 * Reports an auction request's success or failure, identified by its request id.
 */
package com.beldedor.ads.adapter;

public interface CallAuctionListener {

    void onSuccess(String requestId);

    void onFail(String requestId);
}
