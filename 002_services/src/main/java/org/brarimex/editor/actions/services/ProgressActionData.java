/*
 * Abstract per-action context for an action that reports progress. It fixes an ExecutionFlow and
 * SequencerData at construction. The action parameter, process monitor, process item, process key
 * and delayed progress bar flag are filled in afterward through setters. Only subclasses can
 * construct it, and every field except the two final ones may still be null when read.
 */
package org.brarimex.editor.actions.services;

import org.brarimex.editor.commons.process.ProcessMonitor;

public abstract class ProgressActionData {

	private AbstractProgressActionParameter _actionParam;

	private boolean _delayedProgressBar;

	private final ExecutionFlow _executionFlow;

	private ProcessMonitor _monitor;

	/**
	 * The item and its key have separate setters; this class does not check that the key refers to
	 * this item.
	 */
	private ProcessItem _processItem;

	private String _processKey;

	private final SequencerData _sequencerData;

	/**
	 * Neither argument is null-checked; the getters return exactly what was passed.
	 */
	protected ProgressActionData(ExecutionFlow executionFlow,
			SequencerData sequencerData) {
		_executionFlow = executionFlow;
		_sequencerData = sequencerData;
	}

	public AbstractProgressActionParameter getActionParam() {
		return _actionParam;
	}

	public ProcessMonitor getMonitor() {
		return _monitor;
	}

	public ProcessItem getProcessItem() {
		return _processItem;
	}

	public String getProcessKey() {
		return _processKey;
	}

	public ExecutionFlow getExecutionFlow() {
		return _executionFlow;
	}

	public SequencerData getSequencerData() {
		return _sequencerData;
	}

	public boolean isDelayedProgressBar() {
		return _delayedProgressBar;
	}

	public void setActionParam(AbstractProgressActionParameter actionParam) {
		_actionParam = actionParam;
	}

	public void setDelayedProgressBar(boolean delayedProgressBar) {
		_delayedProgressBar = delayedProgressBar;
	}

	public void setMonitor(ProcessMonitor monitor) {
		_monitor = monitor;
	}

	public void setProcessItem(ProcessItem processItem) {
		_processItem = processItem;
	}

	public void setProcessKey(String processKey) {
		_processKey = processKey;
	}
}
