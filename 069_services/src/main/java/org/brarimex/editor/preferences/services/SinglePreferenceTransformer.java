package org.brarimex.editor.preferences.services;

import java.util.List;
import java.util.Map;

public interface SinglePreferenceTransformer {

	/**
	 * Property names read from a transformer's component configuration in activate.
	 */
	public static final String PREFERENCE_KEY_PROPERTY_NAME = "preferenceKey"; //$NON-NLS-1$

	public static final String PREFERENCES_GROUP = "preferencesGroup"; //$NON-NLS-1$

	public static final String APP_SETTINGS = "applicationSettings"; //$NON-NLS-1$

	/**
	 * Property read to place a transformer in order; see getPreferenceTransformerOrdinalNumber.
	 */
	public static final String ORDINAL_NUMBER = "ordinalNumber"; //$NON-NLS-1$

	String getPreferenceGroup();

	/**
	 * This key must have the same value as a property
	 * {@linkplain #PREFERENCE_KEY_PROPERTY_NAME}
	 * 
	 * @return preference key of an implementation
	 */
	String getPreferenceKey();

	/**
	 * This method returns all the current preferences. The supplied user is be
	 * able to change a project preferences if there are corresponding project
	 * in the user configuration item.
	 */
	Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration configuration) throws PreferencesTransformerException;

	/**
	 * Returns per-field errors instead of throwing for ordinary validation problems.
	 */
	List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration configuration) throws PreferencesTransformerException;
}
