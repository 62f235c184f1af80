/*
 * Holds the glossary term hits found for a segment together with a highlighting result, set once
 * in final fields and returned unchanged by the two getters; nothing is checked, so either part is
 * null if null was passed.
 */
package org.brarimex.editor.xliff.segment;

import java.util.List;

import org.brarimex.editor.glossary.services.highlight.HighlightingResult;
import org.brarimex.tm3.api.glossary.SegmentTermHit;

public class GlossarySearchAndHighlightResult {

	private final List<SegmentTermHit> _termMatches;
	private final HighlightingResult _termHighlightingResult;

	public GlossarySearchAndHighlightResult(List<SegmentTermHit> termMatches,
			HighlightingResult termHighlightingResult) {
		_termMatches = termMatches;
		_termHighlightingResult = termHighlightingResult;
	}

	public HighlightingResult getTermHighlightingResult() {
		return _termHighlightingResult;
	}

	public List<SegmentTermHit> getTermMatches() {
		return _termMatches;
	}
}
