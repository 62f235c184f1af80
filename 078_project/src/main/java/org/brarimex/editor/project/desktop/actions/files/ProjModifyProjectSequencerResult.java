/*
 * The list starts null and the flag starts false until the setters run. No checks are made, and
 * setFiles stores the given list itself.
 */
package org.brarimex.editor.project.desktop.actions.files;

import java.io.File;
import java.util.List;

/**
 * Holds the files and the skip flag together.
 */
public class ProjModifyProjectSequencerResult {

    private List<File> _files;

    private boolean _skipAddingBlProjects;

    public List<File> getFiles() {
        return _files;
    }

    public boolean isSkipAddingBlProjects() {
        return _skipAddingBlProjects;
    }

    public void setFiles(List<File> files) {
        _files = files;
    }

    public void setSkipAddingBlProjects(boolean skipAddingBlProjects) {
        _skipAddingBlProjects = skipAddingBlProjects;
    }
}
