/*
 * Holds the string keys, property type names and separators shared by the filter services, mostly
 * as keys of JSON objects and maps. FilterConverterServiceImpl reads and writes JSON through
 * several of them, and its web type names come from the TYPE_ values.
 */
package org.brarimex.editor.filters.services;

public class FilterConstants {
  /**
   * Key of the boolean that marks a filter as cloneable, read by convertToFilter and written by
   * convertToMap.
   */
  public static final String CLONEABLE = "cloneable";

  public static final String CURRENT_VALUE = "currentValue";

  public static final String DEFAULT_FILTER_VARIANT = "defaultFilterVariant";

  public static final String DISPLAY_FILTER_NAME = "displayFilterName";

  public static final String FAKE_FILTER = "fakeFilter";

  /**
   * Same text as FilterViewUtils.DISPLAY_FILTER_NAME, so maps built with either constant share the
   * key.
   */
  public static final String FILTER = "filter";

  public static final String FILTER_GROUP = "filterGroup";

  public static final String FILTER_GROUP_NAME = "filterGroupName";

  public static final String FILTER_GROUPS = "filterGroups";

  public static final String FILTER_ID = "filterId";

  public static final String FILTER_PRETTY_NAME = "filterPrettyName";

  public static final String FILTER_VARIANT = "filterVariant";

  public static final String FILTER_VARIANT_PRETTY_NAME = "filterVariantPrettyName";

  public static final String FILTER_VARIANTS = "filterVariants";

  public static final String FILTERS = "filters";

  public static final String FILTERS_SETTINGS = "filtersSettings";

  public static final String INITIAL_FILTER_NAME = "initialFilterName";

  public static final int ONE = 1;

  public static final String PRIMARY_FILTER = "primaryFilter";

  public static final String PROPERTIES = "properties";

  public static final String PROPERTY = "property";

  public static final String PROPERTY_ALLOWED_VALUES = "propertyAllowedValues";

  public static final String PROPERTY_CURRENT_VALUE = "propertyCurrentValue";

  public static final String PROPERTY_PRETTY_NAME = "propertyPrettyName";
  public static final String PROPERTY_TYPE = "propertyType";
  public static final String PROPERTY_UGLY_NAME = "propertyUglyName";
  public static final String PROPERTY_VALUE = "propertyValue";
  public static final String SETTINGS = "settings";
  public static final String SPACE = " ";

  public static final String STAR = "*";

  public static final String SUPPORTED_VALUES = "supportedValues";

  public static final String SYMBOLIC_FILTER_NAME = "symbolicFilterName";

  /**
   * Key under which convertToSet stores the web type, which is one of the TYPE_ values below.
   */
  public static final String TYPE = "type";

  public static final String TYPE_CHECK = "check";

  /**
   * Chosen for any non-boolean property with more than one supported value, ahead of its own type.
   */
  public static final String TYPE_COMBO = "combo";

  public static final String TYPE_FILE = "file";

  public static final String TYPE_NUMBER = "number";

  public static final String TYPE_TEXT = "text";

  /**
   * Key that carries the ConfigurationTypesEnum constant name of a property, which convertToSet
   * passes to valueOf.
   */
  public static final String VALUE_HOLDER_TYPE = "valueHolderType";

  /**
   * Throwing here stops instantiation even through reflection, since the class only holds
   * constants.
   */
  private FilterConstants() {
    throw new IllegalStateException("Utility class");
  }

}
