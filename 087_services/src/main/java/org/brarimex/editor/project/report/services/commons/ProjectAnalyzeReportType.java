/*
 * Names the two project-analysis report outputs by a string key. parse maps a key back to its
 * constant by exact, case-sensitive match, and returns null for null, empty or unknown input
 * rather than throwing.
 */
package org.brarimex.editor.project.report.services.commons;

import org.brarimex.editor.commons.utils.StringUtils;

public enum ProjectAnalyzeReportType {

    // @formatter:off
    EXPORT_REPORT("exportReport"),
    REPORT_SUMMARY("reportSummary");
    // @formatter:on

    public static ProjectAnalyzeReportType parse(String name) {
        if (StringUtils.isNotEmpty(name)) {
            for (ProjectAnalyzeReportType enumType : values()) {
                if (enumType.getName().equals(name)) {
                    return enumType;
                }
            }
        }
        // Callers must handle null here: for example, parse("ExportReport") gives null because
        // equals is case-sensitive.
        return null;
    }

    private final String _name;

    private ProjectAnalyzeReportType(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return _name;
    }
}
