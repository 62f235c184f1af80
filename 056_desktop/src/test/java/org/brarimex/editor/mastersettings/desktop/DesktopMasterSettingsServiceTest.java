/*
 * Builds the desktop settings service from masterSettings.properties on the test classpath, with a
 * stub application settings service whose only input is the _custom map. Every public static
 * settings key in the listed constant classes must resolve to a non-null value. Custom strings
 * added afterwards must override an integer default and fill a group lookup by prefix.
 */
package org.brarimex.editor.mastersettings.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.context.services.MajorApplicationSettingsService;
import org.brarimex.editor.mastersettings.AvailableMSPropertiesLoader;
import org.brarimex.editor.mastersettings.constants.AuthorizationAppConstants;
import org.brarimex.editor.mastersettings.constants.CommentsAndRatingsConfig;
import org.brarimex.editor.mastersettings.constants.DialogConfig;
import org.brarimex.editor.mastersettings.constants.EditorToolbarConfig;
import org.brarimex.editor.mastersettings.constants.ExternalServersURLsConfig;
import org.brarimex.editor.mastersettings.constants.InDesignServerConfig;
import org.brarimex.editor.mastersettings.constants.LivePreviewConfig;
import org.brarimex.editor.mastersettings.constants.MistranslationRuleFileConfig;
import org.brarimex.editor.mastersettings.constants.QueryManagerConfigConstants;
import org.brarimex.editor.mastersettings.constants.SdlServerConfig;
import org.brarimex.editor.mastersettings.constants.SolrConfig;
import org.brarimex.editor.mastersettings.constants.TempResourcesConstants;
import org.brarimex.editor.mastersettings.constants.TmLookupCustomAttributeConfig;
import org.brarimex.editor.mastersettings.constants.TmgrGlossaryConfig;
import org.brarimex.editor.mastersettings.constants.XliffConfig;
import org.brarimex.editor.mastersettings.model.SettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.junit.jupiter.api.Test;

/**
 * The desktop settings come from the bundle's definitions, overridden by the user's custom strings.
 */
class DesktopMasterSettingsServiceTest {

    /**
     * The stub copies this map on every load, and the later assertions need the service to see
     * puts made after it was created.
     */
    private final Map<String, String> _custom = new HashMap<>();

    private DesktopMasterSettingsService createService() throws Exception {
        AvailableMSPropertiesLoader loader = new AvailableMSPropertiesLoader();
        // Failing on a missing resource here gives a clear error instead of passing a null stream
        // to the loader.
        try (InputStream definitions = getClass().getResourceAsStream("/resources/masterSettings.properties")) {
            assertNotNull(definitions);
            loader.readAvailableProperties(definitions);
        }
        DesktopMasterSettingsService service = new DesktopMasterSettingsService(loader);
        // The stub rejects every URL, loads nothing and ignores stored lists; only
        // loadCustomStringsMap feeds the service.
        service.addMajorApplicationSettingsService(new MajorApplicationSettingsService() {
            @Override
            public boolean isValidURL(String url) {
                return false;
            }

            @Override
            public void loadProperties() {
            }

            @Override
            public Map<String, String> loadCustomStringsMap() {
                return new HashMap<>(_custom);
            }

            @Override
            public void storeCustomStringList(List<String> customStrings) {
            }
        });
        return service;
    }

    @Test
    void everyNamedSettingIsDefinedAndUserValuesOverrideTheDefaults() throws Exception {
        DesktopMasterSettingsService service = createService();
        Class<?>[] constants = { AuthorizationAppConstants.class, CommentsAndRatingsConfig.class, DialogConfig.class,
                EditorToolbarConfig.class, ExternalServersURLsConfig.class, InDesignServerConfig.class,
                LivePreviewConfig.class, MistranslationRuleFileConfig.class, QueryManagerConfigConstants.class,
                SdlServerConfig.class, SolrConfig.class, TempResourcesConstants.class,
                TmLookupCustomAttributeConfig.class, TmgrGlossaryConfig.class, XliffConfig.class };
        int checked = 0;
        for (Class<?> holder : constants) {
            // getFields returns only public fields; a field is checked when it is static and its
            // type is SettingsKey or a subtype.
            for (Field field : holder.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && SettingsKey.class.isAssignableFrom(field.getType())) {
                    // The getConfiguration overload is chosen by the field's declared type, so
                    // each key kind goes to its own lookup.
                    Object value = MasterSettingsService.class.getMethod("getConfiguration", field.getType())
                            .invoke(service, field.get(null));
                    // A null value fails the test with the constant's field name as the message.
                    assertNotNull(value, field.getName());
                    checked++;
                }
            }
        }
        // Requiring more than 20 checks fails the test if the scan finds few or no keys.
        assertTrue(checked > 20);

        assertEquals(Boolean.TRUE, service.getConfiguration(EditorToolbarConfig.ENABLE_FORMATING_ACTIONS));
        // 3 comes from the definitions file, since _custom is still empty.
        assertEquals(3, service.getConfiguration(TempResourcesConstants.CLEANUP_MAX_RETRIES));
        // This key string is the one CLEANUP_MAX_RETRIES reads, as the 7 below shows.
        _custom.put("temp.resources.cleanup.max.retries", "7");
        _custom.put("static.context.server.url.one", "https://one.example");
        // A key outside both prefixes must not appear in either result.
        _custom.put("other.key", "x");
        assertEquals(7, service.getConfiguration(TempResourcesConstants.CLEANUP_MAX_RETRIES));
        // The group lookup returns only the custom entry under the STATIC_CONTEXT prefix, with its
        // full key.
        assertEquals(Map.of("static.context.server.url.one", "https://one.example"),
                service.getConfiguration(ExternalServersURLsConfig.STATIC_CONTEXT));
    }
}
