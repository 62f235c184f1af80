/*
 * Turns a map of source file descriptors, keyed by file id, into a list of plain string-keyed
 * maps, one per descriptor, so a web UI dialog can read them. Each per-file map uses the VIEW_
 * constants as its keys. The list order follows the iteration order of the given map. Bilingual
 * descriptors also get their source and target locale codes.
 */
package org.brarimex.editor.project.desktop.creation.source.files;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.project.desktop.creation.impl.BilingualSourceFileDescriptor;
import org.brarimex.editor.project.desktop.creation.impl.SourceFileDescriptor;

public class PcSourceFilesWuiDataHandler {

    /**
     * These are the keys of each per-file map; VIEW_VALID carries isSupported(), the flag that
     * SourceFilesDialogDataProvider sets on each descriptor.
     */
    public static final String VIEW_ERROR_MESSAGE = "errorMessage";
    public static final String VIEW_FILE_ID = "fileId";
    public static final String VIEW_FILTER_ID = "filterId";
    public static final String VIEW_IS_BILINGUAL_FILE = "isBilingualFile";
    public static final String VIEW_NAME = "name";
    public static final String VIEW_PATH = "path";
    public static final String VIEW_SOURCE_FILE_SOURCE_LOCALE = "sourceLocale";
    public static final String VIEW_SOURCE_FILE_TARGET_LOCALE = "targetLocale";
    public static final String VIEW_VALID = "valid";

    public List<Object> prepareSourceFilesData(Map<String, SourceFileDescriptor> sourceFiles) {
        List<Object> sourceFilesDialogData = new ArrayList<>();
        for (Map.Entry<String, SourceFileDescriptor> sourceFileEntry : sourceFiles.entrySet()) {
            Map<String, Object> sourceFileDialogData = new HashMap<>();

            String sourceFileId = sourceFileEntry.getKey();
            sourceFileDialogData.put(VIEW_FILE_ID, sourceFileId);

            SourceFileDescriptor sourceFileDescriptor = sourceFileEntry.getValue();
            boolean isBilingualFile = sourceFileDescriptor.isBilingualFile();

            // For VIEW_PATH, java.io.File resolves a relative path against the current working
            // directory; VIEW_NAME is the last path segment, so docs/a.xlf gives the name a.xlf.
            File sourceFile = new File(sourceFileDescriptor.getFilePath());
            sourceFileDialogData.put(VIEW_PATH, sourceFile.getAbsolutePath());
            sourceFileDialogData.put(VIEW_NAME, sourceFile.getName());

            sourceFileDialogData.put(VIEW_FILTER_ID, sourceFileDescriptor.getFilterId());
            sourceFileDialogData.put(VIEW_VALID, sourceFileDescriptor.isSupported());
            sourceFileDialogData.put(VIEW_IS_BILINGUAL_FILE, isBilingualFile);
            sourceFileDialogData.put(VIEW_ERROR_MESSAGE, sourceFileDescriptor.getErrorMessage());

            // The cast depends on isBilingualFile() being true only for
            // BilingualSourceFileDescriptor instances; monolingual files get no locale keys at
            // all, so readers must handle those keys being absent.
            if (isBilingualFile) {
                BilingualSourceFileDescriptor bilingualSourceFileDescriptor = (BilingualSourceFileDescriptor) sourceFileDescriptor;
                sourceFileDialogData.put(VIEW_SOURCE_FILE_SOURCE_LOCALE,
                                         LocaleUtils.getCodeSafely(bilingualSourceFileDescriptor.getSourceLocale()));
                sourceFileDialogData.put(VIEW_SOURCE_FILE_TARGET_LOCALE,
                                         LocaleUtils.getCodeSafely(bilingualSourceFileDescriptor.getTargetLocale()));
            }

            sourceFilesDialogData.add(sourceFileDialogData);
        }

        return sourceFilesDialogData;
    }
}
