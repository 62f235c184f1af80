/*
 * Base for single-preference transformers: it records its preference key and group from an
 * activation property map and exposes them through the getters. Subclasses can also check that a
 * parameter map carries the key they expect.
 */
package org.brarimex.editor.preferences.services;

import java.util.Map;

public abstract class AbstractSinglePreferenceTransformer implements SinglePreferenceTransformer {

	private String _preferenceGroup;
	private String _preferenceKey;

	@Override
	public String getPreferenceGroup() {
		return _preferenceGroup;
	}

	@Override
	public String getPreferenceKey() {
		return _preferenceKey;
	}

	private void setPreferenceGroup(String preferenceGroup) {
		_preferenceGroup = preferenceGroup;
	}

	private void setPreferenceKey(String preferenceKey) {
		_preferenceKey = preferenceKey;
	}

	protected void activate(Map<Object, Object> map) {
		savePreferenceParameters(map);
	}

	/**
	 * Values that are not Strings fail the cast. A missing entry leaves the matching field null.
	 */
	protected final void savePreferenceParameters(Map<Object, Object> map) {
		String preferenceKey = (String) map.get(PREFERENCE_KEY_PROPERTY_NAME);
		String preferenceGroup = (String) map.get(PREFERENCES_GROUP);
		setPreferenceKey(preferenceKey);
		setPreferenceGroup(preferenceGroup);
	}

	/**
	 * An absent or different key throws IllegalStateException. expectedPreferenceKey must not be
	 * null, since equals is called on it.
	 */
	protected final String validatePreferenceKey(String expectedPreferenceKey, Map<Object, Object> transformerParameters) {
		String preferenceKey = (String) transformerParameters.get(PREFERENCE_KEY_PROPERTY_NAME);
		if (!expectedPreferenceKey.equals(preferenceKey)) {
			throw new IllegalStateException("Wrong preferenceKey");
		}
		return expectedPreferenceKey;
	}
}
