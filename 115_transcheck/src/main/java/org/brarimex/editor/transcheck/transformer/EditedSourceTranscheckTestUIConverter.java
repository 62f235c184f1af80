/*
 * Converts edited-source check settings into the nested map the UI reads, and writes UI JSON back
 * into them. convert nests convertTranscheckOptions under "editedSource", and that method adds
 * convertPropertiesValues; updateProperties reads values back through the base-class helpers. The
 * diff-highlight option crosses between enum and string through the per-instance
 * DifferenceHighlightUIEnumParser. Both directions touch that option only while
 * DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2 is true.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.transcheck.services.config.properties.EditedSourceTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckPropertiesDiffHighlightOption;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditedSourceTranscheckTestUIConverter extends TranscheckTestUIConverter {

  private static final Logger LOG = LoggerFactory.getLogger(EditedSourceTranscheckTestUIConverter.class);

  /**
   * Key of the diff-highlight option in both the outgoing properties map and the incoming JSON.
   */
  protected static final String DIFF_HIGHLIGHT_OPTION = "diffHighlightOption";

  protected static final String EDITED_SOURCE_CHECK = "editedSource";

  /**
   * The private parse helpers reach this parser through the public getter, so a subclass
   * overriding getDiffHighlightUIEnumParser changes which parser they use.
   */
  private DifferenceHighlightUIEnumParser _diffHighlightUIEnumParser = new DifferenceHighlightUIEnumParser();

  @Override
  public Map<String, Object> convert(TranscheckTestProperties properties) {
    // The cast throws ClassCastException if a properties object from another check is passed in.
    EditedSourceTranscheckProperties property = (EditedSourceTranscheckProperties) properties;

    Map<String, Object> convertedProperty = new HashMap<>();
    convertedProperty.put(EDITED_SOURCE_CHECK, convertTranscheckOptions(property));
    return convertedProperty;
  }

  @Override
  public String getCheckName() {
    return EDITED_SOURCE_CHECK;
  }

  public DifferenceHighlightUIEnumParser getDiffHighlightUIEnumParser() {
    return _diffHighlightUIEnumParser;
  }

  @Override
  public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
    EditedSourceTranscheckProperties property = (EditedSourceTranscheckProperties) properties;

    updateEnabled(json, property);
    // With the switch off, only the enabled flag changes and the stored option stays as it is.
    if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
      // The current option is turned into a string and handed, with the JSON, to
      // getStringFromProperties; the returned string is parsed back to the enum, and a parse
      // failure is logged and stores null.
      property.setEditedSourceDiffHighlightOption(parseToTranscheckDiffHiglightOption(getStringFromProperties(json,
                                                                                                              DIFF_HIGHLIGHT_OPTION,
                                                                                                              parseDiffHighlightOptionToString(property
                                                                                                                                               .getEditedSourceDiffHighlightOption()))));
    }
  }

  private Map<String, Object> convertPropertiesValues(EditedSourceTranscheckProperties property) {
    Map<String, Object> propertiesValue = new HashMap<>();

    propertiesValue.put(DIFF_HIGHLIGHT_OPTION,
                        convertSingleProperty(parseDiffHighlightOptionToString(property.getEditedSourceDiffHighlightOption())));

    return propertiesValue;
  }

  private Map<String, Object> convertTranscheckOptions(EditedSourceTranscheckProperties property) {
    Map<String, Object> testPropertyOptions = new HashMap<>();
    testPropertyOptions.put("checked", property.isEnabled());
    // With the switch off, the output holds only the flag, e.g. {"checked": true}.
    if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
      testPropertyOptions.put("properties", convertPropertiesValues(property));
    }
    return testPropertyOptions;
  }

  private String parseDiffHighlightOptionToString(TranscheckPropertiesDiffHighlightOption diffHighlightOption) {
    // This empty string is returned when the parser throws; the exception is logged, not rethrown.
    String option = "";
    try {
      option = getDiffHighlightUIEnumParser().parse(diffHighlightOption);
    } catch (EnumParserException e) {
      LOG.error(e.getMessage(), e);
    }

    return option;
  }

  private TranscheckPropertiesDiffHighlightOption parseToTranscheckDiffHiglightOption(String string) {
    // Stays null when the string cannot be parsed; the EnumParserException is only logged.
    TranscheckPropertiesDiffHighlightOption option = null;
    try {
      option = getDiffHighlightUIEnumParser().parse(string);
    } catch (EnumParserException e) {
      LOG.error(e.getMessage(), e);
    }
    return option;
  }

}
