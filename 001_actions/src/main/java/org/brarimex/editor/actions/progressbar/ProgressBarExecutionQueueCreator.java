/*
 * Supplies new ProgressBarExecutionQueue instances to the code that shows progress bars.
 */
package org.brarimex.editor.actions.progressbar;

public interface ProgressBarExecutionQueueCreator {

	ProgressBarExecutionQueue createProgressBarExecutionQueue();
}
