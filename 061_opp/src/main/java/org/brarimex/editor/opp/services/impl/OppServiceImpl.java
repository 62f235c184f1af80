/*
 * Stores OPP data under sequential string ticket ids in a map kept in the temporary context, and
 * hands each entry out once through loadAndClear. It also reads a paragraph's context_url
 * attribute. For a given segment, it collects the segments of every paragraph sharing that URL by
 * walking the document backwards and forwards by ordinal, while the document is locked with hidden
 * segments switched on. Segment text is flattened with placeable tag contents inlined and anchor
 * hrefs replaced by #. Each result carries a document ordinal as metadata.
 */
package org.brarimex.editor.opp.services.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.opp.services.OppService;
import org.brarimex.editor.opp.services.OppStorable;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.standalone.SimpleSegmentContent;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class OppServiceImpl implements OppService {

    /**
     * Group 1 keeps the anchor opening up to href=, group 2 captures the quote, and the
     * backreference makes the value end at the same kind of quote. The value may contain neither
     * quote character, and unquoted href values do not match.
     */
    private static final Pattern ANCHOR_HREF_PATTERN = Pattern.compile("(<a\\s[^>]*?href\\s*=\\s*)([\"'])[^\"']*\\2",
            Pattern.CASE_INSENSITIVE);

    /**
     * Per-context ticket store. lastTicketId is static, and every new OppServiceContext resets it
     * to 0, so ids restart at "1" whenever a context is created.
     */
    private static class OppServiceContext {

        private static long lastTicketId;

        private Map<String, OppStorable> storables;

        private OppServiceContext() {
            storables = new HashMap<String, OppStorable>();
            lastTicketId = 0L;
        }

        /**
         * Pre-increment runs before formatting, so after creation the ids are "1", then "2", and
         * so on.
         */
        private synchronized String getAvailableTicketId() {
            return String.valueOf(++OppServiceContext.lastTicketId);
        }
    }

    @Override
    public String getOppUrl(XliffParagraph paragraph) {
        // A null paragraph yields null instead of reaching getOppUrlInternal.
        return paragraph != null ? getOppUrlInternal(paragraph) : null;
    }

    @Override
    public List<SimpleSegmentContent> getSameUrlSurroundingSegments(XliffDocumentHolder documentHolder,
            XliffSegment segment) {
        List<SimpleSegmentContent> segments = new ArrayList<SimpleSegmentContent>();

        XliffParagraph centralParagraph = segment.getParagraph();
        String paragraphUrl = getOppUrlInternal(centralParagraph);

        Bilingment document = documentHolder.getDocument();

        // The caller's hidden-segment setting is saved before locking so the finally block can
        // restore it.
        boolean documentUseHiddenSegments = document.useHiddenSegments();
        try {
            document.lockDocument();
            // The lock is held and hidden segments stay on for the whole collection, including the
            // ordinal counting and fetching in both walks.
            document.setUseHiddenSegments(true);

            // Result order is preceding same-URL segments nearest first, then the central
            // paragraph in its own order, then following ones in document order.
            segments.addAll(getPreviousParagraphSegments(documentHolder, segment, paragraphUrl));
            segments.addAll(getCurrentParagraphSegments(centralParagraph, documentHolder.getSegmentIdMap()));
            segments.addAll(getNextParagraphSegments(documentHolder, segment, paragraphUrl));

        } finally {
            resetDocumentHiddenSegmentsUsage(document, documentUseHiddenSegments);
        }

        return segments;
    }

    @Override
    public OppStorable loadAndClear(String ticketId) {
        OppServiceContext context = getContext();
        // Removal makes each ticket usable once, and an unknown id returns null.
        return context.storables.remove(ticketId);
    }

    @Override
    public String store(OppStorable data) {
        OppServiceContext context = getContext();
        Map<String, OppStorable> map = context.storables;
        String id = context.getAvailableTicketId();
        map.put(id, data);

        return id;
    }

    private SimpleSegmentContent createSimpleSegmentContent(XliffSegmentWrapper segment, Integer documentOrdinal) {
        // The document ordinal becomes the metadata. In extractSegments it comes from the id map
        // and may be null when the UUID is absent.
        return new SimpleSegmentContent(getTextWithTagValues(segment.getSegment().getSource()),
                getTextWithTagValues(segment.getSegment().getTarget()), segment.getDirtyBitAttribute(),
                SimpleSegmentContent.createMetadata(documentOrdinal));
    }

    private List<SimpleSegmentContent> extractSegments(XliffParagraph paragraph, Map<String, Integer> map) {
        // The list is presized to the paragraph's segment count. Segments keep paragraph order,
        // and each ordinal is looked up by the segment's UUID.
        List<SimpleSegmentContent> translatedSegments = new ArrayList<SimpleSegmentContent>(paragraph.getSegmentCount());
        for (XliffParagraph.XliffSegmentIterator segIt = paragraph.getSegmentsIterator(); segIt.hasNext();) {
            XliffSegmentWrapper segmentWrapper = new XliffSegmentWrapper(segIt.next());
            XliffSegment segment = segmentWrapper.getSegment();
            Integer documentOrdinal = map.get(SegmentUtils.getSegmentUUID(segment));
            SimpleSegmentContent translatedSegment = createSimpleSegmentContent(segmentWrapper, documentOrdinal);
            translatedSegments.add(translatedSegment);
        }

        return translatedSegments;
    }

    private OppServiceContext getContext() {
        // The context is cached in the temporary context under this class as key. Anything there
        // that is not an OppServiceContext, including nothing, is replaced by a fresh one with no
        // stored tickets.
        Object item = ContextHolder.getContext().getTemporaryContext().getItem(OppServiceImpl.class);

        if (!(item instanceof OppServiceContext)) {
            item = new OppServiceContext();
            ContextHolder.getContext().getTemporaryContext().setItem(OppServiceImpl.class, item);
        }
        return (OppServiceContext) item;
    }

    private List<SimpleSegmentContent> getCurrentParagraphSegments(XliffParagraph paragraph, Map<String, Integer> map) {
        return extractSegments(paragraph, map);
    }

    private List<SimpleSegmentContent> getNextParagraphSegments(XliffDocumentHolder documentHolder,
            XliffSegment segment, String paragraphUrl) {
        // directionUp true means increasing ordinals, that is, towards the end of the document.
        boolean directionUp = true;
        return getSameUrlParagraphSegments(documentHolder, segment, paragraphUrl, directionUp);
    }

    private String getOppUrlInternal(XliffParagraph paragraph) {
        return paragraph.getUserAttributes().get("context_url");
    }

    private List<SimpleSegmentContent> getPreviousParagraphSegments(XliffDocumentHolder documentHolder,
            XliffSegment segment, String paragraphUrl) {
        boolean directionUp = false;
        return getSameUrlParagraphSegments(documentHolder, segment, paragraphUrl, directionUp);
    }

    private List<SimpleSegmentContent> getSameUrlParagraphSegments(XliffDocumentHolder documentHolder,
            XliffSegment segment, String url, boolean directionUp) {
        Bilingment document = documentHolder.getDocument();
        int segmentCount = document.getTotalSegmentCount();
        Map<String, Integer> segmentIdMap = documentHolder.getSegmentIdMap();
        // Unboxing throws NullPointerException if the segment's UUID is not in the id map.
        int segmentOrdinal = segmentIdMap.get(SegmentUtils.getSegmentUUID(segment));

        List<SimpleSegmentContent> simpleSegmentList = new ArrayList<SimpleSegmentContent>();

        // The walk moves one ordinal at a time up to the document edge and does not stop at a
        // non-matching paragraph, so same-URL paragraphs separated by others are still collected.
        // With 5 segments and the central one at ordinal 2, the upward walk visits 3 and 4 and the
        // downward walk visits 1 and 0.
        for (boolean segemntsAvailable = segmentsAvailable(directionUp, segmentCount,
                segmentOrdinal); segemntsAvailable; segemntsAvailable = segmentsAvailable(directionUp, segmentCount,
                        segmentOrdinal)) {

            int nextSegmentOrdinal = directionUp ? segmentOrdinal + 1 : segmentOrdinal - 1;
            XliffSegment nextSegment = document.getSegment(nextSegmentOrdinal);
            String currentParagraphUrl = getOppUrlInternal(nextSegment.getParagraph());
            // A null URL on the central paragraph throws here as soon as any neighbour exists.
            // Segments of the central paragraph are skipped here; they are added from that paragraph.
            if (url.equals(currentParagraphUrl) && !segment.getParagraph().equals(nextSegment.getParagraph())) {
                // Here the neighbour's walked ordinal is used directly as metadata, while
                // extractSegments looks it up in the id map.
                SimpleSegmentContent simpleSegment = createSimpleSegmentContent(new XliffSegmentWrapper(nextSegment), nextSegmentOrdinal);
                simpleSegmentList.add(simpleSegment);
            }

            segmentOrdinal = nextSegmentOrdinal;
        }

        return simpleSegmentList;
    }

    /**
     * Text holders are concatenated in order. Each placeable is replaced by its inner content run
     * through replaceAnchorHref, and plain text is appended unchanged. Null content gives an empty
     * string.
     */
    String getTextWithTagValues(AbstractXliffContent xliffContent) {
        StringBuilder builder = new StringBuilder();
        if (xliffContent != null) {
            for (AbstractXliffContent.TextHolderIterator it = xliffContent.getTextHolderIterator(); it.hasNext();) {
                TextHolder textHolder = it.next();
                if (textHolder instanceof TypedPlaceable) {
                    TypedPlaceable placeable = (TypedPlaceable) textHolder;
                    PlaceableContentBuilder.PlaceableContent tagContent = placeable.getContent();
                    for (ListIterator<TextHolder> contentIterator = tagContent.contentIterator(); contentIterator
                            .hasNext();) {
                        TextHolder tagContentHolder = contentIterator.next();
                        builder.append(replaceAnchorHref((tagContentHolder.getText())));
                    }
                } else {
                    builder.append(textHolder.getText());
                }
            }
        }

        return builder.toString();
    }

    // Replaces the href value of anchor tags with "#".
    private String replaceAnchorHref(String tagText) {
        if (tagText == null) {
            return tagText;
        }
        // For example, <a class=x href='page'> becomes <a class=x href='#'>, and every anchor in
        // the text is rewritten.
        return ANCHOR_HREF_PATTERN.matcher(tagText).replaceAll("$1$2#$2");
    }

    private void resetDocumentHiddenSegmentsUsage(Bilingment document, boolean documentUseHiddenSegments) {
        // Restoring happens inside try so that the unlock in finally still runs if
        // setUseHiddenSegments throws.
        try {
            document.setUseHiddenSegments(documentUseHiddenSegments);
        } finally {
            document.unlockDocument();
        }
    }

    private boolean segmentsAvailable(boolean directionUp, int segmentCount, int segmentOrdinal) {
        // Upward, more segments exist while the ordinal is below the last index, segmentCount - 1.
        // Downward, more exist while it is above 0. With segmentCount 3 and ordinal 2, the upward
        // walk stops at once.
        return directionUp ? segmentOrdinal < segmentCount - 1 : segmentOrdinal > 0;
    }
}
