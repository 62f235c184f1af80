/*
 * Validates URLs, loads properties, and stores a list of custom strings that is read back as a
 * string map.
 */
package org.brarimex.editor.context.services;

import java.util.List;
import java.util.Map;

public interface MajorApplicationSettingsService {

    boolean isValidURL(String url);

    void loadProperties();

    Map<String, String> loadCustomStringsMap();

    void storeCustomStringList(List<String> customStrings);
}
