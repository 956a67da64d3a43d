/*
 * Keeps one process-wide object that holds the product, channel, user, version, advertising and
 * promotion identifiers in fields backed by key/value rows stored through ChannelSQL, and turns
 * app events into queued send requests. Most getters return the field when it is non-empty and
 * otherwise read the stored row into it. init stores the ids and posts provider commands as "call"
 * inserts, while onEvent filters each event by a per-key JSON config and encrypts its value on one
 * background handler thread before passing it to SendManager.
 */
package com.beldedor.channel;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.beldedor.channel.encrypt.Php2EncryptOperate;
import com.beldedor.channel.utils.LogUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChannelS {

	private static final String TAG = "AdsChannel_ChannelS";

	private String mProductId;
	private String mChannelId;
	
	private String mUserId;
	private String mCheckinKey;
	private String mAdvertisingId;
	/**
	 * Holds -2 until getOptOutEnabled overwrites it with the parsed stored value, which it does on
	 * every call.
	 */
	private int mOptOutEnabled = -2;
	private int mVersionCode;
	
	private String mPromotionId;
	private String mPromotionSubc;
	private boolean mIsPromotionPackage = false;
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile ChannelS sInstance;
	/**
	 * One background thread runs every posted task in post order, so events are filtered and
	 * encrypted one at a time.
	 */
	private Handler mHandler = null;
	
	/*
	 * key config kept locally to reduce the read sql frequency
	 * */
	private HashMap<String, String> mCacheConfigMap;
	
	
	/**
	 * Each setter writes storage only when the value changed. Because call_user_id is requested
	 * only when no user id row exists, it is not sent again once an id is stored. The timing and
	 * key-config commands are sent on every init, and the method always returns true.
	 */
	public boolean init(Context context, String productId, String channelId, int versionCode) {
		LogUtil.v(TAG, "init.....");
		
		initHandler();
		setProductId(context, productId);
		setChannelId(context, channelId);
		setVersionCode(context, versionCode);
		
		String userID = ChannelSQL.quryKeyConfigData(context, "userId");
		if (TextUtils.isEmpty(userID)) {
			call(context, "call_user_id");
		}

		// call this always
		call(context, "call_handler_time");
		call(context, "call_get_key_config");
		return true;
	}

	/**
	 * synchronized so that concurrent first callers create exactly one HandlerThread; the thread
	 * is started once and kept for the life of the process.
	 */
	private synchronized void initHandler()
	{
		if (null == mHandler) {
			HandlerThread handlerThread = new HandlerThread("ChannelS");
			handlerThread.start();
			mHandler = new Handler(handlerThread.getLooper());
		}
	}

	public void setCheckinKey(Context context, String key) {
		mCheckinKey = key;
		ChannelSQL.setFileData(context, "checkin_key", key);
	}

	public void setDebug(boolean openLog) {
		Constants.sOpenLog = openLog;
	}

	void setUserId(Context context, String userId) {
		mUserId = userId;
		ChannelSQL.setFileData(context, "userId", userId);
	}

	/**
	 * The field starts at 0, so a versionCode of 0 is never written, and the same value passed
	 * again skips the storage write.
	 */
	private void setVersionCode(Context context, int versionCode) {
		if (versionCode != mVersionCode) {
			mVersionCode = versionCode;
			ChannelSQL.setFileData(context, "version_code", String.valueOf(versionCode));
		}
	}

	public int getVersionCode(Context context) {
		// 0 means not yet loaded: the stored row is read next, then the installed package's
		// version when that row is empty.
		if (mVersionCode != 0) {
			return mVersionCode;
		}

		String versionCode = ChannelSQL.quryKeyConfigData(context, "version_code");

		if (TextUtils.isEmpty(versionCode)) {
			mVersionCode = Util.getVersionCode(context);
		} else {
			mVersionCode = Util.parseInt(versionCode);
		}
		return mVersionCode;
	}

	private void setProductId(Context context, String productId) {
		// Empty ids are ignored, so a stored product id cannot be cleared through this path.
		if (!TextUtils.isEmpty(productId)
				&& !productId.equals(mProductId)) {
			mProductId = productId;
			ChannelSQL.setFileData(context, "prodouctId", productId);
		}
	}

	public String getProductId(Context context) {
		if (!TextUtils.isEmpty(mProductId)) {
			return mProductId;
		}
		mProductId = ChannelSQL.quryKeyConfigData(context, "prodouctId");
		return mProductId;
	}

	private void setChannelId(Context context, String channel) {
		if (!TextUtils.isEmpty(channel)
				&& !channel.equals(mChannelId)) {
			mChannelId = channel;
			ChannelSQL.setFileData(context, "channelId", channel);
		}
	}

	/**
	 * Sends a command by inserting a row that has only a "call" column into FileDataTable through
	 * the provider; any failure is swallowed, so callers never learn whether it was delivered.
	 */
	private void call(Context context, String action) {
		
		try {
			ContentValues values = new ContentValues();
			values.put("call", action);
			BeldedorChannelProvider.getInstance().insert(Util.getUri(context, "FileDataTable"), values);
		} catch (Throwable e) {
		}
		
	}

	String getChannelId(Context context) {
		// Unlike the other getters, this reads the stored row on every call and uses the field
		// only when that row is empty.
		String channelID = ChannelSQL.quryKeyConfigData(context, "channelId");
		if (!TextUtils.isEmpty(channelID)) {
			mChannelId = channelID;
		}
		return mChannelId;
	}

	// 單例模式，double-checked locking
	public static ChannelS getInstance() {
		if (sInstance == null) {
			synchronized (ChannelS.class) {
				if (sInstance == null) {
					sInstance = new ChannelS();
				}
			}
		}
		return sInstance;
	}

	public void onCountEvent(Context context, String key) {
		LogUtil.d(TAG, "onCountEvent:" + key);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		ChannelSQL.addCount(context, key, Util.getDate());
	}

	public void onEvent(Context context, final String key, final String value) {
		// Plain string events use type 4; the map and list overloads use type 5.
		onEvent(context, key, value, 4);
	}

	private void onEvent(final Context context, final String key, final String value, final int type) {
		initHandler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try{
					if (Constants.sOpenLog) {
						LogUtil.d(TAG, "onEvent:" + key + "," + value + "," + type);
					}
					if (TextUtils.isEmpty(key)) {
						return;
					}

					String string_config = null;
					// The cache is fetched once; if the provider returns null it is fetched again
					// on the next event.
					if(null == mCacheConfigMap){
						mCacheConfigMap = BeldedorChannelProvider.getInstance().getCacheConfigMap();
					}
					
					if(null != mCacheConfigMap && !mCacheConfigMap.isEmpty()){
						string_config = mCacheConfigMap.get(key);
					}else{
						// With no usable cache, the stored sql_keys row is parsed instead; if that
						// row is missing, a config fetch is requested and this event continues
						// with a null config.
						String sql_key = ChannelSQL.quryKeyConfigData(context, "sql_keys");
						if (!TextUtils.isEmpty(sql_key)) {
							HashMap<String, String> sql_keys_map = Util.parserToHashMap(sql_key);
							string_config = sql_keys_map.get(key);
						}else{
							call(context, "call_get_key_config");
						}
					}
					
					JSONObject config = null;
					if(null != string_config){
						config = new JSONObject(string_config);
					}
					// Util.getOpen receives the config even when it is null, and the event is
					// dropped whenever it returns false.
					if (!Util.getOpen(config)) {
						return;
					}

					long timeM = 0;
					int netStatus = 9;
					long time = Util.getCorrectionTime(context);
					// Example: a device clock of 1000000 with a correction of -500 stamps the
					// event at 999500.
					long now = System.currentTimeMillis() + time;

					String encryptValue;
					if (TextUtils.isEmpty(value)) {
						encryptValue = "";
					} else {
						// Values longer than 32768 characters are dropped, as are values whose
						// encryption comes back empty; an empty value is sent as "".
						if (value.length() > 32768) {
							return;
						}
						encryptValue = Php2EncryptOperate.encryptStr(value);
						if (TextUtils.isEmpty(encryptValue)) {
							return;
						}
					}
					
					SendManager.getInstance().sendData(context, now, key, encryptValue, timeM, type,
							netStatus);

				}catch(Throwable e){
					LogUtil.w(TAG, e);
				}
				
				
			}
		});
		

	}

	/**
	 * Wraps the single map in a one-element list so it takes the same serialising path as the list
	 * overload.
	 */
	public void onEvent(Context context, String key, Map<String, String> value) {
		List<Map<String, String>> listValue = new ArrayList<Map<String, String>>();
		listValue.add(value);
		onEvent(context, key, listValue);
	}

	public void onEvent(Context context, String key, List<Map<String, String>> value) {
		onEvent(context, key, Util.getStringByMaps(value), 5);
	}

	public String getUserId(final Context context) {
		if (!TextUtils.isEmpty(mUserId)) {
			return mUserId;
		}
		// When no id is stored, the id is requested on the handler thread and this call returns
		// the empty or null value; a later call picks up the id after setUserId stores it.
		mUserId = ChannelSQL.quryKeyConfigData(context, "userId");
		if (TextUtils.isEmpty(mUserId)) {
			initHandler();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					call(context, "call_user_id");
				}
			});
		}
		return mUserId;
	}

	String getCheckinKey(Context context) {
		if (!TextUtils.isEmpty(mCheckinKey)) {
			return mCheckinKey;
		}
		mCheckinKey = ChannelSQL.quryKeyConfigData(context, "checkin_key");
		return mCheckinKey;
	}

	void setAdvertisingId(Context context, String advertisingId) {
		mAdvertisingId = advertisingId;
		ChannelSQL.setFileData(context, "advertising_id", advertisingId);
	}

	public String getAdvertisingId(Context context) {
		if (!TextUtils.isEmpty(mAdvertisingId)) {
			return mAdvertisingId;
		}

		mAdvertisingId = ChannelSQL.quryKeyConfigData(context, "advertising_id");
		return mAdvertisingId;
	}
	
	void setOptOutEnabled(Context context, int isOptOutEnabled) {
		ChannelSQL.setFileData(context, "optoutenabled", String.valueOf(isOptOutEnabled));
	}

	int getOptOutEnabled(Context context) {
		// Reads storage on every call rather than trusting the field.
		String isOptOutEnabled = ChannelSQL.quryKeyConfigData(context, "optoutenabled");
		mOptOutEnabled = Util.parseInt(isOptOutEnabled);
		return mOptOutEnabled;
	}

	private void setPromotionSubc(Context context, String promotionSubc) {
		mPromotionSubc = promotionSubc;
		ChannelSQL.setFileData(context, "promotion_channel", promotionSubc);
	}

	public String getPromotionSubc(Context context) {
		if (!TextUtils.isEmpty(mPromotionSubc)) {
			return mPromotionSubc;
		}
		mPromotionSubc = ChannelSQL.quryKeyConfigData(context, "promotion_channel");
		return mPromotionSubc;
	}

	private void setPromotionId(Context context, String promotionId) {
		mPromotionId = promotionId;
		ChannelSQL.setFileData(context, "promotion_id", promotionId);
	}

	public String getPromotionId(Context context) {
		if (!TextUtils.isEmpty(mPromotionId)) {
			return mPromotionId;
		}
		mPromotionId = ChannelSQL.quryKeyConfigData(context, "promotion_id");
		return mPromotionId;
	}

	private void setIsPromotionPackage(Context context, boolean isPromotionPackage) {

		// Only a stored promotion flag being replaced by false sends "D1". Example: promotion id
		// "P" and a stored click id "a,b" give "P_b"; a click id with no comma, including the
		// default "unknow", gives "P_".
		if (isApkPromotion(context) && !isPromotionPackage) {
			String[] subClickID = getPromoteSubClickId(context).split(",");
			String channelId = "";
			if (subClickID.length >= 2) {
				channelId = subClickID[1];
			}
			onEvent(context, "D1", getPromotionId(context) + "_" + channelId);
		}

		mIsPromotionPackage = isPromotionPackage;
		ChannelSQL.setFileData(context, "is_promotion_package", isPromotionPackage ? "1" : "0");
		
		// The command is sent each time this runs with true, and not just when the flag changes.
		if(mIsPromotionPackage){
			 call(context, "call_appsflyer");
		}
		
	}

	boolean isApkPromotion(Context context) {
		String isApkPromotion = ChannelSQL.quryKeyConfigData(context, "is_promotion_package");
		mIsPromotionPackage = Util.parseInt(isApkPromotion) == 1 ? true : false;
		return mIsPromotionPackage;
	}

	/**
	 * 根据UTM_SOURCE判断是否GP有机流量
	 */
	static boolean isGpOrganicSource(String source) {
		// source must be non-null. Both the spaced and the '+' forms of "(not set)" match, since
		// form encoding turns a space into '+'.
		return source.equals("google-play") || source.equals("(not set)") || source.equals("(not+set)");
	}

	/**
	 * 根据UTM_MEDIUM判断是否GP有机流量
	 */
	static boolean isGpOrganicMedium(String medium) {
		// medium must be non-null; it matches the same two "(not set)" forms as the source check.
		return medium.equals("organic") || medium.equals("(not set)") || medium.equals("(not+set)");
	}

	public String getPromoteSubClickId(Context context) {
		
		// Returns "unknow" when the pid_c row is missing or empty, or when decoding throws.
		String channelID = "unknow";
		try {
			String clickId = ChannelSQL.quryKeyConfigData(context, "pid_c");
			if (!TextUtils.isEmpty(clickId)) {
				channelID = URLDecoder.decode(clickId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelID;
	}
	
	public String getConfig(Context context){
		// Reads the JSON asset, applies the pinfo fields to storage, and returns the raw asset
		// text; it returns null if that text or pinfo fails to parse.
		String config = Util.loadFromAssetsFile("hola.conf", context.getResources());
		if(!TextUtils.isEmpty(config)){
			try {
				JSONObject configObject = new JSONObject(config);
				String pinfo = configObject.optString("pinfo");
				if(!TextUtils.isEmpty(pinfo)){
					JSONObject pinfoObject = new JSONObject(pinfo);
					String productId = pinfoObject.optString("productId"); 
					if(!TextUtils.isEmpty(productId)){
						setProductId(context, productId);
					}
					
					String channelId =pinfoObject.optString("channelId");
					if(!TextUtils.isEmpty(channelId)){
						setChannelId(context, channelId);
					}
					
					// optBoolean yields false when isPromotion is absent, so a missing flag counts
					// as a non-promotion package and can send the "D1" event.
					setIsPromotionPackage(context, pinfoObject.optBoolean("isPromotion"));
					
					String promotionKey = pinfoObject.optString("promotionKey"); 
					if(!TextUtils.isEmpty(promotionKey)){
						setPromotionId(context, promotionKey);
					}
					
					String promotionSubC =pinfoObject.optString("promotionSubC");
					if(!TextUtils.isEmpty(promotionSubC)){
						setPromotionSubc(context, promotionSubC);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return config;
	}

	
	
}
