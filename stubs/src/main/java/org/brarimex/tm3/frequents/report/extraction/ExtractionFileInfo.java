// Stand-in for the maker's tm3 frequents library: what was extracted from one input file.
package org.brarimex.tm3.frequents.report.extraction;

public class ExtractionFileInfo {

    private String _fileName;
    private int _extractedSegments;
    private int _notExtractedSegments;

    public String getFileName() {
        return _fileName;
    }

    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    public int getExtractedSegments() {
        return _extractedSegments;
    }

    public void setExtractedSegments(int extractedSegments) {
        _extractedSegments = extractedSegments;
    }

    public int getNotExtractedSegments() {
        return _notExtractedSegments;
    }

    public void setNotExtractedSegments(int notExtractedSegments) {
        _notExtractedSegments = notExtractedSegments;
    }
}
