/*
 * Converts the "uneditedAligned" check's settings for the UI, exposing only the enabled flag as
 * {uneditedAligned: {checked: enabled}}. No properties object is written. updateProperties leaves
 * the settings untouched, so UI JSON changes nothing for this check through this converter.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedAlignedTranscheckProperties;

public class UneditedAlignedTranscheckTestUIConverter extends TranscheckTestUIConverter {

    protected static final String UNEDITED_ALIGNED_CHECK = "uneditedAligned";

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties) {
        UneditedAlignedTranscheckProperties property = (UneditedAlignedTranscheckProperties) properties;

        Map<String, Object> convertedProperty = new HashMap<String, Object>();
        convertedProperty.put(UNEDITED_ALIGNED_CHECK, convertTranscheckOptions(property));

        return convertedProperty;
    }

    @Override
    public String getCheckName() {
        return UNEDITED_ALIGNED_CHECK;
    }

    /**
     * Ignores both arguments; unlike the exact-match converter, it does not call updateEnabled,
     * and it performs no cast.
     */
    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
        // do nothing
    }

    /**
     * Writes only checked, so the UI map for this check has no properties entry for readers to
     * find.
     */
    private Map<String, Object> convertTranscheckOptions(UneditedAlignedTranscheckProperties property) {
        Map<String, Object> testPropertyOptions = new HashMap<String, Object>();

        testPropertyOptions.put(CHECKED, property.isEnabled());
        return testPropertyOptions;
    }
}
