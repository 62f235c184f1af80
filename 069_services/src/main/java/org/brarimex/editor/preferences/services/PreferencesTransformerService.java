package org.brarimex.editor.preferences.services;

import java.util.List;

public interface PreferencesTransformerService {

	/**
	 * The preferencesType argument picks which set of values is read, for example FACTORY or USER.
	 */
	List<Object> getPreferences(TransformerGetPreferencesConfiguration getConfiguration, PreferencesType preferencesType) throws PreferencesTransformerException;

	/**
	 * This method parameter must be from the list that is provided by the
	 * method
	 * {@linkplain PreferencesTransformerService#provideSortedSettingsSuppliedBlockNames(TransformerUpdatePreferencesConfiguration)
	 * provideSortedSettingsSuppliedBlockNames}
	 */
	List<Object> getPreferencesWithoutLabels(TransformerGetPreferencesConfiguration getConfiguration, List<String> preferencesBlockNames) throws PreferencesTransformerException;

	/**
	 * Unlike the sorted variant, this takes no configuration and makes no promise about order.
	 */
	List<String> provideSettingsSuppliedBlockNames() throws PreferencesTransformerException;

	List<String> provideSortedSettingsSuppliedBlockNames(TransformerUpdatePreferencesConfiguration configuration) throws PreferencesTransformerException;

	/**
	 * This method parameter must be from the list that is provided by the
	 * method
	 * {@linkplain PreferencesTransformerService#provideSortedSettingsSuppliedBlockNames(TransformerUpdatePreferencesConfiguration)
	 * provideSortedSettingsSuppliedBlockNames}
	 */
	PreferencesUpdateResult updatePreferences(TransformerUpdatePreferencesConfiguration configuration, List<String> preferencesBlockNames) throws PreferencesTransformerException;

	/**
	 * Variant without a block-name list; which blocks it covers is left to the implementation.
	 */
	PreferencesUpdateResult updatePreferences(TransformerUpdatePreferencesConfiguration configuration) throws PreferencesTransformerException;
}
