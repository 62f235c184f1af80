/*
 * Gathers boolean settings keys for editor toolbar features in one class that cannot be
 * instantiated. Some keys name an enabling switch and others a disabling one, so each flag's
 * meaning of true must be read from its own name.
 */
package org.brarimex.editor.mastersettings.constants;

import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;

public class EditorToolbarConfig {

  public static final BooleanSettingsKey DISABLE_SOURCE_DOWNLOAD = new BooleanSettingsKey(
      "disable.source.download");

  public static final BooleanSettingsKey ENABLE_EDITOR_RECALCULATE = new BooleanSettingsKey(
      "enable.editor.recalculate");
  
  public static final BooleanSettingsKey ENABLE_FORMATING_ACTIONS = new BooleanSettingsKey(
      "enable.formating.actions");

  public static final BooleanSettingsKey ENABLE_SPLIT_MERGE = new BooleanSettingsKey(
      "enable.segment.split.merge");

  public static final BooleanSettingsKey DISABLE_MARK_ALL_SIGNEDOFF = new BooleanSettingsKey(
      "disable.mark.all.signedoff");

  /**
   * The constant name mentions revert, but the key string is just enable.edit.source.
   */
  public static final BooleanSettingsKey ENABLE_EDIT_REVERT_SOURCE = new BooleanSettingsKey(
      "enable.edit.source");

  private EditorToolbarConfig() {
  }
}
