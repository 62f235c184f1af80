/*
 * Wraps a mutable list of MistranslationRule; getRules returns the list itself, so callers add
 * rules to it directly.
 */
package org.brarimex.editor.transcheck.mistranslated;

import java.util.ArrayList;
import java.util.List;

public class MistranslationRules {

  private final List<MistranslationRule> _rules = new ArrayList<>();

  public List<MistranslationRule> getRules() {
    return _rules;
  }
}
