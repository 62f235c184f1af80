/*
 * Wraps a file path string so it can serve as a map key or list item in which paths are compared
 * after normalization. A null path becomes an empty string, so toString never returns null.
 */
package org.brarimex.editor.commons.string;

import org.apache.commons.io.FilenameUtils;

public class FileNameString {

    private String _fileName;

    public FileNameString(String fileName) {
        if (fileName == null) {
            setFileName("");
        } else {
            setFileName(fileName);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        FileNameString other = (FileNameString) obj;
        // Normalizes both paths and compares them using the running system's case rules, so
        // "a/./b.txt" equals "a/b.txt".
        return FilenameUtils.equalsNormalizedOnSystem(this.getFileName(), other.getFileName());
    }

    @Override
    public int hashCode() {
        // Lowercases before hashing so that names differing only in case share a hash. This keeps
        // hashCode consistent with equals on systems that ignore case. If normalize yields null,
        // the raw name is hashed.
        String normalized = FilenameUtils.normalize(getFileName());
        return (normalized != null ? normalized : getFileName()).toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return getFileName();
    }

    private String getFileName() {
        return _fileName;
    }

    private void setFileName(String fileName) {
        _fileName = fileName;
    }
}
