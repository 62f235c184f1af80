/*
 * Two choices for difference highlighting: character-based or word-based.
 */
package org.brarimex.editor.preferences.services.items;

public enum DifferenceHighlightOption {

	CHARACTERS_BASED, WORDS_BASED;
}
