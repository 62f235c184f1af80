/*
 * Carries the file or directory paths chosen for project creation; null or empty means no files
 * are preloaded.
 */
package org.brarimex.editor.project.desktop.creation;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcLoadDialogParameter extends AbstractProgressActionParameter {
    private String[] _filePaths;

    public String[] getFilePaths() {
        return _filePaths;
    }

    public void setFilePaths(String[] filePaths) {
        _filePaths = filePaths;
    }
}
