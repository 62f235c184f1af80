/*
 * Forwards progress reports to a ProcessMonitor and turns the monitor's abort answer into an
 * IOException that stops the caller.
 */
package org.brarimex.editor.quicktools.xliff.tools.process;

import java.io.IOException;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.foundation3.core.progress.ProcessStatusListener;

public class XliffProcessStatusListener implements ProcessStatusListener {
	private ProcessMonitor _monitor;

	public XliffProcessStatusListener(ProcessMonitor monitor) {
		// A null monitor is swapped for a DummyProcessMonitor, so listen never dereferences null.
		_monitor = monitor == null ? (new DummyProcessMonitor())
				: monitor;
	}

	@Override
	public void listen(int entryCount, int percentage, String procName)
			throws IOException {
		// entryCount is not passed on; a true result from donePerc is treated as an abort.
		boolean aborted = _monitor.donePerc(percentage, procName);
		if (aborted) {
			throw new IOException("Process aborted.");
		}
	}
}
