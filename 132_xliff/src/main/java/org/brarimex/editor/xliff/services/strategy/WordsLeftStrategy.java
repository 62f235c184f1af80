/*
 * Strategy contract that prepares a status bar and refreshes its words-left display from
 * translation statistics.
 */
package org.brarimex.editor.xliff.services.strategy;

import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.wui.elements.SingleStatusBar;

public interface WordsLeftStrategy extends XliffFeatureStrategy {

	void initialize(SingleStatusBar statusBar);

	void updateWordsLeft(SingleStatusBar statusBar, TranslationStatistics statistics);
}
