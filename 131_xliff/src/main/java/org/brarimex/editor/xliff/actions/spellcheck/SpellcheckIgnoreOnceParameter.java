/*
 * Parameter for the ignore-once action; all its fields come from the shared partial-spellcheck
 * parameter.
 */
package org.brarimex.editor.xliff.actions.spellcheck;

import org.brarimex.editor.xliff.spellcheck.AbstractPartialSpellcheckParameter;

public class SpellcheckIgnoreOnceParameter extends AbstractPartialSpellcheckParameter {

    public SpellcheckIgnoreOnceParameter() {

    }
}
