/*
 * Starts, stops and schedules the app's notifications. Ongoing notifications start through
 * OngoingNotificationService and are stopped by cancelling a posted notification, the
 * OngoingNotificationJob and an AlarmManager broadcast alarm. Daily notifications run as three
 * tagged JobManager jobs; scheduling first runs the cancel path, which clears three AlarmManager
 * service alarms and those three job tags, so jobs left by an earlier call are removed before new
 * ones are made.
 */
package com.milatia.weather.widget.radar.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.milatia.weather.widget.radar.job.DailyNotificationJob;
import com.milatia.weather.widget.radar.job.OngoingNotificationJob;
import com.milatia.weather.widget.radar.receiver.AlarmOngoingNotification;
import com.milatia.weather.widget.radar.service.AlarmService;
import com.milatia.weather.widget.radar.service.OngoingNotificationService;
import com.evernote.android.job.JobManager;

public class NotificationScheduler {

    /**
     * Request codes that tell apart the three PendingIntents aimed at AlarmService; a cancel only
     * reaches the alarm whose request code and intent match the ones it was set with.
     */
    public static final int REQUEST_CODE_ALARM_MORNING = 111;
    public static final int REQUEST_CODE_ALARM_MIDDLE = 112;
    public static final int REQUEST_CODE_ALARM_AFTERNOON = 113;
    private static final int REQUEST_CODE_ONGOING_ALARM = 102;


    public static void startOngoingNotification(Context context) {

        Intent intent = new Intent();

        OngoingNotificationService.startService(context, intent);
    }

    public static void cancelAllNotifications(Context context) {

        // Removes the notification posted under id 1122, then stops the ongoing-notification job
        // and its alarm.
        NotificationManagerCompat.from( context ).cancel( 1122 );

        OngoingNotificationJob.cancelOngoingNotification();

        cancelOngoingAlarm( context );
    }

    /*
     * Cancel Ongoing notification
     */

    private static void cancelOngoingAlarm(Context context) {

        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
            Intent intent = new Intent( context, AlarmOngoingNotification.class );
            // The broadcast PendingIntent is rebuilt with request code 102 and the
            // AlarmOngoingNotification receiver so it matches the scheduled one; exceptions thrown
            // here are only printed.
            PendingIntent alarmIntent = PendingIntent.getBroadcast( context, REQUEST_CODE_ONGOING_ALARM, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT );
            assert alarmManager != null;
            alarmManager.cancel( alarmIntent );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Schedule daily notifications
     */

    public static void scheduleDailyNotifications(Context context) {

        // Canceling scheduled notification (if any).
        NotificationScheduler.cancelScheduledNotifications( context );

        // Each job gets the same tag that cancelScheduledNotifications removes; the second
        // argument (6, 12, 18) is passed to DailyNotificationJob unchanged.
        DailyNotificationJob.scheduleDailyNotification( "job_morning_notification", 6 );
        DailyNotificationJob.scheduleDailyNotification( "job_midday_notification", 12 );
        DailyNotificationJob.scheduleDailyNotification( "job_afternoon_notification", 18 );


    }

    /*
     * Cancel scheduled notifications
     */

    public static void cancelScheduledNotifications(Context context) {

        // One intent serves all three cancels; the PendingIntents differ only by request code, so
        // each alarm set with codes 111, 112 and 113 is matched.
        Intent intent = new Intent( context, AlarmService.class );

        // Cancel Morning Notification
        AlarmManager alarmManagerMorning;
        PendingIntent alarmIntentMorning;
        alarmManagerMorning = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        alarmIntentMorning = PendingIntent.getService( context, REQUEST_CODE_ALARM_MORNING,
                intent, PendingIntent.FLAG_CANCEL_CURRENT );
        assert alarmManagerMorning != null;
        alarmManagerMorning.cancel( alarmIntentMorning );

        // Cancel Middle Notification
        AlarmManager alarmManagerMiddle;
        PendingIntent alarmIntentMiddle;
        alarmManagerMiddle = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        alarmIntentMiddle = PendingIntent.getService( context, REQUEST_CODE_ALARM_MIDDLE,
                intent, PendingIntent.FLAG_CANCEL_CURRENT );
        assert alarmManagerMiddle != null;
        alarmManagerMiddle.cancel( alarmIntentMiddle );

        // Cancel Afternoon Notification
        AlarmManager alarmManagerAfternoon;
        PendingIntent alarmIntentAfternoon;
        alarmManagerAfternoon = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        alarmIntentAfternoon = PendingIntent.getService( context, REQUEST_CODE_ALARM_AFTERNOON,
                intent, PendingIntent.FLAG_CANCEL_CURRENT );
        assert alarmManagerAfternoon != null;
        alarmManagerAfternoon.cancel( alarmIntentAfternoon );


        // Jobs are cancelled by tag after the alarms, so both kinds of daily schedule are cleared
        // in one call.
        JobManager jobManager = JobManager.instance();

        jobManager.cancelAllForTag( "job_morning_notification" );
        jobManager.cancelAllForTag( "job_midday_notification" );
        jobManager.cancelAllForTag( "job_afternoon_notification" );

    }

}
