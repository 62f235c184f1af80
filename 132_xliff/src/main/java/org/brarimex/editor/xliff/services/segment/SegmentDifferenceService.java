/*
 * Contract for processing an XliffSegment under a SegmentHistoryOption, with the outcome returned
 * as a boolean.
 */
package org.brarimex.editor.xliff.services.segment;

import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public interface SegmentDifferenceService {

    public abstract boolean process(XliffSegment segment, SegmentHistoryOption option);

}
