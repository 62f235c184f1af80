/*
 * Splits one XLIFF segment in two or merges it with the next one, as a long-running editor action,
 * and then brings the editor view back in line with the changed document. longProcess resolves the
 * document holder and segment ordinal, and processSegmentOperation checks the request before
 * calling split or merge. Each of those changes the model through SegmentSplitMerger and rebuilds
 * the segment count and id map. It then stamps modification attributes, updates statistics, the
 * autopropagator, the plain index and temporary attributes, and records an undoable command.
 * Afterwards the editor, toolbar, file status and notes table are refreshed, and the resulting
 * segment is prepared for leverage. Any errors are shown, and reconnect actions are queued for
 * disconnected TMs or glossaries.
 */
package org.brarimex.editor.xliff.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.PlainIndexException;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsServiceProvider;
import org.brarimex.editor.spellcheck.services.SpellcheckExceptionHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.NotesTable;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.command.CommandManagerContext;
import org.brarimex.editor.xliff.command.CommandManagerExecutor;
import org.brarimex.editor.xliff.command.impl.UCommandMerge;
import org.brarimex.editor.xliff.command.impl.UCommandSplit;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.BilingmentElementsIterator;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.filter.IndexContentCreator;
import org.brarimex.editor.xliff.filter.NoteElementsFilter;
import org.brarimex.editor.xliff.operator.processors.SegmentCountUpdaterProcessor;
import org.brarimex.editor.xliff.operator.processors.SegmentIdProcessor;
import org.brarimex.editor.xliff.segment.splitmerge.SegmentSplitMerger;
import org.brarimex.editor.xliff.segment.splitmerge.SegmentSplitMergerException;
import org.brarimex.editor.xliff.segment.splitmerge.SplitMergeDocumentStatistics;
import org.brarimex.editor.xliff.segment.splitmerge.TempAttributesSplitMerger;
import org.brarimex.editor.xliff.segment.splitmerge.TempAttributesSplitMergerFactory;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorResponse;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.standalone.XliffFileException;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.editor.xliff.taghandler.TagHandlerConfig;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentException;
import org.brarimex.foundation3.xliff.splitmerge.AlteredParagraphs;

public class SplitMergeAction extends AbstractXliffAction implements TranslationStatisticsServiceProvider {

    /**
     * Used as a format string: checkParameter fills in the rejected type value.
     */
    protected static final String BAD_TYPE_VIEWABLE = Messages.getString("SplitMergeAction.2"); //$NON-NLS-1$

    protected static final String CANNOT_MERGE_HIDDEN_NEXT_SEGMENT_VIEWABLE = Messages.getString("SplitMergeAction.8"); //$NON-NLS-1$

    protected static final String CANT_SPLIT_FIRST_LAST_POSITION_VIEWABLE = Messages.getString("SplitMergeAction.10");//$NON-NLS-1$

    protected static final String CURSOR_IN_TARGET_FOR_SPLIT_VIEWABLE = Messages.getString("SplitMergeAction.9");//$NON-NLS-1$

    protected static final String EMPTY_TYPE_VIEWABLE = Messages.getString("SplitMergeAction.1"); //$NON-NLS-1$

    protected static final String LAST_SEGMENT_MERGE_VIEWABLE = Messages.getString("SplitMergeAction.5"); //$NON-NLS-1$

    protected static final String LOCKED_MERGE_VIEWABLE = Messages.getString("SplitMergeAction.4"); //$NON-NLS-1$

    protected static final String LOCKED_SPLIT_VIEWABLE = Messages.getString("SplitMergeAction.3"); //$NON-NLS-1$

    protected static final String MERGE_ACROSS_PARAGRAPH_VIEWABLE = Messages.getString("SplitMergeAction.6"); //$NON-NLS-1$

    /**
     * Plain text, not localized, and the only message here thrown through the single-argument
     * ActionServiceException constructor.
     */
    protected static final String NULL_INDEX = "Null index ordinal"; //$NON-NLS-1$

    protected static final String UNABLE_TO_SPLIT_VIEWABLE = Messages.getString("SplitMergeAction.0"); //$NON-NLS-1$

    /**
     * The services are injected through the add/remove methods and guarded by synchronized
     * accessors; each is null until added and again after its remove method matches it.
     */
    private BrandingService _brandingService;

    private CommandManagerExecutor _commandManagerExecutor;

    private MasterSettingsService _masterSettingsService;

    private SegmentPreparatorService _segmentPreparatorService;

    /**
     * Fixed at construction, so these need no synchronization, unlike the injected services.
     */
    private final SegmentSplitMerger _segmentSplitMerger;

    private final SplitMergeDocumentStatistics _splitMergeDocumentStatistics;

    private final TempAttributesSplitMergerFactory _tempAttributesSplitMergerFactory;

    private TranslationStatisticsService _translationStatisticsService;

    public SplitMergeAction() {
        // Passing nulls makes the two-argument constructor create default instances.
        this(null, null);
    }
    
    public SplitMergeAction(SegmentSplitMerger segmentSplitMerger, TempAttributesSplitMergerFactory factory) {
        // A null argument is replaced by a new default instance, so callers can supply their own
        // implementation or rely on the default.
        _segmentSplitMerger = segmentSplitMerger == null ? new SegmentSplitMerger() : segmentSplitMerger;
        _tempAttributesSplitMergerFactory = factory == null ? new TempAttributesSplitMergerFactory() : factory;
        // The statistics helper gets this action as its TranslationStatisticsServiceProvider, so
        // it reads whichever statistics service is current when it runs, including null after
        // removal.
        _splitMergeDocumentStatistics = new SplitMergeDocumentStatistics(this);
    }

    public Class<?> getParameterClass() {
        // checkParameter and longProcess both cast the action parameter to this class.
        return SplitMergeActionParameters.class;
    }

    /**
     * @see org.brarimex.editor.project.services.statistics.TranslationStatisticsServiceProvider#getTranslationStatisticsService()
     */
    @Override
    public synchronized TranslationStatisticsService getTranslationStatisticsService() {
        return _translationStatisticsService;
    }

    /**
     * Counts the characters of text after the last tag (all text when there
     * are no tags), so that a split at the very end of the segment can be
     * rejected.
     */
    private int calculateCharsAfterLastTag(XliffSource source) {
        int tagCount = 0;
        int charAfterLastTagCount = 0;
        // The total tag count tells the loop when the last tag has been passed.
        int placablesCount = source.getTypedPlaceablesList().size();

        for (TextHolder textHolder : source.getTextHolderIterator()) {

            if (textHolder instanceof TypedPlaceable) {
                tagCount++;
                continue;
            }

            // Text counts only after every placeable has been seen. Example: holders "Hello", tag,
            // "world", tag, "!" give a total of 2, and tagCount reaches 2 only before "!", so the
            // result is 1.
            if (tagCount == placablesCount) {
                charAfterLastTagCount = charAfterLastTagCount + textHolder.getText().length();
            }
        }

        return charAfterLastTagCount;
    }

    /**
     * Reports TM, glossary and spellcheck failures from segment preparation in one error dialog,
     * then queues reconnect actions for any disconnected resources.
     */
    private void checkForErrors(ProgressActionData data, BlProject blProject,
            SegmentPreparatorResponse segmentPreparatorResponse) {
        List<? extends ErrorMessageHolder> tmErrors = segmentPreparatorResponse.getTmErrors();
        List<? extends ErrorMessageHolder> glossaryErrors = segmentPreparatorResponse.getGlossaryErrors();
        SpellcheckExceptionHolder spellcheckErrorHolder = segmentPreparatorResponse.getSpellcheckExceptionHolder();
        
        // The service takes three lists, so the single spellcheck holder is wrapped, and a missing
        // holder becomes an empty list.
        List<? extends ErrorMessageHolder> spellcheckErrors = spellcheckErrorHolder != null ?
                Arrays.asList(spellcheckErrorHolder) : new ArrayList<>();
        
        if (getSegmentPreparatorService().anyErrorExists(tmErrors, glossaryErrors, spellcheckErrors)) {
            Set<String> tmIds = segmentPreparatorResponse.getDiconnectedTmIds();
            Set<String> glossaryIds = segmentPreparatorResponse.getDisconnectedGlossIds();

            String msg = getSegmentPreparatorService().createTranslationBucketErrorMessage(tmErrors, glossaryErrors,
                    spellcheckErrors, segmentPreparatorResponse.getGeneralTranslationErrorMessage());

            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, msg);

            // The reconnect action is queued only when there are ids; isNotEmpty is also false for
            // a null set.
            if (CollectionUtils.isNotEmpty(tmIds)) {
                reconnectTm(blProject, tmIds);
            }

            if (CollectionUtils.isNotEmpty(glossaryIds)) {
                reconnectGlossary(blProject, glossaryIds);
            }
        }
    }

    /**
     * Throws an ActionServiceException, which stops the action, unless the segment at docOrdinal
     * can be merged with the segment that follows it.
     */
    private void checkIsMergingAllowed(XliffDocumentHolderExtended xliffHolder, int docOrdinal) {
        XliffSegment seg1 = findSegment(xliffHolder, docOrdinal);
        Bilingment document = xliffHolder.getDocument();
        int allSegmentCount = document.getTotalVisibleSegmentCount();

        // With 10 visible segments, ordinal 9 is the last one and has nothing after it to merge
        // with.
        if (docOrdinal == allSegmentCount - 1) {
            throw new ActionServiceException(LAST_SEGMENT_MERGE_VIEWABLE, true);
        }

        if (document.containsSubdocuments()) {
            // A subdocument boundary between the two segments is reported with the same
            // last-segment message.
            if (!document.getSubdocument(docOrdinal).equals(document.getSubdocument(docOrdinal + 1))) {
                throw new ActionServiceException(LAST_SEGMENT_MERGE_VIEWABLE, true);
            }
        }

        // Looks the neighbour up including hidden segments, and throws if the neighbour is hidden
        // while the view excludes hidden segments.
        XliffSegment seg2 = findNextSegment(xliffHolder, seg1, document);

        try {
            // isLocked can throw XliffFileException, which is rethrown below as an action error.
            boolean locked = seg1.isLocked() || seg2.isLocked();

            if (locked) {
                throw new ActionServiceException(LOCKED_MERGE_VIEWABLE, true);
            }
        } catch (XliffFileException e) {
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }

        XliffParagraph p1 = seg1.getParagraph();
        XliffParagraph p2 = seg2.getParagraph();

        // Segments in different paragraphs can only be merged when the editor options for this
        // ordinal allow it.
        if (!p1.getId().equals(p2.getId())) {

            boolean allowedMergingAcrossParagraph = document.getEditorOptions(docOrdinal).isAllowedMergingAcrossParagraph();

            if (!allowedMergingAcrossParagraph) {
                throw new ActionServiceException(MERGE_ACROSS_PARAGRAPH_VIEWABLE, true);
            }

        }
    }

    /**
     * Rejects a split of a locked segment or a split at either end of the source. Zero tags and
     * zero characters is the start, and all tags plus the text after the last tag is the end.
     */
    private void checkIsSplitAllowed(XliffDocumentHolder xliffHolder,
            int docOrdinal, SplitMergeActionParameters param) {

        XliffSegment seg = findSegment(xliffHolder, docOrdinal);

        if (seg.isLocked()) {
            throw new ActionServiceException(LOCKED_SPLIT_VIEWABLE, true);
        }

        if (param.getNumberOfCharacters() == 0 && param.getNumberOfTags() == 0) {
            throw new ActionServiceException(CANT_SPLIT_FIRST_LAST_POSITION_VIEWABLE, true);
        }

        XliffSource source = seg.getSource();
        
        // Example: a source with 2 tags and "!" after the last one has its end at 2 tags and 1
        // character, so that request is refused.
        if ((source.getTypedPlaceablesList().size() == param.getNumberOfTags())
                && (param.getNumberOfCharacters() == calculateCharsAfterLastTag(source))) {
            throw new ActionServiceException(CANT_SPLIT_FIRST_LAST_POSITION_VIEWABLE, true);
        }

    }

    /**
     * Finds the physical successor of seg1, counting hidden segments, while holding the document
     * lock.
     */
    private XliffSegment findNextSegment(XliffDocumentHolderExtended xliffHolder, XliffSegment seg1, Bilingment document) {
        XliffSegment seg2 = null;

        // The current hidden-segment setting is saved so that the finally block can restore it.
        boolean useHiddenSegments = document.useHiddenSegments();

        try {
            document.lockDocument();

            // Hidden segments are switched on so that ordinals from the segment id map address the
            // document directly.
            document.setUseHiddenSegments(true);
            // The id map gives seg1's ordinal among all segments, so adding 1 yields its direct
            // neighbour even when that neighbour is hidden.
            Integer orginalSegment1Ordinal = xliffHolder.getSegmentIdMap().get(SegmentUtils.getSegmentUUID(seg1));
            seg2 = document.getSegment(orginalSegment1Ordinal + 1);

            // A hidden neighbour is refused only when the user's view excludes hidden segments;
            // otherwise it can be merged.
            if (!useHiddenSegments && seg2.isHidden()) {
                throw new ActionServiceException(CANNOT_MERGE_HIDDEN_NEXT_SEGMENT_VIEWABLE, true);
            }

        } finally {
            // Restores the flag and releases the lock even if the lookup or the hidden check
            // throws.
            resetDocumentHiddenSegmentsUsage(document, useHiddenSegments);
        }

        return seg2;
    }

    private synchronized BrandingService getBrandingService() {
        return _brandingService;
    }

    private synchronized CommandManagerExecutor getCommandManagerExecutor() {
        return _commandManagerExecutor;
    }

    private Date getCurrentDate() {
        return new Date(System.currentTimeMillis());
    }

    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    private String getPhaseName(XliffDocumentHolderExtended xliffHolder) {
        // Every altered segment is stamped with the name of the phase at index 0.
        return xliffHolder.getDocument().getCurrentPhase(0).getName();
    }

    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    private SegmentSplitMerger getSegmentSplitMerger() {
        return _segmentSplitMerger;
    }

    private SplitMergeDocumentStatistics getSplitMergeDocumentStatistics() {
        return _splitMergeDocumentStatistics;
    }

    private TempAttributesSplitMergerFactory getTempAttributesSplitMergerFactory() {
        return _tempAttributesSplitMergerFactory;
    }

    private String getUsername() {
        // The user name stamped into modified sources and targets comes from the shared context.
        return ContextHolder.getContext().getUsername();
    }

    /**
     * Merges the segment at docOrdinal with the next one, then applies every side update and
     * returns the merged segment, which now sits at docOrdinal.
     */
    private XliffSegment merge(XliffDocumentHolderExtended xliffHolder,
            int docOrdinal, SplitMergeActionParameters param, ProcessMonitor monitor) {

        // Three units: the model merge, the side updates, and the command registration.
        monitor.setRemainingUnits(3);

        // Both originals are captured before the merge because statistics and the autopropagator
        // need the old segments alongside the merged one.
        XliffSegment segment1 = findSegment(xliffHolder, docOrdinal);        
        XliffSegment segment2 = findSegment(xliffHolder, docOrdinal+1);        

        TempAttributesSplitMerger tempAttrSegmentSplitMerger = getTempAttributesSplitMergerFactory()
                .getTempAttributesSplitMerger();

        // The temporary attributes of the first segment are prepared before the model changes.
        tempAttrSegmentSplitMerger.prepareBeforeOperation(segment1);
        
        AlteredParagraphs alteredParagraphs;
        
        try {
            alteredParagraphs = getSegmentSplitMerger()
                    .merge(xliffHolder, docOrdinal);
        } catch (SegmentSplitMergerException e) {
            throw new ActionServiceException(e.getMessage(), e, true);
        }

        monitor.doneUnits(1);

        xliffHolder.getDocument().setDocumentModified(true);

        // The merge shifts the ordinals of all later segments, so the count and id map must be
        // rebuilt before findSegment is called again.
        updateSegmentCountAndSegmentIdMapInDocumentHolder(xliffHolder);

        XliffSegment mergedSegment = findSegment(xliffHolder, docOrdinal);

        XliffParagraph mergedParagraph = mergedSegment.getParagraph();

        String phaseName = getPhaseName(xliffHolder);

        // Both source and target of the merged segment get the current user, time, tool and phase.
        updateSegmentSourceModificationAttributes(mergedSegment, phaseName);
        updateSegmentTargetModificationAttributes(mergedSegment, phaseName);

        this.getSplitMergeDocumentStatistics().merge(segment1, segment2, mergedSegment, xliffHolder, docOrdinal);

        xliffHolder.getAutopropagator().merge(segment1.getSource(), segment2.getSource(), mergedSegment.getSource(), docOrdinal);        
        
        // The index is addressed by the index ordinal from the request, not by docOrdinal.
        updateIndexMerge(xliffHolder, mergedSegment, param);
        
        try {
            tempAttrSegmentSplitMerger.merge(mergedSegment, mergedParagraph, xliffHolder, docOrdinal);
        } catch (XliffFileException e) {
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }

        // The paragraph is updated only after the temporary attributes have been merged into it.
        mergedParagraph.update();
        
        monitor.doneUnits(1);

        DocumentSegmentHolder dsh = new DocumentSegmentHolder(mergedSegment, docOrdinal, param.getIndexOrdinal(),
                xliffHolder.getFilename());

        CommandManagerContext commandManagerContext = xliffHolder.getCommandManagerContext();
        // Records the already performed merge, together with the altered paragraphs, so it can be
        // undone; the toolbar later reads the undo and redo levels from this context.
        getCommandManagerExecutor().executedCommand(new UCommandMerge(xliffHolder, dsh, alteredParagraphs), commandManagerContext);

        monitor.doneUnits(1);
        return mergedSegment;
    }

    /**
     * Runs segment preparation (leverage and checks) on the segment that resulted from the
     * operation and reports any errors it returns.
     */
    private void prepareSegment(XliffDocumentHolderExtended xliffHolder,
            SplitMergeActionParameters param, int ordinal,
            XliffSegment processedSegment, ProgressActionData data) {

        // Pending long operations for this document are invalidated first, since they were started
        // against the pre-operation segments.
        getSegmentPreparatorService().invalidateProlongedOperations(param.getDocId());

        SegmentPreparatorConfig config = new SegmentPreparatorConfig();
        config.setXliffHolder(xliffHolder);

        XliffSegmentWrapper processedSegmentWrapper = new XliffSegmentWrapper(processedSegment);
        
        // Leverage may raise a higher score only when the segment wrapper allows intrusive
        // leverage; otherwise leverage is set to NONE.
        boolean ableToLeverage = processedSegmentWrapper.isLeverageIntrusivenessAllowed();

        SegmentPreparatorConfig.LeverageIntrusivenessLevel levelLeverage = ableToLeverage
                ? SegmentPreparatorConfig.LeverageIntrusivenessLevel.HIGHER_SCORE
                : SegmentPreparatorConfig.LeverageIntrusivenessLevel.NONE;
        
        config.setIntrusivenessOfLeverage(levelLeverage);

        BlProject blProject = xliffHolder.getBlProject();
        MlProject mlProject = blProject.getMlProject();

        EditorLayoutConfigurationItem editorLayoutItem = mlProject.getProjectConfigurationItem(EditorLayoutConfigurationItem.class);

        // Whether leverage runs at all follows the project's editor layout setting.
        config.setLeverage(editorLayoutItem.isAutomaticallyLeverageNextSegment());
        config.setShowLeverageResults(true);

        String filename = xliffHolder.getFilename();
        
        DocumentSegmentHolder dsh = new DocumentSegmentHolder(processedSegment, ordinal, param.getIndexOrdinal(), filename);
        
        config.setDocumentSegmentHolder(dsh);

        SegmentPreparatorResponse segmentPreparatorResponse = getSegmentPreparatorService().prepareSegment(config);

        // Errors do not stop the action: they are shown and can trigger reconnect actions.
        checkForErrors(data, blProject, segmentPreparatorResponse);
    }

    private XliffSegment processSegmentOperation(XliffDocumentHolderExtended xliffHolder,
            SplitMergeActionParameters param, int docOrdinal,
            ProcessMonitor monitor) {

        XliffSegment processedSegment;

        // Any type other than "split" takes the merge path; checkParameter accepts only "split"
        // and "merge".
        if (param.getType().equals("split")) {
            checkIsSplitAllowed(xliffHolder, docOrdinal, param);
            processedSegment = split(xliffHolder, docOrdinal, param, monitor);
        } else {
            checkIsMergingAllowed(xliffHolder, docOrdinal);
            processedSegment = merge(xliffHolder, docOrdinal, param, monitor);
        }

        return processedSegment;
    }

    /**
     * Queues reconnectGlossaryAction as a pending item and has the WUI executor run it by its id.
     */
    private void reconnectGlossary(BlProject blProject, Set<String> glossaryIds) {
        MlProject mlProject = blProject.getMlProject();
        
        Map<String, Object> data = new HashMap<>();

        data.put("glossaryIds", glossaryIds);
        data.put("mlProjectId", mlProject.getProjectId());
        data.put("targetLocale", blProject.getTargetLanguage());
        // The queued action receives the disconnected ids, the project id, the target locale and
        // the notification flag in this map.
        data.put("showNotificationFirst", true);

        Object reconnectGlossaryParams = getPendingPoolService().createActionParameter(
                "reconnectGlossaryAction", data);

        PendingItemHolder pendingItemHolder = new PendingItemHolder("reconnectGlossaryAction",
                reconnectGlossaryParams, new NullPreprocessor());

        // The pending pool returns the id under which the item is registered, and the executor is
        // told to run that id as an action.
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

        WuiExecutor wuiExecutor = getWuiElementHolder().getElement(WuiExecutor.class);
        wuiExecutor.execute(pendingId, ExecutorCallType.ACTION);

        // Creates the executor's state after the call has been queued.
        createState(wuiExecutor);
    }

    /**
     * Same flow as reconnectGlossary, but for reconnectTmAction with the disconnected TM ids.
     */
    private void reconnectTm(BlProject blProject, Set<String> tmIds) {
        MlProject mlProject = blProject.getMlProject();
        
        Map<String, Object> data = new HashMap<>();

        data.put("tmIds", tmIds);
        data.put("mlProjectId", mlProject.getProjectId());
        data.put("targetLocale", blProject.getTargetLanguage());
        data.put("showNotificationFirst", true);

        Object reconnectTmParams = getPendingPoolService()
                .createActionParameter("reconnectTmAction", data);

        PendingItemHolder pendingItemHolder = new PendingItemHolder("reconnectTmAction", reconnectTmParams,
                new NullPreprocessor());

        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

        WuiExecutor wuiExecutor = getWuiElementHolder().getElement(WuiExecutor.class);
        wuiExecutor.execute(pendingId, ExecutorCallType.ACTION);

        createState(wuiExecutor);
    }

    /**
     * Counterpart of the lockDocument call in findNextSegment.
     */
    private void resetDocumentHiddenSegmentsUsage(Bilingment document,
            boolean value) {
        try {
            document.setUseHiddenSegments(value);
        } finally {
            // Unlocking happens in finally, so the document lock is released even if restoring the
            // flag throws.
            document.unlockDocument();
        }
    }

    private synchronized void setBrandingService(BrandingService service) {
        _brandingService = service;
    }

    private synchronized void setCommandManagerExecutor(CommandManagerExecutor service) {
        _commandManagerExecutor = service;
    }

    private synchronized void setMasterSettingsService(MasterSettingsService service) {
        _masterSettingsService = service;
    }

    private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        _segmentPreparatorService = segmentPreparatorService;
    }

    private synchronized void setTranslationStatisticsService(TranslationStatisticsService service) {
        _translationStatisticsService = service;
    }

    /**
     * Splits the segment at docOrdinal at the requested tag and character position and returns the
     * first half; the second half is at docOrdinal + 1.
     */
    private XliffSegment split(XliffDocumentHolderExtended xliffHolder, int docOrdinal, SplitMergeActionParameters param, ProcessMonitor monitor) {
        monitor.setRemainingUnits(3);
        XliffSegment splittingSegment = findSegment(xliffHolder, docOrdinal);

        TempAttributesSplitMerger tempAttrSegmentSplitMerger = getTempAttributesSplitMergerFactory()
                .getTempAttributesSplitMerger();

        // The temporary attributes of the original segment are prepared before the model changes.
        tempAttrSegmentSplitMerger.prepareBeforeOperation(splittingSegment);

        // The master setting on duplicate ph tags is passed to the splitter.
        Boolean allowDuplicatePhTags = getMasterSettingsService()
                .getConfiguration(TagHandlerConfig.ALLOW_DUPLICATE_PH_TAGS_PROPERTY);

        try {

            AlteredParagraphs alteredParagraphs = getSegmentSplitMerger()
                    .split(xliffHolder, docOrdinal,
                    param.getNumberOfTags(), param.getNumberOfCharacters(),
                    allowDuplicatePhTags);

            monitor.doneUnits(1);

            xliffHolder.getDocument().setDocumentModified(true);

            // The split adds one segment, so the count and id map are rebuilt before the two
            // halves are fetched by ordinal.
            updateSegmentCountAndSegmentIdMapInDocumentHolder(xliffHolder);

            XliffSegment splitSegment1 = findSegment(xliffHolder, docOrdinal);
            XliffSegment splitSegment2 = findSegment(xliffHolder, docOrdinal+1);
            
            String phaseName = getPhaseName(xliffHolder);
            // Stamps both sources but only the first half's target.
            updateSegmentsModificationAttributes(splitSegment1, splitSegment2, phaseName);
           
            updateAutopropagatorSplit(xliffHolder, docOrdinal, splittingSegment, splitSegment1, splitSegment2);
            updateIndexSplit(xliffHolder, splitSegment1, splitSegment2, param.getIndexOrdinal());

            try {
                // Statistics compare the original segment with both halves, and their
                // XliffFileException is rethrown as an action error.
                getSplitMergeDocumentStatistics().split(splittingSegment, splitSegment1, splitSegment2, 
                        xliffHolder, docOrdinal);
            } catch (XliffFileException e) {
                throw new ActionServiceException(e.getLocalizedMessage(), e, true);
            }

            tempAttrSegmentSplitMerger.split(splitSegment1, splitSegment2, xliffHolder, docOrdinal);

            monitor.doneUnits(1);
            
            DocumentSegmentHolder dsh = new DocumentSegmentHolder(splitSegment1, docOrdinal, param.getIndexOrdinal(),
                    xliffHolder.getFilename());

            CommandManagerContext commandManagerContext = xliffHolder.getCommandManagerContext();
            // Records the already performed split with its altered paragraphs so it can be undone.
            getCommandManagerExecutor().executedCommand(new UCommandSplit(xliffHolder, dsh, alteredParagraphs), commandManagerContext);

            monitor.doneUnits(1);

            return splitSegment1;

        } catch (SegmentSplitMergerException e) {
            // Splitter errors keep their own message; translatable-content errors below are
            // replaced by the generic unable-to-split message.
            throw new ActionServiceException(e.getMessage(), e, true);
        } catch (XliffTranslatableContentException e) {
            throw new ActionServiceException(UNABLE_TO_SPLIT_VIEWABLE, e, true);
        }
    }

    private void updateAutopropagatorSplit(XliffDocumentHolderExtended xliffHolder, int docOrdinal, XliffSegment oldSegment, XliffSegment seg1, XliffSegment seg2) {
        // The argument order differs from the autopropagator merge call: old source, ordinal, then
        // the two new sources.
        xliffHolder.getAutopropagator().split(oldSegment.getSource(), docOrdinal, seg1.getSource(), seg2.getSource());
    }

    /**
     * Replaces the index entry at indexOrdinal with content built from the merged segment, then
     * reloads the segment and note results into the holder.
     */
    private void updateIndexMerge(XliffDocumentHolderExtended xliffDocumentHolder, XliffSegment segment, SplitMergeActionParameters param)
            throws PlainIndexException {
        int indexOrdinal = param.getIndexOrdinal();

        PlainIndex plainIndex = xliffDocumentHolder.getPlainIndex();

        SegmentContent segmentContent = IndexContentCreator.getInstance().createContent(segment,
                xliffDocumentHolder.getAutopropagator(), xliffDocumentHolder.getSegmentHistoryOption());

        // The content carries the autopropagator and segment history option, so the index entry
        // matches what the editor shows.
        plainIndex.merge(indexOrdinal, segmentContent);

        // Segment and note results are re-read after the change because updateSingleXliffEditor
        // and updateNotesTable take their counts from them.
        IndexResult indexResults = plainIndex.getSegments(null, null);
        NotesElementSearchResult notesIndexResults = plainIndex.getSegmentElements(
                            new NoteElementsFilter(), indexResults);
        
        xliffDocumentHolder.setIndexResults(indexResults);

        xliffDocumentHolder.setNotesIndexResult(notesIndexResults);
    }

    /**
     * Split counterpart of updateIndexMerge: one index entry becomes two entries built from the
     * new halves.
     */
    private void updateIndexSplit(XliffDocumentHolderExtended holder, XliffSegment segment1, XliffSegment segment2,
        int indexOrdinal) throws PlainIndexException {

        SegmentContent newContent1 = IndexContentCreator.getInstance().createContent(segment1,
                holder.getAutopropagator(), holder.getSegmentHistoryOption());
        SegmentContent newContent2 = IndexContentCreator.getInstance().createContent(segment2,
                holder.getAutopropagator(), holder.getSegmentHistoryOption());

        PlainIndex plainIndex = holder.getPlainIndex();

        // The original entry is found by the index ordinal from the request.
        plainIndex.split(indexOrdinal, newContent1, newContent2);

        IndexResult segments = plainIndex.getSegments(null, null);

        NotesElementSearchResult elements = plainIndex.getSegmentElements(new NoteElementsFilter(),
                segments);

        holder.setIndexResults(segments);
        holder.setNotesIndexResult(elements);
    }

    /**
     * Must run after the index update, because it reads the note count from the notes result
     * stored by updateIndexMerge or updateIndexSplit.
     */
    private void updateNotesTable(XliffDocumentHolder xliffDocumentHolder) {
        SingleNotesTable notesTable = getWuiElementHolder().getElement(NotesTable.class).getActiveSubElement();

        notesTable.setNoteCount(xliffDocumentHolder.getNotesIndexResult().count);
        // Marks the active notes table for a refresh so that it redraws with the new count.
        notesTable.setRefreshNeeded();
    }

    /**
     * Walks all document elements once, with both processors, to recount segments and rebuild the
     * segment id map.
     */
    private void updateSegmentCountAndSegmentIdMapInDocumentHolder(XliffDocumentHolderExtended holder) {
        
        SegmentCountUpdaterProcessor segmentCountUpdaterProcessor = new SegmentCountUpdaterProcessor();
        SegmentIdProcessor segmentIdProcessor = new SegmentIdProcessor();
        
        Bilingment document = holder.getDocument();
        
        BilingmentElementsIterator iterator = new BilingmentElementsIterator();

        iterator.iterate(document, null,
                new AbstractBilingmentElementsProcessor[] { segmentCountUpdaterProcessor, segmentIdProcessor });
        
        // The map is replaced on the holder; findNextSegment uses it to translate a segment UUID
        // into a document ordinal.
        holder.setSegmentIdMap(segmentIdProcessor.getSegmentIdMap());
    }

    private void updateSegmentsModificationAttributes(XliffSegment splitSegment1, XliffSegment splitSegment2, String phaseName) {
        updateSegmentSourceModificationAttributes(splitSegment1, phaseName);
        updateSegmentSourceModificationAttributes(splitSegment2, phaseName);
        // Only the first half's target is updated here.
        updateSegmentTargetModificationAttributes(splitSegment1, phaseName);
    }

    /**
     * Stamps the current user, time, tool name and version, and phase on the segment source.
     */
    private void updateSegmentSourceModificationAttributes(XliffSegment segment, String phaseName) {
        XliffSource source = segment.getSource();
        source.updateUserName(getUsername());
        source.updateTimestamp(getCurrentDate());
        source.updateToolName(getBrandingService().getSignatureToolName());
        source.updateToolVersion(getBrandingService().getProductVersion());
        source.updatePhaseName(phaseName);
    }

    private void updateSegmentTargetModificationAttributes(XliffSegment segment, String phaseName) {
        XliffTarget target = segment.getTarget();

        // A segment without a target is left unchanged.
        if (target != null) {
            target.updateUserName(getUsername());
            target.updateTimestamp(getCurrentDate());
            target.updateToolName(getBrandingService().getSignatureToolName());
            target.updateToolVersion(getBrandingService().getProductVersion());
            target.updatePhaseName(phaseName);
        }
    }

    /**
     * Enables undo or redo when the command context has at least one level of it; a count of 0
     * disables the button.
     */
    private void updateSingleEditorToolbar(CommandManagerContext commandManagerContext) {
        EditorToolbar toolbar = getWuiElementHolder().getElement(EditorToolbar.class);
        SingleEditorToolbar editorToolbar = toolbar.getActiveSubElement();

        int undoLevels = getCommandManagerExecutor().getUndoLevels(commandManagerContext);
        int redoLevels = getCommandManagerExecutor().getRedoLevels(commandManagerContext);

        ActionButtonStates.Enabled enableUndo = undoLevels != 0 ? ActionButtonStates.ENABLED_TRUE
                : ActionButtonStates.ENABLED_FALSE;
        ActionButtonStates.Enabled enableRedo = redoLevels != 0 ? ActionButtonStates.ENABLED_TRUE
                : ActionButtonStates.ENABLED_FALSE;

        editorToolbar
                .setEditorToolbarButton(ActionButtonEditorEnum.UNDO, enableUndo);
        editorToolbar
                .setEditorToolbarButton(ActionButtonEditorEnum.REDO, enableRedo);
    }

    /**
     * Sets the filtered segment count from the refreshed index results and requests a cold start
     * of the active editor, so it reloads after the change.
     */
    private void updateSingleXliffEditor(XliffDocumentHolderExtended xliffHolder) {
        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();

        singleXliffEditor.setFilteredSegmentCount(xliffHolder.getIndexResults().segmentCount);
        singleXliffEditor.requestColdStart(true);
    }
    
    protected void addBrandingService(BrandingService service) {
        setBrandingService(service);
    }

    protected void addCommandManagerExecutor(CommandManagerExecutor service) {
        setCommandManagerExecutor(service);
    }

    protected void addMasterSettingsService(MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    protected void addSegmentPreparatorService(SegmentPreparatorService service) {
        setSegmentPreparatorService(service);
    }

    protected void addTranslationStatisticsService(TranslationStatisticsService service) {
        setTranslationStatisticsService(service);
    }

    /**
     * Checks run in this order: missing type, unknown type, split requested in the target, then
     * missing index ordinal.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        SplitMergeActionParameters param = (SplitMergeActionParameters) parameter;
        if (StringUtils.isEmpty(param.getType())) {
            throw new ActionServiceException(EMPTY_TYPE_VIEWABLE, true);
        }
        if (!"merge".equals(param.getType()) && !"split".equals(param.getType())) {
            throw new ActionServiceException(String.format(BAD_TYPE_VIEWABLE, param.getType()), true);
        }
        // Only a merge may be requested from the target side; a split request with target scope is
        // refused.
        if ("split".equals(param.getType()) && "target".equals(param.getScope())) {
            throw new ActionServiceException(CURSOR_IN_TARGET_FOR_SPLIT_VIEWABLE, true);
        }
        if (param.getIndexOrdinal() == null) {
            throw new ActionServiceException(NULL_INDEX);
        }
    }

    /**
     * Runs the whole action: it performs the operation and then refreshes the editor state around
     * the resulting segment.
     */
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        SplitMergeActionParameters param = (SplitMergeActionParameters) data.getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(data);
        notifyStart(data);

        XliffDocumentHolderExtended xliffHolder = getXliffRegistry().getDocument(param.getDocId()); 
        // The index ordinal from the client is converted to a document ordinal, which the
        // operation uses.
        int docOrdinal = getDocOrdinal(xliffHolder, param.getIndexOrdinal());
        
        // The split or merge reports into a sub-monitor of 90 units.
        XliffSegment processedSegment = processSegmentOperation(xliffHolder, param, docOrdinal,
                monitor.getSubMonitor(90));

        // Current segment data and active segment info are reset because they describe segments
        // that the operation replaced.
        xliffHolder.setCurrentSegmentDataToDefault();
        // docOrdinal now holds the merged segment or the first split half, so it becomes the last
        // edited segment.
        xliffHolder.setLastEditedSegment(docOrdinal);

        CommandManagerContext commandManagerContext = xliffHolder.getCommandManagerContext();

        xliffHolder.getActiveSegmentInfo().reset();

        updateSingleXliffEditor(xliffHolder);
        updateSingleEditorToolbar(commandManagerContext);
        updateWuiFileStatus(xliffHolder);
        updateNotesTable(xliffHolder);
        // Preparation runs after the UI refresh and may show an error dialog and queue reconnect
        // actions.
        prepareSegment(xliffHolder, param, docOrdinal, processedSegment, data);

        // Creates states for every editor element of the document's WUI group so the client
        // receives the refreshed view.
        createStates(getWuiElementHolder().getElements(
                xliffHolder.getWuiElementGroup().getEditorElements()));

        monitor.finished();
    }

    protected void removeBrandingService(BrandingService service) {
        // A service is cleared only if it equals the current one, so removing an old instance does
        // not unset a newer one.
        if (service.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

    protected void removeCommandManagerExecutor(CommandManagerExecutor service) {
        if (service.equals(getCommandManagerExecutor())) {
            setCommandManagerExecutor(null);
        }
    }

    protected void removeMasterSettingsService(MasterSettingsService service) {
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }

    protected void removeSegmentPreparatorService(SegmentPreparatorService service) {
        if (service.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }

    protected void removeTranslationStatisticsService(TranslationStatisticsService service) {
        if (service.equals(getTranslationStatisticsService())) {
            setTranslationStatisticsService(null);
        }
    }
    
}
