/*
 * Declares a registry of ProlongedOperation objects addressed by the string id that addOperation
 * returns, with removal by id and invalidation by group.
 */
package org.brarimex.editor.xliff.commons.services;

public interface ProlongedOperationKeeperService {

   String addOperation(ProlongedOperation operation);

   ProlongedOperation getOperation(String operationId);

   boolean operationExists(String operationId);

   void invalidateOperatonInGroup(String operationGroup);

   boolean removeOperation(String operationId);

}
