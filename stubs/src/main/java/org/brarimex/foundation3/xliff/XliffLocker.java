// Stand-in for the maker's foundation library (XLIFF): locks (or unlocks) the segments of a document.
package org.brarimex.foundation3.xliff;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class XliffLocker {

	/**
	 * Locks, or with unlock unlocks, the segments whose target is a golden match, or every segment when
	 * allSegments is set. Returns the number of segments changed; the caller saves the document.
	 */
	public int lockOrUnlock(XliffDocument document, boolean unlock, boolean allSegments) {
		int changed = 0;
		for (XliffDocument.XliffParagraphIterator it = document.getParagraphIterator(); it.hasNext();) {
			XliffParagraph paragraph = it.next();
			boolean paragraphChanged = false;
			for (XliffSegment segment : paragraph.getSegmentsIterator()) {
				XliffTarget target = segment.getTarget();
				boolean golden = target != null && target.getStateQualifier() == XliffTargetStateQualifierEnum.GOLDEN_MATCH;
				if ((allSegments || golden) && segment.isLocked() == unlock) {
					segment.updateLocked(!unlock);
					paragraphChanged = true;
					changed++;
				}
			}
			if (paragraphChanged) {
				paragraph.update();
			}
		}
		return changed;
	}
}
