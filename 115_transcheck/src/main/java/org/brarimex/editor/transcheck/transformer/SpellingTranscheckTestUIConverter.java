/*
 * Maps the spelling check's settings to the UI and back. convert nests the enabled flag and ten
 * boolean options under "spelling". updateProperties reads the enabled state and the same ten keys
 * from a JsonObject and writes each onto the SpellingTranscheckProperties object. Every read
 * passes the current value as the third argument. The key constants are the only link between the
 * two directions, so adding an option means adding it to both updateProperties and
 * convertPropertiesValues.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class SpellingTranscheckTestUIConverter extends TranscheckTestUIConverter {

    /**
     * Keys shared by convert and updateProperties. The two skip keys feed the exclude-match
     * setters, as in the tags and smart-punctuation converters.
     */
    protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";
    protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";
    protected static final String IGNORE_EXACT_TERM_MATCHES = "ignoreExactTermMatches";
    protected static final String IGNORE_FUZZY_TERM_MATCHES = "ignoreFuzzyTermMatches";
    protected static final String IGNORE_UNTRANSLATABLE_WORDS = "ignoreUntranslatableWords";
    protected static final String IGNORE_UPPERCASE_WORDS = "ignoreUppercaseWords";
    protected static final String IGNORE_NUMBER_WORDS = "ignoreNumberWords";
    protected static final String IGNORE_URLS = "ignoreUrls";
    protected static final String IGNORE_EMAILS = "ignoreEmails";
    protected static final String IGNORE_FILE_PATHS = "ignoreFilePaths";
    protected static final String SPELLING_CHECK = "spelling";

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties) {
        // The cast throws ClassCastException if properties of another check are passed in.
        SpellingTranscheckProperties property = (SpellingTranscheckProperties) properties;
        Map<String, Object> convertedProperty = new HashMap<String, Object>();
        // Output shape: {"spelling": {"checked": enabled, "properties": {...ten flags...}}}.
        convertedProperty.put(SPELLING_CHECK, convertTranscheckOptions(property));
        return convertedProperty;
    }

    @Override
    public String getCheckName() {
        return SPELLING_CHECK;
    }

    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
        // Same cast rule as convert; callers must hand in spelling properties.
        SpellingTranscheckProperties property = (SpellingTranscheckProperties) properties;

        // updateEnabled comes first, then one read-and-set per option, in the same order that
        // convertPropertiesValues emits them.
        updateEnabled(json, property);
        property.setExcludeExactMatches(getBooleanFromProperties(json, SKIP_EXACT_MATCHES, property.isExcludeExactMatches()));
        property.setExcludeContextMatches(getBooleanFromProperties(json, SKIP_CONTEXT_MATCHES, property.isExcludeContextMatches()));
        property.setIgnoreExactTermMatches(getBooleanFromProperties(json, IGNORE_EXACT_TERM_MATCHES, property.isIgnoreExactTermMatches()));
        property.setIgnoreFuzzyTermMatches(getBooleanFromProperties(json, IGNORE_FUZZY_TERM_MATCHES, property.isIgnoreFuzzyTermMatches()));
        property.setIgnoreUntranslatableWords(getBooleanFromProperties(json, IGNORE_UNTRANSLATABLE_WORDS, property.isIgnoreUntranslatableWords()));
        property.setIgnoreUppercaseWords(getBooleanFromProperties(json, IGNORE_UPPERCASE_WORDS, property.isIgnoreUppercaseWords()));
        property.setIgnoreNumberWords(getBooleanFromProperties(json, IGNORE_NUMBER_WORDS, property.isIgnoreNumberWords()));
        property.setIgnoreUrls(getBooleanFromProperties(json, IGNORE_URLS, property.isIgnoreUrls()));
        property.setIgnoreEmails(getBooleanFromProperties(json, IGNORE_EMAILS, property.isIgnoreEmails()));
        property.setIgnoreFilePaths(getBooleanFromProperties(json, IGNORE_FILE_PATHS, property.isIgnoreFilePaths()));
    }

    /**
     * Builds a HashMap of the ten options, each wrapped by convertSingleProperty; its iteration
     * order does not follow insertion order.
     */
    private Map<String, Object> convertPropertiesValues(SpellingTranscheckProperties property) {
        Map<String, Object> propertiesValue = new HashMap<String, Object>();
        propertiesValue.put(SKIP_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
        propertiesValue.put(SKIP_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));
        propertiesValue.put(IGNORE_EXACT_TERM_MATCHES, convertSingleProperty(property.isIgnoreExactTermMatches()));
        propertiesValue.put(IGNORE_FUZZY_TERM_MATCHES, convertSingleProperty(property.isIgnoreFuzzyTermMatches()));
        propertiesValue.put(IGNORE_UNTRANSLATABLE_WORDS, convertSingleProperty(property.isIgnoreUntranslatableWords()));
        propertiesValue.put(IGNORE_UPPERCASE_WORDS, convertSingleProperty(property.isIgnoreUppercaseWords()));
        propertiesValue.put(IGNORE_NUMBER_WORDS, convertSingleProperty(property.isIgnoreNumberWords()));
        propertiesValue.put(IGNORE_URLS, convertSingleProperty(property.isIgnoreUrls()));
        propertiesValue.put(IGNORE_EMAILS, convertSingleProperty(property.isIgnoreEmails()));
        propertiesValue.put(IGNORE_FILE_PATHS, convertSingleProperty(property.isIgnoreFilePaths()));
        return propertiesValue;
    }

    private Map<String, Object> convertTranscheckOptions(SpellingTranscheckProperties property) {
        Map<String, Object> testPropertyOptions = new HashMap<String, Object>();
        // checked holds the raw enabled value; only the nested options pass through
        // convertSingleProperty.
        testPropertyOptions.put("checked", property.isEnabled());
        Map<String, Object> propertiesValue = convertPropertiesValues(property);
        testPropertyOptions.put("properties", propertiesValue);
        return testPropertyOptions;
    }
}
