/*
 * Carries mistranslation check settings between the properties object and the UI. Alongside the
 * enabled flag it handles four values: the exact- and context-match skip switches, a
 * suppress-noise flag and a rule file path. The path is a string, not a boolean. convert builds
 * {"mistranslated": {"checked": ..., "properties": {...}}}, and updateProperties reads each value
 * back from JSON by the same keys.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.MistranslatedTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class MistranslatedTranscheckTestUIConverter extends TranscheckTestUIConverter {

  protected static final String MISTRANSLATED_CHECK = "mistranslated";

  protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";

  protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";

  protected static final String SUPPRESS_NOISE = "suppressNoise";

  /**
   * Key for the rule file path; it is read with getStringFromProperties, unlike the boolean keys
   * above.
   */
  protected static final String RULE_FILE_PATH = "ruleFilePath";

  @Override
  public Map<String, Object> convert(TranscheckTestProperties properties) {
    // The cast throws ClassCastException if the properties belong to another check.
    MistranslatedTranscheckProperties property = (MistranslatedTranscheckProperties) properties;

    Map<String, Object> convertedProperty = new HashMap<>();
    convertedProperty.put(MISTRANSLATED_CHECK, convertTranscheckOptions(property));
    return convertedProperty;
  }

  @Override
  public String getCheckName() {
    return MISTRANSLATED_CHECK;
  }

  @Override
  public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
    MistranslatedTranscheckProperties property = (MistranslatedTranscheckProperties) properties;

    // Each following setter is given the helper's result for its key, computed with the property's
    // current value as the third argument.
    updateEnabled(json, property);

    property.setExcludeExactMatches(getBooleanFromProperties(json,
                                                             SKIP_EXACT_MATCHES,
                                                             property.isExcludeExactMatches()));
    property.setExcludeContextMatches(getBooleanFromProperties(json,
                                                               SKIP_CONTEXT_MATCHES,
                                                               property.isExcludeContextMatches()));
    property.setSuppressNoise(getBooleanFromProperties(json,
                                                       SUPPRESS_NOISE,
                                                       property.isSuppressNoise()));
    property.setRuleFilePath(getStringFromProperties(json, RULE_FILE_PATH, property.getRuleFilePath()));
  }

  private Map<String, Object> convertPropertiesValues(MistranslatedTranscheckProperties property) {
    Map<String, Object> propertiesValue = new HashMap<>();

    propertiesValue.put(SKIP_EXACT_MATCHES,
                        convertSingleProperty(property.isExcludeExactMatches()));
    propertiesValue.put(SKIP_CONTEXT_MATCHES,
                        convertSingleProperty(property.isExcludeContextMatches()));
    propertiesValue.put(SUPPRESS_NOISE,
                        convertSingleProperty(property.isSuppressNoise()));
    // The path is passed to convertSingleProperty as the string it holds, the same helper used for
    // the flags.
    propertiesValue.put(RULE_FILE_PATH,
                        convertSingleProperty(property.getRuleFilePath()));

    return propertiesValue;
  }

  private Map<String, Object> convertTranscheckOptions(MistranslatedTranscheckProperties property) {
    Map<String, Object> testPropertyOptions = new HashMap<>();
    testPropertyOptions.put("checked", property.isEnabled());
    // The properties map is added on every call, so each conversion carries all four values, even
    // when the check is disabled.
    testPropertyOptions.put("properties", convertPropertiesValues(property));
    return testPropertyOptions;
  }

}
