/*
 * Carries the revision TargetRevisionCreator added to the segment, or null when no revision was
 * created.
 */
package org.brarimex.editor.xliff.segment.revision;

import org.brarimex.foundation3.xliff.model.XliffAltTranslation;

public class TargetRevisionResult {

    private XliffAltTranslation _targetRevision;

    public XliffAltTranslation getTargetRevision() {
        return _targetRevision;
    }

    public void setTargetRevision(XliffAltTranslation targetRevision) {
        _targetRevision = targetRevision;
    }
}
