// Stand-in for the maker's tm3 XLIFF tools library: how many segments were locked in one file.
package org.brarimex.tm3.xliff.tools.statistics;

public class LockStatisticsHolder {

    private final String _documentPath;
    private final int _lockedSegments;

    public LockStatisticsHolder(String documentPath, int lockedSegments) {
        _documentPath = documentPath;
        _lockedSegments = lockedSegments;
    }

    public String getDocumentPath() {
        return _documentPath;
    }

    public int getLockedSegments() {
        return _lockedSegments;
    }
}
