/*
 * Carries punctuation check settings between the properties object and the UI. Three booleans
 * travel as single values: the two skip switches and the double-punctuation check. The punctuation
 * map goes through convertMapProperty and extractMapFromProperties, with SOURCE_PUNCTUATION and
 * TARGET_PUNCTUATION naming each side of an entry. convert nests everything under "punctuation"
 * beside a "checked" flag, and updateProperties reads the same keys back from JSON.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.PunctuationTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class PunctuationTranscheckTestUIConverter extends TranscheckTestUIConverter {

  protected static final String DOUBLE_PUNCTUATION = "doublePunctuation";

  protected static final String PUNCTUATION_CHECK = "punctuation";

  /**
   * Key of the source-to-target punctuation map in the UI properties.
   */
  protected static final String PUNCTUATION_MAP = "punctuationMap";

  protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";

  protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";

  /**
   * SOURCE_PUNCTUATION and TARGET_PUNCTUATION name the two sides of each map entry; the same pair,
   * in the same order, is passed when writing and when reading.
   */
  protected static final String SOURCE_PUNCTUATION = "sourcePunctuation";

  protected static final String TARGET_PUNCTUATION = "targetPunctuation";

  @Override
  public Map<String, Object> convert(TranscheckTestProperties properties) {
    // The cast throws ClassCastException if the properties belong to another check.
    PunctuationTranscheckProperties property = (PunctuationTranscheckProperties) properties;

    Map<String, Object> convertedProperty = new HashMap<>();
    convertedProperty.put(PUNCTUATION_CHECK, convertTranscheckOptions(property));
    return convertedProperty;
  }

  @Override
  public String getCheckName() {
    return PUNCTUATION_CHECK;
  }

  @Override
  public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
    PunctuationTranscheckProperties property = (PunctuationTranscheckProperties) properties;

    updateEnabled(json, property);

    property.setExcludeExactMatches(getBooleanFromProperties(json,
                                                             SKIP_EXACT_MATCHES,
                                                             property.isExcludeExactMatches()));
    property.setExcludeContextMatches(getBooleanFromProperties(json,
                                                               SKIP_CONTEXT_MATCHES,
                                                               property.isExcludeContextMatches()));
    // The double-punctuation flag and the map are updated after the skip switches; each call gets
    // the property's current value as its last argument.
    property.setDoublePunctuationCheck(getBooleanFromProperties(json,
                                                                DOUBLE_PUNCTUATION,
                                                                property.isDoublePunctuationCheck()));
    // The call is given the key of the whole map, then the source and target entry keys, then the
    // stored map.
    property.setPunctuationMap(extractMapFromProperties(json, PUNCTUATION_MAP, SOURCE_PUNCTUATION,
                                                        TARGET_PUNCTUATION,
                                                        property.getPunctuationMap()));
  }

  private Map<String, Object> convertPropertiesValues(PunctuationTranscheckProperties property) {
    Map<String, Object> propertiesValue = new HashMap<>();

    propertiesValue.put(SKIP_EXACT_MATCHES,
                        convertSingleProperty(property.isExcludeExactMatches()));
    propertiesValue.put(SKIP_CONTEXT_MATCHES,
                        convertSingleProperty(property.isExcludeContextMatches()));
    propertiesValue.put(DOUBLE_PUNCTUATION,
                        convertSingleProperty(property.isDoublePunctuationCheck()));
    // Unlike the other values, the map goes through convertMapProperty with the entry key names
    // rather than through convertSingleProperty.
    propertiesValue.put(PUNCTUATION_MAP, convertMapProperty(property.getPunctuationMap(),
                                                            SOURCE_PUNCTUATION,
                                                            TARGET_PUNCTUATION));
    return propertiesValue;
  }

  private Map<String, Object> convertTranscheckOptions(PunctuationTranscheckProperties property) {
    Map<String, Object> testPropertyOptions = new HashMap<>();
    testPropertyOptions.put("checked", property.isEnabled());
    testPropertyOptions.put("properties", convertPropertiesValues(property));
    return testPropertyOptions;
  }
}
