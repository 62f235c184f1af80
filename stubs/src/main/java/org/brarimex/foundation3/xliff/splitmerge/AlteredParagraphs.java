// Stand-in for the maker's foundation library (XLIFF split/merge): the paragraphs a split or merge
// changed; the second is set only when a merge joined two paragraphs.
package org.brarimex.foundation3.xliff.splitmerge;

import org.brarimex.foundation3.xliff.model.XliffParagraph;

public class AlteredParagraphs {

	private final XliffParagraph _firstParagraph;

	private final XliffParagraph _secondParagraph;

	public AlteredParagraphs(XliffParagraph firstParagraph, XliffParagraph secondParagraph) {
		_firstParagraph = firstParagraph;
		_secondParagraph = secondParagraph;
	}

	public XliffParagraph getFirstParagraph() {
		return _firstParagraph;
	}

	public XliffParagraph getSecondParagraph() {
		return _secondParagraph;
	}

	/** Stores the new versions of the changed paragraphs in their document. */
	public void update() {
		_firstParagraph.update();
		if (_secondParagraph != null) {
			_secondParagraph.update();
		}
	}
}
