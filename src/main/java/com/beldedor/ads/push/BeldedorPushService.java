package com.beldedor.ads.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.beldedor.ads.manager.b.b;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.SpHelper;
import com.beldedor.ads.tool.TrackingHelper;

public class BeldedorPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		try {
			long lastStartTime = SpHelper.getLong(getApplicationContext(), "last_push_start_time");
			int lastPushCount = SpHelper.getInt(getApplicationContext(), "last_push_count");
			// The 24L literal makes the whole product long, so large day counts don't overflow
			// int. For example, 30 days is 2,592,000,000 ms, which is above Integer.MAX_VALUE.
			if (System.currentTimeMillis() - lastStartTime > b.a() * 24L * 60 * 60 * 1000) {
				LogHelper.i("距离记录的上次登录时间超过" + b.a() + "天，发推送消息");
				a.b(getApplicationContext());
				lastPushCount += 1;
				// The count is saved before the check below, so the limit is compared against the
				// already incremented value.
				SpHelper.putInt(getApplicationContext(), "last_push_count", lastPushCount);
				if (lastPushCount < b.c()) {
					LogHelper.i(lastPushCount + "次发送，" + b.d() + "小时后，再次发推送");
					a.a(getApplicationContext(), b.d());
				}
			} else {
				LogHelper.i("距离记录的上次登录时间不到" + b.a() + "天，24小时后再次检查");
				a.a(getApplicationContext(), 24);
			}
		} catch (Exception e) {
			LogHelper.e(e.getMessage());
			TrackingHelper.build().error("BeldedorPushService onStartCommand: " + e.getMessage());
		}
		return START_NOT_STICKY;
	}
}
