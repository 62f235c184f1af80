/*
 * Bundles the inputs that every LiveHtmlPreviewService creation method takes: the Bilingment
 * document, the source file, the target and images folders, a ProcessMonitor, a segment offset,
 * and optional source-size and time limits. Every field except the time limit is set once at
 * construction, and the time limit can still be changed later through setTimeLimitSeconds.
 */
package org.brarimex.editor.preview.services;

import java.io.File;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;

public class LiveHtmlPreviewCreationConfiguration {

    private final Bilingment _document;

    private final File _imagesDir;

    private final int _maxSourceFilesizeMB;

    private final ProcessMonitor _monitor;

    private final int _segmentOffset;

    private final File _sourceFile;

    private final boolean _sourceFilesizeLimited;

    private final File _targetFolder;

    /**
     * This field is not final, so it is the only one that can change after construction. It stays
     * 0 when the six-argument constructor is used.
     */
    private int _timeLimitSeconds;

    /**
     * Leaves the source size limit off, so isSourceFilesizeLimited returns false and
     * getMaxSourceFilesizeMB returns 0. The time limit stays at its default of 0 until
     * setTimeLimitSeconds is called.
     */
    public LiveHtmlPreviewCreationConfiguration(Bilingment document,
            File sourceFile, File targetFolder, File imagesDir,
            ProcessMonitor monitor, int segmentOffset) {
        _document = document;
        _targetFolder = targetFolder;
        _monitor = monitor;
        _segmentOffset = segmentOffset;
        _sourceFile = sourceFile;
        _imagesDir = imagesDir;
        _sourceFilesizeLimited = false;
        _maxSourceFilesizeMB = 0;
    }

    /**
     * Sets every field, including the size-limit flag, its megabyte cap and the time limit in
     * seconds.
     */
    public LiveHtmlPreviewCreationConfiguration(Bilingment document,
            File sourceFile, File targetFolder, File imagesDir,
            ProcessMonitor monitor, int segmentOffset,
            boolean isSourceSizeLimited, int maxSourceSizeMB, int timeLimit) {
        _document = document;
        _targetFolder = targetFolder;
        _monitor = monitor;
        _segmentOffset = segmentOffset;
        _sourceFile = sourceFile;
        _imagesDir = imagesDir;
        _sourceFilesizeLimited = isSourceSizeLimited;
        _maxSourceFilesizeMB = maxSourceSizeMB;
        _timeLimitSeconds = timeLimit;
    }

    public Bilingment getDocument() {
        return _document;
    }

    public File getImagesDir() {
        return _imagesDir;
    }

    public int getMaxSourceFilesizeMB() {
        return _maxSourceFilesizeMB;
    }

    public ProcessMonitor getMonitor() {
        return _monitor;
    }

    public int getSegmentOffset() {
        return _segmentOffset;
    }

    public File getSourceFile() {
        return _sourceFile;
    }

    public File getTargetFolder() {
        return _targetFolder;
    }

    public int getTimeLimitSeconds() {
        return _timeLimitSeconds;
    }

    public boolean isSourceFilesizeLimited() {
        return _sourceFilesizeLimited;
    }

    public void setTimeLimitSeconds(int timeLimit) {
        _timeLimitSeconds = timeLimit;
    }

}
