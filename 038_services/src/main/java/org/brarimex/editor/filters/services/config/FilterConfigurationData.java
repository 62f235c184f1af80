/*
 * Describes one configuration of a filter type: its type and display names, id, primary and
 * cloneable flags, a fake-filter marker, its property set and an optional content detector. The
 * shorter constructors chain into the seven-argument one and fill absent arguments with cloneable
 * false, a null id and fakeFilter false. A modified flag is raised by the name and cloneable
 * setters and combined with the property set's own state, so callers can ask one object whether
 * anything under it changed and reset it all with clearModified. Equality and hashing use the
 * cloneable flag, both names, the id, the primary flag and the properties.
 */
package org.brarimex.editor.filters.services.config;

import org.brarimex.editor.project.services.ConfigurationItemDescriptor;
import org.brarimex.filters3.filterservice.ContentDetector;
import org.brarimex.filters3.filterservice.FilterService;

public class FilterConfigurationData implements ConfigurationItemDescriptor {

    private boolean _cloneable; // This tells whether it's potentially cloneable or not
    private ContentDetector<FilterService> _contentDetector;
    private final boolean _fakeFilter;
    private String _filterConfigurationPrettyName;
    /**
     * The initial zero is always overwritten by the constructor, so instances built through the
     * four- and five-argument constructors end with a null id.
     */
    private Long _filterId = Long.valueOf(0);
    private final String _filterTypePrettyName;
    private boolean _modified;
    private final boolean _primary;
    private final FilterProperties _properties;

    public FilterConfigurationData(String filterTypePrettyName, String displayFilterName,
            FilterProperties properties, boolean primary) {
        this(filterTypePrettyName, displayFilterName, properties, primary, false);
    }

    public FilterConfigurationData(String filterTypePrettyName, String displayFilterName,
            FilterProperties properties, boolean primary, boolean cloneable) {
        this(filterTypePrettyName, displayFilterName, properties, primary, cloneable, null);
    }

    public FilterConfigurationData(String filterTypePrettyName, String displayFilterName,
            FilterProperties properties, boolean primary, boolean cloneable, Long filterId) {
        this(filterTypePrettyName, displayFilterName, properties, primary, cloneable, filterId, false);
    }

    public FilterConfigurationData(String filterTypePrettyName, String displayFilterName,
            FilterProperties properties, boolean primary, boolean cloneable, Long filterId,
            boolean fakeFilter) {
        _filterTypePrettyName = filterTypePrettyName;
        // Because the name field starts null, any non-null display name marks a new object
        // modified; passing cloneable true raises the flag through setCloneable as well.
        setFilterConfigurationPrettyName(displayFilterName);
        _properties = properties;
        _primary = primary;
        setCloneable(cloneable);
        setFilterId(filterId);
        _fakeFilter = fakeFilter;
    }

    @Override
    public void clearModified() {
        setModified(false);
        // Also resets the flag of every contained property; this, like isModified, needs a
        // non-null property set.
        getProperties().clearModified();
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
        FilterConfigurationData other = (FilterConfigurationData) obj;

        // The content detector, the fake-filter marker and the modified flag take no part in
        // equality.
        if (_cloneable != other._cloneable) {
            return false;
        }
        if (_filterConfigurationPrettyName == null) {
            if (other._filterConfigurationPrettyName != null) {
                return false;
            }
        } else if (!_filterConfigurationPrettyName.equals(other._filterConfigurationPrettyName)) {
            return false;
        }

        if (_filterId == null) {
            if (other._filterId != null) {
                return false;
            }
        } else if (!_filterId.equals(other._filterId)) {
            return false;
        }

        if (_filterTypePrettyName == null) {
            if (other._filterTypePrettyName != null) {
                return false;
            }
        } else if (!_filterTypePrettyName.equals(other._filterTypePrettyName)) {
            return false;
        }
        if (_primary != other._primary) {
            return false;
        }
        if (_properties == null) {
            if (other._properties != null) {
                return false;
            }
        } else if (!_properties.equals(other._properties)) {
            return false;
        }
        return true;
    }

    public ContentDetector<FilterService> getContentDetector() {
        return _contentDetector;
    }

    public String getFilterConfigurationPrettyName() {
        return _filterConfigurationPrettyName;
    }

    public Long getFilterId() {
        return _filterId;
    }

    public String getFilterTypePrettyName() {
        return _filterTypePrettyName;
    }

    public FilterProperties getProperties() {
        return _properties;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false; the fields
        // hashed are exactly those compared in equals, so equal objects hash alike.
        result = prime * result + (_cloneable ? 1231 : 1237);
        result = prime * result + ((_filterConfigurationPrettyName == null) ? 0
                : _filterConfigurationPrettyName.hashCode());
        result = prime * result + ((_filterId == null) ? 0 : _filterId.hashCode());
        result = prime * result
                + ((_filterTypePrettyName == null) ? 0 : _filterTypePrettyName.hashCode());
        result = prime * result + (_primary ? 1231 : 1237);
        result = prime * result + ((_properties == null) ? 0 : _properties.hashCode());
        return result;
    }

    public boolean isCloneable() {
        return _cloneable;
    }

    public boolean isFakeFilter() {
        return _fakeFilter;
    }

    @Override
    public boolean isModified() {
        // True when this object's own flag is set or any of its properties reports a change.
        return _modified || getProperties().isModified();
    }

    public boolean isPrimary() {
        return _primary;
    }

    /**
     * This method identifies whether this configuration allows the creation of clones of filters of this type
     *
     * @param cloneable
     *            true if clones may be created
     */
    public final void setCloneable(boolean cloneable) {
        // Only a real change marks the object modified; being final, the call made from the
        // constructor always runs this body and not an override.
        if (cloneable != _cloneable) {
            _cloneable = cloneable;
            setModified(true);
        }
    }

    /**
     * Setting the detector leaves the modified flag untouched.
     */
    public void setContentDetector(ContentDetector<FilterService> contentDetector) {
        _contentDetector = contentDetector;
    }

    private void setModified(boolean modified) {
        _modified = modified;
    }

    protected final void setFilterConfigurationPrettyName(String filterConfigurationPrettyName) {
        // A null name is ignored and the old one kept; an equal name changes nothing, so repeated
        // calls with the same name don't raise the flag.
        if (filterConfigurationPrettyName != null
            && !filterConfigurationPrettyName.equals(_filterConfigurationPrettyName)) {
            _filterConfigurationPrettyName = filterConfigurationPrettyName;
            setModified(true);
        }
    }

    protected final void setFilterId(Long filterId) {
        // Unlike the other setters this accepts null and never marks the object modified.
        _filterId = filterId;
    }
}
