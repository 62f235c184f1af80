/*
 * Static helpers over XLIFF segments: they build a segment key from the segment id and its
 * document's identity, read source and target text, and decide whether a TM match should replace a
 * segment's target. One shared extractor serves every content conversion.
 */
package org.brarimex.editor.xliff.utils;

import java.util.UUID;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.xliff.commons.utils.TranslatableContentExtractor;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffScore;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.XliffTmSegment;

public class SegmentUtils {
    /**
     * The segment id fills the first placeholder and the document UUID the second, so segment 12
     * gives "12_" followed by the UUID.
     */
    public static final String SEGMENT_UUID_FORMAT = "%s_%s";

    private static TranslatableContentExtractor translatableContentExtractor = new TranslatableContentExtractor();

    public static String getSegmentUUID(XliffSegment segment) {
        XliffDocument document = segment.getParagraph().getDocument();
        String documentUUID = document.getUUID();
        if (StringUtils.isEmpty(documentUUID)) {
            // A document without a UUID gets a name-based UUID derived from the bytes of its
            // source file's absolute path, so the same path always yields the same key.
            documentUUID = UUID.nameUUIDFromBytes(document.getSourceXliffAbsolutePath().getBytes()).toString();
        }

        return String.format(SEGMENT_UUID_FORMAT, segment.getId(), documentUUID);
    }

    public static String getSourceExtractedText(XliffSegment segment) {
        String result = null;
        XliffSource source = segment.getSource();
        if (source != null) {
            result = source.getTextWithWhite();
        }
        return result;
    }

    public static String getTargetExtractedText(XliffSegment segment) {
        String result = null;
        XliffTarget target = segment.getTarget();
        if (target != null) {
            result = target.getTextWithWhite();
        }
        return result;
    }

    public static TranslatableContentBuilder.TranslatableContent getTranslatableContent(AbstractXliffContent content) {
        return translatableContentExtractor.createTranslatableContentSafely(content);
    }

    /**
     * A null segment, a missing target or an empty target all count as empty.
     */
    public static boolean isTargetEmpty(XliffSegment segment) {
        boolean targetEmpty = true;
        if (segment != null) {
            XliffTarget target = segment.getTarget();
            targetEmpty = target == null || target.isEmpty();
        }

        return targetEmpty;
    }

    /**
     * The segment must have a target, and the match must have a target carrying a score, before
     * this method is called.
     */
    public static boolean isTmScoreBetter(XliffSegment segment, XliffTmSegment tmMatch) {
        XliffTarget target = segment.getTarget();

        XliffScore targetScore = target.getScore();
        int bestMatchScore = tmMatch.getTarget().getScore().getValue();

        boolean inContextMatch = target.getStateQualifier() == XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH;
        boolean newScoreHigher = (targetScore == null) || (bestMatchScore > targetScore.getValue());
        boolean isTmMatchMt = (targetScore == null) && (tmMatch.isMt());
        boolean tmMatchInContextMatch = tmMatch.isContextMatch();

        // A target that is an in-context match is never replaced. Otherwise the match wins if the
        // target has no score, if the match scores strictly higher (95 beats 90, but 90 does not
        // beat 90), or if the match is itself a context match.
        return (!inContextMatch) && (newScoreHigher || isTmMatchMt || tmMatchInContextMatch);
    }

    private SegmentUtils() {
        throw new IllegalStateException("Utility class");
    }
}
