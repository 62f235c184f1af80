/*
 * Parameter type for finding the next misspelled word, adding nothing to its base.
 */
package org.brarimex.editor.xliff.actions.spellcheck;

import org.brarimex.editor.xliff.spellcheck.AbstractPartialSpellcheckParameter;

public class FindMisspelledWordActionParameter
        extends AbstractPartialSpellcheckParameter {
	
}
