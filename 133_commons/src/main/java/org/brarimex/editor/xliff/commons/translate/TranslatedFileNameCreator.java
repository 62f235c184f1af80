/*
 * Derives the output file name for a translated document from its descriptor. It takes the bare
 * name of the working source path, or of the XLIFF name when no working source path is set, and
 * strips a trailing txlf extension. It then swaps a vsd extension for vdx. The public
 * extensionCheck method exposes that last step on its own.
 */
package org.brarimex.editor.xliff.commons.translate;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;

public class TranslatedFileNameCreator {

    private static final String VDX = "vdx";
    private static final String VSD = "vsd";

    public String create(XliffDocumentDescriptor xliffDocumentDescription) {

        String fileName;

        String workingSourcePath = xliffDocumentDescription.getWorkingSourcePath();
        if (workingSourcePath != null) {
            fileName = FilenameUtils.getName(workingSourcePath);
        } else {
            fileName = FilenameUtils.getName(xliffDocumentDescription.getXliffName());
        }

        String extension = FilenameUtils.getExtension(fileName);

        String ret;
        // The match ignores case, so "report.docx.txlf" gives "report.docx" and "notes.TXLF" gives
        // "notes"; any other name is kept whole.
        if ("txlf".equalsIgnoreCase(extension)) {
            ret = FilenameUtils.getBaseName(fileName);
        } else {
            ret = fileName;
        }

        // visio files .vsd are named with the .vdx extension
        return internalExtensionCheck(ret);
    }

    /**
     * Replaces a .vsd extension of the given file name with .vdx.
     */
    public String extensionCheck(String fileName) {
        return internalExtensionCheck(fileName);
    }

    private String internalExtensionCheck(String fileName) {
        String extension = FilenameUtils.getExtension(fileName);
        // The comparison is case-sensitive, so a lowercase vsd extension is replaced, while
        // "plan.VSD" or a name without an extension is returned unchanged.
        if (extension.equals(VSD)) {
            fileName = FilenameUtils.removeExtension(fileName);
            return FileUtils.appendExtension(fileName, VDX);
        } else {
            return fileName;
        }
    }
}
