/*
 * Extends the check configuration with a switch that turns the checks on or off and a flag for
 * showing a download button. Only the switch goes through change tracking, so it takes part in
 * isModified and clearModified along with the inherited check settings.
 */
package org.brarimex.editor.transcheck.services.item;

import org.brarimex.editor.project.services.MlProjectConfigurationItem;

public class TranscheckProjectConfigurationItem
        extends TranscheckConfigurationItem
        implements MlProjectConfigurationItem {

    private boolean _activeTranscheck;

    private boolean _showDownloadTranscheckButton;

    public TranscheckProjectConfigurationItem() {
        super();
        // The field already defaults to false, so this call changes nothing and a freshly built
        // item does not report itself modified.
        setActiveTranscheck(Boolean.FALSE);
    }

    @Override
    public void clearModified() {
        super.clearModified();
        setModified(Boolean.FALSE);
    }
    
    public boolean isActiveTranscheck() {
        return _activeTranscheck;
    }

    @Override
    public boolean isModified() {
        return super.isModified();
    }
    
    public boolean isShowDownloadTranscheckButton() {
        return _showDownloadTranscheckButton;
    }

    /**
     * Marks the item modified only on a real change, for example switching from false to true.
     */
    public final void setActiveTranscheck(boolean activeTranscheck) {
        if (_activeTranscheck != activeTranscheck) {
            _activeTranscheck = activeTranscheck;
            setModified(Boolean.TRUE);
        }
    }

    /**
     * Unlike setActiveTranscheck, this setter neither compares values nor calls setModified, so
     * toggling the button leaves isModified unaffected.
     */
    public void setShowDownloadTranscheckButton(
            boolean showDownloadTranscheckButton) {
        _showDownloadTranscheckButton = showDownloadTranscheckButton;
    }
}
