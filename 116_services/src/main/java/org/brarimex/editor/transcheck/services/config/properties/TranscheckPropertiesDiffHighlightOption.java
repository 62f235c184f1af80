/*
 * Two ways of highlighting a difference: per character or per word.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public enum TranscheckPropertiesDiffHighlightOption {

	CHARACTERS_BASED, WORDS_BASED;

}
