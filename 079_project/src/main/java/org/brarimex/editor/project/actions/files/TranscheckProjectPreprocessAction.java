/*
 * Prepares a project-wide translation check: it validates the request, asks the user to save
 * modified open documents that belong to the selected files, and builds a check configuration from
 * the chosen glossaries, blacklists and optional errors. A configuration checker reports missing
 * data. If the run can go on, each selected file group gets a per-language configuration, its own
 * glossary, blacklist and spellcheck repositories, temporary XLIFF copies and a report path, and
 * the whole list is queued as a pending "transcheckProject" action. Otherwise the first mandatory
 * error is shown, and three of those errors open dialogs whose nested preprocessors set skip flags
 * on the same parameter object for the next run. Services arrive through add/remove methods and
 * live in fields guarded by synchronized accessors.
 */
package org.brarimex.editor.project.actions.files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistRepositoryHolder;
import org.brarimex.editor.blacklist.services.BlacklistRestrictionsService;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.BlacklistServiceResult;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossaryRestrictionsService;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.GlossaryServiceResult;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.spellcheck.services.SpellcheckIgnoreConfiguration;
import org.brarimex.editor.spellcheck.services.SpellcheckRepositoryHolder;
import org.brarimex.editor.spellcheck.services.SpellcheckService;
import org.brarimex.editor.spellcheck.services.SpellcheckServiceException;
import org.brarimex.editor.spellcheck.services.SpellcheckServiceResult;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationChecker;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrorType;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrors;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrorsHandler;
import org.brarimex.editor.transcheck.services.TranscheckFilesServiceConfiguration;
import org.brarimex.editor.transcheck.services.TranscheckService;
import org.brarimex.editor.transcheck.services.XliffFileData;
import org.brarimex.editor.transcheck.services.config.ProjectTranscheckData;
import org.brarimex.editor.transcheck.services.config.TranscheckConfiguration;
import org.brarimex.editor.transcheck.services.config.TranscheckRepositoriesHolder;
import org.brarimex.editor.transcheck.services.config.properties.BlacklistTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TerminologyTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam.DialogType;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranscheckProjectPreprocessAction extends AbstractProjectAction {

	/**
	 * Format template; checkConnectionToBlacklists fills its %s with the failing descriptor's
	 * symbolic name when the exception is not marked viewable.
	 */
	private static final String CONNECT_TO_BLACKLIST_ERROR_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.0"); //$NON-NLS-1$

	/**
	 * Format template filled with the failing glossary's symbolic name when the glossary exception
	 * is not viewable.
	 */
	private static final String CONNECT_TO_GLOSSARY_ERROR_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.1"); //$NON-NLS-1$

	/**
	 * Fallback used by prepareSegmentBatchSize when the master setting is zero or negative, e.g. a
	 * stored value of 0 or -5 becomes 1000.
	 */
	private static final int DEFAULT_BATCH_SIZE = 1000;

	/**
	 * Appended to the report name only for reportNameWithExtension; the path from
	 * provideReportFileLocation is built from the name without it.
	 */
	private static final String DOT_HTML = ".html"; //$NON-NLS-1$

	private static final Logger LOG = LoggerFactory.getLogger(TranscheckProjectAction.class);

	/**
	 * Title of the warning dialog built in prepareMissingDictionaryDialogParam.
	 */
	private static final String MISSING_DICTIONARY_TITLE_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.2"); //$NON-NLS-1$

	/**
	 * Handles the Yes/No answer to the blacklist-not-enabled dialog, whose pending item holds the
	 * same TranscheckProjectPreprocessParameter instance, so a flag set here is seen by the next
	 * run of this command.
	 */
	private static final class BlacklistErrorPreprocessor implements ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {
			// The parameter is the object registered in prepareBlacklistErrorDialogParam, so this
			// cast matches it.
			TranscheckProjectPreprocessParameter param = (TranscheckProjectPreprocessParameter) parameter;

			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
			// The dialog is closed for every accepted answer; an unknown key throws before the
			// response is returned.
			preprocessorResponse.setCloseMessageDialog(true);

			switch (dialogResponse.getPressedKey()) {
			// Key 0 sets skipBlacklistCheck; on the next run prepareBlacklists returns an empty
			// list and prepareTranscheckConfiguration disables the blacklist test.
			case 0:
				param.setSkipBlacklistCheck(true);
				break;

			case 1:
				// Key 1 leaves the parameter unchanged and only sets the response's skipFuther
				// flag.
				preprocessorResponse.setSkipFuther(true);
				break;

			default:
				// Only keys 0 and 1 match the two buttons offered, so any other index is rejected.
				throw new PendingException(
						String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey())); //$NON-NLS-1$
			}

			return preprocessorResponse;
		}
	}

	/**
	 * Handles the OK/Cancel answer to the missing-dictionary warning, which also carries a
	 * checkbox read here through isCheckBoxChecked.
	 */
	private static final class MissingDictionaryPreprocessor implements ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {
			TranscheckProjectPreprocessParameter param = (TranscheckProjectPreprocessParameter) parameter;

			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
			preprocessorResponse.setCloseMessageDialog(true);

			// The checkbox is handled before the button switch, so even Cancel saves it: the
			// application-level WarningsConfigurationItem gets showMissingSpellcheckDictionaryWarn
			// false and is written back through the holder.
			if (dialogResponse.isCheckBoxChecked()) {
				ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
				UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager
						.getCurrentApplicationConfigurationItemHolder();
				WarningsConfigurationItem warningsItem = currentApplicationItemHolder
						.getProjectConfigurationItem(WarningsConfigurationItem.class);
				warningsItem.setShowMissingSpellcheckDictionaryWarn(false);
				currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
			}

			switch (dialogResponse.getPressedKey()) {
			case 0:
				// OK sets skipMissingDictionaries, which makes prepareOptionalErrors list
				// MISSING_SPELLCHECK_DICTIONARIES as optional on the next run.
				param.setSkipMissingDictionaries(true);
				break;

			case 1:
				preprocessorResponse.setSkipFuther(true);
				break;

			default:
				throw new PendingException(
						String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey())); //$NON-NLS-1$
			}

			return preprocessorResponse;
		}
	}

	/**
	 * Handles the Yes/No answer to the terminology-check-not-enabled dialog in the same way as the
	 * blacklist preprocessor.
	 */
	private static final class TerminologyErrorPreprocessor implements ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {
			TranscheckProjectPreprocessParameter param = (TranscheckProjectPreprocessParameter) parameter;

			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
			preprocessorResponse.setCloseMessageDialog(true);

			switch (dialogResponse.getPressedKey()) {
			case 0:
				// Key 0 empties the glossary list on the next run through prepareGlossaryList, and
				// prepareTranscheckConfiguration then disables the terminology test.
				param.setSkipTerminologyCheck(true);
				break;

			case 1:
				preprocessorResponse.setSkipFuther(true);
				break;

			default:
				throw new PendingException(
						String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey())); //$NON-NLS-1$
			}

			return preprocessorResponse;
		}
	}

	/**
	 * Shown when SpellcheckService.connect throws SpellcheckServiceException for a target locale.
	 */
	protected static final String SPELLCHECK_CONNECT_UNSUCCESSFUL_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.16"); //$NON-NLS-1$

	/**
	 * These four parameter messages are thrown from checkParameter without the viewable flag,
	 * unlike NO_FILES_SELECTED_VIEWABLE and INVALID_REPORT_LOCATION_PATH_VIEWABLE.
	 */
	protected static final String BAD_BLACKLIST_PARAMETER = "parameter blacklists is bad"; //$NON-NLS-1$

	protected static final String BAD_DIALOG_ID_PARAMETER = "parameter dialogId is bad"; //$NON-NLS-1$

	protected static final String BAD_FILES_PARAMETER = "parameter files is bad"; //$NON-NLS-1$

	protected static final String BAD_GLOSSARIES_PARAMETER = "parameter glossaries is bad"; //$NON-NLS-1$

	/**
	 * Mandatory-error text shown in the Yes/No dialog handled by BlacklistErrorPreprocessor.
	 */
	protected static final String BLACKLIST_CHECK_NOT_ENABLED_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.3"); //$NON-NLS-1$

	/**
	 * Thrown as a viewable exception when HtmlPreviewService cannot create the report document.
	 */
	protected static final String CREATE_REPORT_FILE_FAILED_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.4"); //$NON-NLS-1$

	/**
	 * Prompt handed to SaveDirtyFilesSequencer when modified open documents overlap the selected
	 * files.
	 */
	protected static final String DO_YOU_WANT_TO_SAVE_FILE_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.5"); //$NON-NLS-1$

	/**
	 * Stored in the shared error holder when at least one XLIFF copy for a file group fails.
	 */
	protected static final String ERROR_DURING_TRANSCHECK_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.6"); //$NON-NLS-1$

	/**
	 * Message for an IOException raised while connecting spellcheck; it is passed to the exception
	 * converter.
	 */
	protected static final String ERROR_IGNORED_LIST_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.7"); //$NON-NLS-1$

	/**
	 * Master setting read by prepareSegmentBatchSize; non-positive values fall back to
	 * DEFAULT_BATCH_SIZE.
	 */
	protected static final IntegerSettingsKey GLOSSARY_BATCH_SIZE = new IntegerSettingsKey("glossary.batch.search.size"); //$NON-NLS-1$

	/**
	 * Thrown by checkParameter when a non-empty report location does not exist.
	 */
	protected static final String INVALID_REPORT_LOCATION_PATH_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.8"); //$NON-NLS-1$

	protected static final String MISTRANSLATION_FILE_DOES_NOT_EXIST_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.9"); //$NON-NLS-1$

	/**
	 * Progress text used when the monitor starts and again as each file group reaches 5 percent.
	 */
	protected static final String MONITOR_IN_PROGRESS_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.10"); //$NON-NLS-1$

	protected static final String MONITOR_TRANSCHECK_FINISHED_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.11"); //$NON-NLS-1$

	/**
	 * Thrown when the files array is present but has no entries.
	 */
	protected static final String NO_FILES_SELECTED_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.12"); //$NON-NLS-1$

	protected static final String NO_TESTS_ENABLED_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.13"); //$NON-NLS-1$

	protected static final String SPELLCHECK_NOT_ENABLED_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.14"); //$NON-NLS-1$

	protected static final String TERMINOLOGY_CHECK_NOT_ENABLED_VIEWABLE = Messages
			.getString("TranscheckProjectPreprocessAction.15"); //$NON-NLS-1$

	/**
	 * Generated report name: project name, then a formatted timestamp; e.g. project "Demo" yields
	 * "Demo_TranscheckReport_" followed by the date text, before forbidden characters are
	 * replaced.
	 */
	protected static final String TRANSCHECK_REPORT_FILENAME = "%s_TranscheckReport_%s"; //$NON-NLS-1$

	/**
	 * Subfolder of the user temp directory that receives the temporary XLIFF copies.
	 */
	protected static final String TRANSCHECK_REPORT_FOLDER_NAME = "transcheckReport"; //$NON-NLS-1$

	/**
	 * Injected service references; they are written by the add/remove methods and read through
	 * synchronized accessors, except for the two unsynchronized checker and handler getters.
	 */
	private AppResourcesService _appResourcesService;
	private BlacklistRestrictionsService _blacklistRestrictionsService;
	private BlacklistService _blacklistService;
	private TranscheckConfigurationChecker _configurationChecker;
	private TranscheckConfigurationErrorsHandler _configurationErrorsHandler;
	private GlossaryRestrictionsService _glossaryRestrictionsService;
	private GlossaryService _glossaryService;
	private HtmlPreviewService _htmlPreviewService;
	private MasterSettingsService _masterSettingsService;
	private SpellcheckService _spellcheckService;
	private TranscheckService _transcheckService;

	/**
	 * Registry of open XLIFF documents, read by getDirtySelectedDocIds to find modified documents
	 * among the selected files.
	 */
	private OpenedXliffRegistryService _xliffRegistryService;

	@Override
	public Class<?> getParameterClass() {
		// Type that checkParameter, longProcess and the three nested preprocessors cast the action
		// parameter to.
		return TranscheckProjectPreprocessParameter.class;
	}

	/**
	 * Opens each blacklist descriptor in list order and stops at the first failure, leaving later
	 * descriptors untried; an empty list does nothing, and success leaves errorMessage as it was.
	 */
	private void checkConnectionToBlacklists(List<BlacklistConnectionDescriptor> blacklistList,
			ObjectHolder<String> errorMessage, ProcessMonitor monitor) {
		// The connect indicator passed to openDescriptor is always true here.
		boolean connectInd = true;
		for (BlacklistConnectionDescriptor descriptor : blacklistList) {
			try {
				getBlacklistService().openDescriptor(descriptor, connectInd, monitor);
			} catch (BlacklistServiceException e) {
				LOG.error(e.getMessage(), e);

				// A viewable exception supplies its own text; otherwise the template names the
				// failing descriptor. The caller checks errorMessage instead of catching anything.
				errorMessage.setObject(e.isViewable() ? e.getMessage()
						: String.format(CONNECT_TO_BLACKLIST_ERROR_VIEWABLE, descriptor.getSymbolicName()));
				break;
			}
		}
	}

	/**
	 * Glossary counterpart of checkConnectionToBlacklists: the first GlossaryServiceException sets
	 * errorMessage and ends the loop.
	 */
	private void checkConnectionToGlossaries(List<GlossaryConnectionDescriptor> glossaryList,
			ObjectHolder<String> errorMessage, ProcessMonitor monitor) {
		boolean connectInd = true;
		for (GlossaryConnectionDescriptor descriptor : glossaryList) {
			try {
				getGlossaryService().openDescriptor(descriptor, connectInd, monitor);
			} catch (GlossaryServiceException e) {
				LOG.error(e.getMessage(), e);

				errorMessage.setObject(e.isViewable() ? e.getMessage()
						: String.format(CONNECT_TO_GLOSSARY_ERROR_VIEWABLE, descriptor.getSymbolicName()));
				break;
			}
		}
	}

	/**
	 * Rejects a null array and any item whose target language Locale.get cannot resolve or whose
	 * ids are null; an empty array passes, so checkParameter tests the file count separately.
	 */
	private void checkDescriptorParameter(GridItem[] descriptors, String badParameterMessage) {
		if (descriptors == null) {
			throw new ActionServiceException(badParameterMessage);
		}

		for (GridItem descriptor : descriptors) {
			if ((Locale.get(descriptor.getTargetLanguage()) == null) || (descriptor.getIds() == null)) {
				throw new ActionServiceException(badParameterMessage);
			}
		}
	}

	/**
	 * Closes the preprocessing dialog identified by dialogId through atomicCloseDialog on the
	 * current WuiDialog element.
	 */
	private void closeTranscheckDialog(String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		atomicCloseDialog(dialog, dialogId);
	}

	/**
	 * Runs once the checker allows the run: it closes the dialog, builds every per-file
	 * configuration under one monitor, then either reports the stored error or queues the check
	 * action.
	 */
	private void continueWithTranscheck(ProgressActionData data, TranscheckProjectPreprocessParameter param,
			TranscheckConfiguration config, TranscheckConfigurationErrors missingTranscheckData) {
		closeTranscheckDialog(param.getDialogId());

		ProcessMonitor monitor = createDefaultProcessMonitor(data);
		notifyStart(data);

		// The monitor starts at 1 percent; the per-file sub-monitors from prepareTranscheckConfig
		// share the rest.
		monitor.started(MONITOR_IN_PROGRESS_VIEWABLE);
		monitor.donePerc(1);

		// One holder is shared by every file group, so the first error stops repository and file
		// work for all later groups.
		ObjectHolder<String> errorMessage = new ObjectHolder<>();
		List<TranscheckFilesServiceConfiguration> serviceConfigurations = prepareTranscheckConfig(param, monitor, config,
				missingTranscheckData, errorMessage);

		// The monitor is finished before the branch, so progress ends whether or not an error was
		// stored.
		monitor.finished(MONITOR_TRANSCHECK_FINISHED_VIEWABLE);

		// Any stored error discards the whole list, including configurations already built for
		// earlier file groups, and no check is queued.
		if (errorMessage.isNotNull()) {
			showErrorMessageDialog(data, errorMessage.getObject());
		} else {
			executeTranscheckProjectAction(serviceConfigurations, param.getMlProjectId());
		}
	}

	/**
	 * Keeps only the project's configured blacklists whose id appears in a selected item with the
	 * same target language code. Example: items [de:{b1,b2}, fr:{b3}] and a German project with
	 * ids {b1,b4} give the descriptor for b1 only; order follows the project's id set.
	 */
	private List<BlacklistConnectionDescriptor> createBlacklistList(BlProject blProject, List<GridItem> descriptors) {
		List<BlacklistConnectionDescriptor> resultList = new ArrayList<>();

		List<String> matchingDescriptorIds = getDescriptorIds(blProject.getTargetLanguage().getCode(), descriptors);

		// No matching ids means the configuration item is never read and the list stays empty.
		if (!matchingDescriptorIds.isEmpty()) {
			BlacklistProjectConfigurationItem blacklistItem = blProject
					.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
			Set<String> keys = blacklistItem.getBlacklistIds();
			for (String key : keys) {
				if (matchingDescriptorIds.contains(key)) {
					resultList.add(blacklistItem.getBlacklistConnectionDescriptorById(key));
				}
			}
		}

		return resultList;
	}

	/**
	 * Same selection as createBlacklistList, applied to the project's configured glossaries.
	 */
	private List<GlossaryConnectionDescriptor> createGlossaryList(BlProject blProject, List<GridItem> descriptors) {
		List<GlossaryConnectionDescriptor> resultList = new ArrayList<>();

		List<String> matchingDescriptorIds = getDescriptorIds(blProject.getTargetLanguage().getCode(), descriptors);

		if (!matchingDescriptorIds.isEmpty()) {
			GlossaryProjectConfigurationItem glossaryItem = blProject
					.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
			Set<String> keys = glossaryItem.getGlossaryIds();
			for (String key : keys) {
				if (matchingDescriptorIds.contains(key)) {
					resultList.add(glossaryItem.getGlossaryConnectionDescriptorById(key));
				}
			}
		}

		return resultList;
	}

	/**
	 * Null or empty input gives a new mutable list; otherwise Stream.toList returns an
	 * unmodifiable list of the glossary URLs in descriptor order.
	 */
	private List<String> extractTerminologyUrls(List<GlossaryConnectionDescriptor> glossaryDescriptors) {
		if (glossaryDescriptors == null || glossaryDescriptors.isEmpty()) {
			return new ArrayList<String>();
		}

		return glossaryDescriptors.stream().map(GlossaryConnectionDescriptor::getUrl).toList();
	}

	/**
	 * Splits the original file name for the temp provider, e.g. "chapter1.txlf" gives base
	 * "chapter1" and extension ".txlf", and places the file under the user temp dir in the
	 * transcheckReport folder.
	 */
	private File createTempTxlfFile(String fileName) throws IOException {
		String extension = '.' + FilenameUtils.getExtension(fileName);
		String baseName = FilenameUtils.getBaseName(fileName);
		String tempUserDirName = provideTempUserDirName();
		return getAppResourcesService().getTempResourcesProvider().createTempFile(tempUserDirName,
				TRANSCHECK_REPORT_FOLDER_NAME, baseName, extension);
	}

	/**
	 * Hands the built configurations to the "transcheckProject" action: the parameter is
	 * registered as a pending item with a NullPreprocessor, and the executor is told to run that
	 * pending id as an ACTION.
	 */
	private void executeTranscheckProjectAction(List<TranscheckFilesServiceConfiguration> serviceConfiguration,
			String mlProjectId) {
		TranscheckProjectActionParameter transcheckProjectParams = new TranscheckProjectActionParameter();
		transcheckProjectParams.setTranscheckConfigurationList(serviceConfiguration);
		transcheckProjectParams.setMlProjectId(mlProjectId);

		PendingItemHolder pendingItemHolder = new PendingItemHolder("transcheckProject", //$NON-NLS-1$
				transcheckProjectParams, new NullPreprocessor());

		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

		WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
		executor.execute(pendingId, ExecutorCallType.ACTION);

		// The executor state is recorded only after execute has been called, so the recorded state
		// includes the new pending id.
		createState(executor);
	}

	/**
	 * The synchronized getters pair with the synchronized setters below, so a service swapped in
	 * by add/remove is seen by the threads running the action.
	 */
	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private synchronized BlacklistRestrictionsService getBlacklistRestrictionsService() {
		return _blacklistRestrictionsService;
	}

	private synchronized BlacklistService getBlacklistService() {
		return _blacklistService;
	}

	/**
	 * Reads the same field as getTranscheckConfigurationChecker without locking; longProcess uses
	 * this one, removeTranscheckConfigurationChecker the synchronized one.
	 */
	private TranscheckConfigurationChecker getConfigurationChecker() {
		return _configurationChecker;
	}

	private TranscheckConfigurationErrorsHandler getConfigurationErrorsHandler() {
		return _configurationErrorsHandler;
	}

	/**
	 * Language codes are compared with String.equals, and ids from every matching item are
	 * concatenated with duplicates kept; e.g. target "de" and items [de:{a}, fr:{b}, de:{a,c}]
	 * give [a, a, c].
	 */
	private List<String> getDescriptorIds(String blProjectTargetLanguage, List<GridItem> descriptors) {
		List<String> matchingDescriptorIds = new ArrayList<>();
		for (GridItem descriptor : descriptors) {
			if (blProjectTargetLanguage.equals(descriptor.getTargetLanguage())) {
				CollectionUtils.addAll(matchingDescriptorIds, descriptor.getIds());
			}
		}
		return matchingDescriptorIds;
	}

	/**
	 * Collects ids of open, modified documents that hold any selected file: the document's project
	 * target language must equal the item's locale and one of the item's ids must be among the
	 * document's XLIFF ids.
	 */
	private Set<String> getDirtySelectedDocIds(GridItem[] files) {
		Set<String> dirtySelectedDocIds = new HashSet<>();
		List<String> openedDocIds = getXliffRegistryService().getOpenedDocIds();

		for (String openedDocId : openedDocIds) {
			XliffDocumentHolder documentHolder = getXliffRegistryService().getDocumentHolder(openedDocId);

			// Unmodified documents are skipped before any item comparison, so only unsaved changes
			// can trigger the save sequence.
			if (!documentHolder.getDocument().isDocumentModified()) {
				continue;
			}

			for (GridItem gridItem : files) {
				Locale fileDescriptorTargetLocale = Locale.makeLocale(gridItem.getTargetLanguage());

				if (documentHolder.getBlProject().getTargetLanguage().equals(fileDescriptorTargetLocale)) {
					for (String fileDescriptorId : gridItem.getIds()) {
						if (documentHolder.getXliffIds().contains(fileDescriptorId)) {
							// The result is a set, so a document matched by several ids or items
							// is listed once.
							dirtySelectedDocIds.add(documentHolder.getDocId());
						}
					}
				}
			}
		}
		return dirtySelectedDocIds;
	}

	private synchronized GlossaryRestrictionsService getGlossaryRestrictionsService() {
		return _glossaryRestrictionsService;
	}

	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	private synchronized HtmlPreviewService getHtmlPreviewService() {
		return _htmlPreviewService;
	}

	private synchronized MasterSettingsService getMasterSettingsService() {
		return _masterSettingsService;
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

	private synchronized OpenedXliffRegistryService getXliffRegistryService() {
		return _xliffRegistryService;
	}

	/**
	 * Saving is skipped when nothing is dirty or the user explicitly answered FALSE; null or TRUE
	 * with dirty documents starts the save sequence. Example: two dirty ids and saveDirtyFiles
	 * null gives false.
	 */
	private boolean isSkipSavingDirtyFiles(Set<String> dirtyDocIds, Boolean saveDirtyFiles) {
		return dirtyDocIds.isEmpty() || Boolean.FALSE.equals(saveDirtyFiles);
	}

	/**
	 * Opens the generic message dialog and then fills it with the given parameters; state is
	 * recorded after each step so both the open and the update are captured.
	 */
	private void openMessageDialog(WuiMessageDialogParam wuiDialogParam) {
		InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.MESSAGE);

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		dialog.openDialog(initDialogData);
		createState(dialog);

		dialog.updateMessageDialog(initDialogData.getDialogId(), wuiDialogParam);
		createState(dialog);
	}

	/**
	 * Fills name and source locale from the ML project and the target locale from the file group's
	 * language; terminology URLs and repositories are added later in prepareGlossaryRepository and
	 * prepareSingleTranscheckConfiguration.
	 */
	private ProjectTranscheckData populateProjectTranscheckData(MlProject mlProject, GridItem filesDescriptor) {
		ProjectTranscheckData projectTranscheckData = new ProjectTranscheckData();

		projectTranscheckData.setProjectName(mlProject.getProjectName());
		projectTranscheckData.setSourceLocale(mlProject.getSourceLocale());
		projectTranscheckData.setTargetLocale(Locale.makeLocale(filesDescriptor.getTargetLanguage()));

		return projectTranscheckData;
	}

	/**
	 * Registers this command with the same parameter object and a BlacklistErrorPreprocessor, and
	 * gives the pending id to an error dialog whose buttons are listed Yes then No.
	 */
	private WuiMessageDialogParam prepareBlacklistErrorDialogParam(TranscheckProjectPreprocessParameter parameter,
			String message) {
		PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), parameter,
				new BlacklistErrorPreprocessor());

		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

		return new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, DialogType.ERROR,
				WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, message, new String[] {
						WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE });
	}

	/**
	 * Runs only when the blacklist test is enabled in this per-language configuration; it checks
	 * restrictions, then each connection, then connects all, each later step only while
	 * errorMessage is still null.
	 */
	private void prepareBlacklistRepository(TranscheckConfiguration transcheckConfiguration, BlProject blProject,
			ObjectHolder<String> errorMessage, ProcessMonitor monitor, TranscheckRepositoriesHolder repositoriesHolder) {
		if (getTranscheckService().isTranscheckTestEnabled(transcheckConfiguration, BlacklistTranscheckProperties.class)) {
			List<BlacklistConnectionDescriptor> blacklists = createBlacklistList(blProject,
					transcheckConfiguration.getBlacklists());
			getBlacklistRestrictionsService().canTranscheckWithSelectedBlacklists(blacklists, errorMessage);
			if (errorMessage.isNull()) {
				checkConnectionToBlacklists(blacklists, errorMessage, monitor);
			}
			if (errorMessage.isNull()) {
				// The repository holder is filled only when restrictions and every single
				// connection succeeded.
				BlacklistServiceResult<BlacklistRepositoryHolder> blacklistResult = getBlacklistService()
						.blacklistConnect(blacklists, monitor);
				repositoriesHolder.setBlacklistRepositoryHolder(blacklistResult.getResult());
			}
		}
	}

	private List<GridItem> prepareBlacklists(TranscheckProjectPreprocessParameter param) {
		// Skipping yields an empty list, which prepareTranscheckConfiguration treats like having
		// no blacklists; otherwise the array is wrapped as a fixed-size list.
		return param.isSkipBlacklistCheck() ? new ArrayList<GridItem>() : Arrays.asList(param.getBlacklists());
	}

	private List<GridItem> prepareGlossaryList(TranscheckProjectPreprocessParameter param) {
		return param.isSkipTerminologyCheck() ? new ArrayList<GridItem>() : Arrays.asList(param.getGlossaries());
	}

	/**
	 * Glossaries are connected for the terminology test and also for spelling when spelling
	 * ignores exact or fuzzy term matches. The spelling property and its ignore configuration are
	 * read before either test is checked, so both must be non-null even when spelling is disabled.
	 */
	private void prepareGlossaryRepository(TranscheckConfiguration transcheckConfiguration, BlProject blProject,
			ObjectHolder<String> errorMessage, ProcessMonitor monitor, TranscheckRepositoriesHolder repositoryHolder,
			ProjectTranscheckData projectTranscheckData) {
		SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration = transcheckConfiguration
				.getTranscheckItem().getTranscheckTestProperty(SpellingTranscheckProperties.class)
						.getSpellcheckIgnoreConfiguration();
		boolean spellcheckIgnoreTermMatches = spellcheckIgnoreConfiguration.isIgnoreExactTermMatches()
				|| spellcheckIgnoreConfiguration.isIgnoreFuzzyTermMatches();

		if (getTranscheckService().isTranscheckTestEnabled(transcheckConfiguration,
				TerminologyTranscheckProperties.class)
				|| (getTranscheckService().isTranscheckTestEnabled(transcheckConfiguration,
						SpellingTranscheckProperties.class) && spellcheckIgnoreTermMatches)) {

			List<GlossaryConnectionDescriptor> glossaryList = createGlossaryList(blProject,
					transcheckConfiguration.getGlossaries());

			// Terminology URLs are stored before the restriction and connection checks, so they
			// are set even when those checks later store an error.
			List<String> terminologyUrls = extractTerminologyUrls(glossaryList);
			projectTranscheckData.setTerminologyUrls(terminologyUrls);

			getGlossaryRestrictionsService().canWorkWithSelectedGlossaries(glossaryList, errorMessage);
			if (errorMessage.isNull()) {
				checkConnectionToGlossaries(glossaryList, errorMessage, monitor);
			}
			if (errorMessage.isNull()) {
				GlossaryServiceResult<GlossaryRepositoryHolder> glossaryResult = getGlossaryService()
						.glossaryConnectWithBatchClient(glossaryList, monitor);
				repositoryHolder.setGlossaryRepositoryHolder(glossaryResult.getResult());
			}
		}
	}

	/**
	 * Builds the warning dialog for missing spellcheck dictionaries with OK and Cancel buttons;
	 * its pending item routes the answer to MissingDictionaryPreprocessor with the same parameter
	 * object.
	 */
	private WuiMessageDialogParam prepareMissingDictionaryDialogParam(TranscheckProjectPreprocessParameter parameter,
			String message) {
		PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), parameter,
				new MissingDictionaryPreprocessor());

		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

		return new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, DialogType.WARNING,
				MISSING_DICTIONARY_TITLE_VIEWABLE, message, true, false,
				new String[] { WuiMessageDialogParam.OK_BUTTON_VIEWABLE,
						WuiMessageDialogParam.CANCEL_BUTTON_VIEWABLE });
	}

	/**
	 * Marks MISSING_SPELLCHECK_DICTIONARIES as optional when the user chose to skip it or the
	 * project's warnings item turns that warning off; otherwise the list is empty and no error is
	 * optional.
	 */
	private List<TranscheckConfigurationErrorType> prepareOptionalErrors(TranscheckProjectPreprocessParameter param,
			MlProject mlProject) {
		List<TranscheckConfigurationErrorType> errors = new ArrayList<>();

		WarningsConfigurationItem warningItem = mlProject
				.getProjectConfigurationItem(WarningsConfigurationItem.class);

		if (param.isSkipMissingDictionaries() || !warningItem.isShowMissingSpellcheckDictionaryWarn()) {
			errors.add(TranscheckConfigurationErrorType.MISSING_SPELLCHECK_DICTIONARIES);
		}

		return errors;
	}

	/**
	 * Connects repositories in a fixed order: glossaries, then blacklists, then spellcheck, each
	 * only if no error was stored earlier. Glossaries and blacklists each get a 5-step
	 * sub-monitor; spellcheck failures are thrown instead of stored.
	 */
	private TranscheckRepositoriesHolder prepareRepositoryHolder(ObjectHolder<String> errorMessage,
			ProcessMonitor subMonitor, Locale targetLocale, TranscheckConfiguration transcheckConfigPerLanguage,
			BlProject blProject, ProjectTranscheckData projectTranscheckData) {
		TranscheckRepositoriesHolder repositoriesHolder = new TranscheckRepositoriesHolder();
		prepareGlossaryRepository(transcheckConfigPerLanguage, blProject, errorMessage, subMonitor.getSubMonitor(5),
				repositoriesHolder, projectTranscheckData);
		if (errorMessage.isNull()) {
			prepareBlacklistRepository(transcheckConfigPerLanguage, blProject, errorMessage, subMonitor.getSubMonitor(5),
					repositoriesHolder);
			if (errorMessage.isNull()) {
				provideSpellcheckRepositoriesProvider(transcheckConfigPerLanguage, targetLocale, repositoriesHolder);
			}
		}
		return repositoriesHolder;
	}

	/**
	 * Reads the glossary batch size from master settings and replaces any value of zero or below
	 * with 1000.
	 */
	private int prepareSegmentBatchSize() {
		int batchSize = getMasterSettingsService().getConfiguration(GLOSSARY_BATCH_SIZE);
		if (batchSize <= 0) {
			batchSize = DEFAULT_BATCH_SIZE;
		}
		return batchSize;
	}

	/**
	 * Builds the configuration for one file group or returns null when an earlier error exists or
	 * this group fails. It works on a copy of the shared configuration, so disabling spelling for
	 * one language leaves other groups untouched.
	 */
	private TranscheckFilesServiceConfiguration prepareSingleTranscheckConfiguration(
			TranscheckProjectPreprocessParameter param, TranscheckConfiguration config,
			TranscheckConfigurationErrors missingTranscheckData, ObjectHolder<String> errorMessage,
			Iterator<ProcessMonitor> subMonitorsIterator, GridItem fileDescriptor) {
		TranscheckConfiguration transcheckConfigPerLanguage;
		transcheckConfigPerLanguage = new TranscheckConfiguration(config);

		TranscheckFilesServiceConfiguration transcheckConfiguration = null;
		// The sub-monitor is taken before any error check, so the iterator advances once per file
		// group, in step with the loop in prepareTranscheckConfig.
		ProcessMonitor subMonitor = subMonitorsIterator.next();
		Locale targetLocale = Locale.makeLocale(fileDescriptor.getTargetLanguage());
		// Spelling is disabled on this copy only if this target locale lacks a dictionary and that
		// error was accepted as optional.
		removeTestsWithOptionalErrorsPerLanguage(missingTranscheckData, targetLocale, transcheckConfigPerLanguage);
		MlProject mlProject = transcheckConfigPerLanguage.getMlProject();
		BlProject blProject = mlProject.getBlProject(targetLocale);

		ProjectTranscheckData projectTranscheckData = populateProjectTranscheckData(
				transcheckConfigPerLanguage.getMlProject(), fileDescriptor);
		// After an earlier group stored an error, this group skips all repository and file work,
		// but its sub-monitor is still finished below.
		if (errorMessage.isNull()) {
			TranscheckRepositoriesHolder repositoriesHolder = prepareRepositoryHolder(errorMessage, subMonitor,
					targetLocale, transcheckConfigPerLanguage, blProject, projectTranscheckData);
			projectTranscheckData.setRepositoriesHolder(repositoriesHolder);

			if (errorMessage.isNull()) {
				boolean errorOccured = false;
				List<XliffFileData> xliffFilesData = new ArrayList<>();
				errorOccured = prepareXliffFilesDataToTranscheck(xliffFilesData, fileDescriptor, blProject);
				// A failed XLIFF copy stores a generic error message and returns no configuration
				// for this group.
				if (errorOccured) {
					errorMessage.setObject(ERROR_DURING_TRANSCHECK_VIEWABLE);
				} else {
					subMonitor.donePerc(5, MONITOR_IN_PROGRESS_VIEWABLE);
					transcheckConfiguration = prepareTranscheckFilesConfiguration(param, config, projectTranscheckData,
							xliffFilesData, mlProject);
				}
			}
		}
		// Finished on every path so each file's share of progress is completed, including skipped
		// or failed groups.
		subMonitor.finished();
		return transcheckConfiguration;
	}

	/**
	 * Terminology counterpart of prepareBlacklistErrorDialogParam, routing Yes/No to
	 * TerminologyErrorPreprocessor.
	 */
	private WuiMessageDialogParam prepareTerminologyErrorDialogParam(TranscheckProjectPreprocessParameter parameter,
			String message) {
		PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), parameter,
				new TerminologyErrorPreprocessor());

		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

		return new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, DialogType.ERROR,
				WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, message, new String[] {
						WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE });
	}

	/**
	 * Splits the monitor into one linear sub-monitor per file group and builds each group's
	 * configuration in array order; null results from skipped or failed groups are left out by
	 * addIgnoreNull.
	 */
	private List<TranscheckFilesServiceConfiguration> prepareTranscheckConfig(TranscheckProjectPreprocessParameter param,
			ProcessMonitor monitor, TranscheckConfiguration config,
			TranscheckConfigurationErrors missingTranscheckData, ObjectHolder<String> errorMessage) {
		GridItem[] files = param.getFiles();
		List<TranscheckFilesServiceConfiguration> transcheckConfigs = new ArrayList<>();
		Iterator<ProcessMonitor> subMonitorsIterator = monitor.createLinearSubMonitorsIterator(files.length);

		for (GridItem fileDescriptor : files) {
			TranscheckFilesServiceConfiguration transcheckConfig = prepareSingleTranscheckConfiguration(param, config,
					missingTranscheckData, errorMessage, subMonitorsIterator, fileDescriptor);

			CollectionUtils.addIgnoreNull(transcheckConfigs, transcheckConfig);
		}
		return transcheckConfigs;
	}

	/**
	 * Builds the shared configuration from the selected blacklists, glossaries and optional
	 * errors, and attaches the ML project and its transcheck item.
	 */
	private TranscheckConfiguration prepareTranscheckConfiguration(TranscheckProjectPreprocessParameter param) {
		MlProject mlProject = provideMlProject(param.getMlProjectId());
		TranscheckConfiguration config = new TranscheckConfiguration(prepareBlacklists(param),
				prepareGlossaryList(param), prepareOptionalErrors(param, mlProject));
		config.setMlProject(mlProject);
		config.setTranscheckItem(mlProject
				.getProjectConfigurationItem(TranscheckProjectConfigurationItem.class));
		// The terminology test is disabled when the user skipped it or no glossary item was
		// selected; the blacklist test likewise below.
		if (param.isSkipTerminologyCheck() || CollectionUtils.isEmpty(config.getGlossaries())) {
			config.addDisableTranscheckTest(TerminologyTranscheckProperties.class);
		}
		if (param.isSkipBlacklistCheck() || CollectionUtils.isEmpty(config.getBlacklists())) {
			config.addDisableTranscheckTest(BlacklistTranscheckProperties.class);
		}
		return config;
	}

	/**
	 * Copies locales, project name, repositories, terminology URLs and shared-data flags into the
	 * per-group service configuration. It then creates the report file and stores its path and its
	 * name with ".html".
	 */
	private TranscheckFilesServiceConfiguration prepareTranscheckFilesConfiguration(
			TranscheckProjectPreprocessParameter param, TranscheckConfiguration transcheckConfiguration,
			ProjectTranscheckData projectTranscheckData, List<XliffFileData> xliffFilesData, MlProject mlProject) {

		MlSharedDataConfigurationItem sharedItem = mlProject
				.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

		TranscheckFilesServiceConfiguration configuration = new TranscheckFilesServiceConfiguration();
		configuration.setRepositoriesHolder(projectTranscheckData.getRepositoriesHolder());
		configuration.setTranscheckItem(transcheckConfiguration.getTranscheckItem());
		configuration.setSourceLocale(projectTranscheckData.getSourceLocale());
		configuration.setTargetLocale(projectTranscheckData.getTargetLocale());
		configuration.setProjectName(projectTranscheckData.getProjectName());
		configuration.setXliffFilesData(xliffFilesData);
		configuration.setHideMtScore(sharedItem.isHideMtScore());
		configuration.setNextGenTranscheckConfigId(sharedItem.getNextGenTranscheckConfigId());
		configuration.setTerminologyUrls(projectTranscheckData.getTerminologyUrls());

		// The name must be computed before the location, because provideReportFileLocation creates
		// the HTML document under that name.
		String reportName = provideReportFileName(param, projectTranscheckData);
		String reportFilePath = provideReportFileLocation(param, reportName);
		String reportNameWithExtension = reportName + DOT_HTML;

		configuration.setReportFilePath(reportFilePath);
		configuration.setReportNameWithExtension(reportNameWithExtension);

		int segmentBatchSize = prepareSegmentBatchSize();
		configuration.setSegmentBatchSize(segmentBatchSize);

		return configuration;
	}

	/**
	 * Copies each of the group's XLIFF files to a temp file and parses the copy, so the check
	 * reads copies and never the project file. A failed copy is logged, flagged and skipped, and
	 * the loop goes on; the caller discards the group when true is returned.
	 */
	private boolean prepareXliffFilesDataToTranscheck(List<XliffFileData> xliffFilesData, GridItem filesDescriptor,
			BlProject blProject) {
		XliffFilesProjectConfigurationItem xliffItem = blProject
				.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
		boolean errorOccured = false;
		for (String docId : filesDescriptor.getIds()) {
			XliffDocumentDescriptor xliffDescriptor = xliffItem.getXliffDescriptorById(docId);

			String txlfFilePath = xliffDescriptor.getAbsoluteXliffPath(blProject);
			File openFile = new File(txlfFilePath);
			String tempTxlfFilePath;
			try {
				File tempTxlfFile = createTempTxlfFile(openFile.getName());
				FileUtils.copyFile(new File(txlfFilePath), tempTxlfFile);
				tempTxlfFilePath = tempTxlfFile.getAbsolutePath();
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
				errorOccured = true;
				continue;
			}

			XliffDocument document = new XliffDocument(new File(tempTxlfFilePath));
			// Keeps the parsed document, the temp path and the original file name, so each temp
			// copy can be traced to its source.
			XliffFileData xliffFileData = new XliffFileData(document, tempTxlfFilePath, openFile.getName());
			xliffFilesData.add(xliffFileData);
		}
		return errorOccured;
	}

	/**
	 * Handles only the first remaining error, so at least one entry must be left after longProcess
	 * removes the optional ones. Blacklist, terminology and missing-dictionary errors open
	 * answerable dialogs and mark the flow pending; the other errors show a plain error dialog.
	 */
	private void processMandatoryErrors(ProgressActionData progressActionData,
			TranscheckProjectPreprocessParameter param, TranscheckConfigurationErrors missingTranscheckData) {
		TranscheckConfigurationErrorType error = missingTranscheckData.getMissingTranscheckTestData().get(0);
		switch (error) {
		case BLACKLIST_CHECK_NOT_ENABLED:
			openMessageDialog(prepareBlacklistErrorDialogParam(param, BLACKLIST_CHECK_NOT_ENABLED_VIEWABLE));
			// Pending keeps the action waiting for the dialog answer instead of ending it.
			progressActionData.getExecutionFlow().setPending(true);
			break;
		case MISTRANSLATION_FILE_DOES_NOT_EXIST:
			showErrorMessageDialog(progressActionData, MISTRANSLATION_FILE_DOES_NOT_EXIST_VIEWABLE);
			break;
		case MISSING_SPELLCHECK_DICTIONARIES:
			// The message lists the languages whose spellcheck dictionaries are missing, taken
			// from the checker's result.
			String message = getConfigurationErrorsHandler()
					.createMissingDictioraryLanguagesMessage(missingTranscheckData.getMissingSpellcheckDictionaries());
			openMessageDialog(prepareMissingDictionaryDialogParam(param, message));
			progressActionData.getExecutionFlow().setPending(true);
			break;
		case NO_TESTS_ENABLED:
			showErrorMessageDialog(progressActionData, NO_TESTS_ENABLED_VIEWABLE);
			break;
		case TERMINOLOGY_CHECK_NOT_ENABLED:
			openMessageDialog(prepareTerminologyErrorDialogParam(param, TERMINOLOGY_CHECK_NOT_ENABLED_VIEWABLE));
			progressActionData.getExecutionFlow().setPending(true);
			break;
		case SPELLCHECK_NOT_ENABLED:
			showErrorMessageDialog(progressActionData, SPELLCHECK_NOT_ENABLED_VIEWABLE);
			break;
		default:
			LOG.error("Unknown mandatory error: {}", error);
			break;
		}
	}

	/**
	 * Creates the report HTML document right away in the requested folder and returns its absolute
	 * path. checkParameter validated the folder only when it was non-empty, and any
	 * PreviewException ends the preprocessing with a viewable error.
	 */
	private String provideReportFileLocation(TranscheckProjectPreprocessParameter param, String reportFileName) {
		String reportLocationFolder = param.getReportLocation();

		File reportFile;
		try {
			reportFile = getHtmlPreviewService().createHtmlDocument(reportLocationFolder, reportFileName);
		} catch (PreviewException e) {
			LOG.error(e.getMessage(), e);
			throw new ActionServiceException(CREATE_REPORT_FILE_FAILED_VIEWABLE, true);
		}

		return reportFile.getAbsolutePath();
	}

	/**
	 * A user-supplied name is used as given; only a generated name has forbidden characters
	 * replaced. With more than one file group, the target locale's display name and "_" are
	 * prefixed, e.g. two groups give "<display name>_Demo_TranscheckReport_..." so the reports
	 * differ by language.
	 */
	private String provideReportFileName(TranscheckProjectPreprocessParameter param,
			ProjectTranscheckData projectTranscheckData) {
		String reportName = param.getReportName();
		if (StringUtils.isEmpty(reportName)) {
			reportName = String.format(TRANSCHECK_REPORT_FILENAME, projectTranscheckData.getProjectName(),
					DateUtils.getReportFilenameDateTimeFormat().format(new Date()));
			reportName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(reportName);
		}
		String fileNamePrefix = param.getFiles().length > 1
				? LocaleUtils.getDisplayName(projectTranscheckData.getTargetLocale()) + "_" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		return fileNamePrefix + reportName;
	}

	/**
	 * Connects spellcheck for the target locale only when spelling is still enabled in this
	 * per-language copy. An IOException goes through the exception converter and a service failure
	 * becomes a viewable ActionServiceException; neither is stored in errorMessage.
	 */
	private void provideSpellcheckRepositoriesProvider(TranscheckConfiguration transcheckConfiguration,
			Locale targetLocale, TranscheckRepositoriesHolder repositoriesHolder) {
		if (getTranscheckService().isTranscheckTestEnabled(transcheckConfiguration, SpellingTranscheckProperties.class)) {
			SpellcheckOptionsConfigurationItem spellcheckOptionsConfigurationItem = transcheckConfiguration
					.getMlProject().getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);

			TranscheckConfigurationItem transcheckConfigurationItem = transcheckConfiguration.getTranscheckItem();

			try {
				SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration = transcheckConfigurationItem
						.getTranscheckTestProperty(SpellingTranscheckProperties.class)
								.getSpellcheckIgnoreConfiguration();

				SpellcheckServiceResult<SpellcheckRepositoryHolder> spellcheckResult = getSpellcheckService().connect(
						spellcheckOptionsConfigurationItem, spellcheckIgnoreConfiguration, targetLocale);
				repositoriesHolder.setSpellcheckRepositoryHolder(spellcheckResult.getResult());
			} catch (IOException e) {
				throw getExceptionConverterService().convert(e, ERROR_IGNORED_LIST_VIEWABLE,
						ActionServiceException.class, true);
			} catch (SpellcheckServiceException e) {
				throw new ActionServiceException(SPELLCHECK_CONNECT_UNSUCCESSFUL_VIEWABLE, e, true);
			}
		}
	}

	/**
	 * The user temp directory comes from the global context at each call.
	 */
	private String provideTempUserDirName() {
		return ContextHolder.getContext().getTempUserDir();
	}

	/**
	 * Disables spelling in the given copy only when MISSING_SPELLCHECK_DICTIONARIES is in the list
	 * and this locale is among the missing ones. Example: French missing, groups German and
	 * French: only the French copy loses the spelling test.
	 */
	private void removeTestsWithOptionalErrorsPerLanguage(TranscheckConfigurationErrors missingTranscheckData,
			Locale targetLocale, TranscheckConfiguration config) {
		List<TranscheckConfigurationErrorType> optionalErrors = missingTranscheckData.getMissingTranscheckTestData();
		for (TranscheckConfigurationErrorType optionalError : optionalErrors) {
			if (TranscheckConfigurationErrorType.MISSING_SPELLCHECK_DICTIONARIES.equals(optionalError)
					&& missingTranscheckData.getMissingSpellcheckDictionaries().contains(targetLocale)) {
				getConfigurationErrorsHandler().disableTranscheckTest(config, SpellingTranscheckProperties.class);
			}
		}
	}

	/**
	 * Setters are synchronized with the getters so injection and removal are seen by concurrent
	 * readers.
	 */
	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	private synchronized void setBlacklistRestrictionsService(BlacklistRestrictionsService service) {
		_blacklistRestrictionsService = service;
	}

	private synchronized void setBlacklistService(BlacklistService blacklistService) {
		_blacklistService = blacklistService;
	}

	private synchronized void setGlossaryRestrictionsService(GlossaryRestrictionsService glossaryRestrictionsService) {
		_glossaryRestrictionsService = glossaryRestrictionsService;
	}

	private synchronized void setGlossaryService(GlossaryService glossaryService) {
		_glossaryService = glossaryService;
	}

	private synchronized void setHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
		_htmlPreviewService = htmlPreviewService;
	}

	private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
		_masterSettingsService = masterSettingsService;
	}

	private synchronized void setSpellcheckService(SpellcheckService spellcheckService) {
		_spellcheckService = spellcheckService;
	}

	private synchronized void setTranscheckConfigurationChecker(TranscheckConfigurationChecker configurationChecker) {
		_configurationChecker = configurationChecker;
	}

	private synchronized void setTranscheckConfigurationErrorsHandler(
			TranscheckConfigurationErrorsHandler configurationErrorsHandler) {
		_configurationErrorsHandler = configurationErrorsHandler;
	}

	private synchronized void setTranscheckService(TranscheckService transcheckService) {
		_transcheckService = transcheckService;
	}

	private synchronized void setXliffRegistryService(OpenedXliffRegistryService xliffRegistryService) {
		_xliffRegistryService = xliffRegistryService;
	}

	/**
	 * Shows a plain error dialog with the standard error title and the given text.
	 */
	private void showErrorMessageDialog(ProgressActionData data, String errorMessage) {
		displaySimpleMessage(data, DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage);
	}

	/**
	 * Checks that the component's command id is "transcheckProjectPreprocess" and stores it;
	 * getCommandId supplies it to the three dialog pending items, so answers reach this action
	 * again.
	 */
	protected void activate(Map<String, Object> map) {
		validateCommandId("transcheckProjectPreprocess", map); //$NON-NLS-1$
		saveCommandId(map);
	}

	/**
	 * The add methods only forward to the synchronized setters.
	 */
	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addBlacklistRestrictionsService(BlacklistRestrictionsService service) {
		setBlacklistRestrictionsService(service);
	}

	protected void addBlacklistService(BlacklistService service) {
		setBlacklistService(service);
	}

	protected void addGlossaryRestrictionsService(GlossaryRestrictionsService service) {
		setGlossaryRestrictionsService(service);
	}

	protected void addGlossaryService(GlossaryService service) {
		setGlossaryService(service);
	}

	protected void addHtmlPreviewService(HtmlPreviewService service) {
		setHtmlPreviewService(service);
	}

	protected void addMasterSettingsService(MasterSettingsService service) {
		setMasterSettingsService(service);
	}

	protected void addOpenedXliffRegistryService(OpenedXliffRegistryService service) {
		setXliffRegistryService(service);
	}

	protected void addSpellcheckService(SpellcheckService spellcheckService) {
		setSpellcheckService(spellcheckService);
	}

	protected void addTranscheckConfigurationChecker(TranscheckConfigurationChecker service) {
		setTranscheckConfigurationChecker(service);
	}

	protected void addTranscheckConfigurationErrorsHandler(TranscheckConfigurationErrorsHandler service) {
		setTranscheckConfigurationErrorsHandler(service);
	}

	protected void addTranscheckService(TranscheckService service) {
		setTranscheckService(service);
	}

	/**
	 * Validates in a fixed order: file items, the non-zero file count, glossary and blacklist
	 * items, dialog id, then the report location. The first failure throws; a report location
	 * passes whenever the path exists, file or folder.
	 */
	@Override
	protected void checkParameter(AbstractProjectActionParameter parameter) throws ActionServiceException {
		TranscheckProjectPreprocessParameter param = (TranscheckProjectPreprocessParameter) parameter;
		GridItem[] files = param.getFiles();
		checkDescriptorParameter(files, BAD_FILES_PARAMETER);

		// Runs after checkDescriptorParameter, so files is known to be non-null here.
		if (files.length == 0) {
			throw new ActionServiceException(NO_FILES_SELECTED_VIEWABLE, true);
		}

		checkDescriptorParameter(param.getGlossaries(), BAD_GLOSSARIES_PARAMETER);

		checkDescriptorParameter(param.getBlacklists(), BAD_BLACKLIST_PARAMETER);

		if (param.getDialogId() == null) {
			throw new ActionServiceException(BAD_DIALOG_ID_PARAMETER);
		}

		String reportLocationPath = param.getReportLocation();
		if (StringUtils.isNotEmpty(reportLocationPath)) {
			File reportLocation = new File(reportLocationPath);

			if (!reportLocation.exists()) {
				throw new ActionServiceException(INVALID_REPORT_LOCATION_PATH_VIEWABLE, true);
			}
		}
	}

	/**
	 * Entry point: saves dirty selected documents first when required, otherwise builds the
	 * configuration, asks the checker for missing data and lets the errors handler decide between
	 * running the check and reporting an error.
	 */
	@Override
	protected void longProcess(ProgressActionData data) throws ActionServiceException {
		TranscheckProjectPreprocessParameter param = (TranscheckProjectPreprocessParameter) data.getActionParam();
		// Dirty documents are found before any configuration is built, so a pending save always
		// comes before the check.
		Set<String> dirtyDocIds = getDirtySelectedDocIds(param.getFiles());

		boolean skipSavingFiles = isSkipSavingDirtyFiles(dirtyDocIds, param.getSaveDirtyFiles());

		if (skipSavingFiles) {
			TranscheckConfiguration config = prepareTranscheckConfiguration(param);

			// The checker's result drives both branches below; continueWithTranscheck also uses it
			// for per-language spelling removal.
			TranscheckConfigurationErrors missingTranscheckData = getConfigurationChecker()
					.getMissingTranscheckData(config);
			boolean continueWithTranscheck = getConfigurationErrorsHandler()
					.shouldContinueWithTranscheck(missingTranscheckData, config);
			if (continueWithTranscheck) {
				continueWithTranscheck(data, param, config, missingTranscheckData);
			} else {
				// Removing the optional errors mutates the checker's list so only mandatory ones
				// remain for processMandatoryErrors, which reads its first element.
				missingTranscheckData.getMissingTranscheckTestData().removeAll(config.getOptionalErrors());
				processMandatoryErrors(data, param, missingTranscheckData);
			}
		} else {
			// The sequencer receives this command id, the same parameter and the dirty document
			// ids, and longProcess does nothing more on this path.
			prepareSequence(data, new SaveDirtyFilesSequencer(getCommandId(), param, dirtyDocIds,
					DO_YOU_WANT_TO_SAVE_FILE_VIEWABLE));
		}
	}

	/**
	 * Each remove method clears its field only when the given service equals the current one, so
	 * removing a replaced instance keeps the newer one.
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		if (service.equals(getAppResourcesService())) {
			setAppResourcesService(null);
		}
	}

	protected void removeBlacklistRestrictionsService(BlacklistRestrictionsService service) {
		if (service.equals(getBlacklistRestrictionsService())) {
			setBlacklistRestrictionsService(null);
		}
	}

	protected void removeBlacklistService(BlacklistService service) {
		if (getBlacklistService().equals(service)) {
			setBlacklistService(null);
		}
	}

	protected void removeGlossaryRestrictionsService(GlossaryRestrictionsService service) {
		if (service.equals(getGlossaryRestrictionsService())) {
			setGlossaryRestrictionsService(null);
		}
	}

	protected void removeGlossaryService(GlossaryService service) {
		if (service.equals(getGlossaryService())) {
			setGlossaryService(null);
		}
	}

	protected void removeHtmlPreviewService(HtmlPreviewService service) {
		if (service.equals(getHtmlPreviewService())) {
			setHtmlPreviewService(null);
		}
	}

	protected void removeMasterSettingsService(MasterSettingsService service) {
		if (service.equals(getMasterSettingsService())) {
			setMasterSettingsService(null);
		}
	}

	protected void removeOpenedXliffRegistryService(OpenedXliffRegistryService service) {
		if (service.equals(getXliffRegistryService())) {
			setXliffRegistryService(null);
		}
	}

	protected void removeSpellcheckService(SpellcheckService spellcheckService) {
		if (spellcheckService.equals(getSpellcheckService())) {
			setSpellcheckService(null);
		}
	}

	protected void removeTranscheckConfigurationChecker(TranscheckConfigurationChecker service) {
		if (service.equals(getTranscheckConfigurationChecker())) {
			setTranscheckConfigurationChecker(null);
		}
	}

	protected void removeTranscheckConfigurationErrorsHandler(TranscheckConfigurationErrorsHandler service) {
		if (service.equals(getTranscheckConfigurationErrorsHandler())) {
			setTranscheckConfigurationErrorsHandler(null);
		}
	}

	protected void removeTranscheckService(TranscheckService service) {
		if (service.equals(getTranscheckService())) {
			setTranscheckService(null);
		}
	}
}
