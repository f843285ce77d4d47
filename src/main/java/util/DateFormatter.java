package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Turns dates into the text stored in the database and back.
 */
public class DateFormatter {

    /** The stored form of a date, e.g. 2014-03-09 */
    private static final String PATTERN = "yyyy-MM-dd";

    private DateFormatter() {
    }

    public static String format(Calendar date) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(date.getTime());
    }

    /**
     * @param date A date in the form that {@link #format(Calendar)} writes
     * @return The parsed date
     */
    public static Date parse(String date) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    /**
     * @return Today's date in the stored form
     */
    public static String currentDate() {
        return format(Calendar.getInstance());
    }
}
