/*
 * Immutable description of one test setting: its id, display name, type and current value. clone
 * returns a new instance holding the same four references, so a mutable value object stays shared
 * between the original and the copy.
 */
package org.brarimex.editor.transcheck.services.config;

public class TranscheckProperty implements Cloneable {

    /**
     * Typed as Object, so callers must know the actual class; nothing here ties it to
     * _propertyType.
     */
    private final Object _currentValue;

    private final String _displayName;

    private final String _propertyId;

    private final TranscheckPropertyType _propertyType;

    public TranscheckProperty(String propertyId, String displayName, TranscheckPropertyType propertyType,
            Object currentValue) {
        super();
        _propertyId = propertyId;
        _displayName = displayName;
        _propertyType = propertyType;
        _currentValue = currentValue;
    }

    @Override
    public TranscheckProperty clone() {
        return new TranscheckProperty(getPropertyId(), getDisplayName(),
                getPropertyType(), getCurrentValue());
    }

    public Object getCurrentValue() {
        return _currentValue;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getPropertyId() {
        return _propertyId;
    }

    public TranscheckPropertyType getPropertyType() {
        return _propertyType;
    }
}
