/*
 * Builds and normalizes file system paths, and looks up parent directories through java.io.File
 * and FilenameUtils.
 */
package org.brarimex.editor.commons.utils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class FilePathUtils {

    private FilePathUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Joins the parts that are neither null nor empty with the platform separator, then normalizes
     * the result. A null array gives null.
     */
    public static String path(String... part) {
        if (part == null) {
            return null;
        }
        StringBuilder path = new StringBuilder();

        int size = part.length;
        for (int i = 0; i < size; i++) {
            if (part[i] != null && !part[i].isEmpty()) {
                path.append(part[i]);
                // A separator follows every kept part except the last index. So path("a", "b", "")
                // first builds "a/b/", and normalizing then drops the trailing separator.
                if (i < size - 1) {
                    path.append(File.separator);
                }
            }
        }
        // FilenameUtils normalization removes "." and ".." segments and the trailing separator. It
        // returns null if ".." climbs above the root.
        return provideNormalizedPath(path.toString());
    }

    public static final String provideNormalizedAbsolutePath(String path) {
        File file = new File(provideNormalizedPath(path));
        return file.getAbsolutePath();
    }

    public static String provideNormalizedPath(String path) {
        return apacheNormalizeNoEndSeparator(path);
    }

    /**
     * Returns null for a null or empty path, or for a path that does not exist on disk.
     */
    public static String provideParentDir(String path) {
        String parentFileDir = null;
        if (StringUtils.isNotEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                parentFileDir = file.getParent();
            }
        }
        return parentFileDir;
    }

    private static String apacheNormalizeNoEndSeparator(String filename) {
        return FilenameUtils.normalizeNoEndSeparator(filename);
    }
}
