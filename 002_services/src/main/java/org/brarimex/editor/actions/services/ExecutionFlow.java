/*
 * Two flags steering an action run: ignore, and pending, which is read only inverted through
 * isJobDone.
 */
package org.brarimex.editor.actions.services;

public class ExecutionFlow {

	private boolean _ignore;

	private boolean _pending;

	public boolean isIgnore() {
		return _ignore;
	}

	/**
	 * True unless setPending(true) was called, since pending starts false.
	 */
	public boolean isJobDone() {
		return !isPending();
	}

	public void setIgnore(boolean ignore) {
		_ignore = ignore;
	}

	public void setPending(boolean pending) {
		_pending = pending;
	}

	private boolean isPending() {
		return _pending;
	}
}
