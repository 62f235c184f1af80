// Stand-in for the maker's tm3 frequents library: one file of extracted segments, for the report.
package org.brarimex.tm3.frequents.report;

public class UniqueFileInfo {

    private String _fileName;
    private int _segmentNumber;

    public String getFileName() {
        return _fileName;
    }

    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    public int getSegmentNumber() {
        return _segmentNumber;
    }

    public void setSegmentNumber(int segmentNumber) {
        _segmentNumber = segmentNumber;
    }
}
