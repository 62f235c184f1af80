// Stand-in for the maker's tm3 transcheck library: the segments of one file and how many of their
// targets changed.
package org.brarimex.tm3.transcheck.segmentchanges;

public class FileChangesStatistic {

    private final String _fileName;
    private int _totalSegments;
    private int _targetChanges;

    public FileChangesStatistic(String fileName) {
        _fileName = fileName;
    }

    void addSegment(boolean changed) {
        _totalSegments++;
        if (changed) {
            _targetChanges++;
        }
    }

    public String getFileName() {
        return _fileName;
    }

    public int getTotalSegments() {
        return _totalSegments;
    }

    public int getTargetChanges() {
        return _targetChanges;
    }
}
