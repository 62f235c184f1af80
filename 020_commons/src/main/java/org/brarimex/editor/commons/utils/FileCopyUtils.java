/*
 * Copies files one at a time, reporting each one's progress to its own sub-monitor. An I/O error
 * is logged and counted as a failure instead of being thrown.
 */
package org.brarimex.editor.commons.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCopyUtils {

    private static final String COPYING_FILE_VIEWABLE = "Copying file: %s"; //$NON-NLS-1$

    private static final String DESTINATION_PATH_NULL = "Targeted location null"; //$NON-NLS-1$

    private static final String FILE_TO_BE_COPIED_NULL = "File to be copied null"; //$NON-NLS-1$

    private static final String FILES_TO_BE_COPIED_NULL = "Files to be copied null"; //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(FileCopyUtils.class);

    /**
     * Every entry is attempted even if earlier ones fail. Each source ends up either in the
     * success map or in the bad list, never both.
     */
    public FileCopyResults copyMultipleFiles(Map<FileNameString, FileNameString> files, ProcessMonitor monitor) {
        if (files == null || files.isEmpty()) {
            throw new IllegalArgumentException(FILES_TO_BE_COPIED_NULL);
        }

        // A null monitor is replaced by a DummyProcessMonitor so later calls need no null checks.
        if (monitor == null) {
            monitor = new DummyProcessMonitor();
        }

        List<FileNameString> badFileList = new ArrayList<>();
        Map<FileNameString, FileNameString> copyResults = new HashMap<>();
        // One sub-monitor per entry; the loop calls next exactly once for each entry, so the
        // counts must stay equal.
        Iterator<ProcessMonitor> subMonitor = monitor.createLinearSubMonitorsIterator(files.size());

        for (Map.Entry<FileNameString, FileNameString> entry : files.entrySet()) {
            FileNameString source = entry.getKey();
            FileNameString target = entry.getValue();

            if (copySingleFile(source, target, subMonitor.next())) {
                copyResults.put(source, target);
            }
            else {
                badFileList.add(source);
            }
        }

        return new FileCopyResults(badFileList, copyResults);
    }

    /**
     * Rejects a null source or target with IllegalArgumentException, but reports an I/O failure
     * through the false return value.
     */
    public boolean copySingleFile(FileNameString originalFile, FileNameString targetLocation, ProcessMonitor monitor) {
        if (originalFile == null) {
            throw new IllegalArgumentException(FILE_TO_BE_COPIED_NULL);
        }

        if (targetLocation == null) {
            throw new IllegalArgumentException(DESTINATION_PATH_NULL);
        }

        if (monitor == null) {
            monitor = new DummyProcessMonitor();
        }

        return copyFileInternal(originalFile, targetLocation, monitor);
    }

    private boolean copyFileInternal(FileNameString originalFile, FileNameString destinationFile,
            ProcessMonitor monitor) {
        String originalPath = originalFile.toString();
        String destinationPath = destinationFile.toString();

        boolean copied = false;
        // Shows only the base name, so "in/report.xlf" appears as "Copying file: report".
        monitor.started(String.format(COPYING_FILE_VIEWABLE, FilenameUtils.getBaseName(originalPath)));

        try {
            // Copies the file's content into the destination file, which is overwritten if it
            // exists.
            org.apache.commons.io.FileUtils.copyFile(new File(originalPath), new File(destinationPath));
            copied = true;
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }

        // Runs on both success and logged IOException, so the monitor is closed in either case.
        monitor.finished();
        return copied;
    }
}
