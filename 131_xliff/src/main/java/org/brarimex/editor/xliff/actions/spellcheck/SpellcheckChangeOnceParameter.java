/*
 * Carries a change-once request: the replacements to apply, each with text, offset and length, and
 * a flag set when the user typed the replacement, which makes the action clear the segment's
 * ignored misspells.
 */
package org.brarimex.editor.xliff.actions.spellcheck;

import org.brarimex.editor.xliff.spellcheck.AbstractPartialSpellcheckParameter;

public class SpellcheckChangeOnceParameter extends AbstractPartialSpellcheckParameter {

    private MisspelledWordReplacingData[] _misspelledWordReplacements;
    private boolean _typedReplacement;

    public MisspelledWordReplacingData[] getMisspelledWordReplacements() {
        return _misspelledWordReplacements;
    }

    public boolean isTypedReplacement() {
        return _typedReplacement;
    }

    public void setMisspelledWordReplacements(MisspelledWordReplacingData[] misspelledWordReplacements) {
        _misspelledWordReplacements = misspelledWordReplacements;
    }

    public void setTypedReplacement(boolean typedReplacement) {
        _typedReplacement = typedReplacement;
    }
}
