/*
 * Builds and sorts the lists of filter maps shown in the view. prepareAllAvailableFilters collects
 * one small map for each non-fake filter and orders the result with sort. sortFilterGuiMap orders
 * maps that carry "fileFormat", the key written by FilterConverterServiceImpl.convertToMap.
 */
package org.brarimex.editor.filters.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterTypeData;

public class FilterViewUtils {

  public static final String DISPLAY_FILTER_NAME = "displayFilterName";
  public static final String FILTER_TYPE = "filterType";

  private FilterViewUtils() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Throws FilterViewException on a null item. Each map holds only the display name and the filter
   * type pretty name, and fake filters are left out.
   */
  public static List<Object> prepareAllAvailableFilters(FiltersProjectConfigurationItem filterItem) {
    if (filterItem == null) {
      throw new FilterViewException("filterItem should not be null");
    }

    List<String> filterGroupKeys = new ArrayList<String>(filterItem.getFilterTypeNames());

    List<Object> filters = new ArrayList<Object>();

    for (String filterGroupKey : filterGroupKeys) {
      FilterTypeData filterGroup = filterItem.getFilterTypeData(filterGroupKey);
      Set<Long> filterKeys = filterGroup.getKeysSet();
      for (Long filterKey : filterKeys) {
        FilterConfigurationData filter = filterGroup.getFilter(filterKey);
        if (filter.isFakeFilter()) {
          continue;
        }
        Map<String, Object> filterMap = new HashMap<String, Object>();
        filterMap.put(DISPLAY_FILTER_NAME, filter.getFilterConfigurationPrettyName());
        filterMap.put(FILTER_TYPE, filter.getFilterTypePrettyName());
        filters.add(filterMap);
      }
    }

    return sort(filters);
  }

  /**
   * Both sorts copy to an array and return Arrays.asList, a fixed-size list on which add and
   * remove throw UnsupportedOperationException. Arrays.sort on objects is stable, so equal names
   * keep their input order.
   */
  public static List<Object> sort(List<Object> filters) {
    Object[] filterArray = filters.toArray(new Object[filters.size()]);
    Arrays.sort(filterArray, new Comparator<Object>() {

      @Override
      public int compare(Object o1, Object o2) {
        Map<String, Object> filterMap1 = (Map<String, Object>) o1;
        Map<String, Object> filterMap2 = (Map<String, Object>) o2;
        // String.valueOf turns a missing name into "null" instead of failing. compareTo is
        // case-sensitive, so "Zeta" sorts before "alpha".
        String displayName1 = String.valueOf(filterMap1.get(DISPLAY_FILTER_NAME));
        String displayName2 = String.valueOf(filterMap2.get(DISPLAY_FILTER_NAME));
        return displayName1.compareTo(displayName2);
      }

    });
    return Arrays.asList(filterArray);
  }

  /**
   * Orders maps by their "fileFormat" text with the same null and case rules as sort.
   */
  public static List<Object> sortFilterGuiMap(List<Object> filters) {
    Object[] filterArray = filters.toArray(new Object[filters.size()]);
    Arrays.sort(filterArray, new Comparator<Object>() {

      @Override
      public int compare(Object o1, Object o2) {
        Map<String, Object> filterMap1 = (Map<String, Object>) o1;
        Map<String, Object> filterMap2 = (Map<String, Object>) o2;
        String fileFormat1 = String.valueOf(filterMap1.get("fileFormat"));
        String fileFormat2 = String.valueOf(filterMap2.get("fileFormat"));
        return fileFormat1.compareTo(fileFormat2);
      }

    });
    return Arrays.asList(filterArray);
  }
}
