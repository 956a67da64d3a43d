/*
 * Buffers analytics events in a local SQLite database and uploads them from one background handler
 * thread. init registers three table paths on the URI matcher, opens the database helper, builds
 * the worker handler and network receiver, then posts MSG_START, which registers the receiver,
 * resets send state, asks for the advertising id and prunes the event store. query, insert, delete
 * and update resolve a URI to a table index and act on that table; insert also stamps a scheduled
 * send time on event rows and routes a "call" value to call(), which posts handler messages.
 * sendPending reads due events, adds a periodic check-in event and uploads them in size-limited
 * batches through sendBatch, which deletes rows only after the server answers "ok". Config, user
 * id and install-report requests run on the same handler, each with its own retry delay.
 */
package com.beldedor.channel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorBaseSdk;
import com.beldedor.ads.tool.AdvertisingIdFetcher;
import com.beldedor.ads.tool.Logger;
import com.beldedor.channel.codec.PayloadEncoder;
import com.beldedor.channel.utils.AvidLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChannelProvider {

	private static final String TAG_CHANNEL = "AdsChannel_Provider";

	/**
	 * Volatile so the double-checked locking in getInstance never exposes a half-built instance to
	 * another thread.
	 */
	private static volatile ChannelProvider instance;
	private ChannelDbHelper dbHelper;
	/**
	 * The index into this array is the code that init registers on uriMatcher: 0, 1 and 2 in this
	 * order.
	 */
	private static final String[] tableNames = {
			"EventTable", 
			"FileDataTable", 
			"TestTable" 
			};

	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * Anchor for scheduled send times, set by the first EventTable insert to the corrected current
	 * time and then kept for the life of the object.
	 */
	private long baseTime;
	/**
	 * Replaced by applyConfig from the config "keys" field and stays null until a config is
	 * applied; getKeys hands out this same map object.
	 */
	private HashMap<String, String> keys;

	public HashMap<String, String> getKeys() {
		return keys;
	}

	private ChannelProvider() {
	}

	public static ChannelProvider getInstance() {
		if (instance == null) {
			synchronized (ChannelProvider.class) {
				if (instance == null)
					instance = new ChannelProvider();
			}
		}
		return instance;
	}

	/**
	 * Returns false and sets nothing up when Util.analysisSdkExists() reports another analytics
	 * SDK. With an empty authority no path is registered, so every later URI fails to match and
	 * the table methods return null or 0. The handler must exist before scheduleMessage is called,
	 * because scheduleMessage drops messages while handler is null.
	 */
	public boolean init() {
		if (Util.analysisSdkExists()) {
			Logger.log("已经单独接入了统计SDK，不使用内部统计");
			return false;
		} else {
			Logger.log("没有单独接入统计SDK，使用内部统计");
		}
		if (AdsConfig.debugEnabled)
			AvidLog.debug(TAG_CHANNEL,
					"BeldedorChannelProvider onCreate.....");
		String host = Util.getAuthority(BeldedorBaseSdk.getContext());
		if (!TextUtils.isEmpty(host)) {
			uriMatcher.addURI(host, "EventTable",
					0);
			uriMatcher.addURI(host, "FileDataTable",
					1);
			uriMatcher.addURI(host, "TestTable",
					2);
		}
		dbHelper = new ChannelDbHelper(BeldedorBaseSdk.getContext());
		initHandler();
		createReceiver();
		// startTasks runs on the worker thread 50 ms later, not on the caller's thread.
		scheduleMessage(MSG_START, 50);
		return true;
	}
	
	/**
	 * Prunes only once the store holds 12000 or more records, the same threshold sendPending uses;
	 * below that it does nothing.
	 */
	private void delUselessData(Context context) {
		int size = EventStore.countRecords(context);
		if (AdsConfig.debugEnabled)
			AvidLog.info(TAG_CHANNEL,
					"delMoreUselessData " + size);

		if (size >= 12000) {
			EventStore.deleteTypedEvents(context);
		}
	}

	/**
	 * Registration failure is caught so the send-state reset, the advertising id request and
	 * pruning still run. Send state is reset before anything can be sent.
	 */
	private void startTasks() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			BeldedorBaseSdk.getContext().registerReceiver(networkReceiver,
					filter);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		EventStore.resetSendState(BeldedorBaseSdk.getContext());

		scheduleMessage(MSG_GET_AD_INFO, 0);
		delUselessData(BeldedorBaseSdk.getContext());
	}

	/**
	 * Removing pending messages with the same code first means repeated requests collapse into one
	 * at the latest delay; two call_send_immediately calls 50 ms apart yield one send, 100 ms
	 * after the second.
	 */
	private void scheduleMessage(int what, long delay) {
		if (handler != null) {
			handler.removeMessages(what);
			handler.sendEmptyMessageDelayed(what, delay);
		}
	}

	/**
	 * In-memory guard so trackInstall schedules the referrer at most once per process; the
	 * persisted is_send_install flag covers later runs.
	 */
	private boolean installSent = false;

	private BroadcastReceiver networkReceiver = null;

	private Handler handler = null;
	/**
	 * Incremented before its delay is looked up, so the first retry waits retryDelays[1] = 30 s.
	 * After the ninth failure the count reaches 9, the array length, and retries stop, which gives
	 * at most eight retries after the first attempt.
	 */
	private int retryCount = 0;
	
	/**
	 * Delays in milliseconds: 10 s, 30 s, 30 s, 2 min, 5 min, 20 min, 1 h, 6 h, 24 h.
	 */
	private final static Long[] retryDelays = 
	{ 1000 * 10L, 1000 * 30L, 1000 * 30L, 1000 * 120L, 1000 * 300L, 1000 * 1200L, 1000 * 3600L, 1000 * 21600L, 1000 * 24 * 3600L };

	/**
	 * Set by sendPending when it gave up for lack of network; the receiver reads it to send as
	 * soon as connectivity returns.
	 */
	private boolean waitingNetwork;

	/**
	 * 创建广播接收器，接收网络变化
	 */
	private void createReceiver() {
		try {
			// Only built here; startTasks registers it with the context.
			networkReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					if (AdsConfig.debugEnabled)
						AvidLog.debug(TAG_CHANNEL,
								"ChannelProvider mReceiver: "
										+ intent.getAction());
					if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent
							.getAction())) {
						try {
							// 配置更新时间是否需要判断？？
							if (!configPending) {
								long now = System.currentTimeMillis();
								long resquestTime = Util
										.parseLong(EventStore
												.getFileData(
														context,
														"configResquestTime"));
								// Marks the config as due once more than 24 h have passed since
								// the last stored request. Example: stored at T and now T + 25 h
								// gives 24 h − 25 h < 0, so it is pending. A clock moved back
								// makes the elapsed time clamp to 0, so it never counts as due. A
								// stored value of 0 skips the check.
								if (resquestTime > 0
										&& MSG_GET_CONFIG_INTERVAL
												- Math.max(now - resquestTime, 0) < 0) {
									configPending = true;
								}
							}
							// When a config fetch is also due, the send is delayed to 2000 ms so
							// that MSG_GET_CONFIG, posted at 100 ms, runs first.
							if (Util.isNetworkAvailable(context)) {
								// 如果上次发送事件失败，则直接尝试重传所有数据
								if (waitingNetwork) {
									// 如果上次的原因是没有网络连接
									scheduleMessage(MSG_SEND_IMMEDIATELY,
											configPending ? 2000 : 100);
								}
								// Cleared before posting; MSG_GET_CONFIG sets it again if the
								// network is gone by the time the message runs.
								if (configPending) {
									configPending = false;
									scheduleMessage(MSG_GET_CONFIG, 100);
								}
							}
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}
			};
		} catch (Throwable e) {
			AvidLog.warnException("system.err", e);
			e.printStackTrace();
		}
	}

	private void initHandler() {
		// A single worker thread processes every message in turn, so sends, config fetches and
		// referrer retries never overlap each other on this handler.
		HandlerThread workerThread = new HandlerThread("ChannelProvider");
		workerThread.start();
		handler = new Handler(workerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Each message has its own catch, so one failing message does not stop the looper
				// from handling later ones.
				try {
					if (AdsConfig.debugEnabled)
						AvidLog.verbose(TAG_CHANNEL,
								"ChannelProvider handle msg what:" + msg.what);
					Context context = BeldedorBaseSdk.getContext();

					switch (msg.what) {
					case MSG_START:
						startTasks();
						break;
					// Self-perpetuating loop: each run sends and then posts the next run 60 s
					// later. call_handler_time starts it.
					case MSG_SEND_DATA:
						sendPendingNow(context);
						if (AdsConfig.debugEnabled) {
							int leftSize = EventStore.countRecords(context);
							AvidLog.verbose(TAG_CHANNEL,
									"ChannelProvider after size left size:"
											+ leftSize);
						}
						scheduleMessage(MSG_SEND_DATA,
								MSG_SEND_DATA_INTERVAL);
						break;
					// On a reachable network it re-posts itself 24 h later whatever applyConfig
					// returns. Without network it sets configPending and does not reschedule,
					// leaving the retry to the connectivity receiver.
					case MSG_GET_CONFIG:
						boolean isnetok = Util.isNetworkAvailable(context);
						if (AdsConfig.debugEnabled)
							AvidLog.verbose(TAG_CHANNEL,
									"ChannelProvider GET_CONFIG isnetok:"
											+ isnetok);
						if (isnetok) {
							String resp = ChannelHttp.fetchTrackingConfig(context,
									SdkSettings.getInstance().getProductId(context),
									SdkSettings.getInstance().getChannelId(context));
							applyConfig(context, resp);
							scheduleMessage(MSG_GET_CONFIG,
									MSG_GET_CONFIG_INTERVAL);
							delUselessData(BeldedorBaseSdk.getContext());
						} else {
							configPending = true;
						}
						break;
					// Repeats every 60 s while no advertising id is stored. fetchAdInfo is
					// asynchronous, so an id it stores is only seen on the next run, which then
					// ends the chain.
					case MSG_GET_AD_INFO:
						AvidLog.debug(TAG_CHANNEL,
								 "getAdInfo called in: " + System.currentTimeMillis());
						String advertisingId = SdkSettings.getInstance()
								.getAdvertisingId(context);
						if (TextUtils.isEmpty(advertisingId)) {
							fetchAdInfo(context);
							scheduleMessage(MSG_GET_AD_INFO, GET_AD_INFO_INTERVAL);
						}
						break;
					case MSG_SEND_REFERRER:
                        AvidLog.debug(TAG_CHANNEL,
                                 "haloAppsFlyer called in: " + System.currentTimeMillis());
						// Failure advances retryCount and reschedules with the next delay; success
						// leaves the count as it is and posts nothing.
						if (!sendReferrer(context)) {
							retryCount++;
							if (retryCount >= retryDelays.length) {
								// we're done trying!
							} else {
								scheduleMessage(MSG_SEND_REFERRER, retryDelays[retryCount]);
							}
						}
						break;
					// Asks for a user id only while EventStore has no userId value; fetchUserId
					// schedules its own retries.
					case MSG_FETCH_CONFIG:
						AvidLog.debug(TAG_CHANNEL,
								"getUserId called in: " + System.currentTimeMillis());
						String userId = EventStore.getFileData(context, "userId");
						if (TextUtils.isEmpty(userId)) {
							fetchUserId(context);
						} 
						break;

					// One-off send with no reschedule, unlike MSG_SEND_DATA.
					case MSG_SEND_IMMEDIATELY:
						sendPendingNow(context);
						break;
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			};
		};
	}
	
	@SuppressLint("NewApi")
	public void fetchAdInfo(final Context context) {
		new AsyncTask<Object, Void, Object>() {

			@Override
			protected Object doInBackground(Object... arg0) {
				try {
					AdvertisingIdFetcher.AdInfo adInfo = AdvertisingIdFetcher.getAdvertisingIdInfo(context);
					String advertisingId = adInfo.getId();
					int optOutEnabled = adInfo.isLimitAdTrackingEnabled() ? 1 : 0;
					AvidLog.debug(TAG_CHANNEL,
							"getAdInfo return in: " + System.currentTimeMillis());
					if (AdsConfig.debugEnabled) {
						AvidLog.verbose(TAG_CHANNEL,
								"getAdInfo advertisingId:" + advertisingId);
						AvidLog.verbose(TAG_CHANNEL
								, "getAdInfo optOutEnabled:" + optOutEnabled);
					}

					SdkSettings.getInstance().setAdvertisingId(context,
							advertisingId);
					SdkSettings.getInstance().setOptOutEnabled(context,
							optOutEnabled);
				} catch (Throwable e) {
					AvidLog.warn(TAG_CHANNEL, "getAdInfo err:" + e);
					SdkSettings.getInstance().setOptOutEnabled(context, -1);
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * True only when the response is exactly "ok". It then persists is_send_install = 1, so
	 * trackInstall skips scheduling in later runs.
	 */
	private boolean sendReferrer(Context context) {
		boolean ok = false;
		try {
			String ret = ChannelHttp.sendAppsflyer(context);
			if (AdsConfig.debugEnabled)
				AvidLog.verbose(TAG_CHANNEL, "sendReffer result: "
						+ ret);
			if ("ok".equals(ret)) {
				EventStore.setFileData(context, "is_send_install",
						"1");
				ok = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ok;
	}
	
	/**
	 * Builds a type 4 "_UR" event with an encoded value and uploads it together with the stored
	 * pending events through sendPending, synchronously on the caller's thread.
	 */
	private void sendUserReport(Context context, String value) {
		EventRecord event = new EventRecord();
		event.setEventType(4);
		event.setDate(System.currentTimeMillis());
		event.setKey("_UR");
		event.setValue(PayloadEncoder.encode(value));
		event.setEventNet(Util.getNetwork(context));
		sendPending(context, event);
	}

	@SuppressLint("NewApi")
	private void fetchUserId(Context context) {
		try {
			String resp = ChannelHttp.fetchConfig(context);
			
			if (!TextUtils.isEmpty(resp)) {
				JSONObject json = new JSONObject(resp);
				if (json.getBoolean("success")) {
					String userId = json.getString("userId");
					SdkSettings.getInstance().setUserId(context, userId);
					EventStore.setFileData(context, "is_new_user", json.getInt("statusCode") == 200 ?
							"1" : "0");
					sendUserReport(context, "success");
				} else {
					scheduleMessage(MSG_FETCH_CONFIG, FETCH_CONFIG_INTERVAL);
					SdkSettings.getInstance().logEvent(context, "_UR", "fail");
				}
			} else {
				scheduleMessage(MSG_FETCH_CONFIG, FETCH_CONFIG_INTERVAL);
				SdkSettings.getInstance().logEvent(context, "_UR", "error");
			}
		} catch (Throwable e) {
			e.printStackTrace();
			scheduleMessage(MSG_FETCH_CONFIG, FETCH_CONFIG_INTERVAL);
		}
	}
	
	/**
	 * Builds a where clause from the event ids, for example "ID IN ( 3,7,9 )", and deletes those
	 * rows only when the response JSON has content "ok"; otherwise every row stays for a later
	 * attempt. The incoming now is replaced by the local time at the moment of the reply.
	 */
	private boolean sendBatch(Context context, long now, boolean hasInstall, List<EventRecord> list) {
		boolean ok = false;
		int len = list == null ? 0 : list.size();
		if (len > 0) {
			
			if (AdsConfig.debugEnabled)
				AvidLog.verbose(TAG_CHANNEL
						, "sendData size:" + len);
			
			String data = buildPayload(list);
			
			StringBuilder sb = new StringBuilder();
			String[] whereArgs = null;
		
			// The ids are written straight into the SQL text, so the clause covers exactly the
			// events in this list.
			sb.append("ID").append(" IN ( ");
			for (int i = 0; i < len; i++) {
				EventRecord evt = list.get(i);
				if (i != 0) {
					sb.append(",");
				}
				sb.append(evt.getId());
			}
			sb.append(" )");
			String where = sb.toString();
			if (AdsConfig.debugEnabled)
				AvidLog.info(TAG_CHANNEL,
						"sendData where:" + where);
			if (true) {
				String resp = ChannelHttp.sendData(context, data);
				if (!TextUtils.isEmpty(resp)) {
					long date = 0L;
					try  {
						JSONObject j = new JSONObject(resp);
						String content = j.getString("content");
						if (AdsConfig.debugEnabled)
							AvidLog.info(TAG_CHANNEL
									, "sendData result:" + content);
						if ("ok".equals(content)) {
							ok = true;
							// ok is already true here, so a reply lacking "date" still deletes the
							// rows in finally but leaves date at 0, and the offset is not written.
							date = j.getLong("date");
						}
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						if (ok) {
							int nums = EventStore.deleteEvents(context,
									where, whereArgs);
							if (AdsConfig.debugEnabled) {
								AvidLog.info(TAG_CHANNEL
										, "sendData deleteSend num :" + nums);
							}
							now = System.currentTimeMillis();
							if (hasInstall) {
								EventStore.setFileData(context,
										"checkin_time",
										String.valueOf(now));
							}
							// Offset is server date minus local reply time; a server 1000 ms ahead
							// stores "1000".
							if (date != 0) {
								EventStore.setFileData(context,
										"sql_offset_time",
										String.valueOf(date - now));
							}
						}
					}
				}
			}
		}
		return ok;
	}
	
	/**
	 * Uploads one event directly and leaves stored events untouched. It adds a check-in event
	 * first when the last check-in is more than 6 h old and a check-in key exists. It returns
	 * false without network, on an empty or non-ok reply, or on any exception. It is synchronized
	 * on the provider, as sendPending is, so the two never upload at the same time.
	 */
	protected synchronized boolean sendEvent(Context context,
			EventRecord event) {
		boolean bSuccess = false;
		List<EventRecord> list = new ArrayList<EventRecord>();
		try {
			if (!Util.isNetworkAvailable(context)) {
				if (AdsConfig.debugEnabled)
					AvidLog.info(TAG_CHANNEL
							, "sendData fail, network is not available .... ");
				return false;
			}

			bSuccess = false;
			boolean needCheckin = false;
			long correctionTime = Util.getCorrectionTime(context);
			long now = System.currentTimeMillis() + correctionTime;
			// A stored value that parses to 0 makes the 6 h test pass, so the first send carries a
			// check-in.
			long lastCheckinTime = Util.parseLong(EventStore.getFileData(
					context, "checkin_time"));
			if (now - lastCheckinTime > CHECKIN_INTERVAL) { // 长时间未打开过应用，需要更新时间和checkin数据
				String key = SdkSettings.getInstance().getCheckinKey(context);
				if (!TextUtils.isEmpty(key)) {
					needCheckin = true;
					long checkinDate = System.currentTimeMillis() + correctionTime;
					EventRecord evt = new EventRecord();
					evt.setEventType(4);
					evt.setDate(checkinDate);
					evt.setKey(key);
					// The check-in value is the corrected current time, encoded the same way as
					// other event values.
					evt.setValue(PayloadEncoder.encode(String.valueOf(now)));
					evt.setEventNet(Util.getNetwork(context));
					list.add(evt);
				}
			}
			
			list.add(event);
			String resp = ChannelHttp.sendData(context, buildPayload(list));
			if (!TextUtils.isEmpty(resp)) {
				long time = 0L;
				try  {
					JSONObject j = new JSONObject(resp);
					String status = j.getString("content");
					// On any other content time stays 0, so the offset below is left unchanged.
					if ("ok".equals(status)) {
						bSuccess = true;
						time = j.getLong("date");
					} else {
						bSuccess = false;
					}
				} catch (Throwable e) {
					AvidLog.warn(TAG_CHANNEL
							, "exception: " + e.getMessage());
					bSuccess = false;
				} finally {
					if (bSuccess){
						if (needCheckin) {
							EventStore.setFileData(context,
									"checkin_time",
									String.valueOf(System.currentTimeMillis()));
						}
					}
					// As in sendBatch, the offset is the server date minus the local time at the
					// moment of the reply, without the correction time.
					if (time != 0){
						EventStore.setFileData(context,
								"sql_offset_time",
								String.valueOf(time - System.currentTimeMillis()));
					}
				}
			}

		} catch (Throwable e) {
			AvidLog.warn(TAG_CHANNEL, e.getMessage());
		}
		return bSuccess;
	 }
	 
	/**
	 * Returns true when at least one batch was accepted. It stops at the first rejected batch and
	 * leaves the remaining rows stored for the next call.
	 */
	private synchronized boolean sendPending(Context context, EventRecord event) {
		boolean ok = false;
		try {
			int size = EventStore.countRecords(context);
			if (size >= 12000) {
				EventStore.deleteTypedEvents(context);
			}
			
			// Reset on every call, so only the latest attempt decides whether the receiver should
			// resend on reconnect.
			waitingNetwork = false;
			if (!Util.isNetworkAvailable(context)) {
				waitingNetwork = true;
				if (AdsConfig.debugEnabled)
					AvidLog.info(TAG_CHANNEL
							, "sendData fail, wait network to be conneted .... ");
				return false;
			}

			ok = false;
			if (AdsConfig.debugEnabled)
				AvidLog.info(TAG_CHANNEL, "sendData .... ");
			List<EventRecord> list = new ArrayList<EventRecord>();
			boolean needCheckin = false;
			long correctionTime = Util.getCorrectionTime(context);
			long now = System.currentTimeMillis() + correctionTime;
			// Loads only events due at the corrected current time, filtered by the event codes for
			// the current network type.
			List<EventRecord> eventList = EventStore.getEventList(context,
					now, AdsConfig.eventCodes[Util.getNetwork(context)]);
			if (eventList == null) {
				eventList = new LinkedList<EventRecord>();
			}
			long lastCheckinTime = Util.parseLong(EventStore.getFileData(
					context, "checkin_time"));
			if (now - lastCheckinTime > CHECKIN_INTERVAL) { // 长时间未打开过应用，需要更新时间和checkin数据
				String key = SdkSettings.getInstance().getCheckinKey(context);
				if (!TextUtils.isEmpty(key)) {
					needCheckin = true;
					long checkinDate = System.currentTimeMillis() + correctionTime;
					EventRecord evt = new EventRecord();
					evt.setEventType(4);
					evt.setDate(checkinDate);
					evt.setKey(key);
					evt.setValue(PayloadEncoder.encode(String.valueOf(now)));
					evt.setEventNet(Util.getNetwork(context));
					list.add(evt);
				}
			}

			int len = eventList == null ? 0 : eventList.size();
			// The caller's event goes after any check-in event, so both travel in the first batch.
			if (event != null)
				list.add(event);
			int totalSize = 0;
			if (len > 0) {

				int i = 0;
				for (EventRecord evt : eventList) {
					int eventSize = evt.getSize();
					totalSize += eventSize;
					if (AdsConfig.debugEnabled) {
						i++;
						AvidLog.verbose(TAG_CHANNEL
								, "sendData list key:"
								+ evt.getKey() + " , " + evt.getValue());
					}
					// send a batch once it reaches 128 KB or 512 events; an event that reaches
					// 128 KB on an empty batch forms a batch of its own
					if ((totalSize >= 1024 * 128 && !list.isEmpty()) || list.size() >= 512) {
						if (AdsConfig.debugEnabled) {
							AvidLog.info(TAG_CHANNEL
									, "sendData num: " + list.size()
									+ ", left num:" + (len - i)
									+ ", size:" + totalSize);
						}
						// Rows not placed in a sent batch are not in its where clause, so they
						// stay in the table for a later call.
						totalSize = 0;
						if (sendBatch(context, now, needCheckin, list)) {
							// Cleared after the first accepted batch, so only that batch writes
							// checkin_time.
							needCheckin = false;
							ok = true;
							list.clear();
						} else {
							// Keeps true if an earlier batch in this call was accepted.
							return ok;
						}
					} else {
						list.add(evt);
					}
				}
			}
			
			// Sends the last partial batch; a rejection here leaves ok as it was.
			if (list != null && list.size() > 0) {
				if (sendBatch(context, now, needCheckin, list)) {
					needCheckin = false;
					ok = true;
					list.clear();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return ok;
	}

	/**
	 * Set when a config fetch is due but cannot run; the connectivity receiver clears it when it
	 * posts MSG_GET_CONFIG, and call_get_key_config does nothing while it is set.
	 */
	private boolean configPending;
	/**
	 * Intervals in milliseconds: 24 h between config fetches and 60 s for the periodic send loop.
	 */
	private static final long MSG_GET_CONFIG_INTERVAL = 1000 * 3600 * 24L;
	private static final long MSG_SEND_DATA_INTERVAL = 1000 * 60L;
	/**
	 * Message codes; scheduleMessage de-duplicates by these values, so each must stay distinct.
	 */
	private static final int MSG_START = 100;
	private static final int MSG_SEND_DATA = 200;
	private static final int MSG_GET_CONFIG = 300;
	private static final int MSG_FETCH_CONFIG = 400;
	private static final int MSG_SEND_REFERRER = 500;
	private static final int MSG_GET_AD_INFO = 600;
	private static final long GET_AD_INFO_INTERVAL = 1000 * 60;
	private static final int MSG_SEND_IMMEDIATELY = 900;
	/**
	 * Check-in is added once the last successful check-in is more than 6 h old.
	 */
	private static final long CHECKIN_INTERVAL = 1000 * 3600 * 6L;
	private static final long FETCH_CONFIG_INTERVAL = 1000 * 60L;

	/**
	 * An empty body or the literal "null" is rejected before configResquestTime is written. A body
	 * that then fails to parse has still advanced that time, since it is stored first. Stored
	 * events are deleted for every key whose value Util.getOpen reports as closed.
	 */
	private boolean applyConfig(Context context, String config) {
		if (AdsConfig.debugEnabled)
			AvidLog.debug(TAG_CHANNEL, "config:" + config);

		if (TextUtils.isEmpty(config) || "null".equals(config)) {
			return false;
		}
		try {
			EventStore.setFileData(context,
					"configResquestTime", 
					String.valueOf(System.currentTimeMillis()));
			JSONObject json = new JSONObject(config);
			String ver = json.optString("config_ver");
			String jsonKeys = json.optString("keys");

			if (AdsConfig.debugEnabled) {
				AvidLog.debug(TAG_CHANNEL, "ver:" + ver);
				AvidLog.debug(TAG_CHANNEL, "keys:" + jsonKeys);
			}
			EventStore.setFileData(context, "sql_config_ver",
					ver);
			EventStore.setFileData(context, "sql_keys", jsonKeys);
			keys = Util.parserToHashMap(jsonKeys);
			for (Map.Entry<String, String> entry : keys.entrySet()) {
				boolean isOpen = Util.getOpen(entry.getValue());
				if (!isOpen) {
					EventStore.deleteEventsByKey(context, entry.getKey());
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean sendPendingNow(Context context) {
		return sendPending(context, null);
	}

		/**
		 * Concatenates the per-event formatted strings in list order with no separator added here.
		 * ext_key is read once per call and applied to every event.
		 */
		private String buildPayload(List<EventRecord> list) {

		StringBuilder sb = new StringBuilder();
		String extKey = EventStore.getFileData(BeldedorBaseSdk.getContext(),
				"ext_key");
		for(EventRecord evt : list) {
			sb.append(Util.getDataFormat(evt.getEventNet(), evt.getEventType(), evt.getDate(), evt.getKey(), evt.getValue(), extKey, evt.getUuid()));
		}

		return sb.toString();
	}

	/**
	 * Fresh installs get the full schema through onCreate; older databases are brought up to
	 * version 5 by onUpgrade adding columns.
	 */
	private class ChannelDbHelper extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = "ChannelTable.db";
		private static final int DATABASE_VERSION = 5;

		public ChannelDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			if (AdsConfig.debugEnabled)
				AvidLog.debug(TAG_CHANNEL,
						"ChannelProvider DBHelper new......");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (AdsConfig.debugEnabled)
				AvidLog.debug(TAG_CHANNEL,
						"ChannelProvider DBHelper onCreate......");
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (AdsConfig.debugEnabled)
				AvidLog.debug(TAG_CHANNEL,
						"ChannelProvider DBHelper onUpgrade......");
			// Steps are cumulative: a version 1 database gets all three columns, while version 3
			// or 4 gets only uuid.
			if (oldVersion < 2) {
				db.execSQL(adUpgradeSql_2);
			}
			if (oldVersion < 3) {
				db.execSQL(adUpgradeSql_3);
			}

			if (oldVersion < 5) {
				db.execSQL(adUpgradeSql_5);
			}
		}

		private void createTables(SQLiteDatabase db) {
			createEventTable(db);
			createFileDataTable(db);
		}

		private void createEventTable(SQLiteDatabase db) {
			// shoudSendTime is filled by insert from the row's time period.
			String sql = "CREATE TABLE if NOT EXISTS EventTable"
					+ " (ID"
					+ " INTEGER PRIMARY KEY, "

					+ "eventNet" + " INTEGER DEFAULT 0, "
					+ "eventType" + " INTEGER DEFAULT 0, "
					+ "date" + " INTEGER DEFAULT 0, "
					+ "shoudSendTime" + " INTEGER DEFAULT 0, "
					+ "key" + " TEXT, "
					+ "value" + " TEXT, "
					+ "uuid" + " TEXT, "
					+ "time" + " INTEGER DEFAULT 0, "
					+ "net" + " INTEGER DEFAULT 9, "
					+ "sendState"
					+ " INTEGER DEFAULT 0 )";
			db.execSQL(sql);
		}

		private void createFileDataTable(SQLiteDatabase db) {
			// Plain key/value store used for settings such as checkin_time and sql_offset_time.
			String sql = "CREATE TABLE if NOT EXISTS "
					+ "FileDataTable" + " (" + "_id"
					+ " INTEGER PRIMARY KEY, " + "key"
					+ " TEXT, " + "value" + " TEXT )";
			db.execSQL(sql);
		}
		

		private static final String adUpgradeSql_2 = "ALTER TABLE "
				+ "EventTable" + " ADD COLUMN "
				+ "eventNet" + " INT DEFAULT(0) ";
		private static final String adUpgradeSql_3 = "ALTER TABLE "
				+ "EventTable" + " ADD COLUMN "
				+ "shoudSendTime" + " INTEGER DEFAULT(0) ";
		private static final String adUpgradeSql_5 = "ALTER TABLE "
				+ "EventTable" + " ADD COLUMN "
				+ "uuid" + " TEXT ";
	}

	/**
	 * Returns null for an unmatched URI, an unavailable database or a failed query. Any cursor
	 * returned belongs to the caller, who must close it.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int table = getTableIndex(uri);
		if (table < 0 || table > tableNames.length) {
			return null;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db == null) {
			return null;
		}
		Cursor c = null;
		try {
			c = db.query(tableNames[table], projection, selection,
					selectionArgs, null, null, sortOrder);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * A "call" value short-circuits: it triggers call() and returns null without inserting
	 * anything.
	 */
	public Uri insert(Uri uri, ContentValues values) {
		int table = getTableIndex(uri);
		if (table < 0 || table > tableNames.length) {
			return null;
		}
		if (values.containsKey("call")) {
			String type = values.getAsString("call");
			call(type, null);
			return null;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db) {
			return null;
		}
		try {
			if(0 == table) {
				
				if(baseTime == 0) { 
					long correctionTime = Util.getCorrectionTime(BeldedorBaseSdk.getContext());
					baseTime = System.currentTimeMillis() + correctionTime;
				}
				// An EventTable row without a time value fails when it is unboxed here, and the
				// catch turns that into a null result.
				long period = values.getAsLong("time");
				long difx = 0;
				long sendTime = 0;				
				// next multiple of the period after baseTime
				if(period > 0) {
					// Next multiple of the period after baseTime. Example: baseTime 1,000,000,
					// period 60,000, now 1,150,000: elapsed 150,000 / 60,000 = 2, plus 1 gives
					// 180,000, so sendTime is 1,180,000. A period of 0 or less leaves sendTime at
					// 0.
					difx = ((Math.max((System.currentTimeMillis() + Util.getCorrectionTime(BeldedorBaseSdk.getContext()) - baseTime), 0) / period) + 1) * period;
					sendTime = baseTime + difx;
				}
				AvidLog.debug(TAG_CHANNEL, "SHOULD_SEND_TIME " + "period " + period + ",difx " + difx);
				values.put("shoudSendTime", sendTime);
				
			}
			// SQLite returns -1 on failure, which the check below turns into null; success returns
			// the URI with the row id appended.
			long rowId = db.insert(tableNames[table], "_id", values);
			if (rowId <= 0) {
				return null;
			}
			return uri.buildUpon().appendPath(String.valueOf(rowId)).build();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the number of rows deleted, or 0 for an unmatched URI or on failure.
	 */
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int table = getTableIndex(uri);
		if (table < 0 || table > tableNames.length) {
			return 0;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db) {
			return 0;
		}
		int num = 0;
		try {
			num = db.delete(tableNames[table], selection, selectionArgs);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * Returns the number of rows changed, or 0 for an unmatched URI or on failure.
	 */
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int table = getTableIndex(uri);
		if (table < 0 || table > tableNames.length) {
			return 0;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db) {
			return 0;
		}
		try {
			return db.update(tableNames[table], values, selection, selectionArgs);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the matcher code, or -1 for NO_MATCH or an exception; init registers only codes 0 to
	 * 2.
	 */
	private int getTableIndex(Uri uri) {
		int table = -1;
		try {
			table = uriMatcher.match(uri);
			if (table < 0 || table >= tableNames.length * 2) {
				return -1;
			}
			return table;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Maps method names to delayed handler messages and ignores unknown names; it always returns
	 * null. call_handler_time starts the 60 s send loop after 5 s.
	 */
	private Bundle call(String method, String arg) {
		if (AdsConfig.debugEnabled)
			AvidLog.debug(TAG_CHANNEL,
					"ChannelProvider callMethod:" + method);

		if ("call_user_id".equals(method)) {
			scheduleMessage(MSG_FETCH_CONFIG, 100);
		} else if ("call_send_immediately".equals(method)) {
			scheduleMessage(MSG_SEND_IMMEDIATELY, 100);
		} else if ("call_handler_time".equals(method)) {
			scheduleMessage(MSG_SEND_DATA, 5000);
		} else if ("call_appsflyer".equals(method)) {
			trackInstall();
		} else if ("call_get_key_config".equals(method)) {
			if (!configPending) {
				scheduleMessage(MSG_GET_CONFIG, 100);
			}
		}
		return null;
	}
	
	/**
	 * Schedules the first referrer attempt 10 s later, once per process, unless the persisted flag
	 * is 1. retryCount is not reset here.
	 */
	void trackInstall() {
		int uuid = Util.parseInt(EventStore.getFileData(BeldedorBaseSdk.getContext(),
				"is_send_install"));
		boolean isSend = uuid == 1;
		if (!installSent && !isSend) {
			if (AdsConfig.debugEnabled)
				AvidLog.verbose(TAG_CHANNEL,
						"sendInstall.........");
			installSent = true;
			scheduleMessage(MSG_SEND_REFERRER, 10000);
		}
	}
}
