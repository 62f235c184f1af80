/*
 * Converts the copied-source check's properties to and from the UI's representation. convert
 * produces {"copiedSource": {"checked": enabled, "properties": {...}}}. The inner map holds three
 * flags and one string, the token regular expression. updateProperties reads the same keys back
 * from a JSON object. It uses getStringFromProperties for the regular expression and
 * getBooleanFromProperties for the flags, each with the current value as the default argument.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.CopiedSourceTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class CopiedSourceTranscheckTestUIConverter extends TranscheckTestUIConverter {
  protected static final String COPIED_SOURCE_CHECK = "copiedSource"; //$NON-NLS-1$

  protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches"; //$NON-NLS-1$

  protected static final String SKIP_EXACT_MATCHES = "skipExactMatches"; //$NON-NLS-1$

  protected static final String SKIP_TOKENS = "skipTokens"; //$NON-NLS-1$

  protected static final String TOKEN_REGEXP = "tokenRegexp"; //$NON-NLS-1$

  @Override
  public Map<String, Object> convert(TranscheckTestProperties properties) {
    // The cast requires CopiedSourceTranscheckProperties; any other subtype throws
    // ClassCastException.
    CopiedSourceTranscheckProperties property = (CopiedSourceTranscheckProperties) properties;

    Map<String, Object> convertedProperty = new HashMap<String, Object>();
    convertedProperty.put(COPIED_SOURCE_CHECK, convertTranscheckOptions(property));

    return convertedProperty;
  }

  @Override
  public String getCheckName() {
    return COPIED_SOURCE_CHECK;
  }

  @Override
  public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
    CopiedSourceTranscheckProperties property = (CopiedSourceTranscheckProperties) properties;
    updateEnabled(json, property);
    property
        .setExcludeExactMatches(getBooleanFromProperties(json, SKIP_EXACT_MATCHES, property.isExcludeExactMatches()));
    property.setExcludeContextMatches(
        getBooleanFromProperties(json, SKIP_CONTEXT_MATCHES, property.isExcludeContextMatches()));
    // The "skipTokens" key feeds the excludeTokens flag. As with the match flags, the UI says
    // "skip" where the properties say "exclude".
    property.setExcludeTokens(getBooleanFromProperties(json, SKIP_TOKENS, property.isExcludeTokens()));
    // The regular expression is stored as given; nothing here compiles or checks it.
    property
        .setCopiedSourceTokenRegexp(getStringFromProperties(json, TOKEN_REGEXP, property.getCopiedSourceTokenRegexp()));
  }

  private Map<String, Object> convertPropertiesValues(CopiedSourceTranscheckProperties property) {
    Map<String, Object> propertiesValue = new HashMap<String, Object>();
    propertiesValue.put(SKIP_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
    propertiesValue.put(SKIP_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));
    propertiesValue.put(SKIP_TOKENS, convertSingleProperty(property.isExcludeTokens()));
    propertiesValue.put(TOKEN_REGEXP, convertSingleProperty(property.getCopiedSourceTokenRegexp()));
    return propertiesValue;
  }

  private Map<String, Object> convertTranscheckOptions(CopiedSourceTranscheckProperties property) {
    Map<String, Object> testPropertyOptions = new HashMap<String, Object>();
    // "checked" stays a plain boolean outside the nested properties map.
    testPropertyOptions.put("checked", property.isEnabled()); //$NON-NLS-1$
    testPropertyOptions.put("properties", convertPropertiesValues(property)); //$NON-NLS-1$
    return testPropertyOptions;
  }
}
