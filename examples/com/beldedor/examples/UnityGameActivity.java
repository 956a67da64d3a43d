package com.beldedor.examples;

import android.app.Activity;
import android.os.Bundle;

import com.beldedor.ads.unity.PolyProxy;
import com.unity3d.player.UnityPlayer;

/**
 * The example's Unity game: an Activity holding the UnityPlayer (the stand-in), starting the SDK
 * through PolyProxy as a game's script does. The messages Unity receives land in
 * UnityPlayer.messages.
 */
public class UnityGameActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Assigned before iniSDK is called, so that call already finds this activity there.
        UnityPlayer.currentActivity = this;
        System.out.println("unity iniSDK: " + PolyProxy.iniSDK("AdsManager", "OnAdsMessage"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        PolyProxy.onApplicationFocus(true);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called: back goes only to PolyProxy, and the activity does
        // not finish on its own.
        PolyProxy.onBackPressed();
    }
}
