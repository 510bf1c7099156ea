/*
 * Schedules and handles two daily study reminders. setAlarm computes the next occurrence of the
 * hour and minute stored in Setting for an alarm code. It registers a one-shot wake-up broadcast
 * back to this receiver, carrying the code as an extra. onReceive then re-registers the same code
 * for the following day, counts due cards across all decks and, if any are due, posts a
 * notification, plays a sound and holds a wake lock for ten seconds. A code whose alarm is no
 * longer active in Setting is cancelled instead of rescheduled, which ends its daily chain.
 */
package ir.sybevio.leitner.alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import ir.sybevio.leitner.DBAdapter;
import ir.sybevio.leitner.R;
import ir.sybevio.leitner.actvities.MainActivity;
import ir.sybevio.leitner.extra.Setting;
import ir.sybevio.leitner.obj_adapter.Deck;

import java.util.Calendar;
import java.util.List;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
    /**
     * Each code is both the key Setting uses for an alarm's time and active flag and the
     * PendingIntent request code, which keeps the two alarms' pending intents apart.
     */
    final public static int AlaramCode1 = 100878;
    final public static int AlaramCode2 = 131272;
    final public static String ONE_TIME = "EsfanduneTimer";


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("LEEBA_ESFANDUNE", "in OnReceive ONE_TIME");

        if (intent.hasExtra("AlarmCode")) {
            int alarmCode = intent.getExtras().getInt("AlarmCode");
            // Rescheduling comes before the card count, so the chain continues for the next day
            // even when nothing is due.
            if (Setting.getInstance().isActiveAlarm(alarmCode)) {
                setAlarm(alarmCode, context); // reschedule for the next occurrence
                int cardrdy = CountAllstdCardCnd(new DBAdapter(context));
                // No notification, no wake lock and no sound when no card is due.
                if (cardrdy > 0) {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentText(cardrdy + " کارت آماده مطالعه است.")
                                    .setContentTitle("جعبه لایتنر دلفین");


                    // Creates an Intent for the Activity
                    Intent notifyIntent = new Intent(context, MainActivity.class);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    // Adds the back stack for the Intent
                    stackBuilder.addParentStack(MainActivity.class);
                    // Adds the Intent to the top of the stack
                    stackBuilder.addNextIntent(notifyIntent);
                    // Gets a PendingIntent containing the entire back stack
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    0,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );

                    mBuilder.setContentIntent(resultPendingIntent);
                    mBuilder.setAutoCancel(true);

                    // The fixed notification id 9011 makes a later reminder replace one still
                    // shown rather than stack beside it.
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Builds the notification and issues it.
                    mNotificationManager.notify(9011, mBuilder.build());
                    // The Handler is created on the main thread where onReceive runs, so the wake
                    // lock is released there 10000 ms after the sound starts.
                    WakeLocker.acquire(context);
                    final MediaPlayer mp = MediaPlayer.create(context, R.raw.not);
                    mp.start();

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WakeLocker.release();

                        }
                    }, 10000);
                }
            } else {
                // Matching ignores intent extras, so the same component and request code find the
                // pending intent setAlarm made even without the AlarmCode extra.
                cancelAlarm(alarmCode, context);
            }
        } else {
            // Reached when the broadcast carries no AlarmCode extra, so there is no alarm to
            // reschedule or cancel.
            Toast.makeText(context, "خطای ۱۳۱۲۷۲:\n آلارم منیجر،اینتنت اکثترا خالیست.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * An unrecognised code leaves hour and minute at zero and is scheduled for midnight. Example:
     * at 21:00 with an alarm of 08:30, today's 08:30 has passed and the alarm is set for 08:30
     * tomorrow. An alarm equal to the current second also rolls over, because the test uses <=.
     */
    public void setAlarm(int AlarmCode, Context c) {
        int hourOfDay = 0;
        int minute = 0;
        if (AlarmCode == AlaramCode1) {
            int clock[] = Setting.getInstance().getAlarm1();
            hourOfDay = clock[0];
            minute = clock[1];
        } else if (AlarmCode == AlaramCode2) {
            int clock[] = Setting.getInstance().getAlarm2();
            hourOfDay = clock[0];
            minute = clock[1];
        }

        Calendar calNow = Calendar.getInstance();
        Calendar calSet = (Calendar) calNow.clone();

        calSet.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calSet.set(Calendar.MINUTE, minute);
        calSet.set(Calendar.SECOND, 0);
        calSet.set(Calendar.MILLISECOND, 0);

        if (calSet.compareTo(calNow) <= 0) {
            //Today Set time passed, count to tomorrow
            calSet.add(Calendar.DATE, 1);
        }
        Intent intent1 = new Intent(c, AlarmManagerBroadcastReceiver.class);
        intent1.putExtra("AlarmCode", AlarmCode);
        // Using the alarm code as request code with FLAG_UPDATE_CURRENT reuses that alarm's
        // pending intent, so calling setAlarm again replaces the earlier schedule instead of
        // adding a second one.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(c, AlarmCode, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am =
                (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // set fires only once, which is why onReceive reschedules on every firing.
        am.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pendingIntent);
    }

    public void cancelAlarm(int alarmcode, Context c) {
        Intent intent = new Intent(c, AlarmManagerBroadcastReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(c, alarmcode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmmng = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        alarmmng.cancel(sender);
    }

    /**
     * Opens the database, adds up the due-card count MainActivity reports for each deck, then
     * closes it. With no decks the result is zero.
     */
    private int CountAllstdCardCnd(DBAdapter db) {
        db.open();
        List<Deck> dks = db.getAllDecks();
        int cntCards = 0;
        for (int i = 0; i < dks.size(); i++) {
            Deck thisDk = dks.get(i);
            cntCards += MainActivity.getAllNeedReedCard(db, thisDk);
        }
        db.close();
        return cntCards;
    }
}
