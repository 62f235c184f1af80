/*
 * Modifies an existing MlProject: it renames it and brings its set of target locales in line with
 * a requested list, keeping one BlProject per target locale. longProcess drives the work: it
 * checks the license and any opened documents, marks invalid XLIFF files, and works out which
 * locales to drop and which to add. It then applies the change, or, when locales would be removed
 * without prior confirmation, parks the parameter in the pending pool and shows a warning dialog
 * whose answer WarningPreprocessor turns into a forced rerun or a skip. Adding a locale runs
 * content detection on the source files, creates XLIFF files, leverages them through the analyzer
 * and records a descriptor per created file. Afterwards unused source files are dropped,
 * translation statistics refreshed and the home grid, project grid, status bar and window title
 * updated from the result.
 */
package org.brarimex.editor.project.edit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.SetUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.XliffStoringType;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeverageService;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeveragerServiceConfiguration;
import org.brarimex.editor.project.commons.XliffPathCreator;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.FilterData;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectRestrictionsService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.AbstractProjectSourceFile;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.HomeGrid;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.ProjectViewStatusBar;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.FileContentData;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.SourceContentChecker;
import org.brarimex.editor.xliff.services.SourceContentCheckerConfig;
import org.brarimex.editor.xliff.services.SourceContentCheckerInfo;
import org.brarimex.editor.xliff.services.XliffCreatorConfiguration;
import org.brarimex.editor.xliff.services.XliffCreatorResult;
import org.brarimex.editor.xliff.services.XliffFileCreator;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.validation.ValidationError;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request to modify a ML project.
 */
public class ProjModifyProjectAction extends AbstractProjectAction {
    /**
     * Handles the answer to the warning dialog opened by openWarningDialog; it is stored with the
     * pending item, so it sees the same ProjModifyProjectParameter that was parked there.
     */
    private static final class WarningPreprocessor
            implements
                ParameterPreprocessor {
        /**
         * The parameter is the object given to the PendingItemHolder, so the cast holds as long as
         * only openWarningDialog registers this preprocessor. The message dialog is asked to close
         * whichever known key was pressed.
         */
        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter,
                DialogResponse dialogResponse) throws PendingException {
            ProjModifyProjectParameter param = (ProjModifyProjectParameter) parameter;
            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);
            // The key index follows the button order in openWarningDialog, OK then Cancel: index 0
            // confirms and index 1 cancels.
            switch (dialogResponse.getPressedKey()) {
                case 0 :
                    // Confirming sets forceModify, so when the action runs again the removal
                    // branch in longProcess is taken even though locales will be dropped.
                    param.setForceModify(true);
                    break;
                case 1 :
                    // Cancelling stops further processing, so the parked modification is never
                    // applied.
                    preprocessorResponse.setSkipFuther(true);
                    break;
                // Any other index, for example 2 from a dialog with more buttons, is rejected with
                // a PendingException naming the key.
                default :
                    throw new PendingException(
                            String.format("unsuported pressed key parameter: %s",
                                    dialogResponse.getPressedKey()));
            }
            return preprocessorResponse;
        }
    }

    /**
     * Format string logged by prepareContentDetectionInfo; %s receives the path of the source file
     * that no content detector matched.
     */
    private static final String CONTENT_DETECTOR_FOR_INVALID_FILE = "Appropriate content detector cannot be found for file %s";

    /**
     * Used as the reason in INVALID_XLIFF_ERROR when the XLIFF path does not exist on disk.
     */
    private static final String FILE_DOESNT_EXIST = "File doesn't exist.";

    /**
     * Formatted with the XLIFF name and either the validation error list or FILE_DOESNT_EXIST; it
     * is only logged, never shown to the user.
     */
    private static final String INVALID_XLIFF_ERROR = "XLIFF file validation was unsuccessful. File name: %s. Reason: %s";

    private static final Logger LOG = LoggerFactory
            .getLogger(ProjModifyProjectAction.class);

    /**
     * Title passed to the monitor when removeBlProjects starts.
     */
    private static final String REMOVING_LANGUAGES_MONITOR_VIEWABLE = Messages
            .getString("ProjModifyProjectAction.4");

    /**
     * Message of the exception thrown by checkParameter when the project name is empty.
     */
    protected static final String NULL_PROJECT_NAME = "Null projectName";

    protected static final String NULL_TARGET_LANGUAGES = "Null targetLanguages";

    /**
     * Message shown when any XLIFF document is open; checkForOpenedFiles raises it before anything
     * is changed.
     */
    protected static final String OPENED_TXLF_FILES_EXISTS_ERROR_VIEWABLE = Messages
            .getString("ProjModifyProjectAction.0");

    /**
     * Text of the warning dialog asking the user to confirm that target languages will be removed.
     */
    protected static final String WARNING_DIALOG_MESSSAGE = Messages
            .getString("ProjModifyProjectAction.3");

    /**
     * Service references are set through the add methods and cleared through the remove methods;
     * each holds null until bound or after it is removed, so any method that uses one assumes the
     * matching service is bound.
     */
    private AnalyzerLeverageService _analyzerLeverageService;

    private OpenedXliffRegistryService _openedXliffRegistry;

    private ProjectManipulatorService _projectManipulatorService;

    private ProjectRestrictionsService _projectRestrictionsService;

    private SourceContentChecker _sourceContentChecker;

    private TranslationStatisticsService _translationStatisticsService;

    private WindowManagerServicesHolder _windowManagerServicesHolder;

    private XliffFileCreator _xliffFileCreator;

    private XliffFileOpenerService _xliffFileOpenerService;

    private XliffFileValidationService _xliffFileValidationService;

    @Override
    public Class<?> getParameterClass() {
        return ProjModifyProjectParameter.class;
    }

    /**
     * Creates one BlProject per new locale and fills it: XLIFF creation, leverage analysis, then
     * descriptor recording. An empty set creates no sub-monitors and does nothing.
     */
    private void addBlProjects(MlProject mlProject, Set<Locale> languagesToAdd,
            ProcessMonitor monitor) {
        // One linear sub-monitor is made per locale and createXliff takes exactly one per call, so
        // the iterator size must match the loop count.
        Iterator<ProcessMonitor> monitorIt = monitor.createLinearSubMonitorsIterator(
                languagesToAdd.size());
        for (Locale locale : languagesToAdd) {
            BlProject blProject = getProjectManipulatorService()
                    .createBasicBlProject(mlProject, locale);
            // Analysis runs on the freshly created documents before updateXliffItem records their
            // descriptors; both read the same creation result map.
            Map<FileNameString, XliffCreatorResult> creationResult = createXliff(
                    blProject, monitorIt);
            analyze(blProject, creationResult);
            updateXliffItem(blProject, creationResult);
        }
    }

    /**
     * Runs the analyzer on the newly created documents with segmenting and word counting enabled,
     * so the new BlProject has counts for its files.
     */
    private void analyze(BlProject blProject,
            Map<FileNameString, XliffCreatorResult> creationResult) {
        AnalyzerLeveragerServiceConfiguration leverateConfig = new AnalyzerLeveragerServiceConfiguration();
        leverateConfig.setBlProject(blProject);
        leverateConfig.setSegmenting(true);
        leverateConfig.setWordcounting(true);
        // Only the documents held in the creation results are passed on; files that produced no
        // result are not analyzed.
        List<Bilingment> documents = XliffCreatorResult
                .extractDocuments(creationResult.values());
        leverateConfig.setDocuments(documents);
        getAnalyzerLeverageService().leverage(leverateConfig);
    }

    private void changeName(MlProject mlProject, String projectName) {
        mlProject.updateProjectName(projectName);
    }

    /**
     * Any opened XLIFF document blocks the modification, since the registry list is not filtered
     * by project; the exception aborts longProcess before validation or any change.
     */
    private void checkForOpenedFiles() {
        List<String> openedDocIds = getOpenedXliffRegistry()
                .getOpenedDocIds();
        if (!openedDocIds.isEmpty()) {
            throw new ActionServiceException(
                    OPENED_TXLF_FILES_EXISTS_ERROR_VIEWABLE, true);
        }
    }

    /**
     * The restriction service is consulted only when more than one target code is requested:
     * ["de"] never checks, ["de", "fr"] does, and a refusal throws with the message the service
     * put into errorMessage.
     */
    private void checkLicense(List<String> targetCode) {
        ObjectHolder<String> errorMessage = new ObjectHolder<>();
        if (targetCode.size() > 1 && !getProjectRestrictionsService()
                .canCreateMultiLanguageProject(errorMessage)) {
            throw new ActionServiceException(errorMessage.getObject(), true);
        }
    }

    /**
     * Converts language codes into a set, so duplicates collapse: ["fr", "fr"] gives one locale.
     * The first code that Locale.makeLocale rejects is logged and aborts with "Bad code" plus the
     * code, so nothing is partly converted.
     */
    private Set<Locale> convertCodes(List<String> targetCode)
            throws ActionServiceException {
        Set<Locale> locales = new HashSet<>(targetCode.size());
        for (String code : targetCode) {
            try {
                locales.add(Locale.makeLocale(code));
            } catch (LocaleException e) {
                LOG.error(e.getMessage(), e);
                throw new ActionServiceException("Bad code " + code, false);
            }
        }
        return locales;
    }

    /**
     * Builds the XLIFF creation configuration for one BlProject: detects the content of the
     * MlProject's source files, computes where each XLIFF goes according to the XliffStoring
     * preference, and hands the result to the XLIFF creator.
     */
    private Map<FileNameString, XliffCreatorResult> createXliff(
            BlProject blProject, Iterator<ProcessMonitor> monitorIt) {
        // Consumes the next per-locale monitor; calling this more often than addBlProjects created
        // monitors would exhaust the iterator.
        ProcessMonitor monitor = monitorIt.next();
        SourceFilesProjectConfigurationItem sourceItem = blProject
                .getMlProject().getProjectConfigurationItem(
                        SourceFilesProjectConfigurationItem.class);
        GeneralPreferencesConfigurationItem generalPrefItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(
                        GeneralPreferencesConfigurationItem.class);

        XliffCreatorConfiguration configuration = new XliffCreatorConfiguration();
        Map<FileNameString, FileContentData> detectionInfo = prepareContentDetectionInfo(
                blProject, monitor, sourceItem);
        // Locations are computed only for files that got content data, so files without a detected
        // filter get no XLIFF path and are not created.
        Map<FileNameString, FileNameString> xliffLocations = new XliffPathCreator()
                .generateXliffLocations(blProject, detectionInfo.keySet(),
                        generalPrefItem.getXliffStoring());
        // Attaches each generated XLIFF location to its content data, keyed by the same source
        // FileNameString.
        for (Map.Entry<FileNameString, FileContentData> info : detectionInfo
                .entrySet()) {
            info.getValue().setXliff(xliffLocations.get(info.getKey()));
        }
        configuration.setSourceLocale(blProject.getSourceLanguage());
        configuration.setTargetLocale(blProject.getTargetLanguage());
        configuration.setProcessMonitor(monitor);
        configuration.setContentData(detectionInfo);
        return getXliffFileCreator().createXliffs(configuration);
    }

    /**
     * Runs the source content checker over every plain file listed for the project, reporting into
     * a sub-monitor of weight 20 of the given monitor.
     */
    private List<SourceContentCheckerInfo> detectContent(
            SourceFilesProjectConfigurationItem sourceItem,
            ProcessMonitor monitor) {
        List<File> filesForContentDetection = new ArrayList<>();
        for (FileNameString file : sourceItem.getPlainFileList()) {
            filesForContentDetection.add(new File(file.toString()));
        }

        // The filter item used for detection comes from the default configuration holder, while
        // prepareContentDetectionInfo takes the filter configuration from the project's own item.
        UpdatableConfigurationItemHolder itemHolder = ContextHolder
                .getContext().getProjectManager()
                .getDefaultConfigurationItemHolder();
        FiltersProjectConfigurationItem filterItem = itemHolder
                .getProjectConfigurationItem(
                        FiltersProjectConfigurationItem.class);
        SourceContentCheckerConfig checkerConfig = new SourceContentCheckerConfig(
                monitor.getSubMonitor(20.0), filterItem);
        // XLIFF files among the sources are not skipped, and file size and modification date are
        // collected along with the detected filter.
        checkerConfig.setSkipXliff(false);
        checkerConfig.setPickFileSize(true);
        checkerConfig.setPickDateModified(true);
        return getSourceContentChecker().checkContent(checkerConfig,
                filesForContentDetection);
    }

    /**
     * Accessors and setters for the services are synchronized on this action so that binding and
     * unbinding from another thread is seen by the action thread.
     */
    private synchronized AnalyzerLeverageService getAnalyzerLeverageService() {
        return _analyzerLeverageService;
    }

    private synchronized OpenedXliffRegistryService getOpenedXliffRegistry() {
        return _openedXliffRegistry;
    }

    private synchronized ProjectManipulatorService getProjectManipulatorService() {
        return _projectManipulatorService;
    }

    private synchronized ProjectRestrictionsService getProjectRestrictionsService() {
        return _projectRestrictionsService;
    }

    /**
     * Unlike the other service accessors, this getter and its setter are not synchronized.
     */
    private SourceContentChecker getSourceContentChecker() {
        return _sourceContentChecker;
    }

    private synchronized TranslationStatisticsService getTranslationStatisticsService() {
        return _translationStatisticsService;
    }

    /**
     * Opens the XLIFF uninitialized, computes its statistics and always disposes the document,
     * even when the calculation throws.
     */
    private TranslationStatistics getUpdatedTranslationStatistics(
            String xliffPath) {
        Bilingment bilingment = null;
        TranslationStatistics updatedTranslationStatistics;
        try {
            bilingment = getXliffFileOpenerService()
                    .openUninitializedDocument(xliffPath);
            updatedTranslationStatistics = getTranslationStatisticsService()
                    .calculateTranslationStatistics(bilingment);
        } finally {
            // If openUninitializedDocument throws, bilingment stays null, nothing is disposed and
            // the exception propagates to the caller.
            if (bilingment != null) {
                bilingment.dispose(true);
            }
        }
        // A null result is replaced by an empty statistics object built with default values, so
        // callers never compare against null.
        return (updatedTranslationStatistics == null)
                ? new TranslationStatistics.TranslationStatisticsBuilder().build()
                : updatedTranslationStatistics;
    }

    private synchronized WindowManagerServicesHolder getWindowManagerServicesHolder() {
        return _windowManagerServicesHolder;
    }

    private synchronized XliffFileCreator getXliffFileCreator() {
        return _xliffFileCreator;
    }

    private synchronized XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    private synchronized XliffFileValidationService getXliffFileValidationService() {
        return _xliffFileValidationService;
    }

    /**
     * Returns true only when the file exists and the validation service reports no errors; both
     * failure cases are logged with the XLIFF name, and no exception is raised.
     */
    private boolean isXliffValid(String absoluteXliffPath, String xliffName) {
        File xliffFile = new File(absoluteXliffPath);
        boolean xliffValid = false;
        if (xliffFile.exists()) {
            List<ValidationError> validationErrors = getXliffFileValidationService()
                    .validateXliff(absoluteXliffPath);
            if (validationErrors.isEmpty()) {
                xliffValid = true;
            } else {
                LOG.error(String.format(INVALID_XLIFF_ERROR, xliffName,
                        validationErrors.toString()));
            }
        } else {
            LOG.error(String.format(INVALID_XLIFF_ERROR, xliffName,
                    FILE_DOESNT_EXIST));
        }
        return xliffValid;
    }

    /**
     * Parks the parameter under this action's command id with a WarningPreprocessor, then shows a
     * warning dialog bound to the returned pending id with OK and Cancel buttons; the user's
     * answer resumes the pending item.
     */
    private void openWarningDialog(ProjModifyProjectParameter parameter,
            ProgressActionData progressActionData) {
        String pendingId = getPendingPoolService().addPendingItem(
                new PendingItemHolder(getCommandId(), parameter,
                        new WarningPreprocessor()));
        displayMessage(progressActionData,
                new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
                        WuiMessageDialogParam.DialogType.WARNING,
                        WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
                        WARNING_DIALOG_MESSSAGE,
                        new String[]{WuiMessageDialogParam.OK_BUTTON_VIEWABLE,
                                WuiMessageDialogParam.CANCEL_BUTTON_VIEWABLE}));
    }

    /**
     * Maps each source file, by absolute path, to its filter service and filter configuration;
     * files without a matching filter are logged and left out of the map.
     */
    private Map<FileNameString, FileContentData> prepareContentDetectionInfo(
            BlProject blProject, ProcessMonitor monitor,
            SourceFilesProjectConfigurationItem sourceItem) {
        Map<FileNameString, FileContentData> contentData = new HashMap<>();
        FiltersProjectConfigurationItem filtersItem = blProject.getMlProject()
                .getProjectConfigurationItem(
                        FiltersProjectConfigurationItem.class);
        List<SourceContentCheckerInfo> contentInfo = detectContent(sourceItem,
                monitor);

        for (SourceContentCheckerInfo info : contentInfo) {
            @SuppressWarnings("unchecked")
            ContentDetectorInfo<FilterService> filter = info.getFilter();
            if (filter != null) {
                // The filter's pretty name serves as the group name, and the project's filters
                // item supplies the primary configuration name for that group.
                String groupName = filter.getPrettyName();
                String symbolicName = filtersItem
                        .getPrimaryFilterConfigurationName(groupName);
                // FilterData is built with group and symbolic name only; its middle argument is
                // null here.
                FilterData filterData = new FilterData(groupName, null,
                        symbolicName);
                FileNameString file = new FileNameString(
                        info.getFile().getAbsolutePath());
                Configuration filterConfiguration = filtersItem
                        .getFilterConfiguration(filterData);
                FilterService filterService = filter.getContentDetector();
                FileContentData data = new FileContentData(filterService,
                        filterConfiguration);
                contentData.put(file, data);
                // The continue skips the error log, which is reached only for files whose filter
                // is null.
                continue;
            }
            LOG.error(String.format(CONTENT_DETECTOR_FOR_INVALID_FILE,
                    info.getFile().getPath()));
        }
        return contentData;
    }

    /**
     * A source file counts as unused when no remaining BlProject's XLIFF item already holds its
     * path; one match is enough, so the inner loop breaks. With two remaining BlProjects and a
     * file used only by the second, the file is kept.
     */
    private List<AbstractProjectSourceFile> provideUnusedSourceFiles(
            List<BlProject> remainedBlProjects,
            List<AbstractProjectSourceFile> validProjectSourceFiles) {
        List<AbstractProjectSourceFile> unusedSourceFiles = new ArrayList<>();
        for (AbstractProjectSourceFile sourceFile : validProjectSourceFiles) {
            boolean unused = true;
            for (BlProject blProject : remainedBlProjects) {
                XliffFilesProjectConfigurationItem xliffItem = blProject
                        .getProjectConfigurationItem(
                                XliffFilesProjectConfigurationItem.class);
                if (xliffItem.isAlreadyAddedSourcePath(
                        new FileNameString(sourceFile.getPath()))) {
                    unused = false;
                    break;
                }
            }
            if (unused) {
                unusedSourceFiles.add(sourceFile);
            }
        }
        return unusedSourceFiles;
    }

    /**
     * Removes the BlProject of each given locale, one monitor unit per locale, deactivating it
     * first if the project manager reports it active.
     */
    private void removeBlProjects(MlProject mlProject,
            Set<Locale> languagesToRemove, ProcessMonitor monitor) {
        monitor.started(REMOVING_LANGUAGES_MONITOR_VIEWABLE);
        monitor.setRemainingUnits(languagesToRemove.size());
        ProjectManagerService pm = getProjectManager();
        for (Locale locale : languagesToRemove) {
            // The locale comes from the set difference against the current target locales, so a
            // BlProject is expected to exist for it.
            BlProject blProject = mlProject.getBlProject(locale);
            if (pm.isActive(blProject)) {
                pm.deactivateBlProject(blProject, null);
            }
            mlProject.removeBlProject(blProject);
            monitor.doneUnits(1);
        }
        monitor.finished();

    }

    /**
     * Closes the modify dialog named by the parameter, but only if it is still open; both branches
     * of longProcess call this.
     */
    private void removeModifyDialog(ProjModifyProjectParameter parameter) {
        WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);
        String dialogId = parameter.getDialogId();
        if (dialog.isDialogOpened(dialogId)) {
            atomicCloseDialog(dialog, dialogId);
        }
    }

    /**
     * Drops source files that no remaining BlProject references; when all BlProjects are gone
     * every source file is removed.
     */
    private void removeUnusedSourceFiles(MlProject mlProject) {
        SourceFilesProjectConfigurationItem sourceItem = mlProject
                .getProjectConfigurationItem(
                        SourceFilesProjectConfigurationItem.class);
        List<BlProject> remainedBlProjects = mlProject.getBlProjects();
        if (remainedBlProjects.isEmpty()) {
            sourceItem.removeAllSourceFiles();
        } else {
            List<AbstractProjectSourceFile> unusedSourceFiles = provideUnusedSourceFiles(
                    remainedBlProjects, sourceItem.getValidProjectSourceFiles());
            for (AbstractProjectSourceFile sourceFile : unusedSourceFiles) {
                sourceItem.removeSourceFile(sourceFile.getPath());
            }
        }
        // The item is written back even when nothing was removed.
        mlProject.updateProjectConfigurationItem(sourceItem);
    }

    /**
     * Setters are only called from the add and remove methods; a remove passes null.
     */
    private synchronized void setAnalyzerLeverageService(
            AnalyzerLeverageService analyzerLeverageService) {
        _analyzerLeverageService = analyzerLeverageService;
    }

    private synchronized void setOpenedXliffRegistry(
            OpenedXliffRegistryService openedXliffRegistry) {
        _openedXliffRegistry = openedXliffRegistry;
    }

    private synchronized void setProjectManipulatorService(
            ProjectManipulatorService projectManipulatorService) {
        _projectManipulatorService = projectManipulatorService;
    }

    private synchronized void setProjectRestrictionsService(
            ProjectRestrictionsService projectRestrictionsService) {
        _projectRestrictionsService = projectRestrictionsService;
    }

    private void setSourceContentChecker(
            SourceContentChecker sourceContentChecker) {
        _sourceContentChecker = sourceContentChecker;
    }

    private synchronized void setTranslationStatisticsService(
            TranslationStatisticsService translationStatisticsService) {
        _translationStatisticsService = translationStatisticsService;
    }

    private synchronized void setWindowManagerServicesHolder(
            WindowManagerServicesHolder windowManager) {
        _windowManagerServicesHolder = windowManager;
    }

    private synchronized void setXliffFileCreator(
            XliffFileCreator xliffFileCreator) {
        _xliffFileCreator = xliffFileCreator;
    }

    private synchronized void setXliffFileValidationService(
            XliffFileValidationService xliffFileValidationService) {
        _xliffFileValidationService = xliffFileValidationService;
    }

    private synchronized void setXliffOpenerService(
            XliffFileOpenerService xliffOpenerService) {
        _xliffFileOpenerService = xliffOpenerService;
    }

    /**
     * Statistics need writing when the stored ones are marked invalid or differ from freshly
     * computed ones; an invalid but equal value is still rewritten.
     */
    private boolean shouldStatisticsBeUpdated(
            TranslationStatistics currentTranslationStatistics,
            TranslationStatistics updatedTranslationStatistics) {
        return !currentTranslationStatistics.isValid() || !currentTranslationStatistics
                .equals(updatedTranslationStatistics);
    }

    /**
     * Recomputes statistics for every valid XLIFF of the BlProject from the file on disk and
     * stores the item once if any descriptor changed.
     */
    private void updateBlProjectTranslationStatistics(BlProject blProject) {
        XliffFilesProjectConfigurationItem xliffConfigurationItem = blProject
                .getProjectConfigurationItem(
                        XliffFilesProjectConfigurationItem.class);
        Collection<XliffDocumentDescriptor> validXliffDescs = xliffConfigurationItem
                .getValidXliffDescs();
        boolean updateItem = false;
        for (XliffDocumentDescriptor xliffDocumentDescriptor : validXliffDescs) {
            TranslationStatistics currentTranslationStatistics = xliffDocumentDescriptor
                    .getTranslationStatistics();
            String xliffPath = xliffDocumentDescriptor
                    .getAbsoluteXliffPath(blProject);
            TranslationStatistics updatedTranslationStatistics = getUpdatedTranslationStatistics(
                    xliffPath);

            if (shouldStatisticsBeUpdated(currentTranslationStatistics,
                    updatedTranslationStatistics)) {
                xliffDocumentDescriptor
                        .updateTranslationStatistics(updatedTranslationStatistics);
                updateItem = true;
            }
        }
        // The configuration item is written back once after the loop, not per descriptor.
        if (updateItem) {
            blProject.updateProjectConfigurationItem(xliffConfigurationItem);
        }
    }

    /**
     * Reloads the home grid with all MlProjects regardless of validity, so a renamed project and
     * its new languages show up there.
     */
    private void updateHomeElement() {
        HomeGrid homeElement = getWuiElementHolder()
                .getElement(HomeGrid.class);
        homeElement.updateGrid(getProjectManager()
                .getMlProjects(MlProjectsValidity.ALL));
        createState(homeElement);
    }

    /**
     * Refresh flags are set only when the modified project is the one currently opened, compared
     * by reference; other projects' grids are untouched.
     */
    private void updateProjectGrids(MlProject mlProject) {
        MlProject openedMlProject = getProjectManager().getOpenedMlProject();
        if (openedMlProject != null && openedMlProject == mlProject) {
            ProjectGrid projectGrid = getWuiElementHolder()
                    .getElement(ProjectGrid.class);
            projectGrid.setProjectFilesRefreshNeeded(true);
            projectGrid.setProjectTmRefreshNeeded(true);
            projectGrid.setProjectGlossaryRefreshNeeded(true);
            createState(projectGrid);
        }
    }

    /**
     * Runs after the locale changes so newly added BlProjects are included.
     */
    private void updateProjectTranslationStatistics(MlProject mlProject) {
        List<BlProject> blProjects = mlProject.getBlProjects();
        for (BlProject blProject : blProjects) {
            updateBlProjectTranslationStatistics(blProject);
        }
    }

    /**
     * Refreshes the project view status bar with the project's locales and word counts summed over
     * the whole MlProject by the statistics service.
     */
    private void updateStatusbar(MlProject mlProject) {
        ProjectViewStatusBar statusBar = getWuiElementHolder()
                .getElement(ProjectViewStatusBar.class);
        statusBar.setSourceLocale(mlProject.getSourceLocale());
        statusBar.setTargetLocales(mlProject.getTargetLocales());
        TranslationStatistics countTranslationStatistics = getTranslationStatisticsService()
                .calculateTranslationStatistcs(mlProject);
        statusBar.setTotalWordsCount(
                countTranslationStatistics.getTotalWordsCount());
        statusBar.setTranslatedWordsCount(
                countTranslationStatistics.getTranslatedWordsCount());
        statusBar.setReviewedWordsCount(
                countTranslationStatistics.getReviewedWordsCount());
        statusBar.setSignedOffWordsCount(
                countTranslationStatistics.getSignedOffWordsCount());

        createState(statusBar);
    }

    /**
     * The window manager service is optional; when absent the title is simply not updated.
     */
    private void updateWindowTitle(String projectName) {
        getWindowManagerServicesHolder().getOptionalService()
                .ifPresent(wm -> wm.updateTitle(projectName));
    }

    /**
     * Records a descriptor for each successfully created XLIFF in the BlProject's XLIFF item;
     * entries with an error are skipped without logging.
     */
    private void updateXliffItem(BlProject blProject,
            Map<FileNameString, XliffCreatorResult> creationResult) {
        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(
                        XliffFilesProjectConfigurationItem.class);
        GeneralPreferencesConfigurationItem generalPrefItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(
                        GeneralPreferencesConfigurationItem.class);
        for (Map.Entry<FileNameString, XliffCreatorResult> creationEntry : creationResult
                .entrySet()) {
            XliffCreatorResult creatorResult = creationEntry.getValue();
            String errorMessage = creatorResult.getError();
            if (errorMessage == null) {
                // When the creator used an alternative source file, that file's path becomes the
                // working source; otherwise the original source path is used below.
                String workingSourcePath = creatorResult
                        .isUseAlternativeSourceFile()
                                ? creatorResult.getDocument().getSourceFilePath()
                                : null;
                String xliffPath = creatorResult.getXliffFilePath();
                FileNameString sourceFilePath = creationEntry.getKey();
                // With XLIFF stored in the project structure, no absolute path is stored;
                // otherwise the creator's path is kept as absolute. The name is always the last
                // path segment.
                boolean txlfInProjectStructure = generalPrefItem
                        .getXliffStoring() == XliffStoringType.PROJECT_STRUCTURE;
                String absoluteXliffPath = !txlfInProjectStructure ? xliffPath
                        : null;
                String xliffName = FilenameUtils.getName(xliffPath);
                if (workingSourcePath == null) {
                    workingSourcePath = sourceFilePath.toString();
                }
                XliffDocumentDescriptor documentDescriptor = new XliffDocumentDescriptor(
                        sourceFilePath.toString(), workingSourcePath,
                        absoluteXliffPath, xliffName);
                // Creation date is the current time in epoch milliseconds.
                documentDescriptor.setCreationDate(System.currentTimeMillis());

                xliffItem.addXliffDocumentDescriptor(documentDescriptor);
                // The item is written back after each added descriptor, not once at the end.
                blProject.updateProjectConfigurationItem(xliffItem);
            }
        }
    }

    /**
     * Marks every XLIFF descriptor whose file is missing or fails validation as invalid, and
     * stores the item only if at least one was marked.
     */
    private void validateAndUpdateXliffsFromBlProject(BlProject blProject) {
        XliffFilesProjectConfigurationItem xliffConfigurationItem = blProject
                .getProjectConfigurationItem(
                        XliffFilesProjectConfigurationItem.class);
        boolean hasInvalidXliffs = false;
        for (XliffDocumentDescriptor xliffDocumentDescriptor : xliffConfigurationItem
                .getXliffDescs()) {
            if (!isXliffValid(xliffDocumentDescriptor.getAbsoluteXliffPath(blProject),
                    xliffDocumentDescriptor.getXliffName())) {
                xliffDocumentDescriptor.setInvalidXliff(true);
                hasInvalidXliffs = true;
            }
        }
        if (hasInvalidXliffs) {
            blProject.updateProjectConfigurationItem(xliffConfigurationItem);
        }
    }

    /**
     * Runs before any locale change, so invalid XLIFFs of existing BlProjects are flagged even
     * when the user later cancels at the warning.
     */
    private void validateAndUpdateXliffsFromMlProject(MlProject mlProject) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Validating xliffDocuments for mlProject: {}",
                    mlProject.getProjectName());
        }
        List<BlProject> blProjects = mlProject.getBlProjects();
        for (BlProject blProject : blProjects) {
            validateAndUpdateXliffsFromBlProject(blProject);
        }
    }

    /**
     * Checks that the component's command id is projModifyProject and saves it; openWarningDialog
     * uses the saved id for the pending item.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("projModifyProject", map);
        saveCommandId(map);
    }

    /**
     * These add methods bind the services this action needs; each simply replaces the current
     * reference.
     */
    protected void addAnalyzerLeverageService(
            AnalyzerLeverageService service) {
        setAnalyzerLeverageService(service);
    }

    protected void addOpenedXliffRegistryService(
            OpenedXliffRegistryService service) {
        setOpenedXliffRegistry(service);
    }

    protected void addProjectManipulatorService(
            ProjectManipulatorService service) {
        setProjectManipulatorService(service);
    }

    protected void addProjectRestrictionsService(
            ProjectRestrictionsService service) {
        setProjectRestrictionsService(service);
    }

    protected void addSourceContentChecker(
            SourceContentChecker service) {
        setSourceContentChecker(service);
    }

    protected void addTranslationStatisticsService(
            TranslationStatisticsService translationStatisticsService) {
        setTranslationStatisticsService(translationStatisticsService);
    }

    protected void addWindowManagerServicesHolder(
            WindowManagerServicesHolder service) {
        setWindowManagerServicesHolder(service);
    }

    protected void addXliffFileCreator(XliffFileCreator service) {
        setXliffFileCreator(service);
    }

    protected void addXliffFileValidationService(
            XliffFileValidationService service) {
        setXliffFileValidationService(service);
    }

    protected void addXliffOpenerService(
            XliffFileOpenerService service) {
        setXliffOpenerService(service);
    }

    @Override
    protected void checkParameter(AbstractProjectActionParameter parameter)
            throws ActionServiceException {
        final ProjModifyProjectParameter param = (ProjModifyProjectParameter) parameter;
        if (param.getTargetLanguages() == null) {
            throw new ActionServiceException(NULL_TARGET_LANGUAGES);
        }
        if (StringUtils.isEmpty(param.getProjectName())) {
            throw new ActionServiceException(NULL_PROJECT_NAME);
        }
        if (StringUtils.isEmpty(param.getMlProjectId())) {
            throw new ActionServiceException("bad mlProjectId parameter");
        }
        MlProject mlProject = getProjectManager()
                .getMlProject(param.getMlProjectId());
        if (mlProject == null) {
            throw new ActionServiceException("bad mlProjectId parameter");
        }
    }

    @Override
    protected boolean isEnableMlProjectCheck() {
        return false;
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {
        ProjModifyProjectParameter parameter = (ProjModifyProjectParameter) progressActionData
                .getActionParam();

        String projectName = parameter.getProjectName();
        String mlProjectId = parameter.getMlProjectId();

        MlProject mlProject = getProjectManager().getMlProject(mlProjectId);

        List<String> targetLocales = parameter.getTargetLanguages();
        // The license is checked before opened files, and both run before any change, so a failure
        // leaves the project untouched.
        checkLicense(targetLocales);
        checkForOpenedFiles();

        // mark the invalid xliff documents of the mlProject
        validateAndUpdateXliffsFromMlProject(mlProject);

        // Current locales are copied so the set operations below do not change the project's own
        // collection.
        Set<Locale> requiredLanguages = convertCodes(targetLocales);
        Set<Locale> currentLanguages = new HashSet<>(
                mlProject.getTargetLocales());

        Set<Locale> languagesToRemove = new HashSet<>(currentLanguages);
        Set<Locale> languagesToAdd = new HashSet<>(requiredLanguages);
        // Both copies are changed in place by SetUtils.findDifferences; the rest of the method
        // treats languagesToRemove as the locales to drop and languagesToAdd as those to create.
        SetUtils.findDifferences(languagesToRemove, languagesToAdd);

        // Adding locales or renaming runs at once; removing any locale needs forceModify, which is
        // set only after the user confirms the warning.
        if (languagesToRemove.isEmpty() || parameter.isForceModify()) {
            notifyStart(progressActionData);
            ProcessMonitor monitor = createDefaultProcessMonitor(
                    progressActionData);
            // Removal gets a sub-monitor of weight 10 and addition one of weight 80 of the default
            // monitor.
            ProcessMonitor subMonitor1 = monitor.getSubMonitor(10.0);
            removeBlProjects(mlProject, languagesToRemove, subMonitor1);
            ProcessMonitor subMonitor2 = monitor.getSubMonitor(80.0);
            addBlProjects(mlProject, languagesToAdd, subMonitor2);
            // Unused source files are cleaned only after both removal and addition, so a file
            // still used by a new BlProject is kept.
            removeUnusedSourceFiles(mlProject);
            // The rename is applied after the locale changes; if an earlier step throws, the name
            // stays unchanged.
            changeName(mlProject, projectName);
            monitor.finished();
            removeModifyDialog(parameter);
            // Statistics are refreshed before the grids and status bar so those read up-to-date
            // counts.
            updateProjectTranslationStatistics(mlProject);
            updateHomeElement();
            updateProjectGrids(mlProject);
            updateStatusbar(mlProject);
        } else {
            // The dialog is closed and progress flushed before the warning dialog is shown; no
            // project data has been changed on this path except the invalid-XLIFF marks.
            removeModifyDialog(parameter);
            flush(progressActionData);
            openWarningDialog(parameter, progressActionData);
        }
        // Runs in both branches, so the title receives the requested name even when the warning
        // dialog is shown.
        updateWindowTitle(projectName);
    }

    /**
     * Each remove method clears its reference only when the given service equals the bound one, so
     * removing a stale instance leaves a newer binding in place.
     */
    protected void removeAnalyzerLeverageService(
            AnalyzerLeverageService service) {
        if (service.equals(getAnalyzerLeverageService())) {
            setAnalyzerLeverageService(null);
        }
    }

    protected void removeOpenedXliffRegistryService(
            OpenedXliffRegistryService service) {
        if (service.equals(getOpenedXliffRegistry())) {
            setOpenedXliffRegistry(null);
        }
    }

    protected void removeProjectManipulatorService(
            ProjectManipulatorService service) {
        if (service.equals(getProjectManipulatorService())) {
            setProjectManipulatorService(null);
        }
    }

    protected void removeProjectRestrictionsService(
            ProjectRestrictionsService service) {
        if (service.equals(getProjectRestrictionsService())) {
            setProjectRestrictionsService(null);
        }
    }

    protected void removeSourceContentChecker(
            SourceContentChecker service) {
        if (service.equals(getSourceContentChecker())) {
            setSourceContentChecker(null);
        }
    }

    protected void removeTranslationStatisticsService(
            TranslationStatisticsService translationStatisticsService) {
        if (translationStatisticsService
                .equals(getTranslationStatisticsService())) {
            setTranslationStatisticsService(null);
        }
    }

    protected void removeWindowManagerServicesHolder(
            WindowManagerServicesHolder service) {
        if (service.equals(getWindowManagerServicesHolder())) {
            setWindowManagerServicesHolder(null);
        }
    }

    protected void removeXliffFileCreator(XliffFileCreator service) {
        if (service.equals(getXliffFileCreator())) {
            setXliffFileCreator(null);
        }
    }

    protected void removeXliffFileValidationService(
            XliffFileValidationService service) {
        if (service.equals(getXliffFileValidationService())) {
            setXliffFileValidationService(null);
        }
    }

    protected void removeXliffOpenerService(
            XliffFileOpenerService service) {
        if (service.equals(getXliffFileOpenerService())) {
            setXliffOpenerService(null);
        }
    }
}
