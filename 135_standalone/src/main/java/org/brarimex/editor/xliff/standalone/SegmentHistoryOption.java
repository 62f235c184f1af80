/*
 * Options for showing segment history: an optional phase whitelist, the current process phases and
 * a flag to hide the MT score.
 */
package org.brarimex.editor.xliff.standalone;

import java.util.Set;

public class SegmentHistoryOption {

	private final Set<String> _currentProcessPhases;
	private final Set<String> _whitelistedPhases;
	private final boolean _hideMtScore;

	/**
	 * Default: no whitelist, so every phase is allowed, no current phases, and the MT score is
	 * shown.
	 */
	public SegmentHistoryOption() {
		this(null, null, false);
	}

	public SegmentHistoryOption(Set<String> whitelistedPhases, Set<String> currentProcessPhases, boolean hideMtScore) {
		_whitelistedPhases = whitelistedPhases;
		_currentProcessPhases = currentProcessPhases;
		_hideMtScore = hideMtScore;
	}

	public Set<String> getCurrentProcessPhases() {
		return _currentProcessPhases;
	}

	public Set<String> getWhitelistedPhases() {
		return _whitelistedPhases;
	}

	/**
	 * A null whitelist means no filtering, so any phase passes. An empty set rejects every phase.
	 */
	public boolean isPhaseAllowed(String phase) {
		return (_whitelistedPhases == null || _whitelistedPhases.contains(phase));
	}

	public boolean isHideMtScore() {
		return _hideMtScore;
	}

}
