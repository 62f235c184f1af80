/*
 * Builds an output file name inside basePath from the original name's base and last extension,
 * inserting a configured suffix and an optional index before the extension. Both create and
 * backupCreate feed createNameInternal.
 */
package org.brarimex.editor.quicktools.action;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.name.NameCreator;

public class TargetNameCreator implements NameCreator {

    private String _suffix;

    public TargetNameCreator(String xliffSuffix) {
        if (StringUtils.isEmpty(xliffSuffix)) {
            setSuffix("");
        } else {
            setSuffix(xliffSuffix);
        }
    }

    @Override
    public FileNameString backupCreate(FileNameString originalName, String basePath, String suffix) {
        return createNameInternal(originalName, basePath, suffix);
    }

    @Override
    public FileNameString create(FileNameString originalName, String basePath, int repetitions) {
        // Zero repetitions means no index; otherwise the count is appended after the suffix.
        String index = repetitions == 0 ? "" : Integer.toString(repetitions);
        return createNameInternal(originalName, basePath, index);
    }

    private FileNameString createNameInternal(FileNameString originalName, String basePath, String index) {
        // Only the last extension is split off. "report.docx" with suffix "_t", index "1" and
        // basePath "out" becomes "out" + separator + "report_t1.docx", while "a.docx.sdlxliff"
        // keeps "a.docx" as its base.
        String base = FilenameUtils.getBaseName(originalName.toString());
        String extension = FilenameUtils.getExtension(originalName.toString());
        return new FileNameString(basePath + File.separator + base + getSuffix() + index
                + FilenameUtils.EXTENSION_SEPARATOR_STR + extension);
    }

    private String getSuffix() {
        return _suffix;
    }

    private void setSuffix(String suffix) {
        _suffix = suffix;
    }

}
