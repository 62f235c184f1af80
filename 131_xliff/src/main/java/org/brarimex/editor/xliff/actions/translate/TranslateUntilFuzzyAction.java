/*
 * Starts a translate-until-fuzzy run by handing the shared until-action logic a
 * TranslateUntilFuzzyProcessor built from its segment updater and TM service; the iteration
 * parameter is unused.
 */
package org.brarimex.editor.xliff.actions.translate;

import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.xliff.actions.IterationActionParameter;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;

public class TranslateUntilFuzzyAction extends AbstractTmTranslateUntilAction {

   @Override
   protected AbstractSegmentsProcessor createProcessor(IterationActionParameter param) {
      TmService tmService = getTmService();
      return new TranslateUntilFuzzyProcessor(getSegmentUpdaterService(), tmService);
   }
}
