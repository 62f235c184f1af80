// Stand-in for the maker's foundation3 utilities: UTC date stamps without separators
// ("20170719T152018Z", as XLIFF/TMX dates are written).
package org.brarimex.foundation3.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class UTC {

    private static final String NO_SEPARATORS = "yyyyMMdd'T'HHmmss'Z'";

    private UTC() {
    }

    private static SimpleDateFormat noSeparatorsFormat() {
        SimpleDateFormat format = new SimpleDateFormat(NO_SEPARATORS);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    public static String valueOfNoSeparators(Date date) {
        return noSeparatorsFormat().format(date);
    }

    /**
     * Returns null when the text is not such a stamp.
     */
    public static Date parseNoSeparators(String text) {
        if (text == null || text.length() != 16) {
            return null;
        }
        try {
            return noSeparatorsFormat().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
