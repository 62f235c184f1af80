/*
 * Turns an element's current state into a WuiStateSnapshot and places it on a NonlinearQueue.
 * Every public creation method funnels into createStateInternal, which polls the element with
 * readStateView, wraps any non-null state, stamps the id and the optional dispatcher override, and
 * then queues the snapshot either plainly or as tracked. The overloads differ only in the flag
 * combination they pass. createStates without a dependency builds simple snapshots, and
 * createTrackedState is the only creation method that hands back the queue's id.
 */
package org.brarimex.editor.wui.helper;

import java.util.List;

import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.services.WuiState;
import org.brarimex.editor.wui.services.WuiStateSnapshot;

public class StateHelper {

    public void createState(NonlinearQueue nonlinearQueue, WuiElement wuiElement) {

        // Plain case: no preset id, no notification and no dependency, and the element's own
        // dispatcher type is used.
        createStateInternal(nonlinearQueue, wuiElement, WuiStateSnapshot.INVALID_ID, false, false, WuiStateSnapshot.INVALID_ID, false, null);
    }

    public void createState(NonlinearQueue nonlinearQueue, WuiElement wuiElement, boolean notifyExecution, long dependency) {

        createStateInternal(nonlinearQueue, wuiElement, WuiStateSnapshot.INVALID_ID, false, notifyExecution, dependency, false, null);
    }

    public void createState(NonlinearQueue nonlinearQueue, WuiElement wuiElement, JsDispatcherType jsDispatcherType) {

        createStateInternal(nonlinearQueue, wuiElement, WuiStateSnapshot.INVALID_ID, false, false, WuiStateSnapshot.INVALID_ID, false, jsDispatcherType);
    }

    public void createState(NonlinearQueue nonlinearQueue, WuiElement wuiElement, long id, boolean notifyExecution) {

        createStateInternal(nonlinearQueue, wuiElement, id, false, notifyExecution, WuiStateSnapshot.INVALID_ID, false, null);
    }

    public void createState(NonlinearQueue nonlinearQueue, WuiElement wuiElement, long id, boolean notifyExecution, long dependency) {

        createStateInternal(nonlinearQueue, wuiElement, id, false, notifyExecution, dependency, false, null);
    }

    /**
     * Every element in the list gets the same notify flag and the same dependency id; an empty
     * list queues nothing.
     */
    public void createStates(NonlinearQueue nonlinearQueue, boolean notifyExecution, long dependency, List<WuiElement> elements) {

        for (WuiElement wuiElement : elements) {
            createStateInternal(nonlinearQueue, wuiElement, WuiStateSnapshot.INVALID_ID, false, notifyExecution, dependency, false, null);
        }

    }

    public void createStates(NonlinearQueue nonlinearQueue, List<WuiElement> elements) {

        for (WuiElement wuiElement : elements) {
            // The simple path uses the one-argument snapshot constructor, so the snapshot stores
            // dependency INVALID_ID and notifyExecution false, whatever dependency value is passed
            // here.
            createStateInternal(nonlinearQueue, wuiElement, WuiStateSnapshot.INVALID_ID, true, false, WuiStateSnapshot.MINIMAL_ID, false, null);
        }

    }

    public void createStates(NonlinearQueue nonlinearQueue, WuiElement... wuiElements) {

        for (WuiElement wuiElement : wuiElements) {
            createStateInternal(nonlinearQueue, wuiElement, WuiStateSnapshot.INVALID_ID, true, false, WuiStateSnapshot.MINIMAL_ID, false, null);
        }

    }

    /**
     * Both notifyExecution and waitForNotification are true, so the snapshot goes through
     * addTrackedElement; the result is the queue's id, or INVALID_ID (-1) when the element had no
     * state to read.
     */
    public long createTrackedState(NonlinearQueue nonlinearQueue, WuiElement wuiElement, long dependency) {

        return createStateInternal(nonlinearQueue, wuiElement, WuiStateSnapshot.INVALID_ID, false, true, dependency, true, null);
    }

    /**
     * Takes the next id from the queue without queuing anything; the overloads that accept an id
     * stamp such a value onto the snapshot through setId.
     */
    public long reserveId(NonlinearQueue nonlinearQueue) {

        return nonlinearQueue.getNextId();
    }

    private long createStateInternal(NonlinearQueue nonlinearQueue, WuiElement wuiElement, long id, boolean simpleQueue,
            boolean notifyExecution, long dependency, boolean waitForNotification, JsDispatcherType jsDispatcherType) throws WuiException {

        // When readStateView returns null, newId stays at INVALID_ID and nothing is queued.
        WuiState wuiState = wuiElement.readStateView();

        long newId = WuiStateSnapshot.INVALID_ID;

        if (wuiState != null) {

            WuiStateSnapshot stateSnapshot;

            if (simpleQueue) {

                stateSnapshot = new WuiStateSnapshot(wuiState);
            }
            else {

                stateSnapshot = new WuiStateSnapshot(wuiState, dependency, notifyExecution);
            }
            // Both snapshot constructors start the id at INVALID_ID, so this call is the only way
            // a caller-supplied id reaches the queue.
            stateSnapshot.setId(id);
            // Passing null clears the override, so the snapshot's getJsDispatcherType falls back
            // to the wrapped state's own type.
            stateSnapshot.setOverridingJsWuiFunction(jsDispatcherType);

            // Tracked snapshots go to addTrackedElement and all others to addElement; in both
            // cases the queue supplies the returned id.
            if (waitForNotification) {

                newId = nonlinearQueue.addTrackedElement(stateSnapshot);
            }
            else {

                newId = nonlinearQueue.addElement(stateSnapshot);
            }

        }

        return newId;
    }

}
