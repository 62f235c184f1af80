/*
 * Carries the two request values the add-to-dictionary controller reads: the document id and the
 * chosen misspelled word. Both start null, and the controller checks them before use.
 */
package org.brarimex.editor.xliff.desktop.spellcheck.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class SpellcheckContextMenuAddToDictionaryParameter extends
		AbstractWuiControllerParameter {

	private String _docId;
	private String _selectedMisspelledWord;

	public String getDocId() {
		return _docId;
	}

	public String getSelectedMisspelledWord() {
		return _selectedMisspelledWord;
	}

	public void setDocId(String docId) {
		_docId = docId;
	}

	public void setSelectedMisspelledWord(String selectedMisspelledWord) {
		_selectedMisspelledWord = selectedMisspelledWord;
	}
}
