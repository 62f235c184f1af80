/*
 * Handles a request to run translation checks on the segment open in the editor. extendedHandle
 * builds a TranscheckConfiguration, asks the configuration checker what is missing, and asks the
 * errors handler whether to go on. If it may go on, it connects the spellchecker when needed, runs
 * the segment update in transcheck mode and refreshes the editor's UI elements; otherwise it shows
 * a dialog for the first mandatory error. The services it uses are bound and unbound through the
 * add/remove methods and kept in fields whose setters are synchronized.
 */
package org.brarimex.editor.xliff.segment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistRepositoryHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.spellcheck.services.SpellcheckIgnoreConfiguration;
import org.brarimex.editor.spellcheck.services.SpellcheckRepositoryHolder;
import org.brarimex.editor.spellcheck.services.SpellcheckService;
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
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterException;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.spellcheck.MissingDictionaryPreprocessor;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformSegmentTranscheckController extends AbstractXliffController {

    private static final Logger LOG = LoggerFactory
	    .getLogger(PerformSegmentTranscheckController.class);

    /**
     * Not read from Messages, so this text is not localized; it becomes the message of the
     * exception thrown when no segment is active.
     */
    private static final String NO_OPENED_SEGMENT = "No opened segment. Transcheck can not be performed!"; //$NON-NLS-1$
    /**
     * Shown when connecting the spellchecker fails with anything other than an IOException.
     */
    private static final String PROBLEM_CONNECTING_TO_DICTIONARY_VIEWABLE = Messages
	    .getString("PerformSegmentTranscheckController.3"); //$NON-NLS-1$
    /**
     * Passed to the exception converter when connecting the spellchecker throws an IOException.
     */
    protected static final String ERROR_IGNORED_LIST_VIEWABLE = Messages
	    .getString("PerformSegmentTranscheckController.5"); //$NON-NLS-1$
    protected static final String MISSING_DICTIONARY_TITLE_VIEWABLE = Messages
	    .getString("PerformSegmentTranscheckController.2"); //$NON-NLS-1$
    /**
     * These error texts are picked in processMandatoryErrors, one per mandatory configuration
     * error type.
     */
    protected static final String MISTRANSLATION_FILE_DOES_NOT_EXIST_VIEWABLE = Messages
	    .getString("PerformSegmentTranscheckController.6"); //$NON-NLS-1$
    protected static final String NO_TESTS_ENABLED_VIEWABLE = Messages
	    .getString("PerformSegmentTranscheckController.0"); //$NON-NLS-1$
    protected static final String SPELLCHECK_NOT_ENABLED_VIEWABLE = Messages
	    .getString("PerformSegmentTranscheckController.4"); //$NON-NLS-1$

    /**
     * Each service reference is set by an add method and cleared by the matching remove method, so
     * any of them can be null before binding or after removal.
     */
    private TranscheckConfigurationChecker _configurationChecker;
    private TranscheckConfigurationErrorsHandler _configurationErrorsHandler;

    private SegmentPreparatorService _segmentPreparatorService;

    private SegmentUpdaterService _segmentUpdaterService;

    private SpellcheckService _spellcheckService;

    private TranscheckService _transcheckService;

    /**
     * extendedHandle casts its parameter to the class returned here.
     */
    @Override
    public Class<?> getParameterClass() {
	return PerformSegmentTranscheckParam.class;
    }

    /**
     * The blacklist, glossary and spellcheck repository holders are built from configuration items
     * of the BL project, while the transcheck item comes from its ML project; this is the same
     * item type that extendedHandle puts into the TranscheckConfiguration.
     */
    private DocumentUpdateParameter configureDocumentUpdateParameter(
	    XliffDocumentHolderExtended xliffHolder,
	    DocumentSegmentHolder segmentHolder) {
	DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(
		segmentHolder, xliffHolder);
	// The target state is left as it is, and the request is flagged as a transcheck for the
	// segment updater.
	updateParameter.setSkipTargetStateUpdating(true);
	updateParameter.setTranscheckRequest(true);
	BlProject blProject = xliffHolder.getBlProject();
	
	BlacklistProjectConfigurationItem blacklistItem = blProject.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
	updateParameter
		.setBlacklistRepositoryHolder(new BlacklistRepositoryHolder(
			blacklistItem.getRepositoriesProvider()));
	GlossaryProjectConfigurationItem glossaryItem = blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
	updateParameter
		.setGlossaryRepositoryHolder(new GlossaryRepositoryHolder(
			glossaryItem.getRepositoriesProvider()));
	
	SpellcheckConfigurationItem spellcheckItem = blProject.getProjectConfigurationItem(SpellcheckConfigurationItem.class);
	updateParameter
		.setSpellcheckRepositoryHolder(new SpellcheckRepositoryHolder(
			spellcheckItem.getRepositoriesProvider(),
			spellcheckItem.getWhitelistDictionaryManipulator()));
	MlProject mlProject = blProject.getMlProject();
	TranscheckProjectConfigurationItem transcheckItem = mlProject.getProjectConfigurationItem(TranscheckProjectConfigurationItem.class);
	updateParameter.setTranscheckItem(transcheckItem);

	return updateParameter;
    }

    /**
     * Reads the same field as getTranscheckConfigurationChecker, but without taking the lock;
     * extendedHandle reads the checker through this one.
     */
    private TranscheckConfigurationChecker getConfigurationChecker() {
	return _configurationChecker;
    }

    /**
     * Reads the same field as getTranscheckConfigurationErrorsHandler without synchronizing;
     * extendedHandle and processMandatoryErrors call this one.
     */
    private TranscheckConfigurationErrorsHandler geTranscheckConfigurationErrorsHandler() {
	return _configurationErrorsHandler;
    }

    /**
     * Synchronized like its setter, so a service bound on another thread is visible to the thread
     * handling the request.
     */
    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
	return _segmentPreparatorService;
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
     * Opens a generic message dialog and records its state, then fills it with the
     * missing-dictionary warning under the same dialog id and records the state again.
     */
    private void openMissingSpellcheckDictionariesDialog(
	    PerformSegmentTranscheckParam parameter, String message) {

	InitDialogData initDialogData = getInitDialogDataCollector()
		.getInitDialogData(FrequentDialog.MESSAGE);
	WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
	dialog.openDialog(initDialogData);
	createState(dialog);

	WuiMessageDialogParam missingDictionariesParam = prepareMissingDictionaryDialogParam(
		parameter, message);
	dialog.updateMessageDialog(initDialogData.getDialogId(),
		missingDictionariesParam);
	createState(dialog);
    }

    /**
     * Stores the command id and the current parameter in the pending pool together with a
     * MissingDictionaryPreprocessor. The returned pending id, with CONTROLLER as the call type, is
     * what the dialog carries.
     */
    private WuiMessageDialogParam prepareMissingDictionaryDialogParam(
	    PerformSegmentTranscheckParam param, String msg) {
	PendingItemHolder pendingItemHolder = new PendingItemHolder(
		getCommandId(), param, new MissingDictionaryPreprocessor());
	String pendingId = getPendingPoolService().addPendingItem(
		pendingItemHolder);
	// Builds a warning dialog whose body is the language list made by the errors handler and whose
	// buttons are OK and Cancel.
	return new WuiMessageDialogParam(pendingId,
		ExecutorCallType.CONTROLLER, WuiMessageDialogParam.DialogType.WARNING,
		MISSING_DICTIONARY_TITLE_VIEWABLE, msg, true, false,
		new String[] { WuiMessageDialogParam.OK_BUTTON_VIEWABLE,
			WuiMessageDialogParam.CANCEL_BUTTON_VIEWABLE });
    }

    /**
     * These two error types are treated as optional. They go into the configuration and are later
     * removed from the error list before mandatory errors are reported. A new list is built on
     * each call.
     */
    private List<TranscheckConfigurationErrorType> prepareOptionalErrors() {
	List<TranscheckConfigurationErrorType> errors = new ArrayList<>();
	errors.add(TranscheckConfigurationErrorType.NO_BLACKLIST_SELECTED);
	errors.add(TranscheckConfigurationErrorType.NO_TERMINOLOGY_SELECTED);
	return errors;
    }

    private void processMandatoryErrors(
	    PerformSegmentTranscheckParam param,
	    TranscheckConfigurationErrors missingTranscheckData) {

	// Only the first remaining error is reported, so one dialog is shown per request. The list
	// must hold at least one entry, because get(0) throws on an empty list.
	TranscheckConfigurationErrorType error = missingTranscheckData
		.getMissingTranscheckTestData().get(0);

	switch (error) {
	case NO_TESTS_ENABLED:
	    showErrorMessageDialog(NO_TESTS_ENABLED_VIEWABLE);
	    break;
	case MISTRANSLATION_FILE_DOES_NOT_EXIST:
	    showErrorMessageDialog(MISTRANSLATION_FILE_DOES_NOT_EXIST_VIEWABLE);
	    break;
	// Unlike the other cases, this opens a warning dialog backed by a pending item rather than a
	// plain error message.
	case MISSING_SPELLCHECK_DICTIONARIES:
	    String message = geTranscheckConfigurationErrorsHandler()
		    .createMissingDictioraryLanguagesMessage(
			    missingTranscheckData
				    .getMissingSpellcheckDictionaries());
	    openMissingSpellcheckDictionariesDialog(param, message);
	    break;
	case SPELLCHECK_NOT_ENABLED:
	    showErrorMessageDialog(SPELLCHECK_NOT_ENABLED_VIEWABLE);
	    break;
	// An unexpected error type is only logged, and the user sees no dialog.
	default:
	    LOG.error("Unknown mandatory error: {}", error);
	    break;
	}
    }

    /**
     * The setters are synchronized to pair with the synchronized getters.
     */
    private synchronized void setSegmentPreparatorService(
	    SegmentPreparatorService segmentPreparatorService) {
	_segmentPreparatorService = segmentPreparatorService;
    }

    private synchronized void setSegmentUpdaterService(
	    SegmentUpdaterService segmentUpdaterService) {
	_segmentUpdaterService = segmentUpdaterService;
    }

    private synchronized void setSpellcheckService(
	    SpellcheckService spellcheckService) {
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

    private synchronized void setTranscheckService(
	    TranscheckService transcheckService) {
	_transcheckService = transcheckService;
    }

    private void showErrorMessageDialog(String message) {
	displaySimpleMessage(WuiMessageDialogParam.DialogType.ERROR,
		WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, message);
    }

    /**
     * Runs the segment update in transcheck mode. It then refreshes the file status, prepares the
     * segment again and records state for every editor element of the document's UI group. A
     * SegmentUpdaterException is logged and rethrown as a ControllerServiceException, so none of
     * the later steps run in that case.
     */
    private void transcheck(XliffDocumentHolderExtended xliffHolder,
	    DocumentSegmentHolder segmentHolder) {
	DocumentUpdateParameter updateParameter = configureDocumentUpdateParameter(
		xliffHolder, segmentHolder);
	UpdateResult updateResult;
	try {
	    updateResult = getSegmentUpdaterService().updateDocumentSegment(
		    updateParameter);
	} catch (SegmentUpdaterException e) {
	    LOG.error(e.getMessage(), e);
	    throw new ControllerServiceException(e, false);
	}
	updateWuiFileStatus(xliffHolder);

	// isSegmentModified from the update tells the preparator that both the status and the target
	// have already changed.
	wuiPrepareSegment(xliffHolder, segmentHolder,
		updateResult.isSegmentModified());

	createStates(getWuiElementHolder().getElements(
		xliffHolder.getWuiElementGroup().getEditorElements()));
    }

    /**
     * The preparator gets no process monitor. The same flag is used for both the already-changed
     * status and the already-changed target.
     */
    private void wuiPrepareSegment(XliffDocumentHolder xliffHolder,
	    DocumentSegmentHolder segmentHolder, boolean alreadyUpdated)
	    throws SegmentPreparatorException {
	SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
	segmentPreparatorConfig.setProcessMonitor(null);
	segmentPreparatorConfig.setXliffHolder(xliffHolder);
	segmentPreparatorConfig.setSegmentStatusAlreadyChanged(alreadyUpdated);
	segmentPreparatorConfig.setSegmentTargetAlreadyChanged(alreadyUpdated);
	segmentPreparatorConfig.setDocumentSegmentHolder(segmentHolder);
	getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
    }

    /**
     * Called at activation with the service properties. The command id saved here is the one that
     * getCommandId gives to the missing-dictionary pending item.
     */
    protected void activate(Map<String, Object> serviceProperties) {
	saveCommandId(serviceProperties);
    }

    /**
     * Each add method replaces the held reference, so the service bound last is the one used.
     */
    protected void addSegmentPreparatorService(
	    SegmentPreparatorService segmentPreparatorService) {
	setSegmentPreparatorService(segmentPreparatorService);
    }

    protected void addSegmentUpdaterService(
	    SegmentUpdaterService segmentUpdaterService) {
	setSegmentUpdaterService(segmentUpdaterService);
    }

    protected void addSpellcheckService(SpellcheckService spellcheckService) {
	setSpellcheckService(spellcheckService);
    }

    protected void addTranscheckConfigurationChecker(
	    TranscheckConfigurationChecker service) {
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
     * This controller adds no parameter checks of its own.
     */
    protected void checkParam(AbstractXliffControllerParameters parameter,
	    Bilingment document) throws ControllerServiceException {
    }

    /**
     * Problems here never propagate: an IOException or any other exception ends in an error
     * dialog, and the caller still goes on to the transcheck.
     */
    protected void connectToSpellcheck(BlProject blProject,
	    TranscheckConfiguration config) {

	// Connects only when the transcheck service reports the spelling test as enabled for this
	// configuration, a test that extendedHandle may have disabled.
	if (getTranscheckService().isTranscheckTestEnabled(config, SpellingTranscheckProperties.class)) {
	    SpellcheckConfigurationItem spellcheckItem = blProject.getProjectConfigurationItem(SpellcheckConfigurationItem.class);
		SpellcheckOptionsConfigurationItem optionsConfigurationItem = blProject
			.getMlProject().getProjectConfigurationItem(
				SpellcheckOptionsConfigurationItem.class);

	    // Skips the connection when spellcheck options are off or the spellcheck item is already
	    // connected, so repeated requests connect only once.
	    if (optionsConfigurationItem.isEnabled()
		    && !spellcheckItem.isConnected()) {
		try {
		    // The ignore settings come from the spelling test's properties in the transcheck item,
		    // and the connection uses the target language of the BL project.
		    SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration = config.getTranscheckItem()
			    .<SpellingTranscheckProperties> getTranscheckTestProperty(SpellingTranscheckProperties.class)
			    .getSpellcheckIgnoreConfiguration();
		    getSpellcheckService().connect(optionsConfigurationItem,
			    spellcheckItem, spellcheckIgnoreConfiguration,
			    blProject.getTargetLanguage());
		} catch (IOException e) {
		    // The IOException is converted with ERROR_IGNORED_LIST_VIEWABLE, and the converted
		    // message is shown instead of the exception being thrown.
		    ControllerServiceException exception = getExceptionConverterService()
			    .convert(e, ERROR_IGNORED_LIST_VIEWABLE,
				    ControllerServiceException.class, true);
		    showErrorMessageDialog(exception.getMessage());
		} catch (Exception e) {
		    // Any other failure is logged and reported with the general dictionary-connection
		    // message.
		    LOG.error(e.getMessage(), e);
		    showErrorMessageDialog(PROBLEM_CONNECTING_TO_DICTIONARY_VIEWABLE);
		}
	    }
	}
    }

    /**
     * Flow: check that a segment is open, build the configuration, find missing data, then either
     * run the transcheck or report the first mandatory error. Both branches return the same empty
     * model with the simpleWuiView view.
     */
    @Override
    protected ModelAndView extendedHandle(
	    AbstractXliffControllerParameters parameter,
	    XliffDocumentHolderExtended xliffHolder)
	    throws ControllerServiceException {

	int activeSegment = xliffHolder.getActiveSegmentInfo()
		.getActiveIndexOrdinal();
	// A negative ordinal means no segment is open; the exception stops handling before any
	// configuration is built.
	if (activeSegment < 0) {
	    throw new ControllerServiceException(NO_OPENED_SEGMENT);
	}

	PerformSegmentTranscheckParam param = (PerformSegmentTranscheckParam) parameter;

	// The active index is converted with getDocOrdinal. The doc ordinal is used by findSegment,
	// and both numbers go into the segment holder.
	int docOrdinal = getDocOrdinal(xliffHolder, activeSegment);

	BlProject blProject = xliffHolder.getBlProject();
	MlProject mlProject = blProject.getMlProject();

	// Blacklists and glossaries are left null here; the update parameter takes its blacklist and
	// glossary repositories from the project configuration items instead.
	List<GridItem> blacklists = null;
	List<GridItem> glossaries = null;
	TranscheckConfiguration config = new TranscheckConfiguration(blacklists, glossaries, prepareOptionalErrors());
	WarningsConfigurationItem warningsItem = mlProject.getProjectConfigurationItem(WarningsConfigurationItem.class);
	// Spelling is left out when the request asks to skip missing dictionaries or the project's
	// missing-dictionary warning is off. For example, with the skip flag false but the warning
	// off, the spelling test is still disabled.
	if (param.isSkipMissingDictionaries()
		|| !warningsItem.isShowMissingSpellcheckDictionaryWarn()) {
	    config.addDisableTranscheckTest(SpellingTranscheckProperties.class);
	}
	TranscheckProjectConfigurationItem transcheckItem = mlProject
		.getProjectConfigurationItem(TranscheckProjectConfigurationItem.class);
	config.setTranscheckItem(transcheckItem);
	config.setMlProject(mlProject);

	// The checker can report optional as well as mandatory errors; the errors handler weighs them
	// against config to decide whether to proceed.
	TranscheckConfigurationErrors missingTranscheckData = getConfigurationChecker()
		.getMissingTranscheckData(config);

	boolean continueWithTranscheck = geTranscheckConfigurationErrorsHandler()
		.shouldContinueWithTranscheck(missingTranscheckData, config);

	if (continueWithTranscheck) {
	    XliffSegment segment = findSegment(xliffHolder, docOrdinal);
	    String filename = xliffHolder.getFilename();
	    DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(
		    segment, docOrdinal, activeSegment, filename);
	    // The spellchecker is connected before the update runs; a failed connection only shows a
	    // dialog and does not stop the transcheck.
	    connectToSpellcheck(blProject, config);
	    transcheck(xliffHolder, segmentHolder);
	} else {
	    /*
	     * Missing transcheck data will contain also optional errors, but
	     * processing is not working on optional errors, so we need to
	     * remove them now
	     */
	    missingTranscheckData.getMissingTranscheckTestData().removeAll(
		    config.getOptionalErrors());
	    // After the optional errors are removed, only mandatory ones remain for
	    // processMandatoryErrors to report.
	    processMandatoryErrors(param, missingTranscheckData);
	}

	return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }

    /**
     * Clears the reference only if the removed instance equals the one held, so unbinding a
     * service that was already replaced leaves the newer one in place.
     */
    protected void removeSegmentPreparatorService(
	    SegmentPreparatorService segmentPreparatorService) {
	if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
	    setSegmentPreparatorService(null);
	}
    }

    protected void removeSegmentUpdaterService(
	    SegmentUpdaterService segmentUpdaterService) {
	if (segmentUpdaterService.equals(getSegmentUpdaterService())) {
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
