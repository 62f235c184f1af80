/*
 * Converts path values into java.io.File objects.
 */
package org.brarimex.editor.quicktools.commons;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brarimex.editor.commons.string.FileNameString;

public class QtUtils {

    public static final String TEMP_REPORT_NAME = "report";

    /**
     * Builds one File per entry from its toString, in the collection's iteration order; an empty
     * collection yields an empty list, and no path is checked on disk.
     */
    public static List<File> provideFileList(Collection<FileNameString> filePaths) {
        List<File> fileList = new ArrayList<>(filePaths.size());

        filePaths
                .forEach(path -> {
                    fileList.add(new File(path.toString()));
                });

        return fileList;
    }
}
