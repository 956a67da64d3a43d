/*
 * Holds one exit ad per process, wired to a game activity and a callback that forwards ad events
 * to the game as named messages. Callers set the activity and callback first, then call
 * loadExitAd. That call hands Helper.runOnWorkThread a task with a 2000L argument, and the task
 * fetches the ad and attaches a listener. showOnBackPressed shows the ad only once it exists and
 * reports ready. The listener reads the callback field each time an event fires, so a callback set
 * or replaced later still receives events.
 */
package com.beldedor.ads.unity;

import android.app.Activity;

import com.beldedor.ads.BeldedorExitAd;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.wrapper.exit.BeldedorExitAdListener;

public class ExitAdManager {

    private static ExitAdManager instance = null;

    /**
     * Lazily creates the single instance under the class lock. The null check sits inside the lock
     * so two threads cannot both create one.
     */
    public static ExitAdManager getInstance(){
        synchronized (ExitAdManager.class){
            if(instance == null){
                instance = new ExitAdManager();
            }
        }
        return instance;
    }

    private Activity activity;
    private PolyProxyCallback callback;

    protected void setActivity(Activity activity){
        this.activity = activity;
    }

    protected void setCallback(PolyProxyCallback callback) {
        this.callback = callback;
    }

    private BeldedorExitAd exitAd;
    protected void loadExitAd(){
        // Returns without work when an ad is already held or no activity is set, so setActivity
        // must run first or nothing is loaded.
        if(exitAd != null || activity == null) {return;}

        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Runs inside the scheduled task, so exitAd stays null until that task has run and
                // showOnBackPressed logs "not match" in the meantime.
                exitAd = BeldedorExitAd.getInstance(activity);
                // Each listener method forwards its event only while a callback is set. The first
                // argument is the event name the game receives, and the third (cpadsid) is always
                // empty here.
                exitAd.setBeldedorExitAdListener(new BeldedorExitAdListener() {
                    @Override
                    public void onClicked() {
                        if(callback != null){
                            callback.invokeUnitySendMessage("exitad_didclick", "Interstitial Ad onClicked()", "");
                        }
                    }

                    @Override
                    public void onClickedMore() {
                        if(callback != null){
                            callback.invokeUnitySendMessage("exitad_didclickmore", "Interstitial Ad onClickedMore()", "");
                        }
                    }

                    @Override
                    public void onDisplayed() {
                        if(callback != null){
                            callback.invokeUnitySendMessage("exitad_didshow", "Interstitial Ad onDisplayed()", "");
                        }
                    }

                    @Override
                    public void onExit() {
                        if(callback != null){
                            callback.invokeUnitySendMessage("exitad_onexit", "Interstitial Ad onExit()", "");
                        }
                    }

                    @Override
                    public void onCancel() {
                        if(callback != null){
                            callback.invokeUnitySendMessage("exitad_oncancel", "Interstitial Ad onCancel()", "");
                        }
                    }
                });

            }
        }, 2000L);
    }

    protected void showOnBackPressed(){
        if(activity == null) return;
        PolyProxy.unityLogi("exitad ===>", "onBackPressed()....");
        // When loading has not finished or the ad is not ready, the back press only logs and shows
        // nothing.
        if(exitAd != null && exitAd.isReady()){
            PolyProxy.unityLogi("exitad ===>", "onBackPressed is ready, will show().");
            exitAd.show();
        }else{
            PolyProxy.unityLogi("exitad ===>", "onBackPressed() not match");
        }
    }
}
