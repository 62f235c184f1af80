/*
 * Overrides filter property values with values from a flat key/value map. It walks each filter of
 * each filter type in the item, and for each property key present in the map it swaps in a new
 * FilterProperty built from the old one and the map's value. Keys absent from the map keep their
 * values. The item's own property objects are changed in place.
 */
package org.brarimex.editor.filters.services;

import java.util.Map;

import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterProperties;
import org.brarimex.editor.filters.services.config.FilterProperty;
import org.brarimex.editor.filters.services.config.FilterTypeData;

public class FilterPropertiesOverrider {

  public void appendAdditionalProperties(FiltersProjectConfigurationItem item, Map<String, String> properties) {
    item.getFilterTypeNames().forEach((String filterTypeName) -> {
      FilterTypeData filterTypeData = item.getFilterTypeData(filterTypeName);
      filterTypeData.getKeysSet().forEach((Long filterKey) -> {
        FilterConfigurationData filterConfData = filterTypeData.getFilter(filterKey);
        FilterProperties filterProperties = filterConfData.getProperties();

        filterProperties.getFilterPropertyKeys().forEach((String propKey) -> {
          if (properties.containsKey(propKey)) {
            checkAndAddProperty(properties, filterProperties, propKey);
          }
        });
      });
    });
  }

  private void checkAndAddProperty(Map<String, String> properties, FilterProperties filterProperties, String propKey) {
    FilterProperty property = filterProperties.getProperty(propKey);
    String propValueWithPrefix = properties.get(propKey);
    // Strip the "filter.configuration." prefix from the value before overriding the property
    String propValue = propValueWithPrefix.replace("filter.configuration.", "");
    FilterProperty newProp = new FilterProperty(property, propValue);
    filterProperties.addFilterProperty(newProp);
  }

}
