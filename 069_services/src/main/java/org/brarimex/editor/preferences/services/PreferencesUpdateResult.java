/*
 * Result of a preferences update that pairs the block names with the error holders. Both lists are
 * kept as given, without copying, and returned as is.
 */
package org.brarimex.editor.preferences.services;

import java.util.List;

public class PreferencesUpdateResult {

	private final List<TransformerErrorMessageHolder> _errors;

	private final List<String> _preferenceBlockNames;

	public PreferencesUpdateResult(List<String> preferenceBlockNames, List<TransformerErrorMessageHolder> errors) {
		_errors = errors;
		_preferenceBlockNames = preferenceBlockNames;
	}

	public List<TransformerErrorMessageHolder> getErrors() {
		return _errors;
	}

	public List<String> getPreferenceBlockNames() {
		return _preferenceBlockNames;
	}
}
