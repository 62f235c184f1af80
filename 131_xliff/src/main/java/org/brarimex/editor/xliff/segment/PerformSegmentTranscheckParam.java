/*
 * Request parameter for the segment transcheck, holding a single flag that makes the controller
 * disable the spelling test.
 */
package org.brarimex.editor.xliff.segment;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;
import org.brarimex.editor.xliff.spellcheck.MissingSpellcheckDictionaryParameter;

public class PerformSegmentTranscheckParam extends
	AbstactXliffSegmentControllerParameters implements
	MissingSpellcheckDictionaryParameter {

    /**
     * Defaults to false, so missing dictionaries are checked unless the flag is set.
     */
    private boolean _skipMissingDictionaries;

    @Override
    public boolean isSkipMissingDictionaries() {
	return _skipMissingDictionaries;
    }

    @Override
    public void setSkipMissingDictionaries(boolean skipMissingDictionaries) {
	this._skipMissingDictionaries = skipMissingDictionaries;
    }

}
