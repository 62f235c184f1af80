/*
 * Carries the inputs of a progress action that adds source files to a project: the paths to add,
 * whether directories are included, the ids already added, and the project's source and target
 * locale codes as strings. Every field keeps its default of false or null until its setter is
 * called.
 */
package org.brarimex.editor.project.desktop.creation.source.files;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcAddSourceFileActionParameter extends AbstractProgressActionParameter {

    private boolean _addDirectories;

    /**
     * Setters store the given array reference as it is, so later changes the caller makes to that
     * array show through the getters.
     */
    private String[] _alreadyAddedFileIds;

    private String[] _filePaths;

    private String _projectSourceLocale;

    private String[] _projectTargetLocales;

    public String[] getAlreadyAddedFileIds() {
        return _alreadyAddedFileIds;
    }

    public String[] getFilePaths() {
        return _filePaths;
    }

    public String getProjectSourceLocale() {
        return _projectSourceLocale;
    }

    public String[] getProjectTargetLocales() {
        return _projectTargetLocales;
    }

    public boolean isAddDirectories() {
        return _addDirectories;
    }

    public void setAddDirectories(boolean addDirectories) {
        _addDirectories = addDirectories;
    }

    public void setAlreadyAddedFileIds(String[] alreadyAddedFileIds) {
        _alreadyAddedFileIds = alreadyAddedFileIds;
    }

    public void setFilePaths(String[] filePaths) {
        _filePaths = filePaths;
    }

    public void setProjectSourceLocale(String projectSourceLocale) {
        _projectSourceLocale = projectSourceLocale;
    }

    public void setProjectTargetLocales(String[] projectTargetLocales) {
        _projectTargetLocales = projectTargetLocales;
    }
}
