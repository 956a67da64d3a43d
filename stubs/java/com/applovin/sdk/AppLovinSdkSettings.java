// Stand-in for the AppLovin SDK: SDK settings (none are read).
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
