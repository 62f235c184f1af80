// Stand-in for the maker's foundation library (XLIFF model): the header of an XLIFF file (its phases).
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XliffHeader {

	private final List<XliffPhase> _phases;

	XliffHeader(List<XliffPhase> phases) {
		_phases = new ArrayList<>(phases);
	}

	/** The phases in the order of the phase-group. */
	public XliffPhasesIterator getXliffPhaseIterator() {
		return new XliffPhasesIterator(_phases.iterator());
	}

	public static class XliffPhasesIterator implements Iterator<XliffPhase> {

		private final Iterator<XliffPhase> _iterator;

		XliffPhasesIterator(Iterator<XliffPhase> iterator) {
			_iterator = iterator;
		}

		@Override
		public boolean hasNext() {
			return _iterator.hasNext();
		}

		@Override
		public XliffPhase next() {
			return _iterator.next();
		}
	}
}
