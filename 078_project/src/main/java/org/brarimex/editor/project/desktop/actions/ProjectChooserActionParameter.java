/*
 * Holds the txlf file paths that ProjectChooserAction validates and compares, plus the command id
 * that ProjectChooserPreprocessor fills from the dialog answer; once that id is set, longProcess
 * does not show the dialog again.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class ProjectChooserActionParameter extends AbstractProjectActionParameter {

    private String _commandIdToExecute;

    private String[] _filePaths;

    public String getCommandIdToExecute() {
        return _commandIdToExecute;
    }

    public String[] getFilePaths() {
        return _filePaths;
    }

    public void setCommandIdToExecute(String commandIdToExecute) {
        _commandIdToExecute = commandIdToExecute;
    }

    public void setFilePaths(String[] filePaths) {
        _filePaths = filePaths;
    }
}
