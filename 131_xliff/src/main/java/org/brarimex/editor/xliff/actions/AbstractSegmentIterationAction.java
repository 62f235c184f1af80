/*
 * Base class for XLIFF editor actions that walk through segments and then refresh the editor view.
 * A subclass supplies a segment processor through createProcessor. iterateAndContinue runs that
 * processor and copies its starting, current and ending positions and its last result into
 * IterationResults. The pack methods then move those positions into a model map under the public
 * key constants. prepareTxlfEditor refreshes the document's toolbar, editor and status bar and
 * publishes their states. The command manager and segment preparator services are attached and
 * detached through the add and remove methods, and every read or write of them goes through
 * synchronized accessors.
 */
package org.brarimex.editor.xliff.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleStatusBar;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.StatusBar;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.xliff.applanga.OpenStaticContextPreviewAction;
import org.brarimex.editor.xliff.command.CommandManagerContext;
import org.brarimex.editor.xliff.command.CommandManagerException;
import org.brarimex.editor.xliff.command.CommandManagerExecutor;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.iteration.SegmentProcessorException;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorResponse;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.strategy.WordsLeftStrategy;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Concrete actions implement createProcessor and usually call fixStartingSegmentIndex,
 * iterateAndContinue, the pack methods and prepareTxlfEditor, in that order, to run one iteration
 * and show its outcome.
 */
public abstract class AbstractSegmentIterationAction extends AbstractXliffAction {

    /**
     * Public string keys. Three of them, the current, ending and starting segment index keys, name
     * the model map entries written by the pack methods below; this class does not read the
     * others.
     */
    public static final String ASK = "ask";
    public static final String CURRENT_SEGMENT_INDEX = "currentSegmentIndex";
    public static final String DOC_END = "docEnd";
    /**
     * Resolved once, when the class is loaded, through the Messages lookup.
     */
    public static final String END_OF_DOCUMENT_MESSAGE_VIEWABLE = Messages.getString("AbstractSegmentIterationAction.0"); //$NON-NLS-1$
    public static final String ENDING_SEGMENT_INDEX = "endingSegmentIndex";
    public static final String ENDING_SEGMENT_PART = "endingSegmentPart";
    public static final String FINAL_END = "fianlEnd";
    public static final String STARTING_CURSOR_POSITION = "startingCursorPosition";
    public static final String STARTING_SEGMENT_INDEX = "startingSegmentIndex";
    public static final String STARTING_SEGMENT_PART = "startingSegmentPart";

    private static final Logger LOG = LoggerFactory.getLogger(AbstractSegmentIterationAction.class);
    /**
     * Keys kept for subclasses; no code in this class refers to them.
     */
    protected static final String PENDING_ID = "pendingId";
    protected static final String SEGMENT_ITERATION = "segmentIteration";

    /**
     * Bound and unbound at runtime through addCommandManagerExecutor and
     * removeCommandManagerExecutor, so it can be null; it is accessed only through the
     * synchronized getter and setter.
     */
    private CommandManagerExecutor _commandManagerExecutor;

    /**
     * Same binding pattern as the command manager field, with the same synchronized access.
     */
    private SegmentPreparatorService _segmentPreparatorService;

    /**
     * Declares IterationActionParameter as the parameter type of this action; createProcessor and
     * the iteration helpers take that type.
     */
    @Override
    public Class<?> getParameterClass() {
        return IterationActionParameter.class;
    }

    /**
     * Builds one message fragment as a two-entry map; for example ("text", "Disk full") gives
     * {type=text, content=Disk full}, the form the notifier message list is built from.
     */
    private Map<String, String> createMessageFragment(String contentType, String content) {
        Map<String, String> messageFragment = new HashMap<String, String>();

        messageFragment.put("type", contentType); //$NON-NLS-1$
        messageFragment.put("content", content); //$NON-NLS-1$

        return messageFragment;
    }

    private synchronized CommandManagerExecutor getCommandManagerExecutor() {
        return _commandManagerExecutor;
    }

    /**
     * Only a non-empty error text raises a notification, so a segment preparation with no preview
     * error shows nothing.
     */
    private void handleStaticPreviewErrorMessage(String staticContextProccesingError) {
        if (StringUtils.isNotEmpty(staticContextProccesingError)) {
            showErrorOccurredNotification(staticContextProccesingError);
        }
    }

    /**
     * Sets the undo and redo buttons from the command manager's level counts for this document's
     * context; the toolbar is found by the document id, not by the active sub-element.
     */
    private void prepareSingleEditorToolbar(XliffDocumentHolder xliffHolder) throws CommandManagerException,
            WuiException {
        CommandManagerContext context = xliffHolder.getCommandManagerContext();
        int undoLevels = getCommandManagerExecutor().getUndoLevels(context);
        int redoLevels = getCommandManagerExecutor().getRedoLevels(context);

        SingleEditorToolbar editorToolbar = getWuiElementHolder().getElement(
                EditorToolbar.class).getSubElement(xliffHolder.getDocId());

        // Any nonzero level count enables a button; for example 3 undo levels and 0 redo levels
        // give undo enabled and redo disabled.
        ActionButtonStates.Enabled enableUndoButton = (undoLevels != 0) ? ActionButtonStates.ENABLED_TRUE
                : ActionButtonStates.ENABLED_FALSE;
        ActionButtonStates.Enabled enableRedoButton = (redoLevels != 0) ? ActionButtonStates.ENABLED_TRUE
                : ActionButtonStates.ENABLED_FALSE;

        editorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.UNDO, new ActionButtonStates.ButtonDescriptor[] { enableUndoButton });
        editorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.REDO, new ActionButtonStates.ButtonDescriptor[] { enableRedoButton });
    }

    /**
     * Updates the active status bar only when the document is modified; an unmodified document
     * leaves the status bar as it was.
     */
    private void prepareSingleStatusBar(XliffDocumentHolderExtended xliffHolder) {

        if (xliffHolder.getDocument().isDocumentModified()) {
            updateWuiFileStatus(xliffHolder);

            SingleStatusBar singleStatusBar = getWuiElementHolder().getElement(
                    StatusBar.class).getActiveSubElement();
            // Merged statistics feed the totals, and the words-left figure is handed to the
            // document's WordsLeftStrategy instead of being set here.
            TranslationStatistics translationStatistics = xliffHolder.getTranslationStatisticsUpdater()
                    .calculateMergedTranslationStatistics();
            singleStatusBar.setTranslatedWords(translationStatistics.getTranslatedWordsCount());
            singleStatusBar.setReviewedWords(translationStatistics.getReviewedWordsCount());
            singleStatusBar.setSignedOffWords(translationStatistics.getSignedOffWordsCount());
            singleStatusBar.setTranslatedSegmentsCount(translationStatistics.getTranslatedSegmentsCount());
            singleStatusBar.setTotalSegmentsCount(translationStatistics.getTotalSegmentsCount());
            singleStatusBar.setTotalWords(translationStatistics.getTotalWordsCount());

            WordsLeftStrategy strategy = xliffHolder.getFeatureStrategy(WordsLeftStrategy.class);
            strategy.updateWordsLeft(singleStatusBar, translationStatistics);

            TranslationStatistics filteredTranslationStatistics = xliffHolder.getTranslationStatisticsUpdater()
                    .getFilteredTranslationStatistics();

            // Filtered counts are written only when filtered statistics exist; otherwise the
            // filtered fields keep their previous values.
            if (filteredTranslationStatistics != null) {
                singleStatusBar.setFilteredWordsCount(filteredTranslationStatistics.getTotalWordsCount());
                singleStatusBar.setFilteredSegmentsCount(filteredTranslationStatistics.getTotalSegmentsCount());
                singleStatusBar.setFilteredTranslatedWords(filteredTranslationStatistics.getTranslatedWordsCount());
                singleStatusBar.setFilteredReviewedWords(filteredTranslationStatistics.getReviewedWordsCount());
                singleStatusBar.setFilteredSignedOffWords(filteredTranslationStatistics.getSignedOffWordsCount());
            }
        }
    }

    /**
     * Decides which segment to open and which to close. An explicit ordinal of 0 or more opens
     * that segment and closes none; for example 5 gives open 5, close -1. A null or negative
     * ordinal reopens the active segment and also marks it to close; for example an active ordinal
     * of 2 gives open 2, close 2.
     */
    private void prepareSingleXliffEditor(XliffDocumentHolder xliffHolder, Integer currentIndexOrdinal,
            boolean refreshNeeded, boolean leverage, boolean alreadyUpdated) {
        SingleXliffEditor singleXliffEditor = getWuiElementHolder().getElement(
                XliffEditor.class).getActiveSubElement();

        int indexOrdinalForOpen = -1;
        int indexOrdinalForClose = -1;
        if (currentIndexOrdinal != null && currentIndexOrdinal >= 0) {
            indexOrdinalForOpen = currentIndexOrdinal;
        } else {
            indexOrdinalForOpen = xliffHolder.getActiveSegmentInfo().getActiveIndexOrdinal();
            indexOrdinalForClose = indexOrdinalForOpen;
        }

        // The refresh flag is set before the segment is prepared, so it is already on the editor
        // when preparation runs.
        if (refreshNeeded) {
            singleXliffEditor.setRefreshNeeded();
        }

        // If the resolved ordinal is -1, as when there is no active segment, nothing is prepared
        // or closed.
        if (indexOrdinalForOpen > -1) {
            wuiPrepareSegment(xliffHolder, indexOrdinalForOpen, leverage, alreadyUpdated);
        }

        if (indexOrdinalForClose > -1) {
            singleXliffEditor.setSegmentToClose(indexOrdinalForClose);
        }
    }

    private synchronized void setCommandManagerExecutor(CommandManagerExecutor commandManager) {
        _commandManagerExecutor = commandManager;
    }

    private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        _segmentPreparatorService = segmentPreparatorService;
    }

    /**
     * Builds a one-fragment message and fills the shared notifier while holding its monitor. Type,
     * title, message and the created state are therefore set as one unit, and another thread using
     * the same notifier cannot interleave its own values.
     */
    private void showErrorOccurredNotification(String errorMessage) {
        List<Object> message = new ArrayList<Object>();
        message.add(createMessageFragment("text", errorMessage)); //$NON-NLS-1$

        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        synchronized (notifier) {
            notifier.setNotificationType(NotificationType.EDITOR_ALERT);
            notifier.setTitle(OpenStaticContextPreviewAction.ERROR_CREATING_PREVIEW_TITLE);
            notifier.setMessage(message);
            createState(notifier);
        }
    }

    /**
     * Builds a preparator configuration for one segment and runs it. The leverage flag controls
     * both leverage and the display of leverage results, and alreadyUpdated marks both status and
     * target as already changed.
     */
    private void wuiPrepareSegment(XliffDocumentHolder xliffHolder, int indexOrdinalForOpen, boolean leverage,
            boolean alreadyUpdated) throws SegmentPreparatorException {
        SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
        segmentPreparatorConfig.setProcessMonitor(null);
        segmentPreparatorConfig.setXliffHolder(xliffHolder);
        segmentPreparatorConfig.setLeverage(leverage);
        segmentPreparatorConfig.setShowLeverageResults(leverage);
        segmentPreparatorConfig.setSegmentStatusAlreadyChanged(alreadyUpdated);
        segmentPreparatorConfig.setSegmentTargetAlreadyChanged(alreadyUpdated);

        // The editor's index ordinal is converted to a document ordinal before the segment is
        // looked up; the holder carries both ordinals and the filename.
        int nextDocOrdinal = getDocOrdinal(xliffHolder, indexOrdinalForOpen);
        XliffSegment segment = findSegment(xliffHolder, nextDocOrdinal);
        segmentPreparatorConfig.setDocumentSegmentHolder(new DocumentSegmentHolder(segment, nextDocOrdinal,
                indexOrdinalForOpen, xliffHolder.getFilename()));

        // Leverage may raise the segment's content only at HIGHER_SCORE, and only when the wrapped
        // segment allows leverage intrusiveness; otherwise the level is NONE.
        SegmentPreparatorConfig.LeverageIntrusivenessLevel intrusivenessLevel = new XliffSegmentWrapper(segment)
                .isLeverageIntrusivenessAllowed() ? SegmentPreparatorConfig.LeverageIntrusivenessLevel.HIGHER_SCORE
                : SegmentPreparatorConfig.LeverageIntrusivenessLevel.NONE;
        segmentPreparatorConfig.setIntrusivenessOfLeverage(intrusivenessLevel);

        // A static context preview update is requested on every preparation. A processing error
        // comes back in the response and is reported as a notification, not thrown.
        segmentPreparatorConfig.setUpdateStaticContextPreview(true);

        SegmentPreparatorResponse segmentPreparatorResponse = getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
        String staticContextProccesingError = segmentPreparatorResponse.getStaticContextProccesingError();
        handleStaticPreviewErrorMessage(staticContextProccesingError);
    }

    /**
     * Binding hook for the command manager service; the new instance replaces any previous one.
     */
    protected void addCommandManagerExecutor(CommandManagerExecutor service) {
        setCommandManagerExecutor(service);
    }

    protected void addSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        setSegmentPreparatorService(segmentPreparatorService);
    }

    /**
     * Called at the start of every iterateAndContinue run; the processor it returns performs the
     * iteration and is then queried for its positions.
     */
    protected abstract AbstractSegmentsProcessor createProcessor(IterationActionParameter parameterFixed);

    /**
     * Fills in a null starting index with 0 and leaves any other value unchanged; it changes the
     * given parameter in place.
     */
    protected void fixStartingSegmentIndex(IterationActionParameter oldParam) {
        Integer startingSegmentPosition = oldParam.getStartingSegmentIndex();
        oldParam.setStartingSegmentIndex((startingSegmentPosition == null) ? Integer.valueOf(0) : startingSegmentPosition);
    }

    protected synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    /**
     * Convenience overload that passes a null iteration type.
     */
    protected void iterateAndContinue(XliffDocumentHolderExtended container,
            IterationActionParameter parameterFixed,
            ProcessMonitor monitor,
            Map<Class<? extends ConfigurationItem>, ConfigurationItem> items,
            IterationResults result) {
        iterateAndContinue(container, parameterFixed, monitor, items, null, result);
    }

    /**
     * Runs the processor and copies its outcome into results. A SegmentProcessorException is
     * logged and rethrown as ActionServiceException, and in that case the four result fields below
     * are not updated.
     */
    protected void iterateAndContinue(XliffDocumentHolderExtended container,
            IterationActionParameter parameterFixed,
            ProcessMonitor monitor,
            Map<Class<? extends ConfigurationItem>, ConfigurationItem> items,
            IterationType iterationType,
            IterationResults results) {
        AbstractSegmentsProcessor processor = createProcessor(parameterFixed);
        try {
            processor.iterate(container, parameterFixed, monitor, items, iterationType, results);
        } catch (SegmentProcessorException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException((e));
        }

        // These getters are read only after iterate has returned, so they reflect the finished
        // run.
        Integer newStartingSegmentIndexPosition = processor.getStartingSegmentIndexPosition();
        Integer currentSegmentIndexPosition = processor.getCurrentSegmentIndexPosition();
        Integer newEndingSegmentIndexPosition = processor.getEndingSegmentIndexPosition();
        SegmentProcessResult segmentProcessResult = processor.getSegmentProcessResult();

        results.setCurrentSegmentIndex(currentSegmentIndexPosition);
        results.setStartingSegmentIndex(newStartingSegmentIndexPosition);
        results.setEndingSegmentIndex(newEndingSegmentIndexPosition);
        results.setLastSegmentProcessResult(segmentProcessResult);
    }

    /**
     * Copies the current index into the model map as is, including a null value.
     */
    protected void packCurrentInfo(IterationResults iterationResults, Map<String, Object> modelMap) {
        Integer currentSegmentIndexPosition = iterationResults.getCurrentSegmentIndex();
        modelMap.put(CURRENT_SEGMENT_INDEX, currentSegmentIndexPosition);
    }

    /**
     * Copies the ending index into the model map as is, including a null value.
     */
    protected void packEndingInfo(IterationResults iterationResults, Map<String, Object> modelMap) {
        Integer endingSegmentIndex = iterationResults.getEndingSegmentIndex();
        modelMap.put(ENDING_SEGMENT_INDEX, endingSegmentIndex);
    }

    /**
     * Copies the starting index into the model map as is, including a null value.
     */
    protected void packStartingInfo(IterationResults iterationResults, Map<String, Object> modelMap) {
        Integer startingSegmentIndexPosition = iterationResults.getStartingSegmentIndex();
        modelMap.put(STARTING_SEGMENT_INDEX, startingSegmentIndexPosition);
    }

    /**
     * Maps each TM id to the symbolic name of its connection descriptor. The result is a set, so
     * ids that share a name give one entry, and an empty id set gives an empty result.
     */
    protected Set<String> prepareDisconnectedTms(TmProjectConfigurationItem tmItem, Set<String> tmIds) {
        Set<String> disconntectTmNames = new HashSet<String>();

        tmIds.forEach(tmId -> {
            TmConnectionDescriptor desc = tmItem.getTmConnectionDescriptorById(tmId);
            disconntectTmNames.add(desc.getSymbolicName());
        });

        return disconntectTmNames;
    }

    /**
     * Default refresh: no explicit ordinal, so the active segment is reopened and closed; the
     * refresh flag is on, leverage is off and nothing is marked as already changed.
     */
    protected void prepareTxlfEditor(XliffDocumentHolderExtended xliffHolder) {
        Integer currentIndexOrdinal = null;
        boolean refreshNeeded = true;
        boolean leverage = false;
        boolean alreadyUpdated = false;

        prepareTxlfEditor(xliffHolder, currentIndexOrdinal, refreshNeeded, leverage, alreadyUpdated);
    }

    /**
     * Updates the toolbar, then the editor, then the status bar, and only then creates states for
     * all editor elements of the document's group, so the states carry every update.
     */
    protected void prepareTxlfEditor(XliffDocumentHolderExtended xliffHolder, Integer currentIndexOrdinal,
            boolean refreshNeeded, boolean leverage, boolean alreadyUpdated) {
        prepareSingleEditorToolbar(xliffHolder);
        prepareSingleXliffEditor(xliffHolder, currentIndexOrdinal, refreshNeeded, leverage, alreadyUpdated);
        prepareSingleStatusBar(xliffHolder);

        createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));
    }

    /**
     * Queues a TM reconnect as a pending action and triggers it at once. The data map carries the
     * TM ids, the ML project id, the target locale and a flag to show a notification first.
     */
    protected void reconnectTm(BlProject blProject, Set<String> tmIds) {
        MlProject mlProject = blProject.getMlProject();

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("tmIds", tmIds); //$NON-NLS-1$
        dataMap.put("mlProjectId", mlProject.getProjectId()); //$NON-NLS-1$
        dataMap.put("targetLocale", blProject.getTargetLanguage()); //$NON-NLS-1$
        dataMap.put("showNotificationFirst", true); //$NON-NLS-1$

        Object pendingParameter = getPendingPoolService().createActionParameter("reconnectTmAction", dataMap); //$NON-NLS-1$
        PendingItemHolder pendingItemHolder = new PendingItemHolder("reconnectTmAction", pendingParameter,
                new NullPreprocessor());
        // The id returned by the pending pool is what the executor is told to run as an action;
        // the executor's state is then created so the call is published.
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

        WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        createState(executor);
    }

    /**
     * Unbinds only if the given service equals the one currently held, so removing a different
     * instance leaves the current binding in place.
     */
    protected void removeCommandManagerExecutor(CommandManagerExecutor service) {
        if (service.equals(getCommandManagerExecutor())) {
            setCommandManagerExecutor(null);
        }
    }

    /**
     * Same rule as for the command manager: only the service that is currently bound is cleared.
     */
    protected void removeSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }

}
