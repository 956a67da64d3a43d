/*
 * Compile-only stand-in for the Hola analytics SDK. It only satisfies the compiler: no class file
 * is written for it, so at run time it is absent, Util.analysisSdkExists() is false and the SDK's
 * own analytics (BeldedorAnalysis) run.
 */
package com.hola.sdk;

import java.util.Map;

public class HolaAnalysis {
    public static void log(String key, Map<String, String> data) {
    }
}
