/*
 * Mutable holder pairing a source file path with a data type string; both are set in the
 * constructor, may be replaced through setters, and neither is checked.
 */
package org.brarimex.editor.quicktools.files.cleanup;

public class SourceFileData {

    private String _sourceFilePath;
    private String _dataType;

    public SourceFileData(final String sourceFilePath, final String dataType) {

        _sourceFilePath = sourceFilePath;
        _dataType = dataType;
    }

    public String getSourceFilePath() {

        return _sourceFilePath;
    }

    public void setSourceFilePath(final String sourceFilePath) {

        _sourceFilePath = sourceFilePath;
    }

    public String getDataType() {

        return _dataType;
    }

    public void setDataType(final String dataType) {

        _dataType = dataType;
    }
}
