/*
 * Supplies the StatisticsProcessor that statistics items are submitted to.
 */
package org.brarimex.editor.statistics.services;

public interface StatisticsProcessorProvider {
    StatisticsProcessor getStatisticsProcessor();
}
