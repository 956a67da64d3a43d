// Stand-in for the YouAPPi SDK under the package the debug screens import: its version.
package com.youappi.ai.sdk;

public class YouAPPi {

    public static String getVersionStr() {
        return "stand-in";
    }
}
