/*
 * Selects which content variant CopySourceService.getTranslatableContent builds.
 */
package org.brarimex.editor.xliff.services;

public enum CopySourceServiceType {
    PLAC,
    TEXT,
    TEXT_PLAC,
    TEXT_PLAC_TERM_INCL,
    TEXT_PLAC_TERM_REPL,
    TEXT_TERM_INCL,
    TEXT_TERM_REPL
}
