/*
 * Derives an output file name from a bilingual file name by stripping two extensions and keeping
 * the inner one. It then wraps the base name with a configured prefix and suffix plus an optional
 * index. Both create and backupCreate go through createNameInternal and differ only in the string
 * they place in the index slot.
 */
package org.brarimex.editor.quicktools.action;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.name.NameCreator;

/*
 * Builds a target name from a bilingual file name, e.g. "document.docx.sdlxliff"
 * becomes "{prefix}document{suffix}{index}.docx".
 */
public class TargetFromXliffNameCreator implements NameCreator {

    private String _prefix;

    private String _suffix;

    /**
     * Prefix and suffix values that StringUtils.isEmpty reports as empty are stored as the empty
     * string, so the concatenation in createNameInternal adds nothing for them.
     */
    public TargetFromXliffNameCreator(String prefix, String xliffSuffix) {
        if (StringUtils.isEmpty(xliffSuffix)) {
            setSuffix("");
        } else {
            setSuffix(xliffSuffix);
        }
        if (StringUtils.isEmpty(prefix)) {
            setPrefix("");
        } else {
            setPrefix(prefix);
        }
    }

    @Override
    public FileNameString backupCreate(FileNameString originalName, String basePath, String suffix) {
        return createNameInternal(originalName, basePath, suffix);
    }

    @Override
    public FileNameString create(FileNameString originalName, String basePath, int repetitions) {
        // Zero repetitions adds no index, while repetition 3 adds "3" right after the configured
        // suffix.
        String index = repetitions == 0 ? "" : Integer.toString(repetitions);
        return createNameInternal(originalName, basePath, index);
    }

    private FileNameString createNameInternal(FileNameString originalName, String basePath, String index) {
        String originalNameAsString = originalName.toString();
        // Worked trace with prefix "new_", suffix "_tgt", index "2" and basePath "out":
        // "doc.docx.sdlxliff" gives fileName "doc.docx", baseName "doc" and extension "docx", and
        // the result is "out" + separator + "new_doc_tgt2.docx".
        String fileName = FilenameUtils.getBaseName(originalNameAsString);
        String baseName = FilenameUtils.getBaseName(fileName);
        String extension = FilenameUtils.getExtension(fileName);

        return new FileNameString(basePath + File.separator + getPrefix() + baseName + getSuffix()
                + index + FilenameUtils.EXTENSION_SEPARATOR_STR + extension);
    }

    private String getPrefix() {
        return _prefix;
    }

    private String getSuffix() {
        return _suffix;
    }

    private void setPrefix(String prefix) {
        _prefix = prefix;
    }

    private void setSuffix(String suffix) {
        _suffix = suffix;
    }

}
