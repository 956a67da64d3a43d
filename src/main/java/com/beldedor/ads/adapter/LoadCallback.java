/*
 * Reports how a load ends: onLoaded on success, or onError with an integer reason.
 */
package com.beldedor.ads.adapter;

public interface LoadCallback {

    void onLoaded();

    void onError(int reason);
}
