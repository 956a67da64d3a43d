/*
 * Tests the reminder logic of BeldedorPushService. The start helper writes the last open time and
 * the reminder count to SpHelper, runs one start command and returns the next scheduled alarm.
 * With pushHours at 6, the cases check that a four-day absence posts a reminder, raises the count
 * and schedules the next run in 6 hours. A one-day absence posts nothing and checks again in 24
 * hours, and a count of 2 posts a reminder but schedules nothing.
 */
package com.beldedor.ads.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.beldedor.ads.manager.settings.PushSettings;
import com.beldedor.ads.tool.SpHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BeldedorPushServiceTest {

    /**
     * One day in milliseconds, 86,400,000; DAY / 4 is 6 hours.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A static setting, set again before each test so the 6-hour spacing holds.
        PushSettings.pushHours = 6;
    }

    private int notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /**
     * Runs the service once and returns the next alarm, or null when none was scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm start(long lastOpen, int count) {
        SpHelper.putLong(context, "last_push_start_time", lastOpen);
        SpHelper.putInt(context, "last_push_count", count);
        Robolectric.buildService(BeldedorPushService.class).create().startCommand(0, 1);
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void awayLongerThanTheLimitRemindsAndSchedulesTheNextReminder() {
        long now = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = start(now - 4 * DAY, 0);
        assertEquals(1, notifications());
        assertEquals(1, SpHelper.getInt(context, "last_push_count"));
        assertNotNull(alarm);
        // now + DAY / 4 is 6 hours ahead, matching pushHours; the 60-second tolerance covers the
        // time between now and the service run.
        assertEquals(now + DAY / 4, alarm.getTriggerAtMs(), 60000);
    }

    @Test
    public void aRecentOpenOnlyChecksAgainIn24Hours() {
        long now = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = start(now - DAY, 0);
        assertEquals(0, notifications());
        // A one-day absence schedules a check a full day ahead without a notification.
        assertEquals(now + DAY, alarm.getTriggerAtMs(), 60000);
    }

    @Test
    public void theCountStopsTheReminders() {
        ShadowAlarmManager.ScheduledAlarm alarm = start(System.currentTimeMillis() - 4 * DAY, 2);
        assertEquals(1, notifications());
        // With count 2, one reminder is still posted, but no further alarm is scheduled.
        assertNull(alarm);
    }
}
