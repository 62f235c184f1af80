/*
 * Flags read by CloseApplicationAction. skipApplicationQuitting makes closeApplication do nothing,
 * and skipForceCloseCheck suppresses the warning dialog. forceClose, which counts only when that
 * check is skipped, makes the action cancel the processes and then close. All three start false.
 */
package org.brarimex.editor.project.application;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class CloseApplicationParameter extends AbstractProgressActionParameter {

	private boolean _skipApplicationQuitting;

	private boolean _forceClose;

	private boolean _skipForceCloseCheck;

	public boolean isForceClose() {
		return _forceClose;
	}

	public boolean isSkipApplicationQuitting() {
		return _skipApplicationQuitting;
	}

	public boolean isSkipForceCloseCheck() {
		return _skipForceCloseCheck;
	}

	public void setForceClose(boolean forceClose) {
		_forceClose = forceClose;
	}

	public void setSkipApplicationQuitting(boolean skipApplicationQuitting) {
		_skipApplicationQuitting = skipApplicationQuitting;
	}

	public void setSkipForceCloseCheck(boolean skipForceCloseCheck) {
		_skipForceCloseCheck = skipForceCloseCheck;
	}
}
