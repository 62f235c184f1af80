/*
 * Exposes the boolean settings key for the dialog idempotence flag as a constant in a class that
 * cannot be instantiated.
 */
package org.brarimex.editor.mastersettings.constants;

import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;

public class DialogConfig {
  public static final BooleanSettingsKey DIALOG_IDEMPOTENCE_FLAG = new BooleanSettingsKey(
      "dialog.idempotence.enabled");

  private DialogConfig() {
  }
}
