package ir.sybevio.leitner.extra;

import java.util.Calendar;
import java.util.Locale;

/**
 * One date held both as an Iranian (Jalali, solar hijri) and a Gregorian date. A new instance holds
 * today. Leap years of the Iranian calendar follow the 33-year arithmetic rule (years whose
 * remainder by 33 is 1, 5, 9, 13, 17, 22, 26 or 30), which matches the official calendar for the
 * years 1343 to 1472 (1964 to 2093).
 */
public class CalendarTool {

    private static final int[] LEAP_REMAINDERS = {1, 5, 9, 13, 17, 22, 26, 30};
    // Days in 33 Iranian years: 33 * 365 + 8 leap days.
    private static final int DAYS_IN_CYCLE = 12053;
    // 1 Farvardin 1400 was 21 March 2021; it ties the Iranian day count to the Gregorian one.
    private static final long IRANIAN_TO_EPOCH = daysFromCivil(2021, 3, 21) - iranianToDays(1400, 1, 1);

    private int irYear, irMonth, irDay;
    private int gYear, gMonth, gDay;

    public CalendarTool() {
        Calendar c = Calendar.getInstance();
        setEpochDay(daysFromCivil(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
    }

    public void setIranianDate(int year, int month, int day) {
        setEpochDay(iranianToDays(year, month, day) + IRANIAN_TO_EPOCH);
    }

    /**
     * Iranian date as "Y/M/D" without zero padding, e.g. "1405/9/26".
     */
    public String getIranianDate() {
        return irYear + "/" + irMonth + "/" + irDay;
    }

    public int getIranianYear() {
        return irYear;
    }

    public int getIranianMonth() {
        return irMonth;
    }

    public int getIranianDay() {
        return irDay;
    }

    /**
     * Gregorian date in TimeFormatter.TIME_FORMAT (yyyy/MM/dd).
     */
    public String getGregorianDate() {
        return String.format(Locale.US, "%04d/%02d/%02d", gYear, gMonth, gDay);
    }

    // Fills both dates from a day count since 1970/01/01 (Gregorian).
    private void setEpochDay(long epochDay) {
        // Gregorian date from the day count (days since 0000/03/01 in 400-year eras)
        long z = epochDay + 719468;
        long era = Math.floorDiv(z, 146097);
        long doe = z - era * 146097;
        long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
        long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
        long mp = (5 * doy + 2) / 153;
        gDay = (int) (doy - (153 * mp + 2) / 5 + 1);
        gMonth = (int) (mp < 10 ? mp + 3 : mp - 9);
        gYear = (int) (yoe + era * 400 + (gMonth <= 2 ? 1 : 0));

        // Iranian date from the same count
        long days = epochDay - IRANIAN_TO_EPOCH;
        int y = (int) (days * 33 / DAYS_IN_CYCLE) + 1;
        while (iranianToDays(y + 1, 1, 1) <= days) y++;
        while (iranianToDays(y, 1, 1) > days) y--;
        int dayOfYear = (int) (days - iranianToDays(y, 1, 1));
        irYear = y;
        if (dayOfYear < 186) {
            // the first six months have 31 days
            irMonth = dayOfYear / 31 + 1;
            irDay = dayOfYear % 31 + 1;
        } else {
            // the other months have 30 days, Esfand 29 or 30
            dayOfYear -= 186;
            irMonth = dayOfYear / 30 + 7;
            irDay = dayOfYear % 30 + 1;
        }
    }

    // Days from 1970/01/01 to a Gregorian date
    private static long daysFromCivil(int year, int month, int day) {
        long y = month <= 2 ? year - 1 : year;
        long era = Math.floorDiv(y, 400);
        long yoe = y - era * 400;
        long doy = (153 * (month > 2 ? month - 3 : month + 9) + 2) / 5 + day - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return era * 146097 + doe - 719468;
    }

    // Days from 1 Farvardin of year 1 by the 33-year rule to an Iranian date
    private static long iranianToDays(int year, int month, int day) {
        long before = year - 1;
        long cycles = Math.floorDiv(before, 33);
        int rest = (int) (before - cycles * 33);
        long leaps = cycles * 8;
        for (int r : LEAP_REMAINDERS) {
            if (r <= rest) leaps++;
        }
        int monthDays = month <= 7 ? 31 * (month - 1) : 186 + 30 * (month - 7);
        return 365 * before + leaps + monthDays + day - 1;
    }
}
