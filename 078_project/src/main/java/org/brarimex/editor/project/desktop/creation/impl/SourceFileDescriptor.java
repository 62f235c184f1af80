/*
 * Describes one source file: its path, a filter id, whether it is supported, whether it is
 * bilingual, and an error message. Only the filter id and the supported flag can change after
 * construction. equals and hashCode both use the error message, path and supported flag. Two
 * descriptors that differ only in filter id or bilingual flag are therefore equal.
 */
package org.brarimex.editor.project.desktop.creation.impl;

/**
 * Class for source files selected during project creation
 */
public class SourceFileDescriptor {

    /**
     * Defaults to supported, not bilingual, and no error message.
     */
    public SourceFileDescriptor(String filePath, String filterId) {

        this(filePath, filterId, true, null);
    }

    public SourceFileDescriptor(String filePath, String filterId, boolean supported, boolean isBilingualFile,
            String errorMessage) {

        _filePath = filePath;
        _filterId = filterId;
        _supported = supported;
        _errorMessage = errorMessage;
        _isBilingualFile = isBilingualFile;
    }

    /**
     * The bilingual flag defaults to false.
     */
    public SourceFileDescriptor(String filePath, String filterId, boolean supported, String errorMessage) {

        this(filePath, filterId, supported, false, errorMessage);
    }

    /**
     * Compares the same three fields that hashCode uses, with null fields equal only to null. The
     * class must match exactly, so an instance of a subclass never equals one of this class.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SourceFileDescriptor other = (SourceFileDescriptor) obj;
        if (_errorMessage == null) {
            if (other._errorMessage != null) {
                return false;
            }
        } else if (!_errorMessage.equals(other._errorMessage)) {
            return false;
        }
        if (_filePath == null) {
            if (other._filePath != null) {
                return false;
            }
        } else if (!_filePath.equals(other._filePath)) {
            return false;
        }
        if (_supported != other._supported) {
            return false;
        }

        return true;
    }

    public String getErrorMessage() {

        return _errorMessage;
    }

    public String getFilePath() {

        return _filePath;
    }

    public String getFilterId() {

        return _filterId;
    }

    /**
     * Because _filterId is left out, setFilterId does not change the hash of a descriptor held in
     * a hash set, but setSupported does.
     */
    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        result = prime * result + (_errorMessage == null ? 0 : _errorMessage.hashCode());
        result = prime * result + (_filePath == null ? 0 : _filePath.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (_supported ? 1231 : 1237);
        return result;
    }

    public boolean isBilingualFile() {

        return _isBilingualFile;
    }

    public boolean isSupported() {

        return _supported;
    }

    public void setFilterId(String filterId) {

        _filterId = filterId;
    }

    public void setSupported(boolean supported) {

        _supported = supported;
    }

    private final String _errorMessage;

    private final String _filePath;

    /**
     * Not final; modifySourceFile in the registry changes it through setFilterId.
     */
    private String _filterId;

    private final boolean _isBilingualFile;

    /**
     * Not final; setSupported changes it, and with it the result of equals and hashCode.
     */
    private boolean _supported;
}
