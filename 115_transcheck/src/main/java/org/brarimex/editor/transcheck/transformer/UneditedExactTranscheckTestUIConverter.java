/*
 * Converts the "uneditedExact" check's settings, which expose only an enabled flag, to
 * {uneditedExact: {checked: enabled}}, and reads that flag back from UI JSON. No properties object
 * is written or read, so updateEnabled is the only update step.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedExactTranscheckProperties;

public class UneditedExactTranscheckTestUIConverter extends TranscheckTestUIConverter {
    protected static final String UNEDITED_EXACT_CHECK = "uneditedExact";

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties) {
        UneditedExactTranscheckProperties property = (UneditedExactTranscheckProperties) properties;

        Map<String, Object> convertedProperty = new HashMap<String, Object>();
        convertedProperty.put(UNEDITED_EXACT_CHECK, convertTranscheckOptions(property));

        return convertedProperty;
    }

    @Override
    public String getCheckName() {
        return UNEDITED_EXACT_CHECK;
    }

    /**
     * Casts before updating, so another settings subtype throws ClassCastException even though
     * only the base enabled flag is touched.
     */
    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
        UneditedExactTranscheckProperties property = (UneditedExactTranscheckProperties) properties;
        updateEnabled(json, property);
    }

    /**
     * Only checked is emitted; a JSON checked value returned by the UI is all updateProperties
     * consumes.
     */
    private Map<String, Object> convertTranscheckOptions(UneditedExactTranscheckProperties property) {
        Map<String, Object> testPropertyOptions = new HashMap<String, Object>();

        testPropertyOptions.put(CHECKED, property.isEnabled());
        return testPropertyOptions;
    }
}
