/*
 * Static helpers over BeldedorChannelProvider for three tables: EventTable holds queued events
 * with their type, date, schedule, network and send state, FileDataTable holds key/value settings,
 * and TestTable is only counted by key. Most methods catch their own exceptions and return false,
 * 0, null or "" instead of throwing, so callers treat failure the same as finding nothing. Daily
 * counters are stored as encrypted numbers and are incremented by a read followed by an insert or
 * update under the class lock.
 */
package com.beldedor.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.beldedor.channel.encrypt.Php2EncryptOperate;
import com.beldedor.channel.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelSQL {

	private static final String TAG = "AdsChannel_SQL";

	static boolean updateSendToNone(Context context) {
		// Moves every row whose sendState is 1 back to 0, and reports whether any row changed.
		return updateSendState(context, "sendState" + "=" + 1,
				null, 0);
	}

	/**
	 * Sets sendState on the matched rows. Returns true only if at least one row changed.
	 */
	static boolean updateSendState(Context context, String selection, String[] selectionArgs,
			int sendState) {

		try {
			ContentValues values = new ContentValues();
			values.put("sendState", sendState);
			int rows = BeldedorChannelProvider.getInstance().update(
					Util.getUri(context, "EventTable"), values, selection, selectionArgs);
			if (Constants.sOpenLog) {
				LogUtil.i(TAG, "updateSendState rows " + rows);
			}
			if (rows > 0) {
				return true;
			} else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	static List<Event> quryEventListForSending(Context context, long now, int network) {

		Cursor cur = null;
		try {
			// ORDER BY and LIMIT are placed inside the selection string. Rows qualify when
			// shoudSendTime is null or not later than now and net is at least the given level; the
			// oldest 1024 by date are returned.
			String selection = "(shoudSendTime IS NULL OR shoudSendTime"
					+ "<=" + String.valueOf(now) + ") AND " + "net" + ">=" + network
					+ " ORDER BY date ASC limit 0," + 1024;
			cur = BeldedorChannelProvider.getInstance().query(
					Util.getUri(context, "EventTable"), null, selection, null, null);

			int count = cur == null ? 0 : cur.getCount();
			if (Constants.sOpenLog) {
				LogUtil.v(TAG, "getEventListCur query: " + count);
			}
			// Returns null both when nothing matches and on an error, so callers never receive an
			// empty list.
			if (count == 0) {
				return null;
			}
			List<Event> list = new ArrayList<Event>();
			while (cur.moveToNext()) {
				Event event = new Event();
				event.setId(cur.getInt(cur.getColumnIndex("ID")));
				event.setType(cur.getInt(cur.getColumnIndex("eventType")));
				event.setDate(cur.getLong(cur.getColumnIndex("date")));
				event.setKey(cur.getString(cur.getColumnIndex("key")));
				event.setValue(cur.getString(cur.getColumnIndex("value")));
				event.setTime(cur.getLong(cur.getColumnIndex("time")));
				event.setNet(cur.getInt(cur.getColumnIndex("net")));
				event.setEventNet(cur.getInt(cur.getColumnIndex("eventNet")));
				list.add(event);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return null;
	}
	

	
	static void insertEvent(Context context, long date, String key, String value, long timeM,
			int type, int net) {
		try {
			ContentValues values = new ContentValues();
			values.put("eventType", type);
			values.put("date", date);
			values.put("key", key);
			values.put("value", value);
			values.put("time", timeM);
			values.put("net", net);
			// eventNet records the network at insert time, while net holds the network level
			// passed by the caller and compared in quryEventListForSending.
			values.put("eventNet", Util.getNetwork(context));
			if (Constants.sOpenLog) {
				StringBuilder sb = new StringBuilder();
				sb.append("insertEvent: type=")
						.append(type)
						.append(", date=")
						.append(date)
						.append(", key=")
						.append(key)
						.append(", value=")
						.append(value)
						.append(", send_time=")
						.append(timeM)
						.append(", should_send_time=")
						.append(timeM)
						.append(", send_net=")
						.append(net)
						.append(", event_net=")
						.append(Util.getNetwork(context));
				LogUtil.v(TAG, sb.toString());
			}
			BeldedorChannelProvider.getInstance().insert(
					Util.getUri(context, "EventTable"), values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the value of every row with this key and date; addCount uses it to store the new
	 * count.
	 */
	private static void updateEvent(Context context, long date, final String key, final String value) {
		try {
			ContentValues values = new ContentValues();
			values.put("value", value);
			BeldedorChannelProvider.getInstance().update(Util.getUri(context, "EventTable"), values,
					"key" + "=? AND " + "date" + "=?",
					new String[] { key, String.valueOf(date) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * synchronized so that two increments in this process cannot read the same count. Example: a
	 * stored count of 2 becomes 3 and is updated in place; with no row the count is 1, and a type
	 * 6 row with net 9 and a time of 86400000 ms, one day, is inserted.
	 */
	static synchronized void addCount(Context context, final String key, long date) {
		int count = getEventCount(context, key, date) + 1;
		String value = Php2EncryptOperate.encryptStr(String.valueOf(count));
		if (count == 1) {
			insertEvent(context, date, key, value, 86400000L,
					6, 9);
		} else {
			updateEvent(context, date, key, value);
		}
	}

	/**
	 * Yields 0 when no row matches, the cursor is null, or decryption or parsing fails; only the
	 * first matching row is read.
	 */
	private static int getEventCount(Context context, final String key, long date) {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = BeldedorChannelProvider.getInstance().query(
					Util.getUri(context, "EventTable"),
					new String[] { "value" },
					"key" + "=? AND " + "date" + "=?",
					new String[] { key, String.valueOf(date) }, null);
			if (null != cursor && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) { // 只取首个记录
					String value = Php2EncryptOperate.deencryptByte(cursor.getString(cursor
							.getColumnIndex("value")));
					try {
						count = Util.parseInt(value);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Upsert: it updates the row with this key, and inserts a new one only when no row changed.
	 * Errors are swallowed, so the write may be lost silently.
	 */
	static void setFileData(Context context, final String key, final String value) {
		try {
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);

			Uri uri = Util.getUri(context, "FileDataTable");

			int row = BeldedorChannelProvider.getInstance().update(uri, values, "key" + "=?",
					new String[] { key });
			if (Constants.sOpenLog) {
				LogUtil.v(TAG, "setFileData try to update:" + key + ", row = " + row);
			}

			// 更新失败，则插入
			if (row <= 0) {
				BeldedorChannelProvider.getInstance().insert(uri, values);
				if (Constants.sOpenLog) {
					LogUtil.v(TAG, "setFileData try to insert value:" + value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives null when the cursor is null or has no rows, "" on an exception or when the first row
	 * cannot be reached, and otherwise the stored value, which may itself be null; callers test
	 * the result with TextUtils.isEmpty.
	 */
	public static String quryKeyConfigData(Context context, final String key) {

		Cursor cursor = null;
		try {
			cursor = BeldedorChannelProvider.getInstance().query(
					Util.getUri(context, "FileDataTable"),
					new String[] { "value" }, "key" + "=?",
					new String[] { String.valueOf(key) }, null);

			if (null == cursor || cursor.getCount() == 0) {
				return null;
			}

			if (!cursor.moveToFirst()) {
				return "";
			}
			return cursor.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns true whenever the provider did not throw, even if no row was deleted.
	 */
	static boolean deleteByKey(Context context, String key) {

		try {
			BeldedorChannelProvider.getInstance().delete(Util.getUri(context, "EventTable"),
					"key" + "=?", new String[] { key });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the number of deleted rows, or 0 on error.
	 */
	static int deleteSend(Context context, String selection, String[] selectionArgs) {

		int count = 0;
		try {
			count = BeldedorChannelProvider.getInstance().delete(Util.getUri(context, "EventTable"),
					selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Counts every EventTable row with no filter; any error gives 0.
	 */
	static int countRecord(Context context) {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = BeldedorChannelProvider.getInstance().query(
					Util.getUri(context, "EventTable"),
					new String[] { "COUNT(*) AS r_count" }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
				if (Constants.sOpenLog) {
					LogUtil.v(TAG, "countRecord count:" + count);
				}
			}
		} catch (Exception e) {
			LogUtil.w(TAG, "countRecord exception:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Deletes the oldest events of types 3, 4 and 5, in batches of 500 IDs.
	 */
	static boolean deleteMoreData(Context context) {

		Cursor cur = null;
		try {
			// Limits one pass to the 3000 oldest rows of these types.
			String selection = "eventType" + "=? OR " + "eventType" + "=? OR "
					+ "eventType" + "=?" + " ORDER BY " + "date" + " ASC limit 0,"
					+ 3000;
			cur = BeldedorChannelProvider.getInstance().query(
					Util.getUri(context, "EventTable"), null, selection,
					new String[] { String.valueOf(3),
							String.valueOf(4), String.valueOf(5) },
					null);

			if (cur == null || cur.getCount() == 0) {
				return false;
			}
			List<String> ids = new ArrayList<String>();
			int max = 500;
			while (cur.moveToNext()) {
				ids.add(String.valueOf(cur.getInt(cur.getColumnIndex("ID"))));
				// Flushes every 500 IDs: 1201 matching rows give deletes of 500 and 500 here, then
				// 201 after the loop.
				if (ids.size() > 0 && ids.size() % max == 0) {
					deleteByIds(context, ids.toArray(new String[ids.size()]));
					ids.clear();
				}
			}

			if (!ids.isEmpty()) {
				deleteByIds(context, ids.toArray(new String[ids.size()]));
				ids.clear();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
		} finally {
			if (null != cur) {
				cur.close();
			}
		}
		return false;
	}

	/**
	 * Builds a clause such as "ID IN ( 7,9,12 )" from the numeric ids; it does not catch, so
	 * errors reach the caller's try block.
	 */
	private static void deleteByIds(Context context, String[] ids) {
		StringBuilder selection = new StringBuilder();
		selection.append("ID").append(" IN ( ");
		for (int i = 0; i < ids.length; i++) {
			if (i != 0) {
				selection.append(",");
			}
			selection.append(ids[i]);
		}
		selection.append(" )");
		BeldedorChannelProvider.getInstance().delete(Util.getUri(context, "EventTable"),
				selection.toString(), null);
	}
	
	/**
	 * Counts TestTable rows with this key; any error gives 0.
	 */
	static int countTestRecord(Context context, String key) {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = BeldedorChannelProvider.getInstance().query(
					Util.getUri(context, "TestTable"),
					new String[] { "COUNT(*) AS r_count" }, "key=?", new String[]{key}, null);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Counts EventTable rows with this key; any error gives 0.
	 */
	static int countEventRecord(Context context, String key) {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = BeldedorChannelProvider.getInstance().query(
					Util.getUri(context, "EventTable"),
					new String[] { "COUNT(*) AS r_count" }, "key=?", new String[]{key}, null);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}


}
