// Stand-in for the maker's foundation library (XLIFF model): a phase of the header's phase-group.
package org.brarimex.foundation3.xliff.model;

public class XliffPhase {

	private final String _phaseName;

	private final String _processName;

	public XliffPhase(String phaseName, String processName) {
		_phaseName = phaseName;
		_processName = processName;
	}

	public String getPhaseName() {
		return _phaseName;
	}

	public String getProcessName() {
		return _processName;
	}
}
