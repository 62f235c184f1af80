/*
 * Converts the whitespace check's settings to and from the UI. convert nests the enabled flag and
 * the two match-exclusion flags under the key whitespace, and updateProperties copies the same
 * flags back from a JSON object. Both methods cast their argument to
 * WhitespaceTranscheckProperties, so any other subtype throws ClassCastException. The map layout
 * and key names match the untranslated-text converter; only the outer key differs.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.WhitespaceTranscheckProperties;

public class WhitespaceTranscheckTestUIConverter extends TranscheckTestUIConverter {

    protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";

    protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";

    protected static final String WHITESPACE_CHECK = "whitespace";

    public WhitespaceTranscheckTestUIConverter() {
    }

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties) {
        WhitespaceTranscheckProperties property = (WhitespaceTranscheckProperties) properties;
        Map<String, Object> convertedProperty = new HashMap<>();
        convertedProperty.put(WHITESPACE_CHECK, convertTranscheckOptions(property));
        return convertedProperty;
    }

    private Map<String, Object> convertPropertiesValues(WhitespaceTranscheckProperties property) {
        Map<String, Object> propertiesValue = new HashMap<>();
        propertiesValue.put(SKIP_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
        propertiesValue.put(SKIP_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));
        return propertiesValue;
    }

    /**
     * The literal properties key has the same value as TranscheckConstants.PROPERTIES, while
     * checked has no constant in that class; TYPE_CHECK there is check.
     */
    private Map<String, Object> convertTranscheckOptions(WhitespaceTranscheckProperties property) {
        Map<String, Object> testPropertyOptions = new HashMap<>();
        testPropertyOptions.put("checked", property.isEnabled());
        testPropertyOptions.put("properties", convertPropertiesValues(property));
        return testPropertyOptions;
    }

    @Override
    public String getCheckName() {
        return WHITESPACE_CHECK;
    }

    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
        WhitespaceTranscheckProperties property = (WhitespaceTranscheckProperties) properties;
        // The exclude flags are read from the JSON under the skip keys, not under their own names.
        // The current value of each flag is passed as the last argument to
        // getBooleanFromProperties.
        updateEnabled(json, property);
        property.setExcludeExactMatches(
                getBooleanFromProperties(json, SKIP_EXACT_MATCHES, property.isExcludeExactMatches()));
        property.setExcludeContextMatches(
                getBooleanFromProperties(json, SKIP_CONTEXT_MATCHES, property.isExcludeContextMatches()));
    }
}
