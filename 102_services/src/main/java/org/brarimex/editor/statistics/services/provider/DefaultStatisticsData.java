/*
 * Keeps two key-value stores for statistics. The session-persistent map keeps entries until they
 * are overwritten and is handed back directly. The short-term map is emptied each time it is read:
 * the reader gets a copy and the store starts over.
 */
package org.brarimex.editor.statistics.services.provider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultStatisticsData implements StatisticsData {

    private final Map<String, Object> _sessionPersistentData;
    private final Map<String, Object> _shortTermStatisticsDataMap;

    /**
     * Protected, so code outside this package gets instances through StatisticsDataProvider or a
     * subclass.
     */
    protected DefaultStatisticsData() {
        this._sessionPersistentData = new HashMap<>();
        this._shortTermStatisticsDataMap = new ConcurrentHashMap<>();
    }

    @Override
    public void addSessionPersistentData(String key, Object data) {
        _sessionPersistentData.put(key, data);
    }

    @Override
    public void addShortTermStatisticsData(String key, Object data) {
        // Backed by ConcurrentHashMap, so a null key or value throws NullPointerException; the
        // HashMap session store accepts nulls.
        getShortTermStatisticsDataMap().put(key, data);
    }

    @Override
    public Map<String, Object> getSessionPersistentData() {
        return _sessionPersistentData;
    }

    @Override
    public Map<String, Object> getShortTermStatisticsData() {
        // Copy, then clear. For example, after putting "a", the first read returns {a=...} and a
        // second read with no put in between returns {}.
        Map<String, Object> shortTermCopy = new HashMap<>(getShortTermStatisticsDataMap());
        getShortTermStatisticsDataMap().clear();
        return shortTermCopy;
    }

    private Map<String, Object> getShortTermStatisticsDataMap() {
        return _shortTermStatisticsDataMap;
    }

}
