/*
 * Extends IWuiContext with getters for the segment preparator service and the translation
 * statistics service.
 */
package org.brarimex.editor.xliff.command;

import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;

public interface UCommandContext extends IWuiContext {
	SegmentPreparatorService getSegmentPreparatorService();

	TranslationStatisticsService getTranslationStatisticsService();
}
