/*
 * Holds mistranslation rule sets keyed by LocalePair; the getter returns the live mutable map, so
 * callers fill it directly.
 */
package org.brarimex.editor.transcheck.mistranslated;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.LocalePair;

public class MistranslationConfig {
  private final Map<LocalePair, MistranslationRules> _rulesPerLocaleDirection =
      new HashMap<>();

  public Map<LocalePair, MistranslationRules> getRulesPerLocaleDirection() {
    return _rulesPerLocaleDirection;
  }
}
