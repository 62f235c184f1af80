/*
 * Fixed set of segment edit states, each tied to the string the UI shows. A static map built at
 * class load turns those strings back into constants.
 */
package org.brarimex.editor.xliff.services.segment;

import java.util.HashMap;
import java.util.Map;

public enum UiSegmentEditStatus {

  ALIGNED("aligned"),
  AUTO_PROPAGATED("autoPropagated"),
  CLIENT_PROVIDED_0("clientProvided0"),
  CLIENT_PROVIDED_100("clientProvided100"),
  CLIENT_PROVIDED_75("clientProvided75"),
  COMMITED("commited"),
  CONTEXT_MATCH("contextMatch"),
  EMPTY("empty"),
  EXACT_MATCH("exactMatch"),
  FUZZY_MATCH("fuzzyMatch"),
  MODIFIED("modified"),
  MT("machineTranslated"),
  NO_MATCH("noMatch");

  // Reverse-lookup map for getting a status from its UI value
  private static final Map<String, UiSegmentEditStatus> map;
  static {
    final UiSegmentEditStatus[] values = UiSegmentEditStatus.values();
    // Sized to the constant count. Each UI value must be unique, because a duplicate would
    // overwrite the earlier constant in the map.
    map = new HashMap<>(values.length);

    for (final UiSegmentEditStatus s : values) {
      map.put(s.getUiValue(), s);
    }
  }

  /**
   * Key order follows HashMap iteration, not declaration order.
   */
  public static Object[] getUIValues() {
    return map.keySet().toArray();
  }

  /**
   * Lookup is exact and case-sensitive. An unknown string, such as "Empty", or null returns null
   * rather than throwing.
   */
  public static UiSegmentEditStatus parseUiValue(String uiValue) {
    return map.get(uiValue);
  }

  private final String _uiValue;

  private UiSegmentEditStatus(String uiValue) {
    this._uiValue = uiValue;
  }

  public String getUiValue() {
    return _uiValue;
  }
}
