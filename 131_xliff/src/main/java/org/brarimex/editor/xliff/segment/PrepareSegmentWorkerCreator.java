/*
 * Creates a PrepareSegmentWorker for the given preparator that runs on the shared multipurpose
 * executor from the Executors singleton.
 */
package org.brarimex.editor.xliff.segment;

import org.brarimex.editor.thread.ExecutorId;
import org.brarimex.editor.thread.Executors;

public class PrepareSegmentWorkerCreator {

    public PrepareSegmentWorker createPrepareSegmentWorker(
	    SegmentPreparatorServiceImpl caller) {
	return new PrepareSegmentWorker(caller, Executors.getInstance()
		.getExecutor(ExecutorId.MULTIPURPOSE));
    }
}
