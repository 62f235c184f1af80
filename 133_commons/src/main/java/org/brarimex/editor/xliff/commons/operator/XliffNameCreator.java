/*
 * Builds output names ending in .txlf from an original file name, a target directory, a configured
 * suffix and an index. create adds a repetition number for repeated names, backupCreate inserts a
 * caller-given string instead, and both share createNameInternal.
 */
package org.brarimex.editor.xliff.commons.operator;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.name.NameCreator;

/**
 * Create name for xliff file.
 *
 * Without a given suffix, no suffix is appended to the base name.
 *
 */
public class XliffNameCreator implements NameCreator {
    
    private String _suffix;

    public XliffNameCreator() {
        this(null);
    }
    
    /**
     * A null or empty suffix is stored as an empty string, so concatenation adds nothing.
     */
    public XliffNameCreator(String xliffSuffix) {
        if(StringUtils.isEmpty(xliffSuffix)) {
            setSuffix("");
        }
        else {
            setSuffix(xliffSuffix);
        }
    }

    @Override
    public FileNameString backupCreate(FileNameString originalName, String basePath, String suffix) {
        return createNameInternal(originalName, basePath, suffix);
    }

    @Override
    public FileNameString create(FileNameString originalName, String basePath, int repetitions) {
        // Repetition 0 adds no number; repetitions 2 puts "2" directly after the suffix.
        String index = repetitions == 0 ? "" : Integer.toString(repetitions); //$NON-NLS-1$
        return createNameInternal(originalName, basePath, index);
    }

    private FileNameString createNameInternal(FileNameString originalName, String basePath, String index) {
        String base = FilenameUtils.getBaseName(originalName.toString());
        String extension = FilenameUtils.getExtension(originalName.toString());

        FileNameString name = null;
        // A txlf input keeps its inner source extension: report.html.txlf with suffix _fr and
        // index 2 under /out gives /out/report_fr2.html.txlf (platform separator), while
        // notes.txlf gives /out/notes_fr2.txlf.
        if ("txlf".equals(extension)) {
            String sourceFileExtension = FilenameUtils.getExtension(base);
            base = FilenameUtils.getBaseName(base);
            if (StringUtils.isEmpty(sourceFileExtension)) {
                name = new FileNameString(
                        basePath + File.separator + base + getSuffix() + index + FilenameUtils.EXTENSION_SEPARATOR_STR
                                + "txlf");
            } else {
                name = new FileNameString(
                        basePath + File.separator + base + getSuffix() + index + FilenameUtils.EXTENSION_SEPARATOR_STR
                                + sourceFileExtension + FilenameUtils.EXTENSION_SEPARATOR_STR
                                + "txlf");
            }
        }
        else {
            // Any other file gets .txlf appended after its own extension, so doc.docx becomes
            // doc_fr2.docx.txlf under basePath.
            name = new FileNameString(basePath + File.separator + base + getSuffix() + index
                    + FilenameUtils.EXTENSION_SEPARATOR_STR + extension + FilenameUtils.EXTENSION_SEPARATOR_STR
                    + "txlf");
        }
        return name;
    }
    
    private String getSuffix() {
        return _suffix;
    }
    
    private void setSuffix(String suffix) {
        _suffix = suffix;
    }
}
