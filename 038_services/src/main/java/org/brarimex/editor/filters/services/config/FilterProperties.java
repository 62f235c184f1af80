/*
 * Holds the properties of one filter configuration in insertion order, keyed by each property's
 * ugly name so that single values can be looked up by name. Its modified state is derived wholly
 * from the contained properties, with no flag of its own, and clearModified resets each of them.
 * Two equality checks exist: an overload taking FilterProperties compares key counts and then each
 * property in turn, while equals(Object) and hashCode rely on the map.
 */
package org.brarimex.editor.filters.services.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.project.services.ConfigurationItemDescriptor;

/**
 * You would expect properties pairs to be an ordered set, as provided by a Configuration object, but since we must
 * access the properties by names, we access them through hidden, internal structures
 */

public class FilterProperties implements ConfigurationItemDescriptor {

    public static final String CONVERTER_RULESFILE_BEFORE_AP_4_12 = "converter.extractor.rulesfile";
    public static final String CONVERTER_RULESFILE_FROM_AP_4_12 = "extractor.xml.xmlrules";

    /*
     * Properties accessed by ugly name (e.g., "sampleFilterType.defaultSampleFilterTypeCfg.sampleFilterProp1")
     */

    private final Map<String, FilterProperty> _filterProperties = new LinkedHashMap<>();

    public void addFilterProperty(FilterProperty filterProperty) {
        // A property whose ugly name is already present replaces the earlier one and keeps that
        // key's original position in the iteration order.
        getFilterProperties().put(filterProperty.getPropertyUglyName(), filterProperty);
    }

    @Override
    public void clearModified() {
        getFilterProperties().values().forEach(property -> property.clearModified());
    }

    public boolean equals(FilterProperties filterProperties2) {
        boolean equalsInd = true;

        // Calls whose argument has the static type FilterProperties resolve to this overload;
        // hash-based collections and Object-typed callers go through equals(Object) instead.
        if (filterProperties2 == null) {
            equalsInd = false;
        } else {
            Set<String> filterPropertyKeys1 = getFilterPropertyKeys();
            Set<String> filterPropertyKeys2 = filterProperties2.getFilterPropertyKeys();
            if (filterPropertyKeys1.size() == filterPropertyKeys2.size()) {

                for (String propertyKey : filterPropertyKeys1) {
                    FilterProperty filterProperty1 = getProperty(propertyKey);
                    FilterProperty filterProperty2 = filterProperties2.getProperty(propertyKey);

                    // A key absent from the other set yields null there, and
                    // FilterProperty.equals(null) is false, so a missing key ends the loop as
                    // unequal.
                    if (!filterProperty1.equals(filterProperty2)) {
                        equalsInd = false;
                        break;
                    }
                }
            } else {
                equalsInd = false;
            }
        }

        return equalsInd;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FilterProperties other = (FilterProperties) obj;

        if (_filterProperties == null) {
            if (other._filterProperties != null) {
                return false;
            }
        } else if (!_filterProperties.equals(other._filterProperties)) {
            return false;
        }
        return true;
    }

    public Set<String> getFilterPropertyKeys() {
        return getFilterProperties().keySet();
    }

    public FilterProperty getProperty(String uglyPropertyName) {
        return getFilterProperties().get(uglyPropertyName);
    }

    /**
     * Return the filter property containing the filter rule file reference. Prior AP 4.12, licensed converter used
     * "converter.extractor.rulesfile"; from AP 4.12 we are using "extractor.xml.xmlrules"
     */
    public FilterProperty getRuleFileProperty() {
        // The newer rules-file key is tried first and the older one only as a fallback; null comes
        // back when neither is present.
        FilterProperty property = getProperty(CONVERTER_RULESFILE_FROM_AP_4_12);
        if (property == null) {
            property = getProperty(CONVERTER_RULESFILE_BEFORE_AP_4_12);
        }
        return property;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((_filterProperties == null) ? 0 : _filterProperties.hashCode());
        return result;
    }

    @Override
    public boolean isModified() {
        // An empty set reports unmodified.
        return getFilterProperties().values().stream().anyMatch(FilterProperty::isModified);
    }

    private Map<String, FilterProperty> getFilterProperties() {
        return _filterProperties;
    }
}
