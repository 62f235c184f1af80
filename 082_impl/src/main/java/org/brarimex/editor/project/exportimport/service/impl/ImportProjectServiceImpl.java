package org.brarimex.editor.project.exportimport.service.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.impl.NoOpLog;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.mastersettings.constants.XliffConfig;
import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.project.exportimport.services.GlossaryConnectionDataOverrider;
import org.brarimex.editor.project.exportimport.services.ImportProjectConfig;
import org.brarimex.editor.project.exportimport.services.ImportProjectErrorEnum;
import org.brarimex.editor.project.exportimport.services.ImportProjectResult;
import org.brarimex.editor.project.exportimport.services.ImportProjectService;
import org.brarimex.editor.project.exportimport.services.ImportProjectServiceException;
import org.brarimex.editor.project.exportimport.services.ProjectExchangerException;
import org.brarimex.editor.project.exportimport.services.ReaderCreator;
import org.brarimex.editor.project.exportimport.services.TmConnectionDataOverrider;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.manager.services.util.ProjectCreatorDirUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.BlProjectException;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.MlProjectException;
import org.brarimex.editor.project.services.RestrictiveResourcesService;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.tm.services.AutoCorrectorConfigurationItem;
import org.brarimex.editor.tm.services.PenalizerConfigurationItem;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.transcheck.converter.TranscheckConfigConverter;
import org.brarimex.editor.transcheck.converter.TranscheckConfigurationResult;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.validation.ValidationError;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.filters3.txml.filter.TxmlConverter;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.CompressType;
import org.brarimex.foundation3.exchangeproject.EncryptionType;
import org.brarimex.foundation3.exchangeproject.ExchangeProjectException;
import org.brarimex.foundation3.exchangeproject.ExchangedBlProject;
import org.brarimex.foundation3.exchangeproject.ExchangedProject;
import org.brarimex.foundation3.exchangeproject.ExchangedProjectReader;
import org.brarimex.foundation3.exchangeproject.impl.ExternalExchangeableItemContainerImpl;
import org.brarimex.foundation3.exchangeproject.items.BlacklistExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.CustomExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.EditorOptionsExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.ReferenceFilesExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.SourceFilesExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.TerminologyExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.TmExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.XliffFilesExchangeableItem;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.tm3.api.configuration.attributes.FilenameValue;
import org.brarimex.tm3.api.configuration.leverage.LeverageConfiguration;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration;
import org.brarimex.tm3.api.configuration.tmprofile.TmProfileConfiguration;
import org.brarimex.tm3.api.configuration.tmprofile.excangeproject.TmProfileExternalItem;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.penalizer.exchangeproject.PenalizerExternalItem;
import org.brarimex.tm3.transcheck.MistranslationConfig;
import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.brarimex.tm3.transcheck.TransCheckConfigHelper;
import org.brarimex.tm3.transcheck.exchangeproject.TranscheckExternalItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-import state apart from the name generator and the bound service references, so one
 * instance can serve repeated imports as long as all its services are bound.
 */
public class ImportProjectServiceImpl implements ImportProjectService {

	/**
	 * Localized progress label shown on the parent monitor when a CREATE_NEW import starts
	 * processing project items.
	 */
	private static final String CREATING_NEW_PROJECT_MONITOR_VIEWABLE = Messages
			.getString("ImportProjectServiceImpl.2"); //$NON-NLS-1$

	/**
	 * Suffix for the temporary mistranslation rule file; File.createTempFile puts a generated part
	 * between prefix and suffix, giving a name like mistranslation123.xml.
	 */
	private static final String DOT_XML = ".xml"; //$NON-NLS-1$

	/**
	 * SLF4J template with two placeholders, filled with the XLIFF name and the list of validation
	 * errors.
	 */
	private static final String INVALID_XLIFF_ERROR = "XLIFF file validation was unsuccessful. File name: {}. Reason: {}"; //$NON-NLS-1$

	private static final Logger LOG = LoggerFactory.getLogger(ImportProjectServiceImpl.class);

	/**
	 * Prefix handed to File.createTempFile, which needs at least three characters, a condition
	 * this value meets.
	 */
	private static final String MISTRANSLATION_CONFIG_FILE_NAME = "mistranslation"; //$NON-NLS-1$

	/**
	 * Localized label passed to monitor.started before the package is read.
	 */
	private static final String READING_CONTENT_MONITOR_VIEWABLE = Messages.getString("ImportProjectServiceImpl.0"); //$NON-NLS-1$

	/**
	 * Compared case-insensitively, so both a.txml and A.TXML are picked up for conversion.
	 */
	private static final String TXML_EXTENSION = "txml"; //$NON-NLS-1$

	/**
	 * Message of the unchecked ImportProjectServiceException thrown when the temporary rule file
	 * cannot be created; importProject does not catch it.
	 */
	private static final String UNABLE_TO_CREATE_MISTRANSLATION_CONFIG_FILE = "Unable to create Mistranslation Configuration File"; //$NON-NLS-1$

	/**
	 * Localized progress label shown on the parent monitor when an UPDATE import starts processing
	 * project items.
	 */
	private static final String UPDATING_PROJECT_MONITOR_VIEWABLE = Messages.getString("ImportProjectServiceImpl.3"); //$NON-NLS-1$

	/**
	 * Master setting copied onto the import config by prepareMandatoryConfiguration; the glossary
	 * and blacklist exchangers receive it from there.
	 */
	protected static final BooleanSettingsKey IMPORT_REMOTE_TERMINOLOGY_AS_READONLY_KEY = new BooleanSettingsKey(
			"import.remote.terminology.asreadonly"); //$NON-NLS-1$

	/**
	 * Negated before it is stored on the config, so a true setting turns off the mandatory remote
	 * URL flag that the TM, glossary and blacklist exchangers receive.
	 */
	protected static final BooleanSettingsKey SHOW_UNOBFUSCATED_CONNECTIONS_KEY = new BooleanSettingsKey(
			"show.unobfuscated.connections"); //$NON-NLS-1$

	static {
		// methods called to ensure that all classes are loaded
		ValidationCheckType.class.getClassLoader();
		PenalizerExternalItem.class.getClassLoader();
		NoOpLog.class.getClassLoader();
		LinkedMap.class.getClassLoader();
	}

	/**
	 * The service references below are null until the matching add* callback runs and return to
	 * null after the matching remove*; every import path dereferences them without null checks.
	 */
	private BlacklistService _blacklistService;

	private GlossaryService _glossaryService;

	private MasterSettingsService _masterSettingsService;

	private OpenedXliffRegistryService _openedXliffRegistry;

	private ProjectManipulatorService _projectCreatorHelper;

	/**
	 * Supplies the package reader for both importProject and previewExchangedProject; the
	 * no-argument constructor uses ExchangeProjectReaderCreator.
	 */
	private ReaderCreator _readerCreator;

	private RestrictiveResourcesService _restrictiveResourcesService;

	private TmService _tmService;

	private TranslationStatisticsService _translationStatisticsService;

	/**
	 * Created once per instance and handed to ReferenceFileExchanger when reference files are
	 * imported.
	 */
	private final UniqueNameGenerator _uniqueNameGenerator;

	private XliffFileOpenerService _xliffFileOpenerService;

	private XliffFileValidationService _xliffFileValidationService;

	/**
	 * Uses the default reader creator and then primes the class loader; the one-argument
	 * constructor skips that priming step.
	 */
	public ImportProjectServiceImpl() {
		this(new ExchangeProjectReaderCreator());
		additionalyPopulateClassLoader();
	}

	/**
	 * Lets a caller supply its own ReaderCreator; does not call additionalyPopulateClassLoader,
	 * unlike the no-argument constructor.
	 */
	public ImportProjectServiceImpl(ReaderCreator readerCreator) {
		_readerCreator = readerCreator;
		_uniqueNameGenerator = new UniqueNameGenerator();
	}

	@Override
	public ImportProjectResult importProject(ImportProjectConfig config) {
		// Packages are always opened as ZIP with no encryption; no other format is tried.
		ExchangedProjectReader reader = _readerCreator.createReader(config.getProjectPackage(), CompressType.ZIP,
				EncryptionType.NONE);
		// Falls back to a DummyProcessMonitor, so none of the progress calls below need a null
		// check.
		ProcessMonitor monitor = provideMonitor(config);

		// Must run before any process* method, because the exchangers read the two copied flags
		// from the config; it needs the master settings service to be bound.
		prepareMandatoryConfiguration(config);
		monitor.started(READING_CONTENT_MONITOR_VIEWABLE);
		// Makes the reader resolve classes through this class's loader, the same loader the static
		// block and additionalyPopulateClassLoader load classes into.
		reader.setCustomClassLoader(getClass().getClassLoader());

		// A result whose error type stays unset means the import succeeded.
		ImportProjectResult result = new ImportProjectResult();

		try {
			ExchangedProject exchangedProject = reader.read();
			// Progress steps: 5% after reading, 1% with a label when the branch is chosen, then a
			// 20% sub-monitor that the chosen branch reports into.
			monitor.donePerc(5.0);
			ImportProjectErrorEnum errorType = checkCompatibility(config, exchangedProject);

			// A null error type means the package fits the project; otherwise the project is left
			// untouched and only the error is reported.
			if (errorType == null) {
				ProcessMonitor submonitor = monitor.getSubMonitor(20.0);
				// The parent monitor takes the 1% step and its label, while the sub-monitor is
				// what updateNewProject or updateExistingProject start and finish.
				Map<String, File> extractionMap = updateProjectItems(config, monitor, exchangedProject, submonitor);
				// Extraction happens only after every process* call has had the shared map, so the
				// files behind the new configuration items exist on disk from here on.
				reader.extractFiles(extractionMap);

				MlProject mlProject = config.getMlProject();
				// Dates come from the last-modified times of the extracted XLIFF files, so this
				// call must follow extractFiles.
				updateDates(exchangedProject, mlProject, config.getProjectUpdateOption());

				// Runs after the dates are set because each replacement TXLF descriptor copies the
				// creation date of the TXML descriptor it replaces.
				if (config.isConvertTxmlToTxlf()) {
					List<String> txmlFilePaths = getTxmlFilePaths(mlProject);
					Map<String, File> txmlToTxlfMapping = convertTxmlFilesToTxlf(txmlFilePaths);
					replaceTxmlWithTxlfDescriptors(mlProject, txmlToTxlfMapping);
				}

				// Validation is skipped when the skip-validation master setting is true; it only
				// flags descriptors and never fails the import.
				if (shouldValidate()) {
					validateXliffsFromMlProject(mlProject);
				}
				updateProjectTranslationStatistics(mlProject);
			} else {
				result.setErrorType(errorType);
			}
		} catch (ExchangeProjectException | ProjectExchangerException e) {
			LOG.error(e.getMessage(), e);
			result.setErrorType(ImportProjectErrorEnum.EXCHANGER_ERROR);
		}

		return result;
	}

	/**
	 * Reads a package for display without touching any project; a read failure is rethrown as
	 * ImportProjectServiceException built with the flag false.
	 */
	@Override
	public ExchangedProject previewExchangedProject(File exchangedProjectFile) throws ImportProjectServiceException {
		ExchangedProjectReader reader = _readerCreator.createReader(exchangedProjectFile, CompressType.ZIP,
				EncryptionType.NONE);
		ExchangedProject exchangedProject = null;

		try {
			reader.setCustomClassLoader(getClass().getClassLoader());
			exchangedProject = reader.read();
			LOG.debug("ExchangedProject from glp is ready.");
		} catch (ExchangeProjectException e) {
			throw new ImportProjectServiceException(e, false);
		}

		return exchangedProject;
	}

	/**
	 * The instance is discarded; only the class loading it triggers matters.
	 */
	private void additionalyPopulateClassLoader() {
		// instantiated so the class is loaded by this class loader
		new ExternalExchangeableItemContainerImpl();
	}

	/**
	 * CREATE_NEW only requires matching source locales; UPDATE also applies
	 * checkUpdateProjectRestrictions. For example, an en-US project and an en-GB package give
	 * SOURCE_LOCALES_DONT_MATCH whatever the update option.
	 */
	private ImportProjectErrorEnum checkCompatibility(ImportProjectConfig config, ExchangedProject exchangedProject) {

		MlProject mlProject = config.getMlProject();
		ImportProjectErrorEnum errorType = null;

		if (!mlProject.getSourceLocale().equals(exchangedProject.getSourceLanguage())) {
			errorType = ImportProjectErrorEnum.SOURCE_LOCALES_DONT_MATCH;
		} else if (ImportProjectConfig.ProjectUpdateOption.UPDATE == config.getProjectUpdateOption()) {
			errorType = checkUpdateProjectRestrictions(config, exchangedProject, mlProject);
		}
		return errorType;
	}

	/**
	 * Returns OPENED_TXLF_FILE_ERROR when the project is open in the project manager and any
	 * opened document belongs to one of its language projects; holders without a BlProject are
	 * skipped, and the scan stops at the first match.
	 */
	private ImportProjectErrorEnum checkIfOpenedTxlfFilesExists(final MlProject mlProject) {

		ImportProjectErrorEnum errorType = null;

		if (getProjectManager().isOpened(mlProject.getProjectId())) {

			List<String> idList = getOpenedXliffRegistry().getOpenedDocIds();

			for (String docId : idList) {
				XliffDocumentHolder holder = getOpenedXliffRegistry().getDocumentHolder(docId);
				BlProject openedBlProject = holder.getBlProject();

				if ((openedBlProject != null) && mlProject.equals(openedBlProject.getMlProject())) {
					errorType = ImportProjectErrorEnum.OPENED_TXLF_FILE_ERROR;
					break;
				}
			}
		}

		return errorType;
	}

	/**
	 * An update accepts exactly one language, which the project must already have. A package with
	 * de-DE and fr-FR gives MULTI_LANGUAGE_UPDATE_PROJECT_ERROR; a de-DE package for a project
	 * holding only fr-FR gives TARGET_LANGUAGE_DOESNT_MATCH; otherwise open documents are checked.
	 */
	private ImportProjectErrorEnum checkUpdateProjectRestrictions(ImportProjectConfig config,
			ExchangedProject exchangedProject, MlProject mlProject) {
		List<ExchangedBlProject> blProjects = exchangedProject.getBlProjects();
		Locale targetLanguage = blProjects.get(0).getTargetLanguage();

		ImportProjectErrorEnum errorType;
		if (blProjects.size() > 1) {
			errorType = ImportProjectErrorEnum.MULTI_LANGUAGE_UPDATE_PROJECT_ERROR;
		} else if (config.getMlProject().getBlProject(targetLanguage) == null) {
			errorType = ImportProjectErrorEnum.TARGET_LANGUAGE_DOESNT_MATCH;
		} else {
			errorType = checkIfOpenedTxlfFilesExists(mlProject);
		}
		return errorType;
	}

	/**
	 * Maps each TXML path to a TXLF file with the same directory and base name, for example
	 * /p/de/a.txml to /p/de/a.txlf. The mapping entry is added whether or not convertDocument
	 * returns a document.
	 */
	private Map<String, File> convertTxmlFilesToTxlf(List<String> txmlFilePaths) {
		Map<String, File> txmlToTxlfMapping = new HashMap<>();

		// A converter is created only when there is something to convert.
		TxmlConverter txmlConverter = txmlFilePaths.isEmpty() ? null : new TxmlConverter();

		for (String txmlFilePath : txmlFilePaths) {
			String txlfFilePath = FilenameUtils.concat(FilenameUtils.getFullPath(txmlFilePath),
					FilenameUtils.getBaseName(txmlFilePath) + ".txlf"); //$NON-NLS-1$

			final File txml = new File(txmlFilePath);
			final File txlf = new File(txlfFilePath);

			// The returned document is disposed at once, because only the written TXLF file is
			// needed later.
			final XliffDocument xliffDocument = txmlConverter != null ? txmlConverter.convertDocument(txml, txlf)
					: null;
			if (xliffDocument != null) {
				xliffDocument.dispose();
			}

			txmlToTxlfMapping.put(txmlFilePath, txlf);

			// The wrappers for the log message are built only when debug logging is on.
			if (LOG.isDebugEnabled()) {
				FileNameString txmlFileNameString = new FileNameString(txmlFilePath);
				FileNameString txlfFileNameString = new FileNameString(txlfFilePath);

				LOG.debug("Converted txml: {} to txlf: {}", txmlFileNameString, txlfFileNameString); //$NON-NLS-1$
			}
		}

		return txmlToTxlfMapping;
	}

	/**
	 * Creates the file inside the project's references folder, which
	 * ProjectCreatorDirUtils.createReferencesFolder provides; an IOException becomes the unchecked
	 * ImportProjectServiceException.
	 */
	private File createTempTranscheckOptionsFile(MlProject mlProject) {
		try {
			String tmpFolderPath = ProjectCreatorDirUtils.createReferencesFolder(mlProject);
			File tmpFolder = new File(tmpFolderPath);

			return File.createTempFile(MISTRANSLATION_CONFIG_FILE_NAME, DOT_XML, tmpFolder);
		} catch (IOException e) {
			throw new ImportProjectServiceException(UNABLE_TO_CREATE_MISTRANSLATION_CONFIG_FILE, e);
		}
	}

	/**
	 * Each service getter and setter synchronizes on this instance, so a service bound or removed
	 * on another thread is seen by the next accessor call.
	 */
	private synchronized BlacklistService getBlacklistService() {
		return _blacklistService;
	}

	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	private synchronized MasterSettingsService getMasterSettingsService() {
		return _masterSettingsService;
	}

	private synchronized OpenedXliffRegistryService getOpenedXliffRegistry() {
		return _openedXliffRegistry;
	}

	private synchronized ProjectManipulatorService getProjectCreatorHelper() {
		return _projectCreatorHelper;
	}

	/**
	 * Taken from the global ContextHolder on every call rather than injected like the other
	 * services.
	 */
	private ProjectManagerService getProjectManager() {

		return ContextHolder.getContext().getProjectManager();

	}

	private synchronized RestrictiveResourcesService getRestrictiveResourcesService() {
		return _restrictiveResourcesService;
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	private synchronized TranslationStatisticsService getTranslationStatisticsService() {
		return _translationStatisticsService;
	}

	/**
	 * Collects absolute paths of valid descriptors with a txml extension, language project by
	 * language project; each language project is expected to carry an XLIFF configuration item.
	 */
	private List<String> getTxmlFilePaths(MlProject mlProject) {
		List<String> txmlFiles = new ArrayList<>();

		for (BlProject bl : mlProject.getBlProjects()) {
			XliffFilesProjectConfigurationItem xliffItem = bl
					.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

			for (XliffDocumentDescriptor descriptor : xliffItem.getValidXliffDescs()) {
				String filePath = descriptor.getAbsoluteXliffPath(bl);
				if (FileUtils.isMatchingExtensionIgnoreCase(filePath, TXML_EXTENSION)) {
					txmlFiles.add(filePath);

					if (LOG.isDebugEnabled()) {
						FileNameString txmlFileNameString = new FileNameString(filePath);

						LOG.debug("Found txml file: {}", txmlFileNameString); //$NON-NLS-1$
					}
				}
			}
		}

		return txmlFiles;
	}

	private UniqueNameGenerator getUniqueNameGenerator() {
		return _uniqueNameGenerator;
	}

	/**
	 * Opens the XLIFF without initializing it, computes statistics and disposes the document in
	 * finally even if the calculation throws. A null result becomes an empty built statistics
	 * object, so the comparison in shouldStatisticsBeUpdated always has a value.
	 */
	private TranslationStatistics getUpdatedTranslationStatistics(String xliffPath) {
		Bilingment bilingment = null;
		TranslationStatistics updatedTranslationStatistics = null;

		try {
			bilingment = getXliffFileOpenerService().openUninitializedDocument(xliffPath);
			updatedTranslationStatistics = getTranslationStatisticsService()
					.calculateTranslationStatistics(bilingment);
		} finally {
			if (bilingment != null) {
				bilingment.dispose(true);
			}
		}

		return updatedTranslationStatistics == null
				? new TranslationStatistics.TranslationStatisticsBuilder().build()
				: updatedTranslationStatistics;
	}

	private synchronized XliffFileOpenerService getXliffFileOpenerService() {
		return _xliffFileOpenerService;
	}

	private synchronized XliffFileValidationService getXliffFileValidationService() {
		return _xliffFileValidationService;
	}

	private void prepareMandatoryConfiguration(ImportProjectConfig config) {
		boolean mandatoryRemoteUrlObfuscation = !getMasterSettingsService()
				.<Boolean>getConfiguration(SHOW_UNOBFUSCATED_CONNECTIONS_KEY);
		boolean importRemoteTerminologyAsReadonly = getMasterSettingsService()
				.<Boolean>getConfiguration(IMPORT_REMOTE_TERMINOLOGY_AS_READONLY_KEY);

		config.setMandatoryRemoteUrlObfuscation(mandatoryRemoteUrlObfuscation);
		config.setImportRemoteTerminologyAsReadonly(importRemoteTerminologyAsReadonly);
	}

	/**
	 * Copies the auto-corrector settings and the two enable flags from the penalizer configuration
	 * into the project's item and saves it; it is reached only from processPenalizer when a
	 * penalizer configuration exists.
	 */
	private void processAutoCorrection(PenalizerConfiguration penalizerConfiguration, MlProject mlProject) {
		AutoCorrectorConfigurationItem autoCorrectorConfigurationItem = mlProject
				.getProjectConfigurationItem(AutoCorrectorConfigurationItem.class);

		AutoCorrectionExchanger.populateConfigurationItem(penalizerConfiguration.getAutoCorrectorConfig(),
				penalizerConfiguration.isEnableAutoCorrection(), penalizerConfiguration.isEnableTagCorrection(),
				autoCorrectorConfigurationItem);

		mlProject.updateProjectConfigurationItem(autoCorrectorConfigurationItem);
	}

	/**
	 * Runs only when both the package and the language project have a blacklist; the blacklist
	 * folder is created first, then BlacklistExchanger fills the item using the shared map, the
	 * blacklist service and both config flags.
	 */
	private void processBlacklist(ImportProjectConfig config, Map<String, File> extractionMap,
			ExchangedBlProject exchangedBl, BlProject blProject)
			throws BlProjectException, ProjectExchangerException {

		BlacklistExchangeableItem blacklistExchangeableItem = exchangedBl.getBlacklist();
		BlacklistProjectConfigurationItem blacklistProjectItem = blProject
				.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
		if ((blacklistProjectItem != null) && (blacklistExchangeableItem != null)) {
			File baseBlacklistDir = new File(ProjectCreatorDirUtils.createBlacklistFolder(blProject));

			BlacklistExchanger.populateConfigurationItem(blacklistExchangeableItem, blacklistProjectItem,
					baseBlacklistDir, extractionMap, getBlacklistService(), config.isMandatoryRemoteUrlObfuscation(),
					config.isImportRemoteTerminologyAsReadonly());

			blProject.updateProjectConfigurationItem(blacklistProjectItem);
		} else if (LOG.isDebugEnabled()) {
			LOG.debug("Null BlacklistProjectConfigurationItem or BlacklistExchangeableItem");
		}
	}

	/**
	 * XLIFF files are always processed. TM, glossary and blacklist are imported only into a new
	 * project; the update path passes existingProject true and so leaves them as they are.
	 */
	private void processBlItems(ImportProjectConfig config, Map<String, File> extractionMap,
			SourceFileMapper sourceFileMapper, ExchangedBlProject exchangedBl, BlProject blProject,
			boolean onlyUpdateExistingXliffs, boolean existingProject, MlProject mlProject)
			throws BlProjectException, ProjectExchangerException {

		processXliffFiles(config, extractionMap, sourceFileMapper, exchangedBl, blProject, onlyUpdateExistingXliffs);

		if (!existingProject) {
			TmConnectionDataOverrider tmDescriptorOverrider = config.getTmDescriptorOverrider();
			// A null overrider means the TM is processed; a non-null one can skip it through
			// skipTmProcessing.
			if ((tmDescriptorOverrider == null) || !tmDescriptorOverrider.skipTmProcessing()) {
				processTm(config, extractionMap, exchangedBl, blProject, tmDescriptorOverrider, mlProject);
			}

			GlossaryConnectionDataOverrider glossaryConnectionDataOverrider = config.getGlossaryConnectionDataOverrider();
			// Same rule as the TM: with no overrider the glossary is imported, otherwise
			// skipGlossaryProcessing decides.
			if ((glossaryConnectionDataOverrider == null) || !glossaryConnectionDataOverrider.skipGlossaryProcessing()) {
				processGlossary(config, extractionMap, exchangedBl, blProject, glossaryConnectionDataOverrider);
			}

			processBlacklist(config, extractionMap, exchangedBl, blProject);
		}
	}

	/**
	 * Copies each editor flag from the package onto the shared-data item; when the package has no
	 * editor options the item is neither changed nor saved.
	 */
	private void processEditorOptions(ExchangedProject exchangedProject, MlProject mlProject) {
		MlSharedDataConfigurationItem mlSharedDataConfigurationItem = mlProject
				.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
		EditorOptionsExchangeableItem editorOptionsExchangeableItem = exchangedProject.getEditorOptions();

		if (editorOptionsExchangeableItem != null) {
			mlSharedDataConfigurationItem
					.setFilterSegmentHistoryData(editorOptionsExchangeableItem.isHideSegmentHistory());
			mlSharedDataConfigurationItem.setHideNotesTable(editorOptionsExchangeableItem.isHideTranslationNotes());
			// The exported preview flag drives the translated-file buttons, and the exported file
			// preview flag drives hiding the file preview.
			mlSharedDataConfigurationItem
					.setDisableTranslatedFileButtons(editorOptionsExchangeableItem.isDisableTranslationPreview());
			mlSharedDataConfigurationItem.setHideMachineTranslation(editorOptionsExchangeableItem.isDisableMachineTransation());
			mlSharedDataConfigurationItem.setHideMtScore(editorOptionsExchangeableItem.isHideMtScore());
			mlSharedDataConfigurationItem.setDisableLockSegmentButton(editorOptionsExchangeableItem.isDisableLockSegment());
			mlSharedDataConfigurationItem
					.setHideFilePreview(editorOptionsExchangeableItem.isDisableFilePreview());
			mlSharedDataConfigurationItem
					.setEnableQueryManagement(editorOptionsExchangeableItem.isEnableQueryManagement());
			mlSharedDataConfigurationItem
					.setNextGenTranscheckConfigId(editorOptionsExchangeableItem.getNextGenConfigId());

			mlProject.updateProjectConfigurationItem(mlSharedDataConfigurationItem);
		}
	}

	/**
	 * Same pattern as processBlacklist; the glossary overrider is passed on even when null, with
	 * both config flags.
	 */
	private void processGlossary(ImportProjectConfig config, Map<String, File> extractionMap,
			ExchangedBlProject exchangedBl, BlProject blProject,
			GlossaryConnectionDataOverrider glossaryConnectionDataOverrider)
			throws BlProjectException, ProjectExchangerException {

		TerminologyExchangeableItem terminologyExchangeableItem = exchangedBl.getTerminology();
		GlossaryProjectConfigurationItem glossaryProjectItem = blProject
				.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

		if ((glossaryProjectItem != null) && (terminologyExchangeableItem != null)) {
			File baseGlossaryDir = new File(ProjectCreatorDirUtils.createGlossaryFolder(blProject));

			GlossaryExchanger.populateConfigurationItem(terminologyExchangeableItem, glossaryProjectItem,
					baseGlossaryDir, extractionMap, getGlossaryService(), glossaryConnectionDataOverrider,
					config.isMandatoryRemoteUrlObfuscation(), config.isImportRemoteTerminologyAsReadonly());

			blProject.updateProjectConfigurationItem(glossaryProjectItem);
		} else if (LOG.isDebugEnabled()) {
			LOG.debug("Null GlossaryConfigurationItem or TerminologyExchangeableItem");
		}
	}

	/**
	 * Picks the penalizer source. When the TM profile has isNewConfigEnabled, the penalizer comes
	 * from its leverage configuration and the attribute value from the profile; otherwise both
	 * come from PenalizerExternalItem. Nothing is written unless a penalizer configuration and the
	 * project item both exist.
	 */
	private void processPenalizer(ExchangedProject exchangedProject, MlProject mlProject) {
		PenalizerConfiguration penalizerConfiguration = null;
		String penalizableProjectAttributeValue = ""; //$NON-NLS-1$
		PenalizerConfigurationItem penalizerConfigurationItem = mlProject
				.getProjectConfigurationItem(PenalizerConfigurationItem.class);
		TmProfileExternalItem tmProfileExternalItem = (TmProfileExternalItem) exchangedProject.getExternalItem(TmProfileExternalItem.class);
		TmProfileConfiguration tmProfileConfiguration = null;
		LeverageConfiguration leverageConfiguration = null;
		// Stays ORIGINAL unless a leverage configuration is present, and that holds in both
		// penalizer branches.
		FilenameValue filenameValue = FilenameValue.ORIGINAL;

		// The assignments inside the conditions walk profile, profile configuration, leverage
		// configuration and stop at the first null, leaving the later locals null.
		if (tmProfileExternalItem == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Null TmProfileExternalItem");
			}
		} else if ((tmProfileConfiguration = tmProfileExternalItem.getTmProfileConfiguration()) == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Null TmProfileConfiguration");
			}
		} else if ((leverageConfiguration = tmProfileConfiguration.getLeverageConfiguration()) == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Null LeverageConfiguration");
			}
		}

		if ((tmProfileConfiguration != null) && (leverageConfiguration != null)) {
			filenameValue = tmProfileConfiguration.getLeverageConfiguration().getFilenameValue();
		}

		// For example, a profile with a leverage configuration but isNewConfigEnabled false still
		// supplies filenameValue, while the penalizer itself comes from PenalizerExternalItem.
		if ((tmProfileConfiguration != null) && tmProfileConfiguration.isNewConfigEnabled()) {
			if (leverageConfiguration != null) {
				penalizerConfiguration = leverageConfiguration.getPenalizerConfiguration();
			}

			penalizableProjectAttributeValue = tmProfileConfiguration.getPenalizableProjectAttributeValue();
		} else {
			PenalizerExternalItem penalizerExternalItem = (PenalizerExternalItem) exchangedProject.getExternalItem(PenalizerExternalItem.class);

			if (penalizerExternalItem != null) {
				penalizerConfiguration = penalizerExternalItem.getPenalizerConfiguration();
				penalizableProjectAttributeValue = penalizerExternalItem.getPenalizableProjectAttributeValue();
			} else if (LOG.isDebugEnabled()) {
				LOG.debug("Null PenalizerExternalItem");
			}
		}

		if ((penalizerConfiguration != null) && (penalizerConfigurationItem != null)) {
			processAutoCorrection(penalizerConfiguration, mlProject);

			PenalizerExchanger.populateConfigurationItem(penalizerConfiguration, penalizableProjectAttributeValue,
					penalizerConfigurationItem, filenameValue);
			mlProject.updateProjectConfigurationItem(penalizerConfigurationItem);
		} else if (LOG.isDebugEnabled()) {
			LOG.debug("Null PenalizerConfiguration or PenalizerConfigurationItem");
		}
	}

	/**
	 * Imports reference files first, then applies the instructions and backgroundInstructions
	 * custom items to the same reference item. Each is applied whenever its custom item and the
	 * project item exist, even if the package has no reference files, and each saves the item
	 * again.
	 */
	private void processReferenceFiles(ExchangedProject exchangedProject, MlProject mlProject,
			Map<String, File> extractionMap) throws MlProjectException, ProjectExchangerException {

		ReferenceFilesExchangeableItem referenceFileExchangedItem = exchangedProject.getReferenceFiles();
		ReferenceFilesProjectConfigurationItem referenceProjectItem = mlProject
				.getProjectConfigurationItem(ReferenceFilesProjectConfigurationItem.class);

		if ((referenceFileExchangedItem != null) && (referenceProjectItem != null)) {
			ReferenceFileExchanger.populateConfigurationItem(mlProject, referenceFileExchangedItem, referenceProjectItem,
					extractionMap, getUniqueNameGenerator(), getRestrictiveResourcesService());
			mlProject.updateProjectConfigurationItem(referenceProjectItem);
		} else if (LOG.isDebugEnabled()) {
			LOG.debug("Null ReferenceFilesProjectConfigurationItem or CustomExchangeableItem");
		}

		CustomExchangeableItem instructionExchangeableItem = exchangedProject
				.getCustomItem("instructions"); //$NON-NLS-1$

		if (instructionExchangeableItem != null && referenceProjectItem != null) {

			String instructions = instructionExchangeableItem.getStringContent();
			referenceProjectItem.setInstructions(instructions);
			mlProject.updateProjectConfigurationItem(referenceProjectItem);
		}
		
		CustomExchangeableItem backgroundInstructionsExchangableItem = exchangedProject
				.getCustomItem("backgroundInstructions"); //$NON-NLS-1$
		
		if (backgroundInstructionsExchangableItem != null && referenceProjectItem != null) {
			
			String backgroundInstructions = backgroundInstructionsExchangableItem.getStringContent();
			referenceProjectItem.setBackgroundInstructions(backgroundInstructions);
			mlProject.updateProjectConfigurationItem(referenceProjectItem);
		}
	}

	/**
	 * Source files go under the project location's source folder. Callers pass
	 * config.getMlProject() as mlProject, so the item and the location belong to one project.
	 * Returns null when the project has no source item; XLIFF processing then receives a null
	 * mapper.
	 */
	private SourceFileMapper processSourceFiles(ImportProjectConfig config, ExchangedProject exchangedProject,
			MlProject mlProject, Map<String, File> extractionMap) throws MlProjectException, ProjectExchangerException {
		SourceFilesProjectConfigurationItem sourceProjectItem = config
				.getMlProject().getProjectConfigurationItem(SourceFilesProjectConfigurationItem.class);
		SourceFilesExchangeableItem sourceExchangeableItem = exchangedProject.getSourceFiles();
		SourceFileMapper sourceFileMapper = null;

		if (sourceProjectItem != null) {
			sourceFileMapper = SourceFileExchanger.populateConfigurationItem(sourceExchangeableItem, sourceProjectItem,
					FilePathUtils.path(mlProject.getLocation(), "source"), extractionMap, //$NON-NLS-1$
					getRestrictiveResourcesService());
			mlProject.updateProjectConfigurationItem(sourceProjectItem);
		} else if (LOG.isDebugEnabled()) {
			LOG.debug("Null SourceFilesProjectConfigurationItem");
		}

		return sourceFileMapper;
	}

	/**
	 * Runs only when both the package and the language project carry a TM; the TM folder is
	 * created first, and the project-level TM options item is handed to TmExchanger together with
	 * the mandatory remote URL flag.
	 */
	private void processTm(ImportProjectConfig config, Map<String, File> extractionMap, ExchangedBlProject exchangedBl,
			BlProject blProject, TmConnectionDataOverrider tmOverrider, MlProject mlProject)
			throws BlProjectException, ProjectExchangerException {

		TmExchangeableItem tmExchangeableItem = exchangedBl.getTm();
		TmProjectConfigurationItem tmProjectItem = blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);
		TmOptionsConfigurationItem tmOptionsItem = mlProject
				.getProjectConfigurationItem(TmOptionsConfigurationItem.class);

		if ((tmProjectItem != null) && (tmExchangeableItem != null)) {
			File baseTmDir = new File(ProjectCreatorDirUtils.createTmFolder(blProject));

			TmExchanger.populateConfigurationItem(tmExchangeableItem, tmProjectItem, baseTmDir, extractionMap,
					tmOverrider, getTmService(), config.isMandatoryRemoteUrlObfuscation(), tmOptionsItem);

			blProject.updateProjectConfigurationItem(tmProjectItem);
		} else if (LOG.isDebugEnabled()) {
			LOG.debug("Null TmProjectConfigurationItem or TmExchangeableItem");
		}
	}

	/**
	 * Requires both the TM profile item and its configuration; it writes into the project's TM
	 * options item, which processTm also reads later for each language.
	 */
	private void processTmOptions(ExchangedProject exchangedProject, MlProject mlProject) {
		TmProfileExternalItem tmProfileExternalItem = (TmProfileExternalItem) exchangedProject
				.getExternalItem(TmProfileExternalItem.class);

		if (tmProfileExternalItem != null) {
			TmProfileConfiguration tmProfileConfiguration = tmProfileExternalItem.getTmProfileConfiguration();

			if (tmProfileConfiguration != null) {
				TmOptionsConfigurationItem tmOptionsConfigurationItem = mlProject
						.getProjectConfigurationItem(TmOptionsConfigurationItem.class);

				TmOptionsConfigurationExchanger.populateConfigurationItem(tmProfileConfiguration,
						tmOptionsConfigurationItem);
				mlProject.updateProjectConfigurationItem(tmOptionsConfigurationItem);
			} else if (LOG.isDebugEnabled()) {
				LOG.debug("Null TmProfileConfiguration");
			}
		} else if (LOG.isDebugEnabled()) {
			LOG.debug("Null TmProfileExternalItem");
		}
	}

	/**
	 * The mistranslation rules are written to disk first, and the converter receives the resulting
	 * path before it updates the transcheck item from the rest of the configuration.
	 */
	private void processTranscheck(ExchangedProject exchangedProject, MlProject mlProject) {
		TranscheckExternalItem transcheckExternalItem = (TranscheckExternalItem) exchangedProject
				.getExternalItem(TranscheckExternalItem.class);

		if (transcheckExternalItem != null) {

			TransCheckConfig transCheckConfig = transcheckExternalItem.getTransCheckConfig();

			if (transCheckConfig == null) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Null TransCheckConfig");
				}
			} else {

				TranscheckProjectConfigurationItem transcheckItem = mlProject
						.getProjectConfigurationItem(TranscheckProjectConfigurationItem.class);

				TranscheckConfigurationResult transcheckConfigResult = saveRuleFileOnDisc(transCheckConfig, mlProject);

				TranscheckConfigConverter converter = new TranscheckConfigConverter();
				converter.setTranscheckConfigResult(transcheckConfigResult);
				converter.updateItem(transCheckConfig, transcheckItem);

				mlProject.updateProjectConfigurationItem(transcheckItem);
			}

		} else if (LOG.isDebugEnabled()) {
			LOG.debug("Null TranscheckExternalItem");
		}
	}

	/**
	 * The XLIFF directory and the only-update-existing choice come from the caller; the source
	 * mapper, possibly null, links XLIFFs to imported source files.
	 */
	private void processXliffFiles(ImportProjectConfig config, Map<String, File> extractionMap,
			SourceFileMapper sourceFileMapper, ExchangedBlProject exchangedBl, BlProject blProject,
			boolean onlyUpdateExisting) throws BlProjectException, ProjectExchangerException {

		XliffFilesExchangeableItem xliffExchangeableItem = exchangedBl.getXliffFiles();
		XliffFilesProjectConfigurationItem xliffConfigurationItem = blProject.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

		if ((xliffExchangeableItem != null) && (xliffConfigurationItem != null)) {
			XliffExchanger.populateConfigurationItem(blProject, xliffExchangeableItem, xliffConfigurationItem,
					extractionMap, sourceFileMapper, onlyUpdateExisting, config.getXliffDir());
		} else if (LOG.isDebugEnabled()) {
			LOG.debug("Null XliffFilesProjectConfigurationItem or XliffFilesExchangeableItem");
		}
	}

	private ProcessMonitor provideMonitor(ImportProjectConfig config) {
		ProcessMonitor monitor = config.getProcessMonitor();

		if (monitor == null) {
			monitor = new DummyProcessMonitor();
		}

		return monitor;
	}

	/**
	 * Swaps each converted TXML descriptor for a TXLF descriptor named after the TXLF file, for
	 * example a.txlf, keeping the original creation date. Lookup works because the keys are the
	 * same getAbsoluteXliffPath strings that getTxmlFilePaths collected.
	 */
	private void replaceTxmlWithTxlfDescriptors(MlProject mlProject, Map<String, File> txmlToTxlfMapping) {
		Set<String> txmlFilePaths = txmlToTxlfMapping.keySet();

		for (BlProject bl : mlProject.getBlProjects()) {
			XliffFilesProjectConfigurationItem xliffItem = bl
					.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

			for (XliffDocumentDescriptor descriptor : xliffItem.getValidXliffDescs()) {
				String filePath = descriptor.getAbsoluteXliffPath(bl);
				if (txmlFilePaths.contains(filePath)) {
					xliffItem.removeXliffDocumentDescriptor(descriptor);

					File txlf = txmlToTxlfMapping.get(filePath);
					String workingSourcePath = (new File(filePath)).getAbsolutePath();
					String txlfAbsolutePath = txlf.getAbsolutePath();

					String xliffName = txlfAbsolutePath != null ? FilenameUtils.getName(txlfAbsolutePath)
							: descriptor.getXliffName();
					XliffDocumentDescriptor descriptorReplacement = new XliffDocumentDescriptor(
							(new File(filePath)).getAbsolutePath(), workingSourcePath, txlfAbsolutePath, xliffName);
					descriptorReplacement.setCreationDate(descriptor.getCreationDate());
					xliffItem.addXliffDocumentDescriptor(descriptorReplacement);

					if (LOG.isDebugEnabled()) {
						FileNameString txmlFileNameString = new FileNameString(filePath);
						FileNameString txlfFileNameString = new FileNameString(txlf.getName());

						LOG.debug("Replaced txml: {} with txlf: {} in project's configItem.", txmlFileNameString, //$NON-NLS-1$
								txlfFileNameString);
					}
				}
			}
		}
	}

	/**
	 * With no mistranslation settings the result carries an empty path. Otherwise only the
	 * mistranslation part is exported, into a fresh TransCheckConfig written to the temporary
	 * file.
	 */
	private TranscheckConfigurationResult saveRuleFileOnDisc(TransCheckConfig transcheckConfig, MlProject mlProject) {
		String ruleFilePath = ""; //$NON-NLS-1$
		MistranslationConfig mistranslationConfig = transcheckConfig.getMistranslationCheckConfig();

		if (mistranslationConfig != null) {

			File tempMistranslationRuleFile = createTempTranscheckOptionsFile(mlProject);

			// createTempFile has just created the file, so this branch is the normal case.
			if (tempMistranslationRuleFile.exists()) {
				ruleFilePath = tempMistranslationRuleFile.getAbsolutePath();

				TransCheckConfig newConfig = new TransCheckConfig();
				newConfig.setMistranslationCheckConfig(mistranslationConfig);

				TransCheckConfigHelper.export(newConfig, ruleFilePath);
			}
		}

		return new TranscheckConfigurationResult(ruleFilePath);
	}

	/**
	 * The private setters are used only by the add* and remove* callbacks below.
	 */
	private synchronized void setBlacklistService(BlacklistService blacklistService) {
		_blacklistService = blacklistService;
	}

	private synchronized void setGlossaryService(GlossaryService glossaryService) {
		_glossaryService = glossaryService;
	}

	private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
		_masterSettingsService = masterSettingsService;
	}

	private synchronized void setOpenedXliffRegistry(OpenedXliffRegistryService openedXliffRegistry) {
		_openedXliffRegistry = openedXliffRegistry;
	}

	private synchronized void setProjectCreatorHelper(ProjectManipulatorService projectCreatorHelper) {
		_projectCreatorHelper = projectCreatorHelper;
	}

	private synchronized void setRestrictiveResourcesService(RestrictiveResourcesService restrictiveResourcesService) {
		_restrictiveResourcesService = restrictiveResourcesService;
	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	private synchronized void setTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
		_translationStatisticsService = translationStatisticsService;
	}

	private synchronized void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
		_xliffFileOpenerService = xliffFileOpenerService;
	}

	private synchronized void setXliffFileValidationService(XliffFileValidationService xliffFileValidationService) {
		_xliffFileValidationService = xliffFileValidationService;
	}

	/**
	 * Updates when the stored statistics are invalid or differ from the recomputed ones; valid and
	 * equal statistics leave the descriptor untouched.
	 */
	private boolean shouldStatisticsBeUpdated(TranslationStatistics currentTranslationStatistics,
			TranslationStatistics updatedTranslationStatistics) {
		return !currentTranslationStatistics.isValid()
				|| !currentTranslationStatistics.equals(updatedTranslationStatistics);
	}

	/**
	 * Negates the skip-validation master setting, so an unset skip flag read as false means XLIFFs
	 * are validated.
	 */
	private boolean shouldValidate() {
		return !getMasterSettingsService().<Boolean>getConfiguration(XliffConfig.SKIP_VALIDATION_KEY);
	}

	/**
	 * Recomputes statistics for every valid XLIFF of the language project but saves the
	 * configuration item once, and only if at least one descriptor changed.
	 */
	private void updateBlProjectTranslationStatistics(BlProject blProject) {
		XliffFilesProjectConfigurationItem xliffConfigurationItem = blProject
				.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

		Collection<XliffDocumentDescriptor> validXliffDescs = xliffConfigurationItem.getValidXliffDescs();

		boolean updateItem = false;
		for (XliffDocumentDescriptor xliffDocumentDescriptor : validXliffDescs) {
			TranslationStatistics currentTranslationStatistics = xliffDocumentDescriptor.getTranslationStatistics();

			String xliffPath = xliffDocumentDescriptor.getAbsoluteXliffPath(blProject);

			TranslationStatistics updatedTranslationStatistics = getUpdatedTranslationStatistics(xliffPath);

			if (shouldStatisticsBeUpdated(currentTranslationStatistics, updatedTranslationStatistics)) {
				if (LOG.isDebugEnabled()) {
					FileNameString xliffFileNameString = new FileNameString(xliffPath);

					LOG.debug("Updating translationStatistics for xliff: {}", xliffFileNameString); //$NON-NLS-1$
				}

				xliffDocumentDescriptor.updateTranslationStatistics(updatedTranslationStatistics);
				updateItem = true;
			}
		}

		if (updateItem) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Updating translationStatistics for blProject: {}", blProject.getTargetLanguage()); //$NON-NLS-1$
			}

			blProject.updateProjectConfigurationItem(xliffConfigurationItem);
		}
	}

	/**
	 * Visits every language project of the project, not only those in the package.
	 */
	private void updateCreationDates(List<BlProject> blProjects) {
		for (BlProject blProject : blProjects) {
			updateCreationDatesXliffItem(blProject);
		}
	}

	/**
	 * Sets each valid descriptor's creation date to its file's last-modified timestamp; language
	 * projects without an XLIFF item are skipped, and the item is saved only when it has
	 * descriptors.
	 */
	private void updateCreationDatesXliffItem(BlProject blProject) {
		XliffFilesProjectConfigurationItem xliffItem = blProject
				.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
		if (xliffItem != null) {
			Collection<XliffDocumentDescriptor> descs = xliffItem.getValidXliffDescs();

			for (XliffDocumentDescriptor desc : descs) {
				String absoluteXliffPath = desc.getAbsoluteXliffPath(blProject);
				desc.setCreationDate(DateUtils.getLastModifiedTimestamp(absoluteXliffPath));
			}

			if (!descs.isEmpty()) {
				blProject.updateProjectConfigurationItem(xliffItem);
			}
		}
	}

	/**
	 * Languages from the package are always refreshed; with CREATE_NEW every language project of
	 * the project is refreshed as well.
	 */
	private void updateDates(ExchangedProject exchangedProject, MlProject mlProject,
			ImportProjectConfig.ProjectUpdateOption projectUpdateOption) {
		List<ExchangedBlProject> exchangedBlProjects = exchangedProject.getBlProjects();

		for (ExchangedBlProject exchangedBl : exchangedBlProjects) {
			BlProject blProject = mlProject.getBlProject(exchangedBl.getTargetLanguage());

			updateCreationDatesXliffItem(blProject);
		}

		if (projectUpdateOption == ImportProjectConfig.ProjectUpdateOption.CREATE_NEW) {
			updateCreationDates(mlProject.getBlProjects());
		}
	}

	/**
	 * Updates the single language the package holds. Project-level items such as reference files,
	 * editor options, penalizer, TM options and transcheck are not imported on this path.
	 */
	private Map<String, File> updateExistingProject(ImportProjectConfig config, ExchangedProject exchangedProject,
			ProcessMonitor monitor) {
		ExchangedBlProject exchangedBlProject = exchangedProject.getBlProjects().get(0);
		Locale targetLanguage = exchangedBlProject.getTargetLanguage();
		MlProject mlProject = config.getMlProject();
		BlProject blProject = mlProject.getBlProject(targetLanguage);

		// Repeats the language guard from checkUpdateProjectRestrictions, so this method also
		// refuses a missing language when called on its own.
		if (blProject == null) {
			throw new ImportProjectServiceException("Incompatibile target languages");
		}

		Map<String, File> extractionMap = new HashMap<>();
		monitor.started("Updating project");
		boolean onlyUpdateExistingXliffs = ImportProjectConfig.XliffUpdateOption.ONLY_UPDATE_EXISTING == config
				.getXliffUpdateOption();

		SourceFileMapper sourceFileMapper = null;

		// With ONLY_UPDATE_EXISTING, source files are not imported and the XLIFF exchanger
		// receives a null mapper.
		if (!onlyUpdateExistingXliffs) {
			sourceFileMapper = processSourceFiles(config, exchangedProject, mlProject, extractionMap);
		}

		processBlItems(config, extractionMap, sourceFileMapper, exchangedBlProject, blProject, onlyUpdateExistingXliffs,
				true, mlProject);
		monitor.finished();

		return extractionMap;
	}

	/**
	 * Project-level items are processed first because the source mapper they produce is used by
	 * the XLIFF processing of every language. Then one language project is created per packaged
	 * language and filled as a new project.
	 */
	private Map<String, File> updateNewProject(ImportProjectConfig config, ExchangedProject exchangedProject,
			ProcessMonitor monitor) throws ProjectExchangerException {
		MlProject mlProject = config.getMlProject();
		Map<String, File> extractionMap = new HashMap<>();
		monitor.started("Processing source files");

		processReferenceFiles(exchangedProject, mlProject, extractionMap);
		processEditorOptions(exchangedProject, mlProject);

		SourceFileMapper sourceFileMapper = processSourceFiles(config, exchangedProject, mlProject, extractionMap);
		processPenalizer(exchangedProject, mlProject);
		processTmOptions(exchangedProject, mlProject);
		processTranscheck(exchangedProject, mlProject);

		List<ExchangedBlProject> exchangedBlProjects = exchangedProject.getBlProjects();
		monitor.donePerc(5.0, "Processing language projects");

		// One linear sub-monitor per language, so next() never runs out; a package with de-DE and
		// fr-FR gives two sub-monitors and two new language projects.
		Iterator<ProcessMonitor> monitorIterator = Arrays
				.asList(monitor.createLinearSubMonitors(exchangedBlProjects.size())).iterator();

		for (ExchangedBlProject exchangedBl : exchangedBlProjects) {
			ProcessMonitor submonitor = monitorIterator.next();
			BlProject blProject = getProjectCreatorHelper().createBasicBlProject(mlProject,
					exchangedBl.getTargetLanguage());

			processBlItems(config, extractionMap, sourceFileMapper, exchangedBl, blProject, false, false, mlProject);
			submonitor.finished();
		}

		monitor.finished();

		return extractionMap;
	}

	/**
	 * Each branch first moves the parent monitor 1% with its label; any option other than
	 * CREATE_NEW or UPDATE throws the unchecked ImportProjectServiceException.
	 */
	private Map<String, File> updateProjectItems(ImportProjectConfig config, ProcessMonitor monitor,
			ExchangedProject exchangedProject, ProcessMonitor submonitor) throws ProjectExchangerException {
		Map<String, File> extractionMap = null;
		switch (config.getProjectUpdateOption()) {
		case CREATE_NEW:
			monitor.donePerc(1.0, CREATING_NEW_PROJECT_MONITOR_VIEWABLE);
			extractionMap = updateNewProject(config, exchangedProject, submonitor);
			break;
		case UPDATE:
			monitor.donePerc(1.0, UPDATING_PROJECT_MONITOR_VIEWABLE);
			extractionMap = updateExistingProject(config, exchangedProject, submonitor);
			break;
		default:
			throw new ImportProjectServiceException("Unknown option");
		}
		return extractionMap;
	}

	/**
	 * Walks every language project of the project, so with UPDATE the languages that were not in
	 * the package are recomputed too.
	 */
	private void updateProjectTranslationStatistics(MlProject mlProject) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Updating translationStatistics for mlProject: {}", mlProject.getProjectName()); //$NON-NLS-1$
		}

		List<BlProject> blProjects = mlProject.getBlProjects();

		for (BlProject blProject : blProjects) {
			updateBlProjectTranslationStatistics(blProject);
		}
	}

	/**
	 * Checks all descriptors, not only valid ones; each file with errors is logged and flagged
	 * invalid, and the import carries on.
	 */
	private void validateXliffsFromBlProject(BlProject blProject) {
		XliffFilesProjectConfigurationItem xliffConfigurationItem = blProject
				.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
		for (XliffDocumentDescriptor xliffDocumentDescriptor : xliffConfigurationItem.getXliffDescs()) {

			List<ValidationError> validationErrors = getXliffFileValidationService()
					.validateXliff(xliffDocumentDescriptor.getAbsoluteXliffPath(blProject));

			if (!validationErrors.isEmpty()) {
				LOG.error(INVALID_XLIFF_ERROR, xliffDocumentDescriptor.getXliffName(), validationErrors);

				xliffDocumentDescriptor.setInvalidXliff(true);
			}
		}
	}

	private void validateXliffsFromMlProject(MlProject mlProject) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Validating xliffDocuments for mlProject: {}", mlProject.getProjectName()); //$NON-NLS-1$
		}

		List<BlProject> blProjects = mlProject.getBlProjects();
		for (BlProject blProject : blProjects) {
			validateXliffsFromBlProject(blProject);
		}
	}

	/**
	 * Bind callbacks: each stores its service through the synchronized setter and replaces any
	 * service bound before.
	 */
	protected void addBlacklistService(BlacklistService blacklistService) {
		setBlacklistService(blacklistService);
	}

	protected void addGlossaryService(GlossaryService service) {
		setGlossaryService(service);
	}

	protected void addMasterSettingsService(MasterSettingsService service) {
		setMasterSettingsService(service);
	}

	protected void addOpenedXliffRegistryService(OpenedXliffRegistryService service) {
		setOpenedXliffRegistry(service);
	}

	protected void addProjectManipulatorService(ProjectManipulatorService service) {
		setProjectCreatorHelper(service);
	}

	protected void addRestrictiveResourcesService(RestrictiveResourcesService service) {
		setRestrictiveResourcesService(service);
	}

	protected void addTmService(TmService service) {
		setTmService(service);
	}

	protected void addTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
		setTranslationStatisticsService(translationStatisticsService);
	}

	protected void addXliffFileOpenerService(XliffFileOpenerService service) {
		setXliffFileOpenerService(service);
	}

	protected void addXliffFileValidationService(XliffFileValidationService service) {
		setXliffFileValidationService(service);
	}

	/**
	 * Clears the field only when the given service equals the bound one, so unbinding an older
	 * instance after a newer one was added keeps the newer one; the argument must not be null
	 * because equals is called on it.
	 */
	protected void removeBlacklistService(BlacklistService blacklistService) {
		if (blacklistService.equals(getBlacklistService())) {
			setBlacklistService(null);
		}
	}

	/**
	 * Same rule as removeBlacklistService: the field is cleared only when the given service is the
	 * one currently bound.
	 */
	protected void removeGlossaryService(GlossaryService service) {
		if (service.equals(getGlossaryService())) {
			setGlossaryService(null);
		}
	}

	/**
	 * Clearing this service makes later imports fail at prepareMandatoryConfiguration, the first
	 * step that reads it.
	 */
	protected void removeMasterSettingsService(MasterSettingsService service) {
		if (service.equals(getMasterSettingsService())) {
			setMasterSettingsService(null);
		}
	}

	/**
	 * After removal, an UPDATE import cannot run the opened-document check.
	 */
	protected void removeOpenedXliffRegistryService(OpenedXliffRegistryService service) {
		if (service.equals(getOpenedXliffRegistry())) {
			setOpenedXliffRegistry(null);
		}
	}

	/**
	 * After removal, CREATE_NEW imports cannot create language projects.
	 */
	protected void removeProjectManipulatorService(ProjectManipulatorService service) {
		if (service.equals(getProjectCreatorHelper())) {
			setProjectCreatorHelper(null);
		}
	}

	protected void removeRestrictiveResourcesService(RestrictiveResourcesService service) {
		if (service.equals(getRestrictiveResourcesService())) {
			setRestrictiveResourcesService(null);
		}
	}

	/**
	 * The TM service is only used when a new project's TM is processed.
	 */
	protected void removeTmService(TmService service) {
		if (service.equals(getTmService())) {
			setTmService(null);
		}
	}

	/**
	 * Statistics are recomputed at the end of every successful import, so this service is needed
	 * on both paths.
	 */
	protected void removeTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
		if (translationStatisticsService.equals(getTranslationStatisticsService())) {
			setTranslationStatisticsService(null);
		}
	}

	/**
	 * The opener is used by getUpdatedTranslationStatistics for every valid XLIFF.
	 */
	protected void removeXliffFileOpenerService(XliffFileOpenerService service) {
		if (service.equals(getXliffFileOpenerService())) {
			setXliffFileOpenerService(null);
		}
	}

	/**
	 * The validator is only reached when the skip-validation setting is false.
	 */
	protected void removeXliffFileValidationService(XliffFileValidationService service) {
		if (service.equals(getXliffFileValidationService())) {
			setXliffFileValidationService(null);
		}
	}

}
