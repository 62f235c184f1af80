/*
 * Carries the inputs of a terminology highlight-all action: the document id, an index ordinal, the
 * pressed state and two flags.
 */
package org.brarimex.editor.xliff.glossary;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class TerminologyHighlightAllParameter extends AbstractXliffActionParameter {

    /**
     * The boxed Boolean and Integer fields stay null until set, so readers must handle an unset
     * value as well as true, false or a number.
     */
    private Boolean _calledFromExecutor;
    private String _docId;
    private Integer _indexOrdinal;
    private Boolean _pressed;
    /**
     * A primitive flag, so it defaults to false when never set.
     */
    private boolean _userConfirmedTermHighlightAllUpdate;

    public Boolean getCalledFromExecutor() {

        return _calledFromExecutor;
    }

    public String getDocId() {
        return _docId;
    }

    /**
     * Returns null when no ordinal was set; unboxing that value directly would throw a
     * NullPointerException.
     */
    public Integer getIndexOrdinal() {
        return _indexOrdinal;
    }

    public Boolean getPressed() {
        return _pressed;
    }

    public boolean isUserConfirmedTermHighlightAllUpdate() {
        return _userConfirmedTermHighlightAllUpdate;
    }

    public void setCalledFromExecutor(final Boolean calledFromExecutor) {
        this._calledFromExecutor = calledFromExecutor;
    }

    public void setDocId(final String docId) {
        this._docId = docId;
    }

    public void setIndexOrdinal(final Integer indexOrdinal) {
        this._indexOrdinal = indexOrdinal;
    }

    public void setPressed(final Boolean pressed) {
        this._pressed = pressed;
    }

    public void setUserConfirmedTermHighlightAllUpdate(final boolean userConfirmedTermHighlightAllUpdate) {
        this._userConfirmedTermHighlightAllUpdate = userConfirmedTermHighlightAllUpdate;
    }
}
