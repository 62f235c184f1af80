/*
 * Checks that adding a configuration built without an id to a filter type, after one stored
 * configuration was removed, leaves the remaining entries and their keys in place.
 */
package org.brarimex.editor.filters.services.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FilterTypeDataTest {

    @Test
    void filterWithoutIdKeepsTheStoredConfigurationsAfterARemoval() {
        FilterTypeData type = new FilterTypeData("Text", true);
        for (long id = 1; id <= 3; id++) {
            type.addFilterConfigurationData(new FilterConfigurationData("Text", "Config" + id, null, false, true, id));
        }
        type.removeFilterConfigurationData(1L);

        type.addFilterConfigurationData(new FilterConfigurationData("Text", "New", null, false, true));

        // Ids 2 and 3 survive the removal, so a third key means the new configuration was added
        // beside them rather than replacing one.
        assertEquals(3, type.getKeysSet().size());
        assertEquals("Config3", type.getFilter(3L).getFilterConfigurationPrettyName());
    }
}
