// Stand-in for the Google Mobile Ads SDK: the class whose presence tells AdSdkSwitch that AdMob is there.
package com.google.android.gms.ads;

public class MobileAds {
}
