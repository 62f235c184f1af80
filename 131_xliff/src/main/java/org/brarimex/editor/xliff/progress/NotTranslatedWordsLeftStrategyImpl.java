/*
 * Words-left strategy that turns on the status bar's words-left display once in initialize and
 * then shows the untranslated word count on each update.
 */
package org.brarimex.editor.xliff.progress;

import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.wui.elements.SingleStatusBar;
import org.brarimex.editor.xliff.services.strategy.WordsLeftStrategy;

public class NotTranslatedWordsLeftStrategyImpl implements WordsLeftStrategy {

    @Override
    public void initialize(SingleStatusBar statusBar) {
        statusBar.setShowWordsLeft(true);
    }

    @Override
    public void updateWordsLeft(SingleStatusBar statusBar, TranslationStatistics translationStatistics) {
        // Remaining words are total minus translated: 120 total with 45 translated shows 75.
        statusBar.setWordsLeft(translationStatistics.getTotalWordsCount() - translationStatistics.getTranslatedWordsCount());
    }

}
