/*
 * Shared datatype identifier strings for filters, one per document format, each with the x-
 * prefix. The private constructor leaves only the constants in use.
 */
package org.brarimex.editor.commons.constants;

public class FilterDatatypeConstants {

    public final static String IDML = "x-idml";

    public final static String INX = "x-inx";

    public final static String JSON = "x-json";

    public final static String MARKDOWN = "x-md";

    public final static String MS_EXCEL = "x-ms-excel";

    public final static String MS_POWER_POINT = "x-ms-powerpoint";

    public final static String MS_VISIO = "x-ms-visio";

    public final static String MS_WORD = "x-ms-word";

    private FilterDatatypeConstants() {
    }
}
