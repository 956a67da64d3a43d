// Stand-in for the Google Mobile Ads SDK: the AdMob mediation adapter class, named by its class literal only.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
