/*
 * Represents one filter property: its internal (ugly) and display (pretty) names, its type, its
 * current value and its list of supported values, plus a modified flag. The name, type and value
 * go through private setters that ignore null and raise the flag only when the value really
 * changes. Since every field starts null, a property built with any non-null name, type or value
 * begins modified until clearModified is called. The copy constructor takes everything but the
 * current value from an existing property.
 */
package org.brarimex.editor.filters.services.config;

import java.util.List;

import org.brarimex.editor.project.services.ConfigurationItemDescriptor;

public class FilterProperty implements ConfigurationItemDescriptor {

    private String _currentValue;
    private boolean _modified;
    private String _propertyPrettyName;
    private String _propertyType;
    private String _propertyUglyName;
    private List<Object> _supportedValues;

    /**
     * The supported-values list is passed by reference, so the copy and the source share one list
     * instance; the source's modified flag is not carried over, and the copy's own setters decide
     * it.
     */
    public FilterProperty(FilterProperty filterProperty, String currentValue) {
        this(filterProperty.getPropertyUglyName(),
             filterProperty.getPropertyPrettyName(),
             filterProperty.getPropertyType(),
             currentValue,
             filterProperty.getSupportedValues());
    }

    public FilterProperty(String propertyUglyName, String propertyPrettyName,
            String propertyType, String currentValue, List<Object> supportedValues) {

        // The order of these calls does not matter, since each setter only compares against its
        // own field, which is still null at this point.
        setCurrentValue(currentValue);
        setPropertyPrettyName(propertyPrettyName);
        setPropertyType(propertyType);
        setPropertyUglyName(propertyUglyName);
        setSupportedValues(supportedValues);
    }

    @Override
    public void clearModified() {
        // Only the flag is reset; the stored values stay as they are.
        setModified(false);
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
        FilterProperty other = (FilterProperty) obj;
        // All five data fields take part, including the current value; the modified flag does not,
        // so an edited and an unedited property holding equal values compare equal.
        if (_currentValue == null) {
            if (other._currentValue != null) {
                return false;
            }
        } else if (!_currentValue.equals(other._currentValue)) {
            return false;
        }
        if (_propertyPrettyName == null) {
            if (other._propertyPrettyName != null) {
                return false;
            }
        } else if (!_propertyPrettyName.equals(other._propertyPrettyName)) {
            return false;
        }
        if (_propertyType == null) {
            if (other._propertyType != null) {
                return false;
            }
        } else if (!_propertyType.equals(other._propertyType)) {
            return false;
        }
        if (_propertyUglyName == null) {
            if (other._propertyUglyName != null) {
                return false;
            }
        } else if (!_propertyUglyName.equals(other._propertyUglyName)) {
            return false;
        }
        if (_supportedValues == null) {
            if (other._supportedValues != null) {
                return false;
            }
        } else if (!_supportedValues.equals(other._supportedValues)) {
            return false;
        }
        return true;
    }

    public String getCurrentValue() {
        return _currentValue;
    }

    public String getPropertyPrettyName() {
        return _propertyPrettyName;
    }

    public String getPropertyType() {
        return _propertyType;
    }

    public String getPropertyUglyName() {
        return _propertyUglyName;
    }

    public List<Object> getSupportedValues() {
        return _supportedValues;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same five fields that equals compares, keeping the two consistent.
        result = prime * result + ((_currentValue == null) ? 0 : _currentValue.hashCode());
        result = prime * result
                 + ((_propertyPrettyName == null) ? 0 : _propertyPrettyName.hashCode());
        result = prime * result + ((_propertyType == null) ? 0 : _propertyType.hashCode());
        result = prime * result
                 + ((_propertyUglyName == null) ? 0 : _propertyUglyName.hashCode());
        result = prime * result
                 + ((_supportedValues == null) ? 0 : _supportedValues.hashCode());
        return result;
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    private void setCurrentValue(String currentValue) {
        // Example: with a current value of "x", passing "x" leaves the flag alone, passing "y"
        // stores it and sets the flag, and passing null keeps "x" without marking anything.
        if (currentValue != null && !currentValue.equals(_currentValue)) {
            _currentValue = currentValue;
            setModified(true);
        }
    }

    private void setModified(boolean modified) {
        _modified = modified;
    }

    private void setPropertyPrettyName(String propertyPrettyName) {
        if (propertyPrettyName != null && !propertyPrettyName.equals(_propertyPrettyName)) {
            _propertyPrettyName = propertyPrettyName;
            setModified(true);
        }
    }

    private void setPropertyType(String propertyType) {
        if (propertyType != null && !propertyType.equals(_propertyType)) {
            _propertyType = propertyType;
            setModified(true);
        }
    }

    private void setPropertyUglyName(String propertyUglyName) {
        if (propertyUglyName != null && !propertyUglyName.equals(_propertyUglyName)) {
            _propertyUglyName = propertyUglyName;
            setModified(true);
        }
    }

    protected void setSupportedValues(List<Object> supportedValues) {
        // Unlike the other setters this one stores null as given and never marks the property
        // modified.
        _supportedValues = supportedValues;
    }
}
