/*
 * Checks that ReviewRevisionCreator reports a review revision when a segment's earlier review
 * carried no phase name and a newer review with phase "review" has been added. The test builds a
 * one-segment XLIFF file in a temporary directory. It records the first review as the previous
 * SegmentState and flags the review as updated before calling the creator.
 */
package org.brarimex.editor.xliff.segment.revision;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.brarimex.editor.xliff.segment.SegmentState;
import org.brarimex.editor.xliff.segment.SegmentUpdatedState;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffReview;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReviewRevisionCreatorTest {

    @TempDir
    Path _dir;

    @Test
    void previousReviewWithoutPhaseIsKeptAsRevision() throws Exception {
        File file = _dir.resolve("doc.txlf").toFile();
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>"
                + "<trans-unit id=\"1\"><source>One</source><target>Eins</target></trans-unit>"
                + "</body></file></xliff>").getBytes(StandardCharsets.UTF_8));
        XliffSegment segment = new XliffDocument(file).getParagraphByPosition(1).getSegmentsIterator().iterator().next();
        SegmentState previous = new SegmentState();
        // The first review, added with all-null details, is wrapped as the previous state's
        // comments and ratings; no phase is set on it.
        previous.setCommentsAndRatings(new XliffReview(segment.addSegmentReview("anna", null, null, null, null)));
        // The second review gets the phase "review", so the previous and the current review differ
        // in phase.
        segment.addSegmentReview("ben", null, null, null, null).setPhaseName("review");
        SegmentUpdatedState updated = new SegmentUpdatedState();
        updated.setReviewUpdated(true);

        assertTrue(new ReviewRevisionCreator().createRevisionIfConditionsFulfilled(previous, updated, segment)
                .isReviewRevisionCreated());
    }
}
