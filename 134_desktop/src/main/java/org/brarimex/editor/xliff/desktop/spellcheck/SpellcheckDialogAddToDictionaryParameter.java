/*
 * Request data for the add-to-dictionary action, adding the chosen misspelled word to the document
 * id and restart flag read through the inherited parameter type.
 */
package org.brarimex.editor.xliff.desktop.spellcheck;

import org.brarimex.editor.xliff.spellcheck.AbstractPartialSpellcheckParameter;

public class SpellcheckDialogAddToDictionaryParameter extends AbstractPartialSpellcheckParameter {
	private String _selectedMisspelledWord;

	public String getSelectedMisspelledWord() {
		return this._selectedMisspelledWord;
	}
	
	public void setSelectedMisspelledWord(String selectedMisspelledWord) {
		this._selectedMisspelledWord = selectedMisspelledWord;
	}
}
