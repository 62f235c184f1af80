/*
 * Checks how the analyzer option enums read client values and how error reports are merged. The
 * cleanup enums accept the client's camelCase values, while the update option accepts only
 * constant names. Each display text is also checked against the "!" marker that a missing-key
 * lookup would produce. The error-report test covers the varargs and list forms of
 * sumErrorReports, including null and empty inputs.
 */
package org.brarimex.editor.project.analyzer.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class AnalyzerOptionsTest {

    @Test
    void clientValuesSelectTheCleanupOptions() {
        // The cleanup option parses the client value "overwriteExistingTu", not the constant name.
        assertEquals(TmCleanupOptionEnum.OVERWRITE_EXISTING_TU, TmCleanupOptionEnum.parse("overwriteExistingTu"));
        assertTrue(TmCleanupOptionEnum.isValid("doNotAddToTm"));
        // The constant name is not a valid client value.
        assertFalse(TmCleanupOptionEnum.isValid("DO_NOT_ADD_TO_TM"));
        // An unknown value throws rather than returning null.
        assertThrows(IllegalArgumentException.class, () -> TmCleanupOptionEnum.parse("APPEND"));
        assertEquals(CleanupModeEnum.TM_UPDATE_AND_CREATE, CleanupModeEnum.parse("tmUpdateAndCreate"));
        // Null is rejected with the same exception.
        assertThrows(IllegalArgumentException.class, () -> CleanupModeEnum.parse(null));

        // the update option goes by constant name and answers null for anything else
        assertEquals(AnalyzerUpdateOption.DONTADDTOTM, AnalyzerUpdateOption.parse("DONTADDTOTM"));
        assertNull(AnalyzerUpdateOption.parse("doNotAddToTm"));

        // A text starting with "!" would be the missing-key marker, so every constant's key must
        // resolve.
        for (TmCleanupOptionEnum option : TmCleanupOptionEnum.values()) {
            assertFalse(option.getDescription().startsWith("!"), option.getDescription());
        }
        for (AnalyzerUpdateOption option : AnalyzerUpdateOption.values()) {
            assertFalse(option.getDisplay().startsWith("!"), option.getDisplay());
        }
    }

    @Test
    void errorReportsAddUpOnlyThoseWithErrors() {
        AnalyzerErrorReport first = new AnalyzerErrorReport();
        first.addErrorFileReport(new FileReport("a.txlf", "broken"));
        AnalyzerErrorReport empty = new AnalyzerErrorReport();
        AnalyzerErrorReport second = new AnalyzerErrorReport();
        second.addErrorFileReport(new FileReport("b.txlf", "missing"));

        // The null entry and the report without errors are skipped, and order is kept, so
        // "missing" from the second report sits at index 1.
        AnalyzerErrorReport sum = AnalyzerErrorReport.sumErrorReports(first, null, empty, second);
        assertEquals(2, sum.getErrorReports().size());
        assertEquals("missing", sum.getErrorReports().get(1).getError());
        // The list form merges the same way and also gives two entries.
        assertEquals(2, AnalyzerErrorReport.sumErrorReports(Arrays.asList(first, empty, second)).getErrorReports().size());
        // A null list yields a report with no errors, not an exception.
        assertFalse(AnalyzerErrorReport.sumErrorReports((java.util.List<AnalyzerErrorReport>) null).errorExists());
    }
}
