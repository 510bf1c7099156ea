package ir.sybevio.leitner;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import ir.sybevio.leitner.extra.CalendarTool;
import ir.sybevio.leitner.extra.TimeFormatter;

import static org.junit.Assert.assertEquals;

/** Iranian (Jalali) and Gregorian dates both ways, across leap years. */
public class LeitnerCalendarToolTest {

    @Test
    public void iranianToGregorian() {
        assertEquals("2026/03/21", gregorian(1405, 1, 1));
        assertEquals("2026/12/17", gregorian(1405, 9, 26));
        // 1403 is a leap year: Esfand has 30 days, the last just before Nowruz 1404
        assertEquals("2025/03/20", gregorian(1403, 12, 30));
        assertEquals("2025/03/21", gregorian(1404, 1, 1));
        // 1404 is not: Esfand 29 is the day before Nowruz 1405
        assertEquals("2026/03/20", gregorian(1404, 12, 29));
        // 2024 is a Gregorian leap year: 29 February
        assertEquals("2024/02/29", gregorian(1402, 12, 10));
    }

    @Test
    public void todayGoesToIranianAndBack() {
        CalendarTool today = new CalendarTool();
        assertEquals(new SimpleDateFormat(TimeFormatter.TIME_FORMAT).format(new Date()), today.getGregorianDate());
        assertEquals(today.getIranianYear() + "/" + today.getIranianMonth() + "/" + today.getIranianDay(), today.getIranianDate());
        assertEquals(today.getGregorianDate(), gregorian(today.getIranianYear(), today.getIranianMonth(), today.getIranianDay()));
    }

    private static String gregorian(int year, int month, int day) {
        CalendarTool calendar = new CalendarTool();
        calendar.setIranianDate(year, month, day);
        assertEquals(year + "/" + month + "/" + day, calendar.getIranianDate());
        return calendar.getGregorianDate();
    }
}
