// Stand-in for the maker's file filter library (filters3): one setting a filter offers: its type,
// name shown, default and allowed values.
package org.brarimex.filters3.filterservice;

import java.util.Collections;
import java.util.List;

public class ConfigurationValueHolder {

	private final List<?> _allowedValues;

	private final Object _defaultValue;

	private final String _prettyName;

	private final boolean _showOnUI;

	private final ConfigurationTypesEnum _type;

	public ConfigurationValueHolder(ConfigurationTypesEnum type, String prettyName, Object defaultValue,
			List<?> allowedValues, boolean showOnUI) {
		_type = type;
		_prettyName = prettyName;
		_defaultValue = defaultValue;
		_allowedValues = allowedValues == null ? Collections.emptyList() : allowedValues;
		_showOnUI = showOnUI;
	}

	public List<Boolean> getAllowedValuesAsBoolean() {
		return allowed();
	}

	public List<Double> getAllowedValuesAsDouble() {
		return allowed();
	}

	public List<Integer> getAllowedValuesAsInt() {
		return allowed();
	}

	public List<Short> getAllowedValuesAsShort() {
		return allowed();
	}

	public List<String> getAllowedValuesAsString() {
		return allowed();
	}

	public Boolean getDefaultValueAsBoolean() {
		return (Boolean) _defaultValue;
	}

	public Double getDefaultValueAsDouble() {
		return (Double) _defaultValue;
	}

	public Integer getDefaultValueAsInt() {
		return (Integer) _defaultValue;
	}

	public Short getDefaultValueAsShort() {
		return (Short) _defaultValue;
	}

	public String getDefaultValueAsString() {
		return (String) _defaultValue;
	}

	public String getPrettyName() {
		return _prettyName;
	}

	public ConfigurationTypesEnum getType() {
		return _type;
	}

	public boolean showOnUI() {
		return _showOnUI;
	}

	@SuppressWarnings("unchecked")
	private <V> List<V> allowed() {
		return (List<V>) _allowedValues;
	}
}
