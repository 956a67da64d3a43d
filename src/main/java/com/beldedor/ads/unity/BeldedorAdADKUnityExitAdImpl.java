/*
 * Bridges an exit ad to a Unity game. A single shared instance holds the game activity and a Unity
 * callback, create() builds the ad once, and each ad event is forwarded to Unity as a named
 * message. setGameActivity must come before create(), which does nothing without an activity, and
 * onBackPressed() shows the ad only once it exists and reports ready.
 */
package com.beldedor.ads.unity;

import android.app.Activity;

import com.beldedor.ads.BeldedorExitAd;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.wrapper.exit.BeldedorExitAdListener;

public class BeldedorAdADKUnityExitAdImpl {

	/**
	 * Lazily set by getInstance() under the class lock; every caller shares this one object and
	 * its fields.
	 */
	private static BeldedorAdADKUnityExitAdImpl instance = null;
	/**
	 * Message names sent to Unity for each ad event; the Unity side must match these exact
	 * strings.
	 */
	private static final String Function_ExitAd_DidShow = "exitad_didshow";
	private static final String Function_ExitAd_DidClick = "exitad_didclick";
	private static final String Function_ExitAd_DidClickMore = "exitad_didclickmore";
	private static final String Function_ExitAd_DidExit = "exitad_onexit";
	private static final String Function_ExitAd_DidCancel = "exitad_oncancel";
	
	private Activity mGameActivity;
	private BeldedorExitAd mBeldedorExitAd;
	/**
	 * Read when each event fires, not when the listener is built, so a callback set after create()
	 * still gets later events, and events while it is null are dropped.
	 */
	private PolyProxyCallback polyProxyCallback;
	
	public static BeldedorAdADKUnityExitAdImpl getInstance() {
		synchronized (BeldedorAdADKUnityExitAdImpl.class) {
			if(instance == null) {
				instance = new BeldedorAdADKUnityExitAdImpl();
			}
		}
		return instance;
	}
	
	protected void setGameActivity(Activity activity) {
		this.mGameActivity = activity;
	}
	
	protected void setPolyProxyCallback(PolyProxyCallback polyProxyCallback) {
		this.polyProxyCallback = polyProxyCallback;
	}
	
	protected void create() {
		// Returns early once the ad is built or if no activity has been set yet.
		if(mBeldedorExitAd != null || mGameActivity == null)
			return;
		
		// The ad is built on a work thread after a 2000 ms delay, so create() returns before
		// mBeldedorExitAd is set; onBackPressed() in that window only logs and shows nothing.
		Helper.runOnWorkThread(new Runnable() {
			@Override
			public void run() {
				// Uses whatever activity is in mGameActivity when the delayed task runs.
				mBeldedorExitAd = BeldedorExitAd.getInstance(mGameActivity);
				mBeldedorExitAd.setBeldedorExitAdListener(new BeldedorExitAdListener() {
					
					@Override
					public void onClicked() {
						if(polyProxyCallback != null)
							polyProxyCallback.invokeUnitySendMessage(Function_ExitAd_DidClick, "Interstitial Ad onClicked()", "");
					}

					@Override
					public void onClickedMore() {
						if(polyProxyCallback != null)
							polyProxyCallback.invokeUnitySendMessage(Function_ExitAd_DidClickMore, "Interstitial Ad onClickedMore()", "");
					}
					
					@Override
					public void onDisplayed() {
						if(polyProxyCallback != null)
							polyProxyCallback.invokeUnitySendMessage(Function_ExitAd_DidShow, "Interstitial Ad onDisplayed()", "");
					}
					
					@Override
					public void onExit() {
						if(polyProxyCallback != null)
							polyProxyCallback.invokeUnitySendMessage(Function_ExitAd_DidExit, "Interstitial Ad onExit()", "");
					}
					
					@Override
					public void onCancel() {
						if(polyProxyCallback != null)
							polyProxyCallback.invokeUnitySendMessage(Function_ExitAd_DidCancel, "Interstitial Ad onCancel()", "");
					}
					
				});
			}
		}, 2000L);
	}
	
	protected void onBackPressed() {
		if(mGameActivity == null)
			return;
		
		PolyProxy.unityLogi("exitad ===>", "onBackPressed()....");
		// When the ad is missing or not ready, the back press only logs here and nothing is shown.
		if(mBeldedorExitAd!= null && mBeldedorExitAd.isReady()) {
			PolyProxy.unityLogi("exitad ===>", "onBackPressed is ready, will show().");
			mBeldedorExitAd.show();
		} else {
			PolyProxy.unityLogi("exitad ===>", "onBackPressed() not match");
		}
	}

}
