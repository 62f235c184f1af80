/*
 * Carries the file paths for extract-uniques add actions; getFiles treats a null or empty list as
 * a request to choose files through the subclass dialog hook instead.
 */
package org.brarimex.editor.quicktools.files.extractuniques;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public abstract class AbstractExtractUniquesAddFilesParameter
               extends AbstractProgressActionParameter {

    private List<String> _filePaths;

    public List<String> getFilePaths() {

        return _filePaths;
    }

    public void setFilePaths(final List<String> filePaths) {

        _filePaths = filePaths;
    }
}
