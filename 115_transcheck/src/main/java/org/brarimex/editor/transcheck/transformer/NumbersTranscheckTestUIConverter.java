/*
 * Translates numerical check settings between the properties object and the UI's nested map.
 * Besides the enabled flag it carries five booleans: the two skip switches and three number
 * options. Each number option is stored in the property under a different name than its UI key.
 * convert nests them as {"numerical": {"checked": ..., "properties": {...}}}, while
 * updateProperties reads each back from JSON. The same key constants serve both directions, so
 * renaming a constant changes both together.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.NumbersTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class NumbersTranscheckTestUIConverter extends TranscheckTestUIConverter {

  protected static final String NUMERICAL_CHECK = "numerical";

  protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";

  protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";

  /**
   * UI key "separateNumbers" maps to the property's numbersIncludeDash flag, not to a field of
   * that name.
   */
  protected static final String SEPARATE_NUMBERS = "separateNumbers";

  /**
   * This key and the next pair with numberCheckIgnoreLeadingZeros and
   * numberCheckMathematicalSigns; the UI keys drop the numberCheck prefix.
   */
  protected static final String IGNORE_LEADING_ZEROS = "ignoreLeadingZeros";

  protected static final String CHECK_MATHEMATICAL_SIGNS = "checkMathematicalSigns";

  @Override
  public Map<String, Object> convert(TranscheckTestProperties properties) {
    // The cast throws ClassCastException if the properties belong to another check.
    NumbersTranscheckProperties property = (NumbersTranscheckProperties) properties;

    Map<String, Object> convertedProperty = new HashMap<>();
    convertedProperty.put(NUMERICAL_CHECK, convertTranscheckOptions(property));
    return convertedProperty;
  }

  @Override
  public String getCheckName() {
    return NUMERICAL_CHECK;
  }

  @Override
  public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
    NumbersTranscheckProperties property = (NumbersTranscheckProperties) properties;

    updateEnabled(json, property);

    property.setExcludeExactMatches(getBooleanFromProperties(json,
                                                             SKIP_EXACT_MATCHES,
                                                             property.isExcludeExactMatches()));
    property.setExcludeContextMatches(getBooleanFromProperties(json,
                                                               SKIP_CONTEXT_MATCHES,
                                                               property.isExcludeContextMatches()));
    // The value read under separateNumbers is written to numbersIncludeDash;
    // convertPropertiesValues writes the same flag under the same key.
    property.setNumbersIncludeDash(getBooleanFromProperties(json,
                                                            SEPARATE_NUMBERS,
                                                            property.isNumbersIncludeDash()));
    property.setNumberCheckIgnoreLeadingZeros(getBooleanFromProperties(json,
                                                                       IGNORE_LEADING_ZEROS,
                                                                       property.isNumberCheckIgnoreLeadingZeros()));
    property.setNumberCheckMathematicalSigns(getBooleanFromProperties(json,
                                                                      CHECK_MATHEMATICAL_SIGNS,
                                                                      property.isNumberCheckMathematicalSigns()));
  }

  private Map<String, Object> convertPropertiesValues(NumbersTranscheckProperties property) {
    Map<String, Object> propertiesValue = new HashMap<>();

    // Example: with all five flags true, the properties map holds five entries, each
    // convertSingleProperty(true). They sit under skipExactMatches, skipContextMatches,
    // separateNumbers, ignoreLeadingZeros and checkMathematicalSigns, in no fixed order, since
    // HashMap keeps none.
    propertiesValue.put(SKIP_EXACT_MATCHES,
                        convertSingleProperty(property.isExcludeExactMatches()));
    propertiesValue.put(SKIP_CONTEXT_MATCHES,
                        convertSingleProperty(property.isExcludeContextMatches()));
    propertiesValue.put(SEPARATE_NUMBERS,
                        convertSingleProperty(property.isNumbersIncludeDash()));
    propertiesValue.put(IGNORE_LEADING_ZEROS,
                        convertSingleProperty(property.isNumberCheckIgnoreLeadingZeros()));
    propertiesValue.put(CHECK_MATHEMATICAL_SIGNS,
                        convertSingleProperty(property.isNumberCheckMathematicalSigns()));

    return propertiesValue;
  }

  private Map<String, Object> convertTranscheckOptions(NumbersTranscheckProperties property) {
    Map<String, Object> testPropertyOptions = new HashMap<>();
    testPropertyOptions.put("checked", property.isEnabled());
    testPropertyOptions.put("properties", convertPropertiesValues(property));
    return testPropertyOptions;
  }

}
