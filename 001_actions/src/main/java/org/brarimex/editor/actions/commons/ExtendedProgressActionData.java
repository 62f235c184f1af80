/*
 * Extends ProgressActionData with the last progress message, its header, the last percentage and a
 * ProgressBarExecutionQueue, all plain mutable fields with no synchronization.
 */
package org.brarimex.editor.actions.commons;

import org.brarimex.editor.actions.progressbar.ProgressBarExecutionQueue;
import org.brarimex.editor.actions.services.ExecutionFlow;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.SequencerData;

public class ExtendedProgressActionData extends ProgressActionData {

	private String _lastMessage;

	private String _lastMessageHeader;

	/**
	 * Starts at 0 and is stored as given; no range is enforced.
	 */
	private int _lastPercentage;

	private ProgressBarExecutionQueue _progressBar;

	/**
	 * Each instance gets its own new ExecutionFlow and SequencerData, so no two action data
	 * objects share them.
	 */
	public ExtendedProgressActionData() {
		super(new ExecutionFlow(), new SequencerData());
	}

	public String getLastMessage() {
		return _lastMessage;
	}

	public String getLastMessageHeader() {
		return _lastMessageHeader;
	}

	public int getLastPercentage() {
		return _lastPercentage;
	}

	public ProgressBarExecutionQueue getProgressBar() {
		return _progressBar;
	}

	public void setLastMessage(String lastMessage) {
		_lastMessage = lastMessage;
	}

	public void setLastMessageHeader(String lastMessageHeader) {
		_lastMessageHeader = lastMessageHeader;
	}

	public void setLastPercentage(int lastPercentage) {
		_lastPercentage = lastPercentage;
	}

	public void setProgressBar(ProgressBarExecutionQueue progressBar) {
		_progressBar = progressBar;
	}

}
