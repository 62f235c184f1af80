/*
 * Converts the "unconfirmed" check's settings, an enabled flag plus two booleans that exclude
 * exact and context matches, to and from the base class's UI shape. convert nests {checked,
 * properties} under "unconfirmed", and updateProperties reads the same keys back. Any field the
 * JSON omits keeps its current value.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UnconfirmedTranscheckProperties;

public class UnconfirmedTranscheckTestUIConverter extends TranscheckTestUIConverter {
    /**
     * UI key mapped to the excludeContextMatches setting in both directions; the skip key below
     * maps to excludeExactMatches in the same way.
     */
    protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";

    protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";

    protected static final String UNCONFIRMED_CHECK = "unconfirmed";

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties) {
        UnconfirmedTranscheckProperties property = (UnconfirmedTranscheckProperties) properties;

        Map<String, Object> convertedProperty = new HashMap<String, Object>();
        convertedProperty.put(UNCONFIRMED_CHECK, convertTranscheckOptions(property));

        return convertedProperty;
    }

    @Override
    public String getCheckName() {
        return UNCONFIRMED_CHECK;
    }

    /**
     * Updates enabled first, then each flag, passing the current value as the default. A partial
     * JSON therefore changes only the fields it contains and logs an error for each missing one.
     */
    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
        UnconfirmedTranscheckProperties property = (UnconfirmedTranscheckProperties) properties;

        updateEnabled(json, property);

        property.setExcludeExactMatches(getBooleanFromProperties(json, SKIP_EXACT_MATCHES,
                property.isExcludeExactMatches()));
        property.setExcludeContextMatches(getBooleanFromProperties(json, SKIP_CONTEXT_MATCHES,
                property.isExcludeContextMatches()));
    }

    /**
     * Produces {skipExactMatches:{value:b}, skipContextMatches:{value:b}}, exactly the keys
     * getBooleanFromProperties looks up on the way back.
     */
    private Map<String, Object> convertPropertiesValues(UnconfirmedTranscheckProperties property) {
        Map<String, Object> propertiesValue = new HashMap<String, Object>();

        propertiesValue.put(SKIP_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
        propertiesValue.put(SKIP_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));

        return propertiesValue;
    }

    /**
     * Puts the enabled flag under checked and the wrapped options under properties, matching what
     * updateEnabled and the readers expect.
     */
    private Map<String, Object> convertTranscheckOptions(UnconfirmedTranscheckProperties property) {
        Map<String, Object> testPropertyOptions = new HashMap<String, Object>();

        testPropertyOptions.put(CHECKED, property.isEnabled());
        testPropertyOptions.put(PROPERTIES, convertPropertiesValues(property));
        return testPropertyOptions;
    }
}
