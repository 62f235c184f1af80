/*
 * Persists a project's filter settings to a configuration store, reads them back, and merges them
 * into an existing item. Saving writes the filter-manager properties and then one group per filter
 * type under the "filtersSettings" element. Loading rebuilds a temporary item from that element
 * and merges it into the target, so only the filter types the target already has receive stored
 * values. The two injected services are held in fields behind synchronized accessors and are
 * needed only when a factory item is created. The copy helpers build new type, filter and property
 * objects, so a copied item can be edited without altering its source.
 */
package org.brarimex.editor.filters;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.filters.services.FactoryFilterManagerSettingsService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterProperties;
import org.brarimex.editor.filters.services.config.FilterProperty;
import org.brarimex.editor.filters.services.config.FilterTypeData;
import org.brarimex.editor.project.services.FactoryItemPostconfigurationService;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FiltersProjectConfigurationItemStorager extends AbstractStorager<FiltersProjectConfigurationItem> {
    private static final Logger LOG = LoggerFactory.getLogger(FiltersProjectConfigurationItemStorager.class);

    /**
     * Provides the factory filter item; it is set and cleared only through the synchronized setter
     * and stays null until a service is added.
     */
    private FactoryFilterManagerSettingsService _factoryFilterManagerSettingsService;
    /**
     * Post-configures the factory item after it is created; it shares the same synchronized set
     * and clear pattern as the field above.
     */
    private FactoryItemPostconfigurationService _factoryItemPostconfigurationService;

    /**
     * Builds a new filter with copied properties and the same flags and id as the source, so edits
     * to the copy's properties do not reach the source filter.
     */
    private FilterConfigurationData copyFilterConfigurationData(FilterConfigurationData filter) {
        FilterProperties copiedFilterProperties = copyFilterProperties(filter.getProperties());

        FilterConfigurationData copiedFilterConfigurationData = new FilterConfigurationData(
                filter.getFilterTypePrettyName(), filter.getFilterConfigurationPrettyName(), copiedFilterProperties,
                filter.isPrimary(), filter.isCloneable(), filter.getFilterId(), filter.isFakeFilter());

        // The content detector is not a constructor argument, so it has to be set separately or
        // the copy would lose it.
        copiedFilterConfigurationData.setContentDetector(filter.getContentDetector());

        return copiedFilterConfigurationData;
    }

    /**
     * Creates each property anew through copyFilterProperty, keeping the source's keys and current
     * values.
     */
    private FilterProperties copyFilterProperties(FilterProperties filterProperties) {
        FilterProperties copiedFilterProperties = new FilterProperties();
        Set<String> keys = filterProperties.getFilterPropertyKeys();
        for (String key : keys) {
            FilterProperty filterProperty = filterProperties.getProperty(key);
            FilterProperty copiedFilterProperty = copyFilterProperty(filterProperty);
            copiedFilterProperties.addFilterProperty(copiedFilterProperty);
        }
        return copiedFilterProperties;
    }

    private FilterProperty copyFilterProperty(FilterProperty filterProperty) {
        return new FilterProperty(filterProperty, filterProperty.getCurrentValue());
    }

    /**
     * Copies a filter type together with each filter it holds, keyed the same way as in the
     * source.
     */
    private FilterTypeData copyFilterTypeData(FilterTypeData filterTypeData) {
        FilterTypeData copiedFilterTypeData = new FilterTypeData(filterTypeData.getFilterTypePrettyName(),
                filterTypeData.isCloneable());

        Set<Long> keys = filterTypeData.getKeysSet();
        for (Long key : keys) {
            FilterConfigurationData filterConfigurationData = filterTypeData.getFilter(key);
            FilterConfigurationData copiedFilterConfigurationData = copyFilterConfigurationData(
                    filterConfigurationData);
            copiedFilterTypeData.addFilterConfigurationData(copiedFilterConfigurationData);
        }
        return copiedFilterTypeData;
    }

    /**
     * This getter and the other synchronized accessors share this instance's monitor, so a service
     * set on one thread is visible to a reader on another.
     */
    private synchronized FactoryFilterManagerSettingsService getFactoryFilterManagerSettingsService() {
        return _factoryFilterManagerSettingsService;
    }

    private synchronized FactoryItemPostconfigurationService getFactoryItemPostconfigurationService() {
        return _factoryItemPostconfigurationService;
    }

    /**
     * Reads the "property" children of the given element into a new property set.
     */
    private FilterProperties loadFilterProperties(ConfigurationStoreService store,
            ElementReference filterPropertiesElement) {
        int countProperties = store.countElements(filterPropertiesElement, "property");
        FilterProperties filterProperties = new FilterProperties();
        // Positions are one-based: with a count of 3 the loop reads property 1, 2 and 3.
        for (int m = 1; m <= countProperties; m++) {
            ElementReference propertyElement = store.getElement(filterPropertiesElement,
                    StorePathUtil.arrayElement("property", m));
            String propertyUglyName = store.getProperty(propertyElement, "propertyUglyName");
            String currentValue = store.getProperty(propertyElement, "propertyCurrentValue");
            String propertyPrettyName = store.getProperty(propertyElement, "propertyPrettyName");
            String propertyType = store.getProperty(propertyElement, "propertyType");
            // Stored properties carry no supported values, so each one gets an empty list; the
            // merge checks supported values on the target property, not on this one.
            FilterProperty filterProperty = new FilterProperty(propertyUglyName, propertyPrettyName, propertyType,
                    currentValue, new ArrayList<Object>());
            filterProperties.addFilterProperty(filterProperty);
        }
        return filterProperties;
    }

    /**
     * Rebuilds an item from the stored layout that storeProperties(store, item, ...) writes. The
     * element names here have to match the names used there.
     */
    private FiltersProjectConfigurationItem loadStoredItem(ConfigurationStoreService store,
            ElementReference rootElement) {
        FiltersProjectConfigurationItem item = new FiltersProjectConfigurationItem();

        ElementReference filtersSettingsElement = store.getElement(rootElement, "filtersSettings");
        ElementReference filterTypeDatas = store.getElement(filtersSettingsElement, "filterGroups");
        int countFilterTypeDatas = store.countElements(filterTypeDatas, "filterGroup");
        for (int i = 1; i <= countFilterTypeDatas; i++) {
            ElementReference singleFilterTypeData = store.getElement(filterTypeDatas,
                    StorePathUtil.arrayElement("filterGroup", i));
            String filterTypeDataName = store.getProperty(singleFilterTypeData, "filterGroupName");
            // A group with an empty name is skipped completely, including its filters.
            if (StringUtils.isNotEmpty(filterTypeDataName)) {
                ElementReference filtersElement = store.getElement(singleFilterTypeData, "filters");
                int countFilters = store.countElements(filtersElement, "filter");
                // A group with no filter elements is not added to the item. This matches the
                // writer, which skips types that have no filter keys.
                if (countFilters > 0) {
                    // A missing "cloneable" value reads as false, and the group's value is applied
                    // to every filter loaded for it.
                    boolean clonable = store.getBooleanProperty(singleFilterTypeData, "cloneable", false);
                    FilterTypeData filterTypeData = new FilterTypeData(filterTypeDataName, clonable);
                    for (int j = 1; j <= countFilters; j++) {
                        ElementReference singleFilterElement = store.getElement(filtersElement,
                                StorePathUtil.arrayElement("filter", j));
                        String initialFilterName = store.getProperty(singleFilterElement, "initialFilterName");
                        // A filter with an empty initial name is skipped but does not stop the
                        // loop, so the group can end up with fewer filters than countFilters.
                        if (StringUtils.isNotEmpty(initialFilterName)) {
                            String displayFilterName = store.getProperty(singleFilterElement, "displayFilterName");
                            boolean primary = store.getBooleanProperty(singleFilterElement, "primaryFilter", false);
                            boolean fakeFilter = store.getBooleanProperty(singleFilterElement, "fakeFilter", false);
                            // A missing or non-numeric "filterId" makes Long.parseLong throw
                            // NumberFormatException, which propagates out of the load.
                            Long filterId = Long
                                    .parseLong(store.getProperty(singleFilterElement, "filterId"));
                            ElementReference filterPropertiesElement = store.getElement(singleFilterElement,
                                    "properties");
                            FilterProperties filterProperties = loadFilterProperties(store, filterPropertiesElement);
                            FilterConfigurationData filter = new FilterConfigurationData(initialFilterName,
                                    displayFilterName, filterProperties, primary, clonable, filterId, fakeFilter);
                            filterTypeData.addFilterConfigurationData(filter);
                        }
                    }
                    item.addFilterTypeData(filterTypeData);
                }
            }
        }

        // The filter-manager properties are a sibling of "filterGroups" under the same
        // "filtersSettings" element.
        ElementReference filterPropertiesElement = store.getElement(filtersSettingsElement, "properties");
        FilterProperties filterProperties = loadFilterProperties(store, filterPropertiesElement);
        item.setFilterManagerProperties(filterProperties);
        return item;
    }

    /**
     * Takes type name, cloneable flag and property keys from the target filter, and the display
     * name, primary flag, id and fake flag from the loaded one.
     */
    private FilterConfigurationData mergeFilter(FilterConfigurationData loadedFilter,
            FilterConfigurationData targetFilter) {
        FilterProperties targetProperties = targetFilter.getProperties();
        FilterProperties loadedProperties = loadedFilter.getProperties();
        // Stored values are written into the target's own property set in place, so the target
        // filter changes as a side effect.
        mergeFilterProperties(loadedProperties, targetProperties);

        // The properties are copied after the merge, so the returned filter does not share its
        // property set with the target filter used as its template.
        return new FilterConfigurationData(targetFilter.getFilterTypePrettyName(),
                loadedFilter.getFilterConfigurationPrettyName(), copyFilterProperties(targetProperties),
                loadedFilter.isPrimary(), targetFilter.isCloneable(), loadedFilter.getFilterId(),
                loadedFilter.isFakeFilter());
    }

    /**
     * A null loaded set leaves the target unchanged. Only keys present in the target are visited,
     * so stored keys the target lacks are dropped, and target keys with no stored value keep their
     * current value.
     */
    private void mergeFilterProperties(FilterProperties loadedProperties, FilterProperties targetProperties) {
        if (loadedProperties != null) {
            for (String propertyKey : targetProperties.getFilterPropertyKeys()) {
                FilterProperty loadedProperty = loadedProperties.getProperty(propertyKey);
                FilterProperty targetProperty = targetProperties.getProperty(propertyKey);
                if (loadedProperty != null) {
                    // Example: if the target type is "boolean" with value "false" and the stored
                    // type is "boolean" with value "true", then "true" is offered; if the stored
                    // type is "string", the target's own "false" is kept.
                    String userValue = loadedProperty.getPropertyType().equals(targetProperty.getPropertyType())
                                            ? loadedProperty.getCurrentValue() : targetProperty.getCurrentValue();
                    updatePropertyCurrentValue(targetProperties, propertyKey, userValue);
                }
            }
        }
    }

    /**
     * Rebuilds each target filter type that also appears in the loaded item, using only the loaded
     * filters' keys. Types found only in the loaded item are ignored.
     */
    private void mergeItems(FiltersProjectConfigurationItem targetItem, FiltersProjectConfigurationItem loadedItem) {
        for (String filterTypeName : targetItem.getFilterTypeNames()) {
            FilterTypeData targetFilterTypeData = targetItem.getFilterTypeData(filterTypeName);
            FilterTypeData loadedFilterTypeData = loadedItem.getFilterTypeData(filterTypeName);

            if (loadedFilterTypeData != null) {
                FilterTypeData mergedFilterTypeData = new FilterTypeData(filterTypeName,
                        targetFilterTypeData.isCloneable());
                // A filter stored for a key the target does not hold is rebuilt on the target's
                // first filter, so its property keys and types come from that filter.
                for (Long filterKey : loadedFilterTypeData.getKeysSet()) {
                    FilterConfigurationData targetFilter = targetFilterTypeData.getFilter(filterKey);
                    FilterConfigurationData loadedFilter = loadedFilterTypeData.getFilter(filterKey);
                    FilterConfigurationData mergedFilterConfigurationData;
                    if (targetFilter != null) {
                        mergedFilterConfigurationData = mergeFilter(loadedFilter, targetFilter);
                    } else {
                        // Several loaded filters can fall back to the same first filter. Each
                        // merge writes into that filter's property set before copying it.
                        mergedFilterConfigurationData = mergeFilter(loadedFilter,
                                targetFilterTypeData.getFirstFilter());
                    }
                    mergedFilterTypeData.addFilterConfigurationData(mergedFilterConfigurationData);
                }
                // The merged type is added under the same name as the target's existing type for
                // it.
                targetItem.addFilterTypeData(mergedFilterTypeData);
            }
        }
        // Filter-manager properties follow the same rules as filter properties: same type, and a
        // supported value if the target lists any.
        mergeFilterProperties(loadedItem.getFilterManagerProperties(), targetItem.getFilterManagerProperties());
    }

    private synchronized void setFactoryFilterManagerSettingsService(
            FactoryFilterManagerSettingsService factoryFilterManagerSettingsService) {
        _factoryFilterManagerSettingsService = factoryFilterManagerSettingsService;
    }

    private synchronized void setFactoryItemPostconfigurationService(
            FactoryItemPostconfigurationService factoryItemPostconfigurationService) {
        _factoryItemPostconfigurationService = factoryItemPostconfigurationService;
    }

    /**
     * Writes a "properties" element under the given parent with one "property" child per key.
     * Supported values are not written, which is why the loader supplies an empty list.
     */
    private void storeProperties(ConfigurationStoreService store, FilterProperties filterProperties,
            ElementReference filtersElement) {
        // A null value makes this a container element that the following calls fill in.
        ElementReference propertiesElement = store.addProperty(filtersElement, "properties", null);
        Set<String> filterPropertyKeys = filterProperties.getFilterPropertyKeys();
        for (String filterPropertyKey : filterPropertyKeys) {
            FilterProperty filterProperty = filterProperties.getProperty(filterPropertyKey);
            ElementReference singlePropertyElement = store.addProperty(propertiesElement, "property", null);
            String propertyUglyName = filterProperty.getPropertyUglyName();
            store.addProperty(singlePropertyElement, "propertyUglyName", propertyUglyName);
            String currentValue = filterProperty.getCurrentValue();
            store.addProperty(singlePropertyElement, "propertyCurrentValue", currentValue);
            String propertyPrettyName = filterProperty.getPropertyPrettyName();
            store.addProperty(singlePropertyElement, "propertyPrettyName", propertyPrettyName);
            String propertyType = filterProperty.getPropertyType();
            store.addProperty(singlePropertyElement, "propertyType", propertyType);
        }
    }

    /**
     * Writes the "filterGroups" tree. Each group stores its name and cloneable flag, and each
     * filter stores its id, names, flags and properties.
     */
    private void storeProperties(ConfigurationStoreService store, FiltersProjectConfigurationItem item,
            ElementReference filtersSettingsElement) {
        ElementReference groupsElement = store.addProperty(filtersSettingsElement, "filterGroups", null);
        for (String filterTypeDataKey : item.getFilterTypeNames()) {
            FilterTypeData filterTypeData = item.getFilterTypeData(filterTypeDataKey);
            Set<Long> filterKeys = filterTypeData.getKeysSet();
            // Types without filters are left out, and the loader also ignores groups with zero
            // filters.
            if (filterKeys.isEmpty()) {
                continue;
            }

            ElementReference singleGroupElement = store.addProperty(groupsElement, "filterGroup", null);
            store.addProperty(singleGroupElement, "filterGroupName", filterTypeData.getFilterTypePrettyName());
            Boolean cloneable = filterTypeData.isCloneable();
            store.addProperty(singleGroupElement, "cloneable", cloneable.toString());

            ElementReference filtersElement = store.addProperty(singleGroupElement, "filters", null);
            for (Long filterKey : filterKeys) {
                FilterConfigurationData filter = filterTypeData.getFilter(filterKey);
                ElementReference singleFilter = store.addProperty(filtersElement, "filter", null);
                Long filterId = filter.getFilterId();
                store.addProperty(singleFilter, "filterId", filterId.toString());
                // The type name is written as "initialFilterName" and the configuration name as
                // "displayFilterName", which are the two keys the loader reads back.
                String initialPrettyName = filter.getFilterTypePrettyName();
                store.addProperty(singleFilter, "initialFilterName", initialPrettyName);
                String displayFilterName = filter.getFilterConfigurationPrettyName();
                store.addProperty(singleFilter, "displayFilterName", displayFilterName);
                boolean fakeFilter = filter.isFakeFilter();
                store.addProperty(singleFilter, "fakeFilter", String.valueOf(fakeFilter));
                Boolean primaryFilter = filter.isPrimary();
                store.addProperty(singleFilter, "primaryFilter", primaryFilter.toString());
                FilterProperties filterProperties = filter.getProperties();
                storeProperties(store, filterProperties, singleFilter);
            }
        }
    }

    /**
     * Replaces the property under the key with one carrying the new value, unless the property
     * lists supported values and none of them matches.
     */
    private void updatePropertyCurrentValue(FilterProperties filterProperties, String propertyKey, String newValue) {
        FilterProperty filterProperty = filterProperties.getProperty(propertyKey);
        List<Object> supportedValues = filterProperty.getSupportedValues();
        // When the supported list is null or empty, any value is accepted.
        if (supportedValues != null && !supportedValues.isEmpty()) {
            boolean unsupportedValue = true;
            for (Object value : supportedValues) {
                // The match compares text: for supported values 1, 2 and 3 the value "2" matches,
                // while "4" falls back to the property's current value.
                if (value.toString().equals(newValue)) {
                    unsupportedValue = false;
                    break;
                }
            }

            if (unsupportedValue) {
                newValue = filterProperty.getCurrentValue();
            }
        }
        // The replacement property is built from the old one and stored back under its key through
        // addFilterProperty.
        FilterProperty mergedFilterProperty = new FilterProperty(filterProperty, newValue);
        filterProperties.addFilterProperty(mergedFilterProperty);
    }

    /**
     * Registers the service through the synchronized setter; a later call replaces the earlier
     * service.
     */
    protected void addFactoryFilterManagerSettingsService(
            FactoryFilterManagerSettingsService factoryFilterManagerSettingsService) {
        setFactoryFilterManagerSettingsService(factoryFilterManagerSettingsService);
    }

    protected void addFactoryItemPostconfigurationService(
            FactoryItemPostconfigurationService factoryItemPostconfigurationService) {
        setFactoryItemPostconfigurationService(factoryItemPostconfigurationService);
    }

    /**
     * Adds a copy of every source filter type to the target and replaces the target's manager
     * properties with a copy of the source's.
     */
    @Override
    protected void copyItemData(FiltersProjectConfigurationItem sourceItem, FiltersProjectConfigurationItem targetItem) {
        for (String filterTypeDataKey : sourceItem.getFilterTypeNames()) {
            FilterTypeData currentFilterTypeData = sourceItem.getFilterTypeData(filterTypeDataKey);
            FilterTypeData copiedFilterTypeData = copyFilterTypeData(currentFilterTypeData);
            targetItem.addFilterTypeData(copiedFilterTypeData);
        }

        FilterProperties copiedFilterProperties = copyFilterProperties(sourceItem.getFilterManagerProperties());
        targetItem.setFilterManagerProperties(copiedFilterProperties);
    }

    /**
     * Both services must have been added; if either is null at this point, calling it throws
     * NullPointerException.
     */
    @Override
    protected FiltersProjectConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        FiltersProjectConfigurationItem filterItem = getFactoryFilterManagerSettingsService().getFilterItem();
        // assign factory oriented settings for the item`s filters and filter
        // manager services
        getFactoryItemPostconfigurationService().postConfigureItem(filterItem);
        return filterItem;
    }

    protected Logger getLog() {
        return LOG;
    }

    /**
     * The same name that loadStoredItem looks up under the root element, so loading and saving
     * address the same subtree.
     */
    protected String getStoragerRootElementName() {
        return "filtersSettings";
    }

    /**
     * The target's current content acts as the template. Stored data only updates filter types and
     * property keys the target already has.
     */
    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
            FiltersProjectConfigurationItem targetItem) {
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        FiltersProjectConfigurationItem loadedItem = loadStoredItem(store, rootElement);
        mergeItems(targetItem, loadedItem);
    }

    /**
     * The field is cleared only when the given service equals the current one, so removing an
     * older service leaves a newer one in place.
     */
    protected void removeFactoryFilterManagerSettingsService(
            FactoryFilterManagerSettingsService factoryFilterManagerSettingsService) {
        if (factoryFilterManagerSettingsService.equals(getFactoryFilterManagerSettingsService())) {
            setFactoryFilterManagerSettingsService(null);
        }
    }

    /**
     * Same rule as the filter manager settings removal: the field is cleared only if this exact
     * service is the one currently held.
     */
    protected void removeFactoryItemPostconfigurationService(
            FactoryItemPostconfigurationService factoryItemPostconfigurationService) {
        if (factoryItemPostconfigurationService.equals(getFactoryItemPostconfigurationService())) {
            setFactoryItemPostconfigurationService(null);
        }
    }

    @Override
    protected void storeProjectConfigurationItem(FiltersProjectConfigurationItem item, ConfigurationStoreService store,
            String rootPathInStore) throws ProjectConfigurationItemStoragerException {
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        try {
            // Writes start from the element returned here for "filtersSettings", and the manager
            // properties are stored before the filter groups.
            ElementReference filtersSettingsElement = recreateStoragerRootElement(store, rootElement);
            storeProperties(store, item.getFilterManagerProperties(), filtersSettingsElement);
            storeProperties(store, item, filtersSettingsElement);
        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e.getMessage(), e);
        }
    }
}
