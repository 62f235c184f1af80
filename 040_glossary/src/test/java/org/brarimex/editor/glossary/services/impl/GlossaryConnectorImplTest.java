/*
 * Wraps a proxy glossary connector inside GlossaryConnectorImpl with a stub exception fixer and
 * counts the connect and repair calls; the proxy's connect calls fail or succeed in a queued
 * order. The tests check that one repairable failure leads to exactly one repair and a second
 * attempt. They also check that a failure the fixer cannot repair reaches the caller as the same
 * instance after one attempt, and that a version exception gets no repair attempt.
 */
package org.brarimex.editor.glossary.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.glossary.GlossaryConnectionInfo;
import org.brarimex.tm3.api.glossary.IGlossaryConnector;
import org.junit.jupiter.api.Test;

/**
 * Opening a glossary: a failure is repaired once and the connection tried again.
 */
class GlossaryConnectorImplTest {

    /** Outcomes of successive connect calls: an exception to throw, or null for success. */
    private final Deque<TmException> _outcomes = new ArrayDeque<>();

    /**
     * Counts connect calls reaching the proxy, including the ones that throw.
     */
    private int _connects;

    /**
     * Counts calls to the stub fixer.
     */
    private int _repairs;

    /**
     * A dynamic proxy implements the connector interface with no backend; only connect and
     * getConnectionInfo act, and any other call gets null.
     */
    private final IGlossaryConnector _connector = (IGlossaryConnector) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { IGlossaryConnector.class }, (proxy, method, args) -> {
                if (method.getName().equals("connect")) {
                    _connects++;
                    // An empty queue means success, so once the queued failures are used up every
                    // further connect passes.
                    TmException next = _outcomes.isEmpty() ? null : _outcomes.poll();
                    if (next != null) {
                        throw next;
                    }
                } else if (method.getName().equals("getConnectionInfo")) {
                    // Gives a non-null connection info object that carries no data.
                    return new GlossaryConnectionInfo() {
                    };
                }
                return null;
            });

    private GlossaryConnectorImpl connectorRepairing(boolean repairs) {
        // The fixer only counts its calls and reports the repair outcome the test chose.
        return new GlossaryConnectorImpl(_connector, new GlossaryExceptionFixer() {
            @Override
            public boolean fixSingleException(TmException tmException, ConnectionInfo connectionInfo,
                    ProcessMonitor monitor, boolean createBackupIfReindexing) {
                _repairs++;
                return repairs;
            }
        });
    }

    @Test
    void failedConnectIsRepairedAndTriedOnceMore() throws TmException {
        _outcomes.addAll(Arrays.asList(new TmException("old index")));

        // The first connect throws the queued exception, the fixer repairs it, and the retry
        // succeeds on the empty queue: two connects and one repair.
        connectorRepairing(true).connect(null);

        assertEquals(2, _connects);
        assertEquals(1, _repairs);
    }

    @Test
    void failureThatCannotBeRepairedReachesTheCaller() {
        TmException failure = new TmException("broken");
        _outcomes.add(failure);

        // The caller receives the very exception the connector threw, not a wrapper around it.
        assertSame(failure, assertThrows(TmException.class, () -> connectorRepairing(false).connect(null)));
        // With the repair refused, connect is not tried a second time.
        assertEquals(1, _connects);
    }

    @Test
    void versionTooNewIsNotRepaired() {
        _outcomes.add(new TmFatalVersionException("newer version"));

        assertThrows(TmFatalVersionException.class, () -> connectorRepairing(true).connect(null));
        // The fixer is never consulted for a version exception, even though this one would report
        // success.
        assertEquals(0, _repairs);
    }
}
