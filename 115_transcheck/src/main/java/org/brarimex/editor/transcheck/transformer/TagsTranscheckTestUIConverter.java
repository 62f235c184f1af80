/*
 * Converts the tags check's settings between TagsTranscheckProperties and the UI. convert places
 * the enabled flag and five boolean options under "tags". updateProperties reads the enabled state
 * and the same five keys back from a JsonObject onto the properties object.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.TagsTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class TagsTranscheckTestUIConverter extends TranscheckTestUIConverter {

    protected static final String NON_FORMATTING = "nonFormatting";
    protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";
    protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";
    protected static final String SOURCE_FORMATTING_MISSING_IN_TARGET = "sourceFormattingMissingInTarget";
    protected static final String TAGS_CHECK = "tags";
    protected static final String TARGET_FORMATTING_MISSING_IN_SOURCE = "targetFormattingMissingInSource";

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties) {
        // The cast throws ClassCastException for properties of any other check.
        TagsTranscheckProperties property = (TagsTranscheckProperties) properties;
        Map<String, Object> convertedProperty = new HashMap<String, Object>();
        // Output shape: {"tags": {"checked": enabled, "properties": {...five flags...}}}.
        convertedProperty.put(TAGS_CHECK, convertTranscheckOptions(property));
        return convertedProperty;
    }

    @Override
    public String getCheckName() {
        return TAGS_CHECK;
    }

    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
        TagsTranscheckProperties property = (TagsTranscheckProperties) properties;

        // updateEnabled runs first; each option read after it passes the property's current value
        // as the third argument.
        updateEnabled(json, property);
        property.setExcludeExactMatches(getBooleanFromProperties(json, SKIP_EXACT_MATCHES, property.isExcludeExactMatches()));
        property.setExcludeContextMatches(getBooleanFromProperties(json, SKIP_CONTEXT_MATCHES, property.isExcludeContextMatches()));
        // The UI key nonFormatting maps onto the nonFormattingTags property.
        property.setNonFormattingTags(getBooleanFromProperties(json, NON_FORMATTING, property.isNonFormattingTags()));
        property.setSourceFormattingMissingInTarget(getBooleanFromProperties(json, SOURCE_FORMATTING_MISSING_IN_TARGET, property.isSourceFormattingMissingInTarget()));
        // The UI key targetFormattingMissingInSource is tied to the property named
        // formattingExistsInTargetButNotInSource; convertPropertiesValues uses the same pairing.
        property.setFormattingExistsInTargetButNotInSource(getBooleanFromProperties(json, TARGET_FORMATTING_MISSING_IN_SOURCE, property.isFormattingExistsInTargetButNotInSource()));
    }

    private Map<String, Object> convertPropertiesValues(TagsTranscheckProperties property) {
        Map<String, Object> propertiesValue = new HashMap<String, Object>();
        propertiesValue.put(SKIP_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
        propertiesValue.put(SKIP_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));
        propertiesValue.put(NON_FORMATTING, convertSingleProperty(property.isNonFormattingTags()));
        propertiesValue.put(SOURCE_FORMATTING_MISSING_IN_TARGET, convertSingleProperty(property.isSourceFormattingMissingInTarget()));
        // Same key-to-property pairing as in updateProperties, so a value written out here comes
        // back to the same setter.
        propertiesValue.put(TARGET_FORMATTING_MISSING_IN_SOURCE, convertSingleProperty(property.isFormattingExistsInTargetButNotInSource()));
        return propertiesValue;
    }

    private Map<String, Object> convertTranscheckOptions(TagsTranscheckProperties property) {
        Map<String, Object> testPropertyOptions = new HashMap<String, Object>();
        // checked holds the raw enabled value, while the nested options go through
        // convertSingleProperty.
        testPropertyOptions.put("checked", property.isEnabled());
        testPropertyOptions.put("properties", convertPropertiesValues(property));
        return testPropertyOptions;
    }
}
