/*
 * Calls AlarmManagerBroadcastReceiver and BootCompletedBroadcastReceiver directly and checks what
 * they leave in Robolectric's alarm, notification, power, toast and media shadows. With a due card
 * in the database, an "AlarmCode" of 100878 must reschedule that alarm at Setting's alarm 1 time.
 * It must also post notification 9011, hold a wake lock that is released within 10 s, and play
 * R.raw.not. The second test covers a switched-off code, a run with no due cards, an intent
 * without a code, and the boot receiver. players gathers each shadow media player created.
 */
package ir.sybevio.leitner;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ir.sybevio.leitner.actvities.MainActivity;
import ir.sybevio.leitner.alarm.AlarmManagerBroadcastReceiver;
import ir.sybevio.leitner.alarm.BootCompletedBroadcastReceiver;
import ir.sybevio.leitner.extra.Setting;
import ir.sybevio.leitner.obj_adapter.Card;
import ir.sybevio.leitner.obj_adapter.Deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the study reminder's broadcast, and the boot receiver that schedules the alarms. */
@RunWith(RobolectricTestRunner.class)
public class JobStudyReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener set in mediaInfo; the second test expects it to stay empty.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * Runs before each test, so each test's players are registered before any receiver runs.
     */
    @Before
    public void mediaInfo() {
        // R.raw.not plays with the notification; Robolectric's player needs to be told its length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void dueCardsPostTheNotificationAndTheAlarmIsRescheduled() {
        DBAdapter db = new DBAdapter(app);
        Deck deck = new Deck();
        deck.title = "جعبه";
        deck.lastSee = "نداشتید";
        Card card = Card.newCard();
        card.frontText = "book";
        card.backText = "کتاب";
        // A past date makes this the one due card counted in the notification text.
        card.nextStudy = "2020/01/01";
        db.open();
        card.deckID = (int) db.insertDeck(deck);
        db.insertCard(card);
        db.close();
        // The reschedule reads this time, so it must be stored before onReceive.
        Setting.getInstance().setAlarm1(6, 45);

        // The intent carries only the AlarmCode extra; the receiver works out everything else from
        // the database and Setting.
        new AlarmManagerBroadcastReceiver().onReceive(app, new Intent().putExtra("AlarmCode", 100878));

        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm(100878);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(9011);
        // The leading 1 is the count of due cards.
        assertEquals("1 کارت آماده مطالعه است.", shadowOf(n).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The wake lock is held right after onReceive and released only after the looper has run
        // for 10 s.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(R.raw.not, players.get(0).getSourceResId());
        assertTrue(players.get(0).isReallyPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void switchedOffAlarmIsCancelledNoCodeToastsAndBootSchedulesTheOnesOn() {
        AlarmManagerBroadcastReceiver receiver = new AlarmManagerBroadcastReceiver();
        // Scheduling 131272 first means a later empty alarm list shows that receiving a
        // switched-off code cancelled it.
        receiver.setAlarm(131272, app);
        Setting.getInstance().ActiveAlarm(false, 131272);
        receiver.onReceive(app, new Intent().putExtra("AlarmCode", 131272));
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());

        // no deck has a due card: the alarm is rescheduled but nothing is posted
        receiver.onReceive(app, new Intent().putExtra("AlarmCode", 100878));
        onlyAlarm(100878);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(9011));

        // An intent with no AlarmCode extra produces only the toast checked below.
        receiver.onReceive(app, new Intent());
        assertEquals("خطای ۱۳۱۲۷۲:\n آلارم منیجر،اینتنت اکثترا خالیست.", ShadowToast.getTextOfLatestToast());
        // no notification, no sound
        assertTrue(players.isEmpty());

        // After 100878 is cancelled, the boot receiver must schedule it again, and only it, since
        // 131272 is switched off in Setting.
        receiver.cancelAlarm(100878, app);
        new BootCompletedBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        onlyAlarm(100878);
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Fails unless exactly one alarm is scheduled and its PendingIntent's request code matches.
     */
    private ShadowAlarmManager.ScheduledAlarm onlyAlarm(int code) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager().getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(code, shadowOf(alarms.get(0).operation).getRequestCode());
        return alarms.get(0);
    }
}
