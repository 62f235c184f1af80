/*
 * Tests the pending pool on a fresh instance per test. Each test enters a user context through
 * ContextHolder and clears it afterwards. An added item gets a generated key and is removed when
 * fetched, and a restorer can re-add it under a given key. Lookups see only the current context's
 * items, and a null or empty key is either rejected or answered with false.
 */
package org.brarimex.editor.actions.pending;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.context.holder.UserContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A command parked while a dialog waits is kept per user context and handed out once.
 */
class PendingPoolServiceImplTest {

    private final PendingPoolServiceImpl _pool = new PendingPoolServiceImpl();

    /**
     * Builds a user context with a fresh temporary context and makes it current, so the pool calls
     * that follow run against it.
     */
    private static UserContext enter(String id) {
        UserContext context = new UserContext(id);
        context.setTemporaryContext(new TemporaryContext());
        ContextHolder.setContext(context);
        return context;
    }

    /**
     * Items differ only by command ID; the payload is a bare Object.
     */
    private static PendingItemHolder item(String commandId) {
        return new PendingItemHolder(commandId, new Object(), new NullPreprocessor());
    }

    /**
     * Clears the current context after each test, so the next test starts with none set.
     */
    @AfterEach
    void leave() {
        ContextHolder.clearContext();
    }

    @Test
    void parkedItemIsHandedOutOnceUnderItsKey() {
        enter("user1");
        PendingItemHolder first = item("save");
        String key = _pool.addPendingItem(first);
        String other = _pool.addPendingItem(item("close"));

        // Two adds from the same context give two distinct keys.
        assertNotEquals(key, other);
        assertTrue(_pool.pendingItemExists(key));
        assertSame(first, _pool.getPendingItem(key));
        // Fetching removes the item, so a second exists check is false and a second fetch returns
        // null rather than throwing.
        assertFalse(_pool.pendingItemExists(key));
        assertNull(_pool.getPendingItem(key));

        // a restorer puts an item back under its original key
        _pool.addPendingItem(key, first);
        assertSame(first, _pool.getPendingItem(key));
    }

    @Test
    void itemsOfOneContextAreNotSeenFromAnother() {
        UserContext owner = enter("user1");
        String key = _pool.addPendingItem(item("save"));

        enter("user2");
        assertFalse(_pool.pendingItemExists(key));

        // Switching back to the owner makes the same key visible again, so the item was only
        // hidden from user2, not dropped.
        ContextHolder.setContext(owner);
        assertTrue(_pool.pendingItemExists(key));
    }

    @Test
    void missingItemOrKeyIsRejected() {
        enter("user1");
        assertThrows(PendingException.class, () -> _pool.addPendingItem(null));
        assertThrows(PendingException.class, () -> _pool.addPendingItem(null, item("save")));
        // An empty key throws on fetch, while an exists check with a null key only answers false.
        assertThrows(PendingException.class, () -> _pool.getPendingItem(""));
        assertFalse(_pool.pendingItemExists(null));
    }
}
