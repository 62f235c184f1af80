/*
 * Cleans up translated bilingual documents by writing their segments back to translation memories
 * through an analyzer run with a single cleaner component. Each entry point first waits for a
 * background setup started by activate(), then validates the CleanupConfiguration, which may also
 * adjust it. The full cleanup optionally writes translated target files from each document, then
 * analyzes the documents' XLIFF files. That analysis is driven by an Apache Commons Configuration
 * built from the cleanup options. Statistics gathered during analysis feed an optional rep file
 * and an optional report, and errors collected by the notification callback are returned rather
 * than thrown. Collaborating services arrive through add/remove binding methods and are read
 * through getters.
 */
package org.brarimex.editor.project.analyzer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.thread.load.ActivationSynchronizer;
import org.brarimex.editor.commons.utils.ClassLoaderReplacer;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.mastersettings.constants.SolrConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.project.analyzer.services.AnalyzerCleanService;
import org.brarimex.editor.project.analyzer.services.AnalyzerErrorReport;
import org.brarimex.editor.project.analyzer.services.AnalyzerServiceException;
import org.brarimex.editor.project.analyzer.services.CleanupConfiguration;
import org.brarimex.editor.project.analyzer.services.Triplet;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.editor.tm.services.penalizer.PenalizerAttributes;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverConfiguration;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverException;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverService;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.tm3.analyzer.AnalysisFileInfo;
import org.brarimex.tm3.analyzer.AnalyzerComponent;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.analyzer.DocumentGroupAnalyzer;
import org.brarimex.tm3.analyzer.DocumentIterator;
import org.brarimex.tm3.analyzer.InitializeException;
import org.brarimex.tm3.analyzer.XliffParagraphWriter;
import org.brarimex.tm3.analyzer.impl.DocumentIteratorImpl;
import org.brarimex.tm3.analyzer.impl.NullXliffParagraphWriter;
import org.brarimex.tm3.api.configuration.attributes.CleanupAttributes;
import org.brarimex.tm3.cleaner.CleanerAnalyzerComponent;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.brarimex.tm3.statistics.StatisticsImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Methods such as createAnalyzer, provideReaderFinder, getReportService and createServiceReport
 * are not declared here and come from the AnalyzerCommon hierarchy.
 */
public class AnalyzerCleanServiceImpl extends AnalyzerCommon implements
                                                            AnalyzerCleanService {

    private static final String BAD_REPORT_PARAMETERS = "Bad report parameters";
    /**
     * Back-reference to the first capturing group of the pattern built from the template below, so
     * the replacement keeps only the matched file name.
     */
    private static final String CLEANUP_FILENAME_FROM_PATH_REGEX_REPLACEMENT = "$1";
    /**
     * The %s is filled with Pattern.quote of a bare file name. For example, "a.docx" gives
     * ".*(\Qa.docx\E)$", which matches "/proj/in/a.docx"; together with the "$1" replacement, that
     * path reduces to "a.docx".
     */
    private static final String CLEANUP_SOURCE_FILENAME_FROM_PATH_REGEX_BASE = ".*(%s)$";
    /**
     * Written into cleaner.writeFrequentsTUs on every run; no option in CleanupConfiguration
     * changes it.
     */
    private static final boolean CLEANUP_WRITE_FREQUENTS_CONFIG_DEFAULT_VALUE = true;
    /**
     * The *_VIEWABLE texts are looked up once, at class load, from the Messages bundle and are
     * shown through monitors or exception messages.
     */
    private static final String CREATING_REPORT_MONITOR_VIEWABLE = Messages.getString("AnalyzerCleanServiceImpl.3"); //$NON-NLS-1$
    private static final String ERROR_DURING_CLEANUP_VIEWABLE = Messages.getString("AnalyzerCleanServiceImpl.1"); //$NON-NLS-1$
    private static final String ERROR_DURING_TM_UPDATE_VIEWABLE = Messages.getString("AnalyzerCleanServiceImpl.6"); //$NON-NLS-1$
    private static final String FILES_NOT_SPECIFIED = "Files not specified";
    private static final Logger LOG = LoggerFactory.getLogger(AnalyzerCleanServiceImpl.class);
    private static final String SAVING_REPORT_MONITOR_VIEWABLE = Messages.getString("AnalyzerCleanServiceImpl.4"); //$NON-NLS-1$
    private static final String TM_UPDATE_PROBLEM_VIEWABLE = Messages.getString("AnalyzerCleanServiceImpl.2"); //$NON-NLS-1$
    private static final String UPDATING_TMS_MONITOR_VIEWABLE = Messages.getString("AnalyzerCleanServiceImpl.0"); //$NON-NLS-1$

    /**
     * Used as a String.format pattern with the number of files whose target could not be written
     * as its argument.
     */
    protected static final String UNSUCESSFULL_CLEANUP_VIEWABLE = Messages.getString("AnalyzerCleanServiceImpl.5"); //$NON-NLS-1$

    /**
     * Every public entry point awaits this, and initializeSolrConfigurator counts it down in a
     * finally block, so the wait is released whether or not the setup succeeded.
     */
    private final ActivationSynchronizer _activationSynchronizer = new ActivationSynchronizer();

    private AppResourcesService _appResourcesService;

    private BilingmentOperator _bilingmentOperator;

    private BilingmentSaverService _bilingmentSaverService;

    private BrandingService _brandingService;

    private FilterManagerServiceOSGi<FilterService> _filterManagerServiceOSGi;

    private MasterSettingsService _masterSettingsService;

    /**
     * Full cleanup. The steps run in this order: validate, prepare XLIFF inputs and the cleaner
     * component, write target files (20 units of progress), analyze and update TMs (70), then
     * write the optional rep file (5) and the report. Any failure to write a target file throws
     * from processFiles before the TMs are touched.
     */
    @Override
    public AnalyzerErrorReport cleanup(CleanupConfiguration serviceConfiguration) throws AnalyzerServiceException {
        // Blocks until the background setup started by activate() has counted the synchronizer
        // down.
        getActivationSynchronizer().await();

        // Besides rejecting bad input, validation installs a DummyProcessMonitor when none is set,
        // so getMonitor() below is not null.
        checkCleanupConfiguration(serviceConfiguration);

        // The cleaner only reads paragraphs, so analysis output to XLIFF is discarded through a
        // writer that does nothing.
        XliffParagraphWriter paragraphWriter = new NullXliffParagraphWriter();

        XliffFilesInfo filesInfo = new XliffFilesInfo();
        // This must run before createComponents, because it accumulates the paragraph total into
        // filesInfo that the cleaner component is given.
        List<AnalysisFileInfo> fileInfos = prepareXliffFiles(serviceConfiguration, filesInfo);

        DocumentIterator documentIterator = new DocumentIteratorImpl(fileInfos, false);

        List<AnalyzerComponent> components = new ArrayList<>();
        // Fills the components list and returns their ids in the same order; both go to the
        // analyzer and its configuration.
        String[] componentIds = createComponents(components, filesInfo);
        DocumentGroupAnalyzer analyzer = createAnalyzer(components);

        Configuration configuration = createConfiguration(serviceConfiguration);

        AnalyzerConfiguration analyzerConfiguration = createAnalyzerConfiguration(serviceConfiguration,
                                                                                  configuration,
                                                                                  componentIds);
        ProcessMonitor monitor = serviceConfiguration.getMonitor();

        StatisticsImpl statistics = new StatisticsImpl(configuration, Integer.MAX_VALUE);

        // The same triplet list drives both prepareXliffFiles above and processFiles below.
        List<Triplet> tripletList = serviceConfiguration.getFileList();

        ProcessMonitor processFilesMonitor = monitor.getSubMonitor(20D);
        // processFiles disposes each triplet's document. The analysis afterwards works only from
        // the XLIFF paths already captured by prepareXliffFiles, not from the Bilingment objects.
        processFiles(tripletList, serviceConfiguration, processFilesMonitor);

        ProcessMonitor notificationMonitor = monitor.getSubMonitor(70D);
        AdaptedAnalyzerNotificationCallback notification = new AdaptedAnalyzerNotificationCallback(notificationMonitor);
        try {
            // The analyzer runs inside a ClassLoaderReplacer built with SolrConfigurator's class
            // loader; call() executes internallCall below.
            new ClassLoaderReplacer<Void>(SolrConfigurator.class.getClassLoader()) {

                @Override
                public Void internallCall() {
                    try {
                        // The monitor is started only once analysis really begins, after target
                        // files have been written.
                        notificationMonitor.started(UPDATING_TMS_MONITOR_VIEWABLE);
                        analyzer.analyze(analyzerConfiguration,
                                         documentIterator,
                                         provideReaderFinder(),
                                         paragraphWriter,
                                         notification,
                                         statistics);
                    } catch (InitializeException e) {
                        // An analyzer initialization failure is reported to the user as a TM
                        // update problem.
                        throw new AnalyzerServiceException(TM_UPDATE_PROBLEM_VIEWABLE, e, true);
                    }
                    return null;
                }
            }.call();
        } catch (UserAbortException e) {
            throw new ProcessCancelledException();
        } catch (Exception e) {
            // Any other failure is wrapped with the localized cleanup error text followed by the
            // cause's own message.
            throw new AnalyzerServiceException(ERROR_DURING_CLEANUP_VIEWABLE + e.getLocalizedMessage(), e, true);
        }

        // An abort flagged on the monitor without an exception still cancels the run before any
        // report is written.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        // Each report is optional and uses its own sub-monitor; the paths were already checked
        // during validation.
        if (serviceConfiguration.isSaveRepFile()) {
            ProcessMonitor savingCleanupReportMonitor = monitor.getSubMonitor(5D);
            saveRep(serviceConfiguration, statistics, savingCleanupReportMonitor);
        }
        if (serviceConfiguration.isCreateReport()) {
            ProcessMonitor creatingCleanupReportMonitor = monitor.getSubMonitor();
            createReport(serviceConfiguration, statistics, creatingCleanupReportMonitor);
        }
        monitor.finished();

        // Errors the callback gathered during analysis are returned inside the report instead of
        // being thrown.
        Map<String, Throwable> errors = notification.getErrors();
        return createServiceReport(errors);
    }

    /**
     * Writes translated target files only, with no TM analysis, so locales and TM option are not
     * required. The whole monitor is given to processFiles.
     */
    @Override
    public void createTranslatedFiles(CleanupConfiguration serviceConfiguration) throws AnalyzerServiceException {
        getActivationSynchronizer().await();
        chechkCreateTransletedFilesConfig(serviceConfiguration);
        ProcessMonitor monitor = serviceConfiguration.getMonitor();
        List<Triplet> tripletList = serviceConfiguration.getFileList();
        // Every document is initialized before saving. processFiles disposes each one after its
        // save, so the documents are released once this returns.
        initializeDocuments(tripletList);
        processFiles(tripletList, serviceConfiguration, monitor);
    }

    /**
     * Same analysis flow as cleanup, but no target files are written and processFiles is never
     * called, so documents are not disposed here. Failures carry the TM-update error text instead.
     */
    @Override
    public AnalyzerErrorReport updateTms(CleanupConfiguration serviceConfiguration) throws AnalyzerServiceException {
        getActivationSynchronizer().await();

        checkUpdateTmsConfig(serviceConfiguration);

        ProcessMonitor monitor = serviceConfiguration.getMonitor();

        XliffParagraphWriter paragraphWriter = new NullXliffParagraphWriter();

        XliffFilesInfo filesInfo = new XliffFilesInfo();
        List<AnalysisFileInfo> analysisFileInfos = prepareXliffFiles(serviceConfiguration, filesInfo);

        DocumentIterator documentIterator = new DocumentIteratorImpl(analysisFileInfos, false);

        List<AnalyzerComponent> components = new ArrayList<>();
        String[] componentIds = createComponents(components, filesInfo);

        DocumentGroupAnalyzer analyzer = createAnalyzer(components);
        Configuration configuration = createConfiguration(serviceConfiguration);

        AnalyzerConfiguration analyzerConfiguration = createAnalyzerConfiguration(serviceConfiguration,
                                                                                  configuration,
                                                                                  componentIds);
        StatisticsImpl statistics = new StatisticsImpl(configuration, Integer.MAX_VALUE);

        // Analysis takes 70 units of the monitor; the optional rep file takes 5, and the report
        // takes a final sub-monitor.
        ProcessMonitor notificationMonitor = monitor.getSubMonitor(70D);
        AdaptedAnalyzerNotificationCallback notification = new AdaptedAnalyzerNotificationCallback(notificationMonitor);
        try {
            new ClassLoaderReplacer<Void>(SolrConfigurator.class.getClassLoader()) {

                @Override
                public Void internallCall() {
                    try {
                        notificationMonitor.started(UPDATING_TMS_MONITOR_VIEWABLE);
                        analyzer.analyze(analyzerConfiguration,
                                         documentIterator,
                                         provideReaderFinder(),
                                         paragraphWriter,
                                         notification,
                                         statistics);
                    } catch (InitializeException e) {
                        throw new AnalyzerServiceException(TM_UPDATE_PROBLEM_VIEWABLE, e, true);
                    }
                    return null;
                }
            }.call();
        } catch (UserAbortException e) {
            throw new ProcessCancelledException();
        } catch (Exception e) {
            throw new AnalyzerServiceException(ERROR_DURING_TM_UPDATE_VIEWABLE + e.getLocalizedMessage(), e, true);
        }

        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        if (serviceConfiguration.isSaveRepFile()) {
            ProcessMonitor savingCleanupReportMonitor = monitor.getSubMonitor(5D);
            saveRep(serviceConfiguration, statistics, savingCleanupReportMonitor);
        }
        if (serviceConfiguration.isCreateReport()) {
            ProcessMonitor creatingCleanupReportMonitor = monitor.getSubMonitor();
            createReport(serviceConfiguration, statistics, creatingCleanupReportMonitor);
        }
        monitor.finished();

        Map<String, Throwable> errors = notification.getErrors();
        return createServiceReport(errors);
    }

    /**
     * Pairs the source file, the bilingual document, the target path and the filter item in a
     * saver configuration. A BilingmentSaverException propagates to processFiles, which counts it
     * and moves on to the next file.
     */
    private void alignFile(String sourceFilePath, Bilingment bilingment, String targetFilePath,
                           FiltersProjectConfigurationItem filterItem, ProcessMonitor monitor)
            throws BilingmentSaverException {

        File sourceFile = new File(sourceFilePath);

        File targetFile = new File(targetFilePath);

        BilingmentSaverConfiguration bilingmentSaverServiceConfig = new BilingmentSaverConfiguration();
        bilingmentSaverServiceConfig.setSourceFile(sourceFile);
        bilingmentSaverServiceConfig.setTargetFile(targetFile);
        bilingmentSaverServiceConfig.setBilingment(bilingment);
        bilingmentSaverServiceConfig.setFilterItem(filterItem);
        bilingmentSaverServiceConfig.setMonitor(monitor);

        getBilingmentSaverService().saveTranslatedFile(bilingmentSaverServiceConfig);
    }

    /**
     * Adds one numbered regexp/replacement pair per triplet that has a source path, starting at 1.
     * Triplets with a null source are skipped without using up a number. For example, sources
     * [dir/x.doc, null, dir2/y.doc] give regexp.1 for x.doc and regexp.2 for y.doc.
     * FilenameUtils.getName removes any leading directories before the name is quoted.
     */
    private void applyFilenameAttributeRegexConfiguration(CleanupConfiguration serviceConfiguration,
                                                          Configuration config) {
        int i = 1;
        for (Triplet file : serviceConfiguration.getFileList()) {
            if (file.getSource() != null) {
                config.addProperty("cleaner.originalfilenamehelper.regexp." + i,
                                   String.format(CLEANUP_SOURCE_FILENAME_FROM_PATH_REGEX_BASE,
                                                 Pattern.quote(FilenameUtils.getName(file.getSource()))));
                config.addProperty("cleaner.originalfilenamehelper.replacement." + i,
                                   CLEANUP_FILENAME_FROM_PATH_REGEX_REPLACEMENT);
                i++;
            }
        }
    }

    /**
     * Validation for writing target files alone: a file list is required and createTarget must be
     * true. A missing monitor is replaced by a DummyProcessMonitor.
     */
    private void chechkCreateTransletedFilesConfig(CleanupConfiguration serviceConfiguration) {
        if (serviceConfiguration.getFileList() == null) {
            throw new AnalyzerServiceException(FILES_NOT_SPECIFIED);
        }
        if (!serviceConfiguration.isCreateTarget()) {
            throw new AnalyzerServiceException("Create target files value is set to 'false'!");
        }
        if (serviceConfiguration.getMonitor() == null) {
            serviceConfiguration.setMonitor(new DummyProcessMonitor());
        }
    }

    /**
     * Rejects a missing file list, locales or TM option. A requested report needs both a path and
     * a type, and a requested rep file needs a path. The method also mutates the configuration: it
     * corrects the fuzzy options and fills in a monitor.
     */
    private void checkCleanupConfiguration(CleanupConfiguration serviceConfiguration) throws AnalyzerServiceException {

        if (serviceConfiguration.getFileList() == null) {
            throw new AnalyzerServiceException(FILES_NOT_SPECIFIED);
        }
        if (serviceConfiguration.getSource() == null || serviceConfiguration.getTarget() == null) {
            throw new AnalyzerServiceException("Locales not specified");
        }
        if (serviceConfiguration.getTmOption() == null) {
            throw new AnalyzerServiceException("Null tm option");
        }
        if (serviceConfiguration.isCreateReport() && (StringUtils.isEmpty(serviceConfiguration.getReportFilePath())
                                                      || serviceConfiguration.getReportType() == null)) {
            throw new AnalyzerServiceException(BAD_REPORT_PARAMETERS);
        }
        if (serviceConfiguration.isSaveRepFile() && StringUtils.isEmpty(serviceConfiguration.getSaveRepFilePath())) {
            throw new AnalyzerServiceException(BAD_REPORT_PARAMETERS);
        }
        // Writing autopropagated fuzzy matches depends on writing unedited fuzzy matches. For
        // example, autopropagated=true with unedited fuzzy=false is turned into false/false, and a
        // warning is logged.
        if (serviceConfiguration.isWriteUneditedAutopropagatedFuzzy() &&
            !serviceConfiguration.isWriteUneditedFuzzyMatches()) {
            serviceConfiguration.setWriteUneditedAutopropagatedFuzzy(false);
            if (LOG.isWarnEnabled()) {
                LOG.warn(
                                "Misconfigured write unedited fuzzies values. Setting write unedited autopropageted fuzzy option to false.");
            }
        }
        if (serviceConfiguration.getMonitor() == null) {
            serviceConfiguration.setMonitor(new DummyProcessMonitor());
        }
    }

    /**
     * Same rules as the cleanup validation, including the fuzzy correction and the default
     * monitor, applied before a TM-only update.
     */
    private void checkUpdateTmsConfig(CleanupConfiguration serviceConfiguration) {
        if (serviceConfiguration.getFileList() == null) {
            throw new AnalyzerServiceException(FILES_NOT_SPECIFIED);
        }
        if (serviceConfiguration.getSource() == null || serviceConfiguration.getTarget() == null) {
            throw new AnalyzerServiceException("Locales not specified");
        }
        if (serviceConfiguration.getTmOption() == null) {
            throw new AnalyzerServiceException("Null tm option");
        }
        if (serviceConfiguration.isCreateReport() && (StringUtils.isEmpty(serviceConfiguration.getReportFilePath())
                                                      || serviceConfiguration.getReportType() == null)) {
            throw new AnalyzerServiceException(BAD_REPORT_PARAMETERS);
        }
        if (serviceConfiguration.isSaveRepFile() && StringUtils.isEmpty(serviceConfiguration.getSaveRepFilePath())) {
            throw new AnalyzerServiceException(BAD_REPORT_PARAMETERS);
        }
        if (serviceConfiguration.isWriteUneditedAutopropagatedFuzzy() &&
            !serviceConfiguration.isWriteUneditedFuzzyMatches()) {
            serviceConfiguration.setWriteUneditedAutopropagatedFuzzy(false);
            LOG.warn(
                     "Misconfigured write unedited fuzzies values. Setting write unedited autopropageted fuzzy option to false.");
        }
        if (serviceConfiguration.getMonitor() == null) {
            serviceConfiguration.setMonitor(new DummyProcessMonitor());
        }
    }

    /**
     * Binds the built Configuration, the component ids and the source and target locales, then
     * lets AnalyzerUtils add connection information.
     */
    private AnalyzerConfiguration createAnalyzerConfiguration(CleanupConfiguration serviceConfiguration,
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
     * Exactly one cleaner component is used. It is given the paragraph total from
     * prepareXliffFiles, and its id "cleaner" sits at the same position as the component in the
     * list.
     */
    private String[] createComponents(List<AnalyzerComponent> components, XliffFilesInfo filesInfo) {
        AnalyzerComponent cleaner = new CleanerAnalyzerComponent();
        cleaner.setTotalParagraphCount(filesInfo.paragraphCount);
        components.add(cleaner);
        return new String[] {"cleaner"};
    }

    /**
     * Translates CleanupConfiguration options into the cleaner's and TM layer's property keys. The
     * TM option must be non-null, which both validations guarantee before this runs.
     */
    private Configuration createConfiguration(CleanupConfiguration serviceConfiguration) {
        Configuration config = new BaseConfiguration();

        List<String> tms = serviceConfiguration.getTms();
        String tmsString;
        // TM entries are joined with commas, for example [tmA, tmB] becomes "tmA,tmB". A null or
        // empty list sets the property to null.
        if (tms != null && !tms.isEmpty()) {
            tmsString = StringUtils.join(tms, ",");
        } else {
            tmsString = null;
        }

        config.setProperty("tm.loginurl", tmsString);
        String addMode;

        // Maps each TM option to the cleaner's add mode string; any other constant falls back to
        // an empty string.
        switch (serviceConfiguration.getTmOption()) {
            case APPEND:
                addMode = "alwaysAdd";
            break;
            case DO_NOT_OVERWRITE:
                addMode = "dontOverwrite";
            break;
            case OVERWRITE_EXISTING_TU:
                addMode = "overwrite";
            break;
            case OVERWRITE_IF_ATTRIBUTES_ARE_IDENTICAL:
                addMode = "overwriteAttribute";
            break;
            case DO_NOT_ADD_TO_TM:
                addMode = "dontAdd";
            break;
            default:
                addMode = "";
            break;
        }
        // Records which attribute scheme was used; the same flag chooses between the
        // cleaner.update.attribute.* and tm.custom.attribute.* blocks below.
        config.addProperty("tm.attributes.new", serviceConfiguration.isNewCleanupConfigurationEnabled());
        config.setProperty("cleaner.addmode", addMode);
        config.addProperty("cleaner.writeUneditedFuzzyMatches", String.valueOf(serviceConfiguration.isWriteUneditedFuzzyMatches()));
        config.addProperty("cleaner.writeUneditedFuzzyMatchesWithState", "");
        config.addProperty("cleaner.writeUneditedExactMatches", String.valueOf(serviceConfiguration.isWriteUneditedExactMatches()));
        config.addProperty("cleaner.writeUneditedContextMatches", String.valueOf(serviceConfiguration.isWriteUneditedContextMatches()));
        config.addProperty("cleaner.writeAutopropagatedFuzzyMatches",
                           String.valueOf(serviceConfiguration.isWriteUneditedAutopropagatedFuzzy()));
        config.setProperty("tm.password", serviceConfiguration.getCleanUpPassword());
        config.setProperty("tm.glserver.purgeprivatetus", String.valueOf(serviceConfiguration.isPurgePrivateTUs()));
        config.addProperty("cleaner.writeUneditedMtMatches", String.valueOf(serviceConfiguration.isWriteUneditedMt()));
        config.addProperty("cleaner.writeUneditedMtMatchesWithState", "");

        config.setProperty("cleaner.writeUneditedAlignedTUs", serviceConfiguration.isWriteUneditedAligned());
        config.setProperty("cleaner.writeUneditedClientProvidedTUs", serviceConfiguration.isWriteUneditedClientProvided());

        // An empty state list is replaced by an empty string, so the key is still set to a value
        // rather than to an empty collection.
        List<String> uneditedAlignedTargetStates = prepareTargetStateValues(serviceConfiguration.getWriteUneditedAlignedTUsWithState());
        config.setProperty("cleaner.writeUneditedAlignedTUsWithState",
                           uneditedAlignedTargetStates.isEmpty() ? "" : uneditedAlignedTargetStates);

        List<String> uneditedClientTargetStates = prepareTargetStateValues(serviceConfiguration.getWriteUneditedClientProvidedWithState());
        config.setProperty("cleaner.writeUneditedClientProvidedTUsWithState",
                           uneditedClientTargetStates.isEmpty() ? "" : uneditedClientTargetStates);

        // New scheme: the project value and hard-coded attributes are written with their own
        // values, while each TXLF query attribute gets the literal %value%.
        if (serviceConfiguration.isNewCleanupConfigurationEnabled()) {
            if (StringUtils.isNotEmpty(serviceConfiguration.getProjectAttributeValue())) {
                config.addProperty("cleaner.update.attribute." + PenalizerAttributes.SPECIAL_ATTRIBUTE_PROJECT.attribute(),
                                   serviceConfiguration.getProjectAttributeValue());
            }

            CleanupAttributes cleanupAttributes = serviceConfiguration.getCleanupAttributes();

            if (cleanupAttributes != null) {
                List<String> txlfQueryAttributes = cleanupAttributes.getTxlfQueryAttributes();
                if (txlfQueryAttributes != null) {
                    txlfQueryAttributes.stream()
                                       .forEach(att -> config.addProperty("cleaner.update.attribute." + att, "%value%"));
                }
                Map<String, String> hardCodedQueryAttributes = cleanupAttributes.getHardCodedQueryAttributes();
                if (hardCodedQueryAttributes != null) {
                    hardCodedQueryAttributes.entrySet()
                                            .stream()
                                            .forEach(att -> config.addProperty("cleaner.update.attribute." +
                                                                               att.getKey(),
                                                                               att.getValue()));
                }
            }
        } else {
            // Old scheme: the filename attribute is only switched on, and the project value is
            // stored as a custom attribute.
            if (serviceConfiguration.isXliffNameAttrbute()) {
                config.addProperty("tm.custom.attribute." + PenalizerAttributes.SPECIAL_ATTRIBUTE_FILENAME.attribute(),
                                   Boolean.TRUE.toString());
            }
            if (StringUtils.isNotEmpty(serviceConfiguration.getProjectAttributeValue())) {
                config.addProperty("tm.custom.attribute." + PenalizerAttributes.SPECIAL_ATTRIBUTE_PROJECT.attribute(),
                                   serviceConfiguration.getProjectAttributeValue());
            }
        }
        // The TM user defaults to the username from the current context; ContextHolder must hold a
        // context when cleanup runs.
        config.setProperty("tm.cleanup.defaultuser", ContextHolder.getContext().getUsername());
        config.setProperty("tm.user.agent", getBrandingService().getUserAgentInfo());

        config.setProperty("tm.source.write.locale.acceptance", serviceConfiguration.getSourceWriteLocaleAcceptance());
        config.setProperty("tm.target.write.locale.acceptance", serviceConfiguration.getTargetWriteLocaleAcceptance());
        config.setProperty("cleaner.writeFrequentsTUs", CLEANUP_WRITE_FREQUENTS_CONFIG_DEFAULT_VALUE);
        config.addProperty("tm.glserver.softid", "Wordfast Pro");
        config.addProperty("tm.glserver.encrypt.connection", serviceConfiguration.isEncryptConnection());
        // Stores the enum constant's name; the key is left out when no filename value is set.
        if (serviceConfiguration.getFilenameValue() != null) {
            config.addProperty("tm.cleanup.sourcefilename", serviceConfiguration.getFilenameValue().name());
        }
        config.addProperty("cleaner.writeCRCs", serviceConfiguration.isWriteCRCs());
        config.addProperty("cleaner.writeCRCsExceptions", serviceConfiguration.getWriteCRCsExceptions());
        // The filename regex pairs come last and are numbered independently of the properties
        // above.
        applyFilenameAttributeRegexConfiguration(serviceConfiguration, config);
        return config;
    }

    /**
     * Builds the cleanup report from the per-document statistics collected during analysis, using
     * the configured type and the current date value.
     */
    private void createReport(CleanupConfiguration serviceConfiguration, StatisticsImpl statistics,
                              ProcessMonitor monitor) {
        String outputPath = serviceConfiguration.getReportFilePath();
        monitor.message(CREATING_REPORT_MONITOR_VIEWABLE);
        List<DocumentStatistics> documentsStatistics = statistics.getDocumentsStatistics();
        getReportService().createCleanupReport(documentsStatistics,
                                               outputPath,
                                               serviceConfiguration.getReportType(),
                                               DateUtils.getCurentSimpleDateValue());
        monitor.finished();
    }

    /**
     * The unwrapped XliffDocument may be null; prepareXliffFiles turns that into an exception.
     */
    private XliffDocument extractXliffDocument(Bilingment bilingment) {
        BilingmentOperator operator = getBilingmentOperator();
        return operator.unwrapDocument(bilingment, XliffDocument.class);
    }

    private ActivationSynchronizer getActivationSynchronizer() {
        return _activationSynchronizer;
    }

    /**
     * Synchronized like the matching setters, so a reference bound on one thread is visible to the
     * thread that runs the service.
     */
    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private synchronized BilingmentOperator getBilingmentOperator() {
        return _bilingmentOperator;
    }

    private synchronized BilingmentSaverService getBilingmentSaverService() {
        return _bilingmentSaverService;
    }

    private BrandingService getBrandingService() {
        return _brandingService;
    }

    private synchronized FilterManagerServiceOSGi<FilterService> getFilterManagerServiceOSGi() {
        return _filterManagerServiceOSGi;
    }

    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    /**
     * Each document is initialized before processFiles saves it and then disposes it.
     */
    private void initializeDocuments(List<Triplet> tripletList) {
        for (Triplet triplet : tripletList) {
            triplet.getDocument().initialize();
        }
    }

    /**
     * Runs on the thread started by activate(). It creates a temporary TM directory and reads the
     * glossary batch search timeout from master settings to configure Solr. Any failure, including
     * a service not yet bound, is only logged. The countDown in finally releases the waiting entry
     * points in every case.
     */
    private void initializeSolrConfigurator() {
        try {
            File tmTempDir = getAppResourcesService().getTempResourcesProvider().createTempTmDir();
            Integer batchSocketTimeout = getMasterSettingsService().getConfiguration(SolrConfig.GLOSSARY_BATCH_SEARCH_TIMEOUT_PROPERTY);
            SolrConfigurator.configureSolr(batchSocketTimeout, tmTempDir.getAbsolutePath());
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {
            getActivationSynchronizer().countDown();
        }
    }

    /**
     * A null list gives an empty list, which callers write as an empty string. Otherwise each
     * state maps to its getState() text, and Stream.toList() returns an unmodifiable list.
     */
    private List<String> prepareTargetStateValues(List<XliffTargetStateEnum> targetStates) {
        List<String> targetStateValues = new ArrayList<>();
        if (targetStates != null) {
            targetStateValues = targetStates.stream()
                                            .map(XliffTargetStateEnum::getState)
                                            .toList();
        }
        return targetStateValues;
    }

    /**
     * Builds one AnalysisFileInfo per triplet, in list order, and adds each XLIFF's paragraph
     * count to filesInfo. For example, files with 120 and 80 paragraphs leave a total of 200. A
     * document that does not unwrap to XLIFF aborts preparation before any analysis.
     */
    private List<AnalysisFileInfo> prepareXliffFiles(CleanupConfiguration serviceConfiguration,
                                                     XliffFilesInfo filesInfo) {
        List<Triplet> tripletList = serviceConfiguration.getFileList();
        List<AnalysisFileInfo> list = new ArrayList<>(tripletList.size());
        for (Triplet f : tripletList) {
            XliffDocument xliff = extractXliffDocument(f.getDocument());
            if (xliff == null) {
                throw new AnalyzerServiceException("Null xliff");
            }
            filesInfo.paragraphCount += xliff.getParagraphCount();
            // The path is copied into a final local, so the file info does not depend on the
            // document after processFiles disposes it.
            final String xliffAbsoulutePath = xliff.getSourceXliffAbsolutePath();
            // Every accessor returns the same absolute XLIFF path, used as the file to read, the
            // sort key and the TXLF name alike.
            list.add(new AnalysisFileInfo() {
                @Override
                public String getCleanupLeveragePathToTxlfFile() {
                    return xliffAbsoulutePath;
                }

                @Override
                public String getPathToFile() {
                    return xliffAbsoulutePath;
                }

                @Override
                public String getSortFilename() {
                    return xliffAbsoulutePath;
                }

                @Override
                public String getTxlfFilename() {
                    return xliffAbsoulutePath;
                }
            });
        }
        return list;
    }

    /**
     * Gives each triplet an equal linear sub-monitor. When createTarget is false, the loop only
     * disposes the documents. Save failures are logged and counted, and the loop continues. After
     * the loop, a non-zero count throws. For example, 3 files with 1 failure write the other 2 and
     * then throw with count 1.
     */
    private void processFiles(List<Triplet> tripletList, CleanupConfiguration serviceConfiguration,
                              ProcessMonitor monitor) throws AnalyzerServiceException {
        AnalyzerServiceException translationException = null;
        int unsuccessfulFileAlign = 0;
        ProcessMonitor[] subMonitors = monitor.createLinearSubMonitors(tripletList.size());
        for (int i = 0; i < tripletList.size(); i++) {
            Triplet triplet = tripletList.get(i);
            if (serviceConfiguration.isCreateTarget()) {
                ProcessMonitor alignFileMonitor = subMonitors[i];
                try {
                    alignFile(triplet.getSource(),
                              triplet.getDocument(),
                              triplet.getTarget(),
                              serviceConfiguration.getFilterItem(),
                              alignFileMonitor);
                } catch (BilingmentSaverException e) {
                    LOG.error(e.getMessage(), e);
                    unsuccessfulFileAlign++;
                } finally {
                    // Checked in finally, so an abort cancels the loop even after a failed save,
                    // before this document is disposed.
                    if (alignFileMonitor.isAborted()) {
                        throw new ProcessCancelledException();
                    }
                    alignFileMonitor.finished();
                }
            }
            // Disposal happens whether or not a target file was written.
            triplet.getDocument().dispose(true);
        }
        if (unsuccessfulFileAlign != 0) {
            throw new AnalyzerServiceException(String.format(UNSUCESSFULL_CLEANUP_VIEWABLE, unsuccessfulFileAlign),
                                               translationException,
                                               true);
        }
    }

    /**
     * Writes the collected per-document statistics to the rep file at the validated path.
     */
    private void saveRep(CleanupConfiguration serviceConfiguration, StatisticsImpl statistics, ProcessMonitor monitor) {
        String savePath = serviceConfiguration.getSaveRepFilePath();
        File saveFile = new File(savePath);
        monitor.message(SAVING_REPORT_MONITOR_VIEWABLE);
        List<DocumentStatistics> documentsStatistics = statistics.getDocumentsStatistics();
        getReportService().createRptFile(saveFile, documentsStatistics);
        monitor.finished();
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setBilingmentOperator(BilingmentOperator bilingmentOperator) {
        _bilingmentOperator = bilingmentOperator;
    }

    private synchronized void setBilingmentSaverService(BilingmentSaverService bilingmentSaverService) {
        _bilingmentSaverService = bilingmentSaverService;
    }

    private void setBrandingService(BrandingService brandingService) {
        _brandingService = brandingService;
    }

    private synchronized void setFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        _filterManagerServiceOSGi = filterManagerServiceOSGi;
    }

    private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
        _masterSettingsService = masterSettingsService;
    }

    /**
     * Solr setup runs on a separate thread so activation returns at once; entry points block on
     * the synchronizer until it finishes.
     */
    protected void activate() {
        new Thread(this::initializeSolrConfigurator).start();
    }

    /**
     * Binding callbacks: each add* simply stores the service through its setter.
     */
    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addBilingmentOperator(BilingmentOperator service) {
        setBilingmentOperator(service);
    }

    protected void addBilingmentSaverService(BilingmentSaverService service) {
        setBilingmentSaverService(service);
    }

    protected void addBrandingService(BrandingService service) {
        setBrandingService(service);
    }

    @Override
    protected void addFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        setFilterManagerServiceOSGi(filterManagerServiceOSGi);
    }

    protected void addMasterSettingsService(MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    /**
     * Each remove* clears the field only when the given service equals the one held, so unbinding
     * an older instance cannot wipe out a newer binding.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeBilingmentOperator(BilingmentOperator service) {
        if (service.equals(getBilingmentOperator())) {
            setBilingmentOperator(null);
        }
    }

    protected void removeBilingmentSaverService(BilingmentSaverService service) {
        if (service.equals(getBilingmentSaverService())) {
            setBilingmentSaverService(null);
        }
    }

    protected void removeBrandingService(BrandingService service) {
        if (service.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

    /**
     * Overrides the AnalyzerCommon callback with the same equality-guarded clearing as the other
     * remove* methods.
     */
    @Override
    protected void removeFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        if (filterManagerServiceOSGi.equals(getFilterManagerServiceOSGi())) {
            setFilterManagerServiceOSGi(null);
        }
    }

    protected void removeMasterSettingsService(MasterSettingsService service) {
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }
}
