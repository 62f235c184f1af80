// Stand-in for the maker's tm3 transcheck extensions library: how a segment notes report went: per
// file, the segments and the segments with notes, or what failed.
package org.brarimex.tm3.transcheckext.segmentnotes;

import java.util.ArrayList;
import java.util.List;

public class SegmentNotesStatistics {

    /** The counts of one file. */
    public static class SegmentNotesStats {

        private final String _fileName;
        private int _segmentCount;
        private int _segmentWithNotesCount;
        private Throwable _exception;

        public SegmentNotesStats(String fileName) {
            _fileName = fileName;
        }

        public String getFileName() {
            return _fileName;
        }

        public int getSegmentCount() {
            return _segmentCount;
        }

        void addSegment(boolean withNotes) {
            _segmentCount++;
            if (withNotes) {
                _segmentWithNotesCount++;
            }
        }

        public int getSegmentWithNotesCount() {
            return _segmentWithNotesCount;
        }

        public Throwable getException() {
            return _exception;
        }

        void setException(Throwable exception) {
            _exception = exception;
        }
    }

    private final List<SegmentNotesStats> _fileStats = new ArrayList<>();
    private Throwable _exception;

    public List<SegmentNotesStats> getFileStats() {
        return _fileStats;
    }

    /** Why the report as a whole failed; null when it was written. */
    public Throwable getException() {
        return _exception;
    }

    void setException(Throwable exception) {
        _exception = exception;
    }
}
