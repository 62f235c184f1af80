/*
 * Plain mutable bean describing one reported error by type, explanation and cause, with a flag for
 * whether it is ignored.
 */
package org.brarimex.editor.transcheck.services;

public class TranscheckError {

    private String _type;

    private String _explanation;

    private String _cause;

    /**
     * Defaults to false, so a new error counts as not ignored until setIgnored(true) is called.
     */
    private boolean _ignored;

    public String getCause() {
        return _cause;
    }

    public String getExplanation() {
        return _explanation;
    }

    public String getType() {
        return _type;
    }

    public boolean isIgnored() {
        return _ignored;
    }

    public void setCause(final String cause) {
        _cause = cause;
    }

    public void setExplanation(final String explanation) {
        _explanation = explanation;
    }

    public void setIgnored(final boolean ignored) {
        _ignored = ignored;
    }

    public void setType(final String type) {
        _type = type;
    }
}
