/*
 * Base for statistics items that describe a loaded file, holding loading type, name, size, file
 * type and an optional submission id, all fixed at construction, with the scope reported as
 * INTERNAL. Subclasses choose the loading-type and file-type strings and pass them up.
 */
package org.brarimex.editor.statistics.services;

public abstract class FileStatisticItem extends AdvancedStatisticItem {
    private final String _loadingType;
    private final String _fileName;
    /**
     * Boxed Long, so null is accepted here and returned as is by getFileSize.
     */
    private final Long _fileSize;
    private final String _fileType;
    private final String _submissionId;

    protected FileStatisticItem(String httpSessionId, String httpUser, long timestamp,
            String loadingType, String fileName, Long fileSize, String fileType) {

        // This form passes null as the submission id, so getSubmissionId returns null for items
        // built through it.
        this(httpSessionId, httpUser, null, timestamp, loadingType, fileName, fileSize, fileType);
    }

    /**
     * The argument order differs from the other constructor: submissionId comes before timestamp.
     */
    protected FileStatisticItem(String httpSessionId, String httpUser, String submissionId, long timestamp,
            String loadingType, String fileName, Long fileSize, String fileType) {

        super(httpSessionId, httpUser, timestamp);
        _loadingType = loadingType;
        _fileName = fileName;
        _fileSize = fileSize;
        _fileType = fileType;
        _submissionId = submissionId;
    }

    public String getFileName() {
        return _fileName;
    }

    public Long getFileSize() {
        return _fileSize;
    }

    public String getFileType() {
        return _fileType;
    }

    public String getLoadingType() {
        return _loadingType;
    }

    @Override
    public StatisticRequestScopeType getRequestScopeType() {
        return StatisticRequestScopeType.INTERNAL;
    }

    public String getSubmissionId() {
        return _submissionId;
    }
}
