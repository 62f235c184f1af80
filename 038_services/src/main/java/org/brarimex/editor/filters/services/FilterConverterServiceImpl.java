/*
 * Implements the conversions between the JSON sent by the view, the FilterConfigurationData model
 * and Commons Configuration objects. JSON comes in through convertToFilter, which hands the
 * "config" array to convertToFilterProperties. convertToMap and convertToSet build the reverse map
 * and list form for the view, and they pick a web control type for each property. Both
 * getFilterConfiguration methods merge the chosen filter's properties with the item's manager
 * properties into one BaseConfiguration, always in that order. The class keeps no state besides
 * its logger.
 */
package org.brarimex.editor.filters.services;

import static org.brarimex.editor.filters.services.FilterConstants.CLONEABLE;
import static org.brarimex.editor.filters.services.FilterConstants.CURRENT_VALUE;
import static org.brarimex.editor.filters.services.FilterConstants.FILTER_ID;
import static org.brarimex.editor.filters.services.FilterConstants.PRIMARY_FILTER;
import static org.brarimex.editor.filters.services.FilterConstants.SUPPORTED_VALUES;
import static org.brarimex.editor.filters.services.FilterConstants.TYPE;
import static org.brarimex.editor.filters.services.FilterConstants.TYPE_CHECK;
import static org.brarimex.editor.filters.services.FilterConstants.TYPE_COMBO;
import static org.brarimex.editor.filters.services.FilterConstants.TYPE_FILE;
import static org.brarimex.editor.filters.services.FilterConstants.TYPE_NUMBER;
import static org.brarimex.editor.filters.services.FilterConstants.TYPE_TEXT;
import static org.brarimex.editor.filters.services.FilterConstants.VALUE_HOLDER_TYPE;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterProperties;
import org.brarimex.editor.filters.services.config.FilterProperty;
import org.brarimex.editor.filters.services.config.FilterTypeData;
import org.brarimex.filters3.filterservice.ConfigurationTypesEnum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterConverterServiceImpl implements FilterConverterService {

  /**
   * Messages for the exceptions thrown when the required "config", "configName" or "fileFormat"
   * member is absent.
   */
  public static final String CONFIG_MISSING = "config is missing";
  public static final String CONFIG_NAME_MISSING = "configName is missing";
  public static final String FILE_FORMAT_MISSING = "fileFormat is missing";
  private static final Logger LOG = LoggerFactory.getLogger(FilterConverterServiceImpl.class);

  /**
   * Copies the current value of each property under its key. Commons Configuration addProperty
   * adds to a key that already exists and does not replace it, so a key found in both the filter
   * and the manager properties ends up holding both values, the filter's first.
   */
  private static void addProperties(Configuration configuration, FilterProperties filterProperties) {
    final Set<String> propertyKeys = filterProperties.getFilterPropertyKeys();
    for (String propertyKey : propertyKeys) {
      FilterProperty filterProperty = filterProperties.getProperty(propertyKey);
      String currentValue = filterProperty.getCurrentValue();
      configuration.addProperty(propertyKey, currentValue);
    }
  }

  /**
   * "fileFormat", "configName" and "config" are required, and each missing one throws.
   * "primaryFilter" and "cloneable" default to false. A "cloneable" that cannot be read as a
   * boolean is only logged and stays false, while a bad "primaryFilter" lets the Gson exception
   * escape. The id is always 0 and fakeFilter always false, even when the JSON carries "filterId".
   */
  @Override
  public FilterConfigurationData convertToFilter(JsonObject filterObject) throws FilterConverterServiceException {
    JsonElement fileFormatObj = filterObject.get("fileFormat");
    if (fileFormatObj == null) {
      throw new FilterConverterServiceException(FILE_FORMAT_MISSING);
    }
    String filterGroupName = fileFormatObj.getAsString();

    JsonElement configNameObj = filterObject.get("configName");
    if (configNameObj == null) {
      throw new FilterConverterServiceException(CONFIG_NAME_MISSING);
    }
    String filterDisplayName = configNameObj.getAsString();

    JsonElement primaryFilter = filterObject.get(PRIMARY_FILTER);
    boolean primary = false;
    if (primaryFilter != null) {
      primary = primaryFilter.getAsBoolean();
    }

    Long filterId = 0L;

    boolean cloneable = false;
    try {
      JsonElement clonableElement = filterObject.get(CLONEABLE);
      if (clonableElement != null) {
        cloneable = clonableElement.getAsBoolean();
      }
    } catch (Exception e) {
      LOG.error(e.getMessage(), e);
    }
    // Gson returns null here when "config" is absent, and throws ClassCastException when it is
    // present but not an array.
    JsonArray propertyArray = filterObject.getAsJsonArray("config");
    if (propertyArray == null) {
      throw new FilterConverterServiceException(CONFIG_MISSING);
    }
    FilterProperties filterProperties = convertToFilterProperties(propertyArray);
    boolean fakeFilter = false;

    return new FilterConfigurationData(filterGroupName, filterDisplayName, filterProperties, primary, cloneable,
        filterId, fakeFilter);
  }

  @Override
  public FilterProperties convertToFilterProperties(JsonArray propertyArray) {
    Iterator<JsonElement> propertyIterator = propertyArray.iterator();
    FilterProperties filterProperties = new FilterProperties();
    while (propertyIterator.hasNext()) {
      JsonObject propertyObject = propertyIterator.next().getAsJsonObject();

      String propertyUglyName = propertyObject.get("name").getAsString();

      String propertyDisplayName = getAsString(propertyObject.get("fieldLabel"));

      Object supportedValues = propertyObject.get(SUPPORTED_VALUES);
      List<Object> supportedValuesList = new ArrayList<>();
      if (supportedValues instanceof JsonArray) {
        JsonArray supportedValuesArray = (JsonArray) supportedValues;
        Iterator<JsonElement> iterator = supportedValuesArray.iterator();
        while (iterator.hasNext()) {
          JsonElement jsonElem = iterator.next();
          supportedValuesList.add(jsonElem.getAsString());
        }
      }

      String valueHolderType = getAsString(propertyObject.get(VALUE_HOLDER_TYPE));

      String currentValue = getAsString(propertyObject.get(CURRENT_VALUE));
      FilterProperty filterProperty = new FilterProperty(propertyUglyName, propertyDisplayName, valueHolderType,
          currentValue, supportedValuesList);
      filterProperties.addFilterProperty(filterProperty);
    }
    return filterProperties;
  }

  @Override
  public Map<String, Object> convertToMap(FilterConfigurationData filter) {
    String filterDisplayName = filter.getFilterConfigurationPrettyName();
    String initialFilterName = filter.getFilterTypePrettyName();
    Long filterId = filter.getFilterId();
    boolean primary = filter.isPrimary();
    boolean cloneable = filter.isCloneable();
    FilterProperties properties = filter.getProperties();
    List<Object> propertiesSet = convertToSet(properties);
    Map<String, Object> filterMap = new LinkedHashMap<>();
    filterMap.put("configName", filterDisplayName);
    filterMap.put("fileFormat", initialFilterName);
    filterMap.put(FILTER_ID, filterId);
    filterMap.put(PRIMARY_FILTER, primary);
    filterMap.put("config", propertiesSet);
    filterMap.put(CLONEABLE, cloneable);
    return filterMap;
  }

  @Override
  public List<Object> convertToSet(FilterProperties filterProperties) {
    final Set<String> propertyKeys = filterProperties.getFilterPropertyKeys();
    List<Object> properties = new ArrayList<>();
    for (String propertyKey : propertyKeys) {
      FilterProperty filterProperty = filterProperties.getProperty(propertyKey);
      String currentValue = filterProperty.getCurrentValue();
      String propertyPrettyName = filterProperty.getPropertyPrettyName();
      String propertyType = filterProperty.getPropertyType();
      List<Object> supportedValules = filterProperty.getSupportedValues();
      Map<String, Object> propertyMap = new HashMap<>();
      propertyMap.put("name", propertyKey);
      propertyMap.put(CURRENT_VALUE, currentValue);
      propertyMap.put("fieldLabel", propertyPrettyName);
      // valueOf throws IllegalArgumentException when the stored type is not an enum constant name,
      // and NullPointerException when it is null.
      ConfigurationTypesEnum type = ConfigurationTypesEnum.valueOf(propertyType);
      // A combo needs a non-BOOLEAN type and at least two supported values. For example INT with
      // ["1","2"] gives "combo" with supportedValues, INT with ["1"] gives "number" without them,
      // and BOOLEAN with ["true","false"] stays "check".
      boolean combo = !ConfigurationTypesEnum.BOOLEAN.equals(type)
          && (supportedValules != null && supportedValules.size() > 1);
      propertyMap.put(TYPE, getPropertyWebType(type, combo));
      propertyMap.put(VALUE_HOLDER_TYPE, propertyType);
      if (combo) {
        propertyMap.put(SUPPORTED_VALUES, supportedValules);
      }
      properties.add(propertyMap);
    }
    return properties;
  }

  @Override
  public Configuration getFilterConfiguration(FiltersProjectConfigurationItem filterItem, String filterGroupName)
      throws FilterConverterServiceException {
    BaseConfiguration configuration = null;
    FilterTypeData filterGroup = filterItem.getFilterTypeData(filterGroupName);
    if (filterGroup != null) {
      configuration = new BaseConfiguration();
      FilterConfigurationData primaryFilter = filterGroup.getPrimaryConfiguration();
      if (primaryFilter == null) {
        throw new FilterConverterServiceException("primaryFilter is null!");
      }
      FilterProperties filterProperties = primaryFilter.getProperties();
      addProperties(configuration, filterProperties);

      FilterProperties filterManagerProperties = filterItem.getFilterManagerProperties();
      addProperties(configuration, filterManagerProperties);
    }
    return configuration;
  }

  @Override
  public Configuration getFilterConfigurationForSpecificFilter(FiltersProjectConfigurationItem filterItem,
      String filterGroupName, String filterSymbolicName, Long filterId) throws FilterConverterServiceException {
    FilterTypeData filterGroup = filterItem.getFilterTypeData(filterGroupName);
    if (filterGroup == null) {
      throw new FilterConverterServiceException(
          String.format("Filter group with name %s doesn't exist, it is maybe symbolic name?", filterGroupName));
    }
    BaseConfiguration configuration = new BaseConfiguration();

    FilterConfigurationData specificFilter = filterGroup.getFilter(filterSymbolicName);
    if (specificFilter == null) {
      throw new FilterConverterServiceException(
          String.format("Filter for specified symbolic name (%s) does not exist", filterSymbolicName));
    }

    FilterProperties filterProperties = specificFilter.getProperties();
    addProperties(configuration, filterProperties);

    FilterProperties filterManagerProperties = filterItem.getFilterManagerProperties();
    addProperties(configuration, filterManagerProperties);

    return configuration;
  }

  /**
   * Returns null for a null member, a JSON null, an object or an array, and otherwise the
   * primitive's text, so numbers and booleans come back as strings.
   */
  private String getAsString(JsonElement el) {
    if (el != null && el.isJsonPrimitive()) {
      return el.getAsString();
    }
    return null;
  }

  /**
   * A combo overrides the type itself. Otherwise the type maps to check, number, text or file, and
   * any other enum constant throws.
   */
  private String getPropertyWebType(ConfigurationTypesEnum type, boolean combo) {
    if (type == null) {
      throw new IllegalArgumentException("null is unknown property type");
    }
    Object propertyWebType = null;
    if (combo) {
      propertyWebType = TYPE_COMBO;
    } else {
      switch (type) {
      case BOOLEAN:
        propertyWebType = TYPE_CHECK;
        break;
      case DOUBLE:
      case INT:
      case SHORT:
        propertyWebType = TYPE_NUMBER;
        break;
      case STRING:
      case FONT:
        propertyWebType = TYPE_TEXT;
        break;
      case FILE:
        propertyWebType = TYPE_FILE;
        break;
      default:
        throw new IllegalArgumentException(String.format("%s is unknown property type", type));
      }
    }
    return propertyWebType.toString();
  }

}
