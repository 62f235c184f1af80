/*
 * Holds the word the ignore-all action must skip; the restart and new-operation flags come from
 * the superclass.
 */
package org.brarimex.editor.xliff.actions.spellcheck;

import org.brarimex.editor.xliff.spellcheck.AbstractPartialSpellcheckParameter;

/**
 * <i>SpellcheckIgnoreAllParameter</i> presents <i>SpellcheckIgnoreAll</i> action parameter.
 */
public class SpellcheckIgnoreAllParameter extends AbstractPartialSpellcheckParameter {

    private String _ignoredWord;

    public String getIgnoredWord() {
        return _ignoredWord;
    }

    public void setIgnoredWord(String ignoredWord) {
        _ignoredWord = ignoredWord;
    }
}
