package org.brarimex.editor.xliff.actions;

/**
 * Carries the lock request together with the state of the confirmation round trip.
 */
public class LockAllSegmentsParameter extends IterationActionParameter {

	/**
	 * Set to true only by the Yes answer in the dialog preprocessor; false on the first call.
	 */
	private boolean _continueFurtherProcess;
	private boolean _doNotWarnAgain;
	/**
	 * True locks segments, false unlocks them.
	 */
	private boolean _lockSegments;

	/**
	 * @return the continueFurtherProcess
	 */
	public boolean isContinueFurtherProcess() {
		return _continueFurtherProcess;
	}

	/**
	 * @return the doNotWarnAgain
	 */
	public boolean isDoNotWarnAgain() {
		return _doNotWarnAgain;
	}

	/**
	 * @return the lockSegments
	 */
	public boolean isLockSegments() {
		return _lockSegments;
	}

	/**
	 * @param continueFurtherProcess
	 *            the continueFurtherProcess to set
	 */
	public void setContinueFurtherProcess(boolean continueFurtherProcess) {
		_continueFurtherProcess = continueFurtherProcess;
	}

	/**
	 * @param doNotWarnAgain
	 *            the doNotWarnAgain to set
	 */
	public void setDoNotWarnAgain(boolean doNotWarnAgain) {
		_doNotWarnAgain = doNotWarnAgain;
	}

	/**
	 * @param lockSegments
	 *            the lockSegments to set
	 */
	public void setLockSegments(boolean lockSegments) {
		_lockSegments = lockSegments;
	}

}
