// Stand-in for the maker's tm3 cleaner library: the counts of a clean-up (TM update) run.
package org.brarimex.tm3.cleaner;

public class CleanupInfoBean {

    private int _cleanedCount;
    private int _emptyTargetCount;
    private int _errorCount;
    private int _ignoredCount;
    private int _notUpdatedCount;
    private int _segmentCount;
    private int _targetTooLongCount;
    private int _updatedCount;

    /** Adds the counts of another document, for the batch totals. */
    public void append(CleanupInfoBean other) {
        _cleanedCount += other._cleanedCount;
        _emptyTargetCount += other._emptyTargetCount;
        _errorCount += other._errorCount;
        _ignoredCount += other._ignoredCount;
        _notUpdatedCount += other._notUpdatedCount;
        _segmentCount += other._segmentCount;
        _targetTooLongCount += other._targetTooLongCount;
        _updatedCount += other._updatedCount;
    }

    public void addCleanedCount() {
        _cleanedCount++;
    }

    public void addEmptyTarget() {
        _emptyTargetCount++;
    }

    public void addIgnored() {
        _ignoredCount++;
    }

    public void addNotUpdated(int count) {
        _notUpdatedCount += count;
    }

    public void addSegmentCount(int count) {
        _segmentCount += count;
    }

    public void addTargetTooLongError() {
        _targetTooLongCount++;
    }

    public void addUpdateErrors(int count) {
        _errorCount += count;
    }

    public void addUpdateSuccess(int count) {
        _updatedCount += count;
    }

    public int getCleanedCount() {
        return _cleanedCount;
    }

    public int getEmptyTargetCount() {
        return _emptyTargetCount;
    }

    public int getErrorCount() {
        return _errorCount;
    }

    public int getIgnoredCount() {
        return _ignoredCount;
    }

    public int getNotUpdatedCount() {
        return _notUpdatedCount;
    }

    public int getSegmentCount() {
        return _segmentCount;
    }

    public int getTargetTooLongCount() {
        return _targetTooLongCount;
    }

    public int getUpdatedCount() {
        return _updatedCount;
    }
}
