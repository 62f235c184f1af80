/*
 * Read-only contract for master settings, with one getConfiguration overload per key class so the
 * return type follows the key; Java picks the overload from the key's declared type at compile
 * time.
 */
package org.brarimex.editor.mastersettings.services;

import java.util.Map;

import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;
import org.brarimex.editor.mastersettings.model.GroupSettingsKey;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.model.LongSettingsKey;
import org.brarimex.editor.mastersettings.model.StringSettingsKey;

public interface MasterSettingsService {

	public Boolean getConfiguration(BooleanSettingsKey key);

	public Map<String, String> getConfiguration(GroupSettingsKey key);

	public Integer getConfiguration(IntegerSettingsKey key);

	public Long getConfiguration(LongSettingsKey key);

	public String getConfiguration(StringSettingsKey key);

	/**
	 * Declared without the public modifier, yet like every interface method it is implicitly
	 * public.
	 */
	Map<String, String> removeConfigurationPropertyPrefixes(Map<String, String> map, String prefixToCheck);

}
