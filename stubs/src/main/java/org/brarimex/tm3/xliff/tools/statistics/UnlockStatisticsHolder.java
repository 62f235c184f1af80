// Stand-in for the maker's tm3 XLIFF tools library: how many segments were unlocked in one file.
package org.brarimex.tm3.xliff.tools.statistics;

public class UnlockStatisticsHolder {

    private final String _documentPath;
    private final int _unlockedSegments;

    public UnlockStatisticsHolder(String documentPath, int unlockedSegments) {
        _documentPath = documentPath;
        _unlockedSegments = unlockedSegments;
    }

    public String getDocumentPath() {
        return _documentPath;
    }

    public int getUnlockedSegments() {
        return _unlockedSegments;
    }
}
