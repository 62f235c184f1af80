/*
 * Tests the process registry against one user context, set before each test and cleared after it.
 * A created process is looked up by its ID. Once ended, it is returned one last time and then it
 * is gone. Ended processes drop out of attribute searches, and a process created under one user is
 * not found under another.
 */
package org.brarimex.editor.actions.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.brarimex.editor.actions.services.ProcessItem;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.context.holder.UserContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The registry the progress poll reads: processes of the current user, a finished one handed out
 * one last time.
 */
class ProcessRegistryServiceImplTest {

    private final ProcessRegistryServiceImpl _registry = new ProcessRegistryServiceImpl();

    @BeforeEach
    void enter() {
        UserContext context = new UserContext("user1");
        context.setTemporaryContext(new TemporaryContext());
        ContextHolder.setContext(context);
    }

    @AfterEach
    void leave() {
        ContextHolder.clearContext();
    }

    @Test
    void finishedProcessIsHandedOutOnceThenDropped() {
        String id = _registry.createProcess();
        ProcessItem process = _registry.getProcess(id);

        // Looking up a running process returns the same instance each time and does not remove it.
        assertSame(process, _registry.getProcess(id));
        process.endProcess();
        // The first lookup after endProcess still returns the process, so a poll can read its
        // final state; the next lookup returns null.
        assertSame(process, _registry.getProcess(id));
        assertNull(_registry.getProcess(id));
    }

    @Test
    void runningProcessesAreFoundBySharedAttribute() {
        ProcessItem tm = _registry.getProcess(_registry.createProcess());
        tm.setExecutionAttributes(Arrays.asList("tm", "project"));
        ProcessItem done = _registry.getProcess(_registry.createProcess());
        done.setExecutionAttributes(Collections.singletonList("tm"));
        done.endProcess();

        // Only the running process sharing the attribute "tm" is returned; the ended process with
        // the same attribute is left out.
        assertEquals(Collections.singletonList(tm), _registry.getActions(Collections.singletonList("tm")));
        assertTrue(_registry.getActions(Collections.singletonList("glossary")).isEmpty());
        // A null attribute list gives an empty result rather than an exception.
        assertTrue(_registry.getActions(null).isEmpty());
    }

    @Test
    void processesBelongToTheirUserContext() {
        String id = _registry.createProcess();

        UserContext other = new UserContext("user2");
        other.setTemporaryContext(new TemporaryContext());
        // Replacing the current context with user2 hides the process created under user1.
        ContextHolder.setContext(other);

        assertNull(_registry.getProcess(id));
    }
}
