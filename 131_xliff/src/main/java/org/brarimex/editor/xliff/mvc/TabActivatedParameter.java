/*
 * Request data for a tab switch: besides the base parameters, it carries the id of the document
 * being left and the segment ranges that were visible in it. TabActivatedController reads both,
 * and a null or empty range array makes it skip deactivating the previous document.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.actions.VisibleSegmentsRangeParameter;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class TabActivatedParameter extends AbstractXliffControllerParameters {

    private VisibleSegmentsRangeParameter[] _previoslyVisibleSegmentsRange;

    private String _previousDocId;

    public VisibleSegmentsRangeParameter[] getPrevioslyVisibleSegmentsRange() {
        return _previoslyVisibleSegmentsRange;
    }

    public String getPreviousDocId() {
        return _previousDocId;
    }

    public void setPrevioslyVisibleSegmentsRange(final VisibleSegmentsRangeParameter[] previoslyVisibleSegmentsRange) {
        _previoslyVisibleSegmentsRange = previoslyVisibleSegmentsRange;
    }

    public void setPreviousDocId(final String previousDocId) {
        _previousDocId = previousDocId;
    }
}
