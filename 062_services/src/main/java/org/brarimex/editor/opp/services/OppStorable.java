/*
 * Pairs a full URL with a segment list, both fixed at construction. The list reference is kept and
 * returned as given, so the caller and any reader share one list.
 */
package org.brarimex.editor.opp.services;

import java.util.List;

import org.brarimex.editor.xliff.standalone.SimpleSegmentContent;

public class OppStorable {

    private final String _fullOppUrl;

    private final List<SimpleSegmentContent> _segments;

    public OppStorable(
            String oppFullUrl, List<SimpleSegmentContent> segments) {
        _fullOppUrl = oppFullUrl;
        _segments = segments;
    }

    public String getFullOppUrl() {
        return _fullOppUrl;
    }

    public List<SimpleSegmentContent> getSegments() {
        return _segments;
    }

}
