/*
 * Holds the string settings key that names the mistranslation rule file; the private constructor
 * keeps the class from being instantiated.
 */
package org.brarimex.editor.mastersettings.constants;

import org.brarimex.editor.mastersettings.model.StringSettingsKey;

public class MistranslationRuleFileConfig {
  public static final StringSettingsKey MISTRANSLATION_RULE_FILE_PROPERTY = new StringSettingsKey(
    "mistranslation.rule.file");

  private MistranslationRuleFileConfig() {
  }
}
