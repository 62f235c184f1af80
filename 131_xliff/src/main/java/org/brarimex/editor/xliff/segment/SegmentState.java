/*
 * Holds one segment's editable state: its source and target content, the attributes specific to
 * each side, segment-wide attributes and its review comments and ratings. The three attribute
 * objects are created in the constructor and are final with no setters. Their getters never return
 * null, and callers change them in place.
 */
package org.brarimex.editor.xliff.segment;

import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.xliff.model.XliffReview;

public class SegmentState {

    /**
     * This stays null until setCommentsAndRatings runs, like both content fields.
     */
    private XliffReview _commentsAndRatings;

    private final SegmentAttributes _segmentAttributes;

    private TranslatableContent _sourceContent;

    private final SegmentContentAttributes _sourceSpecificAttributes;

    private TranslatableContent _targetContent;

    private final SegmentContentAttributes _targetSpecificAttributes;

    public SegmentState() {
        _sourceSpecificAttributes = new SegmentContentAttributes();
        _targetSpecificAttributes = new SegmentContentAttributes();
        _segmentAttributes = new SegmentAttributes();
    }

    public XliffReview getCommentsAndRatings() {
        return _commentsAndRatings;
    }

    public SegmentAttributes getSegmentAttributes() {
        return _segmentAttributes;
    }

    public TranslatableContent getSourceContent() {
        return _sourceContent;
    }

    public SegmentContentAttributes getSourceSpecificAttributes() {
        return _sourceSpecificAttributes;
    }

    public TranslatableContent getTargetContent() {
        return _targetContent;
    }

    public SegmentContentAttributes getTargetSpecificAttributes() {
        return _targetSpecificAttributes;
    }

    public void setCommentsAndRatings(XliffReview commentsAndRatings) {
        _commentsAndRatings = commentsAndRatings;
    }

    /**
     * The setters store the given reference directly, and this class makes no copy.
     */
    public void setSourceContent(TranslatableContent sourceContent) {
        _sourceContent = sourceContent;
    }

    public void setTargetContent(TranslatableContent targetContent) {
        _targetContent = targetContent;
    }
}
