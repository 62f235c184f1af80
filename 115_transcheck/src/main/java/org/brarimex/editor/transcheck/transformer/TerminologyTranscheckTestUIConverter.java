/*
 * Converts terminology check settings between the properties object and the UI's map and JSON
 * form. convert nests a "checked" flag and a "properties" map of four wrapped options under the
 * "terminology" key, and updateProperties copies the same four options and the enabled flag back
 * from JSON.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.TerminologyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class TerminologyTranscheckTestUIConverter extends TranscheckTestUIConverter
{

    protected static final String CHECK_FUZZY = "checkFuzzy";
    protected static final String ENFORCE_TERM_CASE = "enforceTermCase";
    protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";
    protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";
    /**
     * Used both as the outer key in convert and as the check name, keeping the two aligned.
     */
    protected static final String TERMINOLOGY_CHECK = "terminology";

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties)
    {
        // Precondition: the argument must be terminology properties, otherwise the cast throws
        // ClassCastException.
        TerminologyTranscheckProperties property = (TerminologyTranscheckProperties) properties;
        Map<String, Object> convertedProperty = new HashMap<String, Object>();
        convertedProperty.put(TERMINOLOGY_CHECK, convertTranscheckOptions(property));
        return convertedProperty;
    }

    @Override
    public String getCheckName()
    {
        return TERMINOLOGY_CHECK;
    }

    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json)
    {
        TerminologyTranscheckProperties property = (TerminologyTranscheckProperties) properties;
        // Each option below is read with its present value passed as the last argument, using the
        // same keys that convertPropertiesValues writes.
        updateEnabled(json, property);
        // The UI keys use "skip" while the property uses "exclude"; SKIP_EXACT_MATCHES feeds
        // excludeExactMatches and SKIP_CONTEXT_MATCHES feeds excludeContextMatches.
        property.setExcludeExactMatches(getBooleanFromProperties(json, SKIP_EXACT_MATCHES,
                property.isExcludeExactMatches()));
        property.setExcludeContextMatches(getBooleanFromProperties(json, SKIP_CONTEXT_MATCHES,
                property.isExcludeContextMatches()));
        property.setFuzzyTermCheck(getBooleanFromProperties(json, CHECK_FUZZY, property.isFuzzyTermCheck()));
        property.setEnforceTermCase(getBooleanFromProperties(json, ENFORCE_TERM_CASE, property.isEnforceTermCase()));
    }

    private Map<String, Object> convertPropertiesValues(TerminologyTranscheckProperties property)
    {
        Map<String, Object> propertiesValue = new HashMap<String, Object>();
        // Four entries, each wrapped by convertSingleProperty; this set of keys must match the
        // ones read in updateProperties.
        propertiesValue.put(SKIP_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
        propertiesValue.put(SKIP_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));
        propertiesValue.put(ENFORCE_TERM_CASE, convertSingleProperty(property.isEnforceTermCase()));
        propertiesValue.put(CHECK_FUZZY, convertSingleProperty(property.isFuzzyTermCheck()));
        return propertiesValue;
    }

    private Map<String, Object> convertTranscheckOptions(TerminologyTranscheckProperties property)
    {
        Map<String, Object> testPropertyOptions = new HashMap<String, Object>();
        // "checked" is a plain boolean, unlike the wrapped option values under "properties".
        testPropertyOptions.put("checked", property.isEnabled());
        testPropertyOptions.put("properties", convertPropertiesValues(property));
        return testPropertyOptions;
    }
}
