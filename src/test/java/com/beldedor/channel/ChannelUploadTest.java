/*
 * Robolectric tests of the channel analytics path: events logged through TrackingHelper or
 * ChannelS are stored in the provider's event table and then uploaded to a local StubServer whose
 * AnalyticsEndpoints keep what was posted. Tests send commands to the provider with call inserts
 * and poll with waitFor until tables and endpoints reach the expected state. setUp points the
 * domestic base URL at the stub each time; tearDown turns reporting off and stops the stub. Stored
 * and uploaded values are checked after decrypting them with Php2EncryptOperate.
 */
package com.beldedor.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldedor.ads.BeldedorBaseSdk;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.channel.encrypt.Php2EncryptOperate;
import com.beldedor.stub.server.AnalyticsEndpoints;
import com.beldedor.stub.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * BeldedorBaseSdk.init runs once per JVM and Robolectric clears every looper's queue between
 * tests, so each test starts the provider's next pass itself with a "call" insert.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelUploadTest {

    private StubServer stub;
    private Context context;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        ChannelConfig.domesticBaseUrl = stub.baseUrl();
        // No Play services here: the advertising id service cannot be bound.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        BeldedorBaseSdk.init(RuntimeEnvironment.getApplication(), false);
        context = BeldedorBaseSdk.getContext();
    }

    @After
    public void tearDown() {
        BeldedorBaseSdk.setIsOpenReporting(false);
        stub.stop();
    }

    /**
     * Up to 100 rounds of one second of looper time plus 20 ms of real time; the final assert
     * fails the test if the condition still does not hold.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * Logs the key with the single param level=3, then polls until exactly one row for it is in
     * the event table.
     */
    private void logAndStore(String key) throws Exception {
        TrackingHelper.build().setKey(key).addParams(Collections.singletonMap("level", "3")).log();
        waitFor(() -> ChannelSQL.countEventRecord(context, key) == 1);
    }

    /**
     * Sends a command to the provider as an insert into the FileDataTable uri, with the command in
     * the "call" column.
     */
    private void call(String command) {
        ContentValues values = new ContentValues();
        values.put("call", command);
        BeldedorChannelProvider.getInstance().insert(Util.getUri(context, "FileDataTable"), values);
    }

    /**
     * Scans the posted records while holding the shared list's lock and returns the first whose
     * key matches, or null if none does.
     */
    private static JSONObject record(String key) throws Exception {
        synchronized (AnalyticsEndpoints.RECORDS) {
            for (JSONObject record : AnalyticsEndpoints.RECORDS) {
                if (key.equals(record.getString("key"))) {
                    return record;
                }
            }
        }
        return null;
    }

    @Test
    public void loggedEventIsUploadedLeavesTheTableAndIsPosted() throws Exception {
        // With reporting on, the event is expected in AnalyticsEndpoints.EVENTS as well as in the
        // upload.
        BeldedorBaseSdk.setIsOpenReporting(true);
        logAndStore("CH_UPLOAD");
        call("call_send_immediately");
        waitFor(() -> ChannelSQL.countEventRecord(context, "CH_UPLOAD") == 0 && !AnalyticsEndpoints.EVENTS.isEmpty());
        // The uploaded value is encrypted; decrypted, it is a JSON array whose first object holds
        // the params, here level "3".
        String value = Php2EncryptOperate.deencryptByte(record("CH_UPLOAD").getString("value"));
        assertEquals("3", new JSONArray(value).getJSONObject(0).getString("level"));
        // Each posted event is a map whose "__act" entry carries the event key beside its params.
        assertEquals("CH_UPLOAD", AnalyticsEndpoints.EVENTS.get(0).get("__act"));
        assertEquals("3", AnalyticsEndpoints.EVENTS.get(0).get("level"));
    }

    @Test
    public void failedUploadKeepsRowsAndSwitchedOffKeyDeletesThem() throws Exception {
        // The stub now rejects uploads, so after the attempt the row must still be in the table.
        AnalyticsEndpoints.failUploads = true;
        logAndStore("CH_KEEP");
        call("call_send_immediately");
        // Waits until an upload body mentions CH_KEEP, which proves that an attempt was made
        // before the count is checked.
        waitFor(() -> stub.received("/analysis/upload").stream().anyMatch(r -> r.body.contains("CH_KEEP")));
        assertEquals(1, ChannelSQL.countEventRecord(context, "CH_KEEP"));

        // A key config value of 0 switches the key off; fetching the config then removes its
        // stored rows, and since every upload failed no record was kept.
        AnalyticsEndpoints.KEYS.put("CH_KEEP", 0);
        call("call_get_key_config");
        waitFor(() -> ChannelSQL.countEventRecord(context, "CH_KEEP") == 0);
        assertTrue(AnalyticsEndpoints.RECORDS.isEmpty());
    }

    @Test
    public void eventOver128KiBIsUploadedInABatchOfItsOwn() throws Exception {
        // Empties the event table, so the batch sent below holds only the big event.
        BeldedorChannelProvider.getInstance().delete(Util.getUri(context, "EventTable"), null, null);
        // 32768 three-byte characters, the longest value allowed: over 128 KiB once encoded.
        ChannelS.getInstance().onEvent(context, "CH_BIG", new String(new char[32768]).replace('\0', '\u4e2d'));
        waitFor(() -> ChannelSQL.countEventRecord(context, "CH_BIG") == 1);
        call("call_send_immediately");
        // The row leaves the table only once the oversized batch has been uploaded.
        waitFor(() -> ChannelSQL.countEventRecord(context, "CH_BIG") == 0);
    }

    @Test
    public void immediateSendsKeepTheServerClockOffset() throws Exception {
        // A server whose clock runs 100 s ahead of this one.
        stub.handle("/ahead/analysis/upload", request -> new JSONObject().put("content", "ok")
                .put("date", System.currentTimeMillis() + 100000).toString());
        // Later sends go to the "/ahead" handler, whose reply carries a date 100 s ahead.
        ChannelConfig.domesticBaseUrl = stub.baseUrl() + "/ahead";
        // Two sends: the offset must be about 100 s after each, and the 5000 delta accepts 95000
        // to 105000 ms.
        for (int i = 0; i < 2; i++) {
            Event event = new Event();
            event.setKey("CH_NOW");
            assertTrue(BeldedorChannelProvider.getInstance().sendDataImmediately(context, event));
            assertEquals(100000.0, Util.getCorrectionTime(context), 5000.0);
        }
    }

    @Test
    public void dailyCounterCounts() {
        // Round trip of a non-ASCII string through encryptStr and deencryptByte.
        assertEquals("été 42", Php2EncryptOperate.deencryptByte(Php2EncryptOperate.encryptStr("été 42")));
        // Three count events for one key leave one row whose decrypted value is "3", not three
        // separate rows.
        for (int i = 0; i < 3; i++) {
            ChannelS.getInstance().onCountEvent(context, "CH_COUNT");
        }
        Cursor cursor = BeldedorChannelProvider.getInstance().query(Util.getUri(context, "EventTable"),
                new String[]{"value"}, "key=?", new String[]{"CH_COUNT"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("3", Php2EncryptOperate.deencryptByte(cursor.getString(0)));
        cursor.close();
    }
}
