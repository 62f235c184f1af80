/*
 * Checks a batch of translated XLIFF files picked in the quick-tools grid and writes one HTML
 * report for each source/target locale pair. longProcess resolves the selected files, glossaries
 * and blacklists. proceedTranscheck then compares the enabled tests with that selection: mandatory
 * problems open a dialog, and otherwise every locale pair is checked in turn. Each pair connects
 * its glossary, blacklist and spellcheck repositories into a holder, runs the check and
 * disconnects them again. One ObjectHolder carries the first error message across all pairs; once
 * it is set, later pairs do no work and the user gets that message instead of the reports. Some
 * dialogs register a pending item whose nested preprocessor turns the user's answer into a skip
 * flag on the same parameter object.
 */
package org.brarimex.editor.quicktools.action;

import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistRepositoryHolder;
import org.brarimex.editor.blacklist.services.BlacklistRestrictionsService;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.BlacklistServiceResult;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossaryRestrictionsService;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.GlossaryServiceResult;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.cards.TranscheckCard;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtTranscheckConfigurationItem;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.spellcheck.services.SpellcheckIgnoreConfiguration;
import org.brarimex.editor.spellcheck.services.SpellcheckRepositoryHolder;
import org.brarimex.editor.spellcheck.services.SpellcheckService;
import org.brarimex.editor.spellcheck.services.SpellcheckServiceException;
import org.brarimex.editor.spellcheck.services.SpellcheckServiceResult;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.transcheck.converter.TranscheckTestsUIConverter;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationChecker;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrorType;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrors;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrorsHandler;
import org.brarimex.editor.transcheck.services.TranscheckFilesServiceConfiguration;
import org.brarimex.editor.transcheck.services.TranscheckService;
import org.brarimex.editor.transcheck.services.XliffFileData;
import org.brarimex.editor.transcheck.services.config.TranscheckConfiguration;
import org.brarimex.editor.transcheck.services.config.TranscheckRepositoriesHolder;
import org.brarimex.editor.transcheck.services.config.properties.BlacklistTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.MistranslatedTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TerminologyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.SourceContentChecker;
import org.brarimex.editor.xliff.services.XliffFileCreator;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.tm3.commonlayer.AbstractRepositoriesProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtTranscheckAction extends AbstractWuiAction {

	/**
	 * Plain, unlocalized text. checkParameter throws it without the extra true argument that the
	 * other ActionServiceExceptions in this class pass.
	 */
	protected static final String					INVALID_REPORT_LOCATION_OPTION						= "reportLocationOption is invalid.";

	/**
	 * Name prefix that provideReportFileName uses when the parameter gives no report name, e.g. an
	 * empty name gives "transcheck_" followed by the timestamp.
	 */
	protected static final String					TRANSCHECK_REPORT_DEFAULT_PREFIX					= "transcheck";

	private static final Logger						LOG													= LoggerFactory
			.getLogger(QtTranscheckAction.class);

	/**
	 * Localized user-facing texts looked up by key. Some are String.format patterns, one is a
	 * plain prefix, and the rest are shown as they are.
	 */
	protected static final String					TRANSCHECK_REPORT_LOCATION_EMPTY_VIEWABLE			= Messages
			.getString("QtTranscheckAction.10"); //$NON-NLS-1$

	/**
	 * Format pattern filled with the blacklist's symbolic name; used only when the connection
	 * exception is not viewable itself.
	 */
	protected static final String					CONNECT_TO_BLACKLIST_ERROR_VIEWABLE					= Messages
			.getString("QtTranscheckAction.0"); //$NON-NLS-1$

	protected static final String					ERROR_CREATING_REPORT_VIEWABLE						= Messages
			.getString("QtTranscheckAction.1"); //$NON-NLS-1$

	protected static final String					MISSING_DICTIONARY_TITLE_VIEWABLE					= Messages
			.getString("QtTranscheckAction.2"); //$NON-NLS-1$

	protected static final String					IN_PROGRESS_VIEWABLE								= Messages
			.getString("QtTranscheckAction.3"); //$NON-NLS-1$

	protected static final String					BLACKLIST_CHECK_NOT_ENABLED_VIEWABLE				= Messages
			.getString("QtTranscheckAction.4"); //$NON-NLS-1$

	protected static final String					CREATE_REPORT_FILE_FAILED_VIEWABLE					= Messages
			.getString("QtTranscheckAction.5"); //$NON-NLS-1$

	/**
	 * Used as a prefix, not a pattern: the glossary's symbolic name is appended straight after it.
	 */
	protected static final String					ERROR_ACCESSING_GLOSSARY_VIEWABLE					= Messages
			.getString("QtTranscheckAction.6"); //$NON-NLS-1$

	protected static final String					ERROR_DURING_TRANSCHECK_VIEWABLE					= Messages
			.getString("QtTranscheckAction.7"); //$NON-NLS-1$

	protected static final String					ERROR_IGNORED_LIST_VIEWABLE							= Messages
			.getString("QtTranscheckAction.8"); //$NON-NLS-1$

	protected static final String					FILE_ERROR_HEADER_VIEWABLE							= Messages
			.getString("QtTranscheckAction.9"); //$NON-NLS-1$

	protected static final String					NO_BLACKLIST_SELECTED_VIEWABLE						= Messages
			.getString("QtTranscheckAction.11"); //$NON-NLS-1$

	protected static final String					NO_GLOSSARY_SELECTED_VIEWABLE						= Messages
			.getString("QtTranscheckAction.12"); //$NON-NLS-1$

	protected static final String					NO_TESTS_ENABLED_VIEWABLE							= Messages
			.getString("QtTranscheckAction.13"); //$NON-NLS-1$

	/**
	 * Shown twice in the background-finished notification, as its title and as its first text
	 * fragment.
	 */
	protected static final String					NOTIFICATION_TRANSCHECK_FINISHED_SUCCESSFULLY_VIEWABLE
																										= Messages
																												.getString("QtTranscheckAction.14"); //$NON-NLS-1$

	protected static final String					NOTIFICATION_VIEW_REPORT_HYPERLINK_VIEWABLE			= Messages
			.getString("QtTranscheckAction.15"); //$NON-NLS-1$

	protected static final String					INVALID_REPORT_LOCATION_PATH						= Messages
			.getString("QtTranscheckAction.16"); //$NON-NLS-1$

	/**
	 * Format pattern that receives the opened file names, each followed by an HTML line break, as
	 * built by provideOpenedFileNames.
	 */
	protected static final String					OPENED_FILE_VIEWABLE								= Messages
			.getString("QtTranscheckAction.17"); //$NON-NLS-1$

	protected static final String					SPELLCHECK_NOT_ENABLED_VIEWABLE						= Messages
			.getString("QtTranscheckAction.18"); //$NON-NLS-1$

	protected static final String					TERMINOLOGY_CHECK_NOT_ENABLED_VIEWABLE				= Messages
			.getString("QtTranscheckAction.19"); //$NON-NLS-1$

	protected static final String					TRANSCHECK_REPORT_FINISHED_VIEWABLE					= Messages
			.getString("QtTranscheckAction.20"); //$NON-NLS-1$

	protected static final String					NO_FILE_VIEWABLE									= Messages
			.getString("QtTranscheckAction.21"); //$NON-NLS-1$

	protected static final String					MONITOR_TRANSCHECK_FINISHED_VIEWABLE				= Messages
			.getString("QtTranscheckAction.22"); //$NON-NLS-1$

	protected static final String					MISTRANSLATION_FILE_DOES_NOT_EXIST_VIEWABLE			= Messages
			.getString("QtTranscheckAction.24"); //$NON-NLS-1$

	protected static final String					SPELLCHECK_CONNECT_UNSUCCESSFUL_VIEWABLE			= Messages
			.getString("QtTranscheckAction.25"); //$NON-NLS-1$

	/**
	 * Master setting that gives how many segments the check handles per batch;
	 * prepareSegmentBatchSize replaces any non-positive value.
	 */
	protected static final IntegerSettingsKey		GLOSSARY_BATCH_SIZE									= new IntegerSettingsKey(
			"glossary.batch.search.size"); //$NON-NLS-1$

	/**
	 * Static, yet assigned again by every constructor call, so all instances share the checker
	 * created last.
	 */
	private static ProjectLocalesChecker _projectLocalesChecker;

	/**
	 * Fallback for GLOSSARY_BATCH_SIZE: a stored value of 0 or -5 gives 1000, while a value of 250
	 * is kept.
	 */
	private static final int DEFAULT_BATCH_SIZE = 1000;

	/**
	 * Handles the answer to the blacklist-not-enabled dialog. Key 0, the first button listed
	 * (Yes), sets skipBlacklistCheck, so the next run passes no blacklists to the data checks and
	 * disables the blacklist test. Key 1 (No) marks the response to skip further work. Any other
	 * key raises PendingException. The message dialog is asked to close in both accepted cases.
	 */
	private static final class BlacklistErrorPreprocessor implements ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {
			QtTranscheckParameter param = (QtTranscheckParameter) parameter;
			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();

			preprocessorResponse.setCloseMessageDialog(true);
			switch (dialogResponse.getPressedKey()) {
			case 0:
				param.setSkipBlacklistCheck(true);
				break;
			case 1:
				preprocessorResponse.setSkipFuther(true);
				break;
			default:
				throw new PendingException(
						String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
			}
			return preprocessorResponse;
		}
	}

	/**
	 * Handles the answer to the missing-dictionary warning. Key 0 (OK) sets
	 * skipMissingDictionaries, which makes prepareOptionalErrors count that error as optional. Key
	 * 1 (Cancel) skips further work. Other keys raise PendingException. The checkbox is handled
	 * before the key switch, so the warning preference is saved even on Cancel or on an unknown
	 * key.
	 */
	private static final class MissingDictionaryPreprocessor implements ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {
			QtTranscheckParameter param = (QtTranscheckParameter) parameter;
			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();

			preprocessorResponse.setCloseMessageDialog(true);
			// A ticked checkbox turns the missing-dictionary warning off for the current
			// application. From then on prepareOptionalErrors treats missing dictionaries as
			// optional, even when the skip flag is not set.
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
				param.setSkipMissingDictionaries(true);
				break;
			case 1:
				preprocessorResponse.setSkipFuther(true);
				break;
			default:
				throw new PendingException(
						String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
			}
			return preprocessorResponse;
		}
	}

	/**
	 * Handles the answer to the terminology-not-enabled dialog. Key 0 (Yes) sets
	 * skipTerminologyCheck, so the next run passes no glossaries to the data checks and disables
	 * the terminology test. Key 1 (No) skips further work, and other keys raise PendingException.
	 */
	private static final class TerminologyErrorPreprocessor implements ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {
			QtTranscheckParameter param = (QtTranscheckParameter) parameter;
			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();

			preprocessorResponse.setCloseMessageDialog(true);
			switch (dialogResponse.getPressedKey()) {
			case 0:
				param.setSkipTerminologyCheck(true);
				break;
			case 1:
				preprocessorResponse.setSkipFuther(true);
				break;
			default:
				throw new PendingException(
						String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
			}
			return preprocessorResponse;
		}
	}

	private static ProjectLocalesChecker getProjectLocalesChecker() {
		return _projectLocalesChecker;
	}

	/**
	 * Service references filled and cleared by the add/remove pairs further down. Some of their
	 * accessors are synchronized and the others are not.
	 */
	private AppResourcesService						_appResourcesService;

	private BlacklistRestrictionsService			_blacklistRestrictionsService;

	private BlacklistService						_blacklistService;

	private GlossaryRestrictionsService				_glossaryRestrictionsService;

	private GlossaryService							_glossaryService;

	private HtmlPreviewService						_htmlPreviewService;

	private MasterSettingsService					_masterSettingsService;

	private OpenedXliffRegistryService				_openedXliffRegistryService;

	private SourceContentChecker					_sourceContentChecker;

	private SpellcheckService						_spellcheckService;

	private TranscheckConfigurationChecker			_transcheckConfigurationChecker;

	private TranscheckConfigurationErrorsHandler	_transcheckConfigurationErrorsHandler;

	private TranscheckService						_transcheckService;

	/**
	 * Created in the constructor and never replaced; it writes the test options sent by the
	 * frontend into the stored configuration item.
	 */
	private final TranscheckTestsUIConverter		_transcheckTestsUIConverter;

	private XliffFileCreator						_xliffFileCreator;

	/**
	 * Also replaces the shared static locales checker, which the filtering in createBlacklistList
	 * and createGlossaryList reads.
	 */
	public QtTranscheckAction() {
		_projectLocalesChecker = new ProjectLocalesChecker();
		_transcheckTestsUIConverter = new TranscheckTestsUIConverter();
	}

	/**
	 * The framework builds a QtTranscheckParameter from the request, and every cast of the
	 * parameter in this class depends on that.
	 */
	@Override
	public Class<?> getParameterClass() {
		return QtTranscheckParameter.class;
	}

	/**
	 * Matches the blacklist test switch against the chosen blacklists. If the test is enabled but
	 * the list is empty, the test is quietly disabled in config. If blacklists are chosen but the
	 * test is off, BLACKLIST_CHECK_NOT_ENABLED is recorded, which later opens the Yes/No dialog.
	 * Enabled with blacklists, or off with none, changes nothing.
	 */
	private void checkBlacklistTestData(TranscheckConfiguration config,
			List<BlacklistConnectionDescriptor> blacklists, TranscheckConfigurationErrors errors) {
		final boolean blacklistTestEnabled = getTranscheckService().isTranscheckTestEnabled(config,
				BlacklistTranscheckProperties.class);

		if (CollectionUtils.isEmpty(blacklists) && blacklistTestEnabled) {
			config.addDisableTranscheckTest(BlacklistTranscheckProperties.class);
		} else if (CollectionUtils.isNotEmpty(blacklists) && !blacklistTestEnabled) {
			errors.addMissingTranscheckTestData(TranscheckConfigurationErrorType.BLACKLIST_CHECK_NOT_ENABLED);
		}
	}

	/**
	 * Opens each descriptor once, only to prove that it can be reached, and stops at the first
	 * failure. The error message is the exception's own text when it is viewable, and otherwise
	 * the pattern filled with the descriptor's name. Returns true on failure. An empty list never
	 * enters the loop and returns false.
	 */
	private boolean checkConnectionToBlacklists(List<BlacklistConnectionDescriptor> blacklistList,
			ObjectHolder<String> errorMessage, ProcessMonitor monitor) {
		boolean errorFound = false;

		boolean connectInd = true;

		for (BlacklistConnectionDescriptor descriptor : blacklistList) {
			try {
				// this is just for checking opening the connection
				getBlacklistService().openDescriptor(descriptor, connectInd, monitor);
			} catch (BlacklistServiceException e) {
				LOG.error(e.getMessage(), e);
				errorMessage
						.setObject(e.isViewable() ? e.getMessage()
								: String.format(CONNECT_TO_BLACKLIST_ERROR_VIEWABLE, descriptor.getSymbolicName()));
				errorFound = true;
				break;
			}
		}
		return errorFound;
	}

	/**
	 * Same probe for glossaries. The failing descriptor is also marked invalid, and the error
	 * message is the exception text or the prefix joined to the glossary name.
	 */
	private boolean checkConnectionToGlossaries(List<GlossaryConnectionDescriptor> glossaryDescriptors,
			ObjectHolder<String> errorMessage, ProcessMonitor monitor) {
		boolean errorFound = false;
		boolean connectInd = true;
		for (GlossaryConnectionDescriptor glossaryDescriptor : glossaryDescriptors) {
			try {
				// this is just for checking opening the connection
				getGlossaryService().openDescriptor(glossaryDescriptor, connectInd, monitor);
			} catch (GlossaryServiceException e) {
				LOG.error(e.getMessage(), e);
				errorMessage
						.setObject(e.isViewable() ? e.getMessage()
								: ERROR_ACCESSING_GLOSSARY_VIEWABLE + glossaryDescriptor.getSymbolicName());

				// Only the first failing glossary is marked, because the loop breaks right after
				// it.
				glossaryDescriptor.setValid(false);
				errorFound = true;
				break;
			}
		}
		return errorFound;
	}

	/**
	 * Matches the terminology test switch against the chosen glossaries, just as
	 * checkBlacklistTestData does for blacklists. Enabled with no glossaries quietly disables the
	 * test; glossaries chosen with the test off records TERMINOLOGY_CHECK_NOT_ENABLED.
	 */
	private void checkGlossaryTestData(TranscheckConfiguration config,
			List<GlossaryConnectionDescriptor> glossaries, TranscheckConfigurationErrors errors) {

		final boolean glossaryTestEnabled = getTranscheckService().isTranscheckTestEnabled(config,
				TerminologyTranscheckProperties.class);

		SpellingTranscheckProperties spellingTranscheckProperties = config
				.getTranscheckItem()
				.getTranscheckTestProperty(SpellingTranscheckProperties.class);
		SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration = spellingTranscheckProperties
				.getSpellcheckIgnoreConfiguration();
		boolean spellcheckIgnoreExactTermMatches = spellcheckIgnoreConfiguration.isIgnoreExactTermMatches();
		boolean spellcheckIgnoreFuzzyTermMatches = spellcheckIgnoreConfiguration.isIgnoreFuzzyTermMatches();

		if (CollectionUtils.isEmpty(glossaries) && glossaryTestEnabled) {
			config.addDisableTranscheckTest(TerminologyTranscheckProperties.class);
		} else if (CollectionUtils.isNotEmpty(glossaries) && !glossaryTestEnabled) {
			errors.addMissingTranscheckTestData(TranscheckConfigurationErrorType.TERMINOLOGY_CHECK_NOT_ENABLED);
		}

	}

	/**
	 * Stops the action with a viewable error listing every selected file that is currently open.
	 * Nothing is opened or checked before this point.
	 */
	private void checkIfFilesAreOpened(List<XmlFileInfo> files) {
		String fileNames = provideOpenedFileNames(files);
		if (StringUtils.isNotEmpty(fileNames)) {
			throw new ActionServiceException(String.format(OPENED_FILE_VIEWABLE, fileNames), true);
		}
	}

	/**
	 * Reports a missing rule file only when the mistranslation test is enabled and a path is set;
	 * an empty path is not recorded as an error here.
	 */
	private void checkMistranslationTestData(TranscheckConfiguration config, TranscheckConfigurationErrors errors) {
		MistranslatedTranscheckProperties mistanslationProperties = config
				.getTranscheckItem()
				.getTranscheckTestProperty(MistranslatedTranscheckProperties.class);

		if (mistanslationProperties.isEnabled()) {
			String mistranslationFilePath = mistanslationProperties.getRuleFilePath();
			if (StringUtils.isNotEmpty(mistranslationFilePath)) {
				File mistranslationFile = new File(mistranslationFilePath);
				if (!mistranslationFile.exists()) {
					errors.addMissingTranscheckTestData(
							TranscheckConfigurationErrorType.MISTRANSLATION_FILE_DOES_NOT_EXIST);
				}
			}
		}
	}

	/**
	 * Runs only when the spelling test is enabled. It reads the spellcheck options from the
	 * default holder, not from the current application holder. With spellcheck turned off there,
	 * SPELLCHECK_NOT_ENABLED is recorded. Otherwise every target locale without a dictionary is
	 * collected and stored with MISSING_SPELLCHECK_DICTIONARIES.
	 */
	private void checkSpellcheckTestData(TranscheckConfiguration config, List<Locale> locales,
			TranscheckConfigurationErrors errors) {

		if (getTranscheckService().isTranscheckTestEnabled(config, SpellingTranscheckProperties.class)) {
			SpellcheckOptionsConfigurationItem spellcheckOptionsItem = getProjectManager()
					.getDefaultConfigurationItemHolder()
					.getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);
			if (spellcheckOptionsItem.isEnabled()) {
				List<Locale> missingDictionaryLanguages = getSpellcheckService()
						.detectMissingDictionaryLocales(spellcheckOptionsItem, locales);
				if (!missingDictionaryLanguages.isEmpty()) {
					errors.addMissingTranscheckTestData(
							TranscheckConfigurationErrorType.MISSING_SPELLCHECK_DICTIONARIES);
					errors.setMissingSpellcheckDictionaries(missingDictionaryLanguages);
				}
			} else {
				errors.addMissingTranscheckTestData(TranscheckConfigurationErrorType.SPELLCHECK_NOT_ENABLED);
			}
		}
	}

	/**
	 * Keeps, in their original order, the blacklists whose target locale the shared checker
	 * matches to the pair's target; the source locale plays no part.
	 */
	private List<BlacklistConnectionDescriptor> createBlacklistList(List<BlacklistConnectionDescriptor> descriptors,
			Locale targetLocale) {
		List<BlacklistConnectionDescriptor> localeMatchedDescriptors = new ArrayList<>();

		for (BlacklistConnectionDescriptor descriptor : descriptors) {
			if (getProjectLocalesChecker().singlePairLocalesMatchCheck(descriptor.getTargetLocale(), targetLocale)) {
				localeMatchedDescriptors.add(descriptor);
			}
		}

		return localeMatchedDescriptors;
	}

	/**
	 * Keeps the glossaries whose source and target locales both match the pair. A glossary that
	 * matches on only one side is dropped.
	 */
	private List<GlossaryConnectionDescriptor> createGlossaryList(
			List<GlossaryConnectionDescriptor> descriptors,
			Locale sourceLocale,
			Locale targetLocale) {
		List<GlossaryConnectionDescriptor> localeMatchedDescriptors = new ArrayList<>();

		for (GlossaryConnectionDescriptor descriptor : descriptors) {
			if (getProjectLocalesChecker().singlePairLocalesMatchCheck(descriptor.getSourceLocale(), sourceLocale)
					&& getProjectLocalesChecker().singlePairLocalesMatchCheck(descriptor.getTargetLocale(),
							targetLocale)) {
				localeMatchedDescriptors.add(descriptor);
			}
		}

		return localeMatchedDescriptors;
	}

	/**
	 * Accepts null, because a holder can exist while carrying no provider.
	 */
	private void disconnectRepositoriesProvider(AbstractRepositoriesProvider<?, ?> repositoriesProvider) {
		if (repositoriesProvider != null) {
			repositoriesProvider.disconnect();
		}
	}

	/**
	 * Releases the XliffDocument opened for each entry in groupFilesPerLanguageDirection.
	 */
	private void disposeXliffFilesData(List<XliffFileData> xliffFilesData) {
		xliffFilesData.forEach(xliffFileData -> xliffFileData.getDocument().dispose());
	}

	/**
	 * Plain accessors for the injected services; each returns null while its service is unbound.
	 */
	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private BlacklistRestrictionsService getBlacklistRestrictionsService() {
		return _blacklistRestrictionsService;
	}

	private BlacklistService getBlacklistService() {
		return _blacklistService;
	}

	private synchronized GlossaryRestrictionsService getGlossaryRestrictionsService() {
		return _glossaryRestrictionsService;
	}

	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	private HtmlPreviewService getHtmlPreviewService() {
		return _htmlPreviewService;
	}

	private synchronized MasterSettingsService getMasterSettingsService() {
		return _masterSettingsService;
	}

	/**
	 * With at least one test enabled, the four data checks run in this order: spelling,
	 * terminology, blacklist, mistranslation. The terminology and blacklist checks may also
	 * disable tests in config. processMandatoryErrors acts only on the first recorded entry. If no
	 * test is enabled at all, NO_TESTS_ENABLED is the only error.
	 */
	private TranscheckConfigurationErrors getMissingTranscheckData(TranscheckConfiguration config,
			List<GlossaryConnectionDescriptor> glossaries, List<BlacklistConnectionDescriptor> blacklists,
			List<Locale> targetLocales) {

		TranscheckConfigurationErrors errors = new TranscheckConfigurationErrors();

		if (isAnyTestEnabled(config)) {
			checkSpellcheckTestData(config, targetLocales, errors);
			checkGlossaryTestData(config, glossaries, errors);
			checkBlacklistTestData(config, blacklists, errors);
			checkMistranslationTestData(config, errors);
		} else {
			errors.addMissingTranscheckTestData(TranscheckConfigurationErrorType.NO_TESTS_ENABLED);
		}
		return errors;
	}

	private synchronized OpenedXliffRegistryService getOpenedXliffRegistryService() {
		return _openedXliffRegistryService;
	}

	/**
	 * Looked up from the global context on every call rather than injected.
	 */
	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	private SourceContentChecker getSourceContentChecker() {
		return _sourceContentChecker;
	}

	private SpellcheckService getSpellcheckService() {
		return _spellcheckService;
	}

	private TranscheckConfigurationChecker getTranscheckConfigurationChecker() {
		return _transcheckConfigurationChecker;
	}

	private TranscheckConfigurationErrorsHandler getTranscheckConfigurationErrorsHandler() {
		return _transcheckConfigurationErrorsHandler;
	}

	private TranscheckService getTranscheckService() {
		return _transcheckService;
	}

	private TranscheckTestsUIConverter getTranscheckTestsUIConverter() {
		return _transcheckTestsUIConverter;
	}

	private synchronized XliffFileCreator getXliffFileCreator() {
		return _xliffFileCreator;
	}

	/**
	 * The LinkedHashMap keeps pairs in the order they are first seen, which is the order in which
	 * they are checked and reported. Files en→de A, en→fr B and en→de C give {en→de: [A, C],
	 * en→fr: [B]}. Grouping depends on LocalePair equality. Each file is opened here as an
	 * XliffDocument, and proceedTranscheck disposes of all of them at its end.
	 */
	private Map<LocalePair, List<XliffFileData>> groupFilesPerLanguageDirection(List<XmlFileInfo> txlfs) {
		Map<LocalePair, List<XliffFileData>> filesPerLanguageDirection = new LinkedHashMap<>();
		for (XmlFileInfo txlf : txlfs) {
			Locale sourceLocale = txlf.getSourceLocale();
			Locale targetLocale = txlf.getTargetLocale();
			LocalePair languageDirection = new LocalePair(sourceLocale, targetLocale);

			List<XliffFileData> singleLanguageDirectionFiles = filesPerLanguageDirection.computeIfAbsent(
					languageDirection, k -> new ArrayList<>());

			String xliffFilePath = txlf.getPath().toString();
			File xliffFile = new File(xliffFilePath);
			singleLanguageDirectionFiles
					.add(new XliffFileData(new XliffDocument(xliffFile), xliffFilePath, xliffFile.getName()));
		}

		return filesPerLanguageDirection;
	}

	/**
	 * True as soon as one test property is enabled and its class is not in the configuration's
	 * disabled list. For example, only terminology enabled but disabled through
	 * skipTerminologyCheck gives false.
	 */
	private boolean isAnyTestEnabled(TranscheckConfiguration config) {
		boolean someTestEnabled = false;
		Set<Map.Entry<Class<? extends TranscheckTestProperties>, TranscheckTestProperties>> transcheckPropertiesEntries = config
				.getTranscheckItem()
				.getAllTranscheckProperties()
				.entrySet();
		for (Map.Entry<Class<? extends TranscheckTestProperties>, TranscheckTestProperties> transcheckPropertiesEntry : transcheckPropertiesEntries) {
			if (transcheckPropertiesEntry.getValue().isEnabled()
					&& !config.getDisableTranscheckTests().contains(transcheckPropertiesEntry.getKey())) {
				someTestEnabled = true;
				break;
			}
		}
		return someTestEnabled;
	}

	/**
	 * Opens the generic message dialog, records its state, fills in the given parameters under the
	 * dialog's id, and records the state again.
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
	 * In background mode the report paths are stored as a "loadReport" pending item, and a
	 * notification links to it. In the foreground each report is previewed at once.
	 * PreviewException can be caught around forEach only because it is unchecked. The first
	 * failing preview stops the remaining ones and becomes a viewable error.
	 */
	private void openReports(List<String> reportPaths,
			ProgressActionData progressActionData) {
		if (isBackgroundExecution(progressActionData)) {
			String pendingId = preparePendingItem(reportPaths);
			showFinishedNotification(pendingId);
		} else {
			WuiContext wuiContext = new WuiContext(this, progressActionData);
			try {
				reportPaths.forEach(reportFilePath -> getHtmlPreviewService().provideHtmlPreviewer()
						.previewHtmlFile(reportFilePath, wuiContext));
			} catch (PreviewException e) {
				LOG.error(e.getMessage(), e);
				throw new ActionServiceException(ERROR_CREATING_REPORT_VIEWABLE, true);
			}
		}
	}

	/**
	 * Checks one locale pair and returns the service's error count, or 0 when the pair is skipped
	 * or fails. Repositories are connected in this order, each only if no error is set yet:
	 * glossary, blacklist, spellcheck. Whatever was connected is disconnected afterwards, even
	 * when the check itself failed.
	 */
	private int performSingleLanguageDirectionTranscheck(TranscheckConfiguration config,
			List<XliffFileData> xliffFilesData,
			List<GlossaryConnectionDescriptor> glossaryDescriptors,
			List<BlacklistConnectionDescriptor> blacklistDescriptors,
			String specifiedReportLocation,
			QtReportLocationUIType reportLocationOption,
			String specifiedReportNamePrefix,
			LocalePair localePair,
			boolean addLocaleDirectionBasedSufix,
			TranscheckConfigurationErrors missingTranscheckData,
			ObjectHolder<String> errorMessage,
			List<String> reportPaths,
			Iterator<ProcessMonitor> subMonitorsIterator) {

		// Taken first, even for a pair that will be skipped, so that each pair uses one of the
		// sub-monitors created for it.
		ProcessMonitor subMonitor = subMonitorsIterator.next();

		int transcheckErrors = 0;

		// A separate configuration for this pair. Tests disabled for a missing dictionary in this
		// pair's target locale are applied to it, while the shared config is left alone.
		TranscheckConfiguration transcheckConfigPerLanguage = new TranscheckConfiguration(config);
		removeTestsWithOptionalErrorsPerLanguage(missingTranscheckData, localePair.getTargetLocale(),
				transcheckConfigPerLanguage);

		// An error from an earlier pair leaves this pair with no work, and its report is not
		// created.
		if (errorMessage.isNull()) {
			// repositoriesHolder collects the connected repositories, which are
			// disconnected once the check is done
			TranscheckRepositoriesHolder repositoriesHolder = new TranscheckRepositoriesHolder();

			prepareGlossaryRepository(transcheckConfigPerLanguage, glossaryDescriptors, localePair, errorMessage,
					subMonitor.getSubMonitor(5), repositoriesHolder);

			if (errorMessage.isNull()) {
				prepareBlacklistRepository(transcheckConfigPerLanguage, blacklistDescriptors,
						localePair.getTargetLocale(), errorMessage, subMonitor.getSubMonitor(5), repositoriesHolder);
				if (errorMessage.isNull()) {
					provideSpellcheckRepositoriesProvider(transcheckConfigPerLanguage, localePair.getTargetLocale(),
							repositoriesHolder);
				}
			}

			// transcheck also creates the report file and appends its path to reportPaths.
			if (errorMessage.isNull()) {
				transcheckErrors = transcheck(reportPaths, transcheckConfigPerLanguage, subMonitor.getSubMonitor(),
						repositoriesHolder,
						xliffFilesData, errorMessage, specifiedReportLocation, reportLocationOption,
						specifiedReportNamePrefix, localePair, addLocaleDirectionBasedSufix);
			}

			SpellcheckRepositoryHolder spellcheckRepositoryHolder = repositoriesHolder
					.getSpellcheckRepositoryHolder();

			BlacklistRepositoryHolder blacklistRepositoryHolder = repositoriesHolder.getBlacklistRepositoryHolder();

			GlossaryRepositoryHolder glossaryRepositoryHolder = repositoriesHolder.getGlossaryRepositoryHolder();

			// Each holder is null unless its test was enabled and its connection succeeded.
			if (spellcheckRepositoryHolder != null) {
				disconnectRepositoriesProvider(spellcheckRepositoryHolder.getRepositoriesProvider());
			}
			if (blacklistRepositoryHolder != null) {
				disconnectRepositoriesProvider(blacklistRepositoryHolder.getRepositoriesProvider());
			}
			if (glossaryRepositoryHolder != null) {
				disconnectRepositoriesProvider(glossaryRepositoryHolder.getRepositoriesProvider());
			}
		}

		// Finished in every case, so the overall progress still advances past a skipped pair.
		subMonitor.finished();

		return transcheckErrors;
	}

	/**
	 * Creates one linear sub-monitor per locale pair and checks the pairs in map order, adding up
	 * their error counts. The locale suffix is added to report names only when there is more than
	 * one pair. With en→de and en→fr both reports get suffixes, while a single pair keeps the bare
	 * name.
	 */
	private int performTranscheck(Map<LocalePair, List<XliffFileData>> txlfsPerLanguageDirection,
			ProcessMonitor monitor, TranscheckConfiguration config, List<GlossaryConnectionDescriptor> glossaryDescriptors,
			List<BlacklistConnectionDescriptor> blacklistDescriptors, String specifiedReportLocation,
			QtReportLocationUIType reportLocationOption, String specifiedReportNamePrefix,
			TranscheckConfigurationErrors missingTranscheckData, ObjectHolder<String> errorMessage,
			List<String> reportPaths) {
		Iterator<ProcessMonitor> subMonitorsIterator = monitor
				.createLinearSubMonitorsIterator(txlfsPerLanguageDirection.size());
		int transcheckErrorCount = 0;
		for (Map.Entry<LocalePair, List<XliffFileData>> singleLanguageDirectionTxlfs : txlfsPerLanguageDirection
				.entrySet()) {
			transcheckErrorCount += performSingleLanguageDirectionTranscheck(config,
					singleLanguageDirectionTxlfs.getValue(), glossaryDescriptors, blacklistDescriptors,
					specifiedReportLocation, reportLocationOption, specifiedReportNamePrefix,
					singleLanguageDirectionTxlfs.getKey(), txlfsPerLanguageDirection.size() > 1,
					missingTranscheckData, errorMessage, reportPaths, subMonitorsIterator);
		}
		return transcheckErrorCount;
	}

	/**
	 * Registers a pending item that holds this command's id, the parameter and the blacklist
	 * preprocessor. The returned id links the dialog answer back to that item. The Yes/No button
	 * order matches the preprocessor's keys 0 and 1.
	 */
	private WuiMessageDialogParam prepareBlacklistErrorDialogParam(QtTranscheckParameter parameter, String message) {
		PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), parameter,
				new BlacklistErrorPreprocessor());
		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
		return new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.ERROR,
				WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, message,
				new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE });
	}

	/**
	 * Does nothing unless the blacklist test is enabled for this pair. The restrictions service
	 * may set errorMessage, for example when the filtered list is not usable. Each later step runs
	 * only while no message is set: first the connection probe, then the real connection, whose
	 * holder is stored for transcheck and the later disconnection.
	 */
	private void prepareBlacklistRepository(TranscheckConfiguration transcheckConfiguration,
			List<BlacklistConnectionDescriptor> descriptors, Locale targetLocale, ObjectHolder<String> errorMessage,
			ProcessMonitor monitor, TranscheckRepositoriesHolder repositoriesHolder) {
		if (getTranscheckService().isTranscheckTestEnabled(transcheckConfiguration,
				BlacklistTranscheckProperties.class)) {
			// prepare descriptors with proper locales
			List<BlacklistConnectionDescriptor> blacklists = createBlacklistList(descriptors, targetLocale);
			// check if any blacklist selected and if you can work with
			// them
			getBlacklistRestrictionsService().canTranscheckWithSelectedBlacklists(blacklists, errorMessage);

			// check connection to descriptors
			if (errorMessage.isNull()) {
				checkConnectionToBlacklists(blacklists, errorMessage, monitor);
			}

			if (errorMessage.isNull()) {
				BlacklistServiceResult<BlacklistRepositoryHolder> blacklistResult = getBlacklistService()
						.blacklistConnect(blacklists, monitor);
				repositoriesHolder.setBlacklistRepositoryHolder(blacklistResult.getResult());
			}
		}
	}

	/**
	 * Glossaries are needed for the terminology test, and also for the spelling test when it
	 * ignores exact or fuzzy term matches. For example, with terminology off and spelling set to
	 * ignore exact term matches, the glossaries are still filtered, probed and connected. The
	 * steps then follow prepareBlacklistRepository, with both locales used for filtering.
	 */
	private void prepareGlossaryRepository(TranscheckConfiguration transcheckConfiguration,
			List<GlossaryConnectionDescriptor> descriptors, LocalePair localePair, ObjectHolder<String> errorMessage,
			ProcessMonitor monitor, TranscheckRepositoriesHolder repositoriesHolder) {
		SpellingTranscheckProperties spellingTranscheckProperties = transcheckConfiguration
				.getTranscheckItem()
				.getTranscheckTestProperty(SpellingTranscheckProperties.class);
		boolean spellcheckIgnoreTermMatches = spellingTranscheckProperties.getSpellcheckIgnoreConfiguration()
				.isIgnoreExactTermMatches()
				|| spellingTranscheckProperties.getSpellcheckIgnoreConfiguration().isIgnoreFuzzyTermMatches();
		if (getTranscheckService().isTranscheckTestEnabled(transcheckConfiguration,
				TerminologyTranscheckProperties.class)
				|| (getTranscheckService().isTranscheckTestEnabled(transcheckConfiguration,
						SpellingTranscheckProperties.class) && spellcheckIgnoreTermMatches)) {

			// prepare descriptors with proper locales
			List<GlossaryConnectionDescriptor> glossaries = createGlossaryList(descriptors, localePair.getSourceLocale(),
					localePair.getTargetLocale());
			// check if any glossary selected and if you can work with
			// them
			getGlossaryRestrictionsService().canWorkWithSelectedGlossaries(glossaries, errorMessage);

			// check connection to descriptors
			if (errorMessage.isNull()) {
				checkConnectionToGlossaries(glossaries, errorMessage, monitor);
			}

			if (errorMessage.isNull()) {
				GlossaryServiceResult<GlossaryRepositoryHolder> glossaryResult = getGlossaryService()
						.glossaryConnect(glossaries, monitor);
				repositoriesHolder.setGlossaryRepositoryHolder(glossaryResult.getResult());
			}
		}
	}

	/**
	 * Registers a pending item with the missing-dictionary preprocessor and builds a warning
	 * dialog whose OK/Cancel order matches that preprocessor's keys 0 and 1.
	 */
	private WuiMessageDialogParam prepareMissingDictionaryDialogParam(QtTranscheckParameter parameter, String message) {
		PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), parameter,
				new MissingDictionaryPreprocessor());
		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
		return new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
				MISSING_DICTIONARY_TITLE_VIEWABLE, message, true, false, new String[] {
						WuiMessageDialogParam.OK_BUTTON_VIEWABLE, WuiMessageDialogParam.CANCEL_BUTTON_VIEWABLE });
	}

	/**
	 * Missing dictionaries become an optional error when the user has already chosen to skip them,
	 * or when the warning is turned off in the current application's preferences. No other error
	 * type is ever optional here.
	 */
	private List<TranscheckConfigurationErrorType> prepareOptionalErrors(QtTranscheckParameter param) {
		List<TranscheckConfigurationErrorType> errors = new ArrayList<>();

		WarningsConfigurationItem warningItem = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder()
				.getProjectConfigurationItem(WarningsConfigurationItem.class);

		if (param.isSkipMissingDictionaries() || !warningItem.isShowMissingSpellcheckDictionaryWarn()) {
			errors.add(TranscheckConfigurationErrorType.MISSING_SPELLCHECK_DICTIONARIES);
		}
		return errors;
	}

	/**
	 * The pending item targets the "loadReport" command with all report paths and needs no
	 * preprocessing. Its id is what the notification link carries.
	 */
	private String preparePendingItem(List<String> reportPaths) {
		LoadReportParameter parameter = new LoadReportParameter();
		parameter.setReportPaths(reportPaths.toArray(new String[0]));
		PendingItemHolder item = new PendingItemHolder("loadReport", parameter, //$NON-NLS-1$
				new NullPreprocessor());
		return getPendingPoolService().addPendingItem(item);
	}

	/**
	 * Reads the batch size on every call, so a changed master setting takes effect on the next
	 * locale pair.
	 */
	private int prepareSegmentBatchSize() {
		int batchSize = getMasterSettingsService().getConfiguration(GLOSSARY_BATCH_SIZE);
		if (batchSize <= 0) {
			batchSize = DEFAULT_BATCH_SIZE;
		}
		return batchSize;
	}

	private WuiMessageDialogParam prepareTerminologyErrorDialogParam(QtTranscheckParameter parameter,
			String message) {
		PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), parameter,
				new TerminologyErrorPreprocessor());
		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
		return new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.ERROR,
				WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, message,
				new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE });
	}

	/**
	 * The test item is still null here; proceedTranscheck sets it right after. The skip flags from
	 * earlier dialog answers disable their tests up front.
	 */
	private TranscheckConfiguration prepareTranscheckConfiguration(QtTranscheckParameter param) {
		TranscheckConfiguration config = new TranscheckConfiguration(null, null, prepareOptionalErrors(param));
		if (param.isSkipTerminologyCheck()) {
			config.addDisableTranscheckTest(TerminologyTranscheckProperties.class);
		}
		if (param.isSkipBlacklistCheck()) {
			config.addDisableTranscheckTest(BlacklistTranscheckProperties.class);
		}
		return config;
	}

	/**
	 * Builds the service input for one pair. With NEXT_TO_ORIGINAL the report goes into the folder
	 * of the pair's first file; otherwise it goes into the specified location. The report file is
	 * created through the preview service before the check runs. Its path is added to reportPaths
	 * at once, so it stays listed even if checkFiles fails afterwards.
	 */
	private TranscheckFilesServiceConfiguration prepareTranscheckFilesConfiguration(List<String> reportPaths,
			TranscheckConfiguration transcheckConfiguration,
			TranscheckRepositoriesHolder repositoriesHolder,
			ProcessMonitor subMonitor,
			List<XliffFileData> xliffFilesData,
			String specifiedReportLocation,
			QtReportLocationUIType reportLocationOption,
			String specifiedReportNamePrefix,
			LocalePair localePair,
			boolean addLocaleDirectionBasedSufix) {
		TranscheckFilesServiceConfiguration configuration = new TranscheckFilesServiceConfiguration();

		configuration.setSourceLocale(localePair.getSourceLocale());
		configuration.setTargetLocale(localePair.getTargetLocale());

		configuration.setRepositoriesHolder(repositoriesHolder);
		configuration.setXliffFilesData(xliffFilesData);
		configuration.setTranscheckItem(transcheckConfiguration.getTranscheckItem());
		configuration.setProjectName("Quick Tools Transcheck Report");
		String reportName = provideReportFileName(specifiedReportNamePrefix, localePair, addLocaleDirectionBasedSufix);
		String reportLocation = provideReportFileLocation(
				reportLocationOption == QtReportLocationUIType.NEXT_TO_ORIGINAL
						? new File(xliffFilesData.get(0).getXliffFilePath()).getParent()
						: specifiedReportLocation,
				reportName);
		reportPaths.add(reportLocation);
		configuration.setReportFilePath(reportLocation);
		int segmentBatchSize = prepareSegmentBatchSize();
		configuration.setSegmentBatchSize(segmentBatchSize);
		configuration.setMonitor(subMonitor);
		return configuration;
	}

	/**
	 * Writes the frontend's test options into the stored item and builds the configuration, then
	 * groups and opens the files. Next it collects missing data and asks the errors handler
	 * whether to go on. On yes, all pairs are checked and the reports are opened, or the first
	 * error is shown. On no, the first mandatory error is turned into a dialog or message.
	 */
	private void proceedTranscheck(ProgressActionData progressActionData,
			List<XmlFileInfo> txlfs,
			List<GlossaryConnectionDescriptor> glossaryDescriptors,
			List<BlacklistConnectionDescriptor> blacklistDescriptors) {

		QtTranscheckParameter param = (QtTranscheckParameter) progressActionData.getActionParam();
		JsonElement transcheckOptions = param.getTranscheckOptions();
		// apply the test options sent by the frontend to the stored item
		QtTranscheckConfigurationItem transcheckItem = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder()
				.getProjectConfigurationItem(QtTranscheckConfigurationItem.class);
		getTranscheckTestsUIConverter().updateItem(transcheckItem,
				transcheckOptions);
		TranscheckConfiguration config = prepareTranscheckConfiguration(param);
		config.setTranscheckItem(transcheckItem);
		Map<LocalePair, List<XliffFileData>> txlfsPerLanguageDirection = groupFilesPerLanguageDirection(txlfs);
		List<Locale> targetLocales = txlfsPerLanguageDirection.keySet()
				.stream()
				.map(LocalePair::getTargetLocale)
				.toList();

		// A skip flag hands an empty list to the data checks, so the user's earlier answer does
		// not raise the same error again. performTranscheck still receives the full lists, but the
		// matching test is disabled by then.
		TranscheckConfigurationErrors missingTranscheckData = getMissingTranscheckData(config,
				param.isSkipTerminologyCheck() ? new ArrayList<>() : glossaryDescriptors,
				param.isSkipBlacklistCheck() ? new ArrayList<>() : blacklistDescriptors,
				targetLocales);
		// The handler decides from the recorded errors and from the configuration, which carries
		// the optional error types built in prepareOptionalErrors.
		boolean continueWithTranscheck = getTranscheckConfigurationErrorsHandler()
				.shouldContinueWithTranscheck(missingTranscheckData, config);

		if (continueWithTranscheck) {
			ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
			notifyStart(progressActionData);
			monitor.started(IN_PROGRESS_VIEWABLE);
			// Starts the visible progress above zero before the first pair begins.
			monitor.donePerc(1);

			ObjectHolder<String> errorMessage = new ObjectHolder<>();
			List<String> reportPaths = new ArrayList<>();
			performTranscheck(txlfsPerLanguageDirection, monitor, config, glossaryDescriptors, blacklistDescriptors,
					param.getReportLocation(), QtReportLocationUIType.parse(param.getReportLocationOption()),
					param.getReportName(), missingTranscheckData, errorMessage, reportPaths);

			monitor.finished(MONITOR_TRANSCHECK_FINISHED_VIEWABLE);

			// Reports are opened only when no pair failed; report files created before the failure
			// stay on disk.
			if (errorMessage.isNull()) {
				openReports(reportPaths, progressActionData);
			} else {
				showErrorMessageDialog(errorMessage.getObject(), progressActionData);
			}
		} else {
			// Optional errors are removed so that the first remaining entry is a mandatory one for
			// processMandatoryErrors.
			missingTranscheckData.getMissingTranscheckTestData().removeAll(config.getOptionalErrors());
			processMandatoryErrors(progressActionData, param, missingTranscheckData);
		}
		// Runs on both branches, so every document opened in groupFilesPerLanguageDirection is
		// disposed of once the flow returns normally.
		txlfsPerLanguageDirection.values().forEach(this::disposeXliffFilesData);
	}

	/**
	 * Acts only on the first error. Terminology, blacklist and missing dictionaries open a dialog
	 * that can resume the action through a pending item. The other three show a plain error
	 * message and end the run.
	 */
	private void processMandatoryErrors(ProgressActionData progressActionData,
			QtTranscheckParameter param,
			TranscheckConfigurationErrors missingTranscheckData) {
		TranscheckConfigurationErrorType error = missingTranscheckData.getMissingTranscheckTestData().get(0);

		switch (error) {
		case NO_TESTS_ENABLED:
			showErrorMessageDialog(NO_TESTS_ENABLED_VIEWABLE, progressActionData);
			break;
		case MISTRANSLATION_FILE_DOES_NOT_EXIST:
			showErrorMessageDialog(MISTRANSLATION_FILE_DOES_NOT_EXIST_VIEWABLE, progressActionData);
			break;
		case TERMINOLOGY_CHECK_NOT_ENABLED:
			openMessageDialog(prepareTerminologyErrorDialogParam(param, TERMINOLOGY_CHECK_NOT_ENABLED_VIEWABLE));
			break;
		case BLACKLIST_CHECK_NOT_ENABLED:
			openMessageDialog(prepareBlacklistErrorDialogParam(param, BLACKLIST_CHECK_NOT_ENABLED_VIEWABLE));
			break;
		// The handler builds the text from the locales stored by checkSpellcheckTestData.
		case MISSING_SPELLCHECK_DICTIONARIES:
			String message = getTranscheckConfigurationErrorsHandler()
					.createMissingDictioraryLanguagesMessage(missingTranscheckData.getMissingSpellcheckDictionaries());
			openMessageDialog(prepareMissingDictionaryDialogParam(param, message));
			break;
		case SPELLCHECK_NOT_ENABLED:
			showErrorMessageDialog(SPELLCHECK_NOT_ENABLED_VIEWABLE, progressActionData);
			break;
		default:
			LOG.error("Unknown mandatory error: {}", error);
		}
	}

	/**
	 * Keeps the selected ids in their selected order and drops ids the item does not know. A
	 * duplicate id adds the same descriptor twice.
	 */
	private List<BlacklistConnectionDescriptor> provideBlacklistDescriptors(
			List<String> selectedBlacklistIds,
			QtBlacklistConfigurationItem blacklistItem) {
		List<BlacklistConnectionDescriptor> selectedBlacklistDescriptors = new ArrayList<>();
		Set<String> allBlacklistIds = blacklistItem.getBlacklistIds();
		for (String selectedBlacklistId : selectedBlacklistIds) {
			if (allBlacklistIds.contains(selectedBlacklistId)) {
				selectedBlacklistDescriptors
						.add(blacklistItem.getBlacklistConnectionDescriptorById(selectedBlacklistId));
			}
		}
		return selectedBlacklistDescriptors;
	}

	/**
	 * Same selection rule as for blacklists, applied to the glossary configuration item.
	 */
	private List<GlossaryConnectionDescriptor> provideGlossaryDescriptors(
			List<String> selectedGlossaryIds,
			QtGlossaryConfigurationItem glossaryItem) {
		List<GlossaryConnectionDescriptor> selectedGlossaryDescriptors = new ArrayList<>();
		Set<String> allGlossaryIds = glossaryItem.getGlossaryIds();
		for (String selectedGlossaryId : selectedGlossaryIds) {
			if (allGlossaryIds.contains(selectedGlossaryId)) {
				selectedGlossaryDescriptors.add(glossaryItem.getGlossaryConnectionDescriptorById(selectedGlossaryId));
			}
		}
		return selectedGlossaryDescriptors;
	}

	/**
	 * Each opened file adds its name followed by a "<br/>" break, e.g. "a.xlf<br/>b.xlf<br/>".
	 * When none is open the result is empty, and checkIfFilesAreOpened then lets the action go on.
	 */
	private String provideOpenedFileNames(List<XmlFileInfo> files) {
		StringBuilder builder = new StringBuilder();
		for (FileInfo file : files) {
			String path = file.getPath()
					.toString();
			if (getOpenedXliffRegistryService().isOpened(path)) {
				builder.append(FilenameUtils.getName(path));
				builder.append("<br/>");
			}
		}
		return builder.toString();
	}

	/**
	 * The preview service creates the HTML file, and its absolute path is returned. When reached
	 * through transcheck, the viewable exception thrown here is caught there, and the user sees
	 * ERROR_DURING_TRANSCHECK_VIEWABLE instead.
	 */
	private String provideReportFileLocation(String reportLocation, String reportFileName) {
		File reportFile;
		try {
			reportFile = getHtmlPreviewService().createHtmlDocument(reportLocation, reportFileName);
		} catch (PreviewException e) {
			LOG.error(e.getMessage(), e);
			throw new ActionServiceException(CREATE_REPORT_FILE_FAILED_VIEWABLE, true);
		}
		return reportFile.getAbsolutePath();
	}

	/**
	 * Builds the prefix (or the default) plus "_" and the current time in the report date format,
	 * then replaces forbidden characters in that part. With a suffix, "_" and the source and
	 * target display names are appended after that replacement. For example, an empty prefix with
	 * two pairs gives "transcheck_<time>_<source name>_<target name>".
	 */
	private String provideReportFileName(String specifiedReportNamePrefix,
			LocalePair localePair,
			boolean addLocaleDirectionBasedSufix) {
		String reportName = ReplaceForbiddenCharsUtils
				.replaceForbiddenChars((StringUtils.isEmpty(specifiedReportNamePrefix) ? TRANSCHECK_REPORT_DEFAULT_PREFIX
						: specifiedReportNamePrefix) + "_" + DateUtils.getReportFilenameDateTimeFormat().format(new Date()));
		String fileNameSufix = addLocaleDirectionBasedSufix
				? ("_" + LocaleUtils.getDisplayName(localePair.getSourceLocale()) + "_"
						+ LocaleUtils.getDisplayName(localePair.getTargetLocale()))
				: "";

		return reportName + fileNameSufix;
	}

	/**
	 * Connects spellcheck only when the spelling test is still enabled for this pair's
	 * configuration. It uses the default spellcheck options and the test's ignore settings. Unlike
	 * the glossary and blacklist steps, failures here throw ActionServiceException out of the
	 * whole run instead of setting the shared error message.
	 */
	private void provideSpellcheckRepositoriesProvider(
			TranscheckConfiguration transcheckConfiguration,
			Locale targetLocale,
			TranscheckRepositoriesHolder repositoriesHolder) {
		if (getTranscheckService().isTranscheckTestEnabled(transcheckConfiguration,
				SpellingTranscheckProperties.class)) {
			SpellcheckOptionsConfigurationItem spellcheckOptionsConfigurationItem = getProjectManager()
					.getDefaultConfigurationItemHolder()
					.getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);

			TranscheckConfigurationItem transcheckConfigurationItem = transcheckConfiguration.getTranscheckItem();
			try {
				SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration = transcheckConfigurationItem
						.getTranscheckTestProperty(SpellingTranscheckProperties.class)
								.getSpellcheckIgnoreConfiguration();
				SpellcheckServiceResult<SpellcheckRepositoryHolder> spellcheckResult = getSpellcheckService()
						.connect(spellcheckOptionsConfigurationItem, spellcheckIgnoreConfiguration, targetLocale);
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
	 * Looks up each id in the transcheck card's file grid and keeps the ids' order. The result is
	 * an unmodifiable list.
	 */
	private List<XmlFileInfo> provideTxlfFiles(List<String> fileIds) {
		QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
		TranscheckCard transcheckCard = qtCardsHolder.getQtCard(TranscheckCard.class);
		FileGridExchanger<XmlFileInfo> fileGrid = transcheckCard.getXliffGrid();

		return fileIds.stream()
				.map(id -> fileGrid.getFileInfo(id).getFileInfo())
				.toList();
	}

	/**
	 * Of the recorded error types, only missing dictionaries has an effect: spelling is disabled
	 * for this pair when its target locale is one of the missing ones. With missing [fr], pair
	 * en→fr loses the spelling test while en→de keeps it.
	 */
	private void removeTestsWithOptionalErrorsPerLanguage(TranscheckConfigurationErrors missingTranscheckData,
			Locale targetLocale,
			TranscheckConfiguration config) {
		List<TranscheckConfigurationErrorType> optionalErrors = missingTranscheckData.getMissingTranscheckTestData();
		for (TranscheckConfigurationErrorType optionalError : optionalErrors) {
			if (TranscheckConfigurationErrorType.MISSING_SPELLCHECK_DICTIONARIES.equals(optionalError)
					&& missingTranscheckData.getMissingSpellcheckDictionaries().contains(targetLocale)) {
				getTranscheckConfigurationErrorsHandler().disableTranscheckTest(config,
						SpellingTranscheckProperties.class);
			}
		}
	}

	/**
	 * Setters behind the add/remove pairs; they only store the given reference or null.
	 */
	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	private void setBlacklistRestrictionsService(BlacklistRestrictionsService blacklistRestrictionsService) {
		_blacklistRestrictionsService = blacklistRestrictionsService;
	}

	private void setBlacklistService(BlacklistService blacklistService) {
		_blacklistService = blacklistService;
	}

	private synchronized void setGlossaryRestrictionsService(GlossaryRestrictionsService glossaryRestrictionsService) {
		_glossaryRestrictionsService = glossaryRestrictionsService;
	}

	private synchronized void setGlossaryService(GlossaryService glossaryService) {
		_glossaryService = glossaryService;
	}

	private void setHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
		_htmlPreviewService = htmlPreviewService;
	}

	private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
		_masterSettingsService = masterSettingsService;
	}

	private synchronized void setOpenedXliffRegistryService(OpenedXliffRegistryService openedXliffRegistryService) {
		_openedXliffRegistryService = openedXliffRegistryService;
	}

	private void setSourceContentChecker(SourceContentChecker sourceContentChecker) {
		_sourceContentChecker = sourceContentChecker;
	}

	private void setTranscheckConfigurationChecker(
			TranscheckConfigurationChecker transcheckConfigurationChecker) {
		_transcheckConfigurationChecker = transcheckConfigurationChecker;
	}

	private void setTranscheckConfigurationErrorsHandler(
			TranscheckConfigurationErrorsHandler transcheckConfigurationErrorsHandler) {
		_transcheckConfigurationErrorsHandler = transcheckConfigurationErrorsHandler;
	}

	private void setTranscheckService(TranscheckService transcheckService) {
		_transcheckService = transcheckService;
	}

	private synchronized void setXliffFileCreator(XliffFileCreator xliffFileCreator) {
		_xliffFileCreator = xliffFileCreator;
	}

	/**
	 * Read from the current preferences on each call, so the executor type and the dispatcher type
	 * both follow the latest setting.
	 */
	private boolean shouldRunActionInBackground() {
		GeneralPreferencesConfigurationItem genPrefItem = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder()
				.getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
		return genPrefItem.isActionsStartAsBackground();
	}

	private void showErrorMessageDialog(String message,
			ProgressActionData data) {
		displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
				message);
	}

	/**
	 * Builds a two-part message: a text fragment, then a link fragment. The link carries the
	 * pending id of the stored report paths and is marked for a controller request. The notifier's
	 * state is recorded afterwards so that the client receives it.
	 */
	private void showFinishedNotification(String pendingId) {
		List<Object> message = new ArrayList<>();

		Map<String, String> messageFragment1 = new HashMap<>();
		messageFragment1.put("type", "text");
		messageFragment1.put("content", NOTIFICATION_TRANSCHECK_FINISHED_SUCCESSFULLY_VIEWABLE);
		message.add(messageFragment1);

		Map<String, String> messageFragment2 = new HashMap<>();
		messageFragment2.put("type", "link");
		messageFragment2.put("content", NOTIFICATION_VIEW_REPORT_HYPERLINK_VIEWABLE);
		messageFragment2.put("pendingId", pendingId);
		messageFragment2.put("requestType", ExecutorCallType.CONTROLLER.name());
		message.add(messageFragment2);

		Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
		notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
		notifier.setMessage(message);
		notifier.setTitle(NOTIFICATION_TRANSCHECK_FINISHED_SUCCESSFULLY_VIEWABLE);

		createState(notifier);
	}

	/**
	 * Any exception while preparing or checking, including a failure to create the report file, is
	 * logged. It turns into the generic transcheck error message, and the method returns 0. The
	 * shared error message then stops all later pairs.
	 */
	private int transcheck(List<String> reportPaths,
			TranscheckConfiguration transcheckConfiguration,
			ProcessMonitor subMonitor,
			TranscheckRepositoriesHolder repositoriesHolder,
			List<XliffFileData> xliffFilesData,
			ObjectHolder<String> errorMessage,
			String specifiedReportLocation,
			QtReportLocationUIType reportLocationOption,
			String specifiedReportNamePrefix,
			LocalePair localePair,
			boolean addLocaleDirectionBasedSufix) {
		boolean errorOccured = false;
		int transcheckErrorCount = 0;

		try {
			TranscheckFilesServiceConfiguration configuration = prepareTranscheckFilesConfiguration(reportPaths,
					transcheckConfiguration,
					repositoriesHolder, subMonitor,
					xliffFilesData, specifiedReportLocation,
					reportLocationOption, specifiedReportNamePrefix, localePair, addLocaleDirectionBasedSufix);
			transcheckErrorCount = getTranscheckService().checkFiles(configuration);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			errorOccured = true;
		}

		if (errorOccured) {
			errorMessage.setObject(ERROR_DURING_TRANSCHECK_VIEWABLE);
		}

		return transcheckErrorCount;
	}

	/**
	 * When the glossary item reports a modification, its descriptors are pushed to the glossary UI
	 * element and the item is saved to the current application holder. This runs after the whole
	 * check, so that changes made during the connection probes are included.
	 */
	private void updateQtGlossary(UpdatableConfigurationItemHolder currentApplicationConfigurationItemHolder,
			QtGlossaryConfigurationItem qtGlossaryConfigurationItem) {
		if (qtGlossaryConfigurationItem.isModified()) {
			List<GlossaryConnectionDescriptor> updatedGlossaries = new ArrayList<>();
			QtGlossaryElement qtGlossaryElement = getWuiElementHolder().getElement(QtGlossaryElement.class);
			for (GlossaryConnectionDescriptor glossaryConnectionDescriptor : qtGlossaryConfigurationItem
					.getGlossaryConnectionDescriptors()) {
				if (qtGlossaryConfigurationItem.isModified()) {
					updatedGlossaries.add(glossaryConnectionDescriptor);
				}
			}
			qtGlossaryElement.setUpdatedGlossaries(updatedGlossaries);
			createState(qtGlossaryElement);
			currentApplicationConfigurationItemHolder.updateProjectConfigurationItem(qtGlossaryConfigurationItem);
		}
	}

	/**
	 * Saves the command id that the pending items use to route dialog answers back to this action.
	 */
	protected void activate(Map<String, Object> map) {
		saveCommandId(map);
	}

	/**
	 * Bind methods; each passes its service to the matching setter.
	 */
	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addBlacklistRestrictionsService(BlacklistRestrictionsService blacklistRestrictionsService) {
		setBlacklistRestrictionsService(blacklistRestrictionsService);
	}

	protected void addBlacklistService(BlacklistService blacklistService) {
		setBlacklistService(blacklistService);
	}

	protected void addGlossaryRestrictionsService(GlossaryRestrictionsService service) {
		setGlossaryRestrictionsService(service);
	}

	protected void addGlossaryService(GlossaryService service) {
		setGlossaryService(service);
	}

	protected void addHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
		setHtmlPreviewService(htmlPreviewService);
	}

	protected void addMasterSettingsService(MasterSettingsService service) {
		setMasterSettingsService(service);
	}

	protected void addOpenedXliffRegistryService(OpenedXliffRegistryService service) {
		setOpenedXliffRegistryService(service);
	}

	protected void addSourceContentChecker(SourceContentChecker service) {
		setSourceContentChecker(service);
	}

	protected void addSpellcheckService(SpellcheckService spellcheckService) {
		setSpellcheckService(spellcheckService);
	}

	protected void addTranscheckConfigurationChecker(
			TranscheckConfigurationChecker transcheckConfigurationChecker) {
		setTranscheckConfigurationChecker(transcheckConfigurationChecker);
	}

	protected void addTranscheckConfigurationErrorsHandler(
			TranscheckConfigurationErrorsHandler transcheckConfigurationErrorsHandler) {
		setTranscheckConfigurationErrorsHandler(transcheckConfigurationErrorsHandler);
	}

	protected void addTranscheckService(TranscheckService transcheckService) {
		setTranscheckService(transcheckService);
	}

	protected void addXliffFileCreator(XliffFileCreator creator) {
		setXliffFileCreator(creator);
	}

	/**
	 * Validates in order: at least one file, a known location option, and, for CUSTOM, a non-empty
	 * path that exists. For example, CUSTOM with an empty path fails on the emptiness check before
	 * the existence check can run.
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		QtTranscheckParameter param = (QtTranscheckParameter) parameter;

		if (CollectionUtils.isEmpty(param.getFileIds())) {
			throw new ActionServiceException(NO_FILE_VIEWABLE, true);
		}

		String reportLocationOption = param.getReportLocationOption();
		if (!QtReportLocationUIType.isValid(reportLocationOption)) {
			throw new ActionServiceException(INVALID_REPORT_LOCATION_OPTION);
		}
		QtReportLocationUIType reportLocationType = QtReportLocationUIType.parse(reportLocationOption);

		String reportLocationPath = param.getReportLocation();
		if (reportLocationType == QtReportLocationUIType.CUSTOM && StringUtils.isEmpty(reportLocationPath)) {
			throw new ActionServiceException(TRANSCHECK_REPORT_LOCATION_EMPTY_VIEWABLE, true);
		}

		if (reportLocationType == QtReportLocationUIType.CUSTOM && !new File(reportLocationPath).exists()) {
			throw new ActionServiceException(INVALID_REPORT_LOCATION_PATH, true);
		}
	}

	/**
	 * Background preference on gives a queued executor; off gives immediate execution.
	 */
	@Override
	protected ActionExecutorType getActionExecutorType() {
		return shouldRunActionInBackground() ? ActionExecutorType.QUEUED : ActionExecutorType.IMMEDIATE;
	}

	/**
	 * Matches getActionExecutorType, so background runs use the background dispatcher.
	 */
	@Override
	protected JsDispatcherType getDispatcherType() {
		return shouldRunActionInBackground() ? JsDispatcherType.BACKGROUND : JsDispatcherType.MAIN;
	}

	@Override
	protected boolean isContinueInBackgroundAvailable() {
		return true;
	}

	/**
	 * Resolves the selected files and stops if any is open, before any document is created. It
	 * resolves the chosen glossaries and blacklists from the current application items, runs the
	 * check, and finally pushes glossary changes to the UI.
	 */
	@Override
	protected void longProcess(ProgressActionData data) throws ActionServiceException {
		QtTranscheckParameter param = (QtTranscheckParameter) data.getActionParam();
		List<XmlFileInfo> txlfs = provideTxlfFiles(param.getFileIds());
		checkIfFilesAreOpened(txlfs);

		UpdatableConfigurationItemHolder currentApplicationConfigurationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();
		QtGlossaryConfigurationItem qtGlossaryConfigurationItem = currentApplicationConfigurationItemHolder
				.getProjectConfigurationItem(QtGlossaryConfigurationItem.class);
		List<GlossaryConnectionDescriptor> glossaryDescriptors = provideGlossaryDescriptors(param.getGlossaryIds(),
				qtGlossaryConfigurationItem);
		List<BlacklistConnectionDescriptor> blacklistDescriptors = provideBlacklistDescriptors(param.getBlacklistIds(),
				getProjectManager()
						.getCurrentApplicationConfigurationItemHolder()
						.getProjectConfigurationItem(QtBlacklistConfigurationItem.class));

		proceedTranscheck(data, txlfs, glossaryDescriptors, blacklistDescriptors);
		updateQtGlossary(currentApplicationConfigurationItemHolder, qtGlossaryConfigurationItem);
	}

	/**
	 * Unbind methods clear a field only when the given service equals the bound one. Removing an
	 * old instance after a new one was bound therefore keeps the new one. removeGlossaryService
	 * compares the other way round after a null check.
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		if (service.equals(getAppResourcesService())) {
			setAppResourcesService(null);
		}
	}

	protected void removeBlacklistRestrictionsService(BlacklistRestrictionsService blacklistRestrictionsService) {
		if (blacklistRestrictionsService.equals(getBlacklistRestrictionsService())) {
			setBlacklistRestrictionsService(null);
		}
	}

	protected void removeBlacklistService(BlacklistService blacklistService) {
		if (blacklistService.equals(getBlacklistService())) {
			setBlacklistService(null);
		}
	}

	protected void removeGlossaryRestrictionsService(GlossaryRestrictionsService service) {
		if (service.equals(getGlossaryRestrictionsService())) {
			setGlossaryRestrictionsService(null);
		}
	}

	protected void removeGlossaryService(GlossaryService service) {
		if (getGlossaryService() != null && getGlossaryService().equals(service)) {
			setGlossaryService(null);
		}
	}

	protected void removeHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
		if (htmlPreviewService.equals(getHtmlPreviewService())) {
			setHtmlPreviewService(null);
		}
	}

	protected void removeMasterSettingsService(MasterSettingsService service) {
		if (service.equals(getMasterSettingsService())) {
			setMasterSettingsService(null);
		}
	}

	protected void removeOpenedXliffRegistryService(OpenedXliffRegistryService service) {
		if (service.equals(getOpenedXliffRegistryService())) {
			setOpenedXliffRegistryService(null);
		}
	}

	protected void removeSourceContentChecker(SourceContentChecker service) {
		if (service.equals(getSourceContentChecker())) {
			setSourceContentChecker(null);
		}
	}

	protected void removeSpellcheckService(SpellcheckService spellcheckService) {
		if (spellcheckService.equals(getSpellcheckService())) {
			setSpellcheckService(null);
		}
	}

	protected void removeTranscheckConfigurationChecker(
			TranscheckConfigurationChecker transcheckConfigurationChecker) {
		if (transcheckConfigurationChecker.equals(getTranscheckConfigurationChecker())) {
			setTranscheckConfigurationChecker(null);
		}
	}

	protected void removeTranscheckConfigurationErrorsHandler(
			TranscheckConfigurationErrorsHandler transcheckConfigurationErrorsHandler) {
		if (transcheckConfigurationErrorsHandler.equals(getTranscheckConfigurationErrorsHandler())) {
			setTranscheckConfigurationErrorsHandler(null);
		}
	}

	protected void removeTranscheckService(TranscheckService transcheckService) {
		if (transcheckService.equals(getTranscheckService())) {
			setTranscheckService(null);
		}
	}

	protected void removeXliffFileCreator(XliffFileCreator creator) {
		if (creator.equals(getXliffFileCreator())) {
			setXliffFileCreator(null);
		}
	}

	/**
	 * Unlike the other setters, this one is protected, and addSpellcheckService and
	 * removeSpellcheckService call it directly.
	 */
	protected void setSpellcheckService(SpellcheckService spellcheckService) {
		_spellcheckService = spellcheckService;
	}

}
