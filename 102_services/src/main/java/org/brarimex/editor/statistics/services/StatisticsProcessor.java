package org.brarimex.editor.statistics.services;

/**
 * Receives statistic items; CHECK_DELAY is in milliseconds, 5000 being five seconds.
 */
public interface StatisticsProcessor {
    long CHECK_DELAY = 5000L;

    String PROCESSOR_NAME = "processorName";

    int QUEUE_SIZE_ALARM = 1000;

    void addStatisticData(StatisticItem item);

    /**
     * 
     * @return true if the statistic processor is up and running and able to log
     * data for processing.
     */
    boolean isActivated();
}
