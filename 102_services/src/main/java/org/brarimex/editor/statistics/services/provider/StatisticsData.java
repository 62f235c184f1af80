package org.brarimex.editor.statistics.services.provider;

import java.util.Map;

/**
 * Holder for statistics data tied to one user context.
 */
public interface StatisticsData {
    /**
     * Used to add some data into statistics session context
     */
    void addSessionPersistentData(String key, Object data);

    /**
     * 
     * Used to add some data for a short time statistics (logging, runnable
     * statistics)
     */
    void addShortTermStatisticsData(String key, Object data);

    /**
     * Holds everything added for the session so far.
     */
    Map<String, Object> getSessionPersistentData();

    /**
     * Implementations may clear the data once it is returned.
     */
    Map<String, Object> getShortTermStatisticsData();

}
