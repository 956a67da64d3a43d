/*
 * Decides, on each start, whether to show a push reminder from a stored last-start time and
 * reminder count, then reschedules the next check through PushReminder.scheduleCheck.
 */
package com.beldedor.ads.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.beldedor.ads.manager.settings.PushSettings;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.SpHelper;
import com.beldedor.ads.tool.TrackingHelper;

public class BeldedorPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		try {
			long lastStartTime = SpHelper.getLong(getApplicationContext(), "last_push_start_time");
			int lastPushCount = SpHelper.getInt(getApplicationContext(), "last_push_count");
			// The 24L makes the product long, avoiding int overflow; for example, 3 days gives
			// 259,200,000 ms.
			if (System.currentTimeMillis() - lastStartTime > PushSettings.getPushDays() * 24L * 60 * 60 * 1000) {
				LogHelper.i("距离记录的上次登录时间超过" + PushSettings.getPushDays() + "天，发推送消息");
				PushReminder.showReminder(getApplicationContext());
				lastPushCount += 1;
				SpHelper.putInt(getApplicationContext(), "last_push_count", lastPushCount);
				// Once the count reaches getPushTimes, this branch schedules no further check.
				if (lastPushCount < PushSettings.getPushTimes()) {
					LogHelper.i(lastPushCount + "次发送，" + PushSettings.getPushHours() + "小时后，再次发推送");
					PushReminder.scheduleCheck(getApplicationContext(), PushSettings.getPushHours());
				}
			} else {
				LogHelper.i("距离记录的上次登录时间不到" + PushSettings.getPushDays() + "天，24小时后再次检查");
				PushReminder.scheduleCheck(getApplicationContext(), 24);
			}
		} catch (Exception e) {
			LogHelper.e(e.getMessage());
			TrackingHelper.build().error("BeldedorPushService onStartCommand: " + e.getMessage());
		}
		// The system won't recreate this service after killing it.
		return START_NOT_STICKY;
	}
}
