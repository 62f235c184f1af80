/*
 * Maps empty-target check settings to and from the UI. convert nests a "checked" flag and a
 * properties map under the check name, and updateProperties reads the same keys back from JSON.
 * Both directions cover the enabled flag plus the exact-match and context-match skip switches.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.EmptyTargetTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class EmptyTargetTranscheckTestUIConverter extends TranscheckTestUIConverter {

  protected static final String EMPTY_TARGET_CHECK = "emptyTarget";

  /**
   * UI key for the property's excludeContextMatches flag; the UI key says skip where the property
   * says exclude, and the boolean passes between them as is.
   */
  protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";

  protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";

  @Override
  public Map<String, Object> convert(TranscheckTestProperties properties) {
    // The cast throws ClassCastException if the properties belong to another check.
    EmptyTargetTranscheckProperties property = (EmptyTargetTranscheckProperties) properties;

    Map<String, Object> convertedProperty = new HashMap<>();
    // Example: an enabled property with both exclusions off yields {"emptyTarget": {"checked":
    // true, "properties": {...}}}, with one inner entry per skip key.
    convertedProperty.put(EMPTY_TARGET_CHECK, convertTranscheckOptions(property));
    return convertedProperty;
  }

  @Override
  public String getCheckName() {
    return EMPTY_TARGET_CHECK;
  }

  @Override
  public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
    EmptyTargetTranscheckProperties property = (EmptyTargetTranscheckProperties) properties;

    updateEnabled(json, property);

    // Each setter receives the helper's result for its key, with the property's current value
    // passed as the third argument.
    property.setExcludeExactMatches(getBooleanFromProperties(json,
                                                             SKIP_EXACT_MATCHES,
                                                             property.isExcludeExactMatches()));
    property.setExcludeContextMatches(getBooleanFromProperties(json,
                                                               SKIP_CONTEXT_MATCHES,
                                                               property.isExcludeContextMatches()));
  }

  private Map<String, Object> convertPropertiesValues(EmptyTargetTranscheckProperties property) {
    Map<String, Object> propertiesValue = new HashMap<>();

    // HashMap keeps no insertion order, so the two keys can come out in either order.
    propertiesValue.put(SKIP_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
    propertiesValue.put(SKIP_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));

    return propertiesValue;
  }

  private Map<String, Object> convertTranscheckOptions(EmptyTargetTranscheckProperties property) {
    Map<String, Object> testPropertyOptions = new HashMap<>();
    testPropertyOptions.put("checked", property.isEnabled());
    testPropertyOptions.put("properties", convertPropertiesValues(property));
    return testPropertyOptions;
  }

}
