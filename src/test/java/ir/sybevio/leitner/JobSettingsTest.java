/*
 * Drives MainActivity's settings dialog end to end, reading and writing the shared Setting
 * singleton. The test sets the daily new-card count, opens the dialog through the options menu
 * item, checks the stored values the controls show, then changes each control. Alarm 1 is set
 * through the TimePickerDialog that its button opens. After the Setting getters are checked, the
 * dialog's positive action must recreate the activity with a red primary colour and exactly one
 * alarm, at 7:30.
 */
package ir.sybevio.leitner;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import ir.sybevio.leitner.actvities.MainActivity;
import ir.sybevio.leitner.extra.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: the menu item opens the settings dialog with the stored values, each control writes its
 * setting, and closing recreates MainActivity in the chosen theme with its alarms set or cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class JobSettingsTest {

    @Test
    public void settingsDialogWritesEachSettingAndClosingRecreates() {
        // Set before launch so the dialog shows 1; the other expected starting values (progress 5,
        // rd_rand and chk_alaram2 checked) are what a fresh Setting holds.
        Setting.getInstance().setNumberOfEveryDayNewCard(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The item is taken from the shadow's options menu and passed straight to
        // onOptionsItemSelected; the idle that follows lets the dialog show.
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.m_setting));
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        // the stored values
        SeekBar seek = (SeekBar) dialog.findViewById(R.id.font_size);
        assertEquals(5, seek.getProgress());
        assertTrue(((CompoundButton) dialog.findViewById(R.id.rd_rand)).isChecked());
        TextView number = (TextView) dialog.findViewById(R.id.numberofnewcard);
        assertEquals("1", number.getText().toString());
        assertTrue(((CompoundButton) dialog.findViewById(R.id.chk_alaram2)).isChecked());

        // each control
        seek.setProgress(10);
        dialog.findViewById(R.id.rd_ghad).performClick();
        dialog.findViewById(R.id.rd_newcard_rand).performClick();
        dialog.findViewById(R.id.rd_seemode_rand).performClick();
        // At 1, the minus button leaves the count at 1, so it does not go below one; plus then
        // makes it 2, as checked later.
        dialog.findViewById(R.id.mines).performClick();
        assertEquals("1", number.getText().toString());
        dialog.findViewById(R.id.plus).performClick();
        // Unchecks alarm 2; afterwards isActiveAlarm(131272) must be false.
        dialog.findViewById(R.id.chk_alaram2).performClick();
        dialog.findViewById(R.id.s_red).performClick();
        dialog.findViewById(R.id.btn_alarm1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is now the time picker opened by btn_alarm1, not the settings dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Setting s = Setting.getInstance();
        assertEquals(30, s.getFontSize());
        assertEquals(0, s.getReadMode());
        assertEquals(1, s.getAddNewCardMode());
        assertEquals(1, s.getShowNew_PerCardsMode());
        assertEquals(2, s.getNumberOfEveryDayNewCard());
        assertFalse(s.isActiveAlarm(131272));
        assertEquals(R.style.RedTheme, s.getTheme());
        assertEquals(7, s.getAlarm1()[0]);
        assertEquals(30, s.getAlarm1()[1]);

        // closing recreates the activity in the red theme, with alarm 1 at 7:30 and alarm 2 cancelled
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a recreate, the controller returns the new instance, so assertNotSame proves the
        // activity was rebuilt.
        MainActivity recreated = controller.get();
        assertNotSame(main, recreated);
        TypedValue primary = new TypedValue();
        recreated.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // The colorPrimary that the new theme resolves must equal the red_error colour.
        assertEquals(recreated.getResources().getColor(R.color.red_error), primary.data);

        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // With alarm 2 switched off, only one alarm remains, and its request code 100878 is the
        // one set at 7:30.
        assertEquals(1, alarms.size());
        assertEquals(100878, shadowOf(alarms.get(0).operation).getRequestCode());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
    }
}
