/*
 * Converts the "untranslatable" check's settings to and from the UI: the enabled flag, flags that
 * exclude exact and context matches, a list of untranslatable words and a regular-expression
 * string. The words travel as one-column rows {untranslatableText: word} under
 * properties.untranslatableTextList.value, and every other option as {value: x}. On the way back,
 * the booleans and regexp log an error when missing, while the word list falls back to its current
 * value silently.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UntranslatableTextTranscheckProperties;

public class UntranslatableTextTranscheckTestUIConverter extends TranscheckTestUIConverter {
    protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";

    protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";

    protected static final String UNTRANSLATABLE_CHECK = "untranslatable";

    /**
     * UI key for the regexp string; a null regexp is still written, as {value: null}.
     */
    protected static final String UNTRANSLATABLE_REGEXP = "untranslatableRegexp";

    /**
     * Option key for the word rows; UNTRANSLATABLE_TEXT below names the single column inside each
     * row.
     */
    protected static final String UNTRANSLATABLE_TEXT_LIST = "untranslatableTextList";

    protected static final String UNTRANSLATABLE_TEXT = "untranslatableText";

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties) {
        UntranslatableTextTranscheckProperties property = (UntranslatableTextTranscheckProperties) properties;

        Map<String, Object> convertedProperty = new HashMap<String, Object>();
        convertedProperty.put(UNTRANSLATABLE_CHECK, convertTranscheckOptions(property));

        return convertedProperty;
    }

    @Override
    public String getCheckName() {
        return UNTRANSLATABLE_CHECK;
    }

    /**
     * Applies enabled, the two flags, the word list and the regexp in that order, each defaulting
     * to its current value.
     */
    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
        UntranslatableTextTranscheckProperties property = (UntranslatableTextTranscheckProperties) properties;

        updateEnabled(json, property);

        property.setExcludeExactMatches(getBooleanFromProperties(json, SKIP_EXACT_MATCHES,
                property.isExcludeExactMatches()));
        property.setExcludeContextMatches(getBooleanFromProperties(json, SKIP_CONTEXT_MATCHES,
                property.isExcludeContextMatches()));

        // An empty array in the JSON clears the word list, because extractList returns a new empty
        // list rather than the default; only an absent key keeps the current words.
        property.setUntranslatableWords(extractListFromProperties(json, UNTRANSLATABLE_TEXT_LIST, UNTRANSLATABLE_TEXT,
                property.getUntranslatableWords()));
        property.setUntranslatableRegexp(
                getStringFromProperties(json, UNTRANSLATABLE_REGEXP, property.getUntranslatableRegexp()));
    }

    private Map<String, Object> convertPropertiesValues(UntranslatableTextTranscheckProperties property) {
        Map<String, Object> propertiesValue = new HashMap<String, Object>();

        propertiesValue.put(SKIP_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
        propertiesValue.put(SKIP_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));
        // Words ["foo","bar"] become
        // {value:[{untranslatableText:"foo"},{untranslatableText:"bar"}]}, and a null list becomes
        // {value:[]}.
        propertiesValue.put(UNTRANSLATABLE_TEXT_LIST,
                convertListProperty(property.getUntranslatableWords(), UNTRANSLATABLE_TEXT));
        propertiesValue.put(UNTRANSLATABLE_REGEXP, convertSingleProperty(property.getUntranslatableRegexp()));

        return propertiesValue;
    }

    /**
     * Puts the enabled flag under checked and the four wrapped options under properties.
     */
    private Map<String, Object> convertTranscheckOptions(UntranslatableTextTranscheckProperties property) {
        Map<String, Object> testPropertyOptions = new HashMap<String, Object>();

        testPropertyOptions.put(CHECKED, property.isEnabled());
        testPropertyOptions.put(PROPERTIES, convertPropertiesValues(property));
        return testPropertyOptions;
    }
}
