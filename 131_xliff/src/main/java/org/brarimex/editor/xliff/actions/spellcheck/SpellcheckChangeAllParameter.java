/*
 * Parameter for change-all that adds, to the partial-spellcheck parameter, the word to replace
 * (replacing word) and its new text (replacement word); the action rejects either when empty.
 */
package org.brarimex.editor.xliff.actions.spellcheck;

import org.brarimex.editor.xliff.spellcheck.AbstractPartialSpellcheckParameter;

public class SpellcheckChangeAllParameter extends AbstractPartialSpellcheckParameter {

	private String _replacementWord;

	private String _replacingWord;

	public String getReplacementWord() {
		return _replacementWord;
	}

	public String getReplacingWord() {
		return _replacingWord;
	}

	public void setReplacementWord(String replacementWord) {
		_replacementWord = replacementWord;
	}

	public void setReplacingWord(String replacingWord) {
		_replacingWord = replacingWord;
	}
}
