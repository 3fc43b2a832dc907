package y1;

import java.util.GregorianCalendar;

/**
 * A Gregorian calendar in the device's default time zone and locale, set to now.
 */
public class LocalCalendar extends GregorianCalendar {
}
