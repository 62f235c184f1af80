/*
 * Converts the edited-exact check's properties to and from the UI's representation. convert writes
 * {"editedExact": {"checked": enabled}}. Only while DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2 is
 * set does it add a "properties" map with "diffHighlightOption", a UI string from
 * DifferenceHighlightUIEnumParser. updateProperties honours the same switch, so turning it off
 * limits both directions to the enabled flag. Parser failures are logged inside the private
 * helpers instead of propagating.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.transcheck.services.config.properties.EditedExactTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckPropertiesDiffHighlightOption;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditedExactTranscheckTestUIConverter extends TranscheckTestUIConverter {
  private static final Logger LOG = LoggerFactory.getLogger(EditedExactTranscheckTestUIConverter.class);

  protected static final String DIFF_HIGHLIGHT_OPTION = "diffHighlightOption"; //$NON-NLS-1$

  protected static final String EDITED_EXACT_CHECK = "editedExact"; //$NON-NLS-1$

  /**
   * Created with the converter and never replaced; the public getter exposes this same instance.
   */
  private DifferenceHighlightUIEnumParser _diffHighlightUIEnumParser = new DifferenceHighlightUIEnumParser();

  @Override
  public Map<String, Object> convert(TranscheckTestProperties properties) {
    EditedExactTranscheckProperties property = (EditedExactTranscheckProperties) properties;

    Map<String, Object> convertedProperty = new HashMap<String, Object>();
    convertedProperty.put(EDITED_EXACT_CHECK, convertTranscheckOptions(property));

    return convertedProperty;
  }

  @Override
  public String getCheckName() {
    return EDITED_EXACT_CHECK;
  }

  public DifferenceHighlightUIEnumParser getDiffHighlightUIEnumParser() {
    return _diffHighlightUIEnumParser;
  }

  @Override
  public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
    EditedExactTranscheckProperties property = (EditedExactTranscheckProperties) properties;
    updateEnabled(json, property);
    // Without the switch, the stored highlight option is left untouched, even if the JSON carries
    // a "diffHighlightOption" key.
    if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
      // Trace: a current WORDS_BASED becomes the default "diffWords". A JSON value of
      // "diffCharacters" parses to CHARACTERS_BASED. A value the parser rejects is logged, and
      // null is stored.
      property.setEditedExactDiffHighlightOption(parseToTranscheckDiffHiglightOption(
          getStringFromProperties(json, DIFF_HIGHLIGHT_OPTION, parseDiffHighlightOptionToString(property.getEditedExactDiffHighlightOption()))));
    }
  }

  private Map<String, Object> convertPropertiesValues(EditedExactTranscheckProperties property) {
    Map<String, Object> propertiesValue = new HashMap<String, Object>();
    propertiesValue.put(DIFF_HIGHLIGHT_OPTION,
        convertSingleProperty(parseDiffHighlightOptionToString(property.getEditedExactDiffHighlightOption())));
    return propertiesValue;
  }

  private Map<String, Object> convertTranscheckOptions(EditedExactTranscheckProperties property) {
    Map<String, Object> testPropertyOptions = new HashMap<String, Object>();
    testPropertyOptions.put("checked", property.isEnabled()); //$NON-NLS-1$
    if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
      testPropertyOptions.put("properties", convertPropertiesValues(property)); //$NON-NLS-1$
    }
    return testPropertyOptions;
  }

  private String parseDiffHighlightOptionToString(TranscheckPropertiesDiffHighlightOption diffHighlightOption) {
    // Stays empty if the parser throws, for example on a null option. The UI map and the lookup
    // default then get "" instead of an exception.
    String option = ""; //$NON-NLS-1$
    try {
      option = getDiffHighlightUIEnumParser().parse(diffHighlightOption);
    } catch (EnumParserException e) {
      LOG.error(e.getMessage(), e);
    }
    return option;
  }

  private TranscheckPropertiesDiffHighlightOption parseToTranscheckDiffHiglightOption(String string) {
    // Null is returned when the parser throws, for example for "" or an unknown name, and the
    // caller stores it as is.
    TranscheckPropertiesDiffHighlightOption option = null;
    try {
      option = getDiffHighlightUIEnumParser().parse(string);
    } catch (EnumParserException e) {
      LOG.error(e.getMessage(), e);
    }
    return option;
  }
}
