/*
 * Holds the boolean settings key for skipping XLIFF validation; the private constructor prevents
 * instantiation.
 */
package org.brarimex.editor.mastersettings.constants;

import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;

public class XliffConfig {

  public static final BooleanSettingsKey SKIP_VALIDATION_KEY = new BooleanSettingsKey(
      "xliff.validation.skip");

  private XliffConfig() {
  }
}
