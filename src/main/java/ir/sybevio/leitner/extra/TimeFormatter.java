/*
 * Works between yyyy/MM/dd date strings and the current time: it formats now plus an offset, tests
 * whether a date has passed, and counts whole days since an Iranian-calendar date. The two static
 * checks catch parse errors, log them, and return false or 0.
 */
package ir.sybevio.leitner.extra;

import android.text.format.DateUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatter {

    public static final String TIME_FORMAT = "yyyy/MM/dd";

    public String timeFormatter(int NextTimeSecond){

        // Current UTC time shifted by the given offset
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The argument is added straight to the millisecond timestamp, so 86400000 moves the
        // result one day ahead.
        Date date = new Date(calendar.getTime().getTime() + NextTimeSecond);

        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String dateStr = dateFormat.format(date);
        System.out.println("Result = " + dateStr);

        return dateStr;
    }

    public static boolean CompareStringDateWNow(String MildayDateTxt){
        boolean retval = false;
        try {
            DateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
            Date ThisDate = sdf.parse(MildayDateTxt);
            Calendar calobj = Calendar.getInstance();
            Date NowDate = calobj.getTime();
            // The date parses to local midnight, so today's date already counts as passed once the
            // day has begun.
            retval = NowDate.after(ThisDate);
        } catch (Exception ex) {
            Log.e("Error", ex.toString());
        }
        return retval;
    }
    public static int DaysBetweenStringDateWNow(String ShamsiDateTxt){
        int DaysBetween=0;
        try {
            String[] DateArr=ShamsiDateTxt.split("/");
            CalendarTool calShamsi=new CalendarTool();
            calShamsi.setIranianDate(Integer.parseInt(DateArr[0]),Integer.parseInt(DateArr[1]),Integer.parseInt(DateArr[2]));

            DateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
            Date ThisDate = sdf.parse(calShamsi.getGregorianDate());

            Calendar calobj = Calendar.getInstance();
            Date NowDate = calobj.getTime();
            // The millisecond difference is divided as long values before rounding, so the result
            // is truncated toward zero; for example, 36 hours gives 1.
            DaysBetween= Math.round((NowDate.getTime() - ThisDate.getTime()) /DateUtils.DAY_IN_MILLIS );
        } catch (Exception ex) {
            Log.e("Error", ex.toString());
        }
        return DaysBetween;
    }

}
