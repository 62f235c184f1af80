/*
 * Plain holder for an add-source-files request: paths as strings or as File objects, plus flags
 * for adding a directory, opening the files and skipping the adding of BlProjects. Setters store
 * the given array and list themselves without copying, and unset fields stay null or false. The
 * names filePaths, openFiles and skipAddingBlProjects match keys that ProjModifyProjectSequencer
 * puts in its data map.
 */
package org.brarimex.editor.project.desktop.actions.files;

import java.io.File;
import java.util.List;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class AddSourceFilesParameter extends AbstractProjectActionParameter {

    private boolean _addDirectory;

    private String[] _filePaths;

    private List<File> _files;

    private boolean _openFiles;

    private boolean _skipAddingBlProjects;

    public String[] getFilePaths() {
        return _filePaths;
    }

    public List<File> getFiles() {
        return _files;
    }

    public boolean isAddDirectory() {
        return _addDirectory;
    }

    public boolean isOpenFiles() {
        return _openFiles;
    }

    public boolean isSkipAddingBlProjects() {
        return _skipAddingBlProjects;
    }

    public void setAddDirectory(boolean addDirectory) {
        _addDirectory = addDirectory;
    }

    public void setFilePaths(String[] filePaths) {
        _filePaths = filePaths;
    }

    public void setFiles(List<File> files) {
        _files = files;
    }

    public void setOpenFiles(boolean openFiles) {
        _openFiles = openFiles;
    }

    public void setSkipAddingBlProjects(boolean skipAddingBlProjects) {
        _skipAddingBlProjects = skipAddingBlProjects;
    }
}
