package org.brarimex.editor.wui.elements;

/**
 * Translation check issue; only the ignored flag can change after construction.
 */
public class WuiTranscheckError {

    private final String _cause;

    private final String _explanation;

    private boolean _ignored;

    private final String _warning;

    /**
     * Translation check issue
     * 
     * @param warning
     * @param explanation
     * @param cause
     * @param ignored
     */
    public WuiTranscheckError(final String warning, final String explanation, final String cause,
	    final boolean ignored) {
	_explanation = explanation;
	setIgnoredInternal(ignored);
	// Sets the same field a second time with the same value, so the result does not change.
	_ignored = ignored;
	_warning = warning;
	_cause = cause;
    }

    /**
     * @return the cause
     */
    public String getCause() {
	return _cause;
    }

    /**
     * @return the explanation
     */
    public String getExplanation() {
	return _explanation;
    }

    /**
     * @return the warning
     */
    public String getWarning() {
	return _warning;
    }

    /**
     * @return the ignored
     */
    public boolean isIgnored() {
	return _ignored;
    }

    /**
     * @param ignored
     *            the ignored to set
     */
    public void setIgnored(final boolean ignored) {
	setIgnoredInternal(ignored);
    }

    private void setIgnoredInternal(final boolean ignored) {
	_ignored = ignored;
    }

}
