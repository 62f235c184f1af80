/*
 * Prepares editor segments for the XLIFF editor web UI and builds HTML error text from TM,
 * glossary and spellcheck error lists. Preparation work is handed to a new worker created for each
 * call, and the worker gets this instance as its argument. Every collaborating service is bound
 * through the protected add methods and cleared through the remove methods. Each of those services
 * is null until it is added, so the add methods must run before any method that uses that service.
 * refreshActiveSegments walks every registered document and turns its refresh flags into a
 * SegmentPreparatorConfig for the document's active segment. wuiUpdateSegments converts segments
 * into transformed maps and sends them to an editor in one batch.
 */
package org.brarimex.editor.xliff.segment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.autosuggest.services.AutoSuggestService;
import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.transform.services.TransformSegmentOptions;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.WuiSegmentData;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.xliff.commons.services.ProlongedOperationKeeperService;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.SpellAsYouTypeService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPartialPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorResponse;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * Service fields are read and written only through synchronized getters and setters that lock on
 * this instance. A service bound on one thread is therefore visible to calls made on another.
 */
public class SegmentPreparatorServiceImpl implements SegmentPreparatorService {

    /**
     * Like the other service fields below, this is null until the matching add method runs, and
     * the matching remove method sets it back to null.
     */
    private AutoSuggestService _autoSuggestService;

    private GlossaryService _glossaryService;

    private MasterSettingsService _masterSettingsService;

    private PrepareSegmentWorkerCreator _prepareSegmentWorkerCreator;

    private ProlongedOperationKeeperService _prolongedOperationKeeperService;

    private SegmentTransformerService _segmentTransformerService;

    private SegmentUpdaterService _segmentUpdaterService;

    private SpellAsYouTypeService _spellAsYouTypeService;

    private TmService _tmService;

    private WuiElementHolder _wuiElementHolder;

    private XliffRegistryService _xliffRegistryService;

    /**
     * Passes null so that the other constructor creates the default worker creator.
     */
    public SegmentPreparatorServiceImpl() {
        this(null);
    }

    /**
     * A null argument is replaced by a new PrepareSegmentWorkerCreator, so
     * _prepareSegmentWorkerCreator is never null after construction.
     */
    public SegmentPreparatorServiceImpl(PrepareSegmentWorkerCreator prepareSegmentWorkerCreator) {
        if (prepareSegmentWorkerCreator == null) {
            prepareSegmentWorkerCreator = new PrepareSegmentWorkerCreator();
        }
        _prepareSegmentWorkerCreator = prepareSegmentWorkerCreator;
    }

    /**
     * Returns true as soon as one list is non-null and non-empty, checking from left to right.
     * Three null or empty lists give false.
     */
    public boolean anyErrorExists(List<? extends ErrorMessageHolder> tmErrors,
            List<? extends ErrorMessageHolder> glossaryErrors, List<? extends ErrorMessageHolder> spellcheckErrors) {

        return errorExists(tmErrors) || errorExists(glossaryErrors) || errorExists(spellcheckErrors);
    }

    /**
     * Builds one HTML fragment with <br/> line breaks and returns an empty string when all three
     * lists are null or empty. For example, one TM error with general message G, signature S and
     * message M gives "G<br/>S<br/><br/>" plus headline, "<br/>M<br/><br/>".
     */
    public String createTranslationBucketErrorMessage(List<? extends ErrorMessageHolder> tmErrors,
            List<? extends ErrorMessageHolder> glossaryErrors, List<? extends ErrorMessageHolder> spellcheckErrors,
            String generalTranslationErrorMessage) {

        StringBuilder builder = new StringBuilder();

        if (CollectionUtils.isNotEmpty(tmErrors)) {

            prepareGeneralErrorMessage(tmErrors, generalTranslationErrorMessage, builder);

            // The headline comes from the message bundle key, not from a literal.
            String errorMessageHeadline = Messages.getString("SegmentPreparatorServiceImpl.0"); //$NON-NLS-1$
            prepareDetailedErrorMessage(tmErrors, errorMessageHeadline, builder);
        }

        if (CollectionUtils.isNotEmpty(glossaryErrors)) {

            prepareGeneralErrorMessage(glossaryErrors, generalTranslationErrorMessage, builder);

            String errorMessageHeadline = Messages.getString("SegmentPreparatorServiceImpl.1"); //$NON-NLS-1$
            prepareDetailedErrorMessage(glossaryErrors, errorMessageHeadline, builder);
        }

        // Spellcheck errors get only the detailed section, never the general message with causer
        // signatures.
        if (CollectionUtils.isNotEmpty(spellcheckErrors)) {

            String errorMessageHeadline = Messages.getString("SegmentPreparatorServiceImpl.2"); //$NON-NLS-1$
            prepareDetailedErrorMessage(spellcheckErrors, errorMessageHeadline, builder);
        }

        return builder.toString();
    }

    /**
     * Can return null when no updater service is bound.
     */
    public synchronized SegmentUpdaterService getSegmentUpdaterService() {
        return _segmentUpdaterService;
    }

    /**
     * A null or empty docId throws before the keeper service is touched. Prolonged operations are
     * grouped by document id, so this invalidates every operation in that document's group.
     */
    public void invalidateProlongedOperations(String docId) {
        if (StringUtils.isEmpty(docId)) {
            throw new SegmentPreparatorException("Null docId"); //$NON-NLS-1$
        }

        getProlongedOperationKeeperService().invalidateOperatonInGroup(docId);
    }

    /**
     * The config is checked first, so a bad config throws before any worker is created. A new
     * worker is made on each call and reaches the services through this instance's getters.
     */
    public SegmentPreparatorResponse prepareSegment(SegmentPreparatorConfig config) throws SegmentPreparatorException {
        checkConfig(config);

        PrepareSegmentWorker worker = getPrepareSegmentWorkerCreator().createPrepareSegmentWorker(this);

        return worker.prepareSegment(config);
    }

    /**
     * Continues an earlier prolonged operation by its id. The timeout is passed to the worker
     * unchanged, and its unit is not set here.
     */
    public SegmentPreparatorResponse prepareSegment(String prolongedOperatioinId, long timeout) {
        if (StringUtils.isEmpty(prolongedOperatioinId)) {
            throw new SegmentPreparatorException("Null prolongedOperationId"); //$NON-NLS-1$
        }

        PrepareSegmentWorker worker = getPrepareSegmentWorkerCreator().createPrepareSegmentWorker(this);

        return worker.prepareSegment(prolongedOperatioinId, timeout);
    }

    public void refreshActiveSegments(SegmentPartialPreparatorConfig config) throws SegmentPreparatorException {
        // Each document is handled in turn. An exception from prepareSegment stops the loop, so
        // the documents after it are not refreshed.
        for (String docId : getXliffRegistryService().getDocIds()) {
            XliffDocumentHolder documentHolder = getXliffRegistryService().getDocument(docId);

            int indexOrdinal = documentHolder.getActiveSegmentInfo().getActiveIndexOrdinal();
            // An ordinal of -1 means the document has no active segment, so it is skipped.
            if (indexOrdinal == -1) {
                continue;
            }

            // The active ordinal is a position in the index results, and the segments array maps
            // it to a position in the document. For example, with segments {0, 3, 7} and index
            // ordinal 2, the document ordinal is 7.
            int documentOrdinal = documentHolder.getIndexResults().segments[indexOrdinal];

            XliffSegment segment = documentHolder.getDocument().getSegment(documentOrdinal);
            String filename = documentHolder.getFilename();

            // A full refresh uses the defaults of a new config, then skips the partial flag
            // handling.
            if (config.isFullRefresh()) {
                SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
                segmentPreparatorConfig.setXliffHolder(documentHolder);
                segmentPreparatorConfig.setDocumentSegmentHolder(
                        new DocumentSegmentHolder(segment, documentOrdinal, indexOrdinal, filename));

                prepareSegment(segmentPreparatorConfig);
                continue;
            }

            // A partial refresh first turns everything off: no leverage, no leverage results, and
            // no glossary, transcheck or autosuggest updates. Each requested part is then turned
            // back on. The flags add up, so refreshing both TM and glossary shows leverage results
            // and updates the glossary and autosuggest.
            SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
            segmentPreparatorConfig.setXliffHolder(documentHolder);
            segmentPreparatorConfig.setDocumentSegmentHolder(
                    new DocumentSegmentHolder(segment, documentOrdinal, indexOrdinal, filename));

            segmentPreparatorConfig.setLeverage(false);
            segmentPreparatorConfig.setShowLeverageResults(false);
            segmentPreparatorConfig.setSkipGlossaryPaneUpdating(true);
            segmentPreparatorConfig.setSkipTranscheckUpdating(true);
            segmentPreparatorConfig.setSkipAutosuggestUpdating(true);

            // Leverage itself stays false in every partial case. A TM refresh only shows leverage
            // results, and it skips cursor position preparation.
            if (config.isRefreshTm()) {
                segmentPreparatorConfig.setShowLeverageResults(true);
                segmentPreparatorConfig.setSkipCursorPositionPreparing(true);
            }

            if (config.isRefreshGlossary()) {
                segmentPreparatorConfig.setSkipGlossaryPaneUpdating(false);
                segmentPreparatorConfig.setSkipAutosuggestUpdating(false);
                segmentPreparatorConfig.setSkipCursorPositionPreparing(true);
            }

            // Unlike the TM and glossary flags, transcheck leaves cursor position preparation as
            // the config's default.
            if (config.isRefreshTranscheck()) {
                segmentPreparatorConfig.setSkipTranscheckUpdating(false);
            }

            // Going through the public prepareSegment means checkConfig runs here too.
            prepareSegment(segmentPreparatorConfig);
        }
    }

    @Override
    public void wuiUpdateSegments(XliffDocumentHolder holder, SingleXliffEditor singleXliffEditor,
            List<DocumentSegmentHolder> segmentHolders) {
        // Segments are marked as status-updated only, not as target-updated.
        wuiUpdateSegments(holder, singleXliffEditor, segmentHolders, false);
    }

    @Override
    public void wuiUpdateSegments(XliffDocumentHolder holder, SingleXliffEditor singleXliffEditor,
            List<DocumentSegmentHolder> segmentHolders, boolean markTargetAsUpdated) {
        // Makes one WuiSegmentData per holder, in the same order, keyed by document ordinal. The
        // status flag is always true and the target flag comes from the argument. The editor
        // receives the whole list in a single call, and an empty input sends an empty list.
        List<WuiSegmentData> updatedSegments = new ArrayList<>(segmentHolders.size());
        for (DocumentSegmentHolder segmentHolder : segmentHolders) {
            WuiSegmentData segmentData = new WuiSegmentData(segmentHolder.getDocumentOrdinal());
            Map<String, Object> transformedSegment = provideTransformedSegment(holder, segmentHolder);
            segmentData.setTransformedSegment(transformedSegment);
            segmentData.setSegmentStatusUpdated(true);
            segmentData.setTargetContentUpdated(markTargetAsUpdated);
            updatedSegments.add(segmentData);
        }

        singleXliffEditor.addUpdatedSegments(updatedSegments);
    }

    private void checkConfig(SegmentPreparatorConfig config) throws SegmentPreparatorException {
        if (config == null) {
            throw new SegmentPreparatorException("Null config"); //$NON-NLS-1$
        }

        // Both holders are needed because the worker reads the segment and its owning document
        // from the config.
        if ((config.getDocumentSegmentHolder() == null) || (config.getXliffHolder() == null)) {
            throw new SegmentPreparatorException("Missing config parameter(s)"); //$NON-NLS-1$
        }
    }

    private boolean errorExists(List<? extends ErrorMessageHolder> list) {
        // This null-safe emptiness check matches CollectionUtils.isNotEmpty as used in
        // createTranslationBucketErrorMessage.
        return (list != null) && !list.isEmpty();
    }

    private PrepareSegmentWorkerCreator getPrepareSegmentWorkerCreator() {
        return _prepareSegmentWorkerCreator;
    }

    private void prepareDetailedErrorMessage(List<? extends ErrorMessageHolder> errors, String errorMessageHeadline,
            StringBuilder builder) {
        // The output is the headline, then one line per error message, then an empty line. The
        // order of the list is kept.
        builder.append(errorMessageHeadline);
        builder.append("<br/>"); //$NON-NLS-1$

        for (ErrorMessageHolder e : errors) {
            builder.append(e.getErrorMessage());
            builder.append("<br/>"); //$NON-NLS-1$
        }

        builder.append("<br/>"); //$NON-NLS-1$
    }

    private void prepareGeneralErrorMessage(List<? extends ErrorMessageHolder> errors,
            String generalTranslationErrorMessage, StringBuilder builder) {
        // With a null or empty general message this appends nothing, so the TM and glossary
        // sections then hold only their detailed part.
        if (StringUtils.isNotEmpty(generalTranslationErrorMessage)) {

            builder.append(generalTranslationErrorMessage);
            builder.append("<br/>"); //$NON-NLS-1$

            for (ErrorMessageHolder e : errors) {
                // This part lists who caused each error, while the detailed part lists the
                // messages themselves.
                builder.append(e.getCauserSignature());
                builder.append("<br/>"); //$NON-NLS-1$
            }

            builder.append("<br/>"); //$NON-NLS-1$
        }
    }

    /**
     * Provide transformed segment.
     *
     * @param xliffHolder   XLIFF document holder instance.
     * @param segmentHolder document segment holder instance.
     * @return {@code java.util.Map} instance with segment data.
     */
    private Map<String, Object> provideTransformedSegment(XliffDocumentHolder xliffHolder,
            DocumentSegmentHolder segmentHolder) {
        // Options come from two project configuration items: the MT score removal flag from the MT
        // item, and the hide and query management flags from the shared data item. The next
        // available tag id and the max length are always included, and the XLIFF segment id only
        // when query management is enabled.
        MlProject mlProject = xliffHolder.getBlProject().getMlProject();
        boolean removeMtScore = shouldMtScoreBeRemoved(mlProject);
        MlSharedDataConfigurationItem mlSharedData =
                mlProject.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
        boolean hideMtScore = mlSharedData.isHideMtScore();
        boolean hideNotes = mlSharedData.isHideNotesTable();
        boolean includeXliffSegmentId = mlSharedData.isEnableQueryManagement();
        boolean includeNextAvailableTagId = true;
        boolean includeMaxLen = true;

        // The constructor takes six booleans in this order. Swapping two of them still compiles
        // but changes the output without notice.
        TransformSegmentOptions transformSegmentOptions = new TransformSegmentOptions(hideMtScore, removeMtScore,
                hideNotes, includeNextAvailableTagId, includeMaxLen, includeXliffSegmentId);

        // Each call makes a new map from the segment, its index ordinal and its document ordinal.
        return getSegmentTransformerService().transformSegment(segmentHolder.getSegment(),
                segmentHolder.getIndexOrdinal(), segmentHolder.getDocumentOrdinal(), transformSegmentOptions);
    }

    /**
     * The setters are private, so only the add and remove methods change the bound services.
     */
    private synchronized void setAutoSuggestService(AutoSuggestService autoSuggestService) {
        _autoSuggestService = autoSuggestService;
    }

    private synchronized void setGlossaryService(GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
        _masterSettingsService = masterSettingsService;
    }

    private synchronized void setProlongedOperationKeeperService(
            ProlongedOperationKeeperService prolongedOperationKeeperService) {
        _prolongedOperationKeeperService = prolongedOperationKeeperService;
    }

    private synchronized void setSegmentTransformerService(SegmentTransformerService segmentTransformerService) {
        _segmentTransformerService = segmentTransformerService;
    }

    private synchronized void setSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
        _segmentUpdaterService = segmentUpdaterService;
    }

    private synchronized void setSpellAsYouTypeService(SpellAsYouTypeService spellAsYouTypeService) {
        _spellAsYouTypeService = spellAsYouTypeService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    private synchronized void setWuiElementHolder(WuiElementHolder wuiElementHolder) {
        _wuiElementHolder = wuiElementHolder;
    }

    private synchronized void setXliffRegistryService(XliffRegistryService xliffRegistryService) {
        _xliffRegistryService = xliffRegistryService;
    }

    private boolean shouldMtScoreBeRemoved(MlProject mlProject) {
        // Returns the remove-MT-score flag from the project's MT configuration item.
        MtConfigurationItem configItem = mlProject.getProjectConfigurationItem(MtConfigurationItem.class);
        return configItem.isRemoveMtScore();
    }

    /**
     * Each add method overwrites the current reference, so the service added last is the one used.
     */
    protected void addAutoSuggestService(AutoSuggestService service) {
        setAutoSuggestService(service);
    }

    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addMasterSettingsService(MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    protected void addProlongedOperationKeeperService(ProlongedOperationKeeperService service) {
        setProlongedOperationKeeperService(service);
    }

    protected void addSegmentTransformerService(SegmentTransformerService segmentTransformerService) {
        setSegmentTransformerService(segmentTransformerService);
    }

    protected void addSegmentUpdaterService(SegmentUpdaterService service) {
        setSegmentUpdaterService(service);
    }

    protected void addSpellAsYouTypeService(SpellAsYouTypeService service) {
        setSpellAsYouTypeService(service);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    protected void addWuiElementHolder(WuiElementHolder service) {
        setWuiElementHolder(service);
    }

    protected void addXliffRegistryService(XliffRegistryService service) {
        setXliffRegistryService(service);
    }

    /**
     * Uses the same lock as the setters, so a reader never sees a reference that is only partly
     * published.
     */
    protected synchronized AutoSuggestService getAutoSuggestService() {
        return _autoSuggestService;
    }

    protected synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    protected synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    protected synchronized ProlongedOperationKeeperService getProlongedOperationKeeperService() {
        return _prolongedOperationKeeperService;
    }

    protected synchronized SegmentTransformerService getSegmentTransformerService() {
        return _segmentTransformerService;
    }

    protected synchronized SpellAsYouTypeService getSpellAsYouTypeService() {
        return _spellAsYouTypeService;
    }

    protected synchronized TmService getTmService() {
        return _tmService;
    }

    protected synchronized WuiElementHolder getWuiElementHolder() {
        return _wuiElementHolder;
    }

    protected synchronized XliffRegistryService getXliffRegistryService() {
        return _xliffRegistryService;
    }

    /**
     * The project manager is read from the global context on every call and is not cached.
     */
    protected final ProjectManagerService provideProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    protected void removeAutoSuggestService(AutoSuggestService service) {
        // The service is cleared only when the argument equals the bound one. Removing an old
        // service after a newer one was added keeps the newer one. equals is called on the
        // argument, so it must be non-null.
        if (service.equals(getAutoSuggestService())) {
            setAutoSuggestService(null);
        }
    }

    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    protected void removeMasterSettingsService(MasterSettingsService service) {
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }

    protected void removeProlongedOperationKeeperService(ProlongedOperationKeeperService service) {
        if (service.equals(getProlongedOperationKeeperService())) {
            setProlongedOperationKeeperService(null);
        }
    }

    protected void removeSegmentTransformerService(SegmentTransformerService segmentTransformerService) {
        if (segmentTransformerService.equals(getSegmentTransformerService())) {
            setSegmentTransformerService(null);
        }
    }

    protected void removeSegmentUpdaterService(SegmentUpdaterService service) {
        if (service.equals(getSegmentUpdaterService())) {
            setSegmentUpdaterService(null);
        }
    }

    protected void removeSpellAsYouTypeService(SpellAsYouTypeService service) {
        if (service.equals(getSpellAsYouTypeService())) {
            setSpellAsYouTypeService(null);
        }
    }

    protected void removeTmService(TmService service) {
        if (service.equals(getTmService())) {
            setTmService(null);
        }
    }

    protected void removeWuiElementHolder(WuiElementHolder service) {
        if (service.equals(getWuiElementHolder())) {
            setWuiElementHolder(null);
        }
    }

    protected void removeXliffRegistryService(XliffRegistryService service) {
        // With the registry cleared, refreshActiveSegments cannot list documents until a registry
        // is added again.
        if (service.equals(getXliffRegistryService())) {
            setXliffRegistryService(null);
        }
    }
}
