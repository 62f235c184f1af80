/*
 * Drives StateHelper against a recording queue and hand-built elements to see which snapshots are
 * queued and with which dependency and notification flags. RecordingQueue keeps plain and tracked
 * snapshots in separate lists but takes ids from one counter, so ids show the order of adding. An
 * element built as changed yields its state from readStateView only once, so repeated calls show
 * whether the helper reads or peeks.
 */
package org.brarimex.editor.wui.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiState;
import org.brarimex.editor.wui.services.WuiStateSnapshot;
import org.junit.jupiter.api.Test;

/**
 * Element states reach the browser's queue only when the element has something new; ordered
 * states keep their dependency, plain ones do not, and tracked ones wait for notification.
 */
class StateHelperTest {

    /** Records what is queued; ids are handed out in order from 1. */
    private static final class RecordingQueue implements NonlinearQueue {
        final List<WuiStateSnapshot> _plain = new ArrayList<>();
        final List<WuiStateSnapshot> _tracked = new ArrayList<>();
        /**
         * One counter serves addElement, addTrackedElement and getNextId, so all ids are distinct,
         * starting at 1.
         */
        long _nextId = 1;

        @Override
        public long addElement(WuiStateSnapshot snapshot) {
            _plain.add(snapshot);
            return _nextId++;
        }

        @Override
        public long addTrackedElement(WuiStateSnapshot snapshot) {
            _tracked.add(snapshot);
            return _nextId++;
        }

        @Override
        public void executedElement(long uniqueIdToRemove) {
        }

        /**
         * Always empty, so these tests only inspect what was added, never what the queue would
         * release.
         */
        @Override
        public Collection<WuiStateSnapshot> getAvailableElements(boolean excludeDespendency) {
            return Collections.emptyList();
        }

        @Override
        public long getNextId() {
            return _nextId++;
        }

        @Override
        public boolean isWaitingNofication(long notificationId) {
            return false;
        }
    }

    /** An element whose state is new once, until it is read. */
    private static WuiElement element(String name, boolean changed) {
        WuiState state = new WuiState() {
            @Override
            public String getElementName() {
                return name;
            }

            @Override
            public JsDispatcherType getJsDispatcherType() {
                return null;
            }

            @Override
            public Map<String, Object> getStateMap() {
                return Collections.singletonMap("name", name);
            }
        };
        return new WuiElement() {
            boolean _changed = changed;

            @Override
            public String getElementName() {
                return name;
            }

            @Override
            public WuiState peekStateView() {
                return state;
            }

            @Override
            public WuiState readStateView() {
                // Returns the state only on the first read of a changed element and then clears
                // the flag. peekStateView returns it every time without clearing.
                WuiState result = _changed ? state : null;
                _changed = false;
                return result;
            }
        };
    }

    @Test
    void unchangedElementQueuesNothing() {
        RecordingQueue queue = new RecordingQueue();
        StateHelper helper = new StateHelper();

        // An unchanged element makes createTrackedState return INVALID_ID rather than a queue id,
        // and neither list grows.
        assertEquals(WuiStateSnapshot.INVALID_ID, helper.createTrackedState(queue, element("grid", false), 3));
        helper.createStates(queue, element("grid", false), element("toolbar", false));

        assertTrue(queue._plain.isEmpty());
        assertTrue(queue._tracked.isEmpty());
    }

    @Test
    void orderedStatesKeepTheirDependencyAndPlainOnesDoNot() {
        RecordingQueue queue = new RecordingQueue();
        StateHelper helper = new StateHelper();

        // Queued with true and 7; the assertions expect this first plain snapshot to notify on
        // execution and to depend on id 7.
        helper.createState(queue, element("grid", true), true, 7);
        helper.createStates(queue, element("toolbar", true));
        WuiElement editor = element("editor", true);
        // The same editor is passed twice; only the first call finds a new state, so the plain
        // list holds three snapshots, not four.
        helper.createState(queue, editor);
        helper.createState(queue, editor);

        assertEquals(3, queue._plain.size());
        WuiStateSnapshot ordered = queue._plain.get(0);
        assertEquals(7, ordered.getDependency());
        assertTrue(ordered.isNotifyExecution());
        WuiStateSnapshot plain = queue._plain.get(1);
        // The snapshot from createStates has no dependency and no notification, unlike the ordered
        // one above.
        assertEquals(WuiStateSnapshot.INVALID_ID, plain.getDependency());
        assertFalse(plain.isNotifyExecution());
        assertEquals("editor", queue._plain.get(2).getElementName());
    }

    @Test
    void trackedStateWaitsForNotificationUnderItsQueueId() {
        RecordingQueue queue = new RecordingQueue();
        StateHelper helper = new StateHelper();

        // The helper passes on the id the queue returned; as the first add on a fresh queue, that
        // id is 1.
        long id = helper.createTrackedState(queue, element("dialog", true), 2);

        assertEquals(1, id);
        assertEquals(1, queue._tracked.size());
        assertTrue(queue._tracked.get(0).isNotifyExecution());
        assertEquals(2, queue._tracked.get(0).getDependency());
    }
}
