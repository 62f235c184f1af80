/*
 * Converts filter configurations between Gson JSON, plain maps and lists for the view, and Commons
 * Configuration objects for a filter run. The JSON and map forms use the same key names, so
 * convertToMap output holds the keys that convertToFilter reads.
 */
package org.brarimex.editor.filters.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterProperties;

public interface FilterConverterService {
  FilterConfigurationData convertToFilter(JsonObject object);

  FilterProperties convertToFilterProperties(JsonArray configArray);

  Map<String, Object> convertToMap(FilterConfigurationData filter);

  List<Object> convertToSet(FilterProperties filterProperties);

  /**
   * The implementation returns null when the item has no group with the given name, and throws
   * when that group has no primary filter.
   */
  Configuration getFilterConfiguration(FiltersProjectConfigurationItem filterManagerItem, String string) throws FilterConverterServiceException;

  /**
   * Both a missing group and a missing filter end in an exception, not a null result.
   */
  Configuration getFilterConfigurationForSpecificFilter(FiltersProjectConfigurationItem filterItem, String filterName,
      String symbolicFilterName, Long filterId);

}
