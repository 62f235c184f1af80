/*
 * Tests the report service on files in a temporary folder, with DocumentStatistics built in memory
 * by the statistics helper. An rpt file is written and then read twice, once per content type; a
 * CSV analysis report is written from a batch entry followed by one entry per document.
 */
package org.brarimex.editor.project.report.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.brarimex.editor.configuration.service.impl.AppConfigurationStoreFactory;
import org.brarimex.editor.project.report.services.ReportException;
import org.brarimex.editor.project.report.services.commons.ReportContentType;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.tm3.leverager.LeverageInfoBean;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportServiceImplTest {

    @TempDir
    Path _dir;

    /**
     * Fills exact-match bucket 0 with exactWords words and exactWords * 5 characters, sets one TM
     * URL and records the cleanup counts; for b.txlf, 7 words make 35 characters.
     */
    private static DocumentStatistics statistics(String name, int exactWords, int cleaned, int updated) {
        // BaseConfiguration keeps its values in memory, so building statistics touches no file.
        DocumentStatistics statistics = new DocumentStatistics(new BaseConfiguration());
        statistics.setDocumentName(name);
        statistics.getLeveragingInfo().getBucket(0, LeverageInfoBean.EXACT_MATCH).add(exactWords, exactWords * 5);
        statistics.getLeveragingInfo().setTmUrl(new String[] { "tm://local/one" });
        // The cleaned count rises by one per call, so the loop runs cleaned times, while update
        // successes are added below in a single call.
        for (int i = 0; i < cleaned; i++) {
            statistics.getCleanupInfo().addCleanedCount();
        }
        statistics.getCleanupInfo().addUpdateSuccess(updated);
        return statistics;
    }

    private static ReportServiceImpl service() {
        ReportServiceImpl service = new ReportServiceImpl();
        // The service gets only a store creator and no activate call before it is used.
        service.addAppConfigurationStoreCreatorService(new AppConfigurationStoreFactory());
        return service;
    }

    /** A saved report (rpt file) reads back as the statistics it was written from. */
    @Test
    void rptFileKeepsAnalysisAndCleanupCounts() throws Exception {
        ReportServiceImpl service = service();
        File rpt = _dir.resolve("analysis.rpt").toFile();
        service.createRptFile(rpt, Arrays.asList(statistics("a.txlf", 12, 2, 3), statistics("b.txlf", 7, 0, 1)));

        // The read keeps the written order, so index 0 is a.txlf and index 1 is b.txlf.
        List<DocumentStatistics> analysis = service.readRptFile(rpt, ReportContentType.ANALYZE);
        assertEquals(2, analysis.size());
        assertEquals("b.txlf", analysis.get(1).getDocumentName());
        assertEquals(12, analysis.get(0).getLeveragingInfo().getBucket(0, LeverageInfoBean.EXACT_MATCH).getWords());
        assertEquals(35, analysis.get(1).getLeveragingInfo().getBucket(0, LeverageInfoBean.EXACT_MATCH).getCharacters());
        assertEquals("tm://local/one", analysis.get(0).getLeveragingInfo().getTmUrl()[0]);

        // The same file read as CLEANUP yields the cleanup counts set by the helper: 2 cleaned and
        // 3 updated for a.txlf.
        List<DocumentStatistics> cleanup = service.readRptFile(rpt, ReportContentType.CLEANUP);
        assertEquals(2, cleanup.get(0).getCleanupInfo().getCleanedCount());
        assertEquals(3, cleanup.get(0).getCleanupInfo().getUpdatedCount());
        assertEquals(1, cleanup.get(1).getCleanupInfo().getUpdatedCount());

        // an existing report is never overwritten, a missing one cannot be read
        assertThrows(ReportException.class, () -> service.createRptFile(rpt, Collections.emptyList()));
        assertThrows(ReportException.class,
                () -> service.readRptFile(_dir.resolve("none.rpt").toFile(), ReportContentType.ANALYZE));
    }

    /** CSV and HTML analysis reports take the batch from the first entry and a row per document after it. */
    @Test
    void analysisReportNeedsTheBatchFirst() throws Exception {
        ReportServiceImpl service = service();
        File csv = _dir.resolve("analysis.csv").toFile();
        // The batch entry has no document name and 19 exact words, the sum of the 12 and 7 in the
        // two documents after it.
        DocumentStatistics batch = statistics(null, 19, 0, 0);
        service.createAnalyzeReport(Arrays.asList(batch, statistics("a.txlf", 12, 0, 0), statistics("b.txlf", 7, 0, 0)),
                csv.getPath(), ReportFileType.CSV, false, false);
        // Only the two document names are checked in the UTF-8 text, not the batch row.
        String text = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        assertTrue(text.contains("a.txlf") && text.contains("b.txlf"), text);

        // An empty list leaves no batch entry to take, and createAnalyzeReport throws
        // ReportException.
        assertThrows(ReportException.class, () -> service.createAnalyzeReport(Collections.emptyList(),
                _dir.resolve("empty.csv").toString(), ReportFileType.CSV, false, false));
    }
}
