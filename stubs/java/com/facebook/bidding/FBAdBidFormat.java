// Stand-in for the Facebook bidding kit: bid formats.
package com.facebook.bidding;

public enum FBAdBidFormat {
    INTERSTITIAL
}
