package org.brarimex.editor.xliff.commons.operator;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.name.NameMatcher;

/**
 * Extracts XLIFF name. Assumes a file name to be in "myName.html.txlf" format.
 * Will extract the "myName" part.
 *
 */
public class XliffNameMatcher implements NameMatcher {
    /**
     * Strips the path and then two extensions: "dir/myName.html.txlf" gives "myName", but "a.txlf"
     * gives "a".
     */
    @Override
    public FileNameString extractMatchContent(FileNameString name) {
        String noPathName = FilenameUtils.getName(name.toString());
        String baseName = FilenameUtils.getBaseName(FilenameUtils.getBaseName(noPathName));
        return new FileNameString(baseName);
    }
}
