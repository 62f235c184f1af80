/*
 * Refreshes four terminology temp attributes on the active segment of an
 * UpdateSegmentControllerContext and reports whether any value changed. updateTerminologyInSegment
 * is the entry point: when highlighting of all terms is active, it has the controller's glossary
 * service highlight the glossary hits in the segment's extracted source and target text and stores
 * the glossary data preparator's output as JSON strings. Otherwise it only fills missing
 * attributes with empty strings. Every write goes through setSegmentTempAttribute, so the returned
 * booleans mean a real change, and afterwards the context is marked to send segment content even
 * when unchanged.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.TermSuggestions;
import org.brarimex.editor.glossary.services.highlight.HighlightingResult;
import org.brarimex.editor.glossary.services.highlight.HitPosition;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.TmParseException;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateSegmentTerminologyPreparator {

    private static final Logger LOG = LoggerFactory.getLogger(UpdateSegmentTerminologyPreparator.class);

    /**
     * Supplies the glossary service, the glossary data preparator and the highlight-all flag; set
     * once by the constructor.
     */
    private UpdateSegmentController _updateSegmentController;

    protected UpdateSegmentTerminologyPreparator(UpdateSegmentController updateSegmentController) {
        setUpdateSegmentController(updateSegmentController);
    }

    /**
     * Writes an empty string only when StringUtils.isEmpty reports the current value as empty, and
     * reports a change only when setSegmentTempAttribute finds the old value null or different.
     */
    private boolean addEmptyTempAttributeIfNull(XliffSegment segment, String tempAttribute) {
        boolean segmentUpdated = false;
        if (StringUtils.isEmpty(segment.getTempAttribute(tempAttribute))) {
            segmentUpdated = setSegmentTempAttribute(segment, tempAttribute, "");
        }
        return segmentUpdated;
    }

    private UpdateSegmentController getUpdateSegmentController() {
        return _updateSegmentController;
    }

    /**
     * Source data comes from the raw hits converted to TermSuggestions and labelled through
     * terminologyNameMap, target data from the highlighting result's target terms with their hit
     * positions, so both inputs must be non-null.
     */
    private boolean processGlossaryData(XliffSegment segment, List<SegmentTermHit> terminologyHits,
                                        HighlightingResult highlightingResult, Map<String, String> terminologyNameMap) {
        boolean segmentUpdated = false;
        if (highlightingResult != null && terminologyHits != null) {
            List<TermSuggestions> convertedGlossaryHits = getUpdateSegmentController().getGlossaryDataPreparator()
                    .convertSegmentTermHitsToTermSuggestionsList(terminologyHits);
            Map<Term, List<HitPosition>> targetTerms = highlightingResult.getTargetTerms();
            List<Object> termHitsInSource = getUpdateSegmentController().getGlossaryDataPreparator()
                    .prepareTermHitsInSource(convertedGlossaryHits, terminologyNameMap);
            List<Object> termHitsInTarget = getUpdateSegmentController().getGlossaryDataPreparator()
                    .prepareTermHitsInTarget(targetTerms);
            String newTempValueSource = JSONUtils.putAll(termHitsInSource);
            String newTempValueTarget = JSONUtils.putAll(termHitsInTarget);
            boolean sourceUpdated = setSegmentTempAttribute(segment, "glossarySourceData", newTempValueSource);
            boolean targetUpdated = setSegmentTempAttribute(segment, "glossaryTargetData", newTempValueTarget);
            // The two setters run as separate statements first; calling them inside the || would
            // skip the target write whenever the source changed.
            segmentUpdated = sourceUpdated || targetUpdated;
        }
        return segmentUpdated;
    }

    /**
     * Stores the term highlight ranges for source and target as JSON, and reports no change when
     * highlighting returned null.
     */
    private boolean processTermHighlight(XliffSegment segment, HighlightingResult highlightingResult) {
        boolean segmentUpdated = false;
        if (highlightingResult != null) {
            List<Object> termHighlightInSource = getUpdateSegmentController().getGlossaryDataPreparator()
                    .prepareTermHighlightInSource(highlightingResult);
            List<Object> termHighlightInTarget = getUpdateSegmentController().getGlossaryDataPreparator()
                    .prepareTermHighlightInTarget(highlightingResult);
            String newTempValueSource = JSONUtils.putAll(termHighlightInSource);
            String newTempValueTarget = JSONUtils.putAll(termHighlightInTarget);
            boolean sourceUpdated = setSegmentTempAttribute(segment, "terminologyRangeSource", newTempValueSource);
            boolean targetUpdated = setSegmentTempAttribute(segment, "terminologyRangeTarget", newTempValueTarget);
            segmentUpdated = sourceUpdated || targetUpdated;
        }
        return segmentUpdated;
    }

    /**
     * Comparing with equals keeps a repeated identical value from counting as an update, while a
     * null old value always counts as one, even when the new value is empty.
     */
    private boolean setSegmentTempAttribute(XliffSegment segment, String attribute, String value) {
        boolean segmentUpdated = false;
        String oldTempValue = segment.getTempAttribute(attribute);
        if (oldTempValue == null || !oldTempValue.equals(value)) {
            segment.setTempAttribute(attribute, value);
            segmentUpdated = true;
        }
        return segmentUpdated;
    }

    private boolean setTerminologyEmptyTempAttributes(XliffSegment segment) {
        boolean segmentUpdated = false;
        // The call sits left of || so it runs for every attribute; with segmentUpdated first, one
        // true result would stop the remaining attributes from being filled.
        segmentUpdated = addEmptyTempAttributeIfNull(segment, "terminologyRangeSource") || segmentUpdated;
        segmentUpdated = addEmptyTempAttributeIfNull(segment, "terminologyRangeTarget") || segmentUpdated;
        segmentUpdated = addEmptyTempAttributeIfNull(segment, "glossarySourceData") || segmentUpdated;
        segmentUpdated = addEmptyTempAttributeIfNull(segment, "glossaryTargetData") || segmentUpdated;
        return segmentUpdated;
    }

    private void setUpdateSegmentController(UpdateSegmentController updateSegmentController) {
        _updateSegmentController = updateSegmentController;
    }

    /**
     * Highlight ranges are written before glossary data; if highlighting throws
     * IllegalArgumentException or TmParseException, the error is logged, no attribute is touched
     * and false is returned.
     */
    private boolean updateTerminologyTempAttributes(UpdateSegmentControllerContext uscContext, XliffSegment segment) {
        GlossaryOptionsConfigurationItem itemGlossOptConfig = uscContext.getBlProject().getMlProject()
                .getProjectConfigurationItem(GlossaryOptionsConfigurationItem.class);
        boolean segmentUpdated = false;
        GlossaryProjectConfigurationItem glossaryItem = uscContext.getBlProject()
                .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
        Map<String, String> terminologyNameMap = glossaryItem.getGlossaryIdsWithSymbolicNameAsKey();
        String source = SegmentUtils.getSourceExtractedText(segment);
        String target = SegmentUtils.getTargetExtractedText(segment);
        List<SegmentTermHit> terminologyHits = uscContext.getXliffDocumentHolder().getActiveSegmentInfo()
                .getGlossHits();
        try {
            HighlightingResult highlightingResult = getUpdateSegmentController().getGlossaryService()
                    .highlighTermsInSegment(source, target, terminologyHits, true, true, itemGlossOptConfig);
            // Each process call sits left of || so both run even after the first reports a change.
            segmentUpdated = processTermHighlight(segment, highlightingResult) || segmentUpdated;
            segmentUpdated = processGlossaryData(segment, terminologyHits, highlightingResult, terminologyNameMap)
                    || segmentUpdated;
        } catch (IllegalArgumentException | TmParseException e) {
            LOG.error(e.getMessage(), e);
        }
        return segmentUpdated;
    }

    /**
     * When highlight-all is off, attributes that already hold data keep it, because only empty
     * ones are filled with placeholders.
     */
    protected boolean updateTerminologyInSegment(UpdateSegmentControllerContext uscContext) {
        boolean segmentUpdated = false;
        XliffSegment segment = uscContext.getSegmentHolder().getSegment();
        if (getUpdateSegmentController().isTerminologyHighlightAllActive()) {
            segmentUpdated = updateTerminologyTempAttributes(uscContext, segment);
        } else {
            segmentUpdated = setTerminologyEmptyTempAttributes(segment) || segmentUpdated;
        }
        // Set on both branches, so the segment content is sent even when no attribute changed.
        uscContext.setForceSendingUnchangedUpdatedSegmentContent(true);
        return segmentUpdated;
    }
}
