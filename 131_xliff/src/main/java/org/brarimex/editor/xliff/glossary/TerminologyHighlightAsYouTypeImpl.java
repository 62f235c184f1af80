/*
 * Produces terminology highlighting while the user types in a target segment. processAsYouType
 * reads the glossary hits already stored for the active segment and the project's
 * highlight-on-typing option. processHighlight then maps the index ordinal to a document ordinal,
 * finds the segment, asks the glossary service to mark term positions in the segment's source text
 * and the typed target text, and turns the result into up to three DoAsYouTypeResult entries. The
 * glossary service and the WUI element holder are injected through add/remove methods and read
 * through synchronized accessors; the data preparator is created once in the constructor.
 */
package org.brarimex.editor.xliff.glossary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.highlight.HighlightingResult;
import org.brarimex.editor.glossary.services.highlight.HitPosition;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.wui.elements.GlossaryDataPreparator;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.xliff.services.DoAsYouTypeResult;
import org.brarimex.editor.xliff.services.DoAsYouTypeService;
import org.brarimex.editor.xliff.services.DoAsYouTypeServiceException;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.standalone.AbstractDoAsYouTypeResult;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.TmParseException;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminologyHighlightAsYouTypeImpl implements DoAsYouTypeService {

    private static final Logger LOG = LoggerFactory.getLogger(TerminologyHighlightAsYouTypeImpl.class);

    private GlossaryService _glossaryService;
    private GlossaryDataPreparator _gossaryDataPreparator;
    private WuiElementHolder _wuiElementHolder;

    /**
     * The preparator is set only here, through a private setter, so it needs neither injection nor
     * locking.
     */
    public TerminologyHighlightAsYouTypeImpl() {
        setGossaryDataPreparator(new GlossaryDataPreparator());
    }

    @Override
    public List<AbstractDoAsYouTypeResult> processAsYouType(XliffDocumentHolder documentHolder, final int indexOrdinal,
            final String targetText) throws DoAsYouTypeServiceException {

        // The hits come from the active segment info rather than from a fresh search call; a null
        // list disables highlighting in processHighlight.
        final List<SegmentTermHit> glossHits = documentHolder.getActiveSegmentInfo().getGlossHits();
        final BlProject blProject = documentHolder.getBlProject();
        final MlProject mlProject = blProject.getMlProject();
        final GlossaryOptionsConfigurationItem optionsConfigurationItem = mlProject
                .getProjectConfigurationItem(GlossaryOptionsConfigurationItem.class);

        return processHighlight(documentHolder, indexOrdinal, targetText, glossHits,
                optionsConfigurationItem.isTerminologyHighlightOnTyping());
    }

    /**
     * Builds empty source and target lists with a null third argument. It is used both when there
     * are no hits and when highlighting fails, so the caller still gets the range entries, only
     * empty.
     */
    private HighlightingResult createEmptyHighlightingResult() {
        return new HighlightingResult(Collections.emptyList(), Collections.emptyList(), null);
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private synchronized WuiElementHolder getWuiElementHolder() {
        return _wuiElementHolder;
    }

    private HighlightingResult prepareGlossaryHighlightResult(final XliffSegment segment,
            final List<SegmentTermHit> glossHits, final GlossaryOptionsConfigurationItem itemGlosOptConf,
            final String targetText) {
        HighlightingResult highlightingResult;
        // An empty hit list skips the service call entirely.
        if (glossHits.isEmpty()) {
            highlightingResult = createEmptyHighlightingResult();
        } else {
            try {
                final String sourceText = SegmentUtils.getSourceExtractedText(segment);

                // The source text comes from the stored segment and the target from the text just
                // typed, so target positions follow the latest keystroke.
                highlightingResult = getGlossaryService().highlighTermsInSegment(sourceText, targetText, glossHits, true,
                        true, itemGlosOptConf);
            } catch (GlossaryServiceException | IllegalArgumentException | TmParseException e) {
                LOG.error(e.getMessage(), e);
                highlightingResult = createEmptyHighlightingResult();
            }
        }
        return highlightingResult;
    }

    private List<AbstractDoAsYouTypeResult> processHighlight(XliffDocumentHolder documentHolder, int indexOrdinal,
            final String targetText, final List<SegmentTermHit> glossHits, boolean terminologyHighlightEnabled) {
        List<AbstractDoAsYouTypeResult> resultList = new ArrayList<>();
        // Disabled highlighting or a null hit list returns an empty list, so the client receives
        // no terminology entries at all.
        if (terminologyHighlightEnabled && glossHits != null) {
            // This step and findSegment throw ControllerServiceException for an out-of-range
            // ordinal or a missing segment, so those cases do propagate to the caller.
            final int docOrdinal = getDocOrdinal(documentHolder, indexOrdinal);

            final XliffSegment segment = findSegment(documentHolder, docOrdinal);

            // Reads the same options item that processAsYouType read, again directly from the
            // project.
            GlossaryOptionsConfigurationItem itemGlosOptConf = documentHolder
                    .getBlProject().getMlProject().getProjectConfigurationItem(GlossaryOptionsConfigurationItem.class);

            HighlightingResult highlightingResult = prepareGlossaryHighlightResult(segment, glossHits, itemGlosOptConf,
                    targetText);

            List<Object> termHighlightInSource = getGossaryDataPreparator()
                    .prepareTermHighlightInSource(highlightingResult);
            List<Object> termHighlightInTarget = getGossaryDataPreparator()
                    .prepareTermHighlightInTarget(highlightingResult);

            // Source ranges are added before target ranges, each under its own key, and both are
            // present in this branch even when empty.
            DoAsYouTypeResult doAsYouTypeResultHighlightSource = new DoAsYouTypeResult(termHighlightInSource,
                    "terminologyRangeSource");
            resultList.add(doAsYouTypeResultHighlightSource);
            DoAsYouTypeResult doAsYouTypeResultHighlightTarget = new DoAsYouTypeResult(termHighlightInTarget,
                    "terminologyRangeTarget");
            resultList.add(doAsYouTypeResultHighlightTarget);

            final Map<Term, List<HitPosition>> targetTerms = highlightingResult.getTargetTerms();
            // A third entry, keyed glossaryTargetData, is added only when target terms exist;
            // without them the list holds just the two range entries.
            if (targetTerms != null) {
                List<Object> termHitsInTarget = getGossaryDataPreparator().prepareTermHitsInTarget(targetTerms);
                DoAsYouTypeResult doAsYouTypeResult = new DoAsYouTypeResult(termHitsInTarget, "glossaryTargetData");
                resultList.add(doAsYouTypeResult);
            }
        }
        return resultList;
    }

    private synchronized void setGlossaryService(final GlossaryService glossaryService) {
        this._glossaryService = glossaryService;
    }

    private void setGossaryDataPreparator(GlossaryDataPreparator gossaryDataPreparator) {
        _gossaryDataPreparator = gossaryDataPreparator;
    }

    private synchronized void setWuiElementHolder(final WuiElementHolder wuiElementHolder) {
        this._wuiElementHolder = wuiElementHolder;
    }

    protected void addGlossaryService(final GlossaryService glossaryService) {
        setGlossaryService(glossaryService);
    }

    protected void addWuiElementHolder(final WuiElementHolder service) {
        setWuiElementHolder(service);
    }

    /**
     * A null segment from the document means the ordinal names no segment, and it becomes a
     * ControllerServiceException.
     */
    protected XliffSegment findSegment(final XliffDocumentHolder xliffHolder, final int docOrdinal) {
        final XliffSegment segment = xliffHolder.getDocument().getSegment(docOrdinal);
        if (segment == null) {
            throw new ControllerServiceException("No segment found for specified documentOrdinal");
        }
        return segment;
    }

    /**
     * Index ordinals are positions in the index result's segments array, which holds document
     * ordinals. For example, with segments {4, 9, 12}, index ordinal 1 gives document ordinal 9,
     * while 3 or -1 throws a ControllerServiceException whose message includes segmentCount.
     */
    protected int getDocOrdinal(final XliffDocumentHolder xliffHolder, final int indexOrdinal) {
        final IndexResult indexResult = xliffHolder.getIndexResults();
        try {
            return indexResult.segments[indexOrdinal];
        } catch (final ArrayIndexOutOfBoundsException e) {
            throw new ControllerServiceException(String.format("Bad index ordinal %d, available(%d,%d]", indexOrdinal,
                    0, indexResult.segmentCount));
        }
    }

    protected GlossaryDataPreparator getGossaryDataPreparator() {
        return _gossaryDataPreparator;
    }

    /**
     * Clears the service only if the given instance equals the current one; any other instance is
     * ignored.
     */
    protected void removeGlossaryService(final GlossaryService glossaryService) {
        if (glossaryService.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    /**
     * Applies the same rule as removeGlossaryService to the WUI element holder.
     */
    protected void removeWuiElementHolder(final WuiElementHolder service) {
        if (service.equals(getWuiElementHolder())) {
            setWuiElementHolder(null);
        }
    }
}
