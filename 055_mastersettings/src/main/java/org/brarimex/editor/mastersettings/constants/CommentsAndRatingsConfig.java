/*
 * Holds one boolean settings key, cnr.mandatory.comments, as a shared constant; the private
 * constructor prevents instantiation.
 */
package org.brarimex.editor.mastersettings.constants;

import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;

public class CommentsAndRatingsConfig {

  public static final BooleanSettingsKey MANDATORY_COMMENTS = new BooleanSettingsKey(
      "cnr.mandatory.comments");

  private CommentsAndRatingsConfig() {
  }
}
