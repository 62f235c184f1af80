/*
 * Maps repeated-words check settings between the properties object and the UI. It handles the
 * enabled flag, the two skip switches, a subword regex string and two report flags, one for
 * phrases and one for words. convert nests them under "repeatedWords" beside a "checked" flag, and
 * updateProperties reads each back from JSON by the same key constants.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.RepeatedWordsTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class RepeatedWordsTranscheckTestUIConverter extends TranscheckTestUIConverter {

  protected static final String REPEATED_WORDS_CHECK = "repeatedWords";

  protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";

  protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";

  /**
   * This key is "subwordsRegex" and holds the regex string from getSubwordsRegex, not a boolean.
   */
  protected static final String INCLUDE_SUBWORDS = "subwordsRegex";

  /**
   * Key "reportPhrases" pairs with the property's reportPhrase flag, and INCLUDE_WORDS's
   * "reportWords" pairs with reportWord.
   */
  protected static final String INCLUDE_PHRASES = "reportPhrases";

  protected static final String INCLUDE_WORDS = "reportWords";

  @Override
  public Map<String, Object> convert(TranscheckTestProperties properties) {
    // The cast throws ClassCastException if the properties belong to another check.
    RepeatedWordsTranscheckProperties property = (RepeatedWordsTranscheckProperties) properties;

    Map<String, Object> convertedProperty = new HashMap<>();
    convertedProperty.put(REPEATED_WORDS_CHECK, convertTranscheckOptions(property));
    return convertedProperty;
  }

  @Override
  public String getCheckName() {
    return REPEATED_WORDS_CHECK;
  }

  @Override
  public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
    RepeatedWordsTranscheckProperties property = (RepeatedWordsTranscheckProperties) properties;

    updateEnabled(json, property);

    property.setExcludeExactMatches(getBooleanFromProperties(json,
                                                             SKIP_EXACT_MATCHES,
                                                             property.isExcludeExactMatches()));
    property.setExcludeContextMatches(getBooleanFromProperties(json,
                                                               SKIP_CONTEXT_MATCHES,
                                                               property.isExcludeContextMatches()));
    // The regex is read as a string with getStringFromProperties, while the keys around it use the
    // boolean helper.
    property.setSubwordsRegex(getStringFromProperties(json,
                                                      INCLUDE_SUBWORDS,
                                                      property.getSubwordsRegex()));

    // Phrase and word reporting are separate flags, each read under its own key, so one can change
    // without the other.
    property.setReportPhrase(getBooleanFromProperties(json,
                                                      INCLUDE_PHRASES,
                                                      property.isReportPhrase()));
    property.setReportWord(getBooleanFromProperties(json,
                                                    INCLUDE_WORDS,
                                                    property.isReportWord()));
  }

  private Map<String, Object> convertPropertiesValues(RepeatedWordsTranscheckProperties property) {
    Map<String, Object> propertiesValue = new HashMap<>();

    propertiesValue.put(SKIP_EXACT_MATCHES,
                        convertSingleProperty(property.isExcludeExactMatches()));
    propertiesValue.put(SKIP_CONTEXT_MATCHES,
                        convertSingleProperty(property.isExcludeContextMatches()));
    // The regex string goes through convertSingleProperty like the booleans.
    propertiesValue.put(INCLUDE_SUBWORDS,
                        convertSingleProperty(property.getSubwordsRegex()));

    propertiesValue.put(INCLUDE_PHRASES,
                        convertSingleProperty(property.isReportPhrase()));
    propertiesValue.put(INCLUDE_WORDS,
                        convertSingleProperty(property.isReportWord()));

    return propertiesValue;
  }

  private Map<String, Object> convertTranscheckOptions(RepeatedWordsTranscheckProperties property) {
    Map<String, Object> testPropertyOptions = new HashMap<>();
    testPropertyOptions.put("checked", property.isEnabled());
    // Example: an enabled check with only reportWord true yields {"repeatedWords": {"checked":
    // true, "properties": {...}}}. The inner map has five entries, with reportWords holding
    // convertSingleProperty(true) and the other flags false.
    testPropertyOptions.put("properties", convertPropertiesValues(property));
    return testPropertyOptions;
  }

}
