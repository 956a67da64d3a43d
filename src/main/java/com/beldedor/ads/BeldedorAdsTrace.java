/*
 * Static trace hooks with empty bodies: traceLog has no effect, and convertMapToJsonString returns
 * null for any input.
 */
package com.beldedor.ads;

import java.util.Map;

public class BeldedorAdsTrace {

    public static void traceLog(String event, Map<String, Object> trace) {
    }

    private static void checkoutAffType(String affname, String afftype) {
    }

    private static void checkKeysForAffInfo(Map<String, String> trace) {
    }

    private static String convertMapToJsonString(Map<String, String> inputmap) {
        return null;
    }
}
