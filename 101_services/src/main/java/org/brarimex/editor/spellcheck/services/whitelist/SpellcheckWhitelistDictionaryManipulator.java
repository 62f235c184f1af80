/*
 * Declares the operations for adding words to a whitelist dictionary and checking a word against
 * it.
 */
package org.brarimex.editor.spellcheck.services.whitelist;

public interface SpellcheckWhitelistDictionaryManipulator {

    boolean addToDictionary(String word);

    boolean containsMisspelledWord(String word);
}
