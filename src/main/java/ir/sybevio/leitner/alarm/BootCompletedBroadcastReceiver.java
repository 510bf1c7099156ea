/*
 * Restores the reminder alarms after the device boots, since alarms registered with AlarmManager
 * do not survive a reboot. After logging and showing a toast, it calls setAlarm for each alarm
 * code that Setting marks active and leaves inactive ones unscheduled.
 */
package ir.sybevio.leitner.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import ir.sybevio.leitner.extra.Setting;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("", "RUSHAN SHOD");
        Toast.makeText(context, "RUSHAN SHOD لایتنر", Toast.LENGTH_LONG).show();
        AlarmManagerBroadcastReceiver alarm = new AlarmManagerBroadcastReceiver();
        if (Setting.getInstance().isActiveAlarm(AlarmManagerBroadcastReceiver.AlaramCode1))
            alarm.setAlarm(AlarmManagerBroadcastReceiver.AlaramCode1, context);
        if (Setting.getInstance().isActiveAlarm(AlarmManagerBroadcastReceiver.AlaramCode2))
            alarm.setAlarm(AlarmManagerBroadcastReceiver.AlaramCode2, context);
    }

}
