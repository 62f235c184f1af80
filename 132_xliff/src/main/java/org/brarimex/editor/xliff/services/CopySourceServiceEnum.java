/*
 * Declares seven plain enum constants that carry no fields or methods.
 */
package org.brarimex.editor.xliff.services;

public enum CopySourceServiceEnum {

	PLAC, TEXT, TEXT_PLAC, TEXT_PLAC_TERM_INCL, TEXT_PLAC_TERM_REPL, TEXT_TERM_INCL,
	TEXT_TERM_REPL;
}
