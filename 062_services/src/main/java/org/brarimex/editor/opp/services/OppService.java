/*
 * Declares how to derive a URL from a paragraph and collect surrounding segments sharing a URL. It
 * also stores an OppStorable, returning a String, and loads one back by session id.
 */
package org.brarimex.editor.opp.services;

import java.util.List;

import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.standalone.SimpleSegmentContent;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public interface OppService {

    String getOppUrl(XliffParagraph segment);

    List<SimpleSegmentContent> getSameUrlSurroundingSegments(
            XliffDocumentHolder oppDocument,
            XliffSegment activeSegmentContext);

    OppStorable loadAndClear(String sessionId);

    String store(OppStorable storable);

}
