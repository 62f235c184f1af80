/*
 * Turns a map of reference file ids to descriptors into a list of per-file maps for the view. Each
 * map holds the absolute path, the file name, the id and the constant type "FILE". Entries follow
 * the iteration order of the passed map, and an empty map gives an empty list.
 */
package org.brarimex.editor.project.desktop.creation.reference.files;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.desktop.creation.impl.ReferenceFileDescriptor;

public class PcReferenceFilesWuiDataHandler {
    private static final String REFRENCE_FILE_TYPE = "FILE";
    private static final String VIEW_FILE_ID = "fileId";
    private static final String VIEW_NAME = "name";
    private static final String VIEW_PATH = "path";
    private static final String VIEW_TYPE = "type";

    public List<Object> prepareReferenceFilesData(Map<String, ReferenceFileDescriptor> referenceFiles) {
        List<Object> referenceFilesDialogData = new ArrayList<>();

        for (Map.Entry<String, ReferenceFileDescriptor> referenceFileEntry : referenceFiles.entrySet()) {
            Map<String, Object> referenceFileDialogData = new HashMap<String, Object>();

            String referenceFileId = referenceFileEntry.getKey();
            ReferenceFileDescriptor referenceFileDescriptor = referenceFileEntry.getValue();

            // Built only to derive the strings below; a relative descriptor path is resolved
            // against the working directory, and the file does not need to exist.
            File sourceFile = new File(referenceFileDescriptor.getFilePath());

            referenceFileDialogData.put(VIEW_PATH, sourceFile.getAbsolutePath());
            // Only the last path segment is kept: /docs/ref/a.pdf gives "a.pdf".
            referenceFileDialogData.put(VIEW_NAME, sourceFile.getName());
            referenceFileDialogData.put(VIEW_FILE_ID, referenceFileId);
            // Every entry gets the same type value, because this handler deals only with reference
            // files.
            referenceFileDialogData.put(VIEW_TYPE, REFRENCE_FILE_TYPE);
            referenceFilesDialogData.add(referenceFileDialogData);
        }

        return referenceFilesDialogData;
    }

}
