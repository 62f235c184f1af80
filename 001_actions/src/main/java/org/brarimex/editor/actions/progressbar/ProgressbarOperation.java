/*
 * One progress-bar action, run either directly or on the queue's worker thread.
 */
package org.brarimex.editor.actions.progressbar;

public interface ProgressbarOperation {

	void execute();
}
