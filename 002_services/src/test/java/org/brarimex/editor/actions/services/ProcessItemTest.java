/*
 * Tests a process item's poll, which drains the JavaScript functions buffered for the page. A poll
 * waits up to the given number of milliseconds for the first function. It then returns everything
 * buffered, in insertion order, and empties the buffer. Setting a failure marks the item finished,
 * and a poll then returns at once.
 */
package org.brarimex.editor.actions.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.brarimex.editor.commons.scripts.JsFunction;
import org.brarimex.editor.commons.services.ViewableException;
import org.junit.jupiter.api.Test;

/**
 * The progress poll: a process hands out the functions buffered for the page and tells when it is
 * over.
 */
class ProcessItemTest {

    private static JsFunction function(String name) {
        return new JsFunction(name, Collections.emptyMap());
    }

    @Test
    void pollDrainsBufferedFunctionsInOrderAndOnlyOnce() {
        ProcessItem item = new ProcessItem();
        item.addJsFunction(function("a"));
        item.addJsFunctions(Arrays.asList(function("b"), function("c")));

        // Three functions, from a single add and a batch add, come back in one poll in the order
        // they were added.
        List<JsFunction> first = item.getJsFunctions(1000);

        assertEquals(Arrays.asList("a", "b", "c"), first.stream().map(JsFunction::getFunctionName).toList());
        // A zero wait on the emptied buffer returns an empty list, and draining alone does not
        // finish the process.
        assertTrue(item.getJsFunctions(0).isEmpty());
        assertEquals(ProcessItemStatus.IN_PROGRESS, item.getStatus());
    }

    @Test
    void pollWaitsForTheFirstFunctionThenGivesUpEmpty() {
        ProcessItem item = new ProcessItem();

        long start = System.currentTimeMillis();
        List<JsFunction> none = item.getJsFunctions(100);

        assertTrue(none.isEmpty());
        // Checking for 90 rather than 100 ms leaves slack for timer granularity.
        assertTrue(System.currentTimeMillis() - start >= 90);

        // A function added from another thread wakes the waiting poll, which returns it.
        new Thread(() -> item.addJsFunction(function("late"))).start();
        assertEquals("late", item.getJsFunctions(5000).get(0).getFunctionName());
    }

    @Test
    void failureFinishesTheProcessAndPollNoLongerWaits() {
        ProcessItem item = new ProcessItem();
        ViewableException failure = new ViewableException("failed", true);

        item.setException(failure);

        assertEquals(ProcessItemStatus.FINISHED, item.getStatus());
        assertSame(failure, item.getException());
        long start = System.currentTimeMillis();
        assertTrue(item.getJsFunctions(5000).isEmpty());
        // A finished item's poll returns empty without spending the 5000 ms, checked here as under
        // one second.
        assertTrue(System.currentTimeMillis() - start < 1000);
    }
}
