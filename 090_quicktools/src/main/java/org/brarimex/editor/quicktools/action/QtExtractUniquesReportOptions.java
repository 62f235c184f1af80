/*
 * Groups the placement of an extract-uniques report, a location, a prefix and a next-to-txlf flag,
 * all stored as given with no checks.
 */
package org.brarimex.editor.quicktools.action;

public class QtExtractUniquesReportOptions {
    private String _reportLocation;

    /**
     * Separate from the like-named flag in QtExtractUniquesOptions, so setting one leaves the
     * other unchanged.
     */
    private boolean _reportLocationNextToTxlf;

    private String _reportPrefix;

    public String getReportLocation() {
        return _reportLocation;
    }

    public String getReportPrefix() {
        return _reportPrefix;
    }

    public boolean isReportLocationNextToTxlf() {
        return _reportLocationNextToTxlf;
    }

    public void setReportLocation(String reportLocation) {
        _reportLocation = reportLocation;
    }

    public void setReportLocationNextToTxlf(boolean reportLocationNextToTxlf) {
        _reportLocationNextToTxlf = reportLocationNextToTxlf;
    }

    public void setReportPrefix(String reportPrefix) {
        _reportPrefix = reportPrefix;
    }
}
