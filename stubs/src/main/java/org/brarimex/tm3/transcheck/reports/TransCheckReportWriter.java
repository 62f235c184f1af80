// Stand-in for the maker's tm3 transcheck library: writes a transcheck report.
package org.brarimex.tm3.transcheck.reports;

public abstract class TransCheckReportWriter {

    private String _applicationSignature;

    /** The line naming the program (and the time) that made the report. */
    public void setApplicationSignature(String applicationSignature) {
        _applicationSignature = applicationSignature;
    }

    public String getApplicationSignature() {
        return _applicationSignature;
    }

    public abstract void generateReport(TransCheckReportData data);
}
