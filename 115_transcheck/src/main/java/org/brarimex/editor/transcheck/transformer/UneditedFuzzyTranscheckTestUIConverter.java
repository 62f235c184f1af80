/*
 * Converts the "uneditedFuzzy" check's settings to and from the UI. These are the enabled flag,
 * four include flags keyed needsTranslation, translated, reviewed and signedOff, and a fuzzy-match
 * threshold with its own enabled flag. convert writes each option as {value: x} under properties,
 * and updateProperties reads the same six keys back through the base-class readers. Each read
 * passes the current value as the default, so options missing from the JSON keep their values and
 * are logged as errors.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedFuzzyTranscheckProperties;

public class UneditedFuzzyTranscheckTestUIConverter extends TranscheckTestUIConverter {

    protected static final String NEEDS_TRANSLATION = "needsTranslation";

    protected static final String TRANSALTED = "translated";

    protected static final String SIGNED_OFF = "signedOff";

    protected static final String REVIEWED = "reviewed";

    /**
     * UI key for the integer threshold, read back with getIntFromProperties rather than the
     * boolean reader.
     */
    protected static final String THRESHOLD_VALUE = "thresholdValue";

    protected static final String THRESHOLD_ENABLED = "thresholdEnabled";

    protected static final String UNEDITED_FUZZY_CHECK = "uneditedFuzzy";

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties) {
        UneditedFuzzyTranscheckProperties property = (UneditedFuzzyTranscheckProperties) properties;

        Map<String, Object> convertedProperty = new HashMap<String, Object>();
        convertedProperty.put(UNEDITED_FUZZY_CHECK, convertTranscheckOptions(property));

        return convertedProperty;
    }

    @Override
    public String getCheckName() {
        return UNEDITED_FUZZY_CHECK;
    }

    /**
     * Reads enabled from checked, then each option from properties, in the same key set
     * convertPropertiesValues writes.
     */
    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
        UneditedFuzzyTranscheckProperties property = (UneditedFuzzyTranscheckProperties) properties;

        updateEnabled(json, property);

        property.setIncludeNeedsTranslation(getBooleanFromProperties(json, NEEDS_TRANSLATION,
                property.isIncludeNeedTranslation()));
        property.setIncludeTranslated(getBooleanFromProperties(json, TRANSALTED, property.isIncludeTranslated()));
        property.setIncludeReviewed(getBooleanFromProperties(json, REVIEWED, property.isIncludeReviewed()));
        property.setIncludeSignedOff(getBooleanFromProperties(json, SIGNED_OFF, property.isIncludeSignedOff()));

        // The threshold flag and the threshold value are read independently, so JSON carrying only
        // one of them updates that one and leaves the other unchanged.
        property.setFuzzyMatchThresholdEnabled(
                getBooleanFromProperties(json, THRESHOLD_ENABLED, property.isFuzzyMatchThresholdEnabled()));
        property.setFuzzyMatchThresholdValue(
                getIntFromProperties(json, THRESHOLD_VALUE, property.getFuzzyMatchThresholdValue()));
    }

    /**
     * Wraps every option as {value: x}; the threshold is stored as a boxed Integer, so a threshold
     * of 80 becomes {thresholdValue:{value:80}}.
     */
    private Map<String, Object> convertPropertiesValues(UneditedFuzzyTranscheckProperties property) {
        Map<String, Object> propertiesValue = new HashMap<String, Object>();

        propertiesValue.put(NEEDS_TRANSLATION, convertSingleProperty(property.isIncludeNeedTranslation()));
        propertiesValue.put(TRANSALTED, convertSingleProperty(property.isIncludeTranslated()));
        propertiesValue.put(REVIEWED, convertSingleProperty(property.isIncludeReviewed()));
        propertiesValue.put(SIGNED_OFF, convertSingleProperty(property.isIncludeSignedOff()));

        propertiesValue.put(THRESHOLD_ENABLED, convertSingleProperty(property.isFuzzyMatchThresholdEnabled()));
        propertiesValue.put(THRESHOLD_VALUE, convertSingleProperty(property.getFuzzyMatchThresholdValue()));

        return propertiesValue;
    }

    /**
     * Puts the enabled flag under checked and the six wrapped options under properties.
     */
    private Map<String, Object> convertTranscheckOptions(UneditedFuzzyTranscheckProperties property) {
        Map<String, Object> testPropertyOptions = new HashMap<String, Object>();

        testPropertyOptions.put(CHECKED, property.isEnabled());
        testPropertyOptions.put(PROPERTIES, convertPropertiesValues(property));
        return testPropertyOptions;
    }
}
