/*
 * Checks the send-once behaviour of several elements by reading their state twice and comparing
 * the results. Each test runs inside a fresh user context with a temporary context, set before and
 * cleared after, so no element data carries over between tests. The cleanup and TM elements are
 * checked for TM additions, removals and the clear-all flag. The blacklist table is checked for
 * refresh and close requests, and the progress bar element for shown and hidden bars.
 */
package org.brarimex.editor.wui.elements.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.wui.elements.BackgroundProgressBarData;
import org.brarimex.editor.wui.elements.BlacklistAdminScope;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Elements send their pending changes once: the read that carries them clears them, while lasting
 * settings stay for later states.
 */
class OneShotElementStateTest {

    @BeforeEach
    void userContext() {
        UserContext context = new UserContext("test");
        context.setTemporaryContext(new TemporaryContext());
        ContextHolder.setContext(context);
    }

    @AfterEach
    void clear() {
        ContextHolder.clearContext();
    }

    @Test
    void quickToolTmDeltasAreSentOnce() {
        LocalTmConnectionDescriptor tm = new LocalTmConnectionDescriptor("/tm/a.txt", "A", Locale.US, Locale.GERMAN,
                false, true, true);
        QtCleanupElementImpl cleanup = new QtCleanupElementImpl();
        // Queues a grid TM to add, one to remove, an option and a clear-all, all before the first
        // read.
        cleanup.setAddedTms(Collections.singletonMap("grid-1", new TmConnectionDescriptorHolder("P", tm)));
        cleanup.setRemovedTms(Arrays.asList("grid-0"));
        cleanup.setUpdateOption("overwrite");
        cleanup.setClearAllNeeded();

        Map<String, Object> first = cleanup.readStateView().getStateMap();
        assertEquals(1, ((List<?>) first.get("tmsToAdd")).size());
        assertEquals(Arrays.asList("grid-0"), first.get("tmsToRemove"));
        assertEquals(Boolean.TRUE, first.get("clearAll"));

        // A second read with no new changes carries none of the one-shot keys.
        Map<String, Object> second = cleanup.readStateView().getStateMap();
        assertFalse(second.containsKey("tmsToAdd"));
        assertFalse(second.containsKey("tmsToRemove"));
        assertFalse(second.containsKey("clearAll"));
        // The option itself is kept and goes out with the next clear-all.
        cleanup.setClearAllNeeded();
        assertEquals("overwrite",
                ((Map<?, ?>) cleanup.readStateView().getStateMap().get("cleanupOptions")).get("updateOption"));

        QtTmElementImpl tms = new QtTmElementImpl();
        tms.setAddedTms(Arrays.asList(tm));
        assertEquals(1, ((List<?>) tms.readStateView().getStateMap().get("tmsToAdd")).size());
        // Each readStateView call consumes, so the second call in the same line of assertions sees
        // no tmsToAdd.
        assertNull(tms.readStateView().getStateMap().get("tmsToAdd"));
    }

    @Test
    void blacklistTableSendsCloseAndRefreshOnceAndOnlyForAnOpenBlacklist() {
        BlacklistAdminTableImpl table = new BlacklistAdminTableImpl();
        table.setTargetLocale(Locale.GERMAN);
        table.setRefreshNeeded(true);
        // No id is set yet, so the refresh is reported as false, and this read also clears the
        // flag.
        assertEquals(Boolean.FALSE, table.readStateView().getStateMap().get("refreshNeeded"));

        table.setId("connector-1");
        // Set again after the id, since the first request was consumed by the read above.
        table.setRefreshNeeded(true);
        table.setActiveTerm(3L, BlacklistAdminScope.SUGGESTED);
        table.setTermToClose(2L, BlacklistAdminScope.FORBIDDEN);
        Map<String, Object> first = table.readStateView().getStateMap();
        assertEquals(Boolean.TRUE, first.get("refreshNeeded"));
        assertEquals(2L, first.get("termToCloseOrdinal"));
        // The target locale set before the earlier read is still sent: lasting values survive
        // reads.
        assertEquals("de", first.get("targetLocale"));

        Map<String, Object> second = table.readStateView().getStateMap();
        assertEquals(Boolean.FALSE, second.get("refreshNeeded"));
        // The first read reset the close request to -1, while the active term 3 stays.
        assertEquals(-1L, second.get("termToCloseOrdinal"));
        assertEquals(3L, second.get("activeTermOrdinal"));
        // The test expects SUGGESTED not to be a read-only scope, so the active cell stays
        // editable.
        assertFalse((Boolean) second.get("readOnlyCell"));

        table.setActiveTerm(null, null);
        // A null ordinal falls back to -1.
        assertEquals(-1L, table.getActiveTermOrdinal());
    }

    @Test
    void progressBarChangesAreSentOnceAndHiddenBarsForgotten() {
        BackgroundProgressBarImpl bars = new BackgroundProgressBarImpl();
        BackgroundProgressBarData shown = new BackgroundProgressBarData();
        shown.setShowBackgroundProgressBar(true);
        shown.setPercentage(40);
        bars.setBackgroundProgressBarData("p1", shown);

        // The first read carries p1 with its percentage of 40.
        Map<?, ?> sent = (Map<?, ?>) bars.readStateView().getStateMap().get("backgroundProgressBars");
        assertEquals(40, ((Map<?, ?>) sent.get("p1")).get("percentage"));
        assertTrue(((Map<?, ?>) bars.readStateView().getStateMap().get("backgroundProgressBars")).isEmpty());
        // The data stays readable after the send because only the pending queue is cleared.
        assertEquals(shown, bars.getBackgroundProgressBarData("p1"));

        // Default data is expected to hide the bar, so p1 leaves the map of current bars, but its
        // hiding is still queued.
        bars.setBackgroundProgressBarData("p1", new BackgroundProgressBarData());
        assertNull(bars.getBackgroundProgressBarData("p1"));
        sent = (Map<?, ?>) bars.readStateView().getStateMap().get("backgroundProgressBars");
        assertEquals(Boolean.FALSE, ((Map<?, ?>) sent.get("p1")).get("showBackgroundProgressBar"));
    }
}
