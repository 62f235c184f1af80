/*
 * Holds the three Populate Uniques switches that the action reads: put the report beside the first
 * original file, populate into a new timestamped folder, and report non-populated segments.
 */
package org.brarimex.editor.quicktools.action;

public class QtPopulateUniquesOptions {

    /**
     * Backs isPlaceReportFileNextToTxlf and its setter.
     */
    private boolean _nextToTxlf;

    private boolean _populateTxlfInNewFolder;

    private boolean _reportNonPopulatedSegments;

    public boolean isPlaceReportFileNextToTxlf() {
        return _nextToTxlf;
    }

    public boolean isPopulateTxlfInNewFolder() {
        return _populateTxlfInNewFolder;
    }

    public boolean isReportNonPopulatedSegments() {
        return _reportNonPopulatedSegments;
    }

    public void setPlaceReportFileNextToTxlf(boolean placeReportFileNextToTxlf) {
        _nextToTxlf = placeReportFileNextToTxlf;
    }

    public void setPopulateTxlfInNewFolder(boolean populateTxlfInNewFolder) {
        _populateTxlfInNewFolder = populateTxlfInNewFolder;
    }

    public void setReportNonPopulatedSegments(boolean reportNonPopulatedSegments) {
        _reportNonPopulatedSegments = reportNonPopulatedSegments;
    }
}
