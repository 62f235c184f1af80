// Stand-in for the maker's tm3 transcheck library: how a segment changes report went.
package org.brarimex.tm3.transcheck.segmentchanges;

import java.util.ArrayList;
import java.util.List;

public class SegmentChangesStatistics {

    private final List<FileChangesStatistic> _fileChangesStatistic = new ArrayList<>();
    private String _error;
    private Exception _exception;

    public List<FileChangesStatistic> getFileChangesStatistic() {
        return _fileChangesStatistic;
    }

    /** What made the report fail, in words; null when it was written. */
    public String getError() {
        return _error;
    }

    void setError(String error) {
        _error = error;
    }

    public Exception getException() {
        return _exception;
    }

    void setException(Exception exception) {
        _exception = exception;
    }
}
