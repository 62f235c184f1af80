/*
 * Holds one submitted property value: name selects the template property of the filter type, and
 * currentValue becomes its value in the new configuration.
 */
package org.brarimex.editor.project.desktop.creation.filter;

public class PcFilterPropertyParameter {
    private String _currentValue;
    private String _name;

    public String getCurrentValue() {
        return _currentValue;
    }

    public String getName() {
        return _name;
    }

    public void setCurrentValue(String currentValue) {
        this._currentValue = currentValue;
    }

    public void setName(String name) {
        this._name = name;
    }
}
