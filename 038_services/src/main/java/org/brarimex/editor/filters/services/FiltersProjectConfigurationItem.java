package org.brarimex.editor.filters.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterProperties;
import org.brarimex.editor.filters.services.config.FilterTypeData;
import org.brarimex.editor.project.services.FilterData;
import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.brarimex.filters3.filterservice.ContentDetector;
import org.brarimex.filters3.filterservice.FilterService;

/**
 * Groups filter configurations by filter type pretty name; the map keeps insertion order, so every
 * loop over types runs in the order types were first added.
 */
public class FiltersProjectConfigurationItem implements MlProjectConfigurationItem {

    private FilterProperties _filterManagerProperties;
    private final Map<String, FilterTypeData> _filterTypesData = new LinkedHashMap<>(); // key is filter type pretty name
    /**
     * Only this item's own flag; isModified also asks the properties and every filter type below
     * it.
     */
    private boolean _modified;

    /**
     * This method organizes the filterConfigurationData into the types of Filters that have been configured so that
     * they can be related to all the Filters already present. If the specified type is already configured, the new
     * configuration data is added to the existing type.
     *
     * @param filterConfigurationData
     *            is encapsulation of Filter properties (name is on the outside and properties are on the inside)
     */
    public void addFilterConfiguration(FilterConfigurationData filterConfigurationData) {
        String filterTypePrettyName = filterConfigurationData.getFilterTypePrettyName();
        // An absent type yields null here, which is what triggers creation of a new group below.
        FilterTypeData filterTypeData = getFilterTypeData(filterTypePrettyName); // If a Filter of this type, group it
                                                                                 // together

        if (filterTypeData == null) { // Otherwise, make a new group of it
            // A new group takes its cloneable setting from the first configuration added to it.
            filterTypeData = new FilterTypeData(filterTypePrettyName, filterConfigurationData.isCloneable());
        } else {
            // Prefer existing information over incoming
            filterConfigurationData.setCloneable(filterTypeData.isCloneable());
        }

        filterTypeData.addFilterConfigurationData(filterConfigurationData);
        // Put again even for an existing group; same key and same object, so the map is unchanged
        // but the modified flag is set.
        addFilterTypeData(filterTypeData);
        setModified(true);
    }

    public void addFilterTypeData(FilterTypeData filterTypeData) {
        String filterTypeName = filterTypeData.getFilterTypePrettyName();
        // A type with the same pretty name replaces the earlier group and all its configurations.
        getFilterTypesData().put(filterTypeName, filterTypeData);
        setModified(true);
    }

    /**
     * Clear this item's properties, placing it back to default states.
     */
    public void clearItem() {
        getFilterTypesData().clear();
        // A fresh, empty properties object is never equal to a non-empty one, so this normally
        // sets the modified flag; clearModified below resets it.
        setFilterManagerProperties(new FilterProperties());

        // Must run after the reset above, otherwise the item would look modified straight after
        // being cleared.
        clearModified();
        clearFilterPropertiesModified();
    }

    /**
     * Clears the modified flags at all levels (this one and everything under it).
     */
    public void clearModified() {
        setModified(false);
        // Throws NullPointerException if manager properties were never set.
        clearFilterPropertiesModified();
        clearFilterDataModified();
    }

    /**
     * Loop through the data saved for a project to see if any of the Filters configured for the project is cloneable.
     * Fake filters are not taken into account.
     */
    public boolean doesConfiguredClonableFilterExists() {
        // Stops at the first cloneable type holding at least one real (non-fake) filter; a
        // cloneable type holding only fake filters does not count.
        boolean clonableFilterAvailable = false;
        Set<String> filterGroupKeys = getFilterTypeNames();

        for (String filterGroupId : filterGroupKeys) {
            FilterTypeData filterGroup = getFilterTypeData(filterGroupId);

            if (filterGroup.isCloneable()) {
                Set<Long> filterKeys = filterGroup.getKeysSet();

                for (Long filterKey : filterKeys) {
                    FilterConfigurationData filter = filterGroup.getFilter(filterKey);
                    if (filter.isFakeFilter()) {
                        continue;
                    }

                    clonableFilterAvailable = true;
                    // Leaves only the inner loop; the check below then ends the outer loop.
                    break;
                }
            }

            if (clonableFilterAvailable) {
                break;
            }
        }
        return clonableFilterAvailable;
    }

    /**
     * Get the list of objects associated with the Filter configurations inside this MlProjectConfigurationItem.
     *
     * @return List<ContentDetector>
     */
    public List<ContentDetector<FilterService>> getContentDetectors() {
        // Configurations with no content detector are skipped, so the list may hold fewer entries
        // than there are configurations, and is empty when no types exist.
        List<ContentDetector<FilterService>> filterServices = new ArrayList<>();
        ContentDetector<FilterService> contentDetector;
        FilterConfigurationData filterConfigurationData;

        Collection<FilterTypeData> filterTypes = getFilterTypesData().values();
        for (FilterTypeData filterType : filterTypes) { // Obtain the list of types of Filters
            Set<Long> filterConfigurationNames = filterType.getKeysSet();
            for (Long filterConfigurationName : filterConfigurationNames) {
                // Obtain the filterData (configuration) for each type of Filter
                filterConfigurationData = filterType.getFilter(filterConfigurationName);
                contentDetector = filterConfigurationData.getContentDetector();
                if (contentDetector != null) {
                    filterServices.add(contentDetector);
                }
            }
        }
        return filterServices;
    }

    /**
     * For a specific filterData object, gets its Configuration.
     *
     * @return the FilterConfiguration object associated with this Filter.
     */
    public Configuration getFilterConfiguration(FilterData filterData) {
        // A new converter is created on every call; no state is kept between calls.
        FilterConverterService filterConvertor = new FilterConverterServiceImpl();
        return filterConvertor.getFilterConfigurationForSpecificFilter(this,
                                                                       filterData.getFilterTypeName(),
                                                                       filterData.getFilterConfigurationName(),
                                                                       filterData.getFilterId());

    }

    /**
     * Gets the FilterConfiguration object associated with the named Filter
     *
     * @return the FilterConfiguration object associated with this Filter.
     */
    public Configuration getFilterConfiguration(String filterVariantPrettyNames) {
        FilterConverterService filterConvertor = new FilterConverterServiceImpl();
        return filterConvertor.getFilterConfiguration(this, filterVariantPrettyNames);
    }

    /**
     * Returns the properties associated with Filter configuration that are not particular to a single Filter.
     */
    public FilterProperties getFilterManagerProperties() {
        return _filterManagerProperties;
    }

    /*
     * The filterTypesData map uses pretty names as the key to obtain the configurations of a Filter type.
     */
    public FilterTypeData getFilterTypeData(String filterTypeName) {
        return getFilterTypesData().get(filterTypeName);
    }

    /*
     * The filterTypesData map uses pretty names as the key to obtain the configurations of a Filter type.
     */
    public Set<String> getFilterTypeNames() {
        return getFilterTypesData().keySet();
    }

    /**
     * Throws NullPointerException if the type is unknown or has no primary configuration.
     */
    public String getPrimaryFilterConfigurationName(String filterTypeName) {
        FilterTypeData filterTypeData = getFilterTypeData(filterTypeName);
        FilterConfigurationData filterConfigurationData = filterTypeData.getPrimaryConfiguration();
        return filterConfigurationData.getFilterConfigurationPrettyName();

    }

    /**
     * Notifies if this item, its filter properties or any of its filter data have been modified.
     *
     * @return true, if modified
     */
    public boolean isModified() {
        // True if any level changed, even when this item's own flag is false.
        return _modified || isAnyFilterPropertyModified() || isAnyFilterDataModified();
    }

    /**
     * Get the list of names of the cloneable Filters associated with the Filters found inside this
     * MlProjectConfigurationItem.
     *
     * @return List<String>
     */
    public List<String> provideClonableFilterGroupNames() {

        // Lists every cloneable type, including those whose filters are all fake, unlike
        // doesConfiguredClonableFilterExists.
        List<String> cloneableFilterGroupNames = new ArrayList<>();
        Set<String> filterGroupKeys = getFilterTypeNames();

        for (String filterGroupId : filterGroupKeys) {
            FilterTypeData filterGroup = getFilterTypeData(filterGroupId);

            if (filterGroup.isCloneable()) {
                cloneableFilterGroupNames.add(filterGroupId);
            }
        }
        return cloneableFilterGroupNames;
    }

    /**
     * Sets the properties associated with Filter configuration that are not particular to a single Filter. Null or
     * equal properties are ignored.
     */
    public void setFilterManagerProperties(FilterProperties filterManagerProperties) {
        // Relies on FilterProperties equality, so an equal replacement neither swaps the object
        // nor marks the item modified.
        if (filterManagerProperties != null && !filterManagerProperties.equals(_filterManagerProperties)) {
            _filterManagerProperties = filterManagerProperties;
            setModified(true);
        }
    }

    private void clearFilterDataModified() {
        getFilterTypesData().values().forEach(filterData -> filterData.clearModified());
    }

    private void clearFilterPropertiesModified() {
        getFilterManagerProperties().clearModified();
    }

    private Map<String, FilterTypeData> getFilterTypesData() {
        return _filterTypesData;
    }

    private boolean isAnyFilterDataModified() {
        FilterTypeData filterTypeData = getFilterTypesData().values().stream()
                .filter(data -> data.isModified())
                .findFirst()
                .orElse(null);

        return filterTypeData != null;
    }

    private boolean isAnyFilterPropertyModified() {
        boolean modified = false;

        // Properties are null until first set, so a fresh item reports no change here.
        if (getFilterManagerProperties() != null) {
            modified = getFilterManagerProperties().isModified();
        }

        return modified;
    }

    private void setModified(boolean modified) {
        _modified = modified;
    }
}
