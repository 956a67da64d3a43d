// Stand-in for the Batmobi SDK: ad types.
package com.batmobi;

public enum BatAdType {

    INTERSTITIAL_320X480(1);

    private final int type;

    BatAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
