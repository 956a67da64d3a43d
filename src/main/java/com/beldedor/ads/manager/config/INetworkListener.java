/*
 * Receives network changes as two flags: whether connected, and whether on Wi-Fi.
 */
package com.beldedor.ads.manager.config;

/**
 * Class desc: 网络变化监听
 */
public interface INetworkListener {
    public void onNetworkChanged(boolean connected, boolean wifi);
}
