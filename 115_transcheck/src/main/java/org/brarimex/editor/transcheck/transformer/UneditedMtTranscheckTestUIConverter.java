/*
 * Converts the "uneditedMt" check's settings, an enabled flag plus four include flags keyed
 * needsTranslation, translated, reviewed and signedOff, to and from the UI. convert nests
 * {checked, properties} under "uneditedMt", with each flag wrapped as {value: b}. updateProperties
 * reads the same keys back. A flag missing from the JSON keeps its current value and is logged as
 * an error by the base-class reader.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedMtTranscheckProperties;

public class UneditedMtTranscheckTestUIConverter extends TranscheckTestUIConverter {

    /**
     * Outer key of the converted map and the value of getCheckName, so both stay in step.
     */
    protected static final String UNEDITED_MT_CHECK = "uneditedMt";

    protected static final String NEEDS_TRANSLATION = "needsTranslation";

    protected static final String TRANSALTED = "translated";

    protected static final String SIGNED_OFF = "signedOff";

    protected static final String REVIEWED = "reviewed";

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties) {
        UneditedMtTranscheckProperties property = (UneditedMtTranscheckProperties) properties;

        Map<String, Object> convertedProperty = new HashMap<String, Object>();
        convertedProperty.put(UNEDITED_MT_CHECK, convertTranscheckOptions(property));

        return convertedProperty;
    }

    @Override
    public String getCheckName() {
        return UNEDITED_MT_CHECK;
    }

    /**
     * Updates enabled first, then the four include flags, each defaulting to its current value, so
     * a partial JSON changes only what it contains.
     */
    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
        UneditedMtTranscheckProperties property = (UneditedMtTranscheckProperties) properties;

        updateEnabled(json, property);

        property.setIncludeNeedsTranslation(getBooleanFromProperties(json, NEEDS_TRANSLATION,
                property.isIncludeNeedTranslation()));
        property.setIncludeTranslated(getBooleanFromProperties(json, TRANSALTED, property.isIncludeTranslated()));
        property.setIncludeReviewed(getBooleanFromProperties(json, REVIEWED, property.isIncludeReviewed()));
        property.setIncludeSignedOff(getBooleanFromProperties(json, SIGNED_OFF, property.isIncludeSignedOff()));
    }

    /**
     * Writes exactly the four keys that updateProperties reads, so a converted map fed back
     * unchanged reproduces the same settings.
     */
    private Map<String, Object> convertPropertiesValues(UneditedMtTranscheckProperties property) {
        Map<String, Object> propertiesValue = new HashMap<String, Object>();

        propertiesValue.put(NEEDS_TRANSLATION, convertSingleProperty(property.isIncludeNeedTranslation()));
        propertiesValue.put(TRANSALTED, convertSingleProperty(property.isIncludeTranslated()));
        propertiesValue.put(REVIEWED, convertSingleProperty(property.isIncludeReviewed()));
        propertiesValue.put(SIGNED_OFF, convertSingleProperty(property.isIncludeSignedOff()));

        return propertiesValue;
    }

    /**
     * Combines checked with the wrapped flags under properties, the inner shape that
     * updateProperties receives.
     */
    private Map<String, Object> convertTranscheckOptions(UneditedMtTranscheckProperties property) {
        Map<String, Object> testPropertyOptions = new HashMap<String, Object>();

        testPropertyOptions.put(CHECKED, property.isEnabled());
        testPropertyOptions.put(PROPERTIES, convertPropertiesValues(property));
        return testPropertyOptions;
    }
}
