/*
 * Converts the blacklist check's properties to and from the UI's representation. convert builds a
 * nested map: {"blacklist": {"checked": enabled, "properties": {"skipExactMatches": ...,
 * "skipContextMatches": ...}}}. updateProperties reads the same keys from a JSON object back into
 * the properties. The UI keys say "skip" where the properties say "exclude", so these key
 * constants are the only link between the two names.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.BlacklistTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class BlacklistTranscheckTestUIConverter extends TranscheckTestUIConverter {
  protected static final String BLACKLIST_CHECK = "blacklist"; //$NON-NLS-1$

  protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches"; //$NON-NLS-1$

  protected static final String SKIP_EXACT_MATCHES = "skipExactMatches"; //$NON-NLS-1$

  @Override
  public Map<String, Object> convert(TranscheckTestProperties properties) {
    // The cast requires callers to pass BlacklistTranscheckProperties; any other subtype throws
    // ClassCastException.
    BlacklistTranscheckProperties property = (BlacklistTranscheckProperties) properties;

    Map<String, Object> convertedProperty = new HashMap<String, Object>();
    convertedProperty.put(BLACKLIST_CHECK, convertTranscheckOptions(property));

    return convertedProperty;
  }

  @Override
  public String getCheckName() {
    return BLACKLIST_CHECK;
  }

  @Override
  public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
    BlacklistTranscheckProperties property = (BlacklistTranscheckProperties) properties;
    updateEnabled(json, property);
    // Each read passes the flag's current value as the default argument to the base-class lookup.
    property
        .setExcludeExactMatches(getBooleanFromProperties(json, SKIP_EXACT_MATCHES, property.isExcludeExactMatches()));
    property.setExcludeContextMatches(
        getBooleanFromProperties(json, SKIP_CONTEXT_MATCHES, property.isExcludeContextMatches()));
  }

  /**
   * Each flag goes through convertSingleProperty before it is put in the map, so the values take
   * whatever form that base method produces.
   */
  private Map<String, Object> convertPropertiesValues(BlacklistTranscheckProperties property) {
    Map<String, Object> propertiesValue = new HashMap<String, Object>();
    propertiesValue.put(SKIP_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
    propertiesValue.put(SKIP_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));
    return propertiesValue;
  }

  private Map<String, Object> convertTranscheckOptions(BlacklistTranscheckProperties property) {
    Map<String, Object> testPropertyOptions = new HashMap<String, Object>();
    testPropertyOptions.put("checked", property.isEnabled()); //$NON-NLS-1$
    testPropertyOptions.put("properties", convertPropertiesValues(property)); //$NON-NLS-1$
    return testPropertyOptions;
  }
}
