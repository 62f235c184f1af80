/*
 * Holds the prefix for filter configuration setting keys; the constructor throws to block
 * instantiation.
 */
package org.brarimex.editor.filters.services.config;

public class FilterMasterSettingsConstants {

    public static final String FILTER_CONFIGURATION_PREFIX = "filter.configuration.";

    private FilterMasterSettingsConstants() {
        throw new IllegalStateException("Utility class");
    }
}
