/*
 * Carries two boolean options on top of the general iteration parameters: whether the current
 * segment should be opened and whether further processing should be skipped. Both stay false until
 * set.
 */
package org.brarimex.editor.xliff.actions.translate;

import org.brarimex.editor.xliff.actions.IterationActionParameter;

public class TmTranslateActionParameter extends IterationActionParameter {

   private boolean _openCurrentSegment;

   private boolean _skipFurtherProcess;

   public boolean isOpenCurrentSegment() {
      return _openCurrentSegment;
   }

   public boolean isSkipFurtherProcess() {
      return _skipFurtherProcess;
   }

   public void setOpenCurrentSegment(boolean openCurrentSegment) {
      _openCurrentSegment = openCurrentSegment;
   }

   public void setSkipFurtherProcess(boolean skipFurtherProcess) {
      _skipFurtherProcess = skipFurtherProcess;
   }
}
