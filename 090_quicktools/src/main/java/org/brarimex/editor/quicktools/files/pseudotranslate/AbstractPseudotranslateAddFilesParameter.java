/*
 * Holds the file paths for the pseudotranslate add-files actions. A null or empty list makes the
 * action use the subclass dialog instead.
 */
package org.brarimex.editor.quicktools.files.pseudotranslate;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public abstract class AbstractPseudotranslateAddFilesParameter extends AbstractProgressActionParameter {

    private List<String> _filePaths;

    public List<String> getFilePaths() {
        return _filePaths;
    }

    public void setFilePaths(List<String> filePaths) {
        _filePaths = filePaths;
    }
}
