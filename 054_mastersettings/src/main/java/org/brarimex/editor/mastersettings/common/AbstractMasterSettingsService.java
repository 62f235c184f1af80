/*
 * Answers typed configuration requests by combining a predefined property from
 * AvailableMSPropertiesLoader with a user's raw value supplied by a subclass. Each
 * getConfiguration first asks the loader to validate the key, which throws when the setting is not
 * defined. Only then does it call getUsersProperty or getUsersPropertiesByPrefix, so subclasses
 * are never queried for undefined keys. The returned value is whatever the predefined property's
 * getValue derives from the user's string.
 */
package org.brarimex.editor.mastersettings.common;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.mastersettings.AvailableMSPropertiesLoader;
import org.brarimex.editor.mastersettings.model.BooleanMasterSettingsProperty;
import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;
import org.brarimex.editor.mastersettings.model.GroupSettingsKey;
import org.brarimex.editor.mastersettings.model.IntegerMasterSettingsProperty;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.model.LongMasterSettingsProperty;
import org.brarimex.editor.mastersettings.model.LongSettingsKey;
import org.brarimex.editor.mastersettings.model.StringMasterSettingsProperty;
import org.brarimex.editor.mastersettings.model.StringSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;

public abstract class AbstractMasterSettingsService implements MasterSettingsService {

    private final AvailableMSPropertiesLoader _availableMsPropertiesLoader;

    protected AbstractMasterSettingsService(AvailableMSPropertiesLoader availableMsPropertiesLoader) {
        this._availableMsPropertiesLoader = availableMsPropertiesLoader;
    }

    @Override
    public Boolean getConfiguration(BooleanSettingsKey settingsKey) {
        BooleanMasterSettingsProperty msProperty =
            getAvailableMsPropertiesLoader().validateAndGetProperty(settingsKey);
        String usersProperty = getUsersProperty(settingsKey.getKey());
        return msProperty.getValue(usersProperty);
    }

    @Override
    public Map<String, String> getConfiguration(GroupSettingsKey settingsKey) {
        // The returned group property is discarded; the call only serves to throw when no defined
        // group prefixes this key.
        getAvailableMsPropertiesLoader().validateAndGetProperty(settingsKey);
        return getUsersPropertiesByPrefix(settingsKey.getKey());
    }

    @Override
    public Integer getConfiguration(IntegerSettingsKey settingsKey) {
        IntegerMasterSettingsProperty msProperty =
            getAvailableMsPropertiesLoader().validateAndGetProperty(settingsKey);
        String usersProperty = getUsersProperty(settingsKey.getKey());
        return msProperty.getValue(usersProperty);
    }

    @Override
    public Long getConfiguration(LongSettingsKey settingsKey) {
        LongMasterSettingsProperty msProperty =
            getAvailableMsPropertiesLoader().validateAndGetProperty(settingsKey);
        String usersProperty = getUsersProperty(settingsKey.getKey());
        return msProperty.getValue(usersProperty);
    }

    @Override
    public String getConfiguration(StringSettingsKey settingsKey) {
        StringMasterSettingsProperty msProperty =
            getAvailableMsPropertiesLoader().validateAndGetProperty(settingsKey);
        String usersProperty = getUsersProperty(settingsKey.getKey());
        return msProperty.getValue(usersProperty);
    }

    @Override
    public Map<String, String> removeConfigurationPropertyPrefixes(Map<String, String> properties, String prefix) {
        Map<String, String> removedPrefixProps = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            // replaceFirst treats prefix as a regular expression and strips its first match
            // anywhere in the key, so the dots in "editor.colors." match any character.
            // "editor.colors.bg" becomes "bg", keys without a match stay as they are, and two keys
            // reducing to the same name keep only one value.
            removedPrefixProps.put(entry.getKey().replaceFirst(prefix, ""), entry.getValue());
        }
        return removedPrefixProps;
    }
    protected abstract Map<String, String> getUsersPropertiesByPrefix(String prefix);

    protected AvailableMSPropertiesLoader getAvailableMsPropertiesLoader() {
        return this._availableMsPropertiesLoader;
    }

    protected abstract String getUsersProperty(String key);


}
