/*
 * Adds a name-to-value map of extra fields to the base statistic item; addField and addFields fill
 * it, and getAdditionalFileds returns that same live map.
 */
package org.brarimex.editor.statistics.services;

import java.util.HashMap;
import java.util.Map;

public abstract class AdvancedStatisticItem extends StatisticItem {

    private final Map<String, Object> _additionalFileds = new HashMap<String, Object>();

    protected AdvancedStatisticItem(String httpSessionId, String httpUser, long timestamp) {
        super(httpSessionId, httpUser, timestamp);
    }

    public void addField(String fieldName, Object fieldValue) {
        // A name may be set only once: a second addField with the same name throws
        // IllegalArgumentException, even if the value is equal.
        if (_additionalFileds.containsKey(fieldName))
            throw new IllegalArgumentException(String.format("Field %s was already being used.", fieldName));

        _additionalFileds.put(fieldName, fieldValue);
    }

    public void addFields(Map<String, Object> map) {
        // Entries go in one at a time, so a clash partway through leaves the entries before it
        // already stored.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            this.addField(entry.getKey(), entry.getValue());
        }
    }

    public Map<String, Object> getAdditionalFileds() {
        return _additionalFileds;
    }
}
