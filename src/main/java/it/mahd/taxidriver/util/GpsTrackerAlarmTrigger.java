/*
 * Drives a repeating wake-up. Each delivered alarm schedules the next one five seconds ahead, then
 * holds a partial wake lock while the static alarmCallback runs on the receiving thread's looper.
 * scheduleExactAlarm must be called once from outside to start the chain, and cancelAlarm stops it
 * by cancelling the matching PendingIntent. Only one callback can be registered at a time, because
 * alarmCallback is a single static field.
 */
package it.mahd.taxidriver.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.Calendar;

public class GpsTrackerAlarmTrigger  extends BroadcastReceiver {

    private static final String TAG = "GpsTrackerAlarmTrigger";


    private String timeTamp = "";

    /**
     * When null, alarms keep firing and the wake lock is still taken and released, but no work is
     * done.
     */
    public static AlarmCallback alarmCallback;
    @Override
    public void onReceive(Context context, Intent intentAlarm) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Rescheduled before any work, so the next alarm is queued no matter how long the callback
        // takes.
        scheduleExactAlarm(context, alarmManager, 5);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GpsTrackerWakelock");
        // Acquire the lock
        wl.acquire();


        // The Handler uses the looper of the receiving thread, so the callback runs later, after
        // onReceive has returned; the wake lock is held until it has run.
        Handler h = new Handler();
        h.post(new Runnable() {

            @Override
            public void run() {
                if(alarmCallback != null)
                    alarmCallback.onUpdate();
                // Release the lock
                wl.release();
            }
        });

    }

    public static void scheduleExactAlarm(Context context, AlarmManager alarmManager, int interval) {
        Calendar calendar = Calendar.getInstance();


        int requestId = 0;

        // Request code 0 and this component identify the one alarm. Extras are not part of
        // PendingIntent matching, so cancelAlarm's plain Intent finds it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestId, new Intent(context, GpsTrackerAlarmTrigger.class).putExtra("interval",interval), PendingIntent.FLAG_IMMUTABLE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The trigger time is rounded down to a whole second of elapsed time: at 12,345 ms
            // with interval 5, 12,345 + 5,000 − 345 gives 17,000 ms.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval * 1000 - (SystemClock.elapsedRealtime() % 1000), pendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval * 1000 - (SystemClock.elapsedRealtime() % 1000), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval * 1000 - (SystemClock.elapsedRealtime() % 1000) , pendingIntent);
        }
    }

    public static void cancelAlarm(Context context, AlarmManager alarmManager) {
        int requestId = 0;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestId, new Intent(context, GpsTrackerAlarmTrigger.class), PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }


    public static interface AlarmCallback {
        public void onUpdate();
    }
}
