// Stand-in for the maker's tm3 leverage support library: the datatype of the file a segment comes
// from, and whether segments of that datatype stand alone (no neighbours' checksums, CRC).
package org.brarimex.tm3.leveragesupport.util;

import org.brarimex.foundation3.xliff.model.XliffParagraph;

public final class DatatypeUtils {

    /** The datatype of extracted frequent segments, which follow each other only by sorting. */
    public static final String FREQUENTS_DATATYPE = "x-frequents";

    private DatatypeUtils() {
    }

    /** The datatype of the paragraph's file; null when unknown. */
    public static String getDatatype(XliffParagraph paragraph) {
        return paragraph == null || paragraph.getDocument() == null ? null : paragraph.getDocument().getDatatype();
    }

    public static boolean datatypeHasNoCRC(String datatype) {
        return FREQUENTS_DATATYPE.equals(datatype);
    }
}
