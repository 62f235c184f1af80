/*
 * Holds the boolean key that enables the Tmgr direct view, in a class that cannot be instantiated.
 */
package org.brarimex.editor.mastersettings.constants;

import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;

public class TmgrGlossaryConfig {

  public static final BooleanSettingsKey ENABLE_DIRECT_VIEW = new BooleanSettingsKey(
      "enable.tmgr.direct.view");

  private TmgrGlossaryConfig() {
  }
}
