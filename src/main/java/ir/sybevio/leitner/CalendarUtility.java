/*
 * Hands out a new Calendar holding the current moment in the default time zone.
 */
package ir.sybevio.leitner;

import java.util.Calendar;

public class CalendarUtility {

    static public Calendar getCurrentDay() {
        return Calendar.getInstance();
    }

}
