package org.brarimex.editor.wui.services;

import java.util.Collection;

/**
 * Queue whose elements may wait for earlier ones by id instead of leaving strictly in order.
 */
public interface NonlinearQueue {

    public long addElement(WuiStateSnapshot wuiStateSnapshot) throws WuiException;

    /**
     * Marks the element done so elements depending on its id can be released.
     */
    void executedElement(long uniqueIdToRemove);

    /**
     * Method returns all available elements on waiting queue. Non-waiting elements are flushed as well.
     * 
     * @param excludeDespendency
     *            if true, not dispatched elements can be despendent on wait-able responses and are not waiting for them
     */
    public Collection<WuiStateSnapshot> getAvailableElements(boolean excludeDespendency);

    /**
     * Like addElement, but the id stays awaited until executedElement is called for it.
     */
    long addTrackedElement(WuiStateSnapshot wuiStateSnapshot) throws WuiException;

    long getNextId();

    /**
     * True while the tracked element with this id has not been reported as executed.
     */
    boolean isWaitingNofication(long notificationId);

}
