/*
 * Maps notes check settings to and from the UI. convert nests the enabled flag and a properties
 * map of two skip switches under the "notes" key, and updateProperties reads the same switches
 * back from JSON.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.NotesTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class NotesTranscheckTestUIConverter extends TranscheckTestUIConverter {

  protected static final String NOTES_CHECK = "notes";

  protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches";

  protected static final String SKIP_EXACT_MATCHES = "skipExactMatches";

  @Override
  public Map<String, Object> convert(TranscheckTestProperties properties) {
    // The cast throws ClassCastException if the properties belong to another check.
    NotesTranscheckProperties property = (NotesTranscheckProperties) properties;

    Map<String, Object> convertedProperty = new HashMap<>();
    // Example: enabled, with exact matches excluded and context matches kept, gives {"notes":
    // {"checked": true, "properties": {"skipExactMatches": ..., "skipContextMatches": ...}}}, each
    // inner value being what convertSingleProperty returns for true and for false.
    convertedProperty.put(NOTES_CHECK, convertTranscheckOptions(property));
    return convertedProperty;
  }

  @Override
  public String getCheckName() {
    return NOTES_CHECK;
  }

  @Override
  public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
    NotesTranscheckProperties property = (NotesTranscheckProperties) properties;

    updateEnabled(json, property);

    // Each setter receives the helper's result for its key, given the flag's current value.
    property.setExcludeExactMatches(getBooleanFromProperties(json,
                                                             SKIP_EXACT_MATCHES,
                                                             property.isExcludeExactMatches()));
    property.setExcludeContextMatches(getBooleanFromProperties(json,
                                                               SKIP_CONTEXT_MATCHES,
                                                               property.isExcludeContextMatches()));
  }

  private Map<String, Object> convertPropertiesValues(NotesTranscheckProperties property) {
    Map<String, Object> propertiesValue = new HashMap<>();

    propertiesValue.put(SKIP_EXACT_MATCHES,
                        convertSingleProperty(property.isExcludeExactMatches()));
    propertiesValue.put(SKIP_CONTEXT_MATCHES,
                        convertSingleProperty(property.isExcludeContextMatches()));

    return propertiesValue;
  }

  private Map<String, Object> convertTranscheckOptions(NotesTranscheckProperties property) {
    Map<String, Object> testPropertyOptions = new HashMap<>();
    // The properties map is added even when the check is disabled.
    testPropertyOptions.put("checked", property.isEnabled());
    testPropertyOptions.put("properties", convertPropertiesValues(property));
    return testPropertyOptions;
  }

}
