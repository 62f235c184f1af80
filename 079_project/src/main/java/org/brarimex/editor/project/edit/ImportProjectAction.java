/*
 * Imports an exchanged project package into the editor, either as a new project or as an update of
 * a registered one, and then refreshes the affected UI elements. checkParameter validates the
 * request first, then longProcess runs the steps in order: it stores user selections, checks that
 * the package exists, previews it, and applies the multi-language restriction. It then builds an
 * ImportProjectConfig (which may already create the new project on disk) and hands it to the
 * import service. A failed import rolls back a newly created project and surfaces a mapped
 * message. On success, each language project's TM, glossary and blacklist descriptors are copied
 * into the quick tools configuration, the dialog is closed, and the home or project views are
 * refreshed before the project is optionally queued for opening.
 */
package org.brarimex.editor.project.edit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.preferences.services.items.ImportProjectLocationOption;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.exportimport.services.ImportProjectConfig;
import org.brarimex.editor.project.exportimport.services.ImportProjectErrorEnum;
import org.brarimex.editor.project.exportimport.services.ImportProjectResult;
import org.brarimex.editor.project.exportimport.services.ImportProjectService;
import org.brarimex.editor.project.home.HomeOpenProjectActionParameter;
import org.brarimex.editor.project.importproject.ImportProjectLocationOptionTypeUtils;
import org.brarimex.editor.project.importproject.ImportProjectLocationOptionUIType;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerServiceException;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectRestrictionsService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.edit.ProjectManipulatorException;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.HomeGrid;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.ProjectViewStatusBar;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.foundation3.exchangeproject.ExchangedProject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service references are bound and unbound through the add and remove methods and read only
 * through synchronized getters, so a reference replaced on another thread is seen consistently by
 * the thread running the import.
 */
public class ImportProjectAction extends AbstractProjectAction {

    /**
     * User-facing messages are resolved once, when the class loads; provideErrorMessage picks one
     * of them for each import error type.
     */
    private static final String ERROR_DURING_IMPORTING_PROJECT_VIEWABLE = Messages.getString("ImportProjectAction.7"); //$NON-NLS-1$

    private static final String EXCHANGED_PROJECT_HAS_MORE_THAN_ONE_TARGET_LANGUAGE_VIEWABLE = Messages.getString("ImportProjectAction.6"); //$NON-NLS-1$

    private static final String FILE_DOESNT_EXIST_VIEWABLE = Messages.getString("ImportProjectAction.0");//$NON-NLS-1$

    private static final String INCOMPATIBILE_TARGET_LANGUAGES_VIEWABLE = Messages.getString("ImportProjectAction.8"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(ImportProjectAction.class);

    private static final String OPENED_TXLF_ERROR_MESSAGE_VIEWABLE = Messages.getString("ImportProjectAction.9"); //$NON-NLS-1$

    /**
     * Unlike the other messages, this text is a literal and is not looked up through Messages.
     */
    private static final String SOURCE_LOCALES_DON_T_MATCH_VIEWABLE = "Source locales don't match."; //$NON-NLS-1$

    /**
     * Each service field stays null until its add method binds it, and returns to null when the
     * same instance is removed.
     */
    private BlacklistService _blacklistService;

    private GlossaryService _glossaryService;

    private ImportProjectService _importProjectService;

    private ProjectManipulatorService _projectCreatorHelper;

    private ProjectRestrictionsService _projectRestrictionsService;

    private TmService _tmService;

    private TranslationStatisticsService _translationStatisticsService;

    /**
     * checkParameter and longProcess cast the incoming parameter to this class, so the framework
     * must build parameters of this type for this action.
     */
    public Class<?> getParameterClass() {
        return ImportProjectActionParameter.class;
    }

    /**
     * setMlProjectOptions runs first and may create the new project on disk before the import even
     * starts; processImportError depends on the update option it records to undo that. addNewXliff
     * true maps to UPDATE_AND_ADD_NEW; false keeps the import to XLIFF files that already exist.
     */
    private ImportProjectConfig createConfig(ImportProjectActionParameter param, ExchangedProject exchangedProject, File importFile, ProcessMonitor monitor) {
        ImportProjectConfig config = new ImportProjectConfig();
        config.setProjectPackage(importFile);
        setMlProjectOptions(param, exchangedProject, config);
        if (param.isAddNewXliff()) {
            config.setXliffUpdateOption(ImportProjectConfig.XliffUpdateOption.UPDATE_AND_ADD_NEW);
        } else {
            config.setXliffUpdateOption(ImportProjectConfig.XliffUpdateOption.ONLY_UPDATE_EXISTING);
        }
        // Handing the import a sub-monitor lets importProject report its own progress inside the
        // overall monitor that longProcess started at 5 percent.
        config.setProcessMonitor(monitor.getSubMonitor());
        return config;
    }

    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    /**
     * Returns the parent folder in which the project folder will be created, not the project
     * folder itself. For example, NEXT_TO_GLP with a package at /work/pkg.glp gives /work. For a
     * bare file name with no directory part, getParentFile yields null, and that null is what gets
     * passed on.
     */
    private File getImportProjectLocation(ImportProjectActionParameter param) {
        ImportProjectLocationOption locationOption = extractImportLocationOption(param);
        File loc;
        switch (locationOption) {
        case NEXT_TO_GLP:
            File projectPath = new File(param.getProjectFilePath());
            loc = projectPath.getParentFile();
            break;
        case PROJECTS_LOCATION:
            loc = getProjectCreatorHelper().getDefaultProjectDir();
            break;
        case CUSTOM_LOCATION:
            loc = new File(param.getNewProjectPath());
            break;
        // Reached only by an option constant that none of the three cases covers; the request is
        // then refused rather than placed in a guessed folder.
        default:
            throw new IllegalArgumentException("Unexpected value: " + locationOption);
        }
        // The folder that name and location would produce is checked before createBasicMlProject
        // runs. An existing folder stops the request before anything is written and before
        // processImportError could delete that folder.
        File projectDir = getProjectCreatorHelper().getProjectDir(loc, param.getProjectName());
        if (projectDir.exists()) {
            throw new ActionServiceException(Messages.getString("ImportProjectAction.1") + projectDir.getAbsolutePath() + Messages.getString("ImportProjectAction.2"), true); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return loc;
    }

    /**
     * The parameter carries the option as a string: it is parsed into the UI type and then
     * converted to the preference enum. checkParameter, getImportProjectLocation and longProcess
     * all go through this same conversion.
     */
    private ImportProjectLocationOption extractImportLocationOption(ImportProjectActionParameter param) {
        ImportProjectLocationOptionUIType locationUIType = ImportProjectLocationOptionUIType.parse(param.getImportLocationOption());
        return ImportProjectLocationOptionTypeUtils.convertToImportProjectLocationOption(locationUIType);
    }

    private synchronized ImportProjectService getImportProjectService() {
        return _importProjectService;
    }

    private synchronized ProjectManipulatorService getProjectCreatorHelper() {
        return _projectCreatorHelper;
    }

    private synchronized ProjectRestrictionsService getProjectRestrictionsService() {
        return _projectRestrictionsService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    private synchronized TranslationStatisticsService getTranslationStatisticsService() {
        return _translationStatisticsService;
    }

    /**
     * The project is not opened here. The action registers a pending item under the id
     * homeOpenProject with the project id and a NullPreprocessor, and asks the WUI executor to run
     * that item as an action, so opening follows the same path as the home screen's own open
     * command.
     */
    private void openProject(String mlProjectId) {
        WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
        HomeOpenProjectActionParameter homeOpenParam = new HomeOpenProjectActionParameter();
        homeOpenParam.setMlProjectId(mlProjectId);
        String pendingId = getPendingPoolService().addPendingItem(new PendingItemHolder("homeOpenProject", homeOpenParam, new NullPreprocessor())); //$NON-NLS-1$
        executor.execute(pendingId, ExecutorCallType.ACTION);
        createState(executor);
    }

    /**
     * With reloadProjects true, the grid is refilled with every project (MlProjectsValidity.ALL)
     * so a newly created one appears. With false, only the grid's current state is emitted.
     */
    private void prepareHomeElement(boolean reloadProjects) {
        HomeGrid homeGrid = getWuiElementHolder().getElement(HomeGrid.class);
        if (reloadProjects) {
            homeGrid.updateGrid(getProjectManager().getMlProjects(MlProjectsValidity.ALL));
        }
        createState(homeGrid);
    }

    /**
     * Only a project created by this import is rolled back; for UPDATE nothing is undone. Because
     * processImportProjectResult declares no checked exceptions, ProjectManagerServiceException
     * must be unchecked, and a failure in removeMlProject propagates in place of the mapped import
     * message.
     */
    private void processImportError(ImportProjectConfig config) throws ProjectManagerServiceException {
        if (ImportProjectConfig.ProjectUpdateOption.CREATE_NEW == config.getProjectUpdateOption()) {
            MlProject mlProject = config.getMlProject();
            if (mlProject != null) {
                // The location is read before removeMlProject, because the removed project object
                // is the only source of the folder path to delete.
                String location = mlProject.getLocation();
                getProjectManager().removeMlProject(mlProject);
                File projectDir = new File(location);
                try {
                    // A failed folder delete is only logged, so the user still receives the import
                    // error message thrown afterwards by the caller.
                    FileUtils.forceDelete(projectDir);
                } catch (IOException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * On success this does nothing. On failure it rolls back first and then throws, so longProcess
     * stops before it updates quick tools, closes the dialog or refreshes any view.
     */
    private void processImportProjectResult(ImportProjectResult importProjectResult, ImportProjectConfig config) {
        if (importProjectResult.isErrorOccured()) {
            processImportError(config);
            String displayMessage = provideErrorMessage(importProjectResult.getErrorType());
            throw new ActionServiceException(displayMessage, true);
        }
    }

    /**
     * Any error type without its own case, including types added later, falls back to the generic
     * message. A null type would make the enum switch throw NullPointerException, so a result
     * flagged as an error must carry a type.
     */
    private String provideErrorMessage(ImportProjectErrorEnum errorType) {
        String message;
        switch (errorType) {
        case SOURCE_LOCALES_DONT_MATCH:
            message = SOURCE_LOCALES_DON_T_MATCH_VIEWABLE;
            break;
        case TARGET_LANGUAGE_DOESNT_MATCH:
            message = INCOMPATIBILE_TARGET_LANGUAGES_VIEWABLE;
            break;
        case MULTI_LANGUAGE_UPDATE_PROJECT_ERROR:
            message = EXCHANGED_PROJECT_HAS_MORE_THAN_ONE_TARGET_LANGUAGE_VIEWABLE;
            break;
        case OPENED_TXLF_FILE_ERROR:
            message = OPENED_TXLF_ERROR_MESSAGE_VIEWABLE;
            break;
        default:
            message = ERROR_DURING_IMPORTING_PROJECT_VIEWABLE;
            break;
        }
        return message;
    }

    /**
     * The message constant is used as a format string that takes the package path as its argument;
     * a missing file ends the action before the package is previewed.
     */
    private File provideExchangedProjectFile(ImportProjectActionParameter param) {
        File importFile = new File(param.getProjectFilePath());
        if (!importFile.exists()) {
            throw new ActionServiceException(String.format(FILE_DOESNT_EXIST_VIEWABLE, param.getProjectFilePath()), true);
        }
        return importFile;
    }

    /**
     * Used after updating an existing project: the project list itself does not change, so the
     * home grid is re-emitted without a reload.
     */
    private void refreshHomeGrid() {
        boolean reloadProjects = false;
        prepareHomeElement(reloadProjects);
    }

    /**
     * The flag asks the open project's grid to reload its file list, because the import may have
     * changed or added XLIFF files.
     */
    private void refreshProjectGrid() {
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectFilesRefreshNeeded(true);
        createState(projectGrid);
    }

    /**
     * The statistics are recalculated from the project after the import, and the total,
     * translated, reviewed and signed-off word counts are copied onto the status bar before its
     * state is emitted.
     */
    private void refreshStatusbar(MlProject mlProject) {
        ProjectViewStatusBar statusBar = getWuiElementHolder().getElement(ProjectViewStatusBar.class);
        TranslationStatistics translationStatistcs = getTranslationStatisticsService().calculateTranslationStatistcs(mlProject);
        statusBar.setTotalWordsCount(translationStatistcs.getTotalWordsCount());
        statusBar.setTranslatedWordsCount(translationStatistcs.getTranslatedWordsCount());
        statusBar.setReviewedWordsCount(translationStatistcs.getReviewedWordsCount());
        statusBar.setSignedOffWordsCount(translationStatistcs.getSignedOffWordsCount());
        createState(statusBar);
    }

    /**
     * The dialog to close is identified by the id sent with the request, through the base class's
     * atomicCloseDialog.
     */
    private void removeImportDialog(ImportProjectActionParameter parameter) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        String dialogId = parameter.getDialogId();
        atomicCloseDialog(dialog, dialogId);
    }

    private synchronized void setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    private synchronized void setGlossaryService(GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    private synchronized void setImportProjectService(ImportProjectService importProjectService) {
        _importProjectService = importProjectService;
    }

    /**
     * For a new project, the location is resolved and checked, and a basic project with STANDARD
     * options is created in the exchanged package's source language. Otherwise the project is
     * looked up by id, and an unknown id ends the request. In both cases the chosen project and
     * update option are stored on the config for the import and for any rollback.
     */
    private void setMlProjectOptions(ImportProjectActionParameter param, ExchangedProject exchangedProject, ImportProjectConfig config) throws ProjectManipulatorException, ActionServiceException {
        MlProject mlProject;
        if (param.isCreateNewProject()) {
            File loc = getImportProjectLocation(param);
            mlProject = getProjectCreatorHelper().createBasicMlProject(loc, param.getProjectName(), exchangedProject.getSourceLanguage(), MlProjectOptionsType.STANDARD);
            config.setProjectUpdateOption(ImportProjectConfig.ProjectUpdateOption.CREATE_NEW);
        } else {
            mlProject = getProjectManager().getMlProject(param.getMlProjectId());
            if (mlProject == null) {
                throw new ActionServiceException(String.format("Project %s is not registered", param.getMlProjectId()), false); //$NON-NLS-1$
            }
            config.setProjectUpdateOption(ImportProjectConfig.ProjectUpdateOption.UPDATE);
        }
        config.setMlProject(mlProject);
    }

    private synchronized void setProjectCreatorHelper(ProjectManipulatorService projectCreatorHelper) {
        _projectCreatorHelper = projectCreatorHelper;
    }

    private synchronized void setProjectRestrictionsService(ProjectRestrictionsService projectRestrictionsService) {
        _projectRestrictionsService = projectRestrictionsService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    private synchronized void setTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
        _translationStatisticsService = translationStatisticsService;
    }

    /**
     * Each blacklist of the language project is replicated and offered to the quick tools item.
     * Only copies for which the add call returns a non-null value are collected, so the caller
     * sees just the descriptors that this import actually added.
     */
    private ArrayList<BlacklistConnectionDescriptor> updateQtBlacklistItem(BlProject blProject, QtBlacklistConfigurationItem qtBlacklistItem) {
        ArrayList<BlacklistConnectionDescriptor> addedBlacklists = new ArrayList<BlacklistConnectionDescriptor>();
        BlacklistProjectConfigurationItem blacklistItem = blProject.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
        for (BlacklistConnectionDescriptor blacklist : blacklistItem.getBlacklistConnectionDescriptors()) {
            BlacklistConnectionDescriptor qtBlacklist = getBlacklistService().replicateDescriptor(blacklist);
            if (qtBlacklistItem.addBlacklistConnectionDescriptor(qtBlacklist) != null) {
                addedBlacklists.add(qtBlacklist);
            }
        }
        return addedBlacklists;
    }

    private void updateQtElementsWithAddedResources(List<TmConnectionDescriptor> addedTms, List<GlossaryConnectionDescriptor> addedGlossaries, List<BlacklistConnectionDescriptor> addedBlacklist) {
        QtTmElement qtTmElement = getWuiElementHolder().getElement(QtTmElement.class);
        QtGlossaryElement qtGlossaryElement = getWuiElementHolder().getElement(QtGlossaryElement.class);
        QtBlacklistElement qtBlacklistElement = getWuiElementHolder().getElement(QtBlacklistElement.class);
        qtTmElement.setAddedTms(addedTms);
        qtBlacklistElement.setAddedBlacklists(addedBlacklist);
        qtGlossaryElement.setAddedGlossaries(addedGlossaries);
        createState(qtTmElement);
        createState(qtBlacklistElement);
        createState(qtGlossaryElement);
    }

    /**
     * Works like the TM and blacklist variants, except that the copy's validity is set from the
     * source descriptor, and only after the quick tools item has accepted it.
     */
    private ArrayList<GlossaryConnectionDescriptor> updateQtGlossaryItem(BlProject blProject, QtGlossaryConfigurationItem qtGlossaryItem) {
        ArrayList<GlossaryConnectionDescriptor> addedGlossaries = new ArrayList<GlossaryConnectionDescriptor>();
        GlossaryProjectConfigurationItem glossaryItem = blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
        for (GlossaryConnectionDescriptor descriptor : glossaryItem.getGlossaryConnectionDescriptors()) {
            GlossaryConnectionDescriptor qtGlossary = getGlossaryService().replicateDescriptor(descriptor);
            if (qtGlossaryItem.addGlossaryConnectionDescriptor(qtGlossary) != null) {
                qtGlossary.setValid(descriptor.isValid());
                addedGlossaries.add(qtGlossary);
            }
        }
        return addedGlossaries;
    }

    /**
     * The three quick tools items are fetched once and shared across every language project of the
     * imported project, and the additions are accumulated. For example, two language projects that
     * each add one TM give a list of two TMs for the quick tools element.
     */
    private void updateQtItemsWithProjectResources(ImportProjectConfig config) {
        MlProject mlProject = config.getMlProject();
        QtBlacklistConfigurationItem qtBlacklistItem = getProjectManager().getCurrentApplicationConfigurationItemHolder().getProjectConfigurationItem(QtBlacklistConfigurationItem.class);
        QtGlossaryConfigurationItem qtGlossaryItem = getProjectManager().getCurrentApplicationConfigurationItemHolder().getProjectConfigurationItem(QtGlossaryConfigurationItem.class);
        QtTmConfigurationItem qtTmItem = getProjectManager().getCurrentApplicationConfigurationItemHolder().getProjectConfigurationItem(QtTmConfigurationItem.class);
        List<TmConnectionDescriptor> addedTmDescriptors = new ArrayList<TmConnectionDescriptor>();
        List<GlossaryConnectionDescriptor> addedGlossaryDescriptors = new ArrayList<GlossaryConnectionDescriptor>();
        List<BlacklistConnectionDescriptor> addedBlacklistDescriptors = new ArrayList<BlacklistConnectionDescriptor>();
        for (BlProject blProject : mlProject.getBlProjects()) {
            addedTmDescriptors.addAll(updateQtTmItem(blProject, qtTmItem));
            addedGlossaryDescriptors.addAll(updateQtGlossaryItem(blProject, qtGlossaryItem));
            addedBlacklistDescriptors.addAll(updateQtBlacklistItem(blProject, qtBlacklistItem));
        }
        // The elements are updated once, after all language projects have been processed, so each
        // one receives the full set of additions in a single state.
        updateQtElementsWithAddedResources(addedTmDescriptors, addedGlossaryDescriptors, addedBlacklistDescriptors);
    }

    /**
     * The TM copy comes from replicateDescriptor, not the project's own descriptor, so the
     * descriptor held by the quick tools item is a separate instance.
     */
    private ArrayList<TmConnectionDescriptor> updateQtTmItem(BlProject blProject, QtTmConfigurationItem qtTmItem) {
        ArrayList<TmConnectionDescriptor> addedTms = new ArrayList<TmConnectionDescriptor>();
        TmProjectConfigurationItem tmItem = blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);
        for (TmConnectionDescriptor tm : tmItem.getTmConnectionDescriptors()) {
            TmConnectionDescriptor qtTm = getTmService().replicateDescriptor(tm);
            if (qtTmItem.addTmConnectionDescriptor(qtTm) != null) {
                addedTms.add(qtTm);
            }
        }
        return addedTms;
    }

    /**
     * Binding callbacks: each add method replaces whatever service instance was held before.
     */
    protected void addBlacklistService(BlacklistService service) {
        setBlacklistService(service);
    }

    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addImportProjectService(ImportProjectService service) {
        setImportProjectService(service);
    }

    protected void addProjectManipulatorService(ProjectManipulatorService service) {
        setProjectCreatorHelper(service);
    }

    protected void addProjectRestrictionsService(ProjectRestrictionsService service) {
        setProjectRestrictionsService(service);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    protected void addTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
        setTranslationStatisticsService(translationStatisticsService);
    }

    /**
     * The package path is always required. Since && binds tighter than ||, the second check reads
     * as: create new AND (name empty OR (custom location AND path empty)). For example, create new
     * with a name, CUSTOM_LOCATION and an empty path is refused, while PROJECTS_LOCATION with an
     * empty path passes.
     */
    @Override
    protected void checkParameter(AbstractProjectActionParameter parameter) throws ActionServiceException {
        ImportProjectActionParameter param = (ImportProjectActionParameter) parameter;
        if (StringUtils.isEmpty(param.getProjectFilePath())) {
            throw new ActionServiceException(Messages.getString("ImportProjectAction.3"), true); //$NON-NLS-1$
        }
        if (param.isCreateNewProject() && (StringUtils.isEmpty(param.getProjectName()) || ImportProjectLocationOption.CUSTOM_LOCATION == extractImportLocationOption(param) && StringUtils.isEmpty(param.getNewProjectPath()))) {
            throw new ActionServiceException("New project is not specified", false); //$NON-NLS-1$
        }
    }

    @Override
    protected boolean isEnableMlProjectCheck() {
        return false;
    }

    /**
     * The steps run in a fixed order. User selections are saved first, then the package is checked
     * and previewed, then the project is created or found and the package imported. Any exception
     * thrown up to the import result check ends the action before quick tools, the dialog or the
     * views are touched.
     */
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        notifyStart(data);
        ProcessMonitor monitor = createDefaultProcessMonitor(data);
        monitor.started(Messages.getString("ImportProjectAction.4")); //$NON-NLS-1$
        ImportProjectActionParameter param = (ImportProjectActionParameter) data.getActionParam();
        boolean openProjectEnabled = param.isOpenProjectEnabled();
        ImportProjectLocationOption locationOption = extractImportLocationOption(param);
        // The selections are written before the import runs, so the open-after-import choice and
        // the location option are stored even when the import later fails.
        UserSelectionsConfigurationItem userSelectionsItem = updateUserSelectionsItem(openProjectEnabled, locationOption);
        File exchangedProjectFile = provideExchangedProjectFile(param);
        ExchangedProject exchangedProject = getImportProjectService().previewExchangedProject(exchangedProjectFile);
        ObjectHolder<String> errorMessage = new ObjectHolder<String>();
        // A package with more than one language project needs the restriction service's approval.
        // The service fills the holder with the text that is shown to the user when it refuses.
        if (exchangedProject.getBlProjects().size() > 1 && !getProjectRestrictionsService().canCreateMultiLanguageProject(errorMessage)) {
            throw new ActionServiceException(errorMessage.getObject(), true);
        }
        // Five percent is reported after the preview and the restriction check; the remaining
        // progress comes from the import's sub-monitor.
        monitor.donePerc(5.0);
        ImportProjectConfig config = createConfig(param, exchangedProject, exchangedProjectFile, monitor);
        ImportProjectResult importProjectResult = getImportProjectService().importProject(config);
        processImportProjectResult(importProjectResult, config);
        updateQtItemsWithProjectResources(config);
        monitor.finished();
        MlProject mlProject = config.getMlProject();
        removeImportDialog(param);
        // After a new project is created, a custom path is remembered for the next import, and the
        // home grid is reloaded so the new project is listed.
        if (param.isCreateNewProject()) {
            if (ImportProjectLocationOption.CUSTOM_LOCATION.equals(locationOption)) {
                userSelectionsItem.setNewProjectLocationAfterImport(param.getNewProjectPath());
            }
            userSelectionsItem.setImportProjectLocationOption(locationOption);
            boolean reloadProjects = true;
            prepareHomeElement(reloadProjects);
        } else {
            // When an existing project was updated, its grid and status bar are refreshed only if
            // it is the project currently open. equals returns false when no project is open, so
            // only the home grid is refreshed in that case.
            MlProject openedMlProject = getProjectManager().getOpenedMlProject();
            if (mlProject.equals(openedMlProject)) {
                refreshProjectGrid();
                refreshStatusbar(mlProject);
            }
            refreshHomeGrid();
        }
        // Opening is queued last, after the dialog is closed and the views are refreshed, using
        // the project id from the config, which also covers a newly created project.
        if (openProjectEnabled) {
            openProject(mlProject.getProjectId());
        }
    }

    /**
     * The reference is cleared only when the removed instance is the one currently held, so
     * unbinding a different instance leaves the current binding in place.
     */
    protected void removeBlacklistService(BlacklistService service) {
        if (service.equals(getBlacklistService())) {
            setBlacklistService(null);
        }
    }

    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    protected void removeImportProjectService(ImportProjectService service) {
        if (service.equals(getImportProjectService())) {
            setImportProjectService(null);
        }
    }

    protected void removeProjectManipulatorService(ProjectManipulatorService service) {
        if (service.equals(getProjectCreatorHelper())) {
            setProjectCreatorHelper(null);
        }
    }

    protected void removeProjectRestrictionsService(ProjectRestrictionsService service) {
        if (service.equals(getProjectRestrictionsService())) {
            setProjectRestrictionsService(null);
        }
    }

    /**
     * Unlike the other remove methods, this one checks for a held service and calls equals on the
     * held one rather than on the argument.
     */
    protected void removeTmService(TmService service) {
        if (getTmService() != null && getTmService().equals(service)) {
            setTmService(null);
        }
    }

    protected void removeTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
        if (translationStatisticsService.equals(getTranslationStatisticsService())) {
            setTranslationStatisticsService(null);
        }
    }

    /**
     * The item is read from the current application configuration, given the two choices, and
     * written back through the holder. The same instance is returned so longProcess can record
     * further choices on it after a successful import.
     */
    protected UserSelectionsConfigurationItem updateUserSelectionsItem(boolean openProjectEnabled, ImportProjectLocationOption importLocationOption) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
        UserSelectionsConfigurationItem userSelectionsItem = currentApplicationItemHolder.getProjectConfigurationItem(UserSelectionsConfigurationItem.class);
        userSelectionsItem.setOpenProjectAfterImport(openProjectEnabled);
        userSelectionsItem.setImportProjectLocationOption(importLocationOption);
        currentApplicationItemHolder.updateProjectConfigurationItem(userSelectionsItem);
        return userSelectionsItem;
    }
}
