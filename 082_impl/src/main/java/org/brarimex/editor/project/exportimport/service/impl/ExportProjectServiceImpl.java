/*
 * Exports a multilingual project into one or more ZIP-compressed, unencrypted .glp archives in the
 * configured export directory. export validates the config, then builds either one archive holding
 * the whole project with every bilingual subproject, or one archive per requested target language.
 * Each archive is an ExchangedProject assembled from the project's configuration items, chosen by
 * the config's flags and converted by exchanger helpers, then written by ExchangedProjectWriter.
 * When blacklist, glossary or TM export is requested, the affected projects are closed through
 * TemporaryProjectCloser before building and reopened in a finally block. Branding and transcheck
 * services are injected through add/remove methods and held in fields read through synchronized
 * accessors.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.exportimport.services.ExportProjectResult;
import org.brarimex.editor.project.exportimport.services.ExportProjectService;
import org.brarimex.editor.project.exportimport.services.ExportProjectServiceConfig;
import org.brarimex.editor.project.exportimport.services.ExportProjectServiceConfig.SingleLanguageConfig;
import org.brarimex.editor.project.exportimport.services.ExportProjectServiceException;
import org.brarimex.editor.project.exportimport.services.ProjectExchangerException;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.BlProjectException;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.MlProjectException;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.editor.tm.services.AutoCorrectorConfigurationItem;
import org.brarimex.editor.tm.services.PenalizerConfigurationItem;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.transcheck.converter.TranscheckConfigConverter;
import org.brarimex.editor.transcheck.services.TranscheckService;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.CompressType;
import org.brarimex.foundation3.exchangeproject.EncryptionType;
import org.brarimex.foundation3.exchangeproject.ExchangeProjectException;
import org.brarimex.foundation3.exchangeproject.ExchangedBlProject;
import org.brarimex.foundation3.exchangeproject.ExchangedProject;
import org.brarimex.foundation3.exchangeproject.ExchangedProjectWriter;
import org.brarimex.foundation3.exchangeproject.items.BlacklistExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.EditorOptionsExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.MiscItem;
import org.brarimex.foundation3.exchangeproject.items.ReferenceFilesExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.SourceFileDescription;
import org.brarimex.foundation3.exchangeproject.items.SourceFilesExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.StorableFile;
import org.brarimex.foundation3.exchangeproject.items.TerminologyExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.TmExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.XliffFilesExchangeableItem;
import org.brarimex.tm3.api.configuration.tmprofile.excangeproject.TmProfileExternalItem;
import org.brarimex.tm3.penalizer.exchangeproject.PenalizerExternalItem;
import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.brarimex.tm3.transcheck.exchangeproject.TranscheckExternalItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-export state: each export call works only on its config and local objects, so the
 * two injected service fields are the only state shared between calls.
 */
public class ExportProjectServiceImpl implements ExportProjectService {

	/**
	 * User-visible texts are loaded once from Messages when the class loads. The error text and
	 * the per-language preparing and exporting texts are format patterns, filled by String.format
	 * with a failure message or a language code where they are used.
	 */
	private static final String EXPORT_PROJECT_ERROR_VIEWABLE = Messages
			.getString("ExportProjectServiceImpl.5");

	private static final String EXPORTING_BL_PROJECT_MONITOR_VIEWABLE = Messages
			.getString("ExportProjectServiceImpl.3");

	private static final String EXPORTING_FINISHED_MONITOR_VIEWABLE = Messages
			.getString("ExportProjectServiceImpl.4");

	private static final String EXPORTING_PROJECT_MONITOR_VIEWABLE = Messages
			.getString("ExportProjectServiceImpl.1");

	private static final Logger LOG = LoggerFactory.getLogger(ExportProjectServiceImpl.class);

	private static final String PREPARING_BL_PROJECT_MONITOR_VIEWABLE = Messages
			.getString("ExportProjectServiceImpl.2");

	private static final String PREPARING_PROJECT_MONITOR_VIEWABLE = Messages
			.getString("ExportProjectServiceImpl.0");

	/**
	 * Read and written only through synchronized accessors, so a service set by addBrandingService
	 * on one thread is seen by later export calls on another; it supplies the tool name and
	 * version written into the misc item.
	 */
	private BrandingService _brandingService;
	private TranscheckService _transcheckService;

	@Override
	public ExportProjectResult export(final ExportProjectServiceConfig config) throws ExportProjectServiceException {
		// Must run first: besides rejecting bad input, it replaces a null monitor with a
		// DummyProcessMonitor, so the getMonitor() call below never returns null.
		checkConfig(config);

		final ProcessMonitor monitor = config.getMonitor();
		monitor.started(EXPORTING_PROJECT_MONITOR_VIEWABLE);

		// The project manager is used only by the closer, to close projects before building and to
		// reopen them afterwards.
		final ProjectManagerService pm = ContextHolder.getContext().getProjectManager();

		TemporaryProjectCloser closer = null;
		final List<File> fileList = new ArrayList<>();
		// Closing is needed only when one of these three kinds is exported; XLIFF, source,
		// reference and option items are read from the projects without closing them.
		final boolean closingProjectTemporarily = (config.isExportBlacklist() || config.isExportGloss()
				|| config.isExportTm());

		try {
			if (config.isAsMlProject()) {

				if (closingProjectTemporarily) {
					// In whole-project mode the closer works on the multilingual project itself.
					closer = new TemporaryProjectCloser(config.getMlProject());
					closer.closeProjectIfNeeded(pm);
				}

				final File exportedFile = exportMlProject(config, monitor.getSubMonitor());
				fileList.add(exportedFile);
			} else {

				final Map<org.brarimex.foundation.locale.Locale, SingleLanguageConfig> languageMap = config
						.getLanguageConfigMap();

				// Per-language progress is split in two halves: 50 percent for resolving the
				// bilingual projects, 50 percent for building and writing the archives.
				final ProcessMonitor extractBlProjectsMonitor = monitor.getSubMonitor(50);
				// The bilingual projects are resolved before anything is closed so the closer
				// knows which ones to close; a language without a bilingual project adds a null
				// entry here and is rejected later in exportBlProject.
				final List<BlProject> blProjectList = extractBlProjects(config, languageMap.keySet(),
						extractBlProjectsMonitor);
				if (closingProjectTemporarily) {
					closer = new TemporaryProjectCloser(blProjectList);
					closer.closeProjectIfNeeded(pm);
				}

				final ProcessMonitor exportBlProjectsMonitor = monitor.getSubMonitor(50);
				// One linear sub-monitor per language shares the writing half; with three
				// languages, each archive gets a third of that 50 percent.
				final ProcessMonitor[] blProjectSubMonitors = exportBlProjectsMonitor
						.createLinearSubMonitors(languageMap.size());

				int blProjectSubMonitorCounter = 0;
				// The counter walks the sub-monitor array in the same order as the map's key set;
				// each language yields its own file, added to the result in that order.
				for (final org.brarimex.foundation.locale.Locale l : languageMap.keySet()) {
					final File exportedFile = exportBlProject(l, config, blProjectSubMonitors[blProjectSubMonitorCounter++]);
					fileList.add(exportedFile);
				}

				exportBlProjectsMonitor.finished();
			}
		} catch (final ExchangeProjectException e) {
			LOG.error(e.getMessage(), e);

			String message = null;
			if (e.getCause() != null) {
				message = e.getCause().getLocalizedMessage();
			} else {
				message = e.getLocalizedMessage();
			}
			throw new ExportProjectServiceException(String.format(EXPORT_PROJECT_ERROR_VIEWABLE, message), true);
		} finally {
			// Runs on success and on failure alike; closer stays null when nothing needed closing
			// or when resolving the bilingual projects threw before the closer was created.
			if (closer != null) {
				closer.reopenIfClosed(pm);
			}
		}
		// Reached only when no exception escaped, so a failed export leaves the top monitor
		// unfinished here.
		monitor.finished(EXPORTING_FINISHED_MONITOR_VIEWABLE);
		return new ExportProjectResult(fileList);
	}

	/**
	 * Validates the config before any work starts and throws ExportProjectServiceException on the
	 * first rule broken: a project is required, languages are required only in per-language mode,
	 * the export directory must already exist (it is never created), and the file prefix must be
	 * non-empty.
	 */
	private void checkConfig(final ExportProjectServiceConfig config) throws ExportProjectServiceException {
		final MlProject mlProject = config.getMlProject();
		if (mlProject == null) {
			throw new ExportProjectServiceException("Null mlProject");
		}

		if (!config.isAsMlProject()
				&& (config.getLanguageConfigMap() == null || config.getLanguageConfigMap().size() == 0)) {
			throw new ExportProjectServiceException("Exported languages not specified");
		}

		if (config.getExportDirectory() == null || !config.getExportDirectory().exists()) {
			throw new ExportProjectServiceException("Bad export directory");
		}

		if (StringUtils.isEmpty(config.getFilePrefix())) {
			throw new ExportProjectServiceException("Exported prefix not specified");
		}

		// Mutates the caller's config: a missing monitor is replaced by a dummy one so later
		// progress calls need no null checks.
		if (config.getMonitor() == null) {
			config.setMonitor(new DummyProcessMonitor());
		}
	}

	/**
	 * Adds the blacklist to the bilingual entry when the project has a blacklist configuration
	 * item; without one it only logs an error and the entry carries no blacklist.
	 */
	private void createAndSetBlacklistExchangeableItem(final BlProject bl, final ExchangedBlProject exchangedBl)
			throws BlProjectException {
		final BlacklistProjectConfigurationItem blacklistProjectConfigurationItem = bl
				.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

		if (blacklistProjectConfigurationItem != null) {
			final BlacklistExchangeableItem blacklistExchangeableItem = BlacklistExchanger.createExchangeableItem(
					blacklistProjectConfigurationItem, createBlacklistBasePath(bl.getTargetLanguage()));

			exchangedBl.setBlacklist(blacklistExchangeableItem);
		} else {
			LOG.error("No BlacklistProjectConfigurationItem found");
		}
	}

	/**
	 * Always called in whole-project mode: records the tool name and product version from the
	 * branding service and the current time as the modification date.
	 */
	private void createAndSetMiscItem(final ExchangedProject exchangedProject) {
		final MiscItem miscItem = new MiscItem();
		miscItem.setCreationToolName(getBrandingService().getSignatureToolName());
		miscItem.setCreationToolVersion(getBrandingService().getProductVersion());
		miscItem.setModificationDate(new Date());

		exchangedProject.setMiscItem(miscItem);
	}

	/**
	 * Exports the penalizer settings only when a penalizer item exists; the auto-correction
	 * settings are then merged into the penalizer configuration held by the new external item
	 * before it is attached.
	 */
	private void createAndSetPenalizerExchangeableItem(final MlProject mlProject,
			final ExchangedProject exchangedProject) {
		final PenalizerConfigurationItem penalizerConfigurationItem = mlProject
				.getProjectConfigurationItem(PenalizerConfigurationItem.class);

		if (penalizerConfigurationItem != null) {
			final AutoCorrectorConfigurationItem autoCorrectorItem = mlProject
					.getProjectConfigurationItem(AutoCorrectorConfigurationItem.class);

			final PenalizerExternalItem penalizerExternalItem = PenalizerExchanger
					.createExchangeableItem(penalizerConfigurationItem);
			AutoCorrectionExchanger.updateExchangeableItem(penalizerExternalItem.getPenalizerConfiguration(),
					autoCorrectorItem);

			exchangedProject.setExternalItem(penalizerExternalItem);
		} else {
			LOG.error("No penalizerConfigurationItem found");
		}
	}

	/**
	 * Without a reference-files configuration item only a warning is logged and the exchanged
	 * project carries no reference files.
	 */
	private void createAndSetReferenceFiles(final MlProject mlProject, final ExchangedProject exchangedProject)
			throws MlProjectException, ProjectExchangerException, ExchangeProjectException {
		final ReferenceFilesProjectConfigurationItem referenceItem = mlProject
				.getProjectConfigurationItem(ReferenceFilesProjectConfigurationItem.class);

		if (referenceItem != null) {
			final ReferenceFilesExchangeableItem referenceExchangeableItem = ReferenceFileExchanger
					.createExchangeableItem(referenceItem);

			exchangedProject.setReferenceFiles(referenceExchangeableItem);
		} else {
			LOG.warn("ReferenceFilesProjectConfigurationItem not found");
		}
	}

	/**
	 * Same pattern as the blacklist: the glossary goes under "<language code>/terminology" inside
	 * the archive, or an error is logged when the item is missing.
	 */
	private void createAndSetTerminologyExchangeableItem(final BlProject bl, final ExchangedBlProject exchangedBl)
			throws BlProjectException {
		final GlossaryProjectConfigurationItem glossaryProjectConfigurationItem = bl
				.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

		if (glossaryProjectConfigurationItem != null) {
			final TerminologyExchangeableItem terminologyExchangeableItem = GlossaryExchanger.createExchangeableItem(
					glossaryProjectConfigurationItem, createGlossaryBasePath(bl.getTargetLanguage()));

			exchangedBl.setTerminology(terminologyExchangeableItem);
		} else {
			LOG.error("No GlossaryConfigurationItem found");
		}
	}

	/**
	 * Same pattern for the translation memory, stored under "<language code>/tm".
	 */
	private void createAndSetTmExchangeableItem(final BlProject bl, final ExchangedBlProject exchangedBl)
			throws BlProjectException {
		final TmProjectConfigurationItem tmProjectConfigurationItem = bl
				.getProjectConfigurationItem(TmProjectConfigurationItem.class);

		if (tmProjectConfigurationItem != null) {
			final TmExchangeableItem tmexchangeableItem = TmExchanger.createExchangeableItem(tmProjectConfigurationItem,
					createTmBasePath(bl.getTargetLanguage()));

			exchangedBl.setTm(tmexchangeableItem);
		} else {
			LOG.error("No TmConfigurationItem found");
		}
	}

	/**
	 * Builds the TM profile from the TM options together with the penalizer item, then writes the
	 * auto-correction settings into the penalizer configuration nested in the profile's leverage
	 * configuration before attaching it.
	 */
	private void createAndSetTmProfileExternalItem(final MlProject mlProject,
			final ExchangedProject exchangedProject) {
		final PenalizerConfigurationItem penalizerConfigurationItem = mlProject
				.getProjectConfigurationItem(PenalizerConfigurationItem.class);
		final TmOptionsConfigurationItem tmOptionsConfigurationItem = mlProject
				.getProjectConfigurationItem(TmOptionsConfigurationItem.class);
		final AutoCorrectorConfigurationItem autoCorrectorItem = mlProject
				.getProjectConfigurationItem(AutoCorrectorConfigurationItem.class);

		final TmProfileExternalItem tmProfileExternalItem = TmOptionsConfigurationExchanger
				.createExchangeableItem(tmOptionsConfigurationItem, penalizerConfigurationItem);
		AutoCorrectionExchanger.updateExchangeableItem(
				tmProfileExternalItem.getTmProfileConfiguration().getLeverageConfiguration()
						.getPenalizerConfiguration(),
				autoCorrectorItem);

		exchangedProject.setExternalItem(tmProfileExternalItem);
	}

	private void createAndSetTranscheckExchangeableItem(final MlProject mlProject,
			final ExchangedProject exchangedProject) {
		// Starts from a fresh TransCheckConfig whose default checks are cleared, so after
		// conversion only the checks taken from the project's transcheck item are present.
		final TranscheckExternalItem item = new TranscheckExternalItem();
		final TransCheckConfig transcheckConfig = new TransCheckConfig();
		// need to remove default validation checks
		transcheckConfig.getValidationChecks().clear();

		final TranscheckProjectConfigurationItem transcheckItem = mlProject
				.getProjectConfigurationItem(TranscheckProjectConfigurationItem.class);
		final TranscheckConfigConverter converter = new TranscheckConfigConverter();

		converter.updateConfig(transcheckItem, transcheckConfig);
		item.setTransCheckConfig(transcheckConfig);
		exchangedProject.setExternalItem(item);
	}

	/**
	 * Builds the XLIFF item for one bilingual project; the mapper links source file paths to ids
	 * and replacement files come from the config.
	 */
	private void createAndSetXliffExchangeableItem(final SourceFileMapper mapper, final BlProject bl,
			final ExchangedBlProject exchangedBl, final ExportProjectServiceConfig config)
					throws BlProjectException {
		final XliffFilesProjectConfigurationItem xliffItem = bl
				.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
		if (xliffItem != null) {
			final String xliffBasePath = createXliffBasePath(bl.getTargetLanguage());

			// The id list stays null when there is no language map, as in whole-project mode, or
			// when this target language has no entry; null is passed to XliffExchanger as is.
			List<String> xliffIdsToExport = null;
			if (config.getLanguageConfigMap() != null) {
				final SingleLanguageConfig singleLanguageConfig = config.getLanguageConfigMap().get(bl.getTargetLanguage());
				if (singleLanguageConfig != null) {
					xliffIdsToExport = singleLanguageConfig.getXliffIdsToExport();
				}
			}

			final XliffFilesExchangeableItem xliffFileExchangeableItem = XliffExchanger.createExchangeableItem(bl,
					xliffItem, xliffIdsToExport, xliffBasePath, mapper, config.getReplacementFiles());
			exchangedBl.setXliffFiles(xliffFileExchangeableItem);
		} else {
			LOG.error("No XliffFilesProjectConfigurationItem found");
		}
	}

	private String createBlacklistBasePath(final org.brarimex.foundation.locale.Locale targetLanguage) {
		return targetLanguage.getCode() + "/blacklist";
	}

	/**
	 * Name is the sanitized prefix plus the language's prefix plus ".glp"; e.g. prefix "Proj" and
	 * language prefix "_de" give "Proj_de.glp". The target must have an entry in the language map,
	 * which holds because targets come from that map's keys.
	 */
	private File createBlExportFile(final ExportProjectServiceConfig config,
			final org.brarimex.foundation.locale.Locale target) {
		final String filePrefix = ReplaceForbiddenCharsUtils.replaceForbiddenChars(config.getFilePrefix());
		final String fileName = filePrefix + config.getLanguageConfigMap().get(target).getLanguagePrefix()
				+ ".glp";

		return new File(config.getExportDirectory(), fileName);
	}

	/**
	 * Creates the entry for one bilingual project and adds XLIFF, TM, glossary and blacklist
	 * items, each only when its export flag is set.
	 */
	private ExchangedBlProject createExchangedBlProject(final ExportProjectServiceConfig config,
			final SourceFileMapper mapper,
			final BlProject bl) throws ExchangeProjectException, BlProjectException {
		final ExchangedBlProject exchangedBl = new ExchangedBlProject(bl.getTargetLanguage());

		if (config.isExportXliff()) {
			createAndSetXliffExchangeableItem(mapper, bl, exchangedBl, config);
		}

		if (config.isExportTm()) {
			createAndSetTmExchangeableItem(bl, exchangedBl);
		}

		if (config.isExportGloss()) {
			createAndSetTerminologyExchangeableItem(bl, exchangedBl);
		}

		if (config.isExportBlacklist()) {
			createAndSetBlacklistExchangeableItem(bl, exchangedBl);
		}
		return exchangedBl;
	}

	private String createGlossaryBasePath(final org.brarimex.foundation.locale.Locale targetLanguage) {
		return targetLanguage.getCode() + "/terminology";
	}

	/**
	 * Maps the absolute path of each stored source file to its source file id; entries missing
	 * either part are skipped with a warning, and a null item yields an empty mapper.
	 */
	private SourceFileMapper createMapper(final SourceFilesExchangeableItem sourceFileExchangeableItem) {
		final SourceFileMapper mapper = new SourceFileMapper();

		if (sourceFileExchangeableItem != null) {
			for (final SourceFileDescription sourceDescription : sourceFileExchangeableItem.getFileList()) {
				final StorableFile storable = sourceDescription.getStorable();
				final String sourceFileId = sourceDescription.getSourceFileId();

				if (storable != null && sourceFileId != null) {
					mapper.add(storable.getFile().getAbsolutePath(), sourceFileId);
				} else {
					LOG.warn("Null StorableFile or sourceFileId");
				}
			}
		}
		return mapper;
	}

	/**
	 * Whole-project mode writes a single file named by the sanitized prefix plus ".glp".
	 */
	private File createMlExportFile(final ExportProjectServiceConfig config) {
		final String filePrefix = ReplaceForbiddenCharsUtils.replaceForbiddenChars(config.getFilePrefix());
		final String fileName = filePrefix + ".glp";

		return new File(config.getExportDirectory(), fileName);
	}

	/**
	 * Never returns null: a missing source-files configuration item yields an empty item, so a
	 * mapper can always be built from the result.
	 */
	private SourceFilesExchangeableItem createSourceExchangeableItem(final MlProject mlProject)
			throws MlProjectException {
		final SourceFilesProjectConfigurationItem sourceItem = mlProject
				.getProjectConfigurationItem(SourceFilesProjectConfigurationItem.class);

		if (sourceItem != null) {
			return SourceFileExchanger.createExchangeableItem(sourceItem);
		}
		LOG.error("No SourceFilesProjectConfigurationItem found");
		return new SourceFilesExchangeableItem();
	}

	private String createTmBasePath(final org.brarimex.foundation.locale.Locale targetLanguage) {
		return targetLanguage.getCode() + "/tm";
	}

	private String createXliffBasePath(final org.brarimex.foundation.locale.Locale targetLanguage) {
		return targetLanguage.getCode() + "/txlf";
	}

	/**
	 * Builds and writes one archive holding the shared project items plus a single bilingual
	 * entry. Half the progress covers four preparation units; the writer gets whatever percentage
	 * remains.
	 */
	private File exportBlProject(final org.brarimex.foundation.locale.Locale target,
			final ExportProjectServiceConfig config, final ProcessMonitor monitor) throws ExchangeProjectException {
		monitor.started(String.format(PREPARING_BL_PROJECT_MONITOR_VIEWABLE, target.getCode()));

		final MlProject mlProject = config.getMlProject();
		final ProcessMonitor subMonitor1 = monitor.getSubMonitor(50);
		subMonitor1.setRemainingUnits(4);

		final ExchangedProject exchangedProject = new ExchangedProject(mlProject.getProjectName(),
				mlProject.getSourceLocale());

		// if we want to export it, we have to have it e.g., to create xliff
		final SourceFilesExchangeableItem sourceExchangeableItem = createSourceExchangeableItem(mlProject);
		final SourceFileMapper mapper = createMapper(sourceExchangeableItem);

		// The source item was built above for the mapper either way; it is attached to the archive
		// only when requested.
		if (config.isExportSourceFiles()) {
			exchangedProject.setSourceFiles(sourceExchangeableItem);
		}
		subMonitor1.doneUnits(1);

		if (config.isExportRefFiles()) {
			createAndSetReferenceFiles(mlProject, exchangedProject);
		}
		subMonitor1.doneUnits(1);

		if (config.isExportTmOptions()) {
			createAndSetTmProfileExternalItem(mlProject, exchangedProject);
		}
		subMonitor1.doneUnits(1);

		// The target is checked after the shared items are prepared; a language without a
		// bilingual project aborts the export with ExportProjectServiceException.
		final BlProject bl = mlProject.getBlProject(target);
		if (bl == null) {
			throw new ExportProjectServiceException("Bad target language: " + target.getCode());
		}
		subMonitor1.doneUnits(1);

		final ExchangedBlProject exchangedBl = createExchangedBlProject(config, mapper, bl);
		exchangedProject.addBlProject(exchangedBl);

		// Archives are written ZIP-compressed with no encryption in both export modes.
		final ExchangedProjectWriter writer = new ExchangedProjectWriter(CompressType.ZIP, EncryptionType.NONE);

		// Uses the rest of this language's share, about the other half after subMonitor1's 50
		// percent.
		final ProcessMonitor subMonitor2 = monitor.getSubMonitor(monitor.getRemainingPercentage());
		subMonitor2.started(String.format(EXPORTING_BL_PROJECT_MONITOR_VIEWABLE, target.getCode()));
		final File file = createBlExportFile(config, target);
		writer.write(exchangedProject, file);
		subMonitor2.finished();

		return file;
	}

	/**
	 * Builds and writes one archive holding the whole project. Progress is split into three 30
	 * percent sub-monitors: seven preparation units, one unit per bilingual project, then the
	 * write.
	 */
	private File exportMlProject(final ExportProjectServiceConfig config, final ProcessMonitor monitor)
			throws ExchangeProjectException {
		final MlProject mlProject = config.getMlProject();

		final ProcessMonitor subMonitor1 = monitor.getSubMonitor(30);
		subMonitor1.message(PREPARING_PROJECT_MONITOR_VIEWABLE);

		final ExchangedProject exchangedProject = new ExchangedProject(mlProject.getProjectName(),
				mlProject.getSourceLocale());
		subMonitor1.setRemainingUnits(7);

		if (config.isExportRefFiles()) {
			createAndSetReferenceFiles(mlProject, exchangedProject);
		}
		subMonitor1.doneUnits(1);

		// Editor options are exported regardless of the config's flags, as is the misc item
		// further down.
		setEditorOptions(exchangedProject, mlProject);
		subMonitor1.doneUnits(1);

		// Stays null when source files are not exported; that null mapper is then handed to every
		// bilingual entry and on to the XLIFF export.
		SourceFileMapper mapper = null;
		if (config.isExportSourceFiles()) {
			final SourceFilesExchangeableItem sourceFilesExchangeableItem = createSourceExchangeableItem(mlProject);
			mapper = createMapper(sourceFilesExchangeableItem);
			exchangedProject.setSourceFiles(sourceFilesExchangeableItem);
		}
		subMonitor1.doneUnits(1);

		if (config.isExportPenalizer()) {
			createAndSetPenalizerExchangeableItem(mlProject, exchangedProject);
		}
		subMonitor1.doneUnits(1);

		if (config.isExportTmOptions()) {
			createAndSetTmProfileExternalItem(mlProject, exchangedProject);
		}
		subMonitor1.doneUnits(1);

		if (config.isExportTranscheck()) {
			createAndSetTranscheckExchangeableItem(mlProject, exchangedProject);
		}
		subMonitor1.doneUnits(1);

		createAndSetMiscItem(exchangedProject);
		subMonitor1.doneUnits(1);

		// Whole-project mode includes every bilingual project of the project, independent of any
		// language map in the config.
		final List<BlProject> blProjects = mlProject.getBlProjects();

		final ProcessMonitor subMonitor2 = monitor.getSubMonitor(30);
		subMonitor2.message(PREPARING_PROJECT_MONITOR_VIEWABLE);
		subMonitor2.setRemainingUnits(blProjects.size());

		for (final BlProject bl : blProjects) {
			final ExchangedBlProject exchangedBl = createExchangedBlProject(config, mapper, bl);

			exchangedProject.addBlProject(exchangedBl);

			subMonitor2.doneUnits(1);
		}

		final ExchangedProjectWriter writer = new ExchangedProjectWriter(CompressType.ZIP, EncryptionType.NONE);

		final ProcessMonitor subMonitor3 = monitor.getSubMonitor(30);
		subMonitor3.started(EXPORTING_PROJECT_MONITOR_VIEWABLE);
		final File file = createMlExportFile(config);
		writer.write(exchangedProject, file);
		subMonitor3.finished();

		return file;
	}

	/**
	 * Looks up the bilingual project for each target language, one progress unit per language; a
	 * language without one adds null to the list.
	 */
	private List<BlProject> extractBlProjects(final ExportProjectServiceConfig config,
			final Set<org.brarimex.foundation.locale.Locale> targetLanguages,
			final ProcessMonitor monitor) {
		final MlProject mlProject = config.getMlProject();
		final List<BlProject> blProjectList = new ArrayList<BlProject>();

		monitor.setRemainingUnits(targetLanguages.size());
		for (final org.brarimex.foundation.locale.Locale l : targetLanguages) {
			blProjectList.add(mlProject.getBlProject(l));

			monitor.doneUnits(1);
		}
		return blProjectList;
	}

	private synchronized BrandingService getBrandingService() {
		return _brandingService;
	}

	private synchronized TranscheckService getTranscheckService() {
		return _transcheckService;
	}

	private synchronized void setBrandingService(final BrandingService service) {
		_brandingService = service;
	}

	/**
	 * Reuses editor options already on the exchanged project, or creates new ones, then copies
	 * eight display and feature settings from the shared-data item. That item must be present,
	 * since it is dereferenced without a check.
	 */
	private void setEditorOptions(final ExchangedProject exchangedProject, final MlProject mlProject) {
		final MlSharedDataConfigurationItem mlSharedDataConfigurationItem = mlProject
				.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
		EditorOptionsExchangeableItem editorOptions = exchangedProject.getEditorOptions();

		if (editorOptions == null) {
			editorOptions = new EditorOptionsExchangeableItem();
		}
		editorOptions.setDisableTranslationPreview(mlSharedDataConfigurationItem.isDisableTranslatedFileButtons());
		editorOptions.setHideSegmentHistory(mlSharedDataConfigurationItem.isFilterSegmentHistoryData());
		editorOptions.setHideTranslationNotes(mlSharedDataConfigurationItem.isHideNotesTable());
		editorOptions.setDisableMachineTransation(mlSharedDataConfigurationItem.isHideMachineTranslation());
		editorOptions.setHideMtScore(mlSharedDataConfigurationItem.isHideMtScore());
		editorOptions.setDisableLockSegment(mlSharedDataConfigurationItem.isDisableLockSegmentButton());
		editorOptions.setEnableQueryManagement(mlSharedDataConfigurationItem.isEnableQueryManagement());
		editorOptions.setNextGenConfigId(mlSharedDataConfigurationItem.getNextGenTranscheckConfigId());

		exchangedProject.setEditorOptions(editorOptions);
	}

	private synchronized void setTranscheckService(final TranscheckService transcheckService) {
		_transcheckService = transcheckService;
	}

	/**
	 * Injection entry point; the service is stored through the synchronized setter.
	 */
	@SuppressWarnings("unused")
	protected void addBrandingService(final BrandingService service) {
		setBrandingService(service);
	}

	@SuppressWarnings("unused")
	protected void addTranscheckService(final TranscheckService service) {
		setTranscheckService(service);
	}

	/**
	 * Clears the field only when the removed service equals the current one, so removing an older
	 * instance after a newer one was added keeps the newer service.
	 */
	@SuppressWarnings("unused")
	protected void removeBrandingService(final BrandingService service) {
		if (service.equals(getBrandingService())) {
			setBrandingService(null);
		}
	}

	/**
	 * Same rule for the transcheck service: only the currently held instance is cleared.
	 */
	@SuppressWarnings("unused")
	protected void removeTranscheckService(final TranscheckService service) {
		if (service.equals(getTranscheckService())) {
			setTranscheckService(null);
		}
	}
}
