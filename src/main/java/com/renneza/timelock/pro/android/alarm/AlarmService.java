/*
 * Keeps a single pending alarm that broadcasts to AlarmReceiver. onHandleIntent takes CREATE and
 * CANCEL intents one at a time on the service's worker thread and passes them to handleAction.
 * handleAction schedules or cancels through AlarmManager and records the date. The date is stored
 * in the "alarmservice" preferences and mirrored in cachedDate, so repeated CREATE requests for
 * the same date do not reschedule.
 */
package com.renneza.timelock.pro.android.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

public class AlarmService extends IntentService {

    /**
     * -1 marks "not loaded yet", so the first getNotificationDate call reads the preferences and
     * later calls reuse this value.
     */
    long cachedDate = -1;

    private IntentFilter actionFilter = new IntentFilter();

    public AlarmService() {
        super("AlarmService");
        actionFilter.addAction("CREATE");
        actionFilter.addAction("CANCEL");
    }

    private void handleAction(String action, long notificationDate) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent receiverIntent = new Intent(this, AlarmReceiver.class);
        // Request code 0 with the same receiver intent yields the same PendingIntent each time. As
        // a result, set replaces any earlier alarm and cancel removes it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, receiverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if ("CREATE".equals(action)) {
            // A date of 0 or less schedules nothing, and 0 is what a missing extra yields. A date
            // equal to the stored one is skipped, e.g. two CREATE requests for the same time set
            // the alarm once.
            if (notificationDate > 0) {
                if (notificationDate != getNotificationDate()) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, notificationDate, pendingIntent);
                    saveNotificationDate(notificationDate);
                }
            }
        } else if ("CANCEL".equals(action)) {
            alarmManager.cancel(pendingIntent);
            // CANCEL stores the date it was given, which is 0 when the extra is absent, so a later
            // CREATE for the previously stored date is scheduled again.
            saveNotificationDate(notificationDate);
        }
    }

    long getNotificationDate() {
        if (cachedDate < 0) {
            SharedPreferences sp = getSharedPreferences("alarmservice", MODE_PRIVATE);
            cachedDate = sp.getLong("notificationDate", 0);
        }
        return cachedDate;
    }

    void saveNotificationDate(long notificationDate) {
        cachedDate = notificationDate;
        SharedPreferences sp = getSharedPreferences("alarmservice", MODE_PRIVATE);
        // commit writes synchronously, and this runs on the IntentService worker thread.
        sp.edit().putLong("notificationDate", notificationDate).commit();
    }

    @Override
    protected void onHandleIntent(Intent i) {
        String action = i.getAction();
        long notificationDate = i.getLongExtra("notificationDate", 0);

        if (actionFilter.matchAction(action)) {
            handleAction(action, notificationDate);
        }
    }
}
