/*
 * Contract for producing a ProgressBarExecutionQueue on each call.
 */
package org.brarimex.editor.actions.progressbar;

public interface ProgressBarExecutionQueueCretor {

	public ProgressBarExecutionQueue createProgressBarExecutionQueue();

}
