/*
 * Imports a translation package chosen in a dialog as a new multilingual project, then analyzes
 * that project and refreshes the home screen. longProcess drives the run: it previews the package
 * and checks whether several target languages are allowed. It then creates an empty project folder
 * and hands a config to the import service. Finally it segments, word-counts and recomputes
 * statistics for each bilingual sub-project. If the import service fails, the half-made project is
 * unregistered and its folder deleted. Services arrive and leave through the add/remove pairs,
 * which use synchronized accessors so the thread running the import sees the latest reference.
 */
package org.brarimex.editor.project.edit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeverageService;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeveragerServiceConfiguration;
import org.brarimex.editor.project.exportimport.services.ImportProjectServiceException;
import org.brarimex.editor.project.exportimport.services.ImportSdltProjectConfig;
import org.brarimex.editor.project.exportimport.services.ImportSdltProjectService;
import org.brarimex.editor.project.exportimport.services.SdlLocaleConverter;
import org.brarimex.editor.project.home.HomeOpenProjectActionParameter;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.manager.services.ProjectManagerServiceException;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectRestrictionsService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.configuration.SdlProjectConfigurationItem;
import org.brarimex.editor.project.services.edit.ProjectManipulatorException;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.HomeGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.sdlt.packages.SdltProject;
import org.brarimex.sdlt.packages.items.SdlXliffDescription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportSdltProjectAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(ImportSdltProjectAction.class);

    /**
     * Progress text shown when the run starts, while the package is being previewed.
     */
    private static final String READING_SDL_PROJECT_VIEWABLE = Messages.getString("ImportSdltProjectAction.5");//$NON-NLS-1$

    /**
     * Shown at the start of each sub-project's statistics pass.
     */
    private static final String RECALCULATING_TRANSLATION_STATISTICS_VIEWABLE = Messages.getString("ImportSdltProjectAction.6");//$NON-NLS-1$

    // Errors
    protected static final String ERROR_OCCURRED_DURING_IMPORT_VIEWABLE = Messages.getString("ImportSdltProjectAction.4");//$NON-NLS-1$

    /**
     * Passed through String.format with the package path, so the message text carries the
     * placeholder for it.
     */
    protected static final String FILE_DOESNT_EXIST_VIEWABLE = Messages.getString("ImportProjectAction.0");//$NON-NLS-1$

    /**
     * Formatted with the language code that SdlLocaleConverter cannot convert.
     */
    protected static final String LOCALE_NOT_SUPPORTED_VIEWABLE = Messages.getString("ImportSdltProjectAction.3");//$NON-NLS-1$

    protected static final String PROJECT_PATH_NOT_SPECIFIED_VIEWABLE = Messages.getString("ImportSdltProjectAction.2");//$NON-NLS-1$

    protected static final String SOURCE_LANGUAGE_NOT_SPECIFIED_VIEWABLE = Messages.getString("ImportSdltProjectAction.0");//$NON-NLS-1$

    protected static final String TARGET_LANGUAGE_NOT_SPECIFIED_VIEWABLE = Messages.getString("ImportSdltProjectAction.1");//$NON-NLS-1$

    /**
     * Injected service references; each one is null until its add method runs, and is null again
     * after its matching remove method clears it.
     */
    private AnalyzerLeverageService _analyzerLeverageService;

    private ImportSdltProjectService _importSdltProjectService;

    private ProjectManipulatorService _projectManipulatorService;

    private ProjectRestrictionsService _projectRestrictionsService;

    private TranslationStatisticsService _translationStatisticsService;

    private XliffFileOpenerService _xliffFileOpenerService;

    @Override
	public Class<?> getParameterClass() {
        return ImportSdltProjectActionParameter.class;
    }

    /**
     * Closes the dialog whose id came with the parameter; it is called only after import and
     * analysis have succeeded.
     */
    private void closeImportDialog(ImportSdltProjectActionParameter parameter) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        String dialogId = parameter.getDialogId();

        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Builds the import service's input: the package file, a basic project made by
     * setMlProjectOptions, and a sub-monitor of the action's monitor. Because setMlProjectOptions
     * already creates the project, calling this has effects before the import itself runs, and any
     * later failure must roll them back.
     */
    private ImportSdltProjectConfig createConfig(ImportSdltProjectActionParameter param, SdltProject sdlProject,
            File importFile, ProcessMonitor monitor) {
        ImportSdltProjectConfig config = new ImportSdltProjectConfig();

        config.setProjectPackage(importFile);
        setMlProjectOptions(param, sdlProject, config);
        config.setProcessMonitor(monitor.getSubMonitor());

        return config;
    }

    /**
     * Getters and setters share the instance lock, so a reference swapped by add/remove on another
     * thread is visible to the import thread.
     */
    private synchronized AnalyzerLeverageService getAnalyzerLeverageService() {
        return _analyzerLeverageService;
    }

    private synchronized ImportSdltProjectService getImportSdltProjectService() {
        return _importSdltProjectService;
    }

    /**
     * Looked up from the global context on each call instead of being injected like the other
     * services.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized ProjectManipulatorService getProjectManipulatorService() {
        return _projectManipulatorService;
    }

    private synchronized ProjectRestrictionsService getProjectRestrictionsService() {
        return _projectRestrictionsService;
    }

    private synchronized TranslationStatisticsService getTranslationStatisticsService() {
        return _translationStatisticsService;
    }

    private synchronized XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    /**
     * Queues a homeOpenProject action under a new pending id and tells the client executor to run
     * it as an action. Opening therefore happens as a separate action after this one. The executor
     * is then passed to createState, just as prepareHomeElement does with the grid.
     */
    private void openProject(String mlProjectId) {
        WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);

        HomeOpenProjectActionParameter homeOpenParam = new HomeOpenProjectActionParameter();
        homeOpenParam.setMlProjectId(mlProjectId);

        String pendingId = getPendingPoolService()
                .addPendingItem(new PendingItemHolder("homeOpenProject", homeOpenParam, new NullPreprocessor())); //$NON-NLS-1$
        executor.execute(pendingId, ExecutorCallType.ACTION);

        createState(executor);
    }

    /**
     * Reloads the home grid with projects of every validity, so the newly imported one is listed.
     */
    private void prepareHomeElement() {
        HomeGrid homeGrid = getWuiElementHolder().getElement(HomeGrid.class);
        homeGrid.updateGrid(getProjectManager().getMlProjects(MlProjectsValidity.ALL));
        createState(homeGrid);
    }

    /**
     * Opens every valid XLIFF document of one sub-project as an uninitialized document, resolving
     * each path against the sub-project. Descriptors that are not valid are left out.
     */
    private List<Bilingment> prepareXliffDocumentsToAnalyze(BlProject blProject) {
        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

        List<Bilingment> documents = new ArrayList<>();

        Collection<XliffDocumentDescriptor> xliffDescriptors = xliffItem.getValidXliffDescs();
        xliffDescriptors.forEach(xliffDescriptor -> {
            String documentPath = xliffDescriptor.getAbsoluteXliffPath(blProject);
            Bilingment bilingment = getXliffFileOpenerService().openUninitializedDocument(documentPath);
            documents.add(bilingment);
        });

        return documents;
    }

    /**
     * Runs the leverage service over all documents of one sub-project, with segmenting and word
     * counting switched on. It uses the sub-project's own source and target languages and reports
     * progress to the given monitor.
     */
    private void proceedAnalyzePerBlProject(BlProject blProject, ProcessMonitor monitor) {

        List<Bilingment> documents = prepareXliffDocumentsToAnalyze(blProject);

        AnalyzerLeveragerServiceConfiguration leverageConfig = new AnalyzerLeveragerServiceConfiguration();

        leverageConfig.setDocuments(documents);
        leverageConfig.setSegmenting(true);
        leverageConfig.setWordcounting(true);
        leverageConfig.setBlProject(blProject);
        leverageConfig.setSource(blProject.getSourceLanguage());
        leverageConfig.setTarget(blProject.getTargetLanguage());
        leverageConfig.setMonitor(monitor);

        getAnalyzerLeverageService().leverage(leverageConfig);

    }

    /**
     * Splits the monitor into one linear part per sub-project, then gives 90.0 of each part to
     * analysis and 10.0 to statistics. For example, with two sub-projects sharing the 50.0 that
     * longProcess passes in, each part is 25 if the parts are equal, and statistics gets 2.5 of
     * it.
     */
    private void proceedProjectAnalyze(ProcessMonitor monitor, MlProject mlProject) {
        List<BlProject> blProjects = mlProject.getBlProjects();

        ProcessMonitor[] monitors = monitor.createLinearSubMonitors(blProjects.size());

        // Index i pairs each sub-project with its own monitor part, in list order.
        int i = 0;
        for (BlProject blProject : blProjects) {
            proceedAnalyzePerBlProject(blProject, monitors[i].getSubMonitor(90.0));

            updateDocumentsTranslationsStatistics(blProject, monitors[i].getSubMonitor(10.0));

            i++;
        }

    }

    /**
     * Rolls back a failed import, but only if the config already holds a project. The project is
     * removed from the manager, and its folder is force-deleted even if that removal throws. A
     * delete failure is only logged, so the caller still reports the import error. A removal
     * failure propagates instead of that error.
     */
    private void processImportError(ImportSdltProjectConfig config) throws ProjectManagerServiceException {
        MlProject mlProject = config.getMlProject();

        if (mlProject != null) {
            // Read while the project is still registered, so the folder path is known for the
            // delete in the finally block.
            String location = mlProject.getLocation();

            try {
                getProjectManager().removeMlProject(mlProject);
            } finally {
                File projectDir = new File(location);
                try {
                    FileUtils.forceDelete(projectDir);
                } catch (IOException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
    }

    private synchronized void setAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        _analyzerLeverageService = analyzerLeverageService;
    }

    private synchronized void setImportSdltProjectService(ImportSdltProjectService importProjectService) {
        _importSdltProjectService = importProjectService;
    }

    /**
     * Refuses to reuse a folder: if the folder for the project name under the chosen location
     * already exists, the action fails with a message naming that folder. Otherwise it creates a
     * standard basic project with the package's source language, converted by SdlLocaleConverter.
     * The project is stored in the config, where both the import service and the rollback read it.
     */
    private void setMlProjectOptions(ImportSdltProjectActionParameter param, SdltProject exchangedProject,
            ImportSdltProjectConfig config) throws ProjectManipulatorException, ActionServiceException {
        File loc = new File(param.getNewProjectPath());

        File projectDir = getProjectManipulatorService().getProjectDir(loc, param.getProjectName());
        if (projectDir.exists()) {
            throw new ActionServiceException(Messages.getString("ImportProjectAction.1") + projectDir.getAbsolutePath() //$NON-NLS-1$
                    + Messages.getString("ImportProjectAction.2"), true); //$NON-NLS-1$
        }

        SdlLocaleConverter localesConverter = new SdlLocaleConverter();

        MlProject mlProject = getProjectManipulatorService().createBasicMlProject(loc, param.getProjectName(),
                localesConverter.convertLocale(exchangedProject.getSourceLanguageCode()),
                MlProjectOptionsType.STANDARD);

        config.setMlProject(mlProject);
    }

    private synchronized void setProjectManipulatorService(ProjectManipulatorService projectCreatorHelper) {
        _projectManipulatorService = projectCreatorHelper;
    }

    private synchronized void setProjectRestrictionsService(ProjectRestrictionsService projectRestrictionsService) {
        _projectRestrictionsService = projectRestrictionsService;
    }

    private synchronized void setTranslationStatisticsService(
            TranslationStatisticsService translationStatisticsService) {
        _translationStatisticsService = translationStatisticsService;
    }

    private synchronized void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
        _xliffFileOpenerService = xliffFileOpenerService;
    }

    /**
     * Recomputes statistics for each valid document of a sub-project and stores them on that
     * document's descriptor. The monitor counts one unit per document, so with 4 documents each
     * finished one advances it by a quarter. If any document throws, the exception leaves the loop
     * and monitor.finished is not reached.
     */
    private void updateDocumentsTranslationsStatistics(BlProject blProject, ProcessMonitor monitor) {
        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

        monitor.message(RECALCULATING_TRANSLATION_STATISTICS_VIEWABLE);

        Collection<XliffDocumentDescriptor> xliffDescriptors = xliffItem.getValidXliffDescs();
        monitor.setRemainingUnits(xliffDescriptors.size());
        xliffDescriptors.forEach(xliffDescriptor -> {
            String documentPath = xliffDescriptor.getAbsoluteXliffPath(blProject);

            // Declared outside the try so the finally block can dispose of the document.
            Bilingment bilingment = null;
            try {
                bilingment = getXliffFileOpenerService().openUninitializedDocument(documentPath);

                TranslationStatistics translationStatistics = getTranslationStatisticsService()
                        .calculateTranslationStatistics(bilingment);

                xliffDescriptor.updateTranslationStatistics(translationStatistics);

                monitor.doneUnits(1);
            } finally {
                // The null check skips disposal when opening the document itself failed.
                if (bilingment != null) {
                    bilingment.dispose(true);
                }
            }
        });

        monitor.finished();
    }

    /**
     * Stores the user's open-after-import choice and the new project location on the
     * application-level user selections item. It then writes the item back through the holder.
     */
    private void updateUserSelectionsItem(boolean openProjectEnabled, String projectPath) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        UserSelectionsConfigurationItem userSelectionsItem = currentApplicationItemHolder
                .getProjectConfigurationItem(UserSelectionsConfigurationItem.class);

        userSelectionsItem.setOpenProjectAfterImport(openProjectEnabled);
        userSelectionsItem.setNewProjectLocationAfterImport(projectPath);

        currentApplicationItemHolder.updateProjectConfigurationItem(userSelectionsItem);
    }

    /**
     * Binding hooks; each add replaces the current reference, so the last service added is the one
     * used.
     */
    protected void addAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        setAnalyzerLeverageService(analyzerLeverageService);
    }

    protected void addImportSdltProjectService(ImportSdltProjectService service) {
        setImportSdltProjectService(service);
    }

    protected void addProjectManipulatorService(ProjectManipulatorService service) {
        setProjectManipulatorService(service);
    }

    protected void addProjectRestrictionsService(ProjectRestrictionsService service) {
        setProjectRestrictionsService(service);
    }

    protected void addTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
        setTranslationStatisticsService(translationStatisticsService);
    }

    protected void addXliffFileOpenerService(XliffFileOpenerService service) {
        setXliffFileOpenerService(service);
    }

    /**
     * Counts the distinct target language codes across the package's SDLXLIFF files; a count above
     * one marks the project as multilingual. For example, three files targeting two languages give
     * 2. Only then is the restrictions service asked, and a refusal fails the action with the
     * message that service put into the holder.
     */
    protected void checkMultilingualSupport(SdltProject sdlProject) {
        ObjectHolder<String> errorMessage = new ObjectHolder<>();

        List<SdlXliffDescription> sdlXliffList = sdlProject.getSdlxliffItem().getSdlXliffList();

        boolean multilingualProject = sdlXliffList.stream().map(SdlXliffDescription::getTargetLanguageCode).distinct()
                .count() > 1;

        if (multilingualProject) {
            if (!getProjectRestrictionsService().canCreateMultiLanguageProject(errorMessage)) {
                throw new ActionServiceException(errorMessage.getObject(), true);
            }
        }

    }

    /**
     * Validates the dialog input before the long process, in this order. Both paths must be
     * non-empty, and the source language must be given and convertible. There must be at least one
     * target language, and each target must be convertible. The first failure is thrown as a
     * user-visible error.
     */
    @Override
	protected void checkParameter(final Object parameter) throws ActionServiceException {
        ImportSdltProjectActionParameter param = (ImportSdltProjectActionParameter) parameter;

        if (StringUtils.isEmpty(param.getProjectFilePath())) {
            throw new ActionServiceException(PROJECT_PATH_NOT_SPECIFIED_VIEWABLE, true);
        }

        if (StringUtils.isEmpty(param.getNewProjectPath())) {
            throw new ActionServiceException(PROJECT_PATH_NOT_SPECIFIED_VIEWABLE, true);
        }

        SdlLocaleConverter localesConverter = new SdlLocaleConverter();

        String sourceLang = param.getSourceLang();
        if (StringUtils.isEmpty(sourceLang)) {
            throw new ActionServiceException(SOURCE_LANGUAGE_NOT_SPECIFIED_VIEWABLE, true);
        } else if (!localesConverter.isConversionSupported(sourceLang)) {
            throw new ActionServiceException(String.format(LOCALE_NOT_SUPPORTED_VIEWABLE, sourceLang), true);
        }

        List<String> targetLangs = param.getTargetLangs();

        if (targetLangs == null || targetLangs.isEmpty()) {
            throw new ActionServiceException(TARGET_LANGUAGE_NOT_SPECIFIED_VIEWABLE, true);
        }

        for (String targetLang : targetLangs) {
            if (!localesConverter.isConversionSupported(targetLang)) {
                throw new ActionServiceException(String.format(LOCALE_NOT_SUPPORTED_VIEWABLE, targetLang), true);
            }
        }
    }

    @Override
	protected void longProcess(ProgressActionData data) throws ActionServiceException {
        // The default monitor reports into data; reading and checking the package account for the
        // first 10.0.
        notifyStart(data);

        ProcessMonitor monitor = createDefaultProcessMonitor(data);
        monitor.started(READING_SDL_PROJECT_VIEWABLE);

        ImportSdltProjectActionParameter param = (ImportSdltProjectActionParameter) data.getActionParam();
        boolean openProjectEnabled = param.isOpenProjectEnabled();

        // Existence is checked here at run time, and the message is formatted with the given path.
        File sdlProjectFile = new File(param.getProjectFilePath());
        if (!sdlProjectFile.exists()) {
            throw new ActionServiceException(
                    String.format(FILE_DOESNT_EXIST_VIEWABLE, param.getProjectFilePath()), true);
        }

        SdltProject sdlProject = null;

        try {
            // The preview gives the package description that both the multilingual check and
            // project creation read.
            sdlProject = getImportSdltProjectService().previewSdltProject(sdlProjectFile);
        } catch (ImportProjectServiceException e) {
            throw new ActionServiceException(ERROR_OCCURRED_DURING_IMPORT_VIEWABLE, e, true);
        }

        // Checked before createConfig, so a refused multilingual package leaves no project behind.
        checkMultilingualSupport(sdlProject);

        monitor.donePerc(10.0);

        // From this point a project exists, so an import failure must be rolled back.
        ImportSdltProjectConfig config = createConfig(param, sdlProject, sdlProjectFile, monitor);

        try {
            getImportSdltProjectService().importSdltProject(config);
        } catch (ImportProjectServiceException e) {
            // Rollback runs before the error is rethrown, and the import service's exception
            // becomes its cause.
            processImportError(config);

            throw new ActionServiceException(ERROR_OCCURRED_DURING_IMPORT_VIEWABLE, e, true);
        }

        MlProject mlProject = config.getMlProject();
        try {
            // Analysis and statistics share half of the remaining monitor; only the statistics
            // exception is translated, using its localized message.
            proceedProjectAnalyze(monitor.getSubMonitor(50.0), mlProject);
        } catch (TranslationStatisticsServiceException e) {
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }

        // The UI and settings steps below run only after the import and all analysis have
        // succeeded.
        monitor.finished();

        closeImportDialog(param);

        String projectPath = param.getNewProjectPath();
        updateUserSelectionsItem(openProjectEnabled, projectPath);

        prepareHomeElement();

        // Records on the project itself which package it came from, and saves the change through
        // the project.
        SdlProjectConfigurationItem sdlProjectConfigurationItem =
                mlProject.getProjectConfigurationItem(SdlProjectConfigurationItem.class);
        sdlProjectConfigurationItem.setOriginalPackagePath(param.getProjectFilePath());
        mlProject.updateProjectConfigurationItem(sdlProjectConfigurationItem);

        // Opening is queued as a separate action, last, once the home grid already lists the
        // project.
        if (openProjectEnabled) {
            openProject(mlProject.getProjectId());
        }
    }

    /**
     * Clears the reference only if the departing service is the one held, so removing an older
     * instance after a newer one was added keeps the newer one. The argument must be non-null
     * because equals is called on it.
     */
    protected void removeAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        if (analyzerLeverageService.equals(getAnalyzerLeverageService())) {
            setAnalyzerLeverageService(null);
        }
    }

    protected void removeImportSdltProjectService(ImportSdltProjectService service) {
        if (service.equals(getImportSdltProjectService())) {
            setImportSdltProjectService(null);
        }
    }

    protected void removeProjectManipulatorService(ProjectManipulatorService service) {
        if (service.equals(getProjectManipulatorService())) {
            setProjectManipulatorService(null);
        }
    }

    protected void removeProjectRestrictionsService(ProjectRestrictionsService service) {
        if (service.equals(getProjectRestrictionsService())) {
            setProjectRestrictionsService(null);
        }
    }

    protected void removeTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
        if (translationStatisticsService.equals(getTranslationStatisticsService())) {
            setTranslationStatisticsService(null);
        }
    }

    protected void removeXliffFileOpenerService(XliffFileOpenerService service) {
        if (service.equals(getXliffFileOpenerService())) {
            setXliffFileOpenerService(null);
        }
    }

}
