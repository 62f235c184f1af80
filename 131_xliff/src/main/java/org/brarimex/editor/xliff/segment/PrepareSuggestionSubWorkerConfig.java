/*
 * Mutable holder that carries the project, the segment and the lookup hits into
 * PrepareSuggestionSubWorker.createSuggestions. Every accessor is protected, so only this package
 * and subclasses fill and read it. Fields start null, and lists are stored and returned by
 * reference.
 */
package org.brarimex.editor.xliff.segment;

import java.util.List;

import org.brarimex.editor.project.services.BlProject;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.SubSegmentHit;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.api.glossary.SegmentTermHit;

public class PrepareSuggestionSubWorkerConfig {

    /**
     * Must be set before createSuggestions, which dereferences it at once; the segment, subsegment
     * hits and TM segments may be left null, and the suggestion sources that need them are then
     * skipped.
     */
    private BlProject _blProject;

    private List<SegmentTermHit> _glossHits;

    private XliffSegment _segment;

    private List<SubSegmentHit> _subSegmentHits;

    private List<XliffTmSegment> _tmSegments;
    
    protected BlProject getBlProject() {
        return _blProject;
    }

    protected List<SegmentTermHit> getGlossHits() {
        return _glossHits;
    }

    protected XliffSegment getSegment() {
        return _segment;
    }

    protected List<SubSegmentHit> getSubSegmentHits() {
        return _subSegmentHits;
    }

    protected List<XliffTmSegment> getTmSegments() {
        return _tmSegments;
    }

    protected void setBlProject(BlProject blProject) {
        this._blProject= blProject;
    }

    protected void setGlossHits(List<SegmentTermHit> glossHits) {
        this._glossHits = glossHits;
    }

    protected void setSegment(XliffSegment segment) {
        this._segment = segment;
    }

    protected void setSubSegmentHits(List<SubSegmentHit> subSegmentHits) {
        this._subSegmentHits = subSegmentHits;
    }

    protected void setTmSegments(List<XliffTmSegment> tmSegments) {
        this._tmSegments = tmSegments;
    }

}
