/*
 * Builds a new ProgressBarExecutionQueue on every call, so progress bars never share queue state.
 */
package org.brarimex.editor.actions.progressbar;

public class ProgressBarExecutionQueueCreatorImpl implements ProgressBarExecutionQueueCreator {

	@Override
	public ProgressBarExecutionQueue createProgressBarExecutionQueue() {
		return new ProgressBarExecutionQueue();
	}
}
