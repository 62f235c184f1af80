/*
 * Carries the Transcheck configurations, one per language direction, to TranscheckProjectAction on
 * top of the dirty-file saving data it inherits. The action rejects a null or empty list.
 */
package org.brarimex.editor.project.actions.files;

import java.util.List;

import org.brarimex.editor.transcheck.services.TranscheckFilesServiceConfiguration;

public class TranscheckProjectActionParameter extends SaveDirtyFilesParameter {

    private List<TranscheckFilesServiceConfiguration> _transcheckConfigurationList;

    public List<TranscheckFilesServiceConfiguration> getTranscheckConfigurationList() {
        return _transcheckConfigurationList;
    }

    public void setTranscheckConfigurationList(
        List<TranscheckFilesServiceConfiguration> transcheckConfigurationList) {
        _transcheckConfigurationList = transcheckConfigurationList;
    }
}
