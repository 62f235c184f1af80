/*
 * Exercises the caching of the commons element base classes through two small test elements.
 * Counter counts how often its state is built and holds a one-shot value, so the tests can see
 * when a read or a peek rebuilds the state and when it reuses it. Multi creates Counters as
 * sub-elements. The second test uses it to check duplicate ids, unknown active ids, removal, and
 * that sub-elements belong to the user context they were made in.
 */
package org.brarimex.editor.wui.commons.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.services.WuiState;
import org.brarimex.editor.wui.services.WuiSubElement;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A state is rebuilt only when the element changed or a read consumed one-shot data; a peek never
 * consumes. A multi-element shows its active sub-element, kept per user context.
 */
class ElementCachingTest {

    /** Counts builds; a pending value is one-shot and cleared by the read that sends it. */
    private static class Counter extends SimpleCacheableElement implements WuiSubElement {
        private final String _id;
        int _builds;
        String _pending;

        Counter(String id) {
            _id = id;
        }

        void change(String value) {
            // Invalidates before storing, so the next read or peek rebuilds with the new value.
            invalidateState();
            _pending = value;
        }

        @Override
        public String getId() {
            return _id;
        }

        @Override
        public String getElementName() {
            return "counter";
        }

        @Override
        protected WuiState createState() {
            _builds++;
            return new WuiStateImpl(getElementName(), Collections.singletonMap("v", (Object) _pending));
        }

        @Override
        protected boolean postProcessReading() {
            // True only when a value was pending; a read with nothing to consume reports false.
            boolean had = _pending != null;
            _pending = null;
            return had;
        }
    }

    private static class Multi extends AbstractWuiMultiElement<Counter> {
        @Override
        public String getElementName() {
            return "multi";
        }

        @Override
        protected Counter createSubElementInternal(String id) {
            // Builds a fresh Counter for an id passed to createSubElement.
            return new Counter(id);
        }
    }

    @AfterEach
    void clear() {
        ContextHolder.clearContext();
    }

    private static void newUserContext() {
        UserContext context = new UserContext("u");
        context.setTemporaryContext(new TemporaryContext());
        ContextHolder.setContext(context);
    }

    @Test
    void peekKeepsPendingDataReadConsumesItAndUnchangedStatesAreCached() {
        Counter counter = new Counter("c");
        counter.change("x");

        WuiState peeked = counter.peekStateView();
        assertSame(peeked, counter.peekStateView());
        assertEquals("x", counter.readStateView().getStateMap().get("v"));
        // The second peek reused the first build, and the read built once more.
        assertEquals(2, counter._builds);

        WuiState empty = counter.readStateView();
        assertNull(empty.getStateMap().get("v"));
        // With nothing left to consume, later reads and peeks share one cached state and the count
        // stays at 3.
        assertSame(empty, counter.readStateView());
        assertSame(empty, counter.peekStateView());
        assertEquals(3, counter._builds);

        counter.change("y");
        assertEquals("y", counter.peekStateView().getStateMap().get("v"));
    }

    @Test
    void multiElementShowsItsActiveSubElementPerUserContext() {
        newUserContext();
        Multi multi = new Multi();
        // No sub-element is active yet, so there is no state at all.
        assertNull(multi.readStateView());
        multi.createSubElement("a").change("from a");
        multi.createSubElement("b");
        // Reusing id a while it exists throws, and so does activating an unknown id.
        assertThrows(WuiException.class, () -> multi.createSubElement("a"));
        assertThrows(WuiException.class, () -> multi.setActiveSubElement("zzz"));

        multi.setActiveSubElement("a");
        WuiState state = multi.readStateView();
        // The state bears the multi-element's name but the active Counter's map.
        assertEquals("multi", state.getElementName());
        assertEquals("from a", state.getStateMap().get("v"));

        assertTrue(multi.removeSubElement("a"));
        // Removing the active sub-element leaves none active.
        assertNull(multi.getActiveSubElement());
        assertEquals(1, multi.getSubElements().size());

        // A new user context sees none of the sub-elements made in the old one.
        newUserContext();
        assertTrue(multi.getSubElements().isEmpty());
    }
}
