/*
 * Recomputes word and segment statistics for one opened bilingual document as a long-running
 * action, then pushes the results into the editor UI and the project configuration. longProcess
 * validates the doc id and builds a word counter from the project's TM options. It then runs a
 * statistics processor and a word-count updater together in one pass over the document. The
 * per-document statistics map from that pass feeds the statistics updater, the filtered-table
 * figures, the project's XLIFF descriptors and the status bar. Collaborating services are attached
 * and detached through the add/remove methods and read through synchronized accessors, so they
 * must be bound before longProcess runs.
 */
package org.brarimex.editor.xliff.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsServiceProvider;
import org.brarimex.editor.project.statistics.LastSavedDateUpdater;
import org.brarimex.editor.tm.services.LeverageOptions;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.ActionButtonStates.Enabled;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleStatusBar;
import org.brarimex.editor.wui.elements.StatusBar;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.xliff.command.CommandManagerContext;
import org.brarimex.editor.xliff.command.CommandManagerExecutor;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.BilingmentElementsIterator;
import org.brarimex.editor.xliff.commons.operator.processors.RecalculateTranslationStatisticsProcessor;
import org.brarimex.editor.xliff.commons.operator.processors.WordCountUpdaterProcessor;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.TranslationStatisticsUpdater;
import org.brarimex.editor.xliff.services.WordCounterProviderService;
import org.brarimex.editor.xliff.services.strategy.WordsLeftStrategy;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.wordcounter.WordCounter;

public class RecalculateOpenedFilesAction extends AbstractXliffAction
        implements
            TranslationStatisticsServiceProvider {
    /**
     * Message for the ActionServiceException that checkParameter throws on an empty doc id; unlike
     * the two progress texts below, it is a fixed literal rather than a bundle lookup.
     */
    protected static final String DOC_IDS_EMPTY_ERROR = "List of document ids cannot be empty"; //$NON-NLS-1$

    /**
     * This and the next constant are the progress texts that longProcess sends to the monitor at
     * the end and the start of the work; both are resolved from the Messages bundle once, when the
     * class loads.
     */
    protected static final String RECALCULATING_TRANSLATION_STATISTICS_FINISHED_VIEWABLE =
            Messages.getString("RecalculateOpenedFilesAction.0"); //$NON-NLS-1$

    protected static final String RECALCULATING_TRANSLATION_STATISTICS_VIEWABLE =
            Messages.getString("RecalculateOpenedFilesAction.1"); //$NON-NLS-1$

    /**
     * The three service fields are set by the add methods and cleared by the remove methods. They
     * are read and written only through synchronized accessors, so a binding changed on another
     * thread is seen by longProcess.
     */
    private CommandManagerExecutor _commandManagerExecutor;

    /**
     * Final and never null, because the constructor substitutes a default instance when none is
     * supplied.
     */
    private final LastSavedDateUpdater _lastSavedDateUpdater;

    private TranslationStatisticsService _translationStatisticsService;

    private WordCounterProviderService _wordCounterProviderService;

    /**
     * Uses the default LastSavedDateUpdater; the protected constructor lets a caller supply a
     * different one.
     */
    public RecalculateOpenedFilesAction() {
        this(null);
    }

    protected RecalculateOpenedFilesAction(LastSavedDateUpdater lastSavedDateUpdater) {
        _lastSavedDateUpdater = lastSavedDateUpdater == null ? new LastSavedDateUpdater()
                : lastSavedDateUpdater;
    }

    @Override
    public Class<?> getParameterClass() {
        return RecalculateOpenedFilesParameter.class;
    }

    /**
     * Satisfies TranslationStatisticsServiceProvider; longProcess hands this action to
     * RecalculateTranslationStatisticsProcessor as that provider, and the value is null while no
     * service is bound.
     */
    @Override
    public synchronized TranslationStatisticsService getTranslationStatisticsService() {
        return _translationStatisticsService;
    }

    private synchronized CommandManagerExecutor getCommandManagerExecutor() {
        return _commandManagerExecutor;
    }

    private LastSavedDateUpdater getLastSavedDateUpdater() {
        return _lastSavedDateUpdater;
    }

    private synchronized WordCounterProviderService getWordCounterProviderService() {
        return _wordCounterProviderService;
    }

    /**
     * Collects the segments of the current filtered view. Each of the first segmentCount entries
     * of indexResult.segments is mapped through inverted to a position in that same array. The
     * value stored at that position is the document ordinal passed to getSegment. For example,
     * with segments {7, 3} and inverted[7] = 1, the first entry resolves to segments[1] = 3, so
     * segment 3 is added first. The list keeps loop order and is empty when segmentCount is 0.
     */
    private List<XliffSegment> provideFilteredSegments(Bilingment bilingment,
            IndexResult indexResult) {
        List<XliffSegment> segments = new ArrayList<XliffSegment>();

        int[] tableOrdinals = indexResult.segments;
        for (int i = 0; i < indexResult.segmentCount; i++) {
            int indexOrdinal = indexResult.inverted[tableOrdinals[i]];
            int docOrdinal = indexResult.segments[indexOrdinal];

            XliffSegment segment = bilingment.getSegment(docOrdinal);
            segments.add(segment);
        }

        return segments;
    }

    /**
     * Takes both the document and its index results from the same holder, so the filtered segments
     * come from the view currently applied to that document.
     */
    private TranslationStatistics recalculateFilteredSegmentsTranslationStatistics(
            XliffDocumentHolderExtended documentHolder) {
        List<XliffSegment> filteredSegments = provideFilteredSegments(
                documentHolder.getDocument(), documentHolder.getIndexResults());
        return getTranslationStatisticsService()
                .calculateFilteredTranslationStatistcs(filteredSegments);
    }

    private synchronized void setCommandManagerExecutor(
            CommandManagerExecutor commandManagerExecutor) {
        _commandManagerExecutor = commandManagerExecutor;
    }

    private synchronized void setTranslationStatisticsService(
            TranslationStatisticsService translationStatisticsService) {
        _translationStatisticsService = translationStatisticsService;
    }

    private synchronized void setWordCounterProviderService(
            WordCounterProviderService wordCounterProviderService) {
        _wordCounterProviderService = wordCounterProviderService;
    }

    /**
     * Enables or disables the undo and redo buttons of the active toolbar from the command
     * manager's levels, then publishes the toolbar through createState. It must run after
     * longProcess records its recalculation command, so that the new level is counted.
     */
    private void updateSingleEditorToolbar(CommandManagerContext context) {
        EditorToolbar toolbar = getWuiElementHolder()
                .getElement(EditorToolbar.class);
        SingleEditorToolbar singleEditorToolbar = toolbar
                .getActiveSubElement();

        int undoLevels = getCommandManagerExecutor().getUndoLevels(context);
        int redoLevels = getCommandManagerExecutor().getRedoLevels(context);

        // A button is enabled only when at least one level exists; for example, undoLevels 0 and
        // redoLevels 2 give a disabled Undo and an enabled Redo.
        Enabled enableUndoButton = undoLevels != 0 ? ActionButtonStates.ENABLED_TRUE
                : ActionButtonStates.ENABLED_FALSE;
        Enabled enableRedoButton = redoLevels != 0 ? ActionButtonStates.ENABLED_TRUE
                : ActionButtonStates.ENABLED_FALSE;

        singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.UNDO,
                enableUndoButton);
        singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.REDO,
                enableRedoButton);

        createState(toolbar);
    }

    /**
     * Copies the full-document figures into the status bar entry for docId and delegates the
     * words-left value to the holder's WordsLeftStrategy. The filtered figures are copied only
     * when filtered statistics are given. Filtered mode is switched on here but never switched
     * off.
     */
    private void updateStatusBar(String docId,
            TranslationStatistics statistics,
            TranslationStatistics filteredTranslationStatistics,
            XliffDocumentHolderExtended documentHolder) {
        StatusBar statusBar = getWuiElementHolder()
                .getElement(StatusBar.class);
        SingleStatusBar singleStatusBar = statusBar
                .getSubElement(docId);

        singleStatusBar.setTotalWords(statistics.getTotalWordsCount());
        singleStatusBar.setTranslatedWords(statistics.getTranslatedWordsCount());
        singleStatusBar.setReviewedWords(statistics.getReviewedWordsCount());
        singleStatusBar.setSignedOffWords(statistics.getSignedOffWordsCount());
        singleStatusBar.setTotalSegmentsCount(
                statistics.getTotalSegmentsCount());
        singleStatusBar.setTranslatedSegmentsCount(
                statistics.getTranslatedSegmentsCount());

        (documentHolder.getFeatureStrategy(WordsLeftStrategy.class))
                .updateWordsLeft(singleStatusBar, statistics);
        if (filteredTranslationStatistics != null) {
            singleStatusBar.setTableFiltered(true);
            singleStatusBar.setFilteredWordsCount(
                    filteredTranslationStatistics.getTotalWordsCount());
            singleStatusBar.setFilteredSegmentsCount(
                    filteredTranslationStatistics.getTotalSegmentsCount());
            singleStatusBar.setFilteredTranslatedWords(
                    filteredTranslationStatistics.getTranslatedWordsCount());
            singleStatusBar.setFilteredReviewedWords(
                    filteredTranslationStatistics.getReviewedWordsCount());
            singleStatusBar.setFilteredSignedOffWords(
                    filteredTranslationStatistics.getSignedOffWordsCount());
        }
        createState(statusBar);
    }

    /**
     * Sets the modified marker of docId's header entry to the value longProcess computed, then
     * publishes the header state.
     */
    private void updateXliffFileHeader(String docId,
            boolean documentModified) {
        XliffFileHeader xliffFileHeader = getWuiElementHolder()
                .getElement(XliffFileHeader.class);
        xliffFileHeader.setHeaderDocumentModified(docId, documentModified);
        createState(xliffFileHeader);
    }

    /**
     * Writes the fresh statistics into each project XLIFF descriptor that belongs to this holder.
     * Each descriptor's bilingment is looked up by absolute path. Bilingments that contain
     * subdocuments are skipped; every other one takes its entry from documentStatistics, which is
     * null when the pass produced no entry for that bilingment.
     */
    private void updateXliffItemInBlProject(
            XliffDocumentHolderExtended documentHolder, BlProject blProject,
            Map<Bilingment, TranslationStatistics> documentStatistics) {
        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(
                        XliffFilesProjectConfigurationItem.class);

        for (String xliffId : documentHolder.getXliffIds()) {
            XliffDocumentDescriptor xliffDocumentDescription = xliffItem
                    .getXliffDescriptorById(xliffId);
            Bilingment bilingmentForXliffDesc = getXliffRegistry()
                    .getBilingment(xliffDocumentDescription
                            .getAbsoluteXliffPath(blProject));

            if (!bilingmentForXliffDesc.containsSubdocuments()) {
                xliffDocumentDescription.updateTranslationStatistics(
                        documentStatistics.get(bilingmentForXliffDesc));
            }
        }
    }

    /**
     * Binding hook; each call replaces whatever executor was bound before.
     */
    protected void addCommandManagerExecutor(CommandManagerExecutor service) {
        setCommandManagerExecutor(service);
    }

    protected void addTranslationStatisticsService(
            TranslationStatisticsService service) {
        setTranslationStatisticsService(service);
    }

    protected void addWordCounterProviderService(
            WordCounterProviderService service) {
        setWordCounterProviderService(service);
    }

    /**
     * Casting means a parameter of another type fails with ClassCastException. An id that
     * StringUtils.isEmpty reports as empty is rejected before any registry lookup.
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
        RecalculateOpenedFilesParameter param = (RecalculateOpenedFilesParameter) parameter;

        if (StringUtils.isEmpty(param.getDocId())) {
            throw new ActionServiceException(DOC_IDS_EMPTY_ERROR);
        }
    }

    @Override
    protected void longProcess(ProgressActionData data)
            throws ActionServiceException {
        RecalculateOpenedFilesParameter param = (RecalculateOpenedFilesParameter) data
                .getActionParam();

        // Validation runs before getDocument, so an empty id never reaches the registry.
        checkParameter(param);

        // The monitor is created and the start is notified before any work, so the progress
        // messages and the iteration below report through it.
        ProcessMonitor monitor = createDefaultProcessMonitor(data);

        notifyStart(data);

        monitor.message(RECALCULATING_TRANSLATION_STATISTICS_VIEWABLE);
        boolean documentModified;

        String docId = param.getDocId();
        XliffDocumentHolderExtended documentHolder = getXliffRegistry()
                .getDocument(docId);
        Bilingment document = documentHolder.getDocument();
        BlProject blProject = documentHolder.getBlProject();
        TmOptionsConfigurationItem tmOptionsItem = blProject.getMlProject()
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
        LeverageOptions leverageOptions = tmOptionsItem.getLeverageOptions();
        // The counter is built from the source locale and the project's TM word-count and
        // tokenization settings, and both processors below are given this same instance.
        WordCounter wordCounter = getWordCounterProviderService()
                .provideWordCounter(document.getSourceLocale(),
                        tmOptionsItem.getWordCountConfiguration(),
                        leverageOptions.getTokenizationConfiguration(),
                        leverageOptions.getCountableTokens());
        RecalculateTranslationStatisticsProcessor recalculateTranslationStatisticsProcessor = new RecalculateTranslationStatisticsProcessor(
                this, wordCounter);
        WordCountUpdaterProcessor wordCountUpdaterProcessor = new WordCountUpdaterProcessor(
                wordCounter);

        // Both processors run in a single pass over the document. The iterator call is the left
        // operand, so the pass always happens; the document's existing modified flag is consulted
        // only when the pass reports no change. If either one is true, the document counts as
        // modified.
        documentModified = new BilingmentElementsIterator()
                .iterate(document, monitor,
                        new AbstractBilingmentElementsProcessor[]{
                                recalculateTranslationStatisticsProcessor,
                                wordCountUpdaterProcessor})
                || document.isDocumentModified();

        CommandManagerContext context = documentHolder
                .getCommandManagerContext();
        // Records the recalculation in the document's command history. This must come before
        // updateSingleEditorToolbar so that the button states include the new undo level.
        getCommandManagerExecutor().executedCommand(
                new UCommandRecalculateFile(), context);
        // Statistics are keyed by bilingment. Every entry is pushed to the updater, not only the
        // main document's; the status bar later uses only the entry for document.
        Map<Bilingment, TranslationStatistics> documentStatistics = recalculateTranslationStatisticsProcessor
                .getDocumentStatistics();

        TranslationStatisticsUpdater statisticsUpdater = documentHolder
                .getTranslationStatisticsUpdater();

        for (Bilingment doc : documentStatistics.keySet()) {
            TranslationStatistics docStatistics = documentStatistics.get(doc);

            int totalWordsCount = docStatistics.getTotalWordsCount();

            // Each word-count update receives the same total together with its own count, so all
            // three are judged against one total.
            statisticsUpdater.updateTranslatedWordCount(doc, totalWordsCount,
                    docStatistics.getTranslatedWordsCount());
            statisticsUpdater.updateReviewedWordCount(doc, totalWordsCount,
                    docStatistics.getReviewedWordsCount());
            statisticsUpdater.updateSignedOffWordCount(doc, totalWordsCount,
                    docStatistics.getSignedOffWordsCount());
            statisticsUpdater.updateSegmentsCountStatistics(doc,
                    docStatistics.getTotalSegmentsCount(),
                    docStatistics.getTranslatedSegmentsCount());
        }

        // A non-null value is used only as a flag: the old figures are discarded, recomputed from
        // the current filtered segments and stored back in the updater. When it is null, nothing
        // filtered is computed and the status bar gets only the full-document figures.
        TranslationStatistics filteredTranslationStatistics = statisticsUpdater
                .getFilteredTranslationStatistics();
        if (filteredTranslationStatistics != null) {
            filteredTranslationStatistics = recalculateFilteredSegmentsTranslationStatistics(
                    documentHolder);
            documentHolder.getTranslationStatisticsUpdater()
                    .initializeFilteredTranslationStatistics(
                            filteredTranslationStatistics);
        }

        updateXliffItemInBlProject(documentHolder, blProject,
                documentStatistics);

        monitor.message(RECALCULATING_TRANSLATION_STATISTICS_FINISHED_VIEWABLE);
        // The flag is written after the pass, so it reflects both the processors' changes and any
        // earlier unsaved edits.
        document.setDocumentModified(documentModified);
        updateStatusBar(docId, documentStatistics.get(document),
                filteredTranslationStatistics, documentHolder);
        updateSingleEditorToolbar(context);
        updateXliffFileHeader(docId, documentModified);

        // Last-saved dates of this holder's XLIFFs are updated only when the document ended up
        // modified.
        if (documentModified) {
            getLastSavedDateUpdater().updateXliffsDate(blProject,
                    documentHolder.getXliffIds());
        }
    }

    /**
     * This and the two remove methods below clear a field only when the given service equals the
     * one currently bound, so removing a stale service leaves a newer binding in place. The
     * service passed in must be non-null, since equals is called on it.
     */
    protected void removeCommandManagerExecutor(
            CommandManagerExecutor service) {
        if (service.equals(getCommandManagerExecutor())) {
            setCommandManagerExecutor(null);
        }
    }

    protected void removeTranslationStatisticsService(
            TranslationStatisticsService service) {
        if (service.equals(getTranslationStatisticsService())) {
            setTranslationStatisticsService(null);
        }
    }

    protected void removeWordCounterProviderService(
            WordCounterProviderService service) {
        if (service.equals(getWordCounterProviderService())) {
            setWordCounterProviderService(null);
        }
    }
}
