/*
 * Collects analytics events in a local SQLite database and uploads them in batches, alongside key
 * config, user ID, install report and advertising ID fetches. After create() succeeds, all network
 * work runs as numbered messages (100, 200, 300, 400, 500, 600, 900) on one HandlerThread, so
 * those steps never overlap. A connectivity receiver reads the two wait flags that the handler
 * sets when offline, and re-queues message 900 or 300 when the network returns. Events enter
 * through insert(), which stamps a scheduled send time. sendData later reads the due rows, formats
 * them with getData, posts them through HttpSender and deletes the rows that the server
 * acknowledged with "ok".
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
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorBaseSdk;
import com.beldedor.ads.tool.AdvertisingIdFetcher;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.channel.encrypt.Php2EncryptOperate;
import com.beldedor.channel.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BeldedorChannelProvider {

    private static final String TAG = "AdsChannel_Provider";

    /**
     * Filled only by create(), and only when the authority is non-empty; each match code is also
     * the index of its table in TABLE_NAMES.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int URI_EVENT = 0;
    private static final int URI_FILEDATA = 1;
    private static final int URI_TESTDATA = 2;
    private static final String[] TABLE_NAMES = {"EventTable", "FileDataTable", "TestTable"};

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile BeldedorChannelProvider sProvider;

    private Handler mHandler = null;
    private BroadcastReceiver mReceiver = null;
    private DBHelper mHelper;
    /**
     * In-memory guard, so sendInstall queues the install report at most once per process; the
     * lasting record is the is_send_install value written by sendReffer.
     */
    private boolean mIsSendInstall = false;
    /**
     * Set by sendData when it finds no network; the receiver reads it to queue message 900 once
     * connectivity returns.
     */
    private boolean mWaitNetToSendData;
    /**
     * Set when the config fetch could not run offline or is more than 24 hours old; cleared by the
     * receiver when it queues message 300.
     */
    private boolean mWaitNetToGetKeyConfig;
    private int mRefferTryCount = 0;//安装上报重试次数
    /**
     * The count is raised before the lookup, so the first failure waits CYCLE_TIME[1] (30000 ms),
     * the second 30000 ms, the third 120000 ms, and so on. When the count reaches 9 (the array
     * length), no retry is queued.
     */
    private static final Long[] CYCLE_TIME =//安装上报重试间隔（毫秒）
            {10000L, 30000L, 30000L, 120000L, 300000L, 1200000L, 3600000L, 6 * 3600000L, 24 * 3600000L};

    /**
     * Null until parseKeyConfig succeeds, then replaced as a whole by each successful parse.
     */
    private HashMap<String, String> mCacheConfigMap;
    /**
     * Anchor for the send-time grid in insert(); set on the first event insert of the process and
     * not reassigned afterwards.
     */
    private long mLastSendTime;

    /**
     * Returns the live map, not a copy, and null before any config has been parsed.
     */
    public HashMap<String, String> getCacheConfigMap() {
        return mCacheConfigMap;
    }

    private BeldedorChannelProvider() {
    }

    public static BeldedorChannelProvider getInstance() {
        if (sProvider == null) {
            synchronized (BeldedorChannelProvider.class) {
                if (sProvider == null) {
                    sProvider = new BeldedorChannelProvider();
                }
            }
        }
        return sProvider;
    }

    /**
     * Returns false without building the handler, receiver or database, so no other method here
     * has anything to work with in that case. The handler must exist before message 100 is queued,
     * and the receiver must exist before initSDK registers it.
     */
    public boolean create() {
        // 如果已经接入了单独的统计SDK，则不执行内部统计
        if (Util.analysisSdkExists()) {
            LogHelper.w("已经单独接入了统计SDK，不使用内部统计");
            return false;
        } else {
            LogHelper.w("没有单独接入统计SDK，使用内部统计");
        }
        if (Constants.sOpenLog) {
            LogUtil.d(TAG, "BeldedorChannelProvider onCreate.....");
        }
        String authority = Util.getAuthority(BeldedorBaseSdk.getContext());
        // With no authority the matcher stays empty, so validateUri gives -1 and query, insert,
        // delete and update all fail (null or 0).
        if (!TextUtils.isEmpty(authority)) {
            URI_MATCHER.addURI(authority, TABLE_NAMES[URI_EVENT], URI_EVENT);
            URI_MATCHER.addURI(authority, TABLE_NAMES[URI_FILEDATA], URI_FILEDATA);
            URI_MATCHER.addURI(authority, TABLE_NAMES[URI_TESTDATA], URI_TESTDATA);
        }
        mHelper = new DBHelper(BeldedorBaseSdk.getContext());
        createHandler();
        createReceiver();
        // Queues message 100, so initSDK runs on the handler thread about 50 ms later rather than
        // on the caller's thread.
        sendEmptyMessageDelayedP(100, 50);
        return true;
    }

    /*
     * 删除多余数据
     */
    private void delMoreUselessData(Context context) {
        int countNum = ChannelSQL.countRecord(context);
        if (Constants.sOpenLog) {
            LogUtil.i(TAG, "delMoreUselessData " + countNum);
        }

        // Trimming starts once 12000 or more records are stored; sendData applies the same limit
        // before each send.
        if (countNum >= 12000) {
            ChannelSQL.deleteMoreData(context);
        }

    }

    /**
     * Runs only as message 100 on the handler thread. A failed receiver registration is logged and
     * ignored, so the later steps still run.
     */
    private void initSDK() {
        //注册网络变化广播
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            BeldedorBaseSdk.getContext().registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //将sending状态的数据，恢复为待发送状态
        ChannelSQL.updateSendToNone(BeldedorBaseSdk.getContext());
        //获取广告信息
        sendEmptyMessageDelayedP(600, 0);
        //删除多余的记录
        delMoreUselessData(BeldedorBaseSdk.getContext());
    }

    /**
     * Removing first keeps at most one pending message per code, so a new call replaces the old
     * delay instead of stacking a second run. Does nothing while mHandler is null, that is before
     * create() or after onDestroy().
     */
    private void sendEmptyMessageDelayedP(int what, long delayMillis) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
            mHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }


    /**
     * Opens ChannelTable.db; created by create() and closed by onDestroy().
     */
    private class DBHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "ChannelTable.db";
        private static final int DATABASE_VERSION = 4;

        public DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            if (Constants.sOpenLog) {
                LogUtil.d(TAG, "ChannelProvider DBHelper new......");
            }
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            if (Constants.sOpenLog) {
                LogUtil.d(TAG, "ChannelProvider DBHelper onCreate......");
            }
            createTables(sqLiteDatabase);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            if (Constants.sOpenLog) {
                LogUtil.d(TAG, "ChannelProvider DBHelper onUpgrade......");
            }
            // The steps are cumulative: a version 1 database gets both columns, a version 2
            // database only shoudSendTime, and a version 3 database nothing.
            if (oldVersion < 2) {
                sqLiteDatabase.execSQL("ALTER TABLE EventTable ADD COLUMN eventNet INT DEFAULT(0) ");
            }
            if (oldVersion < 3) {
                sqLiteDatabase.execSQL("ALTER TABLE EventTable ADD COLUMN shoudSendTime INTEGER DEFAULT(0) ");
            }
        }

        /**
         * Builds only EventTable and FileDataTable; IF NOT EXISTS lets the call repeat without
         * error.
         */
        private void createTables(SQLiteDatabase database) {
            creatEventTabel(database);
            createFileDataTabel(database);
        }

        private void creatEventTabel(SQLiteDatabase database) {
            // shoudSendTime is written by insert() from the row's time period; net defaults to 9
            // when the inserted values omit it.
            database.execSQL("CREATE TABLE if NOT EXISTS "
                    + TABLE_NAMES[URI_EVENT]
                    + " ("
                    + "ID INTEGER PRIMARY KEY, "
                    + "eventNet INTEGER DEFAULT 0, "
                    + "eventType INTEGER DEFAULT 0, "
                    + "date INTEGER DEFAULT 0, "
                    + "shoudSendTime INTEGER DEFAULT 0, "
                    + "key TEXT, "
                    + "value TEXT, "
                    + "time INTEGER DEFAULT 0, "
                    + "net INTEGER DEFAULT 9, "
                    + "sendState INTEGER DEFAULT 0 "
                    + ")");
        }

        private void createFileDataTabel(SQLiteDatabase database) {
            // Plain key/value store; the values read and written through ChannelSQL's setFileData
            // and quryKeyConfigData calls, such as checkin_time and userId, are kept here.
            database.execSQL("CREATE TABLE if NOT EXISTS " + TABLE_NAMES[URI_FILEDATA] + " ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "key TEXT, "
                    + "value TEXT "
                    + ")");
        }

        private void createTestSendTable(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE if NOT EXISTS " + TABLE_NAMES[URI_TESTDATA] + " ("
                    + "ID INTEGER PRIMARY KEY, "
                    + "key TEXT, "
                    + "value TEXT, "
                    + "event_net INTEGER DEFAULT 0, "
                    + "event_type INTEGER DEFAULT 0, "
                    + "date INTEGER DEFAULT 0"
                    + ")");
        }

    }


    /**
     * Any exception in the handler is caught and printed, so one bad broadcast does not stop later
     * ones.
     */
    private void createReceiver() {
        try {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Constants.sOpenLog) {
                        LogUtil.d(TAG, "ChannelProvider mReceiver: " + intent.getAction());
                    }
                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        try {
                            //判断是否应该获取配置
                            if (!mWaitNetToGetKeyConfig) {
                                // Marks the config as due when the last request is more than a day
                                // (86400000 ms) old. Example: last request at T, now T + 90000000,
                                // so during = 86400000 - 90000000 = -3600000 and the flag is set.
                                // The max() keeps a clock that moved backwards from making it due,
                                // and a stored time of 0 or less never sets the flag here.
                                long currentTime = System.currentTimeMillis();
                                String requestTimeStr = ChannelSQL.quryKeyConfigData(context, "configResquestTime");
                                long lastRequestTime = Util.parseLong(requestTimeStr);
                                if (lastRequestTime > 0) {
                                    long during = 86400000L - Math.max(currentTime - lastRequestTime, 0);
                                    if (during < 0) {
                                        mWaitNetToGetKeyConfig = true;
                                    }
                                }
                            }

                            // The flags stay set while the network is down, so the first broadcast
                            // that finds a connection acts on them.
                            if (Util.isNetworkAvailable(context)) {
                                if (mWaitNetToSendData) {
                                    // if wait for get key config , it should to make a delay .
                                    boolean needDelay = mWaitNetToGetKeyConfig;
                                    // The 100 ms config fetch queued below runs before a 2000 ms
                                    // send, so that send can use freshly stored keys.
                                    sendEmptyMessageDelayedP(900, needDelay ? 2000 : 100);
                                }

                                if (mWaitNetToGetKeyConfig) {
                                    // Cleared before queuing, so later broadcasts do not queue
                                    // again; message 300 sets it back if it finds no network.
                                    mWaitNetToGetKeyConfig = false;
                                    sendEmptyMessageDelayedP(300, 100);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        } catch (Throwable e) {
            LogUtil.w("system.err", e);
            e.printStackTrace();
        }

    }

    /**
     * One thread serialises every message below; it runs until onDestroy quits its looper.
     */
    private void createHandler() {
        HandlerThread thread = new HandlerThread("ChannelProvider");
        thread.start();

        //网络子线程
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (Constants.sOpenLog) {
                        LogUtil.v(TAG, "ChannelProvider handle msg what:" + msg.what);
                    }
                    Context context = BeldedorBaseSdk.getContext();

                    switch (msg.what) {
                        case 100: {
                            //初始化
                            initSDK();
                            break;
                        }
                        case 900: {
                            //立即发送数据
                            sendData(context);
                            break;
                        }
                        // Self-rearming upload loop: after each pass it queues itself again 60 s
                        // later. callMethod with "call_handler_time" starts it after 5000 ms.
                        case 200: {
                            //定时发送数据
                            sendData(context);
                            if (Constants.sOpenLog) {
                                int countNum = ChannelSQL.countRecord(context);
                                LogUtil.v(TAG, "ChannelProvider after size left size:" + countNum);
                            }

                            sendEmptyMessageDelayedP(200, 60000L);
                            break;
                        }
                        case 300: {
                            //获取配置
                            boolean isNet = Util.isNetworkAvailable(context);
                            if (Constants.sOpenLog) {
                                LogUtil.v(TAG, "ChannelProvider GET_CONFIG isnetok:" + isNet);
                            }
                            // When online, the next fetch is queued for 24 hours later whether or
                            // not the reply parsed; when offline, the flag leaves the retry to the
                            // receiver.
                            if (isNet) {
                                String config = HttpSender.getConfig(context,
                                        ChannelS.getInstance().getProductId(context),
                                        ChannelS.getInstance().getChannelId(context));
                                parseKeyConfig(context, config);
                                sendEmptyMessageDelayedP(300, 86400000L);

                                delMoreUselessData(BeldedorBaseSdk.getContext());
                            } else {
                                mWaitNetToGetKeyConfig = true;
                            }

                            break;
                        }
                        case 400: {
                            //获取用户ID
                            LogUtil.d(TAG, "getUserId called in: " + System.currentTimeMillis());
                            String userId = ChannelSQL.quryKeyConfigData(context, "userId");
                            // Skipped once a user ID is stored; getUserId queues this message
                            // again on failure, so it keeps polling every 60 s until it succeeds.
                            if (TextUtils.isEmpty(userId)) {
                                getUserId(context);
                            }
                            break;
                        }
                        case 500: {
                            //上报安装信息
                            LogUtil.d(TAG, "haloAppsFlyer called in: " + System.currentTimeMillis());
                            // Only a failed report re-arms message 500, using the delay table; a
                            // success ends the loop.
                            boolean success = sendReffer(context);
                            if (!success) {
                                mRefferTryCount++;
                                if (mRefferTryCount < CYCLE_TIME.length) {
                                    sendEmptyMessageDelayedP(500, CYCLE_TIME[mRefferTryCount]);
                                }
                            }
                            break;
                        }
                        case 600: {
                            //获取广告信息
                            LogUtil.d(TAG, "getAdInfo called in: " + System.currentTimeMillis());
                            String advertisingId = ChannelS.getInstance().getAdvertisingId(context);
                            // getAdInfo finishes on its own thread, so this pass cannot see its
                            // result; the 60 s re-queue checks again and stops once an ID is
                            // stored.
                            if (TextUtils.isEmpty(advertisingId)) {
                                getAdInfo(context);
                                sendEmptyMessageDelayedP(600, 60 * 1000);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

    }


    /**
     * Success means the reply is exactly "ok"; it then persists is_send_install = 1, so
     * sendInstall skips the report in later processes.
     */
    private boolean sendReffer(Context context) {
        boolean success = false;

        try {
            String result = HttpSender.sendAppsflyer(context);
            if (Constants.sOpenLog) {
                LogUtil.v(TAG, "sendReffer result: " + result);
            }
            if ("ok".equals(result)) {
                ChannelSQL.setFileData(context, "is_send_install", String.valueOf(1));
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Sent through sendData, so the type-4 "_UR" event goes out with any due stored rows, and it
     * is not stored itself if that send fails.
     */
    private void sendUserResult(Context context, String result) {
        Event event = new Event();
        event.setType(4);
        event.setDate(System.currentTimeMillis());
        event.setKey("_UR");
        event.setValue(Php2EncryptOperate.encryptStr(result));
        event.setEventNet(Util.getNetwork(context));
        sendData(context, event);
    }

    /**
     * A reply with success true stores userId, sets is_new_user to "1" when statusCode is 200 and
     * "0" otherwise, then reports "success". Empty or unsuccessful replies re-queue message 400
     * after 60 s and log a "_UR" event; a JSON or network exception re-queues without that event.
     */
    @SuppressLint("NewApi")
    private void getUserId(Context context) {
        try {
            String userResult = HttpSender.getUserId(context);
            if (!TextUtils.isEmpty(userResult)) {
                JSONObject jsonObject = new JSONObject(userResult);
                if (jsonObject.getBoolean("success")) {
                    String userId = jsonObject.getString("userId");
                    ChannelS.getInstance().setUserId(context, userId);
                    String isNewUser = jsonObject.getInt("statusCode") == 200 ? "1" : "0";
                    ChannelSQL.setFileData(context, "is_new_user", isNewUser);
                    sendUserResult(context, "success");
                } else {
                    sendEmptyMessageDelayedP(400, 60000);
                    ChannelS.getInstance().onEvent(context, "_UR", "fail");
                }
            } else {
                sendEmptyMessageDelayedP(400, 60000);
                ChannelS.getInstance().onEvent(context, "_UR", "error");
            }

        } catch (Exception e) {
            e.printStackTrace();
            sendEmptyMessageDelayedP(400, 60000);
        }
    }

    /**
     * Returns false for a null or empty list. Otherwise it builds a where clause from the event
     * IDs, for example IDs 3, 7 and 9 give "ID IN ( 3,7,9 )", posts the formatted batch, and
     * deletes those rows only when the reply's content is "ok". selectArgs stays null because the
     * IDs are written into the clause.
     */
    private boolean sendAndUpdateEventStatus(Context context, long systemTime, boolean isUpdate, List<Event> eventList) {
        boolean isSend = false;
        int size = eventList == null ? 0 : eventList.size();
        if (size > 0) {
            if (Constants.sOpenLog) {
                LogUtil.v(TAG, "sendData size:" + size);
            }
            String dataInfo = getData(eventList);
            StringBuilder sb = new StringBuilder();
            String[] selectArgs = null;
            sb.append("ID").append(" IN ( ");
            String whereClause = null;

            for (int i = 0; i < size; i++) {
                //获取event
                Event event = eventList.get(i);
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(String.valueOf(event.getId()));
            }
            sb.append(" )");
            whereClause = sb.toString();
            if (Constants.sOpenLog) {
                LogUtil.i(TAG, "sendData where:" + whereClause);
            }
            int delete = 0;
            if (1 != 0) {
                String result = HttpSender.sendData(context, dataInfo);
                if (!TextUtils.isEmpty(result)) {
                    String content = null;
                    long serverTime = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        content = jsonObject.getString("content");
                        if (Constants.sOpenLog) {
                            LogUtil.i(TAG, "sendData result:" + content);
                        }
                        // isSend is set before the date is read, so a reply of "ok" without a date
                        // still deletes the rows and only skips saving the offset.
                        if ("ok".equals(content)) {
                            isSend = true;
                            serverTime = jsonObject.getLong("date");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (isSend) {
                            delete = ChannelSQL.deleteSend(context, whereClause, selectArgs);
                            if (Constants.sOpenLog) {
                                LogUtil.i(TAG, "sendData deleteSend num :" + delete);
                            }
                            long endTime = System.currentTimeMillis();
                            if (isUpdate) {
                                ChannelSQL.setFileData(context, "checkin_time", String.valueOf(endTime));
                            }
                            if (serverTime != 0) {
                                // Saved as server time minus local time; for example, server
                                // 1000500 and local 1000000 store 500, and the checkin due-check
                                // reads the correction from Util.getCorrectionTime.
                                ChannelSQL.setFileData(context, "sql_offset_time", String.valueOf(serverTime - endTime));
                            }
                        }
                    }
                }
            }
        }
        return isSend;
    }

    /**
     * Posts the event with an optional checkin event, without reading or writing EventTable rows,
     * so a failed send is not kept here. Being synchronized, it never runs at the same time as
     * sendData on this instance.
     */
    protected synchronized boolean sendDataImmediately(Context context, Event event) {
        boolean success = false;
        try {
            //判断网络是否连接
            List<Event> tmpEventList = new ArrayList<Event>();
            if (!Util.isNetworkAvailable(context)) {
                //网络不可用
                if (Constants.sOpenLog) {
                    LogUtil.i(TAG, "sendData fail, network is not available .... ");
                }
                return false;
            } else {
                //如果网络可用
                //获取系统时间
                boolean isUpdate = false;
                long offestTime = Util.getCorrectionTime(context);
                long systemTime = System.currentTimeMillis() + offestTime;
                String oldCheckinStr = ChannelSQL.quryKeyConfigData(context, "checkin_time");
                long olderTime = Util.parseLong(oldCheckinStr);
                // A checkin event is added when more than 6 hours (21600000 ms) have passed since
                // the stored checkin_time and a checkin key exists; checkin_time is only rewritten
                // after a successful send.
                if ((systemTime - olderTime) > 21600000L) {
                    String key = ChannelS.getInstance().getCheckinKey(context);
                    if (!TextUtils.isEmpty(key)) {
                        isUpdate = true;
                        long time = System.currentTimeMillis() + offestTime;
                        Event ev = new Event();
                        ev.setType(4);
                        ev.setDate(time);
                        ev.setKey(key);
                        ev.setValue(Php2EncryptOperate.encryptStr(String.valueOf(systemTime)));
                        ev.setEventNet(Util.getNetwork(context));
                        tmpEventList.add(ev);
                    }
                }
                tmpEventList.add(event);
                String dataInfo = getData(tmpEventList);
                String result = HttpSender.sendData(context, dataInfo);
                if (!TextUtils.isEmpty(result)) {
                    String content = null;
                    long serverTime = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        content = jsonObject.getString("content");
                        if ("ok".equals(content)) {
                            success = true;
                            serverTime = jsonObject.getLong("date");
                        } else {
                            success = false;
                        }
                    } catch (Exception e) {
                        LogUtil.w(TAG, "exception: " + e.getMessage());
                        success = false;
                    } finally {
                        if (success && isUpdate) {
                            long endTime = System.currentTimeMillis();
                            ChannelSQL.setFileData(context, "checkin_time", String.valueOf(endTime));
                        }

                        // serverTime is non-zero only when the content was "ok", so the offset is
                        // saved only on success.
                        if (serverTime != 0) {
                            ChannelSQL.setFileData(context, "sql_offset_time", String.valueOf(serverTime - System.currentTimeMillis()));
                        }
                    }
                    // Null or empty replies fall through to the final return with success still
                    // false.
                    return success;
                }
            }
        } catch (Throwable e) {
            LogUtil.w(TAG, e.getMessage());
        }

        return success;
    }

    /**
     * Trims the store, then sends, in one batch or more: an optional checkin event, the passed
     * event, then the due rows for the current network type. Returns true if at least one batch
     * was acknowledged.
     */
    private synchronized boolean sendData(Context context, Event event) {
        boolean isSend = false;
        try {
            if (ChannelSQL.countRecord(context) >= 12000) {
                ChannelSQL.deleteMoreData(context);
            }
            // Reset on every call and set again only when offline, so the receiver queues message
            // 900 only after a send that found no network.
            mWaitNetToSendData = false;
            //判断网络是否连接
            if (!Util.isNetworkAvailable(context)) {
                //网络不可用
                mWaitNetToSendData = true;
                if (Constants.sOpenLog) {
                    LogUtil.i(TAG, "sendData fail, wait network to be conneted .... ");
                }
                return false;
            } else {
                //如果网络可用
                if (Constants.sOpenLog) {
                    LogUtil.i(TAG, "sendData .... ");
                }
                //用于存放发送的item
                List<Event> tmpEventList = new ArrayList<Event>();
                //获取系统时间
                long offestTime = Util.getCorrectionTime(context);
                // Both the due-row query and the checkin check compare against this
                // server-corrected time, not the raw local clock.
                long systemTime = System.currentTimeMillis() + offestTime;

                int net = Util.getNetwork(context);
                //获取对应数据库中的数据
                List<Event> list = ChannelSQL.quryEventListForSending(context, systemTime, Constants.NET_STATE[net]);
                if (list == null) {
                    //如果数据库中没有待发送的数据，则new一个空的集合用来起来存放checkin数据
                    list = new LinkedList<Event>();
                }
                boolean isUpdate = false;
                String oldCheckinStr = ChannelSQL.quryKeyConfigData(context, "checkin_time");
                long olderTime = Util.parseLong(oldCheckinStr);
                if ((systemTime - olderTime) > 21600000L) {
                    String key = ChannelS.getInstance().getCheckinKey(context);
                    if (!TextUtils.isEmpty(key)) {
                        isUpdate = true;
                        long time = System.currentTimeMillis() + offestTime;
                        Event ev = new Event();
                        ev.setType(4);
                        ev.setDate(time);
                        ev.setKey(key);
                        ev.setValue(Php2EncryptOperate.encryptStr(String.valueOf(systemTime)));
                        ev.setEventNet(Util.getNetwork(context));
                        tmpEventList.add(ev);
                    }
                }

                // The passed event is not written to the database; if its batch fails, sendData
                // drops it.
                if (event != null) {
                    tmpEventList.add(event);
                }

                //遍历list集合中的每一条数据
                if (list != null && list.size() > 0) {
                    // On a failed batch the method returns at once, so the rows not yet sent stay
                    // stored for the next pass. After the first success isUpdate is cleared, so
                    // checkin_time is written only once per call.
                    int size = 0;
                    int index = 0;
                    for (Event evt : list) {
                        size += evt.countBytes();
                        index++;

                        if (Constants.sOpenLog) {
                            LogUtil.v(TAG, "sendData list key:" + evt.getKey() + " , " + evt.getValue());
                        }
                        // A batch is flushed once the running byte count reaches 131072 (128 KiB)
                        // or 512 events are queued. The row that triggers the flush is not added
                        // to either batch and is not deleted, so it stays stored for a later pass.
                        // A row that reaches 128 KiB on an empty batch forms a batch of its own.
                        if ((size >= 131072 && !tmpEventList.isEmpty()) || tmpEventList.size() >= 512) {
                            if (Constants.sOpenLog) {
                                LogUtil.i(TAG, "sendData num: " + tmpEventList.size() + ", left num:" + (list.size() - index) + ", size:" + size);
                            }

                            size = 0;
                            //发送并更新数据库
                            boolean success = sendAndUpdateEventStatus(context, systemTime, isUpdate, tmpEventList);
                            if (success) {
                                isUpdate = false;
                                isSend = true;
                                tmpEventList.clear();
                            } else {
                                return isSend;
                            }
                        } else {
                            tmpEventList.add(evt);
                        }
                    }
                }

                // Flushes whatever the loop left, including the checkin and passed events when
                // there were no due rows.
                if (tmpEventList != null && tmpEventList.size() > 0) {
                    boolean success = sendAndUpdateEventStatus(context, systemTime, isUpdate, tmpEventList);
                    if (success) {
                        isUpdate = false;
                        isSend = true;
                        tmpEventList.clear();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isSend;
    }

    /**
     * Only logs; the list is neither stored nor sent.
     */
    private synchronized void saveTestSendData(List<Event> eventList) {
        LogHelper.e("Constants.sTestSend is false");
    }

    public boolean isDebug() {
        return false;
    }

    /**
     * Synchronized, like the send methods, so the count does not run while a send is deleting
     * rows.
     */
    public synchronized int countEventData(Context context, String key) {
        return ChannelSQL.countEventRecord(context, key);
    }

    public synchronized int countSendedData(Context context, String type) {
        return ChannelSQL.countTestRecord(context, type);
    }

    /**
     * The request time is saved before parsing, so even a malformed reply counts as a fetch for
     * the receiver's 24-hour check. On success it stores config_ver and keys as raw strings, swaps
     * in the parsed map and deletes stored events whose key Util.getOpen reports as switched off.
     */
    private boolean parseKeyConfig(Context context, String config) {

        if (Constants.sOpenLog) {
            LogUtil.d(TAG, "config:" + config);
        }
        // The literal text "null", as well as empty input, is treated as no config.
        if (TextUtils.isEmpty(config) || "null".equals(config)) {
            return false;
        }
        try {
            ChannelSQL.setFileData(context, "configResquestTime", String.valueOf(System.currentTimeMillis()));

            JSONObject jsonObject = new JSONObject(config);
            String ver = jsonObject.optString("config_ver");
            String keys = jsonObject.optString("keys");
            if (Constants.sOpenLog) {
                LogUtil.d(TAG, "ver:" + ver);
                LogUtil.d(TAG, "keys:" + keys);
            }
            ChannelSQL.setFileData(context, "sql_config_ver", ver);
            ChannelSQL.setFileData(context, "sql_keys", keys);
            //将字符串转换成HashMap
            HashMap<String, String> configMap = Util.parserToHashMap(keys);
            mCacheConfigMap = configMap;

            //遍历config
            Iterator<Map.Entry<String, String>> iterator = configMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                boolean onOff = Util.getOpen(entry.getValue());
                if (!onOff) {
                    //如果没有开关打开，则删除数据
                    ChannelSQL.deleteByKey(context, entry.getKey());
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Entry point for messages 900 and 200: sends only stored rows plus any due checkin event.
     */
    private boolean sendData(Context context) {
        return sendData(context, null);
    }


    /**
     * ext_key is read once per call and passed to the formatting of every event; the formatted
     * records are joined with no separator.
     */
    private String getData(List<Event> eventList) {
        StringBuilder sb = new StringBuilder();
        String filterKey = ChannelSQL.quryKeyConfigData(BeldedorBaseSdk.getContext(), "ext_key");
        for (Event evt : eventList) {
            sb.append(Util.getDataFormat(evt.getEventNet(), evt.getType(), evt.getDate(), evt.getKey(), evt.getValue(), filterKey));
        }
        return sb.toString();
    }

    /**
     * Unknown URIs and query exceptions both give null; the caller owns the returned cursor.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int ret = validateUri(uri);
        if (ret < 0 || ret > TABLE_NAMES.length) {
            return null;
        }
        SQLiteDatabase db = mHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAMES[ret], projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public Uri insert(Uri uri, ContentValues values) {
        int ret = validateUri(uri);
        if (ret < 0 || ret > TABLE_NAMES.length) {
            return null;
        }
        // A "call" value turns the insert into a command for callMethod; no row is written and
        // null is returned.
        if (values.containsKey("call")) {
            callMethod(values.getAsString("call"), null);
            return null;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (null == db) {
            return null;
        }

        long rowID;
        try {
            if (URI_EVENT == ret) {
                if (mLastSendTime == 0) {
                    Context context = BeldedorBaseSdk.getContext();
                    long offestTime = Util.getCorrectionTime(context);
                    mLastSendTime = System.currentTimeMillis() + offestTime;
                }
                // Schedules the event on a grid of the period, anchored at mLastSendTime, at the
                // next point strictly after now. For example, with an anchor of 1000, now 1250 and
                // period 100: 250/100 = 2, plus 1 is 3, times 100 is 300, so the send time is 1300. A
                // period of 0 or less gives a send time of 0, which means as soon as possible.
                long period = values.getAsLong("time");
                long nextSendTime = 0;
                long difTime = 0;
                if (period > 0) {
                    difTime = (Math.max(System.currentTimeMillis() + Util.getCorrectionTime(BeldedorBaseSdk.getContext()) - mLastSendTime, 0) / period + 1) * period;
                    nextSendTime = mLastSendTime + difTime;
                }
                LogUtil.d(TAG, "SHOULD_SEND_TIME period " + period + ",difx " + difTime);
                values.put("shoudSendTime", nextSendTime);
            }
            // The "_id" null-column hack lets an empty values set still insert a row of defaults.
            rowID = db.insert(TABLE_NAMES[ret], "_id", values);
            if (rowID <= 0) {
                return null;
            }
            // The result is the request URI with the new row ID appended, for example
            // .../EventTable/42.
            return uri.buildUpon().appendPath(String.valueOf(rowID)).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unknown URIs, a missing database or an exception all give 0 deleted rows.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int ret = validateUri(uri);
        if (ret < 0 || ret > TABLE_NAMES.length) {
            return 0;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (null == db) {
            return 0;
        }
        try {
            return db.delete(TABLE_NAMES[ret], selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Unknown URIs, a missing database or an exception all give 0 updated rows.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int ret = validateUri(uri);
        if (ret < 0 || ret > TABLE_NAMES.length) {
            return 0;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (null == db) {
            return 0;
        }
        try {
            return db.update(TABLE_NAMES[ret], values, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Any code outside 0 to 5, including NO_MATCH (-1), becomes -1, and so does a matcher
     * exception.
     */
    private int validateUri(Uri uri) {
        int ret = -1;
        try {
            ret = URI_MATCHER.match(uri);
            if (ret < 0 || ret >= TABLE_NAMES.length * 2) {
                ret = -1;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Maps command strings to handler messages and their delays; unknown commands do nothing, the
     * second argument is not read, and the result is always null.
     */
    private Bundle callMethod(String method, String ervice_class) {
        if (Constants.sOpenLog) {
            LogUtil.d(TAG, "ChannelProvider callMethod:" + method);
        }
        if ("call_user_id".equals(method)) {
            sendEmptyMessageDelayedP(400, 100);
        } else if ("call_send_immediately".equals(method)) {
            sendEmptyMessageDelayedP(900, 100);
        } else if ("call_handler_time".equals(method)) {
            sendEmptyMessageDelayedP(200, 5000);
        } else if ("call_appsflyer".equals(method)) {
            sendInstall();
        } else if ("call_get_key_config".equals(method) && !mWaitNetToGetKeyConfig) {
            sendEmptyMessageDelayedP(300, 100);
        }
        return null;
    }

    /**
     * Queues the install report after 10 s only if this process has not queued it yet and the
     * stored is_send_install value is not 1; the retry count is not reset here.
     */
    void sendInstall() {
        int isAppInstall = Util.parseInt(ChannelSQL.quryKeyConfigData(BeldedorBaseSdk.getContext(), "is_send_install"));
        if (!mIsSendInstall && isAppInstall != 1) {
            if (Constants.sOpenLog) {
                LogUtil.v(TAG, "sendInstall.........");
            }
            mIsSendInstall = true;
            sendEmptyMessageDelayedP(500, 10000);
        }
    }

    /**
     * Runs on an AsyncTask worker, not the handler thread, and stores the advertising ID and the
     * limit-tracking flag as 1 or 0. Any exception stores -1 for the flag and leaves the ID
     * unchanged.
     */
    @SuppressLint("NewApi")
    public void getAdInfo(final Context context) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    String advertisingId = null;
                    int optOutEnabled = -1;
                    AdvertisingIdFetcher.AdInfo adInfo = AdvertisingIdFetcher.getAdvertisingIdInfo(context);
                    advertisingId = adInfo.getId();
                    optOutEnabled = adInfo.isLimitAdTrackingEnabled() ? 1 : 0;
                    LogUtil.d(TAG, "getAdInfo return in: " + System.currentTimeMillis());
                    if (Constants.sOpenLog) {
                        LogUtil.v(TAG, "getAdInfo advertisingId:" + advertisingId);
                        LogUtil.v(TAG, "getAdInfo optOutEnabled:" + optOutEnabled);
                    }
                    ChannelS.getInstance().setAdvertisingId(context, advertisingId);
                    ChannelS.getInstance().setOptOutEnabled(context, optOutEnabled);
                } catch (Exception e) {
                    LogUtil.w(TAG, "getAdInfo err:" + e);
                    ChannelS.getInstance().setOptOutEnabled(context, -1);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Requires that create() returned true. Otherwise mReceiver, mHandler and mHelper were never
     * set. Quitting the handler thread's looper drops the messages still queued, 900 and 300 too.
     */
    public void onDestroy() {
        // The receiver is registered by initSDK on message 100; if that message has not run yet,
        // unregisterReceiver throws IllegalArgumentException for an unregistered receiver.
        BeldedorBaseSdk.getContext().unregisterReceiver(mReceiver);
        mReceiver = null;
        mHandler.removeMessages(200);
        mHandler.removeMessages(600);
        mHandler.removeMessages(500);
        mHandler.removeMessages(400);
        mHandler.removeMessages(100);
        // Quitting the looper ends the HandlerThread; after mHandler is cleared,
        // sendEmptyMessageDelayedP does nothing.
        mHandler.getLooper().quit();
        mHandler = null;
        mHelper.close();
        mHelper = null;
    }

}
