/*
 * Finds the next segment with a translation-check error in the active XLIFF document, searching
 * downward or upward from the open segment. longProcess builds a TranscheckConfiguration from the
 * project, asks the checker what data is missing, and asks the errors handler whether to go on. If
 * it goes on, it connects the spellchecker when needed, runs the inherited segment iteration with
 * a FindTranscheckErrorProcessor, and pushes updated segments to the editor. If the iteration
 * reaches a document end, or dictionaries are missing, the parameter is stored as a pending item
 * and a message dialog is opened; a preprocessor then turns the user's answer into parameter
 * changes.
 */
package org.brarimex.editor.xliff.actions.transcheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.spellcheck.services.SpellcheckIgnoreConfiguration;
import org.brarimex.editor.spellcheck.services.SpellcheckService;
import org.brarimex.editor.spellcheck.services.SpellcheckServiceException;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationChecker;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrorType;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrors;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrorsHandler;
import org.brarimex.editor.transcheck.services.TranscheckService;
import org.brarimex.editor.transcheck.services.config.TranscheckConfiguration;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.actions.AbstractSegmentIterationAction;
import org.brarimex.editor.xliff.actions.IterationActionParameter;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.spellcheck.MissingDictionaryPreprocessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FindTranscheckErrorAction extends AbstractSegmentIterationAction {

    /**
     * Handles the answer to the end-of-document dialog. Both answers close the dialog. "Yes" marks
     * the parameter as having wrapped, and "No" tells the pending handling to skip further work.
     */
    protected static class EndOfDocumentPreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
                throws PendingException {
            FindTranscheckErrorParameter param = (FindTranscheckErrorParameter) parameter;
            ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
            parameterPreprocessorResponse.setCloseMessageDialog(true);
            // 0 = "Yes" (continue from the other end), 1 = "No"
            switch (dialogResponse.getPressedKey()) {
                case 0:
                    // With this flag set, prepareStartingSegmentIndex ignores the open segment and
                    // starts at the opposite end. createProcessor also stops skipping the starting
                    // segment, so that first segment is checked too.
                    param.setEndOfDocReached(true);
                    break;
                case 1:
                    parameterPreprocessorResponse.setSkipFuther(true);
                    break;
                default:
                    throw new PendingException(String.format("unsuported pressed key parameter: %s",
                            dialogResponse.getPressedKey()));
            }
            return parameterPreprocessorResponse;
        }

    }

    private static final String BEGINING_OF_DOCUMENT_MESSAGE_VIEWABLE = Messages
            .getString("FindTranscheckErrorAction.4"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(FindTranscheckErrorAction.class);

    private static final String MISSING_DICTIONARY_TITLE_VIEWABLE = Messages
            .getString("FindTranscheckErrorAction.0"); //$NON-NLS-1$

    /**
     * Direction value that means searching upward. Any other value, including null, is treated as
     * downward by isDirectionUp.
     */
    private static final String PREVIOUS = "PREVIOUS"; //$NON-NLS-1$

    private static final String PROBLEM_CONNECTING_TO_DICTIONARY_VIEWABLE = Messages
            .getString("FindTranscheckErrorAction.3"); //$NON-NLS-1$

    private static final String SEGMENT_NOT_OPENED_VIEWABLE = Messages
            .getString("FindTranscheckErrorAction.6"); //$NON-NLS-1$

    private static final String TRANSCHECK_TITLE_VIEWABLE = Messages.getString("FindTranscheckErrorAction.5"); //$NON-NLS-1$

    protected static final String ERROR_IGNORED_LIST_VIEWABLE = Messages.getString("FindTranscheckErrorAction.7"); //$NON-NLS-1$

    protected static final String MISTRANSLATION_FILE_DOES_NOT_EXIST_VIEWABLE = Messages.getString("FindTranscheckErrorAction.8"); //$NON-NLS-1$

    protected static final String NO_TESTS_ENABLED_VIEWABLE = Messages.getString("FindTranscheckErrorAction.1"); //$NON-NLS-1$

    protected static final String SPELLCHECK_NOT_ENABLED_VIEWABLE = Messages.getString("FindTranscheckErrorAction.2");//$NON-NLS-1$

    /**
     * The service fields are written only through the synchronized setters and read through the
     * synchronized getters. This way the bind and unbind callbacks and the thread running
     * longProcess see the same reference.
     */
    private TranscheckConfigurationChecker _configurationChecker;

    private TranscheckConfigurationErrorsHandler _configurationErrorsHandler;

    private SegmentUpdaterService _segmentUpdaterService;

    private SpellcheckService _spellcheckService;

    private TranscheckService _transcheckService;

    @Override
    public Class<?> getParameterClass() {
        return FindTranscheckErrorParameter.class;
    }

    /**
     * Registers the parameter and its preprocessor under this action's command id. The returned id
     * is placed in the dialog parameters, so the user's answer is routed back to this same
     * parameter object.
     */
    private String addPendingItem(FindTranscheckErrorParameter param, ParameterPreprocessor preprocessor) {
        PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param, preprocessor);
        return getPendingPoolService().addPendingItem(pendingItemHolder);
    }

    /**
     * Connects only when all three conditions hold: the spelling test is enabled in config,
     * spellcheck is enabled in the ML project options, and the project's spellcheck item is not
     * yet connected. Failures are shown as error dialogs instead of being thrown, so the
     * transcheck run still goes ahead without a spellcheck connection.
     */
    private void connectToSpellcheck(BlProject blProject, ProgressActionData data, TranscheckConfiguration config) {
        if (getTranscheckService().isTranscheckTestEnabled(config, SpellingTranscheckProperties.class)) {
            SpellcheckConfigurationItem spellcheckItem = blProject
                    .getProjectConfigurationItem(SpellcheckConfigurationItem.class);
            SpellcheckOptionsConfigurationItem optionsConfigurationItem = blProject.getMlProject()
                    .getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);
            if (optionsConfigurationItem.isEnabled() && !spellcheckItem.isConnected()) {
                try {
                    SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration = config.getTranscheckItem()
                            .getTranscheckTestProperty(SpellingTranscheckProperties.class)
                            .getSpellcheckIgnoreConfiguration();
                    getSpellcheckService().connect(optionsConfigurationItem, spellcheckItem,
                            spellcheckIgnoreConfiguration, blProject.getTargetLanguage());
                } catch (IOException e) {
                    // An IOException is converted with the ignored-list message, and only the
                    // converted message is shown to the user.
                    ActionServiceException exception = getExceptionConverterService().convert(e,
                            ERROR_IGNORED_LIST_VIEWABLE, ActionServiceException.class, true);
                    showErrorMessageDialog(exception.getMessage(), data);
                } catch (SpellcheckServiceException e) {
                    // A service failure is logged with its cause, but the user sees only the
                    // generic dictionary-connection message.
                    LOG.error(e.getMessage(), e);
                    showErrorMessageDialog(PROBLEM_CONNECTING_TO_DICTIONARY_VIEWABLE, data);
                }
            }
        }
    }

    /**
     * Builds the dialog text from the languages whose spellcheck dictionaries the checker reported
     * as missing.
     */
    private String createDiplayMessage(TranscheckConfigurationErrors missingTranscheckData) {
        return getTranscheckConfigurationErrorsHandler()
                .createMissingDictioraryLanguagesMessage(missingTranscheckData.getMissingSpellcheckDictionaries());
    }

    /**
     * Going up, the user is told the beginning was reached; going down, the end. The Yes and No
     * buttons arrive as keys 0 and 1 in EndOfDocumentPreprocessor. No checkbox is shown.
     */
    private WuiMessageDialogParam createEndOfDocDialogParam(String pendingId, FindTranscheckErrorParameter parameter) {
        String message = isDirectionUp(parameter) ? BEGINING_OF_DOCUMENT_MESSAGE_VIEWABLE
                : END_OF_DOCUMENT_MESSAGE_VIEWABLE;
        boolean showCheckBox = false;
        boolean checkBoxChecked = false;
        return new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
                TRANSCHECK_TITLE_VIEWABLE, message, showCheckBox, checkBoxChecked, new String[] {
                        WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE });
    }

    /**
     * Unlike the end-of-document dialog, this one shows an unchecked checkbox and OK/Cancel
     * buttons. The answer is handled by MissingDictionaryPreprocessor.
     */
    private WuiMessageDialogParam createMissingDictionaryDialogParam(String pendingId, String msg) {
        return new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
                MISSING_DICTIONARY_TITLE_VIEWABLE, msg, true, false, new String[] {
                        WuiMessageDialogParam.OK_BUTTON_VIEWABLE, WuiMessageDialogParam.CANCEL_BUTTON_VIEWABLE });
    }

    private synchronized SegmentUpdaterService getSegmentUpdaterService() {
        return _segmentUpdaterService;
    }

    private synchronized SpellcheckService getSpellcheckService() {
        return _spellcheckService;
    }

    private synchronized TranscheckConfigurationChecker getTranscheckConfigurationChecker() {
        return _configurationChecker;
    }

    private synchronized TranscheckConfigurationErrorsHandler getTranscheckConfigurationErrorsHandler() {
        return _configurationErrorsHandler;
    }

    private synchronized TranscheckService getTranscheckService() {
        return _transcheckService;
    }

    /**
     * A null direction compares false here, so an unset direction searches downward.
     */
    private boolean isDirectionUp(FindTranscheckErrorParameter parameter) {
        return PREVIOUS.equals(parameter.getTranscheckDirection());
    }

    /**
     * The state is recorded twice: once after the generic message dialog opens, and again after it
     * is filled with wuiParam. Both the opening and the content update are therefore captured.
     */
    private void openDialog(WuiMessageDialogParam wuiParam) {
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.MESSAGE);
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.openDialog(initDialogData);
        createState(dialog);
        dialog.updateMessageDialog(initDialogData.getDialogId(), wuiParam);
        createState(dialog);
    }

    /**
     * Collects the glossary, blacklist and spellcheck configuration items of the BL project, keyed
     * by their class. The map goes unchanged into iterateAndContinue for the segment iteration.
     */
    private Map<Class<? extends ConfigurationItem>, ConfigurationItem> prepareItems(BlProject blProject) {
        Map<Class<? extends ConfigurationItem>, ConfigurationItem> items = new HashMap<>();
        items.put(GlossaryProjectConfigurationItem.class,
                blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class));
        items.put(BlacklistProjectConfigurationItem.class,
                blProject.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class));
        items.put(SpellcheckConfigurationItem.class,
                blProject.getProjectConfigurationItem(SpellcheckConfigurationItem.class));
        return items;
    }

    /**
     * These two error types are passed to the configuration as optional. In the failure branch,
     * longProcess removes them from the missing data before reporting, so they never reach
     * processMandatoryErrors.
     */
    private List<TranscheckConfigurationErrorType> prepareOptionalErrors() {
        List<TranscheckConfigurationErrorType> errors = new ArrayList<>();
        errors.add(TranscheckConfigurationErrorType.NO_BLACKLIST_SELECTED);
        errors.add(TranscheckConfigurationErrorType.NO_TERMINOLOGY_SELECTED);
        return errors;
    }

    /**
     * After a wrap, the start is the far end of the document. For example, with 120 segments going
     * up the start is 119, and going down it is 0. Otherwise it is the open segment's ordinal. A
     * negative ordinal means no segment is open, and the action fails with an
     * ActionServiceException before any checking starts.
     */
    private void prepareStartingSegmentIndex(FindTranscheckErrorParameter parameter,
            XliffDocumentHolderExtended holder) {
        int activeIndexOrdinal;
        if (parameter.isEndOfDocReached()) {
            if (isDirectionUp(parameter)) {
                activeIndexOrdinal = holder.getIndexResults().segmentCount - 1;
            } else {
                activeIndexOrdinal = 0;
            }
        } else {
            activeIndexOrdinal = holder.getActiveSegmentInfo().getActiveIndexOrdinal();
            if (activeIndexOrdinal < 0) {
                throw new ActionServiceException(SEGMENT_NOT_OPENED_VIEWABLE);
            }
        }
        parameter.setStartingSegmentIndex(activeIndexOrdinal);
    }

    /**
     * Only the first remaining error in the list is reported. Most cases show a plain error
     * dialog.
     */
    private void processMandatoryErrors(ProgressActionData progressActionData,
            FindTranscheckErrorParameter param, TranscheckConfigurationErrors missingTranscheckData) {
        TranscheckConfigurationErrorType error = missingTranscheckData.getMissingTranscheckTestData().get(0);
        switch (error) {
            case NO_TESTS_ENABLED:
                showErrorMessageDialog(NO_TESTS_ENABLED_VIEWABLE, progressActionData);
                break;
            case MISTRANSLATION_FILE_DOES_NOT_EXIST:
                showErrorMessageDialog(MISTRANSLATION_FILE_DOES_NOT_EXIST_VIEWABLE, progressActionData);
                break;
            case MISSING_SPELLCHECK_DICTIONARIES:
                // Missing dictionaries are not fatal. The parameter is stored as pending, and the
                // dialog lets the user continue without them.
                final String message = createDiplayMessage(missingTranscheckData);
                final String pendingItemId = addPendingItem(param, new MissingDictionaryPreprocessor());
                final WuiMessageDialogParam dialogParam = createMissingDictionaryDialogParam(pendingItemId, message);
                openDialog(dialogParam);
                break;
            case SPELLCHECK_NOT_ENABLED:
                showErrorMessageDialog(SPELLCHECK_NOT_ENABLED_VIEWABLE, progressActionData);
                break;
            default:
                // An unrecognised type is only logged, so the user gets no dialog in that case.
                LOG.error("Unknown mandatory error: {}", error);
        }
    }

    /**
     * Acts on how the iteration ended. At the final end with a changed segment, the editor is
     * prepared at the result's current index; alreadyUpdated is true and there is no refresh or
     * leverage. When the iteration asks to start from the beginning, the result's indices are
     * copied into the parameter and the user is asked whether to wrap. In both cases, any updated
     * segments are then pushed to the editor.
     */
    private void processTranscheckResults(FindTranscheckErrorParameter param, SingleXliffEditor singleXliffEditor,
            XliffDocumentHolderExtended container, TranscheckIterationResult transcheckResult) {
        SegmentProcessResult lastSegmentResult = transcheckResult.getLastSegmentProcessResult();
        if (lastSegmentResult.isFinalEnd()) {
            if (lastSegmentResult.isSegmentChanged()) {
                final boolean refreshNeeded = false;
                final boolean leverage = false;
                final boolean alreadyUpdated = true;
                prepareTxlfEditor(container, transcheckResult.getCurrentSegmentIndex(), refreshNeeded, leverage,
                        alreadyUpdated);
            }
        } else if (lastSegmentResult.isStartFromBegining()) {
            // The indices are copied before the pending item is added, so the stored parameter
            // carries the positions the iteration reached.
            updateParameter(param, transcheckResult);
            final String pendingItemId = addPendingItem(param, new EndOfDocumentPreprocessor());
            final WuiMessageDialogParam dialogParam = createEndOfDocDialogParam(pendingItemId, param);
            openDialog(dialogParam);
        }
        List<DocumentSegmentHolder> updatedSegments = transcheckResult.getUpdatedSegments();
        if (!updatedSegments.isEmpty()) {
            // Updated segments are refreshed in the editor, and its state is recorded only when
            // there is at least one.
            getSegmentPreparatorService().wuiUpdateSegments(container, singleXliffEditor, updatedSegments);
            createState(singleXliffEditor);
        }
    }

    private synchronized void setSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
        _segmentUpdaterService = segmentUpdaterService;
    }

    private synchronized void setSpellcheckService(SpellcheckService spellcheckService) {
        _spellcheckService = spellcheckService;
    }

    private synchronized void setTranscheckConfigurationChecker(
            TranscheckConfigurationChecker configurationChecker) {
        _configurationChecker = configurationChecker;
    }

    private synchronized void setTranscheckConfigurationErrorsHandler(
            TranscheckConfigurationErrorsHandler configurationErrorsHandler) {
        _configurationErrorsHandler = configurationErrorsHandler;
    }

    private synchronized void setTranscheckService(TranscheckService transcheckService) {
        _transcheckService = transcheckService;
    }

    /**
     * Shows a plain error dialog under the generic error title. No pending item is created, so no
     * answer is processed afterwards.
     */
    private void showErrorMessageDialog(String message, ProgressActionData data) {
        displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                message);
    }

    /**
     * The inherited iterateAndContinue fills the passed result object in place, which is why a
     * fresh TranscheckIterationResult is created here and then returned.
     */
    private TranscheckIterationResult transcheck(FindTranscheckErrorParameter parameter,
            XliffDocumentHolderExtended container, ProcessMonitor monitor) {
        Map<Class<? extends ConfigurationItem>, ConfigurationItem> items = prepareItems(container.getBlProject());
        TranscheckIterationResult transcheckResult = new TranscheckIterationResult();
        iterateAndContinue(container, parameter, monitor, items, transcheckResult);
        return transcheckResult;
    }

    private void updateParameter(FindTranscheckErrorParameter param, TranscheckIterationResult transcheckResult) {
        param.setCurrentSegmentIndex(transcheckResult.getCurrentSegmentIndex());
        param.setEndingSegmentIndex(transcheckResult.getEndingSegmentIndex());
        param.setStartingSegmentIndex(transcheckResult.getStartingSegmentIndex());
    }

    /**
     * Saves the command id from the service properties. addPendingItem later reads it through
     * getCommandId, so dialog answers reach this action.
     */
    protected void activate(Map<String, Object> serviceProperties) {
        saveCommandId(serviceProperties);
    }

    /**
     * Service bind callbacks store the service in its field.
     */
    protected void addSegmentUpdaterService(SegmentUpdaterService service) {
        setSegmentUpdaterService(service);
    }

    protected void addSpellcheckService(SpellcheckService spellcheckService) {
        setSpellcheckService(spellcheckService);
    }

    protected void addTranscheckConfigurationChecker(TranscheckConfigurationChecker service) {
        setTranscheckConfigurationChecker(service);
    }

    protected void addTranscheckConfigurationErrorsHandler(
            TranscheckConfigurationErrorsHandler service) {
        setTranscheckConfigurationErrorsHandler(service);
    }

    protected void addTranscheckService(TranscheckService transcheckService) {
        setTranscheckService(transcheckService);
    }

    /**
     * Accepts any parameter without checks. A missing open segment is detected later, in
     * prepareStartingSegmentIndex.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
    }

    /**
     * On a normal run the open segment itself is skipped, so the search moves past the current
     * position. After a wrap the starting segment is checked. The direction is downward unless it
     * is PREVIOUS.
     */
    @Override
    protected AbstractSegmentsProcessor createProcessor(IterationActionParameter param) {
        FindTranscheckErrorParameter parameter = (FindTranscheckErrorParameter) param;
        boolean skipCurrentSegment = !parameter.isEndOfDocReached();
        boolean directionDown = !isDirectionUp(parameter);
        return new FindTranscheckErrorProcessor(getSegmentUpdaterService(), skipCurrentSegment, directionDown);
    }

    /**
     * Resolves the document behind the active editor tab and fixes the starting index first. It
     * then builds the configuration and either runs the check or reports why it cannot.
     */
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        FindTranscheckErrorParameter param = (FindTranscheckErrorParameter) data.getActionParam();
        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();
        String docId = singleXliffEditor.getDocId();
        XliffDocumentHolderExtended container = getXliffRegistry().getDocument(docId);
        prepareStartingSegmentIndex(param, container);
        BlProject blProject = container.getBlProject();
        MlProject mlProject = blProject.getMlProject();
        List<GridItem> blacklists = null;
        List<GridItem> glossaries = null;
        TranscheckConfiguration config = new TranscheckConfiguration(blacklists, glossaries,
                prepareOptionalErrors());
        TranscheckProjectConfigurationItem transcheckItem = mlProject
                .getProjectConfigurationItem(TranscheckProjectConfigurationItem.class);
        config.setTranscheckItem(transcheckItem);
        WarningsConfigurationItem warningsItem = mlProject
                .getProjectConfigurationItem(WarningsConfigurationItem.class);
        // The spelling test is left out of this run in two cases: when the user chose to skip
        // missing dictionaries, or when the warnings preferences hide the missing-dictionary
        // warning.
        if (param.isSkipMissingDictionaries() || !warningsItem.isShowMissingSpellcheckDictionaryWarn()) {
            config.addDisableTranscheckTest(SpellingTranscheckProperties.class);
        }

        // The ML project is set on the configuration before the checker and the handler read it.
        config.setMlProject(mlProject);
        TranscheckConfigurationErrors missingTranscheckData = getTranscheckConfigurationChecker()
                .getMissingTranscheckData(config);
        boolean continueWithTranscheck = getTranscheckConfigurationErrorsHandler()
                .shouldContinueWithTranscheck(missingTranscheckData, config);
        if (continueWithTranscheck) {
            // The spellchecker is connected after notifyStart and before the iteration, so the
            // spelling test runs against a connected service.
            ProcessMonitor monitor = createDefaultProcessMonitor(data);
            notifyStart(data);
            connectToSpellcheck(blProject, data, config);
            TranscheckIterationResult transcheckResult = transcheck(param, container, monitor);
            processTranscheckResults(param, singleXliffEditor, container, transcheckResult);
            // After an abort, the editor is prepared again for the whole document, because the
            // iteration stopped partway. The monitor is finished in either case.
            if (monitor.isAborted()) {
                prepareTxlfEditor(container);
            }
            monitor.finished();
        } else {
            // The optional errors are removed so that only mandatory ones remain for
            // processMandatoryErrors.
            missingTranscheckData.getMissingTranscheckTestData().removeAll(config.getOptionalErrors());
            processMandatoryErrors(data, param, missingTranscheckData);
        }
    }

    /**
     * Each remove callback clears its field only when the departing service equals the one held.
     * Unbinding an older instance therefore does not drop a newer one.
     */
    protected void removeSegmentUpdaterService(SegmentUpdaterService service) {
        if (service.equals(getSegmentUpdaterService())) {
            setSegmentUpdaterService(null);
        }
    }

    protected void removeSpellcheckService(SpellcheckService service) {
        if (service.equals(getSpellcheckService())) {
            setSpellcheckService(null);
        }
    }

    protected void removeTranscheckConfigurationChecker(
            TranscheckConfigurationChecker service) {
        if (service.equals(getTranscheckConfigurationChecker())) {
            setTranscheckConfigurationChecker(null);
        }
    }

    protected void removeTranscheckConfigurationErrorsHandler(
            TranscheckConfigurationErrorsHandler service) {
        if (service.equals(getTranscheckConfigurationErrorsHandler())) {
            setTranscheckConfigurationErrorsHandler(null);
        }
    }

    protected void removeTranscheckService(TranscheckService transcheckService) {
        if (transcheckService.equals(getTranscheckService())) {
            setTranscheckService(null);
        }
    }
}
