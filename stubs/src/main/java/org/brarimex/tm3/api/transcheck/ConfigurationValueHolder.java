// Stand-in for the maker's tm3 transcheck library: one setting a check component accepts, with its
// value type, the name shown for it and its default value.
package org.brarimex.tm3.api.transcheck;

import java.util.Map;

public class ConfigurationValueHolder {

    private final ConfigurationTypesEnum _type;

    private final String _prettyName;

    private final Object _defaultValue;

    public ConfigurationValueHolder(ConfigurationTypesEnum type, String prettyName, Object defaultValue) {
        _type = type;
        _prettyName = prettyName;
        _defaultValue = defaultValue;
    }

    public ConfigurationTypesEnum getType() {
        return _type;
    }

    public String getPrettyName() {
        return _prettyName;
    }

    public boolean getDefaultValueAsBoolean() {
        if (_defaultValue instanceof Boolean) {
            return (Boolean) _defaultValue;
        }
        return _defaultValue != null && Boolean.parseBoolean(_defaultValue.toString().trim());
    }

    public double getDefaultValueAsDouble() {
        return _defaultValue instanceof Number ? ((Number) _defaultValue).doubleValue()
                : _defaultValue == null ? 0d : Double.parseDouble(_defaultValue.toString().trim());
    }

    public int getDefaultValueAsInt() {
        return _defaultValue instanceof Number ? ((Number) _defaultValue).intValue()
                : _defaultValue == null ? 0 : Integer.parseInt(_defaultValue.toString().trim());
    }

    public short getDefaultValueAsShort() {
        return _defaultValue instanceof Number ? ((Number) _defaultValue).shortValue()
                : _defaultValue == null ? 0 : Short.parseShort(_defaultValue.toString().trim());
    }

    public String getDefaultValueAsString() {
        return _defaultValue == null ? null : _defaultValue.toString();
    }

    public Map<?, ?> getDefaultValueAsMap() {
        return _defaultValue instanceof Map ? (Map<?, ?>) _defaultValue : null;
    }
}
