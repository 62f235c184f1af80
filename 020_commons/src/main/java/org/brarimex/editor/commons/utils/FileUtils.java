package org.brarimex.editor.commons.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.string.FileNameString;

/**
 * File helpers on paths: extensions, directory creation, deletion and sizes for display.
 */
public class FileUtils {

    private static final char EXTENSION_SEPARATOR = '.';

    private FileUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Appends ".extension" unless the path already ends with that extension (in any case).
     */
    public static String appendExtension(String path, String extension) {
        // One leading dot is dropped and null becomes empty, so ".html" and "html" act alike.
        String cleanExtension = cleanExtension(extension);
        // "a.HTML" with "html" stays "a.HTML". "a" with "html" gives "a.html". A null path stays
        // null, and an empty extension leaves the path unchanged.
        if (path == null || StringUtils.isEmpty(cleanExtension) || isMatchingExtensionIgnoreCase(path, cleanExtension)) {
            return path;
        }
        return path + EXTENSION_SEPARATOR + cleanExtension;
    }

    /**
     * Inserts the suffix between the base name and the extension: "report.html" with "_en" gives
     * "report_en.html".
     */
    public static String appendSufixBeforeExtension(String fileName, String suffix) {
        // With no dot the extension is empty, so no separator is added: "README" with "_en" gives
        // "README_en".
        String extension = FilenameUtils.getExtension(fileName);
        String baseName = FilenameUtils.removeExtension(fileName);
        return extension.isEmpty() ? baseName + suffix : baseName + suffix + EXTENSION_SEPARATOR + extension;
    }

    /**
     * Creates the directory with its parents when it does not exist; true when it exists after.
     */
    public static boolean checkAndCreateDir(String dirPath) {
        File dir = new File(dirPath);
        // An existing directory returns true without mkdirs. A plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createParentDirs(String filePath) {
        // Made absolute so a bare name like "a.txt" gets the working directory as its parent. The
        // parent is null only for a root.
        File parent = new File(filePath).getAbsoluteFile().getParentFile();
        return parent == null || checkAndCreateDir(parent.getPath());
    }

    /**
     * Deletes a file or a directory with its content; true when nothing is left at the path. A null
     * path gives false.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // deleteQuietly swallows failures, so the result comes from whether the path still exists.
        org.apache.commons.io.FileUtils.deleteQuietly(file);
        return !file.exists();
    }

    /**
     * The file's size for display, like "12 KB".
     */
    public static String getFileSize(File file) {
        // A missing file has length 0. Sizes round down: 1500 bytes give "1 KB".
        return org.apache.commons.io.FileUtils.byteCountToDisplaySize(file.length());
    }

    public static boolean isMatchingExtensionIgnoreCase(String path, String extension) {
        // Only the part after the last dot counts, so "a.tar.gz" matches "gz" but not "tar.gz". A
        // null extension matches names without one.
        return path != null && FilenameUtils.getExtension(path).equalsIgnoreCase(cleanExtension(extension));
    }

    public static boolean isMatchingExtensionsIgnoreCase(String path, Collection<String> extensions) {
        // An empty collection gives false.
        for (String extension : extensions) {
            if (isMatchingExtensionIgnoreCase(path, extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names of the files in the directory that have the extension; none when it is no directory.
     */
    public static List<FileNameString> provideExistingFiles(String dirPath, String extension) {
        List<FileNameString> result = new ArrayList<>();
        // listFiles gives null for a non-directory or on an I/O error. Entries come in no set
        // order.
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && isMatchingExtensionIgnoreCase(file.getName(), extension)) {
                    result.add(new FileNameString(file.getName()));
                }
            }
        }
        return result;
    }

    /**
     * Deletes the file if present and creates it empty, with its parent directories.
     */
    public static File recreateFile(String filePath) throws IOException {
        File file = new File(filePath);
        // An existing directory is deleted with its content.
        if (file.exists() && !deleteFile(filePath)) {
            throw new IOException("Cannot delete file " + filePath);
        }
        // If the parents cannot be made, createNewFile fails with an IOException.
        createParentDirs(filePath);
        // False when the file appeared again after the delete.
        if (!file.createNewFile()) {
            throw new IOException("Cannot create file " + filePath);
        }
        return file;
    }

    private static String cleanExtension(String extension) {
        // Only one dot is removed: "..x" gives ".x".
        if (extension != null && extension.startsWith(".")) {
            return extension.substring(1);
        }
        return extension == null ? "" : extension;
    }
}
