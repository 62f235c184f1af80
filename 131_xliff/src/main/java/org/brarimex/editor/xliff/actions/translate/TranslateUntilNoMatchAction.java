/*
 * Starts a translate-until-no-match run by handing the shared until-action logic a
 * TranslateUntilNoMatchProcessor built from its segment updater and TM service; the iteration
 * parameter is unused.
 */
package org.brarimex.editor.xliff.actions.translate;

import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.xliff.actions.IterationActionParameter;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;

public class TranslateUntilNoMatchAction extends AbstractTmTranslateUntilAction {

   @Override
   protected AbstractSegmentsProcessor createProcessor(IterationActionParameter param) {
      TmService tmService = getTmService();
      return new TranslateUntilNoMatchProcessor(getSegmentUpdaterService(), tmService);
   }
}
