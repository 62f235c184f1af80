/*
 * Moves the application's custom strings between the settings service and the preferences JSON.
 * getPreferences turns each stored key/value pair into a "key=value" string, wrapped in an object
 * under "config". updatePreferences reads that same shape back into a plain string list and stores
 * it. Both methods reach the settings service through the synchronized getter, so a service must
 * have been bound with addMajorApplicationSettingsService before either method is called.
 */
package org.brarimex.editor.preferences.transformer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.context.services.MajorApplicationSettingsService;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;

public class PropertiesBasedPreferenceTransformer extends AbstractWuiPreferenceTransformer {

    private static final String NULL_PREFERENCES_OBJECT = "Null preferences object";

    protected static final String CONFIG = "config";

    /**
     * Key of the list of objects that each hold one "config" string; getPreferences writes this
     * key and updatePreferences reads it, so the two must stay the same.
     */
    protected static final String PROPERTIES = "configurationStringList";

    private MajorApplicationSettingsService _majorApplicationSettingsService;

    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        Map<String, Object> preferences = new HashMap<>();

        List<Object> configs;

        PreferencesType type = config.getType();
        switch (type) {
        // Factory preferences expose no custom strings, so the service is not consulted and an
        // immutable empty list is returned.
        case FACTORY:
            configs = Collections.emptyList();
            break;
        case DUMMY:
        case DEFAULT:
        case USER:
            configs = new ArrayList<>();

            for (Map.Entry<String, String> prop : getMajorApplicationSettingsService().loadCustomStringsMap()
                    .entrySet()) {
                StringBuilder customStringBuilder = new StringBuilder(prop.getKey());
                // A null value gives the bare key, so an entry "a" -> "1" becomes "a=1" while "b"
                // -> null becomes just "b".
                if (prop.getValue() != null) {
                    customStringBuilder.append("=").append(prop.getValue());
                }

                Map<String, Object> singleConf = new HashMap<>();
                singleConf.put(CONFIG, customStringBuilder.toString());
                configs.add(singleConf);
            }

            break;
        default:
            throw new PreferencesTransformerException(type + ": unknown preference type.");
        }

        preferences.put(PROPERTIES, configs);
        return preferences;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        Object json = config.getJsonPreferences();
        if (json == null) {
            throw new PreferencesTransformerException(NULL_PREFERENCES_OBJECT);
        } else {
            JsonObject genPreferences = (JsonObject) json;
            JsonArray jsonArray = genPreferences.getAsJsonArray(PROPERTIES);
            List<String> properties = new ArrayList<>();
            // Each array element must be an object holding a "config" string. The strings keep
            // their array order and are passed on unchanged, so nothing here splits them at "=".
            for (JsonElement jsonElement : jsonArray) {
                JsonElement element = jsonElement.getAsJsonObject().get(CONFIG);
                properties.add(element.getAsString());
            }

            getMajorApplicationSettingsService().storeCustomStringList(properties);
        }
        return Collections.emptyList();
    }

    private synchronized MajorApplicationSettingsService getMajorApplicationSettingsService() {
        return _majorApplicationSettingsService;
    }

    private synchronized void setMajorApplicationSettingsService(MajorApplicationSettingsService service) {
        _majorApplicationSettingsService = service;
    }

    protected void addMajorApplicationSettingsService(MajorApplicationSettingsService service) {
        setMajorApplicationSettingsService(service);
    }

    protected void removeMajorApplicationSettingsService(MajorApplicationSettingsService service) {
        // Clears the field only when the departing service equals the one currently held, so
        // removing a stale service does not drop a newer one that was already added.
        if (service.equals(getMajorApplicationSettingsService())) {
            setMajorApplicationSettingsService(null);
        }
    }

}
