/*
 * Wraps android.util.Log behind a static switch: the v, d, i, w and e methods write only when
 * isDebug is set through enableDebugMode, while the cpLog methods also write when
 * BeldedorBaseSdk.isDebuggable() is true. All output goes under one shared TAG, which setTAG
 * replaces for every later call.
 */
package com.beldedor.ads.tool;

import android.util.Log;

import com.beldedor.ads.BeldedorBaseSdk;

/** 调试显示相关工具 */
public class LogHelper {

	private static String TAG = "AdBase_1080";
	/**
	 * 此处变量需要外部修改
	 */
	private static boolean isDebug = false;

	/**
	 * 是否打开Debug模式
	 * @param enabled 是否开启
	 */
	public static void enableDebugMode(boolean enabled) {
		// isDebug is set before logging, so the enable notice is written, but the disable notice
		// is dropped because w already sees false.
		isDebug = enabled;
		if(enabled) {
			w("聚合广告SDK，开启debug模式！！！");
		} else {
			w("聚合广告SDK，关闭debug模式！！！");
		}
	}
	
	public static void setTAG(String tag){
		TAG = tag;
	}
	
	public static void cpLogI(String cpLog) {
		// Null messages are skipped; others get the prefix "cplog: ".
		if(cpLog == null) {
			return;
		}
		if(BeldedorBaseSdk.isDebuggable() || isDebug) {
			Log.i(TAG, "cplog: " + cpLog, null);
		}
	}

	public static void cpLogW(String cpLog) {
		if(cpLog == null) {
			return;
		}
		if(BeldedorBaseSdk.isDebuggable() || isDebug) {
			Log.w(TAG, "cplog: " + cpLog, null);
		}
	}

	public static void cpLogE(String cpLog) {
		if(cpLog == null) {
			return;
		}
		if(BeldedorBaseSdk.isDebuggable() || isDebug) {
			Log.e(TAG, "cplog: " + cpLog, null);
		}
	}
	
	public static void v(String msg) {
		if(isDebug) {
			Log.v(TAG, msg);
		}
	}

	public static void d(String msg) {
		if(isDebug) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if(isDebug) {
			Log.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		w(msg, null);
	}

	public static void w(Throwable tr) {
		w(null, tr);
	}

	public static void w(String msg, Throwable tr) {
		if(isDebug) {
			Log.w(TAG, msg, tr);
		}
	}

	public static void e(String msg) {
		e(msg, null);
	}

	public static void e(Throwable tr) {
		e(null, tr);
	}

	public static void e(String msg, Throwable tr) {
		if(isDebug) {
			Log.e(TAG, msg, tr);
		}
	}
}
