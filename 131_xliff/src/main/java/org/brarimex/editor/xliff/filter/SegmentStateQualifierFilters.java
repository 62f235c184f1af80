/*
 * Base class for filters that test a segment's edit status and target state qualifier. The integer
 * codes those filters compare against are computed once from IndexContentCreator.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public abstract class SegmentStateQualifierFilters extends AbstractIndexFilter {

    /**
     * Computed once when the class initializes. Subclasses compare these integers with values read
     * from SegmentContent.
     */
    protected final static int LEVERAGED_STATUS = IndexContentCreator
            .getInstance().xliffSegmentEditStatus2Int(XliffSegmentEditStatus.LEVERAGED);

    protected final static int MODIFIED_STATUS = IndexContentCreator
            .getInstance().xliffSegmentEditStatus2Int(XliffSegmentEditStatus.MODIFIED);

    protected final static int MT_TRANSLATED = IndexContentCreator
            .getInstance().xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum.MT_SUGGESTION);

    protected SegmentStateQualifierFilters() {
        super();
    }

}
