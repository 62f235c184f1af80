/*
 * Single-method interface that hands out a TranslationStatisticsService instance.
 */
package org.brarimex.editor.project.services.statistics;

public interface TranslationStatisticsServiceProvider {

	TranslationStatisticsService getTranslationStatisticsService();
}
