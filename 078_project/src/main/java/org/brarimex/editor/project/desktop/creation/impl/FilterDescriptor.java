/*
 * Immutable pair of display names, one for a filter type and one for a filter configuration. It
 * works as a map key or value because equals and hashCode both compare the two names and accept
 * null in either.
 */
package org.brarimex.editor.project.desktop.creation.impl;

public class FilterDescriptor {

	private final String _filterConfigurationPrettyName;

	private final String _filterTypePrettyName;

	public FilterDescriptor(final String filterTypePrettyName, final String filterConfigurationPrettyName) {
		_filterTypePrettyName = filterTypePrettyName;
		_filterConfigurationPrettyName = filterConfigurationPrettyName;
	}

	public String getFilterConfigurationPrettyName() {
		return _filterConfigurationPrettyName;
	}

	public String getFilterTypePrettyName() {
		return _filterTypePrettyName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Both names feed the hash, and a null counts as 0. With both null the result is
		// 31*(31*1+0)+0 = 961.
		result = prime * result + (_filterConfigurationPrettyName == null ? 0 : _filterConfigurationPrettyName.hashCode());
		result = prime * result + (_filterTypePrettyName == null ? 0 : _filterTypePrettyName.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The classes must match exactly, so a subclass instance never equals a FilterDescriptor,
		// even with the same names.
		if (getClass() != obj.getClass()) {
			return false;
		}
		FilterDescriptor other = (FilterDescriptor) obj;
		// Two nulls count as equal; a null against a non-null name is unequal.
		if (_filterConfigurationPrettyName == null) {
			if (other._filterConfigurationPrettyName != null) {
				return false;
			}
		} else if (!_filterConfigurationPrettyName.equals(other._filterConfigurationPrettyName)) {
			return false;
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
}
