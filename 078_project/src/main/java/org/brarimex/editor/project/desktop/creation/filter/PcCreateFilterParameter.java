/*
 * Holds the filter dialog's request: the id of the dialog to close and the submitted filter
 * configuration. PcCreateFilterController requires a non-empty dialog id and a non-null
 * configuration.
 */
package org.brarimex.editor.project.desktop.creation.filter;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class PcCreateFilterParameter extends AbstractWuiControllerParameter {
    private String _dialogId;
    private PcFilterConfigurationParameter _filterConfiguration;

    public String getDialogId() {
        return _dialogId;
    }

    public PcFilterConfigurationParameter getFilterConfiguration() {
        return _filterConfiguration;
    }

    public void setDialogId(String dialogId) {
        this._dialogId = dialogId;
    }

    public void setFilterConfiguration(PcFilterConfigurationParameter filterConfiguration) {
        this._filterConfiguration = filterConfiguration;
    }
}
