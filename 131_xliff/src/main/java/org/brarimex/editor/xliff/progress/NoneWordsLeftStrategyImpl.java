/*
 * Words-left strategy that does nothing: the status bar is never switched to show words left and
 * never updated, so its words-left display stays as it was.
 */
package org.brarimex.editor.xliff.progress;

import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.wui.elements.SingleStatusBar;
import org.brarimex.editor.xliff.services.strategy.WordsLeftStrategy;

public class NoneWordsLeftStrategyImpl implements WordsLeftStrategy {

    @Override
    public void initialize(SingleStatusBar statusBar) {
        //No actions
    }

    @Override
    public void updateWordsLeft(SingleStatusBar statusBar, TranslationStatistics translationStatistics) {
        //No actions
    }
}
