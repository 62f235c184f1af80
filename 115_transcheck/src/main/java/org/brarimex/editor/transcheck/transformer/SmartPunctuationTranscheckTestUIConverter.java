/*
 * Converts the smart-punctuation check's settings to and from the UI form. convert nests the
 * enabled flag and two skip-match flags under "smartPunctuation". updateProperties reads the
 * enabled state and those same two keys back from a JsonObject onto the properties object.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.SmartPunctuationTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class SmartPunctuationTranscheckTestUIConverter extends TranscheckTestUIConverter {

    protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";
    protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";
    protected static final String SMART_PUNCTUATION_CHECK = "smartPunctuation";

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties) {
        // Only SmartPunctuationTranscheckProperties are accepted; any other subtype fails this
        // cast with ClassCastException.
        SmartPunctuationTranscheckProperties property = (SmartPunctuationTranscheckProperties) properties;
        Map<String, Object> convertedProperty = new HashMap<String, Object>();
        // Output shape: {"smartPunctuation": {"checked": enabled, "properties":
        // {"skipExactMatches": ..., "skipContextMatches": ...}}}.
        convertedProperty.put(SMART_PUNCTUATION_CHECK, convertTranscheckOptions(property));
        return convertedProperty;
    }

    @Override
    public String getCheckName() {
        return SMART_PUNCTUATION_CHECK;
    }

    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
        SmartPunctuationTranscheckProperties property = (SmartPunctuationTranscheckProperties) properties;

        // updateEnabled runs first, then the two flags. Each flag is read with the property's
        // current value as the third argument.
        updateEnabled(json, property);
        property.setExcludeExactMatches(getBooleanFromProperties(json, SKIP_EXACT_MATCHES, property.isExcludeExactMatches()));
        property.setExcludeContextMatches(getBooleanFromProperties(json, SKIP_CONTEXT_MATCHES, property.isExcludeContextMatches()));
    }

    /**
     * Emits exactly the two keys that updateProperties reads, so both directions stay symmetric.
     */
    private Map<String, Object> convertPropertiesValues(SmartPunctuationTranscheckProperties property) {
        Map<String, Object> propertiesValue = new HashMap<String, Object>();
        propertiesValue.put(SKIP_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
        propertiesValue.put(SKIP_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));
        return propertiesValue;
    }

    private Map<String, Object> convertTranscheckOptions(SmartPunctuationTranscheckProperties property) {
        Map<String, Object> testPropertyOptions = new HashMap<String, Object>();
        // checked holds the raw enabled value; only the nested flags pass through
        // convertSingleProperty.
        testPropertyOptions.put("checked", property.isEnabled());
        testPropertyOptions.put("properties", convertPropertiesValues(property));
        return testPropertyOptions;
    }

}
