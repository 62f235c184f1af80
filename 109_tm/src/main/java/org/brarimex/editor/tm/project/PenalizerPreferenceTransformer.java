/*
 * Converts the project's penalizer configuration item to and from a nested key/value form for the
 * preferences layer. getPreferences fetches the item from the holder and builds one sub-map per
 * penalty group, each with "enabled" and "val" and, for nonLiteral, whiteSpace and tag, also "min"
 * and "max". updatePreferences takes a Gson JsonObject of the same shape and writes each field
 * back onto the same item through populateConfigurationItem. It then passes the item back to the
 * holder. The top-level attributeDisable flag ties the two directions together: getPreferences
 * derives it, and the update path skips the attribute, customAttr and matchFile groups when it is
 * true.
 */
package org.brarimex.editor.tm.project;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.PenalizerConfigurationItem;
import org.brarimex.tm3.api.PenalizerGoldenAttributeConfiguration;
import org.brarimex.tm3.api.PenalizerPenalizableAttributeConfiguration;

public class PenalizerPreferenceTransformer extends AbstractSinglePreferenceTransformer {

  /**
   * Top-level keys of the preferences map, each naming one penalty group whose sub-map uses the
   * property keys declared further down.
   */
  private static final String ALIGN = "align";

  private static final String ATTRIBUTE = "attribute";

  /**
   * Top-level boolean, not a group; getPreferences always writes it, and populateConfigurationItem
   * reads it with a default of false.
   */
  private static final String ATTRIBUTE_DISABLE = "attributeDisable";

  private static final String CASE_AT = "caseAt";

  private static final String CUSTOM_ATTRIBUTE = "customAttr";

  /**
   * Property keys inside a group sub-map; "val" is read back as an int for most groups but as a
   * double for whiteSpace, nonLiteral and tag.
   */
  private static final String ENABLED_PROPERTY_KEY = "enabled";

  private static final String LOCAL_TM = "localTM";

  private static final String MACHINE_TRANS = "machineTrans";

  private static final String MAX_VALUE = "max";

  private static final String MIN_VALUE = "min";

  private static final String MULTI_TRANS = "multiTrans";

  /**
   * Despite the constant's name, this key holds the matchFile group, which carries only an
   * "enabled" flag.
   */
  private static final String NO_MATCH_FILE_ATTR = "matchFile";

  /**
   * Shared by both directions when the holder has no PenalizerConfigurationItem.
   */
  private static final String NO_PENALIZER_MESSAGE = "No PenalizerConfigurationItem found";

  private static final String NON_LITERAL = "nonLiteral";

  /**
   * Added with true to every group sub-map only in the attributeDisable branch;
   * populateConfigurationItem never reads it back.
   */
  private static final String OPTION_DISABLED_PROPERTY_KEY = "optionDisabled";

  private static final String PUB_TU = "pubTU";

  private static final String PVT_TU = "pvtTU";

  private static final String REMOTE_TM = "remoteTM";

  private static final String SECONDARY_TM = "secondaryTm";

  private static final String TAG = "tag";

  private static final String VALUE_PROPERTY_KEY = "val";

  private static final String WHITE_SPACE = "whiteSpace";

  @Override
  public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config) throws PreferencesTransformerException {
    final Map<String, Object> preferences = new HashMap<>();

    final ConfigurationItemHolder itemHolder = config.getItemHolder();
    final PenalizerConfigurationItem item =
      itemHolder.getProjectConfigurationItem(PenalizerConfigurationItem.class);

    // With no item there is nothing to read, so the call fails instead of returning a partial map.
    if (item == null) {
      throw new PreferencesTransformerException(NO_PENALIZER_MESSAGE);
    }

    // Each group map is put into preferences right away and only modified later; that works
    // because the map is stored by reference.
    Map<String, Object> align = new HashMap<>();
    align.put(ENABLED_PROPERTY_KEY, item.isAlignPenalizationEnabled());
    align.put(VALUE_PROPERTY_KEY, item.getAlignValue());
    preferences.put(ALIGN, align);

    Map<String, Object> caseAt = new HashMap<>();
    caseAt.put(ENABLED_PROPERTY_KEY, item.isCasePenalizationEnabled());
    caseAt.put(VALUE_PROPERTY_KEY, item.getCaseValue());
    preferences.put(CASE_AT, caseAt);

    PenalizerGoldenAttributeConfiguration penalizerGoldenAttributeConfiguration = item.getGoldenAttributesConfiguration();

    if (null == penalizerGoldenAttributeConfiguration) {
      item.getGoldenAttributes();
    }

    Map<String, Object> localTM = new HashMap<>();
    localTM.put(ENABLED_PROPERTY_KEY, item.isLocalTmPenalizationEnabled());
    localTM.put(VALUE_PROPERTY_KEY, item.getLocalTmValue());
    preferences.put(LOCAL_TM, localTM);

    Map<String, Object> secondaryTM = new HashMap<>();
    secondaryTM.put(ENABLED_PROPERTY_KEY, item.isSecondaryTmPenalizationEnabled()); 
    secondaryTM.put(VALUE_PROPERTY_KEY, item.getSecondaryTmValue()); 
    preferences.put(SECONDARY_TM, secondaryTM);

    Map<String, Object> remoteTM = new HashMap<>();
    remoteTM.put(ENABLED_PROPERTY_KEY, item.isRemoteTmPenalizationEnabled()); 
    remoteTM.put(VALUE_PROPERTY_KEY, item.getRemoteTmValue()); 
    preferences.put(REMOTE_TM, remoteTM);

    Map<String, Object> machineTrans = new HashMap<>();
    machineTrans.put(ENABLED_PROPERTY_KEY, item.isMtPenalizationEnabled());
    machineTrans.put(VALUE_PROPERTY_KEY, item.getMtValue());
    preferences.put(MACHINE_TRANS, machineTrans);
    
    Map<String, Object> multiTrans = new HashMap<>();
    multiTrans.put(ENABLED_PROPERTY_KEY, item.isMultipleTransPenalizationEnabled());
    multiTrans.put(VALUE_PROPERTY_KEY, item.getMultipleTransValue());
    preferences.put(MULTI_TRANS, multiTrans);

    Map<String, Object> nonLiteral = new HashMap<>();
    nonLiteral.put(ENABLED_PROPERTY_KEY, item.isNonLiteralPenalizationEnabled());
    nonLiteral.put(VALUE_PROPERTY_KEY, item.getNonLiteralValue());
    // nonLiteral, whiteSpace and tag carry a range in addition to the value, so their sub-maps
    // have four entries.
    nonLiteral.put(MIN_VALUE, item.getNonLiteralMinValue());
    nonLiteral.put(MAX_VALUE, item.getNonLiteralMaxValue());
    preferences.put(NON_LITERAL, nonLiteral);
    
    Map<String, Object> whiteSpace = new HashMap<>();
    whiteSpace.put(ENABLED_PROPERTY_KEY, item.isWhiteSpacePenalizationEnabled());
    whiteSpace.put(VALUE_PROPERTY_KEY, item.getWhiteSpaceValue());
    whiteSpace.put(MIN_VALUE, item.getWhiteSpaceMinValue());
    whiteSpace.put(MAX_VALUE, item.getWhiteSpaceMaxValue());
    preferences.put(WHITE_SPACE, whiteSpace);
    
    Map<String, Object> pubTU = new HashMap<>();
    pubTU.put(ENABLED_PROPERTY_KEY, item.isPublicTuPenalizationEnabled());
    pubTU.put(VALUE_PROPERTY_KEY, item.getPublicTuValue());
    preferences.put(PUB_TU, pubTU);
    
    Map<String, Object> pvtTU = new HashMap<>();
    pvtTU.put(ENABLED_PROPERTY_KEY, item.isPrivateTuPenalizationEnabled());
    pvtTU.put(VALUE_PROPERTY_KEY, item.getPrivateTuValue());
    preferences.put(PVT_TU, pvtTU);
    
    Map<String, Object> tag = new HashMap<>();
    tag.put(ENABLED_PROPERTY_KEY, item.isTagPenalizationEnabled());
    tag.put(VALUE_PROPERTY_KEY, item.getTagValue());
    tag.put(MIN_VALUE, item.getTagMinValue());
    tag.put(MAX_VALUE, item.getTagMaxValue());
    preferences.put(TAG, tag);

    {
      Map<String, Object> noMatchFileAttr = new HashMap<>();
      // Whether this call returns null decides the branch below; the returned configuration itself
      // is not used beyond that test.
      PenalizerPenalizableAttributeConfiguration penalizerPenalizableAttributeConfiguration =
        item.prepareNewPenalizerPenalizableAttributeConfig();
      // Non-null case: the attribute groups are left out entirely, and every other group is marked
      // optionDisabled so the consumer can show them as locked.
      if (penalizerPenalizableAttributeConfiguration != null) {
        preferences.put(ATTRIBUTE_DISABLE, true);
        // These puts reach the maps already stored in preferences, because the same map instances
        // were inserted earlier.
        align.put(OPTION_DISABLED_PROPERTY_KEY, true);
        caseAt.put(OPTION_DISABLED_PROPERTY_KEY, true);
        localTM.put(OPTION_DISABLED_PROPERTY_KEY, true);
        secondaryTM.put(OPTION_DISABLED_PROPERTY_KEY, true);
        remoteTM.put(OPTION_DISABLED_PROPERTY_KEY, true);
        machineTrans.put(OPTION_DISABLED_PROPERTY_KEY, true);
        multiTrans.put(OPTION_DISABLED_PROPERTY_KEY, true);
        nonLiteral.put(OPTION_DISABLED_PROPERTY_KEY, true);
        whiteSpace.put(OPTION_DISABLED_PROPERTY_KEY, true);
        pubTU.put(OPTION_DISABLED_PROPERTY_KEY, true);
        pvtTU.put(OPTION_DISABLED_PROPERTY_KEY, true);
        tag.put(OPTION_DISABLED_PROPERTY_KEY, true);

        // matchFile is still present in this branch but as an empty map, so a consumer can rely on
        // the key existing either way.
        preferences.put(NO_MATCH_FILE_ATTR, noMatchFileAttr);
      } else {
        // Null case: attributeDisable false tells populateConfigurationItem to read back the
        // attribute, customAttr and matchFile groups.
        preferences.put(ATTRIBUTE_DISABLE, false);
        {
          Map<String, Object> attribute = new HashMap<>();
          attribute.put(ENABLED_PROPERTY_KEY, item.isAttributesPenalizationEnabled());
          attribute.put(VALUE_PROPERTY_KEY, item.getAttributesValue());
          preferences.put(ATTRIBUTE, attribute);
        }
        {
          Map<String, Object> customAttr = new HashMap<>();
          customAttr.put(ENABLED_PROPERTY_KEY, item.isPenalizableAttributesPenalizationEnabled());
          // Unlike the other groups, the customAttr value comes from a project attribute value and
          // is read back as a string rather than a number.
          customAttr.put(VALUE_PROPERTY_KEY, item.getPenalizableProjectAttributeValue());
          preferences.put(CUSTOM_ATTRIBUTE, customAttr);
        }
        noMatchFileAttr.put(ENABLED_PROPERTY_KEY, item.isNoMatchFileAttrEnabled());
        preferences.put(NO_MATCH_FILE_ATTR, noMatchFileAttr);
      }
    }

    return preferences;
  }

  @Override
  public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config) throws PreferencesTransformerException {
    final UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();

    final Object obj = config.getJsonPreferences();
    // A null payload is rejected before the item lookup, so an absent item and an absent payload
    // produce different messages.
    if (null == obj) {
      throw new PreferencesTransformerException("Null preferences object");
    }

    PenalizerConfigurationItem penalizerConfigurationItem =
      itemHolder.getProjectConfigurationItem(PenalizerConfigurationItem.class);

    if (penalizerConfigurationItem == null) {
      throw new PreferencesTransformerException(NO_PENALIZER_MESSAGE, false);
    }

    // The payload must be a Gson JsonObject; any other type makes this cast throw
    // ClassCastException.
    final JsonObject penalties = (JsonObject) obj;
    populateConfigurationItem(penalizerConfigurationItem, penalties);

    // The update must follow populateConfigurationItem, because the holder receives the item as it
    // stands after all setters have run.
    itemHolder.updateProjectConfigurationItem(penalizerConfigurationItem);

    return Collections.emptyList();
  }

  /**
   * Copies each penalty group from the JSON onto the item, one block per group in a fixed order.
   * For every field, the item's current value is passed to the helper as the default argument. The
   * three local variables are reused scratch slots for the value just read.
   */
  private void populateConfigurationItem(PenalizerConfigurationItem penalizerConfigurationItem, JsonObject penalties)
    throws NumberFormatException {
    boolean booleanValue;
    int intValue;
    double doubleValue;

    {
      // Gson's getAsJsonObject yields null when the member is absent; the group object, null or
      // not, is handed to the helper together with the default.
      final JsonObject align = penalties.getAsJsonObject(ALIGN);
      booleanValue = PreferenceTransformerHelper.getBoolean(align, ENABLED_PROPERTY_KEY,
                                                            penalizerConfigurationItem.isAlignPenalizationEnabled());
      penalizerConfigurationItem.setAlignPenalizationEnabled(booleanValue);
      intValue = PreferenceTransformerHelper.getInt(align, VALUE_PROPERTY_KEY, penalizerConfigurationItem.getAlignValue());
      penalizerConfigurationItem.setAlignValue(intValue);
    }

    {
      final JsonObject caseAt = penalties.getAsJsonObject(CASE_AT);
      booleanValue = PreferenceTransformerHelper.getBoolean(caseAt, ENABLED_PROPERTY_KEY,
                                                            penalizerConfigurationItem.isCasePenalizationEnabled());
      penalizerConfigurationItem.setCasePenalizationEnabled(booleanValue);
      intValue = PreferenceTransformerHelper.getInt(caseAt, VALUE_PROPERTY_KEY, penalizerConfigurationItem.getCaseValue());
      penalizerConfigurationItem.setCaseValue(intValue);
    }

    // Read with false as its default, so a payload without attributeDisable takes the branch that
    // updates the attribute groups.
    booleanValue = PreferenceTransformerHelper.getBoolean(penalties, ATTRIBUTE_DISABLE, false);

    // When attributeDisable is true the item's attribute, customAttr and matchFile settings are
    // left exactly as they were; this mirrors getPreferences, which omits those groups in that
    // case.
    if (!booleanValue) {
      {
        final JsonObject attribute = penalties.getAsJsonObject(ATTRIBUTE);
        booleanValue = PreferenceTransformerHelper.getBoolean(attribute, ENABLED_PROPERTY_KEY,
                                                              penalizerConfigurationItem.isAttributesPenalizationEnabled());
        penalizerConfigurationItem.setAttributesPenalizationEnabled(booleanValue);
        intValue = PreferenceTransformerHelper.getInt(attribute, VALUE_PROPERTY_KEY, penalizerConfigurationItem.getAttributesValue());
        penalizerConfigurationItem.setAttributesValue(intValue);
      }

      {
        // customAttr is dereferenced directly below, so whenever attributeDisable is false the
        // payload must contain a customAttr object.
        final JsonObject customAttr = penalties.getAsJsonObject(CUSTOM_ATTRIBUTE);
        booleanValue = PreferenceTransformerHelper.getBoolean(customAttr, ENABLED_PROPERTY_KEY,
                                                              penalizerConfigurationItem.isPenalizableAttributesPenalizationEnabled());
        penalizerConfigurationItem.setPenalizableAttributesPenalizationEnabled(booleanValue);
        // The string value is written only when the key is present; without "val" the item keeps
        // its current attribute value. The enabled flag above is still updated either way.
        if(customAttr.has(VALUE_PROPERTY_KEY))
        {
          final String value = customAttr.get(VALUE_PROPERTY_KEY).getAsString();
          penalizerConfigurationItem.setPenalizableProjectAttributeValue(value);
        }
      }

      {
        // matchFile carries only the enabled flag, matching the single entry getPreferences puts
        // into it.
        final JsonObject noMatchFileAttr = penalties.getAsJsonObject(NO_MATCH_FILE_ATTR);

        booleanValue = PreferenceTransformerHelper.getBoolean(noMatchFileAttr, ENABLED_PROPERTY_KEY,
                                                              penalizerConfigurationItem.isNoMatchFileAttrEnabled());
        penalizerConfigurationItem.setNoMatchFileAttrEnabled(booleanValue);
      }
    }
    
    {
      final JsonObject localTM = penalties.getAsJsonObject(LOCAL_TM);
      booleanValue = PreferenceTransformerHelper.getBoolean(localTM, ENABLED_PROPERTY_KEY,
                                                            penalizerConfigurationItem.isLocalTmPenalizationEnabled());
      penalizerConfigurationItem.setLocalTmPenalizationEnabled(booleanValue);
      intValue = PreferenceTransformerHelper.getInt(localTM, VALUE_PROPERTY_KEY, penalizerConfigurationItem.getLocalTmValue());
      penalizerConfigurationItem.setLocalTmValue(intValue);
    }
    {
      final JsonObject secondaryTM = penalties.getAsJsonObject(SECONDARY_TM);
      booleanValue = PreferenceTransformerHelper.getBoolean(secondaryTM, ENABLED_PROPERTY_KEY,
                                                            penalizerConfigurationItem.isSecondaryTmPenalizationEnabled());
      penalizerConfigurationItem.setSecondaryTmPenalizationEnabled(booleanValue);
      intValue = PreferenceTransformerHelper.getInt(secondaryTM, VALUE_PROPERTY_KEY, penalizerConfigurationItem.getSecondaryTmValue());
      penalizerConfigurationItem.setSecondaryTmValue(intValue);
    }

    {
      final JsonObject remoteTM = penalties.getAsJsonObject(REMOTE_TM);
      booleanValue = PreferenceTransformerHelper.getBoolean(remoteTM, ENABLED_PROPERTY_KEY,
                                                            penalizerConfigurationItem.isRemoteTmPenalizationEnabled());
      penalizerConfigurationItem.setRemoteTmPenalizationEnabled(booleanValue);
      intValue = PreferenceTransformerHelper.getInt(remoteTM, VALUE_PROPERTY_KEY, penalizerConfigurationItem.getRemoteTmValue());
      penalizerConfigurationItem.setRemoteTmValue(intValue);
    }

    {
      final JsonObject machineTrans = penalties.getAsJsonObject(MACHINE_TRANS);
      booleanValue = PreferenceTransformerHelper.getBoolean(machineTrans, ENABLED_PROPERTY_KEY,
                                                            penalizerConfigurationItem.isMtPenalizationEnabled());
      penalizerConfigurationItem.setMtPenalizationEnabled(booleanValue);
      intValue = PreferenceTransformerHelper.getInt(machineTrans, VALUE_PROPERTY_KEY, penalizerConfigurationItem.getMtValue());
      penalizerConfigurationItem.setMtValue(intValue);
    }


    {
      final JsonObject multiTrans = penalties.getAsJsonObject(MULTI_TRANS);
      booleanValue = PreferenceTransformerHelper.getBoolean(multiTrans, ENABLED_PROPERTY_KEY,
                                                            penalizerConfigurationItem.isMultipleTransPenalizationEnabled());
      penalizerConfigurationItem.setMultipleTransPenalizationEnabled(booleanValue);
      intValue = PreferenceTransformerHelper.getInt(multiTrans, VALUE_PROPERTY_KEY, penalizerConfigurationItem.getMultipleTransValue());
      penalizerConfigurationItem.setMultipleTransValue(intValue);
    }

    {
      final JsonObject whiteSpace = penalties.getAsJsonObject(WHITE_SPACE);
      booleanValue = PreferenceTransformerHelper.getBoolean(whiteSpace, ENABLED_PROPERTY_KEY,
                                                            penalizerConfigurationItem.isWhiteSpacePenalizationEnabled());
      penalizerConfigurationItem.setWhiteSpacePenalizationEnabled(booleanValue);
      // whiteSpace reads its value as a double while its min and max stay ints; the same split
      // applies to nonLiteral and tag below.
      doubleValue = PreferenceTransformerHelper.getDouble(whiteSpace, VALUE_PROPERTY_KEY, penalizerConfigurationItem.getWhiteSpaceValue());
      penalizerConfigurationItem.setWhiteSpaceValue(doubleValue);
      intValue =PreferenceTransformerHelper.getInt(whiteSpace, MIN_VALUE, penalizerConfigurationItem.getWhiteSpaceMinValue());
      penalizerConfigurationItem.setWhiteSpaceMinValue(intValue);
      intValue = PreferenceTransformerHelper.getInt(whiteSpace, MAX_VALUE, penalizerConfigurationItem.getWhiteSpaceMaxValue());
      penalizerConfigurationItem.setWhiteSpaceMaxValue(intValue);
    }
    
    {
      final JsonObject nonLiteral = penalties.getAsJsonObject(NON_LITERAL);
      booleanValue = PreferenceTransformerHelper.getBoolean(nonLiteral, ENABLED_PROPERTY_KEY,
                                                            penalizerConfigurationItem.isNonLiteralPenalizationEnabled());
      penalizerConfigurationItem.setNonLiteralPenalizationEnabled(booleanValue);
      doubleValue = PreferenceTransformerHelper.getDouble(nonLiteral, VALUE_PROPERTY_KEY, penalizerConfigurationItem.getNonLiteralValue());
      penalizerConfigurationItem.setNonLiteralValue(doubleValue);
      intValue = PreferenceTransformerHelper.getInt(nonLiteral, MIN_VALUE, penalizerConfigurationItem.getNonLiteralMinValue());
      penalizerConfigurationItem.setNonLiteralMinValue(intValue);
      intValue = PreferenceTransformerHelper.getInt(nonLiteral, MAX_VALUE, penalizerConfigurationItem.getNonLiteralMaxValue());
      penalizerConfigurationItem.setNonLiteralMaxValue(intValue);
    }
    
    {
      // The public and private TU groups use plain int values and no range, like the TM and
      // machine-translation groups above.
      final JsonObject pubTU = penalties.getAsJsonObject(PUB_TU);
      booleanValue = PreferenceTransformerHelper.getBoolean(pubTU, ENABLED_PROPERTY_KEY,
                                                            penalizerConfigurationItem.isPublicTuPenalizationEnabled());
      penalizerConfigurationItem.setPublicTuPenalizationEnabled(booleanValue);
      intValue = PreferenceTransformerHelper.getInt(pubTU, VALUE_PROPERTY_KEY, penalizerConfigurationItem.getPublicTuValue());
      penalizerConfigurationItem.setPublicTuValue(intValue);
    }
    
    {
      final JsonObject pvtTU = penalties.getAsJsonObject(PVT_TU);
      booleanValue = PreferenceTransformerHelper.getBoolean(pvtTU, ENABLED_PROPERTY_KEY,
                                                            penalizerConfigurationItem.isPrivateTuPenalizationEnabled());
      penalizerConfigurationItem.setPrivateTuPenalizationEnabled(booleanValue);
      intValue = PreferenceTransformerHelper.getInt(pvtTU, VALUE_PROPERTY_KEY, penalizerConfigurationItem.getPrivateTuValue());
      penalizerConfigurationItem.setPrivateTuValue(intValue);
    }
    
    {
      final JsonObject tag = penalties.getAsJsonObject(TAG);
      booleanValue = PreferenceTransformerHelper.getBoolean(tag, ENABLED_PROPERTY_KEY,
                                                            penalizerConfigurationItem.isTagPenalizationEnabled());
      penalizerConfigurationItem.setTagPenalizationEnabled(booleanValue);
      // Tag is the last group handled; there is no cross-check here that min is not greater than
      // max.
      doubleValue = PreferenceTransformerHelper.getDouble(tag, VALUE_PROPERTY_KEY, penalizerConfigurationItem.getTagValue());
      penalizerConfigurationItem.setTagValue(doubleValue);
      intValue = PreferenceTransformerHelper.getInt(tag, MIN_VALUE, penalizerConfigurationItem.getTagMinValue());
      penalizerConfigurationItem.setTagMinValue(intValue);
      intValue = PreferenceTransformerHelper.getInt(tag, MAX_VALUE, penalizerConfigurationItem.getTagMaxValue());
      penalizerConfigurationItem.setTagMaxValue(intValue);
    }
  }
}
