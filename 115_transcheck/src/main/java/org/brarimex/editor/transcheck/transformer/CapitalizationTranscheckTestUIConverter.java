/*
 * Converts the capitalization check's properties to and from the UI's representation. convert
 * produces {"capitalization": {"checked": enabled, "properties": {...}}}, where the inner map
 * holds six flags. updateProperties reads the same six keys, plus the enabled state, back from a
 * JSON object. Every key written by convertPropertiesValues is also read in updateProperties.
 * Adding a flag therefore needs a key constant, a put in convertPropertiesValues and a set in
 * updateProperties. The UI keys use "skip" for what the properties call "exclude".
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.CapitalizationTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class CapitalizationTranscheckTestUIConverter extends TranscheckTestUIConverter {
  protected static final String ALL_CAPS_MISMATCH = "allCapsMismatch"; //$NON-NLS-1$

  protected static final String CAPITALIZATION_CHECK = "capitalization"; //$NON-NLS-1$

  protected static final String FIRST_WORD_CASE_DIFF = "firstWordCaseDiff"; //$NON-NLS-1$

  protected static final String SKIP_CONTEXT_MATCHES = "skipContextMatches"; //$NON-NLS-1$

  protected static final String SKIP_EXACT_MATCHES = "skipExactMatches"; //$NON-NLS-1$

  protected static final String SOURCE_CAPITALIZATION_MISMATCH = "sourceCapitalizationMismatch"; //$NON-NLS-1$

  protected static final String TARGET_CAPITALIZATION_MISMATCH = "targetCapitalizationMismatch"; //$NON-NLS-1$

  @Override
  public Map<String, Object> convert(TranscheckTestProperties properties) {
    // The cast requires CapitalizationTranscheckProperties; any other subtype throws
    // ClassCastException.
    CapitalizationTranscheckProperties property = (CapitalizationTranscheckProperties) properties;

    Map<String, Object> convertedProperty = new HashMap<String, Object>();
    convertedProperty.put(CAPITALIZATION_CHECK, convertTranscheckOptions(property));

    return convertedProperty;
  }

  @Override
  public String getCheckName() {
    return CAPITALIZATION_CHECK;
  }

  @Override
  public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
    CapitalizationTranscheckProperties property = (CapitalizationTranscheckProperties) properties;
    // updateEnabled comes from the base class. Each flag below passes its current value as the
    // default argument to getBooleanFromProperties.
    updateEnabled(json, property);
    property
        .setExcludeExactMatches(getBooleanFromProperties(json, SKIP_EXACT_MATCHES, property.isExcludeExactMatches()));
    property.setExcludeContextMatches(
        getBooleanFromProperties(json, SKIP_CONTEXT_MATCHES, property.isExcludeContextMatches()));
    property.setAllCapsMismatch(getBooleanFromProperties(json, ALL_CAPS_MISMATCH, property.isAllCapsMismatch()));
    property.setFirstWordCaseDifference(
        getBooleanFromProperties(json, FIRST_WORD_CASE_DIFF, property.isFirstWordCaseDifference()));
    // The target and source mismatch flags use the keys "targetCapitalizationMismatch" and
    // "sourceCapitalizationMismatch". These differ from the property names, so a renamed key must
    // change here and in convertPropertiesValues together.
    property
        .setTargetMismatch(getBooleanFromProperties(json, TARGET_CAPITALIZATION_MISMATCH, property.isTargetMismatch()));
    property.setSourceMismatch(getBooleanFromProperties(json, SOURCE_CAPITALIZATION_MISMATCH, property.isSourceMismatch()));
  }

  /**
   * Builds the inner "properties" map with one entry per flag, each passed through
   * convertSingleProperty. HashMap keeps no key order, so consumers must look entries up by key.
   */
  private Map<String, Object> convertPropertiesValues(CapitalizationTranscheckProperties property) {
    Map<String, Object> propertiesValue = new HashMap<String, Object>();
    propertiesValue.put(SKIP_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
    propertiesValue.put(SKIP_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));
    propertiesValue.put(ALL_CAPS_MISMATCH, convertSingleProperty(property.isAllCapsMismatch()));
    propertiesValue.put(FIRST_WORD_CASE_DIFF, convertSingleProperty(property.isFirstWordCaseDifference()));
    propertiesValue.put(TARGET_CAPITALIZATION_MISMATCH, convertSingleProperty(property.isTargetMismatch()));
    propertiesValue.put(SOURCE_CAPITALIZATION_MISMATCH, convertSingleProperty(property.isSourceMismatch()));
    return propertiesValue;
  }

  private Map<String, Object> convertTranscheckOptions(CapitalizationTranscheckProperties property) {
    Map<String, Object> testPropertyOptions = new HashMap<String, Object>();
    // "checked" holds the raw boolean; it is not passed through convertSingleProperty like the
    // inner values.
    testPropertyOptions.put("checked", property.isEnabled()); //$NON-NLS-1$
    testPropertyOptions.put("properties", convertPropertiesValues(property)); //$NON-NLS-1$
    return testPropertyOptions;
  }
}
