/*
 * Tests that removing an analysis report or a cleanup report by its id marks a
 * ReportProjectConfigurationItem as modified.
 */
package org.brarimex.editor.project.services.configuration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReportProjectConfigurationItemTest {

    @Test
    void removingAReportMarksTheItemModified() {
        ReportProjectConfigurationItem item = new ReportProjectConfigurationItem();
        ProjectReportFile report = new ProjectReportFile();
        report.setPath("report.html");
        item.addAnalyzeReportFile(report);
        // The same report object goes into both lists.
        item.addCleanupReportFile(report);

        // Clearing the flag first means the next check reflects only the removal that follows.
        item.clearModified();
        item.removeAnalayzeProjectReportFile(Integer.valueOf(item.getAnalyzeReportIds().iterator().next()));
        assertTrue(item.isModified());

        item.clearModified();
        item.removeCleanupProjectReportFile(Integer.valueOf(item.getCleanupReportIds().iterator().next()));
        assertTrue(item.isModified());
    }
}
