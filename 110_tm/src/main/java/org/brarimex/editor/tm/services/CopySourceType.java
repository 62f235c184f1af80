/*
 * Enumerates six copy-source variants; the constants carry no fields or behaviour.
 */
package org.brarimex.editor.tm.services;

public enum CopySourceType {
  TEXT, TEXT_PLAC, TEXT_PLAC_TERM_INCL, TEXT_PLAC_TERM_REPL, TEXT_TERM_INCL, TEXT_TERM_REPL
}
