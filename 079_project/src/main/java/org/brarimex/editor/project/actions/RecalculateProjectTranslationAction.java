/*
 * Recalculates word counts and translation statistics for the XLIFF files of a multilingual
 * project as a long-running action with progress reporting. longProcess resolves the MlProject
 * from the parameter's id and turns the request into a grid with one GridItem per target language,
 * holding that language's file ids. If getOpenedFiles reports any of those files, it shows an
 * error dialog and processes nothing. Otherwise, for each language it runs leverage word counting,
 * then a per-file statistics update, then a last-saved-date update, each under its own sub-monitor
 * of a non-linear split. Failures are gathered into file-name and locale collections and shown
 * together in one warning; the services come in through the add/remove methods and are read
 * through synchronized accessors.
 */
package org.brarimex.editor.project.actions;

import com.google.common.primitives.Doubles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ProjectLayoutConfigurationItem;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeverageService;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeveragerServiceConfiguration;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsServiceException;
import org.brarimex.editor.project.statistics.LastSavedDateUpdater;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.ProjectViewStatusBar;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffMissingElementException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecalculateProjectTranslationAction extends AbstractProjectAction {

    private static final Logger LOG = LoggerFactory.getLogger(RecalculateProjectTranslationAction.class);

    private static final String PERFORMING_LEVERAGE_VIEWABLE = Messages
            .getString("RecalculateProjectTranslationAction.4");

    private static final String PREPARING_FILE_FOR_ANALYZE_VIEWABLE = Messages
            .getString("RecalculateProjectTranslationAction.5");

    private static final String PROJECTS_LOCALES_WITH_INVALID_FILES = Messages
            .getString("RecalculateProjectTranslationAction.3");

    private static final String THERE_ARE_NO_FILES_TO_PERFORM_RECALCULATE_PROGRESS = "There are no files to perform recalculate progress.";

    private static final String UPDATING_TRANSLATION_STATS_FOR_FILE_VIEWABLE = Messages
            .getString("RecalculateProjectTranslationAction.6");

    private static final String UPDATING_TRANSLATION_STATS_VIEWABLE = Messages
            .getString("RecalculateProjectTranslationAction.7");

    protected static final String INVALID_XLIFF_FILES_RECALCULATE_NOT_PERFORMED_VIEWABLE = Messages
            .getString("RecalculateProjectTranslationAction.2");

    protected static final String OPENED_FILES_VIEWBLE = Messages.getString("RecalculateProjectTranslationAction.1");

    protected static final String RECALCULATING_VIEWABLE = Messages.getString("RecalculateProjectTranslationAction.0");

    private AnalyzerLeverageService _analyzerLeverageService;

    /**
     * Fixed at construction and never null, because the constructor supplies a default when it is
     * given none.
     */
    private final LastSavedDateUpdater _lastSavedDateUpdater;

    /**
     * Set and cleared through synchronized setters and read through synchronized getters, like the
     * other injected services; after a matching remove call it is null.
     */
    private TranslationStatisticsService _translationStatisticsService;

    private XliffFileOpenerService _xliffFileOpenerService;

    private XliffRegistryService _xliffRegistry;

    public RecalculateProjectTranslationAction() {
        // Passing null makes the other constructor create its own LastSavedDateUpdater.
        this(null);
    }

    protected RecalculateProjectTranslationAction(LastSavedDateUpdater lastSavedDateUpdater) {
        // A null argument falls back to a new default instance, so getLastSavedDateUpdater never
        // returns null.
        _lastSavedDateUpdater = (lastSavedDateUpdater == null) ? new LastSavedDateUpdater() : lastSavedDateUpdater;
    }

    public Class<?> getParameterClass() {
        return RecalculateProjectTranslationParameter.class;
    }

    /**
     * Builds the warning text with the locales part first and the file-name part second, each list
     * comma-joined and ended with a period. Example: no locales and files a.xlf, b.xlf give
     * INVALID_XLIFF_FILES_RECALCULATE_NOT_PERFORMED_VIEWABLE + "a.xlf,b.xlf.". If both collections
     * are empty the result is the empty string.
     */
    private String buildDisplayMessage(List<String> invalidFileNames, Set<String> projectsLocalesWithInvalidFiles) {
        String formatedFileNames = StringUtils.join(invalidFileNames, ",");
        String formatedProjectLocales = StringUtils.join(projectsLocalesWithInvalidFiles, ",");

        String message = "";
        if (StringUtils.isNotEmpty(formatedProjectLocales)) {
            message = PROJECTS_LOCALES_WITH_INVALID_FILES + formatedProjectLocales + ".";
        }
        if (StringUtils.isNotEmpty(formatedFileNames)) {
            message += INVALID_XLIFF_FILES_RECALCULATE_NOT_PERFORMED_VIEWABLE + formatedFileNames + ".";
        }
        return message;
    }

    /**
     * Produces one weight per grid item that has at least one id, equal to its id count. Example:
     * items with 3, 0 and 2 ids give [3.0, 2.0]. Empty items are skipped so the array lines up
     * with longProcess, which takes a sub-monitor only for items with ids.
     */
    private double[] calculatePercentageRatio(GridItem[] filesGrid) {
        List<Integer> ratio = new ArrayList<>();
        for (GridItem selectedXliffs : filesGrid) {
            int idsLength = selectedXliffs.getIds().length;
            if (idsLength != 0) {
                ratio.add(idsLength);
            }
        }

        return Doubles.toArray(ratio);
    }

    private synchronized AnalyzerLeverageService getAnalyzerLeverageService() {
        return _analyzerLeverageService;
    }

    private LastSavedDateUpdater getLastSavedDateUpdater() {
        return _lastSavedDateUpdater;
    }

    private MlProject getMlProject(String mlProjectId) {
        ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
        MlProject mlProject = projectManager.getMlProject(mlProjectId);
        if (mlProject == null) {
            throw new ActionServiceException("Bad mlproject id " + mlProjectId);
        }
        return mlProject;
    }

    /**
     * Sums the id counts of all grid items; a total of zero makes longProcess skip processing and
     * only log.
     */
    private int getNumberOfFilesToProcess(GridItem[] filesGrid) {
        int filesNumber = 0;
        for (GridItem gridItem : filesGrid) {
            filesNumber += gridItem.getIds().length;
        }
        return filesNumber;
    }

    private synchronized TranslationStatisticsService getTranslationStatisticsService() {
        return _translationStatisticsService;
    }

    private synchronized XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    private synchronized XliffRegistryService getXliffRegistry() {
        return _xliffRegistry;
    }

    /**
     * Builds one GridItem per BlProject, in list order, holding the project's target language code
     * and a copy of every XLIFF id registered in its XliffFilesProjectConfigurationItem.
     */
    private GridItem[] getXliffs(List<BlProject> blProjectList) {
        GridItem[] files = new GridItem[blProjectList.size()];
        int i = 0;
        for (BlProject blProject : blProjectList) {
            List<String> projectXliffIds = blProject
                    .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class).getXliffIds();
            String[] xliffIds = new String[projectXliffIds.size()];
            int j = 0;
            for (String string : projectXliffIds) {
                xliffIds[j] = string;
                j++;
            }

            GridItem gridItem = new GridItem();
            gridItem.setTargetLanguage(blProject.getTargetLanguage().getCode());
            gridItem.setIds(xliffIds);

            files[i] = gridItem;
            i++;
        }

        return files;
    }

    private void openOpenedFileWarningMessageDialog(ProgressActionData progressActionData) {
        displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
                WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, OPENED_FILES_VIEWBLE);
    }

    /**
     * Opens each selected document uninitialized, in id order, and reports one progress unit per
     * id against a total set up front. A docId that has no descriptor in the configuration item
     * makes getXliffName throw a NullPointerException here.
     */
    private List<Bilingment> prepareXliffDocumentsToAnalyze(GridItem selectedXliff, BlProject blProject,
            ProcessMonitor monitor) {
        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
        String[] ids = selectedXliff.getIds();
        monitor.setRemainingUnits(ids.length);
        List<Bilingment> documents = new ArrayList<>();

        for (String docId : ids) {
            XliffDocumentDescriptor xliffDescriptor = xliffItem.getXliffDescriptorById(docId);
            monitor.message(String.format(PREPARING_FILE_FOR_ANALYZE_VIEWABLE, xliffDescriptor.getXliffName()));
            String documentPath = xliffDescriptor.getAbsoluteXliffPath(blProject);

            Bilingment bilingment = getXliffFileOpenerService().openUninitializedDocument(documentPath);
            documents.add(bilingment);
            monitor.doneUnits(1);
        }
        return documents;
    }

    /**
     * Splits the given monitor between opening the documents, on a sub-monitor requested with
     * 10.0, and the leverage run, which reports through the no-argument sub-monitor placed in its
     * configuration.
     */
    private void proceedWordCounting(GridItem selectedXliff, BlProject blProject, ProcessMonitor monitor) {
        List<Bilingment> documents = prepareXliffDocumentsToAnalyze(selectedXliff, blProject,
                monitor.getSubMonitor(10.0));
        AnalyzerLeveragerServiceConfiguration leverageConfiguration = provideLeverageConfiguration(documents,
                blProject, monitor.getSubMonitor());

        monitor.message(PERFORMING_LEVERAGE_VIEWABLE);
        // Leverage runs only after every document of this language has been opened, because the
        // configuration carries the whole list.
        getAnalyzerLeverageService().leverage(leverageConfiguration);
    }

    /**
     * Decides which files to process. A null or empty selection takes every language of the
     * project with all its files. If any selected item has no ids, meaning a whole language
     * direction was picked, every item is rebuilt from its target language's full file list,
     * including items that had explicit ids. Otherwise the selection is used as given.
     */
    private GridItem[] provideFilesGrid(RecalculateProjectTranslationParameter param, MlProject mlProject) {
        GridItem[] selectedFiles = param.getFiles();
        // The null check keeps the stream from failing on a missing selection; the empty case is
        // handled by the first branch below.
        boolean languageDirectionSelected = selectedFiles != null && Arrays.asList(selectedFiles).stream()
                .anyMatch(file -> ArrayUtils.isEmpty(file.getIds()));

        if (ArrayUtils.isEmpty(selectedFiles)) {
            selectedFiles = getXliffs(mlProject.getBlProjects());
        } else if (languageDirectionSelected) {
            List<BlProject> selectedBlProjects = new ArrayList<>();
            for (GridItem file : selectedFiles) {
                Locale target = provideLocale(file.getTargetLanguage());
                // getBlProject is looked up by the Locale built from the item's language code, the
                // same way longProcess looks projects up.
                selectedBlProjects.add(mlProject.getBlProject(target));
            }
            selectedFiles = getXliffs(selectedBlProjects);
        }
        return selectedFiles;
    }

    /**
     * The configuration always turns on word counting and the txlf update, and it uses the
     * BlProject's own source and target languages.
     */
    private AnalyzerLeveragerServiceConfiguration provideLeverageConfiguration(List<Bilingment> documents,
            BlProject blProject, ProcessMonitor monitor) {
        AnalyzerLeveragerServiceConfiguration config = new AnalyzerLeveragerServiceConfiguration();

        config.setDocuments(documents);
        config.setSource(blProject.getSourceLanguage());
        config.setTarget(blProject.getTargetLanguage());
        config.setBlProject(blProject);
        config.setWordcounting(true);
        config.setUpdateTxlf(true);
        config.setMonitor(monitor);

        return config;
    }

    private Locale provideLocale(String targetLocale) {
        return Locale.makeLocale(targetLocale);
    }

    private void refreshProjectGrid(MlProject mlProject) {
        // Marks the project grid's file list for refresh and then records its state with
        // createState.
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setMlProject(mlProject);
        projectGrid.setProjectFilesRefreshNeeded(true);

        createState(projectGrid);
    }

    private void refreshProjectViewStatusBar(MlProject mlProject) {
        ProjectViewStatusBar projectViewStatusBar = getWuiElementHolder().getElement(ProjectViewStatusBar.class);
        projectViewStatusBar.setSourceLocale(mlProject.getSourceLocale());
        projectViewStatusBar.setTargetLocales(mlProject.getTargetLocales());

        // Project-wide totals are recalculated here after the per-file updates, so the status bar
        // shows the new counts.
        TranslationStatistics translationStatistcs = getTranslationStatisticsService()
                .calculateTranslationStatistcs(mlProject);
        projectViewStatusBar.setTotalWordsCount(translationStatistcs.getTotalWordsCount());
        projectViewStatusBar.setTranslatedWordsCount(translationStatistcs.getTranslatedWordsCount());
        projectViewStatusBar.setReviewedWordsCount(translationStatistcs.getReviewedWordsCount());
        projectViewStatusBar.setSignedOffWordsCount(translationStatistcs.getSignedOffWordsCount());

        ProjectLayoutConfigurationItem item = mlProject
                .getProjectConfigurationItem(ProjectLayoutConfigurationItem.class);
        projectViewStatusBar.setFullLanguageRepresentationIncluded(item.isFullLanguageRepresentationInStatusBar());
        projectViewStatusBar.setShortLanguageRepresentationIncluded(item.isShortLanguageRepresentationInStatusBar());

        createState(projectViewStatusBar);
    }

    private synchronized void setAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        _analyzerLeverageService = analyzerLeverageService;
    }

    private synchronized void setTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
        _translationStatisticsService = translationStatisticsService;
    }

    private synchronized void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
        _xliffFileOpenerService = xliffFileOpenerService;
    }

    private synchronized void setXliffRegistry(XliffRegistryService xliffRegistry) {
        _xliffRegistry = xliffRegistry;
    }

    /**
     * For each id, opens the document, computes its statistics and stores them on its descriptor.
     * A TranslationStatisticsServiceException is logged and the file's display name is added to
     * invalidFileNames; that file then reports no progress unit. The finally block disposes every
     * opened document whether or not the calculation succeeded.
     */
    private void updateTranslationStatistics(GridItem selectedXliff, BlProject blProject, List<String> invalidFileNames,
            ProcessMonitor monitor) {
        XliffFilesProjectConfigurationItem xliffFilesItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
        monitor.message(UPDATING_TRANSLATION_STATS_VIEWABLE);
        String[] xliffIds = selectedXliff.getIds();
        monitor.setRemainingUnits(xliffIds.length);

        for (String docId : xliffIds) {
            XliffDocumentDescriptor xliffDescriptor = xliffFilesItem.getXliffDescriptorById(docId);
            String filePath = xliffDescriptor.getAbsoluteXliffPath(blProject);
            Bilingment bilingment = getXliffFileOpenerService().openUninitializedDocument(filePath);
            try {
                TranslationStatistics statisticsUpdate = getTranslationStatisticsService()
                        .calculateTranslationStatistics(bilingment);

                monitor.message(String.format(UPDATING_TRANSLATION_STATS_FOR_FILE_VIEWABLE,
                        xliffDescriptor.getXliffName()));
                xliffDescriptor.updateTranslationStatistics(statisticsUpdate);
                monitor.doneUnits(1);

            } catch (TranslationStatisticsServiceException e) {
                LOG.error(e.getLocalizedMessage(), e);
                invalidFileNames.add(bilingment.getDisplayFilename());
            } finally {
                bilingment.dispose();
            }
        }

        // Saves the configuration item once, after the loop, so all descriptor updates reach the
        // project together, including those made before a later file failed.
        blProject.updateProjectConfigurationItem(xliffFilesItem);
    }

    private void wuiProcessing(MlProject mlProject) {
        // The status bar is refreshed before the grid; both read the same, already updated
        // MlProject.
        refreshProjectViewStatusBar(mlProject);
        refreshProjectGrid(mlProject);
    }

    protected void addAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        // Service binding hook; the setter is synchronized, so a concurrent getter sees either the
        // old or the new service.
        setAnalyzerLeverageService(analyzerLeverageService);
    }

    protected void addTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
        setTranslationStatisticsService(translationStatisticsService);
    }

    protected void addXliffFileOpenerService(XliffFileOpenerService service) {
        setXliffFileOpenerService(service);
    }

    protected void addXliffRegistryService(XliffRegistryService service) {
        setXliffRegistry(service);
    }

    @Override
    protected void checkParameter(AbstractProjectActionParameter parameter) throws ActionServiceException {
        // The cast assumes the parameter is a RecalculateProjectTranslationParameter, which
        // matches getParameterClass.
        RecalculateProjectTranslationParameter param = (RecalculateProjectTranslationParameter) parameter;
        // Rejects a null or empty project id before the long process starts; an unknown but
        // non-empty id is caught later by getMlProject.
        if (StringUtils.isEmpty(param.getMlProjectId())) {
            throw new ActionServiceException("mlProjectId cannot be null");
        }
    }

    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        RecalculateProjectTranslationParameter parameter = (RecalculateProjectTranslationParameter) progressActionData
                .getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);
        // The monitor is started before the project lookup, so a bad id fails after progress has
        // begun.
        monitor.started(RECALCULATING_VIEWABLE);

        String mlProjectId = parameter.getMlProjectId();
        MlProject mlProject = getMlProject(mlProjectId);

        GridItem[] filesGrid = provideFilesGrid(parameter, mlProject);

        int numberOfFilesToProcess = getNumberOfFilesToProcess(filesGrid);
        List<String> invalidFileNames = new ArrayList<>();
        Set<String> projectsLocalesWithInvalidFiles = new HashSet<>();

        if (numberOfFilesToProcess > 0) {
            // Files open elsewhere block the whole run; none of the selected files is recalculated
            // in that case.
            boolean openedExists = !getOpenedFiles(filesGrid, mlProject).isEmpty();
            if (openedExists) {
                openOpenedFileWarningMessageDialog(progressActionData);
            } else {
                double[] ratio = calculatePercentageRatio(filesGrid);
                // Progress is divided in proportion to each language's file count. Example: with 3
                // and 2 files, the first language gets 3/5 of the bar.
                ProcessMonitor[] submonitors = monitor.createNonLinearSubMonitors(ratio);

                // i advances only for items with ids, matching the skipped entries in the ratio
                // array, so submonitors[i] always belongs to the current item.
                int i = 0;
                for (GridItem selectedXliff : filesGrid) {
                    if (ArrayUtils.isNotEmpty(selectedXliff.getIds())) {
                        BlProject blProject = mlProject
                                .getBlProject(provideLocale(selectedXliff.getTargetLanguage()));
                        ProcessMonitor submonitor = submonitors[i++];
                        try {
                            // Word counting gets the sub-monitor requested with 90.0, and
                            // updateTranslationStatistics reports on the same parent submonitor;
                            // the statistics step must follow because it reads the documents as
                            // the leverage step left them.
                            proceedWordCounting(selectedXliff, blProject, submonitor.getSubMonitor(90.0));
                            updateTranslationStatistics(selectedXliff, blProject, invalidFileNames, submonitor);
                            // Runs only when both steps before it completed without an
                            // XliffMissingElementException.
                            getLastSavedDateUpdater().updateXliffsDate(blProject,
                                    Arrays.asList(selectedXliff.getIds()));
                        } catch (XliffMissingElementException e) {
                            LOG.error(e.getLocalizedMessage(), e);
                            projectsLocalesWithInvalidFiles.add(blProject.getTargetLanguage().getDisplayName());
                        } finally {
                            // The sub-monitor is finished even after a failure, so the overall
                            // progress still adds up.
                            submonitor.finished();
                        }
                    }
                }

                monitor.finished();
                wuiProcessing(mlProject);
            }
        } else {
            if (LOG.isInfoEnabled()) {
                LOG.info(THERE_ARE_NO_FILES_TO_PERFORM_RECALCULATE_PROGRESS);
            }
        }
        // With no recorded failures the monitor is finished here; otherwise the combined warning
        // is shown. The opened-files and no-files paths record none, so they take the first
        // branch.
        if (invalidFileNames.isEmpty() && projectsLocalesWithInvalidFiles.isEmpty()) {
            monitor.finished();
        } else {
            String displayMessage = buildDisplayMessage(invalidFileNames, projectsLocalesWithInvalidFiles);
            displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.WARNING,
                    WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, displayMessage);
        }
    }

    protected void removeAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
        // The field is cleared only if the given instance equals the one currently held, so
        // removing an older binding does not drop a newer one.
        if (analyzerLeverageService.equals(getAnalyzerLeverageService())) {
            setAnalyzerLeverageService(null);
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

    protected void removeXliffRegistryService(XliffRegistryService service) {
        if (service.equals(getXliffRegistry())) {
            setXliffRegistry(null);
        }
    }
}
