/*
 * Reports the outcome of a multi-file copy: the sources that failed, and a source-to-target map of
 * those that succeeded.
 */
package org.brarimex.editor.commons.utils;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.string.FileNameString;

public class FileCopyResults {

    /**
     * Stored by reference, so the list handed in is the one callers read back.
     */
    private final List<FileNameString> _badFileList;

    /**
     * The key is the source and the value is the target it was copied to.
     */
    private final Map<FileNameString, FileNameString> _copiedFiles;

    public FileCopyResults(List<FileNameString> badFileList,
            Map<FileNameString, FileNameString> copiedFiles) {
        _badFileList = badFileList;
        _copiedFiles = copiedFiles;
    }

    public List<FileNameString> getBadFileList() {
        return _badFileList;
    }

    public Map<FileNameString, FileNameString> getCopiedFiles() {
        return _copiedFiles;
    }
}
