/*
 * Turns a filter item into the list of maps the filter dialog shows. prepareFiltersDialogData
 * walks each filter type and each of its configurations, adding one map per configuration with the
 * type pretty name, the type id and a list of property maps, then sorts the whole list by type
 * pretty name. Each property map carries the property name, label, current value and value type,
 * plus a widget type chosen from the configuration type, or combo with its supported values.
 */
package org.brarimex.editor.project.desktop.creation.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterProperties;
import org.brarimex.editor.filters.services.config.FilterProperty;
import org.brarimex.editor.filters.services.config.FilterTypeData;
import org.brarimex.filters3.filterservice.ConfigurationTypesEnum;

/*
 * this class is responsible for preparing dialog data for the filter dialog
 */
public class PcCreateFilterDialogDataPreparator {
    protected static final String CONFIG = "config";
    protected static final String FILTER_ITEM_IS_NULL = "filter item should be specified";
    protected static final String FILTER_TYPE_ID = "filterTypeId";
    protected static final String FILTER_TYPE_PRETTY_NAME = "filterTypePrettyName";
    protected static final String PROPERTY_CURRENT_VALUE = "currentValue";
    protected static final String PROPERTY_FIELD_LABEL = "fieldLabel";
    protected static final String PROPERTY_ID = "propertyId";
    protected static final String PROPERTY_PRETTY_NAME = "name";
    protected static final String PROPERTY_SUPPORTED_VALUES = "supportedValues";
    protected static final String PROPERTY_TYPE = "type";
    protected static final String PROPERTY_VALUE_HOLDER_TYPE = "valueHolderType";

    /**
     * Maps INT, SHORT and DOUBLE to number, BOOLEAN to check, STRING and FONT to text and FILE to
     * file; any other type throws IllegalArgumentException.
     */
    private String getPropertyWebType(ConfigurationTypesEnum type) {
        Object propertyWebType;

        switch (type) {
        case INT:
        case SHORT:
        case DOUBLE:
            propertyWebType = "number";
            break;
        case BOOLEAN:
            propertyWebType = "check";
            break;
        case STRING:
        case FONT:
            propertyWebType = "text";
            break;
        case FILE:
            propertyWebType = "file";
            break;
        default:
            throw new IllegalArgumentException(String.format("%s is unknown property type", type));
        }

        return propertyWebType.toString();
    }

    /**
     * A null FilterProperties gives an empty list; otherwise the order follows
     * getFilterPropertyKeys.
     */
    private List<Object> prepareFilterPropertiesDialogData(FilterProperties filterProperties) {
        List<Object> filterPropertiesDialogData = new ArrayList<Object>();
        if (filterProperties != null) {
            for (String propertyKey : filterProperties.getFilterPropertyKeys()) {
                FilterProperty filterProperty = filterProperties.getProperty(propertyKey);
                Map<String, Object> filterPropertyDialogData = prepareFilterPropertyDialogData(filterProperty);
                filterPropertiesDialogData.add(filterPropertyDialogData);
            }
        }

        return filterPropertiesDialogData;
    }

    private Map<String, Object> prepareFilterPropertyDialogData(FilterProperty filterProperty) {
        Map<String, Object> filterPropertyDialogData = new HashMap<String, Object>();
        filterPropertyDialogData.put(PROPERTY_PRETTY_NAME, filterProperty.getPropertyUglyName());
        filterPropertyDialogData.put(PROPERTY_FIELD_LABEL, filterProperty.getPropertyPrettyName());
        filterPropertyDialogData.put(PROPERTY_CURRENT_VALUE, filterProperty.getCurrentValue());
        filterPropertyDialogData.put(PROPERTY_VALUE_HOLDER_TYPE, filterProperty.getPropertyType());

        // valueOf requires the stored type string to be an exact constant name, else it throws
        // IllegalArgumentException.
        ConfigurationTypesEnum propertyConfigurationType = ConfigurationTypesEnum
                .valueOf(filterProperty.getPropertyType());
        List<Object> supportedValules = filterProperty.getSupportedValues();

        String propertyType;
        boolean prepareSupportedPropertyValues = shouldPrepareSupportedPropertyValues(propertyConfigurationType,
                supportedValules);
        // Example: a STRING property with supported values a and b becomes combo with
        // supportedValues set; with only one supported value it becomes text and no
        // supportedValues key is written.
        if (prepareSupportedPropertyValues) {
            propertyType = "combo";
            filterPropertyDialogData.put(PROPERTY_SUPPORTED_VALUES, supportedValules);
        } else {
            propertyType = getPropertyWebType(propertyConfigurationType);
        }

        filterPropertyDialogData.put(PROPERTY_TYPE, propertyType);

        return filterPropertyDialogData;
    }

    /**
     * BOOLEAN is never a combo, so it stays check even with two supported values; a null list or
     * one with fewer than two entries also falls back to the web type.
     */
    private boolean shouldPrepareSupportedPropertyValues(ConfigurationTypesEnum type, List<Object> supportedValules) {
        return ConfigurationTypesEnum.BOOLEAN != type && supportedValules != null && supportedValules.size() > 1;
    }

    @SuppressWarnings("unchecked")
    private void sortByPrettyName(List<Object> filterDataList) {
        filterDataList.sort((element1, element2) -> ((Map<String, Object>) element1).get(FILTER_TYPE_PRETTY_NAME)
                .toString().compareTo(((Map<String, Object>) element2).get(FILTER_TYPE_PRETTY_NAME).toString()));
    }

    protected List<Object> prepareFiltersDialogData(FiltersProjectConfigurationItem filterItem) {
        // Throws IllegalArgumentException for a null item; an item with no filter types yields an
        // empty list.
        if (filterItem == null) {
            throw new IllegalArgumentException(FILTER_ITEM_IS_NULL);
        }

        List<Object> filtersDialogData = new ArrayList<Object>();

        for (String filterGroupName : filterItem.getFilterTypeNames()) {
            FilterTypeData filterTypeData = filterItem.getFilterTypeData(filterGroupName);

            // Each configuration of a type gets its own entry with the same type id and pretty
            // name; the configuration's own name is not included, so entries of one type differ
            // only in their property values.
            for (Long filterId : filterTypeData.getKeysSet()) {
                FilterConfigurationData filterConfigurationData = filterTypeData.getFilter(filterId);

                Map<String, Object> filterTypeDialogData = new HashMap<String, Object>();
                filterTypeDialogData.put(FILTER_TYPE_PRETTY_NAME, filterTypeData.getFilterTypePrettyName());
                // The filter type name used for the lookup is stored under filterTypeId, and the
                // pretty name under filterTypePrettyName.
                filterTypeDialogData.put(FILTER_TYPE_ID, filterGroupName);

                filterTypeDialogData.put(CONFIG,
                        prepareFilterPropertiesDialogData(filterConfigurationData.getProperties()));

                filtersDialogData.add(filterTypeDialogData);
            }
        }

        sortByPrettyName(filtersDialogData);

        return filtersDialogData;
    }
}
