/*
 * Builds AbstractMasterSettingsService over definitions read from an in-memory properties text,
 * with a plain map as the user's stored values. Integer keys are checked for the default, a stored
 * override, a value that does not parse and a locked definition. Group keys are checked for prefix
 * lookup, and undefined keys for being refused.
 */
package org.brarimex.editor.mastersettings.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.brarimex.editor.mastersettings.AvailableMSPropertiesLoader;
import org.brarimex.editor.mastersettings.model.GroupSettingsKey;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.services.AvailableMSPropertiesException;
import org.junit.jupiter.api.Test;

/**
 * Master settings lookup: a definition file gives the defaults, and a user's stored value is taken
 * only where the definition is changeable.
 */
class AbstractMasterSettingsServiceTest {

    /**
     * Each key has a type, a changeable flag and a value. fontSize can be changed and defaults to
     * 12, maxFiles cannot be changed and stays at 5, and servers is a group with an empty value.
     */
    private static final String DEFINITIONS = String.join("\n",
            "editor.fontSize.type=integer", "editor.fontSize.changeable=true", "editor.fontSize.value=12",
            "editor.maxFiles.type=integer", "editor.maxFiles.changeable=false", "editor.maxFiles.value=5",
            "servers.type=group", "servers.changeable=true", "servers.value=");

    /**
     * The service reads this map on every lookup, so a put inside a test takes effect without
     * building a new service.
     */
    private final Map<String, String> _user = new HashMap<>();

    /**
     * JUnit makes a new instance for each test method by default, so each test starts with an
     * empty map and a new service.
     */
    private final AbstractMasterSettingsService _service = createService();

    private AbstractMasterSettingsService createService() {
        AvailableMSPropertiesLoader loader = new AvailableMSPropertiesLoader();
        loader.readAvailableProperties(new ByteArrayInputStream(DEFINITIONS.getBytes(StandardCharsets.ISO_8859_1)));
        return new AbstractMasterSettingsService(loader) {

            @Override
            protected String getUsersProperty(String key) {
                return _user.get(key);
            }

            @Override
            protected Map<String, String> getUsersPropertiesByPrefix(String prefix) {
                // Keeps the entries whose key starts with the prefix, with their keys left whole.
                return _user.entrySet().stream().filter(e -> e.getKey().startsWith(prefix))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            }
        };
    }

    @Test
    void userValueCountsOnlyWhereTheDefinitionIsChangeable() {
        // With no user value the definition's 12 is returned.
        assertEquals(12, _service.getConfiguration(new IntegerSettingsKey("editor.fontSize")));
        _user.put("editor.fontSize", "14");
        _user.put("editor.maxFiles", "50");
        assertEquals(14, _service.getConfiguration(new IntegerSettingsKey("editor.fontSize")));
        // maxFiles cannot be changed, so the stored 50 is ignored and 5 is returned.
        assertEquals(5, _service.getConfiguration(new IntegerSettingsKey("editor.maxFiles")));
        _user.put("editor.fontSize", "large");
        // "large" is not an integer, so the lookup falls back to the default 12 instead of
        // throwing.
        assertEquals(12, _service.getConfiguration(new IntegerSettingsKey("editor.fontSize")));
    }

    @Test
    void groupKeysResolveByPrefixAndUndefinedKeysAreRefused() {
        // The group key servers.tm is answered with the user entries under that prefix, with their
        // full keys.
        _user.put("servers.tm.url", "http://localhost:1");
        assertEquals(Map.of("servers.tm.url", "http://localhost:1"),
                _service.getConfiguration(new GroupSettingsKey("servers.tm")));
        // A key that no definition names throws instead of returning null.
        assertThrows(AvailableMSPropertiesException.class,
                () -> _service.getConfiguration(new IntegerSettingsKey("editor.unknown")));
    }
}
