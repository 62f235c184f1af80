/*
 * No-op StatisticsData: both add methods discard their input and both getters return an empty
 * immutable map, so it can stand where no real store exists.
 */
package org.brarimex.editor.statistics.services.provider;

import java.util.Collections;
import java.util.Map;

public class DummyStatisticsData implements StatisticsData {

    public DummyStatisticsData() {

    }

    @Override
    public void addSessionPersistentData(String key, Object data) {

    }

    @Override
    public void addShortTermStatisticsData(String key, Object data) {

    }

    @Override
    public Map<String, Object> getSessionPersistentData() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, Object> getShortTermStatisticsData() {
        return Collections.emptyMap();
    }

}
