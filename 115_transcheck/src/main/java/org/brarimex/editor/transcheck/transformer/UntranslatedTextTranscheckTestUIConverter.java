/*
 * Converts the untranslated-text check's settings to and from the UI. convert nests the enabled
 * flag and the two match-exclusion flags under the key held in UNTRASNLATED_TEXT_CHECK, and
 * updateProperties writes values read from a JSON object back onto the same properties object.
 * Both directions cast their TranscheckTestProperties argument to
 * UntranslatedTextTranscheckProperties, so any other subtype throws ClassCastException. The
 * properties call their flags exclude, while the UI keys say skip, so the key constants must match
 * whatever produces and reads the UI JSON.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UntranslatedTextTranscheckProperties;

public class UntranslatedTextTranscheckTestUIConverter extends TranscheckTestUIConverter {

    protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";

    protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";

    protected static final String UNTRASNLATED_TEXT_CHECK = "untranslated";

    public UntranslatedTextTranscheckTestUIConverter() {
    }

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties) {
        UntranslatedTextTranscheckProperties property = (UntranslatedTextTranscheckProperties) properties;
        Map<String, Object> convertedProperty = new HashMap<>();
        // For example, an enabled check yields {untranslated: {checked: true, properties:
        // {skipExactMatches: a, skipContextMatches: b}}}, where a and b are whatever
        // convertSingleProperty returns for each flag.
        convertedProperty.put(UNTRASNLATED_TEXT_CHECK, convertTranscheckOptions(property));
        return convertedProperty;
    }

    private Map<String, Object> convertPropertiesValues(UntranslatedTextTranscheckProperties property) {
        Map<String, Object> propertiesValue = new HashMap<>();
        propertiesValue.put(SKIP_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
        propertiesValue.put(SKIP_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));
        return propertiesValue;
    }

    private Map<String, Object> convertTranscheckOptions(UntranslatedTextTranscheckProperties property) {
        Map<String, Object> testPropertyOptions = new HashMap<>();
        testPropertyOptions.put("checked", property.isEnabled());
        testPropertyOptions.put("properties", convertPropertiesValues(property));
        return testPropertyOptions;
    }

    @Override
    public String getCheckName() {
        return UNTRASNLATED_TEXT_CHECK;
    }

    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
        UntranslatedTextTranscheckProperties property = (UntranslatedTextTranscheckProperties) properties;
        // The enabled flag is handled separately by the base class before the two exclusions. Each
        // setter then receives what getBooleanFromProperties returns for its skip key, with that
        // flag's current value passed as the last argument.
        updateEnabled(json, property);
        property.setExcludeExactMatches(
                getBooleanFromProperties(json, SKIP_EXACT_MATCHES, property.isExcludeExactMatches()));
        property.setExcludeContextMatches(
                getBooleanFromProperties(json, SKIP_CONTEXT_MATCHES, property.isExcludeContextMatches()));
    }
}
