/*
 * Shows a segment's translation history, with the state building inherited from
 * AbstractSingleSegmentHistory. The constructor links the element to the given transformer
 * provider. The result key is set to "segments".
 */
package org.brarimex.editor.wui.elements.impl;

import org.brarimex.editor.transform.services.SegmentTransformerServiceProvider;
import org.brarimex.editor.wui.commons.elements.AbstractSingleSegmentHistory;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.SingleSegmentTranslationHistory;

public class SingleSegmentTranslationHistoryImpl extends AbstractSingleSegmentHistory
        implements SingleSegmentTranslationHistory {

    public SingleSegmentTranslationHistoryImpl(String id, SegmentTransformerServiceProvider segmentHistoryTable) {
        super(id);
        // The provider is stored as the transformer parent, which the base class can use when
        // transforming segments.
        setTransformerParent(segmentHistoryTable);
    }

    /**
     * Clears the element by resetting its segment.
     */
    @Override
    public void clearElement() {
        setXliffSegment(null, null);
    }

    @Override
    protected WuiStateImpl createState() {
        return super.createState();
    }

    @Override
    protected String getTransformationResultKey() {
        return "segments";
    }
}
