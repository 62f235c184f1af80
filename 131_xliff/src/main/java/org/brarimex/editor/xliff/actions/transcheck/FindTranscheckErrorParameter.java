/*
 * Parameter of the find-transcheck-error action. It adds the search direction, where "PREVIOUS"
 * means upward, and a flag set once the user agreed to continue from the document's other end.
 */
package org.brarimex.editor.xliff.actions.transcheck;

import org.brarimex.editor.xliff.actions.IterationActionParameter;
import org.brarimex.editor.xliff.spellcheck.MissingSpellcheckDictionaryParameter;

public class FindTranscheckErrorParameter extends IterationActionParameter implements MissingSpellcheckDictionaryParameter {

    private boolean _endOfDocReached;

    /**
     * This flag is set through MissingSpellcheckDictionaryParameter; when true, longProcess
     * disables the spelling test.
     */
    private boolean _skipMissingDictionaries;

    private String _transcheckDirection;

    public String getTranscheckDirection() {
        return _transcheckDirection;
    }

    public boolean isEndOfDocReached() {
        return _endOfDocReached;
    }

	@Override
    public boolean isSkipMissingDictionaries() {
        return _skipMissingDictionaries;
    }

    public void setEndOfDocReached(boolean endOfDocReached) {
        _endOfDocReached = endOfDocReached;
    }

	@Override
    public void setSkipMissingDictionaries(boolean skipMissingDictionaries) {
        _skipMissingDictionaries = skipMissingDictionaries;
    }

    public void setTranscheckDirection(String transcheckDirection) {
        _transcheckDirection = transcheckDirection;
    }
}
