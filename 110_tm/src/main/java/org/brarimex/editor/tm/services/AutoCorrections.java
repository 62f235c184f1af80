/*
 * Holds an enabled flag and a map from replacement keys to Boolean values, readable only through
 * getters; both are fixed at construction because the setters are private.
 */
package org.brarimex.editor.tm.services;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AutoCorrections {
  private boolean _enabled;
  private Map<String, Boolean> _replacemens;

  /**
   * Starts disabled with an empty HashMap, so getKeys returns an empty set.
   */
  public AutoCorrections() {
    _replacemens = new HashMap<String, Boolean>();
  }

  public AutoCorrections(boolean enabled, Map<String, Boolean> replacemens) {
    setEnabled(enabled);
    setReplacemens(replacemens);
  }

  public Set<String> getKeys() {
    return getReplacemens().keySet();
  }

  public Map<String, Boolean> getReplacemens() {
    return _replacemens;
  }

  /**
   * Returns null when the key is absent from the map.
   */
  public Boolean getReplacementValue(String replacement) {
    return getReplacemens().get(replacement);
  }

  public boolean isEnabled() {
    return _enabled;
  }

  private void setEnabled(boolean enabled) {
    _enabled = enabled;
  }

  private void setReplacemens(Map<String, Boolean> replacemens) {
    _replacemens = replacemens;
  }
}
