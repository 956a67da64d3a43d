/*
 * Single hook the ad helpers use to send a named event to the game.
 */
package com.beldedor.ads.unity;

public interface PolyProxyCallback{
    void invokeUnitySendMessage(String functionName, String functionParam, String cpadsid);
}
