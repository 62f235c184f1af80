/*
 * Each test puts a user context into ContextHolder, asks StatisticsDataProvider for the statistics
 * of that context, and asserts what they keep.
 */
package org.brarimex.editor.statistics.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.statistics.services.provider.DummyStatisticsData;
import org.brarimex.editor.statistics.services.provider.StatisticsData;
import org.brarimex.editor.statistics.services.provider.StatisticsDataProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * What statistics keep: extra fields once per name, per-context data where short-term data is
 * drained by each read, and nothing for desktop users.
 */
class StatisticsDataTest {

    @AfterEach
    void clearContext() {
        // Without this, a context set by one test would still be held when the next test runs, and
        // the no-context case would no longer get dummy data.
        ContextHolder.clearContext();
    }

    @Test
    void aFieldNameIsTakenOnlyOnce() {
        ActionStatisticItem item = new ActionStatisticItem("session", "user", 1L, "open");
        item.addField("file", "a.txlf");

        // A second value under a name that is already taken is refused, and the first value,
        // "a.txlf", stays.
        assertThrows(IllegalArgumentException.class, () -> item.addField("file", "b.txlf"));
        assertEquals("a.txlf", item.getAdditionalFileds().get("file"));
    }

    @Test
    void serverContextKeepsOneDataObjectAndDrainsShortTermData() {
        UserContext context = new UserContext("ctx");
        context.setTemporaryContext(new TemporaryContext());
        ContextHolder.setContext(context);

        StatisticsData data = StatisticsDataProvider.provide();
        // A second provide() in the same context returns the same object, so data added through
        // one reference is seen by every later caller.
        assertSame(data, StatisticsDataProvider.provide());

        data.addSessionPersistentData("project", "p1");
        data.addShortTermStatisticsData("segments", 12);

        // The first read returns the short-term entries and empties them, so the second read finds
        // nothing. Session-persistent data is left in place by reads.
        Map<String, Object> shortTerm = data.getShortTermStatisticsData();
        assertEquals(12, shortTerm.get("segments"));
        assertTrue(data.getShortTermStatisticsData().isEmpty());
        assertEquals("p1", data.getSessionPersistentData().get("project"));
    }

    @Test
    void desktopAndMissingContextsKeepNothing() {
        // With no context set at all, the provider hands out dummy data.
        assertInstanceOf(DummyStatisticsData.class, StatisticsDataProvider.provide());

        UserContext desktop = new UserContext("desktop");
        // A desktop context also gets dummy data, which keeps nothing: the project added just
        // before reads back as an empty map.
        desktop.setDesktop(true);
        desktop.setTemporaryContext(new TemporaryContext());
        ContextHolder.setContext(desktop);

        StatisticsData data = StatisticsDataProvider.provide();
        data.addSessionPersistentData("project", "p1");
        assertInstanceOf(DummyStatisticsData.class, data);
        assertTrue(data.getSessionPersistentData().isEmpty());
    }
}
