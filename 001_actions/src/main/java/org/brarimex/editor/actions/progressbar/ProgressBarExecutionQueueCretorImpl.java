/*
 * Default factory that builds a new ProgressBarExecutionQueue with its no-argument constructor on
 * every call.
 */
package org.brarimex.editor.actions.progressbar;

public class ProgressBarExecutionQueueCretorImpl implements ProgressBarExecutionQueueCretor {

	public ProgressBarExecutionQueue createProgressBarExecutionQueue() {
		return new ProgressBarExecutionQueue();
	}

}
