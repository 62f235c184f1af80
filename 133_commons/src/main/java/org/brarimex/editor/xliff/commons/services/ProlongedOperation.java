/*
 * Describes one long-running operation: the group it belongs to, the ParallelExecutor it runs on,
 * a polling counter that starts at 0, and a deprecated flag. The group and executor are fixed at
 * construction. The counter and the flag change only through setters called from outside; this
 * class never changes them itself.
 */
package org.brarimex.editor.xliff.commons.services;

import org.brarimex.editor.thread.ParallelExecutor;

public class ProlongedOperation {

   private final String _operationGroup;
   private final ParallelExecutor _paralelExecutor;

   private boolean _deprecated;
   private int _pollingCounter;

   public ProlongedOperation(String operationGroup, ParallelExecutor paralelExecutor) {
      _operationGroup = operationGroup;
      _paralelExecutor = paralelExecutor;
      _pollingCounter = 0;
   }

   public String getOperationGroup() {
      return _operationGroup;
   }

   public ParallelExecutor getParalelExecutor() {
      return _paralelExecutor;
   }

   public int getPollingCounter() {
      return _pollingCounter;
   }

   public boolean isDeprecated() {
      return _deprecated;
   }

   public void setDeprecated(boolean deprecated) {
      _deprecated = deprecated;
   }

   public void setPollingCounter(int pollingCounter) {
      _pollingCounter = pollingCounter;
   }

}
