/*
 * Lists the kinds of GLP content file, each with the string stored as a file item's file type; for
 * example, SOURCE gives "source".
 */
package org.brarimex.editor.statistics.services;

public enum StatisticGlpContentFileType {
    REFERENCE("reference"), SOURCE("source"), XLIFF("xliff");

    private final String _type;

    private StatisticGlpContentFileType(String type) {
        _type = type;
    }

    public String getType() {
        return _type;
    }

}
