/*
 * Exposes the username from the general preferences item and applies an edited username back to
 * it. getPreferences returns a single-entry map, and updatePreferences merges the JSON value over
 * the stored one, then saves the item and also updates the current context's username.
 */
package org.brarimex.editor.preferences.transformer;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;

public class UsernamePreferencesTransformer extends AbstractWuiPreferenceTransformer {

	/**
	 * Message used when updatePreferences receives no JSON object.
	 */
	private static final String NULL_PREFERENCES_OBJECT = "Null preferences object";

	protected static final String USERNAME = "username";

	@Override
	public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
			throws PreferencesTransformerException {
		Map<String, Object> preferences = new HashMap<>();
		ConfigurationItemHolder itemHolder = config.getItemHolder();
		GeneralPreferencesConfigurationItem item = itemHolder
				.getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);

		// Only the username is read from the general preferences item; its other settings are not
		// part of this map.
		preferences.put(USERNAME, item.getUsername());

		return preferences;
	}

	@Override
	public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
			throws PreferencesTransformerException {
		UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
		Object obj = config.getJsonPreferences();

		// A missing JSON object is an error, not an empty update.
		if (obj == null) {
			throw new PreferencesTransformerException(NULL_PREFERENCES_OBJECT);
		}

		GeneralPreferencesConfigurationItem item = itemHolder
				.getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
		JsonObject json = (JsonObject) obj;
		// If the JSON has no username, the stored one is used as the default and is written back
		// unchanged.
		String username = PreferenceTransformerHelper.getString(json, USERNAME, item.getUsername());
		// An empty username never overwrites the stored one, and the context is changed only when
		// the item is, so the two stay in step.
		if (StringUtils.isNotEmpty(username)) {
			item.setUsername(username);
			ContextHolder.getContext().setUsername(username);
		}

		// Saved even when the username was empty and left as it was.
		itemHolder.updateProjectConfigurationItem(item);
		return Collections.emptyList();
	}
}
