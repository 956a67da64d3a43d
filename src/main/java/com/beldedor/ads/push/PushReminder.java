/*
 * Shows the return-reminder notification, which opens the app's launcher screen when tapped, and
 * arms a one-shot alarm that starts BeldedorPushService after a given number of hours.
 */
package com.beldedor.ads.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.beldedor.ads.tool.Helper;

/**
 * Posts the return reminder and schedules BeldedorPushService.
 */
public class PushReminder {

    /**
     * Fixed ids: Android replaces a notification posted with the same id, so a new reminder takes
     * the place of one still shown instead of stacking.
     */
    private static final String CHANNEL_ID = "beldedor_push";
    private static final int NOTIFICATION_ID = 1140;

    /** Posts the reminder; tapping it opens the app. */
    public static void showReminder(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8 a notification needs a channel; this one is named from the app string
        // ad_push_channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(Helper.getResId(context, "string", "ad_push_channel")), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // An app without a launcher activity gets a reminder with no tap action.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // Icon and text come from the host app's resources named ad_push_icon and ad_push_text;
        // the title is the app's label.
        builder.setSmallIcon(Helper.getResId(context, "drawable", "ad_push_icon"))
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(context.getString(Helper.getResId(context, "string", "ad_push_text")))
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /** Starts BeldedorPushService again in the given number of hours. */
    public static void scheduleCheck(Context context, int hours) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and intent on each call reuse one PendingIntent, so a new alarm
        // replaces any earlier one.
        PendingIntent pending = PendingIntent.getService(context, 0, new Intent(context, BeldedorPushService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 60L makes the product long, so large hour counts cannot overflow int; 24 hours gives
        // 86400000 ms. RTC does not wake the device, so the alarm can fire later than set.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + hours * 60L * 60 * 1000, pending);
    }
}
