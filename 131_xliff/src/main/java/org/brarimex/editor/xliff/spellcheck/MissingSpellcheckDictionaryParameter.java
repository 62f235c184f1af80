/*
 * Flag that lets processing continue without missing spellcheck dictionaries.
 */
package org.brarimex.editor.xliff.spellcheck;

public interface MissingSpellcheckDictionaryParameter {

	boolean isSkipMissingDictionaries();

	void setSkipMissingDictionaries(boolean skipMissingDictionaries);
}
