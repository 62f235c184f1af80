/*
 * Converts forbidden-character check settings between the properties object and the UI's nested
 * maps. Besides the enabled flag and the two skip switches, it carries a list of forbidden
 * characters. convertListProperty writes that list and extractListFromProperties reads it. The
 * same key constants drive both directions.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.ForbiddenCharsTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class ForbiddenCharsTranscheckTestUIConverter extends TranscheckTestUIConverter {

  /**
   * Key of the character list; FORBIDDEN_CHARACTER names each element inside it, and both
   * constants are passed in the same roles when writing and when reading.
   */
  protected static final String FORBIDDEN_CHARS = "forbiddenCharList";
  protected static final String FORBIDDEN_CHARS_CHECK = "forbiddenChar";
  protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";
  protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";
  protected static final String FORBIDDEN_CHARACTER = "forbiddenCharacter";

  @Override
  public Map<String, Object> convert(TranscheckTestProperties properties) {
	  // The cast throws ClassCastException if the properties belong to another check.
	  ForbiddenCharsTranscheckProperties property = (ForbiddenCharsTranscheckProperties) properties;

    Map<String, Object> convertedProperty = new HashMap<>();
    // The result has one entry, keyed "forbiddenChar", holding the "checked" flag and the
    // properties map.
    convertedProperty.put(FORBIDDEN_CHARS_CHECK, convertTranscheckOptions(property));
    return convertedProperty;
  }

  @Override
  public String getCheckName() {
    return FORBIDDEN_CHARS_CHECK;
  }

  @Override
  public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
	  ForbiddenCharsTranscheckProperties property = (ForbiddenCharsTranscheckProperties) properties;

    updateEnabled(json, property);

    property.setExcludeExactMatches(getBooleanFromProperties(json,
                                                             SKIP_EXACT_MATCHES,
                                                             property.isExcludeExactMatches()));
    property.setExcludeContextMatches(getBooleanFromProperties(json,
                                                               SKIP_CONTEXT_MATCHES,
                                                               property.isExcludeContextMatches()));

    // The list is read after the two flags; the stored list is passed as the last argument, after
    // the list key and the element key.
    property.setForbiddenChars(extractListFromProperties(json, FORBIDDEN_CHARS, FORBIDDEN_CHARACTER, property.getForbiddenChars()));
  }

  private Map<String, Object> convertPropertiesValues(ForbiddenCharsTranscheckProperties property) {
    Map<String, Object> propertiesValue = new HashMap<>();

    propertiesValue.put(SKIP_EXACT_MATCHES,
                        convertSingleProperty(property.isExcludeExactMatches()));
    propertiesValue.put(SKIP_CONTEXT_MATCHES,
                        convertSingleProperty(property.isExcludeContextMatches()));
    // The list goes into the same properties map as the single values, under its own key.
    propertiesValue.put(FORBIDDEN_CHARS, convertListProperty(property.getForbiddenChars(),
                                                             FORBIDDEN_CHARACTER));

    return propertiesValue;
  }

  private Map<String, Object> convertTranscheckOptions(ForbiddenCharsTranscheckProperties property) {
    Map<String, Object> testPropertyOptions = new HashMap<>();
    testPropertyOptions.put("checked", property.isEnabled());
    testPropertyOptions.put("properties", convertPropertiesValues(property));
    return testPropertyOptions;
  }

}
