/*
 * Holds three boolean options plus a modified flag. The setters, all final, raise the flag only on
 * a real change, and clearModified lowers it.
 */
package org.brarimex.editor.quicktools.services.items;

import org.brarimex.editor.project.services.QtApplicationConfigurationItem;

public class QtPopulateUniquesConfigurationItem implements QtApplicationConfigurationItem {

    private boolean _modified;
    private boolean _placeReportFileNextToTxlf;
    private boolean _populateTxlfInNewFolder;
    private boolean _reportNonPopulatedSegments;

    public QtPopulateUniquesConfigurationItem() {
        // The fields start false, so only setPlaceReportFileNextToTxlf(true) changes a value and
        // raises the flag; the two calls with false leave it untouched.
        setPopulateTxlfInNewFolder(false);
        setReportNonPopulatedSegments(false);
        setPlaceReportFileNextToTxlf(true);
        // Clears the flag raised above; it has to stay after the setter calls.
        setModified(false);
    }

    @Override
    public void clearModified() {
        setModified(false);
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    public boolean isPlaceReportFileNextToTxlf() {
        return _placeReportFileNextToTxlf;
    }

    public boolean isPopulateTxlfInNewFolder() {
        return _populateTxlfInNewFolder;
    }

    public boolean isReportNonPopulatedSegments() {
        return _reportNonPopulatedSegments;
    }

    public final void setModified(boolean modified) {
        _modified = modified;
    }

    public final void setPlaceReportFileNextToTxlf(boolean placeReportFileNextToTxlf) {
        // Assigns before raising the flag; passing the current value is a no-op.
        if (placeReportFileNextToTxlf != _placeReportFileNextToTxlf) {
            _placeReportFileNextToTxlf = placeReportFileNextToTxlf;

            setModified(true);
        }
    }

    public final void setPopulateTxlfInNewFolder(boolean populateTxlfInNewFolder) {
        if (populateTxlfInNewFolder != _populateTxlfInNewFolder) {
            _populateTxlfInNewFolder = populateTxlfInNewFolder;

            setModified(true);
        }
    }

    public final void setReportNonPopulatedSegments(boolean reportNonPopulatedSegments) {
        if (reportNonPopulatedSegments != _reportNonPopulatedSegments) {
            _reportNonPopulatedSegments = reportNonPopulatedSegments;

            setModified(true);
        }
    }
}
