/*
 * Holds the reports to open, mapping each report file path to its display name.
 */
package org.brarimex.editor.project.file;

import java.util.Map;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class LoadTranscheckReportDialogParameter extends AbstractWuiControllerParameter {

    /**
     * Stored as given without copying; the controller iterates this map directly.
     */
    private Map<String, String> _reportPaths;

    public Map<String, String> getReportPaths() {
        return _reportPaths;
    }

    public void setReportPaths(final Map<String, String> reportPaths) {
        _reportPaths = reportPaths;
    }
}
