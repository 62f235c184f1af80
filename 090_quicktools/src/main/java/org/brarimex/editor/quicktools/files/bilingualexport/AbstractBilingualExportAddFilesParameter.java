/*
 * Base parameter holding file paths for bilingual export add actions; a null or empty list makes
 * getFiles use the dialog instead.
 */
package org.brarimex.editor.quicktools.files.bilingualexport;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public abstract class AbstractBilingualExportAddFilesParameter extends AbstractProgressActionParameter {

    private List<String> _filePaths;

    public List<String> getFilePaths() {
        return _filePaths;
    }

    public void setFilePaths(List<String> filePaths) {
        _filePaths = filePaths;
    }
}
