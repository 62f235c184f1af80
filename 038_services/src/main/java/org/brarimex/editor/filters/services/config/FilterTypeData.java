/*
 * Keeps the filter configurations of one filter type in an insertion-ordered map keyed by id,
 * together with a display name and a cloneable flag. Entries come in through
 * addFilterConfigurationData, which assigns an id when none is set and makes the pretty name
 * unique before storing. Lookups go by id or by exact pretty name, and the primary configuration
 * falls back to the earliest stored entry. Modified state is read from, and cleared on, the
 * contained configurations.
 */
package org.brarimex.editor.filters.services.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.ConfigurationItemDescriptor;

public class FilterTypeData implements ConfigurationItemDescriptor {

    private final boolean _cloneable;

    private final Map<Long, FilterConfigurationData> _filterConfigurations;

    private final String _filterTypePrettyName;

    public FilterTypeData(String filterTypePrettyName, boolean cloneable) {
        _filterTypePrettyName = filterTypePrettyName;
        _cloneable = cloneable;
        // Insertion order is what makes getFirstFilter, and the fallback in
        // getPrimaryConfiguration, return the earliest added entry still present.
        _filterConfigurations = new LinkedHashMap<>();
    }

    public void addFilterConfigurationData(FilterConfigurationData filter) {
        Long filterId = filter.getFilterId();
        // A missing or non-positive id gets the current map size, raised by one while that id is
        // taken. Example: ids 1 and 2 present, size 2, id 2 taken, so 3. Bumping repeats until
        // a free id is found, so no stored entry is replaced.
        if ((filterId == null) || (filterId <= 0)) {
            filterId = Long.valueOf(getFilterConfigurations().size());
            // bump index if filter exists with filterId
            while (getFilter(Long.valueOf(filterId)) != null) {
                filterId++;
            }
            filter.setFilterId(filterId);
        }
        int i = 0;
        String originalFilterSymbolicName = filter.getFilterConfigurationPrettyName();
        // A null pretty name makes this copy throw NullPointerException. The suffix is always
        // appended to the original name, not to the last candidate. Example: "Blur" and "Blur1"
        // taken, so "Blur2".
        String filterSymbolicName = new String(originalFilterSymbolicName);
        // append a numeric suffix until the name is unique
        while (contansFilter(filterSymbolicName)) {
            i++;
            filterSymbolicName = originalFilterSymbolicName + i;
        }
        filter.setFilterConfigurationPrettyName(filterSymbolicName);
        // A caller-supplied positive id that is already present replaces the stored entry under
        // that id.
        getFilterConfigurations().put(filterId, filter);
    }

    @Override
    public void clearModified() {
        // The type keeps no modified flag of its own, so clearing means clearing every contained
        // configuration.
        getFilterConfigurations().values().forEach(ConfigurationItemDescriptor::clearModified);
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
        FilterTypeData other = (FilterTypeData) obj;
        if (_cloneable != other._cloneable) {
            return false;
        }
        if (_filterConfigurations == null) {
            if (other._filterConfigurations != null) {
                return false;
            }
        } else {
            // Both sides must hold the same keys; then each key's configurations are compared.
            Set<Long> keys = getKeysSet();
            if (!keys.equals(other.getKeysSet())) {
                return false;
            }
            for (Long key : keys) {
                FilterConfigurationData filter = getFilter(key);
                FilterConfigurationData otherFilter = other.getFilter(key);
                if (!filter.equals(otherFilter)) {
                    return false;
                }
            }
        }
        if (_filterTypePrettyName == null) {
            if (other._filterTypePrettyName != null) {
                return false;
            }
        } else if (!_filterTypePrettyName.equals(other._filterTypePrettyName)) {
            return false;
        }
        return true;
    }

    public FilterConfigurationData getFilter(Long filterKey) {
        return getFilterConfigurations().get(filterKey);
    }

    public FilterConfigurationData getFilter(String filterSymbolicName) {
        FilterConfigurationData specificFilter = null;
        // A null or empty name returns null without searching. Otherwise the first match in
        // insertion order wins.
        if (StringUtils.isNotEmpty(filterSymbolicName)) {
            Set<Long> filterKeys = getKeysSet();
            for (Long filterKey : filterKeys) {
                FilterConfigurationData filter = getFilter(filterKey);
                if (filterSymbolicName.equals(filter.getFilterConfigurationPrettyName())) {
                    specificFilter = filter;
                    break;
                }
            }
        }
        return specificFilter;
    }

    public String getFilterTypePrettyName() {
        return _filterTypePrettyName;
    }

    public FilterConfigurationData getFirstFilter() {
        // On an empty map the key is null, and get(null) then returns null.
        return getFilterConfigurations().get(getKeysSet().stream().findFirst().orElse(null));
    }

    public Set<Long> getKeysSet() {
        return getFilterConfigurations().keySet();
    }

    /**
     * Returns one past the largest stored key, or 1 when empty. Example: keys 3 and 7 give 8. This
     * is separate from the size-based id chosen in addFilterConfigurationData.
     */
    public long getNextFilterId() {
        Long largestId = Long.valueOf(0);
        Set<Long> keys = getKeysSet();
        for (Long filterId : keys) {
            if (largestId < filterId) {
                largestId = filterId;
            }
        }
        return largestId + 1;
    }

    public FilterConfigurationData getPrimaryConfiguration() {
        FilterConfigurationData primaryFilter = null;
        for (FilterConfigurationData filter : getFilterConfigurations().values()) {
            // A configuration that is fake is skipped even when marked primary.
            if (filter.isPrimary() && !filter.isFakeFilter()) {
                primaryFilter = filter;
                break;
            }
        }

        if (primaryFilter == null) {
            primaryFilter = getFirstFilter();
        }

        return primaryFilter;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (_cloneable ? 1231 : 1237);
        result = prime * result + ((_filterConfigurations == null) ? 0 : _filterConfigurations.hashCode());
        result = prime * result + ((_filterTypePrettyName == null) ? 0 : _filterTypePrettyName.hashCode());
        return result;
    }

    public boolean isCloneable() {
        return _cloneable;
    }

    @Override
    public boolean isModified() {
        // True as soon as any configuration reports a modification. An empty map gives false.
        FilterConfigurationData filterConfigurationData = getFilterConfigurations().values().stream()
                .filter(ConfigurationItemDescriptor::isModified).findFirst().orElse(null);
        return filterConfigurationData != null;
    }

    public void removeFilterConfigurationData(Long filterConfigurationId) {
        // An unknown id is a no-op. Remaining ids are not renumbered, so gaps stay, and later id
        // assignment bumps past taken ids.
        getFilterConfigurations().remove(filterConfigurationId);
    }

    private boolean contansFilter(String filterSymbolicName) {
        return getFilter(filterSymbolicName) != null;
    }

    private Map<Long, FilterConfigurationData> getFilterConfigurations() {
        return _filterConfigurations;
    }
}
