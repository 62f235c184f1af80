/*
 * Holds the user's choices for a transcheck-all run: the "don't warn me anymore" tick, whether
 * spellcheck should skip languages that lack a dictionary, and whether the request comes back from
 * the transcheck-all warning dialog. The action reads these flags to decide its path.
 */
package org.brarimex.editor.xliff.actions.transcheck;

import org.brarimex.editor.xliff.actions.IterationActionParameter;
import org.brarimex.editor.xliff.spellcheck.MissingSpellcheckDictionaryParameter;

public class TranscheckAllParameter extends IterationActionParameter implements MissingSpellcheckDictionaryParameter {

    /**
     * When true, the action turns off the transcheck-all warning in the application's warnings
     * configuration before it runs.
     */
    private boolean _dontWarnMeAnymoreChecked;

    private boolean _skipMissingDictionaries;

    /**
     * True when the request is the answer from the warning dialog; the action then runs directly
     * and does not show that dialog again.
     */
    private boolean _transcheckAllWarningDialogActive;

    public boolean isDontWarnMeAnymoreChecked() {
        return _dontWarnMeAnymoreChecked;
    }

    @Override
    public boolean isSkipMissingDictionaries() {
        return _skipMissingDictionaries;
    }

    public boolean isTranscheckAllWarningDialogActive() {
        return _transcheckAllWarningDialogActive;
    }

    public void setDontWarnMeAnymoreChecked(boolean dontWarnMeAnymoreChecked) {
        _dontWarnMeAnymoreChecked = dontWarnMeAnymoreChecked;
    }

    /**
     * If set to <code>true</code> when missing dictionary for document's
     * language, creating spellcheck process will be skipped
     *
     * @param skipMissingDictionaries
     *            boolean to skip
     */
    @Override
    public void setSkipMissingDictionaries(boolean skipMissingDictionaries) {
        _skipMissingDictionaries = skipMissingDictionaries;
    }

    public void setTranscheckAllWarningDialogActive(boolean transcheckAllWarningDialogActive) {
        _transcheckAllWarningDialogActive = transcheckAllWarningDialogActive;
    }

}
