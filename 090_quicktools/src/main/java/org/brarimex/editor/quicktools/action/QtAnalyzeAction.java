/*
 * Analyzes the files chosen in the analyze card against the selected translation memories and
 * shows the resulting reports. longProcess turns file ids into FileInfo objects and rejects files
 * that are open in the editor. It then checks TM restrictions, TM connections and that the files
 * exist, and hands over to proceedAnalysis. proceedAnalysis groups files and TMs by source/target
 * locale direction and builds one AnalyzerLeveragerServiceConfiguration per direction: documents,
 * report files and leverage options. It runs the leverage service for each direction, then shows
 * either the collected errors or the reports, as a dialog or as a background notification.
 * Services are bound and unbound through the add/remove methods and read through synchronized
 * getters.
 */
package org.brarimex.editor.quicktools.action;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.name.creator.DirNameCreator;
import org.brarimex.editor.name.matcher.SimpleNameMatcher;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.project.analyzer.services.AnalyzerErrorReport;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeverageService;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeveragerServiceConfiguration;
import org.brarimex.editor.project.analyzer.services.AnalyzerServiceException;
import org.brarimex.editor.project.analyzer.services.FileReport;
import org.brarimex.editor.project.file.AnalyzeByUIType;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.report.services.commons.ReportHtmlHelper;
import org.brarimex.editor.project.services.FilterData;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.cards.AnalyzeCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.SourceFileInfo;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmLocaleAcceptanceLevelDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.TmUrlHelper;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.xliff.commons.operator.XliffNameCreator;
import org.brarimex.editor.xliff.commons.operator.XliffNameMatcher;
import org.brarimex.editor.xliff.services.FileContentData;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.SourceContentChecker;
import org.brarimex.editor.xliff.services.SourceContentCheckerConfig;
import org.brarimex.editor.xliff.services.SourceContentCheckerInfo;
import org.brarimex.editor.xliff.services.XliffCreatorConfiguration;
import org.brarimex.editor.xliff.services.XliffCreatorResult;
import org.brarimex.editor.xliff.services.XliffFileCreator;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An action to analyze xliff/source documents considering selected options and show a report with the analysis result.
 */
public class QtAnalyzeAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtAnalyzeAction.class);

    protected static final String ANALYZE_FAILED_INVALID_FILE_VIEWABLE = Messages.getString("QtAnalyzeAction.16"); //$NON-NLS-1$

    protected static final String ANALYSIS_TEMP_COPY = "analysisTempCopy"; //$NON-NLS-1$

    protected static final String ANALYZING_FILES_VIEWABLE = Messages.getString("QtAnalyzeAction.9"); //$NON-NLS-1$

    protected static final String BAD_ANALYZE_BY = "bad analyzeBy parameter"; //$NON-NLS-1$

    protected static final String BAD_REPORT_TYPE = "bad reportType"; //$NON-NLS-1$

    protected static final String CANT_ANALYZE_VIEWABLE = Messages.getString("QtAnalyzeAction.3"); //$NON-NLS-1$

    /**
     * Minimum score passed to the leverage and fuzzy-repetition settings whenever pretranslation
     * or internal fuzzy calculation is switched off in the options.
     */
    protected static final int DONT_CALCULATE_INTERNAL_FUZZY = 101;

    protected static final String ERROR_ACCESSING_TM_VIEWABLE = Messages.getString("QtAnalyzeAction.5"); //$NON-NLS-1$

    protected static final String ERROR_OCCURRED_VIEWABLE = Messages.getString("QtAnalyzeAction.0"); //$NON-NLS-1$

    /**
     * Format string with one %s that receives the file name of each failing FileReport in
     * transformErrorMessages.
     */
    protected static final String FILE_ERROR_HEADER_VIEWABLE = Messages.getString("QtAnalyzeAction.10"); //$NON-NLS-1$

    protected static final String INAPPROPRIATE_FILE_FILTER_VIEWABLE = Messages.getString("QtAnalyzeAction.17"); //$NON-NLS-1$

    protected static final String INVALID_NO_MATCH_OPTION = "no match type is invalid."; //$NON-NLS-1$

    protected static final String INVALID_REPORT_LOCATION_OPTION = "reportLocation option is invalid."; //$NON-NLS-1$

    protected static final String INVALID_TXLF_LOCATION_OPTION = "txlf location type is invalid."; //$NON-NLS-1$

    protected static final String INVALID_TXLF_LOCATION_VIEWABLE = Messages.getString("QtAnalyzeAction.8"); //$NON-NLS-1$

    protected static final String LOCATION_REPORT_INVALID_VIEWABLE = Messages.getString("QtAnalyzeAction.4"); //$NON-NLS-1$

    protected static final String NO_ANALYSIS_FILE_VIEWABLE = Messages.getString("QtAnalyzeAction.6"); //$NON-NLS-1$

    protected static final String NOTIFICATION_ANALYSIS_FINISHED_SUCCESSFULLY_VIEWABLE = Messages.getString("QtAnalyzeAction.13"); //$NON-NLS-1$

    protected static final String NOTIFICATION_VIEW_REPORT_HYPERLINK_VIEWABLE = Messages.getString("QtAnalyzeAction.7"); //$NON-NLS-1$

    protected static final String NULL_ANALYZE_OPTIONS = "Null parameter: analyzeOptions"; //$NON-NLS-1$

    protected static final String NULL_FILE_IDS = "Null parameter: fileIds"; //$NON-NLS-1$

    protected static final String NULL_TM_IDS = "Null parameter: tmIds"; //$NON-NLS-1$

    /**
     * Format string whose %s receives the names of files open in the editor, each followed by a
     * <br/>, as built by provideOpenedFileNames.
     */
    protected static final String OPENED_FILE_VIEWABLE = Messages.getString("QtAnalyzeAction.12"); //$NON-NLS-1$

    /**
     * Subdirectory of the temp user directory in which provideReportSummaryPath creates the
     * per-direction summary report files.
     */
    protected static final String OPENING_REPORTS = "openingReports"; //$NON-NLS-1$

    protected static final String PREPAIRING_ANALYSIS = "Prepairing analysis"; //$NON-NLS-1$

    /**
     * Joins a base name or path with source and target locale codes; for example "report" with
     * codes S and T gives "report_S_T".
     */
    protected static final String REPORT_FILENAME_PER_LOCALE_DIRECTION_FORMAT = "%s_%s_%s"; //$NON-NLS-1$

    /**
     * Format taking the source and target locale in display form; the result is the tab title and
     * the key under which a summary path is stored in reportFilePaths.
     */
    protected static final String REPORT_LABEL_FORMAT_VIEWABLE = Messages.getString("QtAnalyzeAction.14"); //$NON-NLS-1$

    protected static final String REPORT_LOCATION_MUST_SPECIFY_VIEWABLE = Messages.getString("QtAnalyzeAction.2"); //$NON-NLS-1$

    protected static final String SOURCE_AND_TARGET_INVALID = "Source and target languages are invalid."; //$NON-NLS-1$

    protected static final String TEMP_FILE_ERROR_VIEWABLE = Messages.getString("QtAnalyzeAction.1"); //$NON-NLS-1$

    protected static final String TM_LESS_SOURCE_AND_TARGET_INVALID = "tmLessSource and tmLessTarget languages are invalid."; //$NON-NLS-1$

    /**
     * Temp subdirectory that receives generated xliff documents when the storing type is
     * DO_NOT_CREATE.
     */
    protected static final String XLIFF_TEMP_DIR = "qtTempDir"; //$NON-NLS-1$

    /**
     * Injected services are written only through the synchronized setters and read through the
     * matching getters, so a thread running the analysis sees the current binding.
     */
    private AnalyzerLeverageService _analyzerLeverageService;

    private AppResourcesService _appResourcesService;

    private OpenedXliffRegistryService _openedXliffRegistryService;

    private SourceContentChecker _sourceContentChecker;

    private TmRestrictionsService _tmRestrictionsService;

    private TmService _tmService;

    /**
     * Shared by the next-to-source and mirrored-structure paths and by directory name generation;
     * createXliffDocuments builds its own generator instead.
     */
    private final UniqueNameGenerator _uniqueNameGenerator = new UniqueNameGenerator();

    private XliffFileCreator _xliffFileCreator;

    private XliffFileOpenerService _xliffFileOpenerService;

    @Override
    public Class<?> getParameterClass() {
        // Tells the base action which type to cast the incoming parameter to; checkParameter and
        // longProcess rely on this cast.
        return QtAnalyzeParameter.class;
    }

    /**
     * Fills the leverage configuration for one locale direction from the user options: word
     * counting, segmenting and leveraging are always on, and pretranslation, locking, ignore
     * flags, internal fuzzies and locale acceptance come from the options and the TM service.
     */
    private void additionalLeverageConfiguration(AnalyzerLeveragerServiceConfiguration config,
                                                 QtAnalyzeOptions analysisOptions, Locale sourceLocale,
                                                 Locale targetLocale, List<String> tmPaths, ProcessMonitor monitor,
                                                 Map<String, TmConnectionDescriptor> tmDescriptors) {
        config.setWordcounting(true);
        config.setSegmenting(true);
        config.setLeveraging(true);
        config.setSource(sourceLocale);
        config.setTarget(targetLocale);
        config.setTms(tmPaths);
        config.setMonitor(monitor);
        boolean pretranslate = analysisOptions.isPretranslate();
        config.setPretranslate(pretranslate);
        if (pretranslate) {
            config.setLeverageMinScore(analysisOptions.getPretranslateValue());
            // checkParameter has already validated this option, so parse yields one of the known
            // no-match actions.
            QtNoMatchUIType actionOnNoTmMatch = QtNoMatchUIType.parse(
                    analysisOptions.getActionOnNoTmMatch());
            // At most one of the propagate flags below becomes true, matching the single no-match
            // action the user chose.
            config.setPropagateUnleveraged(actionOnNoTmMatch == QtNoMatchUIType.COPY_SOURCE);
            config.setPropagateUnleveragedTags(actionOnNoTmMatch == QtNoMatchUIType.COPY_ALL_TAGS);
            config.setPropagateClearExistingTarget(
                    actionOnNoTmMatch == QtNoMatchUIType.CLEAR_EXISTING_TARGET);
            config.setPropagateMaintainExistingTarget(
                    actionOnNoTmMatch == QtNoMatchUIType.MAINTAIN_EXISTING_TARGET);
            // An MT provider is requested only for PRIMARY_MT. getConnectedMtProvider returns it
            // already connected, or null on failure, in which case no primary MT provider is set
            // and analysis continues without it. proceedAnalysis disconnects it in its finally
            // block.
            TmRepositoriesProvider mtRepositoriesProvider = actionOnNoTmMatch == QtNoMatchUIType.PRIMARY_MT ?
                    getConnectedMtProvider(sourceLocale, targetLocale) : null;
            if (mtRepositoriesProvider != null) {
                config.setPrimaryMtRepositoryProvider(mtRepositoriesProvider);
            }
        } else {
            // Without pretranslation, unleveraged segments are propagated only when this direction
            // has at least one TM path, and the minimum leverage score falls back to the "don't
            // calculate" value.
            config.setPropagateUnleveraged(!tmPaths.isEmpty());
            config.setLeverageMinScore(DONT_CALCULATE_INTERNAL_FUZZY);
        }
        config.setLockLeveragedExactMatches(analysisOptions.isLockLeveragedExactMatches());
        config.setLockLeveragedContextMatches(analysisOptions.isLockLeveragedContextMatches());
        config.setIgnoreLocked(analysisOptions.isIgnoreLocked());
        config.setIgnoreTranslated(analysisOptions.isIgnoreTranslated());
        config.setIgnoreTranslatedExacts(analysisOptions.isIgnoreTranslatedExacts());
        config.setNewLeverageConfiguration(false);
        // An empty list means no state qualifier is excluded from the analysis.
        config.setIgnoreStateQualifiers(new ArrayList<>());
        // analyzeBy was validated in checkParameter; any value other than WORDS turns word
        // percentages off.
        boolean analyzeByWords = analysisOptions.getAnalyzeBy().equals(AnalyzeByUIType.WORDS.getValue());
        config.setWordPercentages(analyzeByWords);
        // For example, with internal fuzzy calculation on and a value of 75, the fuzzy repetition
        // minimum is 75; with it off, the minimum is DONT_CALCULATE_INTERNAL_FUZZY whatever value
        // the options hold.
        int internalFunzzyScore = analysisOptions.isCalculateInternalFuzzy() ?
                analysisOptions.getInternalFuzzyValue() : DONT_CALCULATE_INTERNAL_FUZZY;
        config.setCalculateInternalFuzzies(analysisOptions.isCalculateInternalFuzzy());
        config.setFuzzyRepetitionMinScore(internalFunzzyScore);
        config.setIncludeWhitespacesInTotalCharacterCount(analysisOptions.isIncludeWhitespacesInTotalCharacterCount());
        config.setIncludeInternalMatchesAsTmMatches(analysisOptions.isIncludeFuzzyAsTm());
        config.setMarkExactMatchesAsTranslated(analysisOptions.isExactMatchesAsTranslated());
        config.setMarkContextMatchesAsTranslated(analysisOptions.isContextMatchesAsTranslated());
        // Read and target locale acceptance levels come from the TM service, not from the options,
        // and are passed on as enum constant names.
        TmLocaleAcceptanceLevelDescriptor tmLocaleAcceptanceLevelDescriptor = getTmService().getTmLocaleAcceptanceLevelDescriptor();
        config.setSourceReadLocaleAcceptance(tmLocaleAcceptanceLevelDescriptor.getSourceReadLocaleAcceptance().name());
        config.setTargetReadLocaleAcceptance(tmLocaleAcceptanceLevelDescriptor.getTargetReadLocaleAcceptance().name());
        // Encryption is requested for the whole run if any selected TM asks for it, not just TMs
        // of this direction.
        config.setEncryptConnection(isConnectToRemoteTmEncrypted(tmDescriptors));
    }

    /**
     * Opens each TM descriptor in turn and stops at the first TmServiceException. The holder
     * receives the exception message if it is viewable, otherwise a generic text plus the TM's
     * symbolic name. Returns true when a failure was found.
     */
    private boolean checkConnectionToTms(List<TmConnectionDescriptor> tmDescriptors,
                                         ObjectHolder<String> errorMessage, ProcessMonitor monitor,
                                         TmOptionsConfigurationItem tmOptionsItem) {

        boolean errorFound = false;
        // Each descriptor is opened with connect set to true, so this step is a real connection
        // attempt, not only a lookup.
        boolean connectInd = true;
        for (TmConnectionDescriptor tmDescriptor : tmDescriptors) {
            try {
                getTmService().openDescriptor(tmDescriptor, connectInd, monitor, tmOptionsItem);
            } catch (TmServiceException e) {
                LOG.error(e.getMessage(), e);
                errorMessage.setObject(e.isViewable() ?
                        e.getMessage() : ERROR_ACCESSING_TM_VIEWABLE + tmDescriptor.getSymbolicName());
                errorFound = true;
                break;
            }
        }
        return errorFound;
    }

    /**
     * Checks every file on disk rather than stopping at the first missing one, so all missing
     * paths are reported together. A message already in the holder is kept and the new text is
     * appended after a <br/>. Returns true if any path is missing.
     */
    private boolean checkFiles(List<FileInfo> fileInfos, ObjectHolder<String> errorMessage) {
        boolean errorFound = false;
        List<String> invalidFilePaths = new ArrayList<>();

        for (FileInfo info : fileInfos) {
            String filePath = info.getPath().toString();
            if (!new File(filePath).exists()) {
                errorFound = true;
                invalidFilePaths.add(filePath);
            }
        }
        if (errorFound) {
            String previousMessage = errorMessage.getObject();
            // For example, with no earlier message and missing files a.txt and b.txt, the result
            // is the failure text, <br/>, then "a.txt<br/>b.txt".
            StringBuilder errorMessageBuilder = StringUtils.isEmpty(previousMessage) ?
                    new StringBuilder() : new StringBuilder(previousMessage + "<br/>"); //$NON-NLS-1$
            errorMessageBuilder.append(ANALYZE_FAILED_INVALID_FILE_VIEWABLE);
            errorMessageBuilder.append("<br/>"); //$NON-NLS-1$
            errorMessageBuilder.append(StringUtils.join(invalidFilePaths, "<br/>")); //$NON-NLS-1$
            errorMessage.setObject(errorMessageBuilder.toString());
        }
        return errorFound;
    }

    /**
     * Fails the whole action with a viewable exception listing any selected file that is open in
     * the editor; longProcess calls it before the progress monitor starts.
     */
    private void checkIfFilesAreOpened(List<FileInfo> files) {
        String fileNames = provideOpenedFileNames(files);

        if (StringUtils.isNotEmpty(fileNames)) {
            throw new ActionServiceException(String.format(OPENED_FILE_VIEWABLE, fileNames), true);
        }
    }

    /**
     * Inverts canWorkWithSelectedTms so that, like the other check methods, true means an error;
     * the restrictions service may write its reason into errorMessage.
     */
    private boolean checkTmRestrictions(List<TmConnectionDescriptor> tmDescriptors,
                                        ObjectHolder<String> errorMessage, ProcessMonitor monitor,
                                        TmOptionsConfigurationItem tmOptionsItem) {
        return !getTmRestrictionsService()
                .canWorkWithSelectedTms(tmDescriptors, getTmService().getLocalTmSizeCalculator(),
                        errorMessage, monitor, tmOptionsItem);
    }

    /**
     * Runs the restriction check first and tries connections only if restrictions pass, so a
     * restricted TM set is never opened.
     */
    private boolean checkTms(Collection<TmConnectionDescriptor> tms, ObjectHolder<String> errorMessage,
                             ProcessMonitor monitor,
                             TmOptionsConfigurationItem tmOptionsItem) {

        List<TmConnectionDescriptor> tmList = new ArrayList<>();
        tmList.addAll(tms);
        boolean errorFound = checkTmRestrictions(tmList, errorMessage, monitor, tmOptionsItem);
        if (!errorFound) {
            errorFound = checkConnectionToTms(tmList, errorMessage, monitor, tmOptionsItem);
        }
        return errorFound;
    }

    /**
     * The summary report path is always registered under REPORT_ONLY. Any other report type adds a
     * second entry whose path gets that type's extension appended.
     */
    private void configureReportFiles(AnalyzerLeveragerServiceConfiguration config,
                                      String reportSummaryPath, String reportTypeValue,
                                      String otherReportFilePath) {

        ReportFileType reportType = ReportFileType.parse(reportTypeValue);
        config.getReportFileMap().put(ReportFileType.REPORT_ONLY, reportSummaryPath);
        // For example, with NEXT_TO_ORIGINAL and a first file "/docs/a.docx", otherReportFilePath
        // is "/docs/a.docx_S_T" and the extension is appended after that.
        if (reportType != ReportFileType.REPORT_ONLY) {
            String correctedReportFilePath = FileUtils.appendExtension(otherReportFilePath,
                    reportType.getReportExtension());
            config.getReportFileMap().put(reportType, correctedReportFilePath);
        }
    }

    /**
     * Splits the direction's files into documents that are already TXLF, which are opened as they
     * are, and other files, which are converted to xliff documents in the place the storing type
     * selects. Conversion failures go into fileErrorMap instead of stopping the run.
     */
    private void configureWorkingFiles(AnalyzerLeveragerServiceConfiguration config, List<FileInfo> files,
                                       Locale sourceLocale, Locale targetLocale, QtStoringUIType storingType,
                                       Map<String, String> fileErrorMap, ProcessMonitor monitor) {

        List<Bilingment> documentList = new ArrayList<>();
        List<FileInfo> sourceFiles = new ArrayList<>();

        for (FileInfo fileInfo : files) {
            // Only an XmlFileInfo whose display type is exactly this text counts as an existing
            // TXLF; any other XmlFileInfo falls through to conversion like a source file.
            if (fileInfo instanceof XmlFileInfo xmlFileInfo &&
                    xmlFileInfo.getDisplayFileType().equals("WF TXLF Document (*.txlf)")) { //$NON-NLS-1$
                documentList.add(getXliffFileOpenerService().openUninitializedDocument(fileInfo.getPath().toString()));
                // Once a TXLF input is present, updateTxlf is set for the whole configuration,
                // whatever storing type handles the other files.
                config.setUpdateTxlf(true);
            } else {
                sourceFiles.add(fileInfo);
            }
        }
        if (!sourceFiles.isEmpty()) {
            switch (storingType) {
                // DO_NOT_CREATE writes the generated documents into the temp directory and also
                // sets updateTxlf; the other two storing types leave that flag as the TXLF loop
                // set it.
                case DO_NOT_CREATE:
                    documentList.addAll(createXliffDocuments(sourceFiles, getTempDir(), sourceLocale, targetLocale,
                            fileErrorMap, monitor));
                    config.setUpdateTxlf(true);
                    break;
                case NEXT_TO_SOURCE:
                    documentList.addAll(createXliffNextToSource(sourceFiles, sourceLocale, targetLocale, fileErrorMap,
                            monitor));
                    break;
                case STRUCTURE_INSIDE_SUBFOLDER:
                    documentList.addAll(recreateStructure(sourceFiles, sourceLocale, targetLocale, fileErrorMap,
                            monitor));
                    break;
                default:
                    throw new IllegalArgumentException("Invalid storingType option"); //$NON-NLS-1$
            }
        }
        // The list can be empty when every conversion failed; proceedAnalysis then skips this
        // direction.
        config.setDocuments(documentList);
    }

    /**
     * Converts all files in one batch into a single location, here the temp directory. It runs
     * content detection, gives every file a unique xliff name among the .txlf files already there,
     * and makes a single createXliffs call. Files that fail detection are left out, and per-file
     * creation errors go into fileErrorMap.
     */
    private List<Bilingment> createXliffDocuments(List<FileInfo> files, String location, Locale sourceLocale,
                                                  Locale targetLocale, Map<String, String> fileErrorMap,
                                                  ProcessMonitor monitor) {

        List<Bilingment> documentList = new ArrayList<>(files.size());

        XliffCreatorConfiguration xliffCreatorConfiguration = new XliffCreatorConfiguration();
        xliffCreatorConfiguration.setSourceLocale(sourceLocale);
        xliffCreatorConfiguration.setTargetLocale(targetLocale);
        xliffCreatorConfiguration.setProcessMonitor(monitor.getSubMonitor(30d));

        Map<FileNameString, FileContentData> fileData = prepareContentDetectionInfo(files, fileErrorMap, monitor);
        // If content detection failed for every file, no names are generated and an empty list is
        // returned.
        if (!fileData.isEmpty()) {

            List<FileNameString> existingXliffs = FileUtils.provideExistingFiles(location, "txlf"); //$NON-NLS-1$

            // generateNames maps each detected source name to an xliff name that clashes neither
            // with existing .txlf files nor with the other new names in the batch.
            Map<FileNameString, FileNameString> xliffNames = new UniqueNameGenerator()
                    .generateNames(existingXliffs, fileData.keySet(), location, new XliffNameMatcher(),
                            new XliffNameCreator());

            for (Map.Entry<FileNameString, FileContentData> entry : fileData.entrySet()) {
                entry.getValue().setXliff(xliffNames.get(entry.getKey()));
            }
            xliffCreatorConfiguration.setContentData(fileData);

            Map<FileNameString, XliffCreatorResult> creationResult = getXliffFileCreator()
                    .createXliffs(xliffCreatorConfiguration);
            // A null result from the creator leaves the empty list, so no documents are returned
            // for this batch.
            if (creationResult != null) {
                for (Map.Entry<FileNameString, XliffCreatorResult> creationResultPerFile : creationResult.entrySet()) {
                    String errorFromResult = creationResultPerFile.getValue().getError();
                    if (StringUtils.isNotEmpty(errorFromResult)) {
                        fileErrorMap.put(creationResultPerFile.getKey().toString(),
                                errorFromResult);
                    }
                }
                documentList = XliffCreatorResult.extractDocuments(creationResult.values());
            }
        }
        return documentList;
    }

    /**
     * Creates each xliff in the same directory as its source file, with "_" plus the target locale
     * code as suffix. createXliffs is called once per file, using the shared configuration with a
     * single-entry content map.
     */
    private List<Bilingment> createXliffNextToSource(List<FileInfo> files, Locale sourceLocale,
                                                     Locale targetLocale, Map<String, String> fileErrorMap,
                                                     ProcessMonitor monitor) {

        List<Bilingment> documentList = new ArrayList<>();

        XliffCreatorConfiguration xliffCreatorConfiguration = new XliffCreatorConfiguration();
        xliffCreatorConfiguration.setSourceLocale(sourceLocale);
        xliffCreatorConfiguration.setTargetLocale(targetLocale);
        xliffCreatorConfiguration.setProcessMonitor(monitor.getSubMonitor(30d));

        Map<FileNameString, FileContentData> fileData = prepareContentDetectionInfo(files, fileErrorMap, monitor);

        // For example, a target locale code "de" gives the suffix "_de".
        String suffix = '_' + targetLocale.getCode();
        files.forEach(fileInfo -> {
            String path = fileInfo.getPath().toString();
            String xliffDir = new File(path).getParent();

            // The xliff path, and the directory check behind it, is worked out before the
            // content-data lookup, so this also happens for files whose detection failed.
            FileNameString xliffPath = provideXliffPath(path, xliffDir, suffix);

            FileNameString keyPath = new FileNameString(path);
            FileContentData contentData = fileData.get(keyPath);
            if (contentData == null) {
                // content detection failed; the error is already in fileErrorMap
                return;
            }
            contentData.setXliff(xliffPath);
            // The same configuration object is reused for each file; replacing the content map
            // makes each createXliffs call handle only the current file.
            xliffCreatorConfiguration.setContentData(Collections.singletonMap(keyPath, contentData));

            Map<FileNameString, XliffCreatorResult> creationResult = getXliffFileCreator()
                    .createXliffs(xliffCreatorConfiguration);

            if (creationResult != null) {
                for (Map.Entry<FileNameString, XliffCreatorResult> creationResultPerFile : creationResult.entrySet()) {
                    String errorFromResult = creationResultPerFile.getValue().getError();
                    if (StringUtils.isNotEmpty(errorFromResult)) {
                        fileErrorMap.put(creationResultPerFile.getKey().toString(),
                                errorFromResult);
                    }
                }
                documentList.addAll(XliffCreatorResult.extractDocuments(creationResult.values()));
            }
        });
        return documentList;
    }

    /**
     * Runs the source content checker over the given files with the default project filter
     * settings and returns one info per checked file, including detection errors.
     */
    private List<SourceContentCheckerInfo> detectContent(List<FileInfo> files, ProcessMonitor monitor) {

        List<File> filesForContentDetection = new ArrayList<>();

        for (FileInfo file : files) {
            filesForContentDetection.add(new File(file.getPath().toString()));
        }

        UpdatableConfigurationItemHolder itemHolder = getProjectManager().getDefaultConfigurationItemHolder();
        FiltersProjectConfigurationItem filterItem = itemHolder.getProjectConfigurationItem(
                FiltersProjectConfigurationItem.class);

        SourceContentCheckerConfig checkerConfig = new SourceContentCheckerConfig(monitor.getSubMonitor(20d),
                filterItem);
        // XLIFF-type inputs are not skipped, and file size and modification date are collected
        // along with the detected filter.
        checkerConfig.setSkipXliff(false);
        checkerConfig.setPickFileSize(true);
        checkerConfig.setPickDateModified(true);

        return getSourceContentChecker().checkContent(checkerConfig, filesForContentDetection);
    }

    /**
     * Returns a path inside parentRoot named newRootDirName, or a unique variant when a matching
     * directory already exists.
     */
    private String generateNewDirPath(File parentRoot, String newRootDirName) {
        return getUniqueNameGenerator().generatePath(
                parentRoot, newRootDirName, new SimpleNameMatcher(), new DirNameCreator());
    }

    /**
     * Builds a sibling of the original root named after the root plus "_" and the suffix; for
     * example root "/work/proj" with suffix "de" gives "/work/proj_de", or a unique variant if
     * that exists.
     */
    private String generateNewRootDir(String targetSuffix, String originalRoot) {

        File parentRoot = new File(originalRoot).getParentFile();
        String newRootDirName = FilenameUtils.getBaseName(originalRoot) + '_' + targetSuffix;

        return generateNewDirPath(parentRoot, newRootDirName);
    }

    private synchronized AnalyzerLeverageService getAnalyzerLeverageService() {
        return _analyzerLeverageService;
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    /**
     * Builds an MT-only repository provider from the application's MT settings for this locale
     * pair and connects it. Returns null when the TM service yields none or a TmException occurs;
     * the exception is only logged. The caller owns the connection and must disconnect it.
     */
    private TmRepositoriesProvider getConnectedMtProvider(Locale sourceLocale, Locale targetLocale) {

        TmRepositoriesProvider mtRepositoriesProvider = null;

        MtConfigurationItem mtItem = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(MtConfigurationItem.class);

        try {
            mtRepositoriesProvider = getTmService()
                    .createStandaloneProviderWithMtOnly(mtItem, sourceLocale, targetLocale);
            if (mtRepositoriesProvider != null) {
                mtRepositoriesProvider.connect();
            }
        } catch (TmException e) {
            LOG.error(String.format("An error occurred during analysis: %s", e.getMessage()), e);
            mtRepositoriesProvider = null;
        }

        return mtRepositoriesProvider;
    }

    private synchronized OpenedXliffRegistryService getOpenedXliffRegistryService() {
        return _openedXliffRegistryService;
    }

    private ProjectManagerService getProjectManager() {
        // The project manager is fetched from the global context on each call, so configuration
        // changes are picked up without restarting the action.
        return ContextHolder.getContext().getProjectManager();
    }

    private SourceContentChecker getSourceContentChecker() {
        return _sourceContentChecker;
    }

    /**
     * Creates the xliff temp directory under the current temp user directory and returns its
     * absolute path; an IOException becomes a non-viewable ActionServiceException.
     */
    private String getTempDir() {
        try {
            return getAppResourcesService().getTempResourcesProvider()
                    .createTempDir(provideTempUserDirName(), XLIFF_TEMP_DIR).getAbsolutePath();
        } catch (IOException e) {
            throw new ActionServiceException("Error during temp dir creating", e); //$NON-NLS-1$
        }
    }

    private synchronized TmRestrictionsService getTmRestrictionsService() {
        return _tmRestrictionsService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    private UniqueNameGenerator getUniqueNameGenerator() {
        return _uniqueNameGenerator;
    }

    private synchronized XliffFileCreator getXliffFileCreator() {
        return _xliffFileCreator;
    }

    private synchronized XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    /**
     * Returns true as soon as one descriptor is a GlTmConnectionDescriptor with encryption
     * enabled; every other descriptor type is ignored.
     */
    private boolean isConnectToRemoteTmEncrypted(Map<String, TmConnectionDescriptor> tmDescriptors) {
        boolean encrypt = false;
        for (Map.Entry<String, TmConnectionDescriptor> desc : tmDescriptors.entrySet()) {
            if (desc.getValue() instanceof GlTmConnectionDescriptor glTmConnectionDescriptor &&
                   glTmConnectionDescriptor.isEncryptConnection()) {
                encrypt = true;
                break;
            }
        }
        return encrypt;
    }

    /**
     * Shows the error as an editor alert notification whose message is a list of fragment maps,
     * here a single text fragment; createState sends the notifier state to the UI.
     */
    private void notifyErrorOccurred(String errorMessage) {

        List<Object> message = new ArrayList<>();

        Map<String, String> messageFragment = new HashMap<>();
        messageFragment.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
        messageFragment.put("content", errorMessage); //$NON-NLS-1$

        message.add(messageFragment);

        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        notifier.setNotificationType(NotificationType.EDITOR_ALERT);
        notifier.setTitle(ERROR_OCCURRED_VIEWABLE);
        notifier.setMessage(message);

        createState(notifier);
    }

    /**
     * Fills both maps with the same set of locale-direction keys, each with an empty list or map.
     * The keys come from every XmlFileInfo, every TM and, only when there are no TMs and no
     * XmlFileInfo, the TM-less pair from the options. It must run before the two pairing steps,
     * which call get on these keys and add to the result.
     */
    private void prepareAllAvailableLocaleDirections(QtAnalyzeOptions analysisOptions, List<FileInfo> fileInfos,
                                                     Map<String, TmConnectionDescriptor> tmDescriptors,
                                                     Map<LocalePair, List<FileInfo>> filesPerLocaleDirections,
                                                     Map<LocalePair,
                                                             Map<String, TmConnectionDescriptor>> tmsPerLocaleDirections) {

        // All available (from Tms and XLIFF files)
        // LocaleDirections should be prepared before "leveraging configuration" preparations

        for (FileInfo fileInfo : fileInfos) {
            if (fileInfo instanceof XmlFileInfo xliffFileInfo) {
                Locale xliffSourceLocale = xliffFileInfo.getSourceLocale();
                Locale xliffTargetLocale = xliffFileInfo.getTargetLocale();
                LocalePair localeDirection = new LocalePair(xliffSourceLocale, xliffTargetLocale);
                // A direction that occurs twice is simply re-put with new empty containers;
                // nothing has been added to them at this stage.
                filesPerLocaleDirections.put(localeDirection, new ArrayList<>());
                tmsPerLocaleDirections.put(localeDirection, new HashMap<>());
            }
        }

        for (Map.Entry<String, TmConnectionDescriptor> tmPair : tmDescriptors.entrySet()) {
            Locale tmSourceLocale = tmPair.getValue().getSourceLocale();
            Locale tmTargetLocale = tmPair.getValue().getTargetLocale();
            LocalePair localeDirection = new LocalePair(tmSourceLocale, tmTargetLocale);
            filesPerLocaleDirections.put(localeDirection, new ArrayList<>());
            tmsPerLocaleDirections.put(localeDirection, new HashMap<>());
        }

        // For example, two plain source files with no TMs give one direction built from the
        // TM-less source and target options; adding one TM removes that direction and uses the
        // TM's pair instead.
        boolean analyzeOnlySourceFiles = tmDescriptors.isEmpty() &&
                                         fileInfos.stream().noneMatch(XmlFileInfo.class::isInstance);

        if (analyzeOnlySourceFiles) {
            // Adding of TmLessSource <-> TmLessTarget locale direction
            Locale tmLessSourceLocale = Locale.makeLocale(analysisOptions.getTmLessSourceLocale());
            Locale tmLessTargetLocale = Locale.makeLocale(analysisOptions.getTmLessTargetLocale());

            LocalePair localeDirection = new LocalePair(tmLessSourceLocale, tmLessTargetLocale);
            filesPerLocaleDirections.put(localeDirection, new ArrayList<>());
            tmsPerLocaleDirections.put(localeDirection, new HashMap<>());
        }
    }

    /**
     * Turns content-detection results into FileContentData keyed by absolute path, using the
     * primary filter configuration of the detected filter group. A file with a detection error, or
     * without a detected filter, gets an entry in fileErrorMap and is left out of the returned
     * map.
     */
    private Map<FileNameString, FileContentData> prepareContentDetectionInfo(List<FileInfo> files,
                                                                             Map<String, String> fileErrorMap,
                                                                             ProcessMonitor monitor) {
        Map<FileNameString, FileContentData> fileContentData = new HashMap<>();

        FiltersProjectConfigurationItem filtersItem = getProjectManager().getDefaultConfigurationItemHolder()
                .getProjectConfigurationItem(FiltersProjectConfigurationItem.class);

        for (SourceContentCheckerInfo info : detectContent(files, monitor)) {
            String contentDetectionError = info.getErrorMessage();
            if (contentDetectionError != null) {
                fileErrorMap.put(info.getFile().getAbsolutePath(), contentDetectionError);
                continue;
            }
            if (info.getFilter() == null) {
                fileErrorMap.put(info.getFile().getAbsolutePath(), INAPPROPRIATE_FILE_FILTER_VIEWABLE);
                continue;
            }

            String groupName = info.getFilter().getPrettyName();
            // The group's primary configuration name, together with the group name, selects which
            // stored filter configuration is used for the conversion.
            String symbolicName = filtersItem.getPrimaryFilterConfigurationName(groupName);

            FilterData filterData = new FilterData(groupName, null, symbolicName);

            Configuration filterConfiguration = filtersItem.getFilterConfiguration(filterData);
            FilterService filterService = info.getFilter().getContentDetector();

            FileContentData fileData = new FileContentData(filterService, filterConfiguration);

            FileNameString fileName = new FileNameString(info.getFile().getAbsolutePath());
            fileContentData.put(fileName, fileData);
        }
        return fileContentData;
    }

    /**
     * Adds each XmlFileInfo to the list of its own direction, which
     * prepareAllAvailableLocaleDirections has already created. Each SourceFileInfo is added to
     * every direction, so with TMs for two pairs one source file is analyzed once per pair. A
     * FileInfo of any other type is placed in no list.
     */
    private void prepareFilesForLocaleDirectionPairing(List<FileInfo> files,
                                                       Map<LocalePair, List<FileInfo>> filesPerLocaleDirections) {
        //
        // For XLIFF files
        //
        for (FileInfo fileInfo : files) {
            if (fileInfo instanceof XmlFileInfo xliffFileInfo) {
                Locale xliffSourceLocale = xliffFileInfo.getSourceLocale();
                Locale xliffTargetLocale = xliffFileInfo.getTargetLocale();
                LocalePair localeDirection = new LocalePair(xliffSourceLocale, xliffTargetLocale);
                filesPerLocaleDirections.get(localeDirection).add(fileInfo);
            } else if (fileInfo instanceof SourceFileInfo) {
                //
                // For files to analyze
                //
                for (LocalePair localeDirection : filesPerLocaleDirections.keySet()) {
                    filesPerLocaleDirections.get(localeDirection).add(fileInfo);
                }
            }
        }
    }

    /**
     * Stores the report paths and the report dialog's init data as a pending "loadReportDialog"
     * item and returns its id; the finished notification's link carries that id so the dialog can
     * be opened later.
     */
    private String preparePendingItem(Map<String, String> reportSummaryPaths) {

        LoadReportDialogParameter parameter = new LoadReportDialogParameter();
        parameter.setReportPaths(reportSummaryPaths);
        parameter.setInitDialogData(getInitDialogDataCollector().getInitDialogData(FrequentDialog.ANALYZE_REPORT));

        PendingItemHolder item = new PendingItemHolder("loadReportDialog", parameter, new NullPreprocessor()); //$NON-NLS-1$
        return getPendingPoolService().addPendingItem(item);
    }

    /**
     * Works out the base path of the extra report file: for NEXT_TO_ORIGINAL the first file's
     * path, or the summary path when the list is empty; for CUSTOM the user's path. It then
     * appends "_" plus the source and target codes.
     */
    private String prepareReportLocation(String reportLocationOption, String reportLocation,
                                         List<FileInfo> files, String reportSummaryPath, Locale sourceLocale,
                                         Locale targetLocale) {
        QtReportLocationUIType reportLocationType = QtReportLocationUIType.parse(reportLocationOption);
        String preparedReportLocation;

        switch (reportLocationType) {
            case NEXT_TO_ORIGINAL:
                // proceedAnalysis skips directions whose file list is empty, so from there the
                // first-file branch is the one taken.
                if (files.isEmpty()) {
                    preparedReportLocation = reportSummaryPath;
                } else {
                    FileInfo fileInfo = files.get(0);
                    preparedReportLocation = fileInfo.getPath().toString();
                }
                break;
            case CUSTOM:
                preparedReportLocation = reportLocation;
                break;
            default:
                throw new ActionServiceException(
                        String.format("ReportLocationOption %s is invalid.",
                                reportLocationType.getReportLocationOption()));
        }
        return String.format(REPORT_FILENAME_PER_LOCALE_DIRECTION_FORMAT,
                preparedReportLocation, sourceLocale.getCode(), targetLocale.getCode());
    }

    /**
     * Places each TM into its direction's map under the corrected URL key. Directions left without
     * any TM then take the TM map of the closest matching direction that has TMs, as found by
     * ProjectLocalesChecker.
     */
    private void prepareTmsForPairing(Map<String, TmConnectionDescriptor> tmDescriptors,
                                      Map<LocalePair, Map<String, TmConnectionDescriptor>> tmsPerLocaleDirections) {

        for (Map.Entry<String, TmConnectionDescriptor> tmPair : tmDescriptors.entrySet()) {
            Locale tmSourceLocale = tmPair.getValue().getSourceLocale();
            Locale tmTargetLocale = tmPair.getValue().getTargetLocale();
            LocalePair localeDirection = new LocalePair(tmSourceLocale, tmTargetLocale);
            tmsPerLocaleDirections.get(localeDirection).put(tmPair.getKey(), tmPair.getValue());
        }

        ProjectLocalesChecker localesChecker = new ProjectLocalesChecker();

        // The list of directions with TMs is fixed before the loop, so a map borrowed during the
        // loop never becomes a candidate for a later direction.
        List<LocalePair> processedTmLocaleDirections = tmsPerLocaleDirections.entrySet().stream()
                .filter(entry -> !entry.getValue().isEmpty())
                .map(Map.Entry::getKey)
                .toList();

        // Automatically appoint the most approximate Tms map from supported locale pairs
        for (Map.Entry<LocalePair, Map<String, TmConnectionDescriptor>> tmsPerLocaleDirection :
                tmsPerLocaleDirections.entrySet()) {
            if (tmsPerLocaleDirection.getValue().isEmpty()) {
                LocalePair supportedLocaleDirection =
                        localesChecker.findMatchingLocalePairInSupportedLocalePairs(processedTmLocaleDirections,
                                tmsPerLocaleDirection.getKey());

                if (supportedLocaleDirection != null) {
                    // The borrowed map is the same instance as the donor direction's map, not a
                    // copy; both directions then leverage against the same TM keys.
                    tmsPerLocaleDirections.put(tmsPerLocaleDirection.getKey(),
                            tmsPerLocaleDirections.get(supportedLocaleDirection));
                }
            }
        }
    }

    /**
     * Runs the analysis for each locale direction with at least one file and at least one created
     * document, collecting error reports and summary paths along the way. If any report holds an
     * error, only the errors are shown; otherwise the summaries are shown along with any per-file
     * conversion errors.
     */
    private void proceedAnalysis(ProgressActionData data, ProcessMonitor mainMonitor,
                                 Map<String, TmConnectionDescriptor> tmDescriptors, List<FileInfo> fileInfos) {
        QtAnalyzeParameter param = (QtAnalyzeParameter) data.getActionParam();
        QtAnalyzeOptions analysisOptions = param.getAnalyzeOptions();

        QtStoringUIType storingType = QtStoringUIType.parse(analysisOptions.getStoringType());
        Map<LocalePair, List<FileInfo>> filesPerLocaleDirections = new HashMap<>();
        Map<LocalePair, Map<String, TmConnectionDescriptor>> tmsPerLocaleDirections = new HashMap<>();

        prepareAllAvailableLocaleDirections(analysisOptions, fileInfos, tmDescriptors,
                filesPerLocaleDirections, tmsPerLocaleDirections);
        prepareFilesForLocaleDirectionPairing(fileInfos, filesPerLocaleDirections);
        prepareTmsForPairing(tmDescriptors, tmsPerLocaleDirections);
        // One linear sub-monitor per direction, empty ones included, so the number of next() calls
        // below always matches the iterator's size.
        Iterator<ProcessMonitor> subMonitorsIter = mainMonitor.createLinearSubMonitorsIterator(
                filesPerLocaleDirections.entrySet().size());

        Map<String, String> fileErrorMap = new HashMap<>();

        List<AnalyzerErrorReport> errorReporters = new ArrayList<>();

        Map<String, String> reportFilePaths = new HashMap<>();

        // HashMap iteration means directions, and so the order of reports and errors, follow no
        // defined order.
        for (Map.Entry<LocalePair, List<FileInfo>> filesPerLocaleDirection : filesPerLocaleDirections.entrySet()) {

            ProcessMonitor monitor = subMonitorsIter.next();
            List<FileInfo> files = filesPerLocaleDirection.getValue();

            if (files.isEmpty()) {
                // An empty direction still finishes its sub-monitor so overall progress reaches
                // its end.
                monitor.finished();
                continue;
            }
            LocalePair localeDirection = filesPerLocaleDirection.getKey();
            Locale sourceLocale = localeDirection.getSourceLocale();
            Locale targetLocale = localeDirection.getTargetLocale();

            AnalyzerLeveragerServiceConfiguration config = new AnalyzerLeveragerServiceConfiguration();
            configureWorkingFiles(config, files, sourceLocale, targetLocale, storingType,
                    fileErrorMap, monitor.getSubMonitor(20d));

            // When every file of the direction failed conversion, no report is produced for it;
            // those failures stay in fileErrorMap.
            if (!config.getDocuments().isEmpty()) {
                String reportSummaryPath = provideReportSummaryPath(sourceLocale, targetLocale);
                String reportLocation = prepareReportLocation(analysisOptions.getReportLocationOption(),
                        param.getReportLocation(), files, reportSummaryPath, sourceLocale, targetLocale);
                configureReportFiles(config, reportSummaryPath, analysisOptions.getReportType(), reportLocation);
                // The TM paths are the corrected URL keys of this direction's map, which may be a
                // map shared with another direction.
                List<String> tmPaths = new ArrayList<>(tmsPerLocaleDirections.get(localeDirection).keySet());
                additionalLeverageConfiguration(
                        config, analysisOptions, sourceLocale, targetLocale, tmPaths, monitor, tmDescriptors);

                AnalyzerErrorReport errorReporter;
                // An AnalyzerServiceException ends the whole action, including directions not yet
                // processed.
                try {
                    errorReporter = getAnalyzerLeverageService().leverage(config);
                } catch (AnalyzerServiceException e) {
                    throw new ActionServiceException(e.getMessage(), e);
                } finally {
                    // The MT provider is released even when leverage throws; it can only have been
                    // set when pretranslation is on.
                    if (analysisOptions.isPretranslate()) {
                        TmRepositoriesProvider mtRepositoriesProvider =
                                config.getPrimaryMtRepositoryProvider();
                        if (mtRepositoriesProvider != null) {
                            mtRepositoriesProvider.disconnect();
                        }
                    }
                }

                errorReporters.add(errorReporter);

                String tabTitle = String.format(REPORT_LABEL_FORMAT_VIEWABLE,
                        sourceLocale.toWordFastLocaleFormat(), targetLocale.toWordFastLocaleFormat());
                // Each successful direction adds its summary path under the tab title shown in the
                // report dialog.
                reportFilePaths.put(tabTitle, reportSummaryPath);
            }
            monitor.finished();
        }

        // A single error in any direction suppresses every report; fileErrorMap is not shown on
        // this branch.
        if (errorReporters.stream().anyMatch(AnalyzerErrorReport::errorExists)) {
            String errorMessage = transformErrorMessages(errorReporters);
            showError(data, errorMessage);
        } else {
            showReport(data, reportFilePaths, fileErrorMap, isBackgroundExecution(data));
        }
    }

    /**
     * Mirrors a file's location below its original root into newRoot and creates that directory.
     * For example, root "/src", file "/src/a/b.txt" and newRoot "/src_de" give relative path
     * "a/b.txt" and directory "/src_de/a".
     */
    private String provideDirInSubstructure(FileInfo fileInfo, String newRoot) {
        URI originalRootURI = new File(fileInfo.getRootPath().toString()).toURI();
        URI filePathURI = new File(fileInfo.getPath().toString()).toURI();

        String relative = originalRootURI.relativize(filePathURI).getPath();
        String dir = new File(newRoot, relative).getParent();

        FileUtils.checkAndCreateDir(dir);

        return dir;
    }

    /**
     * Resolves each id through the analyze card's file grid, keeping the order of fileIds.
     */
    private List<FileInfo> provideFiles(List<String> fileIds) {
        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        AnalyzeCard analyzeCard = qtCardsHolder.getQtCard(AnalyzeCard.class);
        FileGridExchanger<FileInfo> fileGrid = analyzeCard.getFileGrid();

        return fileIds.stream()
                .map(id -> fileGrid.getFileInfo(id).getFileInfo())
                .toList();
    }

    /**
     * Returns the names of the files the registry reports as open, each followed by <br/>, or an
     * empty string when none are open.
     */
    private String provideOpenedFileNames(List<FileInfo> files) {
        StringBuilder builder = new StringBuilder();
        for (FileInfo file : files) {
            String path = file.getPath().toString();
            if (getOpenedXliffRegistryService().isOpened(path)) {
                builder.append(FilenameUtils.getName(path));
                builder.append("<br/>"); //$NON-NLS-1$
            }
        }
        return builder.toString();
    }

    /**
     * Creates a temporary summary report file for the given locale pair.
     *
     * @param sourceLocale
     *            - locale used in the report file name
     * @param targetLocale
     *            - locale used in the report file name
     * @return absolute path of the created report file
     */
    private String provideReportSummaryPath(Locale sourceLocale, Locale targetLocale) {
        File tmpFile;
        try {
            String tempUserDirName = provideTempUserDirName();
            // For example, source code S and target code T give a file name "report_S_T", which is
            // then given the REPORT_ONLY extension.
            String fileName = String.format(REPORT_FILENAME_PER_LOCALE_DIRECTION_FORMAT,
                    "report", sourceLocale.getCode(), targetLocale.getCode()); //$NON-NLS-1$
            tmpFile = getAppResourcesService().getTempResourcesProvider().createTempFile(tempUserDirName,
                    OPENING_REPORTS, fileName, ReportFileType.REPORT_ONLY.getReportExtension());

        } catch (IOException e) {
            // A viewable exception, so the user sees the temp-file failure directly.
            throw new ActionServiceException(TEMP_FILE_ERROR_VIEWABLE, e, true);
        }
        return tmpFile.getAbsolutePath();
    }

    private String provideTempUserDirName() {
        return ContextHolder.getContext().getTempUserDir();
    }

    /**
     * Looks up each TM id in the quick-tools TM configuration. Ids with no descriptor are skipped
     * without error. Results are keyed by the corrected TM URL, so two ids whose URLs correct to
     * the same key keep only the later descriptor.
     */
    private Map<String, TmConnectionDescriptor> provideTmDescriptors(List<String> tmIds) {
        Map<String, TmConnectionDescriptor> tmDescriptors = new HashMap<>();

        QtTmConfigurationItem qtTmConfigurationItem = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtTmConfigurationItem.class);

        for (String tmId : tmIds) {
            TmConnectionDescriptor tmDescriptor = qtTmConfigurationItem.getTmConnectionDescriptorById(tmId);
            if (tmDescriptor != null) {
                tmDescriptors.put(TmUrlHelper.correct(tmDescriptor), tmDescriptor);
            }
        }
        return tmDescriptors;
    }

    /**
     * Picks the output directory for a file in mirrored-structure mode. A file without a root gets
     * a new directory named by the suffix inside its parent; a file with a root goes under a new
     * sibling root, mirroring its subfolders. createdRoots caches each generated directory by
     * parent path or root id, so files sharing a parent or root share one directory.
     */
    private String provideXliffDir(Map<String, String> createdRoots, FileInfo fileInfo, String targetSuffix) {
        FileNameString originalRoot = fileInfo.getRootPath();
        String xliffDir;
        if (StringUtils.isEmpty(originalRoot)) {
            String path = fileInfo.getPath().toString();
            String parent = new File(path).getParent();
            // For example, "/in/a.txt" with no root and suffix "de" leads to "/in/de", or a unique
            // variant; this directory is created later by provideXliffPath.
            createdRoots.computeIfAbsent(parent, k -> generateNewDirPath(new File(parent), targetSuffix));
            xliffDir = createdRoots.get(parent);
        } else {
            String rootId = fileInfo.getRootId();
            createdRoots.computeIfAbsent(rootId, k -> generateNewRootDir(targetSuffix, originalRoot.toString()));
            xliffDir = provideDirInSubstructure(fileInfo, createdRoots.get(rootId));
        }

        return xliffDir;
    }

    /**
     * Makes sure the directory exists, then returns a .txlf name based on the source file name and
     * suffix that is unique among the .txlf files already in it.
     */
    private FileNameString provideXliffPath(String path, String xliffDir, String suffix) {
        FileUtils.checkAndCreateDir(xliffDir);

        List<FileNameString> existingXliffs = FileUtils.provideExistingFiles(xliffDir, "txlf"); //$NON-NLS-1$
        return getUniqueNameGenerator().generateName(existingXliffs,
                new FileNameString(FilenameUtils.getName(path)), xliffDir, new XliffNameMatcher(),
                new XliffNameCreator(suffix));
    }

    /**
     * Creates the xliffs in a mirrored copy of each file's folder structure, one createXliffs call
     * per file. The directory already carries the target code, so the file names get an empty
     * suffix. Detection and creation errors go into fileErrorMap.
     */
    private List<Bilingment> recreateStructure(List<FileInfo> files, Locale sourceLocale,
                                               Locale targetLocale, Map<String, String> fileErrorMap,
                                               ProcessMonitor monitor) {

        List<Bilingment> documentList = new ArrayList<>();

        XliffCreatorConfiguration xliffCreatorConfiguration = new XliffCreatorConfiguration();
        xliffCreatorConfiguration.setSourceLocale(sourceLocale);
        xliffCreatorConfiguration.setTargetLocale(targetLocale);
        xliffCreatorConfiguration.setProcessMonitor(monitor.getSubMonitor(30d));

        Map<FileNameString, FileContentData> fileData = prepareContentDetectionInfo(files, fileErrorMap, monitor);

        Map<String, String> roots = new HashMap<>();
        String suffix = ""; //$NON-NLS-1$

        files.forEach(fileInfo -> {
            FileNameString path = fileInfo.getPath();
            String xliffDir = provideXliffDir(roots, fileInfo, targetLocale.getCode());
            FileNameString xliffPath = provideXliffPath(path.toString(), xliffDir, suffix);

            // Looked up by the FileInfo path itself; a miss means detection failed and the file's
            // error was already recorded.
            FileContentData contentData = fileData.get(path);
            if (contentData == null) {
                // content detection failed; the error is already in fileErrorMap
                return;
            }
            contentData.setXliff(xliffPath);
            xliffCreatorConfiguration.setContentData(Collections.singletonMap(path, contentData));

            Map<FileNameString, XliffCreatorResult> creationResult = getXliffFileCreator()
                    .createXliffs(xliffCreatorConfiguration);

            if (creationResult != null) {
                for (Map.Entry<FileNameString, XliffCreatorResult> creationResultPerFile : creationResult.entrySet()) {
                    String errorFromResult = creationResultPerFile.getValue().getError();
                    if (StringUtils.isNotEmpty(errorFromResult)) {
                        fileErrorMap.put(creationResultPerFile.getKey().toString(),
                                errorFromResult);
                    }
                }
                documentList.addAll(XliffCreatorResult.extractDocuments(creationResult.values()));
            }
        });
        return documentList;
    }

    /**
     * Setters are synchronized like the getters so a rebinding is visible to the thread running
     * the analysis.
     */
    private synchronized void setAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        _analyzerLeverageService = analyzerLeverageService;
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setOpenedXliffRegistryService(OpenedXliffRegistryService openedXliffRegistryService) {
        _openedXliffRegistryService = openedXliffRegistryService;
    }

    private void setSourceContentChecker(SourceContentChecker sourceContentChecker) {
        _sourceContentChecker = sourceContentChecker;
    }

    private synchronized void setTmRestrictionsService(TmRestrictionsService tmRestrictionsService) {
        _tmRestrictionsService = tmRestrictionsService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    private synchronized void setXliffFileCreator(XliffFileCreator xliffFileCreator) {
        _xliffFileCreator = xliffFileCreator;
    }

    private synchronized void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
        _xliffFileOpenerService = xliffFileOpenerService;
    }

    /**
     * Read from the general preferences on each call, so the executor type and the dispatcher type
     * both follow the current setting.
     */
    private boolean shouldRunActionInBackground() {
        GeneralPreferencesConfigurationItem genPrefItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
        return genPrefItem.isActionsStartAsBackground();
    }

    /**
     * In background mode errors go to an alert notification because no dialog is waiting;
     * otherwise a modal error dialog is shown.
     */
    private void showError(ProgressActionData data, String errorMessage) {
        if (isBackgroundExecution(data)) {
            notifyErrorOccurred(errorMessage);
        } else {
            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage);
        }
    }

    /**
     * Sends a success notification built from two fragments: a text and a link. The link carries
     * the pending id and the CONTROLLER request type, so clicking it loads the stored report
     * dialog item.
     */
    private void showFinishedNotification(String pendingId) {

        List<Object> message = new ArrayList<>();

        Map<String, String> messageFragment1 = new HashMap<>();
        messageFragment1.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
        messageFragment1.put("content", NOTIFICATION_ANALYSIS_FINISHED_SUCCESSFULLY_VIEWABLE); //$NON-NLS-1$
        message.add(messageFragment1);

        Map<String, String> messageFragment2 = new HashMap<>();
        messageFragment2.put("type", "link"); //$NON-NLS-1$ //$NON-NLS-2$
        messageFragment2.put("content", NOTIFICATION_VIEW_REPORT_HYPERLINK_VIEWABLE); //$NON-NLS-1$
        messageFragment2.put("pendingId", pendingId); //$NON-NLS-1$
        messageFragment2.put("requestType", ExecutorCallType.CONTROLLER.name()); //$NON-NLS-1$
        message.add(messageFragment2);

        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
        notifier.setMessage(message);
        notifier.setTitle(NOTIFICATION_ANALYSIS_FINISHED_SUCCESSFULLY_VIEWABLE);

        createState(notifier);
    }

    /**
     * Shows the reports only when at least one direction produced a summary: in background mode
     * through a pending item and a notification, otherwise by opening the report dialog and
     * filling it with the report HTML. Per-file conversion errors are shown afterwards in either
     * case, even when no report was produced.
     */
    private void showReport(ProgressActionData data, Map<String, String> reportFilePaths,
                            Map<String, String> fileErrorMap, boolean backgroundExecution) {
        if (!reportFilePaths.isEmpty()) {
            if (backgroundExecution) {
                String pendingId = preparePendingItem(reportFilePaths);
                showFinishedNotification(pendingId);
            } else {
                InitDialogData initDialogData = getInitDialogDataCollector()
                        .getInitDialogData(FrequentDialog.ANALYZE_REPORT);
                Map<String, Object> reportDialogMap = ReportHtmlHelper
                        .prepareReportsHtml(reportFilePaths);
                WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
                atomicOpenDialog(dialog, initDialogData);
                atomicUpdateDialog(dialog, reportDialogMap, initDialogData);
            }
        }
        if (!fileErrorMap.isEmpty()) {
            String errorMessage = transformErrorMessages(fileErrorMap);
            showError(data, errorMessage);
        }
    }

    /**
     * Lists every file error of every reporter as a header line and an error line, each ending in
     * <br/>, and also logs each one.
     */
    private String transformErrorMessages(List<AnalyzerErrorReport> errorReporters) {
        StringBuilder allFilesMessageBuilder = new StringBuilder();
        for (AnalyzerErrorReport errorReporter : errorReporters) {
            for (FileReport fileReport : errorReporter.getErrorReports()) {
                String fileName = fileReport.getFileName();
                String fileErrorHeader = String.format(FILE_ERROR_HEADER_VIEWABLE, fileName);
                allFilesMessageBuilder.append(fileErrorHeader);
                allFilesMessageBuilder.append("<br/>"); //$NON-NLS-1$
                String errorMessage = fileReport.getError();
                allFilesMessageBuilder.append(errorMessage);
                allFilesMessageBuilder.append("<br/>"); //$NON-NLS-1$
                LOG.error("{}: {}", fileName, errorMessage); //$NON-NLS-1$
            }
        }
        return allFilesMessageBuilder.toString();
    }

    /**
     * Formats each entry as "path: error<br/>"; the order follows the HashMap iteration.
     */
    private String transformErrorMessages(Map<String, String> fileErrorMap) {
        StringBuilder errorMessageBuilder = new StringBuilder();
        for (Map.Entry<String, String> fileError : fileErrorMap.entrySet()) {
            errorMessageBuilder.append(fileError.getKey());
            errorMessageBuilder.append(": "); //$NON-NLS-1$
            errorMessageBuilder.append(fileError.getValue());
            errorMessageBuilder.append("<br/>"); //$NON-NLS-1$
        }
        return errorMessageBuilder.toString();
    }

    /**
     * Binding hook for the service framework; each add method only forwards to the synchronized
     * setter.
     */
    protected void addAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        setAnalyzerLeverageService(analyzerLeverageService);
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addOpenedXliffRegistryService(OpenedXliffRegistryService service) {
        setOpenedXliffRegistryService(service);
    }

    protected void addSourceContentChecker(SourceContentChecker service) {
        setSourceContentChecker(service);
    }

    protected void addTmRestrictionsService(TmRestrictionsService service) {
        setTmRestrictionsService(service);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    protected void addXliffFileCreator(XliffFileCreator creator) {
        setXliffFileCreator(creator);
    }

    protected void addXliffFileOpenerService(XliffFileOpenerService service) {
        setXliffFileOpenerService(service);
    }

    /**
     * Validates the parameter in a fixed order and throws at the first problem. Null collections
     * and bad option values give non-viewable messages; an empty file list and a bad custom report
     * location give viewable ones.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {

        QtAnalyzeParameter param = (QtAnalyzeParameter) parameter;

        if (param.getFileIds() == null) {
            throw new ActionServiceException(NULL_FILE_IDS);
        }

        if (param.getFileIds().isEmpty()) {
            throw new ActionServiceException(NO_ANALYSIS_FILE_VIEWABLE, true);
        }

        // An empty TM id list is allowed; only null is rejected, and an empty list switches
        // longProcess to TM-less handling.
        if (param.getTmIds() == null) {
            throw new ActionServiceException(NULL_TM_IDS);
        }

        QtAnalyzeOptions options = param.getAnalyzeOptions();
        if (options == null) {
            throw new ActionServiceException(NULL_ANALYZE_OPTIONS);
        }

        String storingType = options.getStoringType();
        if (!QtStoringUIType.isValid(storingType)) {
            throw new ActionServiceException(INVALID_TXLF_LOCATION_OPTION);
        }

        String actionOnNoTmMatch = options.getActionOnNoTmMatch();
        if (!QtNoMatchUIType.isValid(actionOnNoTmMatch)) {
            throw new ActionServiceException(INVALID_NO_MATCH_OPTION);
        }

        String reportFileTypeValue = param.getAnalyzeOptions().getReportType();
        if (!ReportFileType.isValid(reportFileTypeValue)) {
            throw new ActionServiceException(BAD_REPORT_TYPE);
        }

        String reportLocationOption = options.getReportLocationOption();
        if (!QtReportLocationUIType.isValid(reportLocationOption)) {
            throw new ActionServiceException(INVALID_REPORT_LOCATION_OPTION);
        }

        QtReportLocationUIType reportLocationType = QtReportLocationUIType.parse(reportLocationOption);

        ReportFileType reportFileType = ReportFileType.parse(reportFileTypeValue);
        // The custom location is checked only when an extra report file is requested; with
        // REPORT_ONLY it plays no part.
        if (reportFileType != ReportFileType.REPORT_ONLY &&
                reportLocationType == QtReportLocationUIType.CUSTOM) {

            if (StringUtils.isEmpty(param.getReportLocation())) {
                throw new ActionServiceException(REPORT_LOCATION_MUST_SPECIFY_VIEWABLE, true);
            }

            File reportFile = new File(param.getReportLocation());
            File reportParent = reportFile.getParentFile();

            // The parent directory must exist and the path must not be a directory; for example a
            // bare "report" has no parent and is rejected.
            if (reportParent == null || !reportParent.exists() ||
                    reportFile.isDirectory()) {
                throw new ActionServiceException(LOCATION_REPORT_INVALID_VIEWABLE, true);
            }
        }

        String analyzeBy = options.getAnalyzeBy();
        if (!AnalyzeByUIType.isValid(analyzeBy)) {
            throw new ActionServiceException(BAD_ANALYZE_BY);
        }
    }

    protected ActionExecutorType getActionExecutorType() {
        // Queued execution is used only when the preferences ask actions to start in the
        // background.
        return shouldRunActionInBackground() ? ActionExecutorType.QUEUED : ActionExecutorType.IMMEDIATE;
    }

    protected JsDispatcherType getDispatcherType() {
        return shouldRunActionInBackground() ? JsDispatcherType.BACKGROUND : JsDispatcherType.MAIN;
    }

    protected boolean isContinueInBackgroundAvailable() {
        // Lets a foreground run be moved to the background; proceedAnalysis checks
        // isBackgroundExecution at the end to pick how results are shown.
        return true;
    }

    /**
     * Runs the action: resolves and checks the files, validates TMs and file existence, checks
     * TM-less locales when needed, and then either shows the collected error or continues to
     * proceedAnalysis.
     */
    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        QtAnalyzeParameter param = (QtAnalyzeParameter) data.getActionParam();

        List<FileInfo> fileInfos = provideFiles(param.getFileIds());

        // Done before the monitor starts, so an open file stops the action without any progress
        // being reported.
        checkIfFilesAreOpened(fileInfos);

        ProcessMonitor monitor = createDefaultProcessMonitor(data);
        notifyStart(data);
        monitor.started(ANALYZING_FILES_VIEWABLE);
        ObjectHolder<String> errorMessage = new ObjectHolder<>();

        boolean errorFound;
        Map<String, TmConnectionDescriptor> tmDescriptors;
        List<String> tmIds = param.getTmIds();
        // Without TMs there is nothing to restrict or connect, so the TM checks are skipped and an
        // empty descriptor map is passed on.
        if (tmIds.isEmpty()) {
            errorFound = false;
            tmDescriptors = Collections.emptyMap();
        } else {
            tmDescriptors = provideTmDescriptors(tmIds);
            TmOptionsConfigurationItem tmOptionsItem =
                    ContextHolder.getContext().getProjectManager()
                            .getDefaultConfigurationItemHolder().getProjectConfigurationItem(
                                    TmOptionsConfigurationItem.class);
            // TM options come from the default configuration holder, while the descriptors come
            // from the current application holder.
            errorFound = checkTms(tmDescriptors.values(), errorMessage, monitor.getSubMonitor(20d), tmOptionsItem);
        }
        // The || means the file-existence check runs only when the TM checks passed, so at most
        // one kind of error is reported.
        errorFound = errorFound || checkFiles(fileInfos, errorMessage);

        // This check runs even when errorFound is already true, and it throws rather than going
        // through showError.
        if (param.getTmIds().isEmpty() & fileInfos.stream().noneMatch(XmlFileInfo.class::isInstance)) {
            // Analysis of source files only needs valid TM-less source and target locales
            if (!Locale.checkLocale(param.getAnalyzeOptions().getTmLessSourceLocale()) ||
                    !Locale.checkLocale(param.getAnalyzeOptions().getTmLessTargetLocale())) {
                throw new ActionServiceException(TM_LESS_SOURCE_AND_TARGET_INVALID);
            }
        }

        // On error the message collected by the checks is shown and no analysis runs.
        if (errorFound) {
            showError(data, errorMessage.getObject());
        } else {
            proceedAnalysis(data, monitor, tmDescriptors, fileInfos);
        }
    }

    /**
     * Unbind hook: the field is cleared only if the given service is the one currently bound, so
     * removing a stale instance leaves a newer binding in place.
     */
    protected void removeAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        if (analyzerLeverageService.equals(getAnalyzerLeverageService())) {
            setAnalyzerLeverageService(null);
        }
    }

    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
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

    protected void removeTmRestrictionsService(TmRestrictionsService service) {
        if (service.equals(getTmRestrictionsService())) {
            setTmRestrictionsService(null);
        }
    }

    protected void removeTmService(TmService service) {
        // Unlike the other remove methods, this one calls equals on the bound service and so first
        // checks that one is bound.
        if (getTmService() != null && getTmService().equals(service)) {
            setTmService(null);
        }
    }

    protected void removeXliffFileCreator(XliffFileCreator creator) {
        if (creator.equals(getXliffFileCreator())) {
            setXliffFileCreator(null);
        }
    }

    protected void removeXliffFileOpenerService(XliffFileOpenerService service) {
        if (service.equals(getXliffFileOpenerService())) {
            setXliffFileOpenerService(null);
        }
    }
}
