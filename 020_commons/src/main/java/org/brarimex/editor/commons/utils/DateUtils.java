/*
 * Converts between Date objects, epoch-millisecond timestamps and the separator-free UTC text
 * form. It also gives date formats and file modification times. Null or empty inputs map to
 * UNKNOWN_DATE_TIMESTAMP instead of throwing.
 */
package org.brarimex.editor.commons.utils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.core.utils.UTC;

public class DateUtils {

    /**
     * Returned for a null date, file or path, so callers can tell "no value" apart from a real
     * timestamp.
     */
    public static final long UNKNOWN_DATE_TIMESTAMP = -1L;

    private DateUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static long convertDateToTimestamp(Date date) {
        if (date == null) {
            return UNKNOWN_DATE_TIMESTAMP;
        }
        return date.getTime();
    }

    /**
     *
     * @param timestamp
     * @return {@link UTC}, returns similar style value. But it makes no additional separators
     */
    public static String convertTimestamptToUTCDate(long timestamp) {
        // Interprets the timestamp as milliseconds since the epoch.
        Date date = new Date(timestamp);
        return UTC.valueOfNoSeparators(date);
    }

    public static long convertUTCDateToTimestamp(String dateString) {
        if (dateString == null) {
            return UNKNOWN_DATE_TIMESTAMP;
        }
        // Tries three parses in turn: the separator-free UTC text form, then a plain number of
        // milliseconds, then the current time.
        Date date = UTC.parseNoSeparators(dateString);

        // A null from the UTC parse means the text was not in that form. For example,
        // "1500000000000" then becomes that many milliseconds.
        if (date == null) {
            try {
                Long timestamp = Long.valueOf(dateString);
                date = new Date(timestamp);
            } catch (NumberFormatException e) {
                // Text that is neither a UTC date nor a number yields the current time rather than
                // an error.
                date = new Date();
            }
        }

        return date.getTime();
    }

    @Deprecated
    public static String getCurentSimpleDateValue() {
        return getSimpleDateTimeValue(new Date(System.currentTimeMillis()), Locale.getDefault());
    }

    /**
     * Each call returns a new instance, because SimpleDateFormat keeps mutable state and is not
     * thread-safe to share.
     */
    public static final SimpleDateFormat getDisplayDateFormat() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
    }

    public static final SimpleDateFormat getFullDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSSXXX");
    }

    /**
     * File.lastModified gives 0 for a missing file, so only a null argument yields
     * UNKNOWN_DATE_TIMESTAMP.
     */
    public static long getLastModifiedTimestamp(File file) {
        if (file == null) {
            return UNKNOWN_DATE_TIMESTAMP;
        }
        return file.lastModified();
    }

    public static long getLastModifiedTimestamp(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return UNKNOWN_DATE_TIMESTAMP;
        }
        return getLastModifiedTimestamp(new File(filePath));
    }

    /**
     * Gives text with no spaces or colons: the year, month and day, a literal T, then hours and
     * minutes.
     */
    public static final SimpleDateFormat getReportFilenameDateTimeFormat() {
        return new SimpleDateFormat("yyyyMMdd'T'HHmm");
    }

    /**
     * @return null if date is null, otherwise some readable values, like Jul 19, 2017 3:20:18 PM
     */
    @Deprecated
    public static String getSimpleDateTimeValue(Date date, Locale locale) {
        if (date == null) {
            return null;
        }
        // A null locale falls back to the default, and the medium style is applied through that
        // locale's JDK counterpart.
        Locale aLocale = locale == null ? Locale.getDefault() : locale;
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.MEDIUM,
                aLocale.getJdkLocale());
        return dateFormat.format(date);
    }

    /**
     * @return some value like this: Jul 19, 2017 3:19:54 PM
     */
    @Deprecated
    public static String getSimpleDateTimeValue(long dateInMs) {
        return getSimpleDateTimeValue(new Date(dateInMs), Locale.getDefault());
    }
}
