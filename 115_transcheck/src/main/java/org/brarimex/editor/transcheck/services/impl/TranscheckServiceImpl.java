/*
 * Runs transcheck validations in two ways: on whole XLIFF files, writing a report and returning an
 * error count, or on a single segment, returning its errors. It also hands next-gen report work to
 * an injected orchestrator. Both check paths validate their inputs first. Each then builds a
 * TransCheckConfig by converting the configuration item and applying optional far-east diff
 * highlighting, the batch size, MT score hiding and the blacklist, glossary and spellcheck
 * providers. The branding service and orchestrator are set and cleared through the add/remove
 * methods under the instance lock. Report creation needs the branding service set, and the
 * next-gen methods need the orchestrator set.
 */
package org.brarimex.editor.transcheck.services.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.MonitoredProcessStatusListener;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.FeatureSwitch;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.concentric.services.CombinedReportOrchestrator;
import org.brarimex.editor.concentric.services.NextGenReportConfig;
import org.brarimex.editor.concentric.services.exception.CombinedReportOrchestratorException;
import org.brarimex.editor.concentric.services.exception.ConcentricApiException;
import org.brarimex.editor.concentric.services.exception.JobExecutionException;
import org.brarimex.editor.transcheck.converter.TranscheckConfigConverter;
import org.brarimex.editor.transcheck.services.TranscheckFilesServiceConfiguration;
import org.brarimex.editor.transcheck.services.TranscheckSegmentServiceConfiguration;
import org.brarimex.editor.transcheck.services.TranscheckService;
import org.brarimex.editor.transcheck.services.config.TranscheckConfiguration;
import org.brarimex.editor.transcheck.services.config.TranscheckRepositoriesHolder;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.CheckTXLF;
import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.brarimex.tm3.transcheck.TransCheckManager;
import org.brarimex.tm3.transcheck.XliffFileData;
import org.brarimex.tm3.transcheck.reports.AdaptiveTranscheckReportWriter;
import org.brarimex.tm3.transcheck.reports.TransCheckDiffHighlightOption;
import org.brarimex.tm3.transcheck.reports.TransCheckReportWriter;

public class TranscheckServiceImpl implements TranscheckService {
	/**
	 * Static, but every constructor call reassigns it, so all instances share the creator made by
	 * the most recently built instance.
	 */
	private static TransCheckManagerCreator _transCheckManagerCreator;

	private static final String CHECKING_FOR_TRANSCHECK_ERRORS = Messages.getString(
			"TranscheckServiceImpl.1"); //$NON-NLS-1$

	private BrandingService _brandingService;

	private CombinedReportOrchestrator _orchestrator;

	private static TransCheckManagerCreator getTransCheckManagerCreator() {
		return _transCheckManagerCreator;
	}

	public TranscheckServiceImpl() {
		_transCheckManagerCreator = new TransCheckManagerCreator();
	}

	@Override
	public int checkFiles(TranscheckFilesServiceConfiguration configuration) {
		// Throws IllegalArgumentException before any work if the item, repositories holder, report
		// path or XLIFF file list is missing.
		checkTranscheckFilesConfiguration(configuration);

		ProcessMonitor monitor = configuration.getMonitor();
		// A null monitor is replaced by a dummy, so the message call and the status listener below
		// never need null checks.
		if (monitor == null) {
			monitor = new DummyProcessMonitor();
		}
		monitor.message(CHECKING_FOR_TRANSCHECK_ERRORS);

		Locale sourceLocale = configuration.getSourceLocale();
		Locale targetLocale = configuration.getTargetLocale();

		TransCheckConfig config = createTranscheckConfig(configuration.getTranscheckItem(),
				configuration.getRepositoriesHolder(), configuration.isHideMtScore(), configuration.getSegmentBatchSize(),
				sourceLocale, targetLocale);

		CheckTXLF checker = new CheckTXLF(sourceLocale, targetLocale, config);
		checker.setListener(new MonitoredProcessStatusListener(monitor));

		// createReportWriter also requires a non-empty project name and both locales. A missing
		// title therefore fails here, after the config and checker have already been built.
		TransCheckReportWriter reportWriter = createReportWriter(configuration.getReportFilePath(),
				configuration.getProjectName(), sourceLocale, targetLocale);

		// Each supplied entry is rewrapped as an XliffFileData with the same document, path and
		// file name, which is the type the checker accepts.
		List<XliffFileData> filesData = new ArrayList<>();
		configuration.getXliffFilesData().forEach(xliffFileData -> filesData.add(
				new XliffFileData(xliffFileData.getDocument(), xliffFileData.getXliffFilePath(), xliffFileData.getFileName())));

		int transcheckErrorsCount = checker.transcheckFiles(filesData, FeatureSwitch.USE_SEGMENTS_HIDDEN, reportWriter);

		// Documents are disposed only after transcheckFiles returns normally; if it throws, this
		// line is not reached.
		filesData.forEach(fileData -> fileData.getDocument().dispose());

		return transcheckErrorsCount;
	}

	@Override
	public List<SegmentError> checkSegment(TranscheckSegmentServiceConfiguration configuration) {
		checkTranscheckSegmentConfiguration(configuration);

		// A single segment is checked as a batch of one.
		int segmentBatchSize = 1;
		Locale sourceLocale = configuration.getSegment().getSourceLocale();
		Locale targetLocale = configuration.getSegment().getTargetLocale();

		TransCheckConfig config = createTranscheckConfig(configuration.getTranscheckItem(),
				configuration.getRepositoriesHolder(), configuration.isHideMtScore(), segmentBatchSize, sourceLocale,
				targetLocale);
		// Source and target consistency checks are removed from the single-segment config, so they
		// never run on this path, whatever the configuration item enables.
		config.getValidationChecks().remove(ValidationCheckType.CHECKSOURCECONSISTENCY);
		config.getValidationChecks().remove(ValidationCheckType.CHECKTARGETCONSISTENCY);

		// Each call gets a fresh manager from the shared static creator.
		TransCheckManager transcheckManager = getTransCheckManagerCreator().createTransCheckManager();

		return transcheckManager.checkSegment(configuration.getSegment(), config);
	}

	@Override
	public TransCheckConfig convertTranscheckConfiguration(TranscheckConfigurationItem transcheckItem) {
		return convertTranscheckConfigurationInternal(transcheckItem);
	}

	@Override
	public TransCheckReportWriter createReportWriter(String reportPath, String reportTitle, Locale sourceLocale,
			Locale targetLocale) {
		// Throws before the writer is built if the path or title is empty or either locale is
		// null.
		checkReportParameters(reportPath, reportTitle, sourceLocale, targetLocale);

		TransCheckReportWriter reportWriter = new AdaptiveTranscheckReportWriter(reportPath, reportTitle, sourceLocale,
				targetLocale);

		// The signature combines the branding product name and version with the current time, so
		// the branding service must already be added when this runs.
		String signature = String.format(
				Messages.getString("TranscheckServiceImpl.0"), //$NON-NLS-1$
				getBrandingService().getAboutDialogProductName(), getBrandingService().getProductVersion(),
				new Date().toString());
		reportWriter.setApplicationSignature(signature);

		return reportWriter;
	}

	@Override
	public <T extends TranscheckTestProperties> boolean isTranscheckTestEnabled(
			TranscheckConfiguration config, Class<T> transcheckTestClass) {
		// A test counts as enabled only if its own properties say so and it is not in the
		// configuration's disabled list, which disableTranscheckTest adds to.
		TranscheckTestProperties transcheckProperties = config.getTranscheckItem().getTranscheckTestProperty(transcheckTestClass);

		return transcheckProperties.isEnabled() && !config.getDisableTranscheckTests().contains(transcheckTestClass);
	}

	private void checkReportParameters(String reportPath, String reportTitle, Locale sourceLocale, Locale targetLocale) {
		if (StringUtils.isEmpty(reportPath)) {
			throw new IllegalArgumentException("Report File Path must be specified");
		}
		if (StringUtils.isEmpty(reportTitle)) {
			throw new IllegalArgumentException("Report Title must be specified");
		}
		if (sourceLocale == null) {
			throw new IllegalArgumentException("Source Locale must be specified");
		}
		if (targetLocale == null) {
			throw new IllegalArgumentException("Target Locale must be specified");
		}
	}

	private void checkTranscheckFilesConfiguration(TranscheckFilesServiceConfiguration configuration) {
		if (configuration.getTranscheckItem() == null) {
			throw new IllegalArgumentException("Transcheck Item must be specififed");
		}
		TranscheckRepositoriesHolder repositoriesHolder = configuration.getRepositoriesHolder();
		if (repositoriesHolder == null) {
			throw new IllegalArgumentException("Repository Holder must be specififed");
		}
		if (StringUtils.isEmpty(configuration.getReportFilePath())) {
			throw new IllegalArgumentException("Report File Path must be specified");
		}
		if (CollectionUtils.isEmpty(configuration.getXliffFilesData())) {
			throw new IllegalArgumentException("Paths to txlf files must be specififed");
		}
	}

	private void checkTranscheckSegmentConfiguration(TranscheckSegmentServiceConfiguration configuration) {
		if (configuration.getSegment() == null) {
			throw new IllegalArgumentException("segment must be specified");
		}
		if (configuration.getTranscheckItem() == null) {
			throw new IllegalArgumentException("Transcheck Item must be specififed");
		}
		TranscheckRepositoriesHolder repositoriesHolder = configuration.getRepositoriesHolder();
		if (repositoriesHolder == null) {
			throw new IllegalArgumentException("Repository Holder must be specififed");
		}
		if (repositoriesHolder.getBlacklistRepositoryHolder() == null) {
			throw new IllegalArgumentException("Blacklist Repository Holder must be specififed");
		}
		if (repositoriesHolder.getGlossaryRepositoryHolder() == null) {
			throw new IllegalArgumentException("Glossary Repository Holder must be specififed");
		}
		if (repositoriesHolder.getSpellcheckRepositoryHolder() == null) {
			throw new IllegalArgumentException("Spellcheck Repository Holder must be specififed");
		}
	}

	/**
	 * Starts from a new config with every validation check cleared, so only the checks the
	 * converter sets from the item are active.
	 */
	private TransCheckConfig convertTranscheckConfigurationInternal(TranscheckConfigurationItem transcheckItem) {
		TransCheckConfig transcheckConfig = new TransCheckConfig();
		transcheckConfig.getValidationChecks().clear();

		TranscheckConfigConverter converter = new TranscheckConfigConverter();
		converter.updateConfig(transcheckItem, transcheckConfig);
		return transcheckConfig;
	}

	private TransCheckConfig createTranscheckConfig(TranscheckConfigurationItem transcheckItem,
			TranscheckRepositoriesHolder repositoriesHolder, boolean hideMtScore,
			int segmentBatchSize,
			Locale sourceLocale, Locale targetLocale) {
		TransCheckConfig transcheckConfig = convertTranscheckConfigurationInternal(transcheckItem);

		// Character-based diff highlighting is applied to the five edited and consistency checks
		// only when the development switch is on and either locale is far-east. Otherwise the
		// converter's highlight settings stay.
		if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2 && (sourceLocale.isFarEast() || targetLocale.isFarEast())) {
			transcheckConfig.setEditedExactCheckDiffHighlight(TransCheckDiffHighlightOption.CHARACTER_BASED);
			transcheckConfig.setEditedContextCheckDiffHighlight(TransCheckDiffHighlightOption.CHARACTER_BASED);
			transcheckConfig.setEditedSourceCheckDiffHighlight(TransCheckDiffHighlightOption.CHARACTER_BASED);

			transcheckConfig.setSourceConsistencyCheckDiffHighlight(TransCheckDiffHighlightOption.CHARACTER_BASED);
			transcheckConfig.setTargetConsistencyCheckDiffHighlight(TransCheckDiffHighlightOption.CHARACTER_BASED);
		}

		transcheckConfig.setSegmentBatchSize(segmentBatchSize);

		transcheckConfig.setHideMachineTranslationScore(hideMtScore);

		// Each provider is null when its holder is absent. The files path allows this because it
		// requires only the repositories holder itself, while the segment path requires all three
		// holders.
		transcheckConfig.setBlacklistProvider(
				repositoriesHolder.getBlacklistRepositoryHolder() == null ? null
						: repositoriesHolder.getBlacklistRepositoryHolder().getRepositoriesProvider());
		transcheckConfig.setGlossaryProvider(repositoriesHolder
				.getGlossaryRepositoryHolder() == null ? null
						: repositoriesHolder.getGlossaryRepositoryHolder().getRepositoriesProvider());
		transcheckConfig.setSpellcheckProvider(repositoriesHolder
				.getSpellcheckRepositoryHolder() == null ? null
						: repositoriesHolder.getSpellcheckRepositoryHolder().getRepositoriesProvider());

		return transcheckConfig;
	}

	/**
	 * These accessors share the instance lock, so the service add/remove methods and the readers
	 * below see a consistent reference.
	 */
	private synchronized BrandingService getBrandingService() {
		return _brandingService;
	}

	private synchronized CombinedReportOrchestrator getOrchestrator() {
		return _orchestrator;
	}

	private synchronized void setBrandingService(BrandingService brandingService) {
		_brandingService = brandingService;
	}

	private synchronized void setOrchestrator(CombinedReportOrchestrator orchestrator) {
		_orchestrator = orchestrator;
	}

	protected void addBrandingService(BrandingService service) {
		setBrandingService(service);
	}

	protected void addOrchestrator(CombinedReportOrchestrator service) {
		setOrchestrator(service);
	}

	/**
	 * Clears the field only when the removed service equals the current one, so removing an older
	 * service does not drop a newer one that replaced it.
	 */
	protected void removeBrandingService(BrandingService service) {
		if (service.equals(getBrandingService())) {
			setBrandingService(null);
		}
	}

	protected void removeOrchestrator(CombinedReportOrchestrator service) {
		if (service.equals(getOrchestrator())) {
			setOrchestrator(null);
		}
	}

	/**
	 * Wraps the arguments in a NextGenReportConfig and delegates to the orchestrator, which must
	 * already be added.
	 */
	@Override
	public String runNextGenTranscheck(List<File> xliffFiles, List<String> terminologyUrls, int nextGenConfigId,
			ProcessMonitor monitor) throws ConcentricApiException {
		NextGenReportConfig orchestratorConfig = new NextGenReportConfig(
				xliffFiles, terminologyUrls, nextGenConfigId, monitor);

		return getOrchestrator().runNextGenTranscheck(orchestratorConfig);
	}

	@Override
	public File generateCombinedReportFromNxgReportId(String nxgReportId,
			File legacyReportFile, ProcessMonitor monitor) throws CombinedReportOrchestratorException, JobExecutionException, TimeoutException {
		return getOrchestrator().generateCombinedReportFromNxgReportId(nxgReportId, legacyReportFile, monitor);
	}

	@Override
	public boolean isNextGenReportEnabled() {
		return getOrchestrator().isNextGenReportEnabled();
	}
}
