/*
 * Runs an analysis over a list of bilingual documents in up to two passes: first segmentation and
 * word counting, then leveraging, which fills targets from translation memories and optionally
 * machine translation. Afterwards it post-processes the files and writes an optional .rep file and
 * report files from the leveraging statistics. leverage waits for the background Solr setup
 * started by activate and validates the request. It then splits the caller's monitor into
 * sub-monitors and passes the same file lists and XliffFilesInfo through both passes. Each pass
 * builds its own Commons Configuration, analyzer components and AnalyzerConfiguration, then runs a
 * DocumentGroupAnalyzer under the Solr class loader.
 */
package org.brarimex.editor.project.analyzer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FileUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.thread.load.ActivationSynchronizer;
import org.brarimex.editor.commons.utils.ClassLoaderReplacer;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.mastersettings.constants.SolrConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.project.analyzer.services.AnalyzerErrorReport;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeverageService;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeveragerServiceConfiguration;
import org.brarimex.editor.project.analyzer.services.AnalyzerServiceException;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.editor.tm.services.AutoCorrectorConfigurationItem;
import org.brarimex.editor.tm.services.LeverageOptions;
import org.brarimex.editor.tm.services.PenalizerConfigurationItem;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.penalizer.PenalizerAttributes;
import org.brarimex.editor.xliff.project.config.SegmentationConfigurationItem;
import org.brarimex.editor.xliff.project.config.SegmentationConfigurationPreparator;
import org.brarimex.editor.xliff.services.WordCounterProviderService;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.foundation3.xliff.XliffLocker;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.analyzer.AnalysisFileInfo;
import org.brarimex.tm3.analyzer.AnalyzerComponent;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.analyzer.DocumentGroupAnalyzer;
import org.brarimex.tm3.analyzer.DocumentIterator;
import org.brarimex.tm3.analyzer.InitializeException;
import org.brarimex.tm3.analyzer.XliffParagraphWriter;
import org.brarimex.tm3.analyzer.impl.DocumentIteratorImpl;
import org.brarimex.tm3.analyzer.impl.NullXliffParagraphWriter;
import org.brarimex.tm3.analyzer.impl.SameFileParagraphWriter;
import org.brarimex.tm3.api.PenalizerAttributeConfiguration;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;
import org.brarimex.tm3.leverager.LeveragerAnalyzerComponent;
import org.brarimex.tm3.segmenter.Segmenter;
import org.brarimex.tm3.segmenter.SegmenterAnalyzerComponent;
import org.brarimex.tm3.segmenter.SegmenterFactory;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.brarimex.tm3.statistics.StatisticsImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collaborating services arrive through the add/remove methods, and activate must have been called
 * before leverage can get past its initial wait.
 */
public class AnalyzerLeverageServiceImpl extends AnalyzerCommon implements AnalyzerLeverageService {

    /**
     * Separator used to join the primary and secondary TM lists into single configuration values.
     */
    private static final String COMMA = ","; //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(AnalyzerLeverageServiceImpl.class);

    /**
     * Resolved once when the class loads. Used as the user-facing message when an analysis pass
     * fails with a RuntimeException.
     */
    protected static final String PROBLEM_DURING_ANALYZE_VIWABLE = Messages
            .getString("AnalyzerLeverageServiceImpl." + "5"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Name of the sub-folder passed to the temp resources provider when copying input files for
     * analysis.
     */
    protected static final String TEMP_FOLDER_NAME_FOR_ANALYZE_FILE = "analyzeFile"; //$NON-NLS-1$

    /**
     * User-facing message used when the analyzer throws InitializeException in either pass.
     */
    protected static final String TM_UNAVAILABLE_VIEWABLE = Messages.getString("AnalyzerLeverageServiceImpl." + "6");

    /**
     * Shared between the activation thread and every leverage call. initializeSolrConfigurator
     * counts it down once, and leverage awaits it before doing any work.
     */
    private ActivationSynchronizer _activationSynchronizer = new ActivationSynchronizer();

    private AppResourcesService _appResourcesService;

    private BrandingService _brandingService;

    private MasterSettingsService _masterSettingsService;

    /**
     * Created once per instance and reused by every call to provideSegmenter.
     */
    private final SegmentationConfigurationPreparator _segmentationPreparator = new SegmentationConfigurationPreparator();

    private WordCounterProviderService _wordCounterProvider;

    @Override
    public AnalyzerErrorReport leverage(AnalyzerLeveragerServiceConfiguration serviceConfiguration)
            throws AnalyzerServiceException {
        // Must come first, so the Solr configuration done in initializeSolrConfigurator has
        // finished before any analyzer runs.
        getActivationSynchronizer().await();
        // Besides rejecting bad input, this may overwrite the locales and installs a monitor when
        // none was given, so the getMonitor call below is not null.
        checkAndCorrectConfiguration(serviceConfiguration);

        // The organizer records which of the two passes will run.
        AnalyzerIterationOrganizer iterationOrganizer = provideAnalyzeIterationOrganizer(serviceConfiguration);

        // Both passes share the progress bar: 40 percent each when both run, 80 percent for a
        // single pass, plus 10 for the .rep file and 10 for reports. For example, segmenting plus
        // leveraging gives 40 + 40 + 10 + 10 = 100.
        int submonitorPercentage = iterationOrganizer.doBothIterations() ? 40 : 80;
        ProcessMonitor analyzingMonitor = serviceConfiguration.getMonitor();
        // A skipped pass gets no sub-monitor, so this stays null and the matching pass block below
        // is skipped.
        ProcessMonitor segmentationMonitor = iterationOrganizer.doFirstIteration()
                ? analyzingMonitor.getSubMonitor(submonitorPercentage) : null;
        ProcessMonitor leveragingMonitor = iterationOrganizer.doSecondIteration()
                ? analyzingMonitor.getSubMonitor(submonitorPercentage) : null;
        ProcessMonitor saveRepMonitor = analyzingMonitor.getSubMonitor(10);
        ProcessMonitor createReportMonitor = analyzingMonitor.getSubMonitor(10);

        // Created even when segmentation is skipped, because its error list is always read for the
        // final service report.
        AdaptedAnalyzerNotificationCallback segmentationNotification = new AdaptedAnalyzerNotificationCallback(
                segmentationMonitor);

        // The message text comes from the bundle under this key.
        analyzingMonitor.started(Messages.getString("AnalyzerLeverageServiceImpl." + "0"));
        analyzingMonitor.donePerc(1);

        XliffFilesInfo filesInfo = new XliffFilesInfo();

        // Basic information about files
        List<String> realFileList = prepareRealInputFiles(serviceConfiguration, filesInfo);
        // Returns a list in the same order and of the same size as realFileList: either that same
        // list or temporary copies. The index-based pairing below depends on this.
        List<String> filesForUse = prepareFilesForUse(serviceConfiguration, realFileList);

        // Maps each path the analyzer actually reads back to its original document path. When temp
        // files are off, both lists are the same, so each path maps to itself. fixFileList uses
        // this to rename per-document statistics.
        Map<String, String> realPathPerUsedFilePath = new HashMap<>();
        for (int i = 0; i < realFileList.size(); i++) {
            realPathPerUsedFilePath.put(filesForUse.get(i), realFileList.get(i));
        }

        // First iteration segmenting and word counting
        List<String> processedFiles = filesForUse;

        // The monitor check repeats the iteration flag, since the monitor is only non-null when
        // that pass runs.
        if (iterationOrganizer.doFirstIteration() && (segmentationMonitor != null)) {
            segmentationMonitor.donePerc(1);
            processedFiles = processSegmentationAndWordcounting(segmentationNotification, serviceConfiguration,
                                                                filesInfo, realFileList, filesForUse);
            segmentationMonitor.finished();
        }

        // Second iteration - leveraging

        AdaptedAnalyzerNotificationCallback leveragingNotification = new AdaptedAnalyzerNotificationCallback(
                leveragingMonitor);
        // Stays null when leveraging is skipped. fixFileList ignores null, and the .rep and report
        // writers then get a single empty batch entry.
        StatisticsImpl levarageStatistics = null;

        if (iterationOrganizer.doSecondIteration() && (leveragingMonitor != null)) {
            Configuration leverageConfiguration = createConfiguration(serviceConfiguration);
            // Only the leveraging statistics are kept in this method, and they feed
            // post-processing, the .rep file and the reports.
            levarageStatistics = new StatisticsImpl(leverageConfiguration, Integer.MAX_VALUE);

            leveragingMonitor.donePerc(1);
            // processLeveraging returns realFileList. After this pass, post-processing therefore
            // edits the original files rather than any temp copies.
            processedFiles = processLeveraging(serviceConfiguration, leveragingNotification, leverageConfiguration,
                                               levarageStatistics, filesInfo, realFileList, processedFiles);
            leveragingMonitor.finished();
        }

        // Fix saved files (set flags for XLIFF), replace file paths, set source
        // locale
        postProcessForInputFiles(serviceConfiguration, processedFiles);
        // Rewrites statistics document names from the analyzed paths to the original ones and
        // stamps the source locale.
        fixFileList(levarageStatistics, serviceConfiguration, realPathPerUsedFilePath);

        // Checked after post-processing and before any output, so a cancelled run writes no .rep
        // or report files.
        if (analyzingMonitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        // Save .rep and report files
        if (serviceConfiguration.isSaveRepFile()) {
            saveRep(serviceConfiguration, levarageStatistics, saveRepMonitor);
        }
        // Finished even when no .rep file is written, so the overall progress still advances by
        // its 10 percent share.
        saveRepMonitor.finished();

        Map<ReportFileType, String> reportFileMap = serviceConfiguration.getReportFileMap();

        if (!reportFileMap.isEmpty()) {
            // Each entry in the map yields one report of that type at its mapped output path.
            createReport(reportFileMap, levarageStatistics, createReportMonitor,
                         serviceConfiguration.isIncludeInternalMatchesAsTmMatches(),
                         serviceConfiguration.isWordPercentages());
        }
        createReportMonitor.finished();
        analyzingMonitor.finished();

        // Combines the error lists gathered by the two notification callbacks. A skipped pass
        // still contributes its callback's list.
        return createServiceReport(segmentationNotification.getErrors(), leveragingNotification.getErrors());
    }

    /**
     * Builds the list the report writers expect. The first entry is a fresh DocumentStatistics
     * holding the batch totals, and it is followed by every per-document entry. With null
     * statistics, the list holds only one empty entry.
     */
    private List<DocumentStatistics> addBatchStatisticsToDocumentStatistics(StatisticsImpl leveragingStatistics) {
        List<DocumentStatistics> result = new ArrayList<>();
        DocumentStatistics segmentationBatchDocumentStatistics = new DocumentStatistics(new BaseConfiguration());
        try {
            if (leveragingStatistics != null) {
                // BeanUtils.copyProperties copies from the second argument into the first, so the
                // batch totals are copied into the new holder. Reflection failures are wrapped in
                // AnalyzerServiceException.
                BeanUtils.copyProperties(segmentationBatchDocumentStatistics,
                                         leveragingStatistics.getBatchStatistics());
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new AnalyzerServiceException("Error occured during report creation.", e);
        }
        result.add(segmentationBatchDocumentStatistics);
        if (leveragingStatistics != null) {
            result.addAll(leveragingStatistics.getDocumentsStatistics());
        }
        return result;
    }

    /**
     * Reads the TM options item from the project or default holder and writes the tokenization
     * settings plus four token-related keys into config. There is no null check, so the holder
     * must contain a TmOptionsConfigurationItem. Both passes call this.
     */
    private void addTokenizationConfiguration(Configuration config, AnalyzerLeveragerServiceConfiguration serviceConfig) {
        ConfigurationItemHolder itemHolder = provideItemHolder(serviceConfig);
        final TmOptionsConfigurationItem tmOptionsConfigurationItem = itemHolder
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
        LeverageOptions leverageOptions = tmOptionsConfigurationItem.getLeverageOptions();
        // The parser writes the tokenization configuration into the same Configuration object that
        // the analyzer later reads.
        org.brarimex.configuration.tokenization.TokenizationConfigurationParser.persist(config,
                                                                                     leverageOptions.getTokenizationConfiguration());
        config.setProperty("wordcounter.token", leverageOptions.getCountableTokens());
        config.setProperty("analyzer.tm.leverage.token.minscore", leverageOptions.getLeverageTokenMinScore());
        config.setProperty("analyzer.tm.leverage.token", leverageOptions.isDoLeverageToken());
        config.setProperty("analyzer.tm.leverage.token.copysource", leverageOptions.getCopySourceTokens());
    }

    /**
     * Checks run in this order: documents present, locales resolved, at least one task requested,
     * then a default monitor. An empty document list passes, and the passes then run over zero
     * files.
     */
    private void checkAndCorrectConfiguration(AnalyzerLeveragerServiceConfiguration config) {
        if (config.getDocuments() == null) {
            throw new AnalyzerServiceException("No files specified");
        }
        checkAndUpdateConfigurationLocales(config);

        // Requires at least one of segmenting, word counting or leveraging. Otherwise neither pass
        // would run and the call would only produce empty output.
        if (!config.isSegmenting() && !config.isWordcounting() && !config.isLeveraging()) {
            throw new AnalyzerServiceException("Nothing to do");
        }
        if (config.getMonitor() == null) {
            // DummyProcessMonitor fills in when the caller gives no monitor, so leverage can
            // always split sub-monitors from it.
            config.setMonitor(new DummyProcessMonitor());
        }
    }

    /**
     * If BL project is specified, the source and target locales might be get from it, or it should be checked that both
     * locale are set
     */
    private void checkAndUpdateConfigurationLocales(AnalyzerLeveragerServiceConfiguration config) {
        // When a project is set, its languages replace any locales already in the configuration.
        // Without a project, both locales must have been supplied by the caller.
        BlProject blProject = config.getBlProject();
        if (blProject != null) {
            config.setSource(blProject.getSourceLanguage());
            config.setTarget(blProject.getTargetLanguage());
        } else if ((config.getSource() == null) || (config.getTarget() == null)) {
            throw new AnalyzerServiceException("Locales not specified");
        }
    }

    /**
     * Wraps each path in an AnalysisFileInfo whose four getters all return that same path. The
     * list order matches filePaths.
     */
    private List<AnalysisFileInfo> createAnalysisFileInfos(List<String> filePaths) {

        List<AnalysisFileInfo> analysisFileInfos = new ArrayList<>();

        for (int i = 0; i < filePaths.size(); i++) {

            // Use only one value from the list for each file
            final String filePath = filePaths.get(i);
            analysisFileInfos.add(new AnalysisFileInfo() {

                @Override
                public String getCleanupLeveragePathToTxlfFile() {
                    return filePath;
                }

                @Override
                public String getPathToFile() {
                    return filePath;
                }

                @Override
                public String getSortFilename() {
                    return filePath;
                }

                @Override
                public String getTxlfFilename() {
                    return filePath;
                }
            });
        }

        return analysisFileInfos;
    }

    /**
     * Combines the pass-specific properties and component ids with the request's source and target
     * locales. AnalyzerUtils then adds connection information before the configuration is handed
     * to the analyzer.
     */
    private AnalyzerConfiguration createAnalyzerConfiguration(AnalyzerLeveragerServiceConfiguration serviceConfiguration,
            Configuration configuration, String[] componentIds) {
        AnalyzerConfiguration analyzerConfiguration = new AnalyzerConfiguration();
        analyzerConfiguration.setConfiguration(configuration);
        analyzerConfiguration.setComponents(componentIds);
        analyzerConfiguration.setSourceLocale(serviceConfiguration.getSource());
        analyzerConfiguration.setTargetLocale(serviceConfiguration.getTarget());

        AnalyzerUtils.addConnectionInfos(analyzerConfiguration);
        return analyzerConfiguration;
    }

    /**
     * Builds the leveraging pass configuration. When leveraging is off, it returns an empty
     * BaseConfiguration. Some keys use addProperty and others use setProperty. On this fresh
     * object both create a single value, because no key is written twice.
     */
    private Configuration createConfiguration(AnalyzerLeveragerServiceConfiguration serviceConfig) {
        Configuration config = new BaseConfiguration();
        if (serviceConfig.isLeveraging()) {
            // TMs
            String tms = StringUtils.join(serviceConfig.getTms(), COMMA);
            config.setProperty("tm.loginurl", tms);

            // Secondary TMs
            String secondaryTms = StringUtils.join(serviceConfig.getSecondaryTms(), COMMA);
            config.setProperty("tm.secondarytm.loginurls", secondaryTms);

            // Clear-existing-target mode turns off every propagation flag and leaves the MT
            // provider unset and MT population off.
            if (serviceConfig.isPropagateClearExistingTarget()) {
                config.setProperty("analyzer.tm.leverage.keeporiginaltargetifnotmmatch", Boolean.FALSE);
                config.setProperty("analyzer.tm.leverage.propagateunleveraged", Boolean.FALSE);
                config.setProperty("analyzer.tm.leverage.propagateunleveragedtags", Boolean.FALSE);
                config.setProperty("analyzer.tm.leverage.propagateunleveragednumbers", Boolean.FALSE);

                // Don't switch on external MT
                config.addProperty("mt.providerObject", null);
                config.addProperty("mt.loginurl", null);
                config.addProperty("analyzer.tm.leverage.populatefrommt", Boolean.FALSE);
            } else {
                // Maintain mode takes the propagation flags from the request. The only exception
                // is numbers, which are forced on below.
                config.setProperty("analyzer.tm.leverage.keeporiginaltargetifnotmmatch",
                                   serviceConfig.isPropagateMaintainExistingTarget());
                config.setProperty("analyzer.tm.leverage.propagateunleveraged",
                                   serviceConfig.isPropagateUnleveraged());
                config.setProperty("analyzer.tm.leverage.propagateunleveragedtags",
                                   serviceConfig.isPropagateUnleveragedTags());
                // NEVER clear target numbers
                config.setProperty("analyzer.tm.leverage.propagateunleveragednumbers", Boolean.TRUE);

                TmRepositoriesProvider primaryMtRepositoryProvider = serviceConfig.getPrimaryMtRepositoryProvider();
                // With an MT provider present, MtUrlPreparator supplies the map whose named
                // entries fill the MT URL, custom URL, JSON key and header properties.
                if (serviceConfig.getPrimaryMtRepositoryProvider() != null) {
                    config.addProperty("mt.providerObject", primaryMtRepositoryProvider);
                    Map<String, Object> mtUrls = prepareMtLoginUrls(primaryMtRepositoryProvider);
                    config.addProperty("mt.loginurl", mtUrls.get("supportedMtUrls"));
                    config.addProperty("mt.customurl", mtUrls.get("customMtUrl"));
                    config.addProperty("mt.custom.json.key", mtUrls.get("customMtJson"));
                    config.addProperty("analyzer.tm.leverage.populatefrommt", Boolean.TRUE);
                    config.addProperty("mt.custom.header", mtUrls.get("customMtHeaders"));
                } else {
                    config.addProperty("mt.providerObject", null);
                    // With no MT provider, the login URL list is empty rather than null, and MT
                    // population is off.
                    config.addProperty("mt.loginurl", Collections.emptyList());
                    config.addProperty("analyzer.tm.leverage.populatefrommt", Boolean.FALSE);
                }
            }
            // The word counter provider writes its settings into config from the source locale,
            // the whitespace option and the project word count configuration.
            getWordCounterProvider().prepareWordCounterConfiguration(serviceConfig.getSource(),
                                                                     serviceConfig.isIncludeWhitespacesInTotalCharacterCount(),
                                                                     provideWordCountConfiguration(serviceConfig),
                                                                     config);
            addTokenizationConfiguration(config, serviceConfig);
            // Fuzzy repetition min score
            if (serviceConfig.isCalculateInternalFuzzies()) {
                config.setProperty("analyzer.tm.leverage.fuzzyrepminscore", serviceConfig.getFuzzyRepetitionMinScore());
            }
            // New leverage configuration flag
            config.addProperty("tm.attributes.new", serviceConfig.isNewLeverageConfiguration());
            // Leveraging options specific for TMs
            config.setProperty("analyzer.tm.leverage.minscore", serviceConfig.getLeverageMinScore());
            config.setProperty("analyzer.tm.leverage", serviceConfig.isPretranslate());
            config.setProperty("analyzer.tm.leverage.lockexactmatches", serviceConfig.isLockLeveragedExactMatches());
            config.setProperty("analyzer.tm.leverage.lockincontextmatches",
                               serviceConfig.isLockLeveragedContextMatches());
            config.setProperty("analyzer.tm.leverage.ignorelockedsegments", serviceConfig.isIgnoreLocked());
            config.setProperty("analyzer.tm.leverage.ignoretranslated", serviceConfig.isIgnoreTranslated());
            config.setProperty("analyzer.tm.leverage.ignoretranslatedexacts", serviceConfig.isIgnoreTranslatedExacts());
            config.setProperty("tm.source.read.locale.acceptance", serviceConfig.getSourceReadLocaleAcceptance());
            config.setProperty("tm.target.read.locale.acceptance", serviceConfig.getTargetReadLocaleAcceptance());

            // Ignore target qualifiers
            List<String> ignoredStateQualifiers = prepareIgnoredStateQualifierValues(serviceConfig.getIgnoreStateQualifiers());
            // An empty string is stored instead of an empty list when no qualifiers are ignored.
            config.setProperty("analyzer.tm.leverage.ignorestatequalifier",
                               ignoredStateQualifiers.isEmpty() ? "" : ignoredStateQualifiers);

            // Penalizer options for TMs and Autocorrect if necessary
            updateConfigurationWithPenalyzerOptions(serviceConfig, config);

            // User agent
            config.setProperty("tm.user.agent", getBrandingService().getUserAgentInfo());
            // GLTM searching
            config.addProperty("tm.glserver.softid", "Wordfast Pro"); //$NON-NLS-N$
            // Encryption flag and search depth for the GLTM server search are taken from the
            // request.
            config.addProperty("tm.glserver.encrypt.connection", serviceConfig.isEncryptConnection());
            config.addProperty("tm.glserver.searchdepth", serviceConfig.getGltmSearchDepth());

            config.setProperty("analyzer.tm.leverage.settranslatedstate.exactmatch",
                               serviceConfig.isMarkExactMatchesAsTranslated());
            config.setProperty("analyzer.tm.leverage.settranslatedstate.contextmatch",
                               serviceConfig.isMarkContextMatchesAsTranslated());

            // Both CRC options are copied from the request unchanged.
            config.setProperty("analyze.tm.leverage.readCRCs", serviceConfig.isReadCRCs());
            config.setProperty("analyze.tm.leverage.readCRCsExceptions", serviceConfig.getReadCRCsExceptions());
        }

        return config;
    }

    /**
     * Returns a one-slot id array. When leveraging, the leverager component is added to components
     * and its id is put in slot 0. processLeveraging only runs when leveraging is on, so the slot
     * is filled there.
     */
    private String[] createLevComponents(AnalyzerLeveragerServiceConfiguration serviceConfig,
            List<AnalyzerComponent> components, XliffFilesInfo filesInfo) {

        String[] componentIds = new String[1];

        if (serviceConfig.isLeveraging()) {
            AnalyzerComponent leveragerComponent = new LeveragerAnalyzerComponent();
            // The component is told the paragraph total summed in prepareRealInputFiles.
            leveragerComponent.setTotalParagraphCount(filesInfo.paragraphCount);
            components.add(leveragerComponent);
            componentIds[0] = "leverager";
        }

        return componentIds;
    }

    /**
     * isUpdateTxlf selects the writer. SameFileParagraphWriter is used when the documents
     * themselves should be updated, and NullXliffParagraphWriter otherwise.
     */
    private XliffParagraphWriter createParagraphWriter(AnalyzerLeveragerServiceConfiguration serviceConfiguration) {
        XliffParagraphWriter paragraphWriter;

        if (serviceConfiguration.isUpdateTxlf()) {
            paragraphWriter = new SameFileParagraphWriter();
        } else {
            paragraphWriter = new NullXliffParagraphWriter();
        }

        return paragraphWriter;
    }

    /**
     * Writes one analysis report per map entry and advances the monitor by one unit each. For
     * example, three entries set three remaining units.
     */
    private void createReport(Map<ReportFileType, String> reportFileMap, StatisticsImpl leveragingStatistics,
            ProcessMonitor monitor, boolean includeInternalMatchesAsTmMatches, boolean wordPercentages) {
        monitor.message(Messages.getString("AnalyzerLeverageServiceImpl." + "2"));
        monitor.setRemainingUnits(reportFileMap.size());
        for (Map.Entry<ReportFileType, String> singleReport : reportFileMap.entrySet()) {
            ReportFileType reportType = singleReport.getKey();
            String outputPath = singleReport.getValue();
            // Rebuilt for each report, so each report writer gets its own list and batch holder.
            List<DocumentStatistics> statisticHolderList = addBatchStatisticsToDocumentStatistics(leveragingStatistics);
            getReportService().createAnalyzeReport(statisticHolderList, outputPath, reportType,
                                                   includeInternalMatchesAsTmMatches, wordPercentages);

            monitor.doneUnits(1);
        }
        monitor.finished();
    }

    /**
     * Fills a two-slot id array in the same order that components are added, with segmenter first.
     * Both tasks give segmenter then wordcounter. Only word counting gives wordcounter in slot 0
     * and leaves slot 1 null.
     */
    private String[] createSegWordCountComponents(AnalyzerLeveragerServiceConfiguration serviceConfig,
            List<AnalyzerComponent> components, XliffFilesInfo filesInfo, Configuration configuration) {

        String[] componentIds = new String[2];

        int index = 0;

        if (serviceConfig.isSegmenting()) {
            // provideSegmenter throws AnalyzerServiceException if the project has no segmentation
            // item.
            AnalyzerComponent segmenterComponent = new SegmenterAnalyzerComponent(provideSegmenter(serviceConfig));
            segmenterComponent.setTotalParagraphCount(filesInfo.paragraphCount);
            components.add(segmenterComponent);
            componentIds[index++] = "segmenter";
        }

        if (serviceConfig.isWordcounting()) {
            // Word counting reuses the pass configuration, which already holds the tokenization
            // keys.
            AnalyzerComponent wordcounterComponent = getWordCounterProvider().provideWordCounterComponent(serviceConfig.getSource(),
                                                                                                          serviceConfig.isIncludeWhitespacesInTotalCharacterCount(),
                                                                                                          provideWordCountConfiguration(serviceConfig),
                                                                                                          configuration);
            wordcounterComponent.setTotalParagraphCount(filesInfo.paragraphCount);
            components.add(wordcounterComponent);
            componentIds[index] = "wordcounter";
        }

        return componentIds;
    }

    /**
     * Renames each per-document statistics entry from the analyzed path to the original path,
     * using the map built in leverage. A name missing from the map becomes null. The source locale
     * is set on each entry and on the batch totals.
     */
    private void fixFileList(StatisticsImpl statistics, AnalyzerLeveragerServiceConfiguration serviceConfiguration,
            Map<String, String> realPathPerUsedFilePath) {
        if (statistics != null) {
            for (Iterator<DocumentStatistics> documentsStatisticsIterator = statistics.getDocumentsStatistics()
                    .iterator(); documentsStatisticsIterator.hasNext();) {
                DocumentStatistics documentStatistics = documentsStatisticsIterator.next();
                String sourceXliffAbsolutePath = realPathPerUsedFilePath.get(documentStatistics.getDocumentName());
                documentStatistics.setDocumentName(sourceXliffAbsolutePath);
                documentStatistics.getLeveragingInfo().setSourceLocale(serviceConfiguration.getSource());
            }

            statistics.getBatchStatistics().getLeveragingInfo().setSourceLocale(serviceConfiguration.getSource());
        }
    }

    private ActivationSynchronizer getActivationSynchronizer() {
        return _activationSynchronizer;
    }

    /**
     * Synchronized accessors pair with the synchronized setters, because services can be bound or
     * unbound on another thread while analysis runs.
     */
    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private BrandingService getBrandingService() {
        return _brandingService;
    }

    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    private SegmentationConfigurationPreparator getSegmentationPreparator() {
        return _segmentationPreparator;
    }

    private synchronized WordCounterProviderService getWordCounterProvider() {
        return _wordCounterProvider;
    }

    /**
     * Runs on the thread started by activate. It creates a temp TM directory and configures Solr
     * with the glossary batch-search timeout from master settings. Any Exception is logged rather
     * than thrown, so the countDown below is still reached after a failed setup.
     */
    private void initializeSolrConfigurator() {
        try {
            File tmTempDir = getAppResourcesService().getTempResourcesProvider().createTempTmDir();
            Integer batchSocketTimeout = getMasterSettingsService().getConfiguration(SolrConfig.GLOSSARY_BATCH_SEARCH_TIMEOUT_PROPERTY);
            SolrConfigurator.configureSolr(batchSocketTimeout, tmTempDir.getAbsolutePath());
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        // This releases the wait at the start of leverage.
        getActivationSynchronizer().countDown();
    }

    /**
     * Opens each file and applies the requested edits: locking golden matches, blocking merges and
     * blocking source edits. A file is saved only when at least one flag is set. The document is
     * disposed in the finally block, even when the save throws.
     */
    private void postProcessForInputFiles(AnalyzerLeveragerServiceConfiguration serviceConfiguration,
            List<String> fileList) {
        fileList.forEach(filePath -> {
            XliffDocument openedXliffDocument = new XliffDocument(new File(filePath));
            try {
                boolean save = false;

                if (serviceConfiguration.isLockGoldenMatchesFromEditing()) {
                    XliffLocker locker = new XliffLocker();
                    locker.lockOrUnlock(openedXliffDocument, false, false);
                    save = true;
                }

                if (serviceConfiguration.isBlockMergingSegments()) {
                    openedXliffDocument.setCanMerge(false);
                    save = true;
                }

                if (serviceConfiguration.isBlockEditingSource()) {
                    openedXliffDocument.setCanEditSource(false);
                    save = true;
                }

                if (save) {
                    openedXliffDocument.save();
                }
            } finally {
                openedXliffDocument.dispose();
            }
        });
    }

    /**
     * Returns realFileList unchanged unless temp files are requested. In that case, every original
     * is copied and the copies are analyzed instead.
     */
    private List<String> prepareFilesForUse(AnalyzerLeveragerServiceConfiguration serviceConfiguration,
            List<String> realFileList) {
        List<String> filesForUse = realFileList;
        if (serviceConfiguration.isUseTempFiles()) {
            List<Bilingment> documentList = serviceConfiguration.getDocuments();
            filesForUse = prepareTempAnalyzeFiles(documentList, realFileList);
        }
        return filesForUse;
    }

    /**
     * Maps each qualifier enum to its string. Null input gives an empty list. The stream result
     * from toList is unmodifiable.
     */
    private List<String> prepareIgnoredStateQualifierValues(List<XliffTargetStateQualifierEnum> ignoredStateQualifiers) {
        List<String> ignoredStateQualifierValues = new ArrayList<>();
        if (ignoredStateQualifiers != null) {
            ignoredStateQualifierValues = ignoredStateQualifiers.stream()
                    .map(XliffTargetStateQualifierEnum::getQualifier)
                    .toList();
        }
        return ignoredStateQualifierValues;
    }

    /**
     * Delegates to MtUrlPreparator. The map's keys are read by name in createConfiguration.
     */
    private Map<String, Object> prepareMtLoginUrls(TmRepositoriesProvider primaryMtRepositoryProvider) {
        MtUrlPreparator mtUrlPreparator = new MtUrlPreparator(primaryMtRepositoryProvider);
        return mtUrlPreparator.createURLs();
    }

    /**
     * Collects the absolute path of every document in order and sums their paragraph counts into
     * filesInfo, resetting the count first. The count and path are read before the optional
     * dispose, so disposing does not affect them.
     */
    private List<String> prepareRealInputFiles(AnalyzerLeveragerServiceConfiguration serviceConfiguration,
            XliffFilesInfo filesInfo) {
        List<Bilingment> documentList = serviceConfiguration.getDocuments();
        List<String> fileList = new ArrayList<String>(documentList.size());

        filesInfo.paragraphCount = 0;
        for (Bilingment document : documentList) {
            filesInfo.paragraphCount += document.getParagraphCount();
            fileList.add(document.getAbsoluteFilePath());
            if (serviceConfiguration.isDisposeXliff()) {
                document.dispose();
            }
        }

        return fileList;
    }

    /**
     * Copies each original into a new .txlf temp file under the user temp directory and the
     * analyzeFile folder, keeping the original file name. An IOException stops the loop and is
     * wrapped. Copies already made before the failure are left in place.
     */
    private List<String> prepareTempAnalyzeFiles(List<Bilingment> documentList, List<String> originalFileList) {
        List<String> analyzeTempFileList = new ArrayList<String>(documentList.size());

        try {
            String tempUserDirName = provideTempUserDir();
            for (String originalFileName : originalFileList) {
                File originalFile = new File(originalFileName);
                File analyzeFile = getAppResourcesService().getTempResourcesProvider().createTempFile(tempUserDirName,
                                                                                                      TEMP_FOLDER_NAME_FOR_ANALYZE_FILE,
                                                                                                      originalFile.getName(),
                                                                                                      ".txlf");
                FileUtils.copyFile(originalFile, analyzeFile);
                analyzeTempFileList.add(analyzeFile.getAbsolutePath());
            }

            return analyzeTempFileList;
        } catch (IOException e) {
            throw new AnalyzerServiceException(Messages.getString("AnalyzerLeverageServiceImpl." + "3"), e, true);
        }
    }

    /**
     * Runs the leveraging pass over filesForUse, which are the files the first pass processed, and
     * records results into leveragingStatistics. It returns realFileList, so later steps work on
     * the original paths.
     */
    private List<String> processLeveraging(AnalyzerLeveragerServiceConfiguration leveragingConfiguration,
            AdaptedAnalyzerNotificationCallback leverageNotification, Configuration levConfiguration,
            StatisticsImpl leveragingStatistics, XliffFilesInfo filesInfo, List<String> realFileList,
            List<String> filesForUse) {
        List<AnalyzerComponent> levComponents = new ArrayList<>();
        // The analyzer receives the component list before createLevComponents adds the leverager
        // to it.
        DocumentGroupAnalyzer analyzer = createAnalyzer(levComponents);
        String[] levComponentIds = createLevComponents(leveragingConfiguration, levComponents, filesInfo);

        AnalyzerConfiguration analyzerConfiguration = createAnalyzerConfiguration(leveragingConfiguration,
                                                                                  levConfiguration, levComponentIds);

        XliffParagraphWriter paragraphWriter = createParagraphWriter(leveragingConfiguration);

        // DocumentIterator
        List<AnalysisFileInfo> analysisFileInfos = createAnalysisFileInfos(filesForUse);
        // The iterator reads the given paths, each of which is a single-path AnalysisFileInfo.
        final DocumentIterator documentIterator = new DocumentIteratorImpl(analysisFileInfos, true);

        try {
            // The analyzer call runs inside a ClassLoaderReplacer built with the Solr
            // configurator's class loader. This is the same class loader the activation thread
            // used to configure Solr.
            new ClassLoaderReplacer<Void>(SolrConfigurator.class.getClassLoader()) {
                @Override
                public Void internallCall() {
                    try {
                        analyzer.analyze(analyzerConfiguration, documentIterator, provideReaderFinder(),
                                         paragraphWriter, leverageNotification, leveragingStatistics);
                    } catch (InitializeException e) {
                        throw new AnalyzerServiceException(TM_UNAVAILABLE_VIEWABLE, e, true);
                    }
                    return null;
                }
            }.call();
            return realFileList;
        } catch (UserAbortException e) {
            throw new ProcessCancelledException(e);
        } catch (RuntimeException e) {
            throw new AnalyzerServiceException(PROBLEM_DURING_ANALYZE_VIWABLE, e, true);
        } catch (Exception e) {
            throw new AnalyzerServiceException(Messages.getString("AnalyzerLeverageServiceImpl." + "1")
                    + e.getLocalizedMessage(), e, true);
        }
    }

    /**
     * Runs segmentation and/or word counting with its own configuration and statistics. The
     * iterator is given both the used paths and the original paths, and the method returns
     * filesForUse for the leveraging pass.
     */
    private List<String> processSegmentationAndWordcounting(AdaptedAnalyzerNotificationCallback notification,
            AnalyzerLeveragerServiceConfiguration serviceConfiguration, XliffFilesInfo filesInfo,
            List<String> realFileList, List<String> filesForUse) {
        // This pass only needs the GLTM soft id and tokenization keys. None of the TM or MT
        // settings from createConfiguration are added.
        Configuration configuration = new BaseConfiguration();
        configuration.addProperty("tm.glserver.softid", "Wordfast Pro"); //$NON-NLS-N$
        addTokenizationConfiguration(configuration, serviceConfiguration);

        StatisticsImpl statistics = new StatisticsImpl(configuration, Integer.MAX_VALUE);

        DocumentIterator documentIterator = new MultiDocumentIteratorExtended(filesForUse, realFileList);
        List<AnalyzerComponent> segmentationWordcountComponents = new ArrayList<>();
        String[] componentIds = createSegWordCountComponents(serviceConfiguration, segmentationWordcountComponents,
                                                             filesInfo, configuration);
        // Unlike the leveraging pass, the analyzer here is created after the component list has
        // been filled.
        DocumentGroupAnalyzer analyzer = createAnalyzer(segmentationWordcountComponents);
        AnalyzerConfiguration analyzerConfiguration = createAnalyzerConfiguration(serviceConfiguration, configuration,
                                                                                  componentIds);
        XliffParagraphWriter paragraphWriter = createParagraphWriter(serviceConfiguration);

        try {
            new ClassLoaderReplacer<Void>(SolrConfigurator.class.getClassLoader()) {
                @Override
                public Void internallCall() {
                    try {
                        analyzer.analyze(analyzerConfiguration, documentIterator, provideReaderFinder(),
                                         paragraphWriter, notification, statistics);
                    } catch (InitializeException e) {
                        throw new AnalyzerServiceException(TM_UNAVAILABLE_VIEWABLE, e, true);
                    }
                    return null;
                }
            }.call();
            return filesForUse;
        } catch (UserAbortException e) {
            // Unlike processLeveraging, this cancellation does not carry the abort exception as
            // its cause.
            throw new ProcessCancelledException();
        } catch (RuntimeException e) {
            throw new AnalyzerServiceException(PROBLEM_DURING_ANALYZE_VIWABLE, e, true);
        } catch (Exception e) {
            throw new AnalyzerServiceException(Messages.getString("AnalyzerLeverageServiceImpl." + "1")
                    + e.getLocalizedMessage(), e, true);
        }
    }

    /**
     * The first pass runs when segmenting or word counting is requested, and the second when
     * leveraging is. The checks in checkAndCorrectConfiguration guarantee at least one of them.
     */
    private AnalyzerIterationOrganizer provideAnalyzeIterationOrganizer(AnalyzerLeveragerServiceConfiguration serviceConfiguration) {
        boolean doFirstIteration = serviceConfiguration.isSegmenting() || serviceConfiguration.isWordcounting();
        boolean doSecondIteration = serviceConfiguration.isLeveraging();

        return new AnalyzerIterationOrganizer(doFirstIteration, doSecondIteration);
    }

    /**
     * Project items come from the BL project's ML project when one is set, and from the
     * application's default holder otherwise.
     */
    private ConfigurationItemHolder provideItemHolder(AnalyzerLeveragerServiceConfiguration serviceConfig) {
        final BlProject blProject = serviceConfig.getBlProject();
        final ConfigurationItemHolder itemHolder;
        if (blProject != null) {
            itemHolder = blProject.getMlProject();
        } else {
            itemHolder = ContextHolder.getContext().getProjectManager().getDefaultConfigurationItemHolder();
        }
        return itemHolder;
    }

    /**
     * Builds a segmenter for the source language from the project's segmentation item.
     * SegmentationConfigurationPreparator turns that item into a Configuration, which is passed to
     * both the factory and getSegmenter.
     */
    private Segmenter provideSegmenter(AnalyzerLeveragerServiceConfiguration serviceConfig) {

        ConfigurationItemHolder itemHolder = provideItemHolder(serviceConfig);

        final SegmentationConfigurationItem segmentationItem = itemHolder.getProjectConfigurationItem(SegmentationConfigurationItem.class);

        if (segmentationItem == null) {
            throw new AnalyzerServiceException("No SegmentationConfigurationItem found");
        }

        org.brarimex.foundation.locale.Locale sourceLanguage = serviceConfig.getSource();
        Configuration segmentConfig = getSegmentationPreparator().createSegmenterConfiguration(segmentationItem,
                                                                                               sourceLanguage);
        SegmenterFactory factory = new SegmenterFactory(segmentConfig);
        return factory.getSegmenter(null, sourceLanguage, segmentConfig);
    }

    private String provideTempUserDir() {
        return ContextHolder.getContext().getTempUserDir();
    }

    /**
     * Like addTokenizationConfiguration, this needs a TmOptionsConfigurationItem in the holder and
     * has no null check.
     */
    private WordCountConfiguration provideWordCountConfiguration(AnalyzerLeveragerServiceConfiguration serviceConfig) {
        ConfigurationItemHolder itemHolder = provideItemHolder(serviceConfig);
        final TmOptionsConfigurationItem tmOptionsConfigurationItem = itemHolder
                                                                                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
        return tmOptionsConfigurationItem.getWordCountConfiguration();
    }

    /**
     * Writes the .rep file at the requested path from the same batch-plus-documents list the
     * reports use.
     */
    private void saveRep(AnalyzerLeveragerServiceConfiguration serviceConfiguration,
            StatisticsImpl levarageStatistics, ProcessMonitor monitor) {
        String savePath = serviceConfiguration.getSaveRepFilePath();
        File saveFile = new File(savePath);
        monitor.message(Messages.getString("AnalyzerLeverageServiceImpl." + "4"));
        List<DocumentStatistics> statisticHolderList = addBatchStatisticsToDocumentStatistics(levarageStatistics);
        getReportService().createRptFile(saveFile, statisticHolderList);
        monitor.finished();
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        this._appResourcesService = appResourcesService;
    }

    private void setBrandingService(BrandingService brandingService) {
        this._brandingService = brandingService;
    }

    private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
        this._masterSettingsService = masterSettingsService;
    }

    private synchronized void setWordCounterProvider(WordCounterProviderService wordCounterProvider) {
        this._wordCounterProvider = wordCounterProvider;
    }

    /**
     * Autocorrection options are applied to the penalizer configuration before it is persisted at
     * the end. With the new leverage configuration, the project attribute goes under a
     * cleaner.update.attribute key. With the legacy one, it goes under tm.custom.attribute, and
     * each golden attribute is flagged there with the string true.
     */
    private void updateConfigurationWithPenalyzerOptions(AnalyzerLeveragerServiceConfiguration serviceConfig,
            Configuration config) {
        ConfigurationItemHolder itemHolder = provideItemHolder(serviceConfig);
        final PenalizerConfigurationItem penalizerProjectConfigurationItem = itemHolder
                .getProjectConfigurationItem(PenalizerConfigurationItem.class);
        PenalizerConfiguration penalizerConfiguration = penalizerProjectConfigurationItem.getPenalizerConfiguration();
        AutoCorrectorConfigurationItem autoCorrectorItem = itemHolder
                .getProjectConfigurationItem(AutoCorrectorConfigurationItem.class);
        autoCorrectorItem.configureAutocorrectionOptions(penalizerConfiguration);
        final boolean penalizableAttributesPenalizationEnabled = penalizerProjectConfigurationItem
                .isPenalizableAttributesPenalizationEnabled();
        if (serviceConfig.isNewLeverageConfiguration()) {
            if (penalizableAttributesPenalizationEnabled) {
                config.addProperty("cleaner.update.attribute."
                        + PenalizerAttributes.SPECIAL_ATTRIBUTE_PROJECT.attribute(),
                                   penalizerProjectConfigurationItem.getPenalizableProjectAttributeValue());
            }
        } else {
            if (penalizableAttributesPenalizationEnabled) {
                config.addProperty("tm.custom.attribute"
                        + "." + PenalizerAttributes.SPECIAL_ATTRIBUTE_PROJECT.attribute(),
                                   penalizerProjectConfigurationItem.getPenalizableProjectAttributeValue());
            }

            if (penalizerProjectConfigurationItem.isGoldenAttributesPenalizationEnabled()) {
                for (PenalizerAttributeConfiguration.PenalizerAttributeSpec goldenAttributeSpec : penalizerProjectConfigurationItem.getGoldenAttributesConfiguration()
                        .getSpecs()) {
                    String goldenAttributeSpecName = goldenAttributeSpec.getName();
                    config.addProperty("tm.custom.attribute." + goldenAttributeSpecName, Boolean.TRUE.toString());
                }
            }
        }
        // Stores the enum constant's name, not its position, as the source file name mode.
        config.setProperty("tm.leverage.sourcefilename", penalizerProjectConfigurationItem.getFilenameValue().name());

        // Persisting is the last step, so it sees the autocorrection options set above.
        org.brarimex.configuration.penalizer.PenalizerConfigurationHelper
                .persistPenalizerConfiguration(config, penalizerConfiguration, null);
    }

    /**
     * Starts Solr setup on a new thread and returns immediately. leverage blocks on the
     * synchronizer until that thread counts it down.
     */
    protected void activate() {
        new Thread(this::initializeSolrConfigurator).start();
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addBrandingService(BrandingService service) {
        setBrandingService(service);
    }

    protected void addMasterSettingsService(MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    protected void addWordCounterProviderService(WordCounterProviderService wordCounterProviderService) {
        setWordCounterProvider(wordCounterProviderService);
    }

    /**
     * Unbinding only clears the field when the departing service is the one currently bound. If a
     * newer service was bound first, it stays in place. The other remove methods follow the same
     * rule.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeBrandingService(BrandingService service) {
        if (service.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

    protected void removeMasterSettingsService(MasterSettingsService service) {
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }

    protected void removeWordCounterProviderService(WordCounterProviderService wordCounterProviderService) {
        if (wordCounterProviderService.equals(getWordCounterProvider())) {
            setWordCounterProvider(null);
        }
    }
}
