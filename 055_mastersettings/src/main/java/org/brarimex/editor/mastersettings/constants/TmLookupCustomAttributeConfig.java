/*
 * Holds two string settings keys for custom attributes in TM lookup: one for removing an attribute
 * and one for sort order.
 */
package org.brarimex.editor.mastersettings.constants;

import org.brarimex.editor.mastersettings.model.StringSettingsKey;

public class TmLookupCustomAttributeConfig {

  public static final StringSettingsKey REMOVE_CUSTOM_ATTRIBUTE = new StringSettingsKey(
      "remove.custom.attribute.tm.lookup");

  public static final StringSettingsKey SORT_ORDER_CUSTOM_ATTRIBUTE = new StringSettingsKey(
      "sort.order.custom.attribute.tm.lookup");

  /**
   * Throwing here makes even reflective instantiation fail, not just ordinary construction.
   */
  private TmLookupCustomAttributeConfig() {
    throw new IllegalStateException("Utility class");
  }
}
