/*
 * Carries the create-blacklist dialog request: the ids of blacklists already added, the dialog
 * init data and the project target locale codes. Setters store the values as given. The controller
 * rejects null init data, a null or empty locale list, any invalid locale code and a null id list
 * before the values are used.
 */
package org.brarimex.editor.project.desktop.creation.blacklist;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadCreateLocalBlacklistParameter extends AbstractWuiControllerParameter {
    private List<String> _alreadyAddedBlacklistIds;
    private InitDialogData _initDialogData;
    private List<String> _projectTargetLocales;

    public List<String> getAlreadyAddedBlacklistIds() {
        return _alreadyAddedBlacklistIds;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public List<String> getProjectTargetLocales() {
        return _projectTargetLocales;
    }

    public void setAlreadyAddedBlacklistIds(List<String> alreadyAddedBlacklistIds) {
        _alreadyAddedBlacklistIds = alreadyAddedBlacklistIds;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

    public void setProjectTargetLocales(List<String> projectTargetLocales) {
        _projectTargetLocales = projectTargetLocales;
    }
}
