/*
 * Lists the output formats a report can be written in. Each constant carries a name used as its
 * lookup key, the extension of the written file and a foundation report type. parse and isValid
 * resolve constants by name through a static map, and parse throws IllegalArgumentException for
 * any unknown name. HTML and REPORT_ONLY have the same extension and foundation type, so the two
 * differ only in name.
 */
package org.brarimex.editor.project.report.services.commons;

import java.util.HashMap;
import java.util.Map;

public enum ReportFileType {

    // @formatter:off
    CSV("csv", "csv", "csv"),
    HTML("html", "html", "htm"),
    PDF("pdf", "pdf", "pdf"),
    /**
     * Keyed by "report summary" with a space, so parse needs exactly that string; its files get
     * the same html extension as HTML.
     */
    REPORT_ONLY("report summary", "html", "htm"),
    XLS("xls", "xls", "xls");
    // @formatter:on

    private static final Map<String, ReportFileType> map = new HashMap<String, ReportFileType>();

    static {
        for (ReportFileType e : ReportFileType.values()) {
            map.put(e.getName(), e);
        }
    }

    public static boolean isValid(String name) {
        return map.containsKey(name);
    }

    public static ReportFileType parse(String value) {
        ReportFileType fileType = map.get(value);
        if (fileType == null) {
            throw new IllegalArgumentException("ReportFileType is null for name: " + value);
        }
        return fileType;
    }

    private final String _foundationReportType;

    private final String _name;
    private final String _reportExtension;

    /**
     * Argument order is name, extension, then foundation type, so HTML("html", "html", "htm")
     * gives extension html and foundation type htm.
     */
    private ReportFileType(String name, String reportExtension, String foundationReportType) {
        _name = name;
        _reportExtension = reportExtension;
        _foundationReportType = foundationReportType;
    }

    public String getFoundationReportType() {
        return _foundationReportType;
    }

    public String getName() {
        return _name;
    }

    public String getReportExtension() {
        return _reportExtension;
    }

    @Override
    public String toString() {
        return _name;
    }
}
