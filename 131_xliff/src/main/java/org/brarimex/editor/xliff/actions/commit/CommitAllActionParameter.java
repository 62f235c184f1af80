/*
 * Carries the commit-all dialog state on top of the iteration parameter: whether the user has
 * already answered a dialog, whether the commit iteration should be skipped, and whether the
 * current segment should be reopened in the editor.
 */
package org.brarimex.editor.xliff.actions.commit;

import org.brarimex.editor.xliff.actions.IterationActionParameter;

public class CommitAllActionParameter extends IterationActionParameter {

	private boolean _openCurrentSegment;

	private boolean _skipFurtherProcess;
	private boolean _userAnsweredOnMessage;

	public boolean isOpenCurrentSegment() {
		return _openCurrentSegment;
	}

	public boolean isSkipFurtherProcess() {
		return _skipFurtherProcess;
	}

	public boolean isUserAnsweredOnMessage() {
		return _userAnsweredOnMessage;
	}

	public void setOpenCurrentSegment(boolean openCurrentSegment) {
		_openCurrentSegment = openCurrentSegment;
	}

	public void setSkipFurtherProcess(boolean skipFurtherProcess) {
		_skipFurtherProcess = skipFurtherProcess;
	}

	public void setUserAnsweredOnMessage(boolean userAnsweredOnMessage) {
		_userAnsweredOnMessage = userAnsweredOnMessage;
	}
}
