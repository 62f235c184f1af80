/*
 * Spellcheck parameter with a restarted flag, false by default, which EndOfDocumentPreprocessor
 * sets when the YES button is pressed.
 */
package org.brarimex.editor.xliff.spellcheck;

public class AbstractPartialSpellcheckParameter extends AbstractSpellcheckParameter {

    private boolean _restarted;

    public boolean isRestarted() {
        return _restarted;
    }

    public void setRestarted(boolean restarted) {
        _restarted = restarted;
    }
}
