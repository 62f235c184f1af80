/*
 * Contract for a pool of PendingItemHolder objects keyed by pending id, plus factories that build
 * parameters from a command id and a map.
 */
package org.brarimex.editor.actions.services.pending;

import java.util.Map;

public interface PendingPoolService {

    /**
     * Returns the id under which the item was stored, while the overload below takes the id from
     * its caller.
     */
    String addPendingItem(PendingItemHolder pendingItemHolder) throws PendingException;

    void addPendingItem(String pendingId, PendingItemHolder pendingItemHolder) throws PendingException;

    Object createActionParameter(String commandId,
            Map<String, ? extends Object> parameters) throws PendingException;

    Object createControllerParameter(String commandId, Map<String, ? extends Object> parameters)
            throws PendingException;

    PendingItemHolder getPendingItem(String pendingId) throws PendingException;

    boolean pendingItemExists(String pendingId) throws PendingException;
}
