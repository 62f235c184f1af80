/*
 * Checks that the add-to-dictionary controller refuses a parameter without a usable word or
 * document id. It calls internalHandle directly and compares the ControllerServiceException
 * message with the controller's message constants.
 */
package org.brarimex.editor.xliff.desktop.spellcheck.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.junit.jupiter.api.Test;

/**
 * Adding to the dictionary needs a word that is not blank and a document id.
 */
class SpellcheckContextMenuAddToDictionaryControllerTest {

	/**
	 * Builds a parameter with only the word and document id set, runs internalHandle and returns
	 * the exception's message. The test fails here if no ControllerServiceException is thrown.
	 */
	private static String refusal(String word, String docId) {
		SpellcheckContextMenuAddToDictionaryParameter param = new SpellcheckContextMenuAddToDictionaryParameter();
		param.setSelectedMisspelledWord(word);
		param.setDocId(docId);
		return assertThrows(ControllerServiceException.class,
				() -> new SpellcheckContextMenuAddToDictionaryController().internalHandle(param)).getMessage();
	}

	@Test
	void refusesBlankWordOrMissingDocument() {
		assertEquals(SpellcheckContextMenuAddToDictionaryController.EMPTY_SELECTED_MISSPELLED_WORD, refusal(null, "d1"));
		// A word of only whitespace is refused like a null one, so the check is for blank text and
		// not only for empty text.
		assertEquals(SpellcheckContextMenuAddToDictionaryController.EMPTY_SELECTED_MISSPELLED_WORD, refusal(" \t", "d1"));
		// The word is valid here, so the refusal can only come from the empty document id.
		assertEquals(SpellcheckContextMenuAddToDictionaryController.EMPTY_DOC_ID, refusal("Wort", ""));
	}
}
