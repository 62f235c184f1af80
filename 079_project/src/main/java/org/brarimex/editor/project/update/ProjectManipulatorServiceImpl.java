/*
 * Builds and updates translation projects: a multilingual project holds one bilingual project per
 * target locale, and each bilingual project has its own folders, XLIFF files, analysis reports and
 * translation statistics. Creation runs in one pass. It makes the multilingual project, copies
 * template configuration items into it, creates the bilingual projects and picks a filter for each
 * source file. It may then copy the sources into the project, convert each source to XLIFF for
 * every bilingual project and analyze the results against the selected translation memories. A
 * cancelled or failed creation deletes the partly built project, and copied sources whose
 * conversion failed everywhere are removed afterwards. Collaborating services arrive through add
 * and remove callbacks and are held in fields, several of them behind synchronized accessors.
 */
package org.brarimex.editor.project.update;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.services.ViewableException;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FileCopyUtils;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.name.creator.SimpleNameCreator;
import org.brarimex.editor.name.matcher.SimpleNameMatcher;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.XliffStoringType;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeverageService;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeveragerServiceConfiguration;
import org.brarimex.editor.project.analyzer.services.AnalyzerServiceException;
import org.brarimex.editor.project.commons.XliffPathCreator;
import org.brarimex.editor.project.edit.LeverageUtils;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.manager.services.ProjectManagerServiceException;
import org.brarimex.editor.project.manager.services.util.ProjectCreatorDirUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.BlProjectException;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.FilterData;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.MlProjectException;
import org.brarimex.editor.project.services.configuration.AbstractProjectSourceFile;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.configuration.ProjectReportFile;
import org.brarimex.editor.project.services.configuration.ProjectSourceFile;
import org.brarimex.editor.project.services.configuration.ReportProjectConfigurationItem;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.edit.ItemContainer;
import org.brarimex.editor.project.services.edit.PopulationData;
import org.brarimex.editor.project.services.edit.ProjectCreationResult;
import org.brarimex.editor.project.services.edit.ProjectManipulatorException;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.project.services.edit.SingleXliffCreationResult;
import org.brarimex.editor.project.services.edit.TempBlProjectData;
import org.brarimex.editor.project.services.edit.XliffCreationResult;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.tm.services.AnalyzeByType;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LeverageOptions;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmLocaleAcceptanceLevelDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmUrlHelper;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.FileContentData;
import org.brarimex.editor.xliff.services.SourceContentChecker;
import org.brarimex.editor.xliff.services.XliffCreatorConfiguration;
import org.brarimex.editor.xliff.services.XliffCreatorResult;
import org.brarimex.editor.xliff.services.XliffFileCreator;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.xliff.osgi.services.impl.XliffFilterServiceImpl;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only injected collaborators and a name generator. Project state lives in the MlProject and
 * BlProject objects passed between methods, and in the configuration items read from them and
 * written back with updateProjectConfigurationItem.
 */
public class ProjectManipulatorServiceImpl implements ProjectManipulatorService {

    private static final Logger LOG = LoggerFactory.getLogger(ProjectManipulatorServiceImpl.class);

    /**
     * Raised when replaceForbiddenChars leaves the project name empty, so no folder name can be
     * formed.
     */
    protected static final String BAD_PARAMETERS = "Bad parameter(s)";

    /**
     * Viewable message, passed with the true flag, used when the chosen location is not an
     * existing directory.
     */
    protected static final String INVALID_PROJECT_LOCATION_VIEWABLE = Messages
            .getString("ProjectManipulatorServiceImpl.0"); //$NON-NLS-1$

    /**
     * Progress label format for each bilingual project; it receives the source and target language
     * codes, in that order.
     */
    protected static final String PROCESSING_BL_PROJECT_VIEWABLE = Messages
            .getString("ProjectManipulatorServiceImpl.2"); //$NON-NLS-1$

    /**
     * Filled with the shortened folder name when even the fallback project folder cannot be
     * created.
     */
    protected static final String UNABLE_TO_CREATE_FOLDER = "Unable to create folder '%s'"; //$NON-NLS-1$

    /**
     * Label started on the sub-monitor that covers the project manager's update step.
     */
    protected static final String UPDATING_PROJECT_VIEWABLE = Messages
            .getString("ProjectManipulatorServiceImpl.1"); //$NON-NLS-1$

    /**
     * Supplies the application directory under which getDefaultProjectDir places its projects
     * folder.
     */
    private AppResourcesService _appResourcesService;

    /**
     * Finds a filter for a source file, either by content detection or by the filter's display
     * name.
     */
    private FilterManagerServiceOSGi<FilterService> _filterManagerServiceOSGi;

    /**
     * Runs segmentation, word counting, leveraging and pretranslation for one configured set of
     * documents; read and written only through synchronized accessors.
     */
    private AnalyzerLeverageService _leverager;

    private SourceContentChecker _sourceContentChecker;

    /**
     * Provides the locale acceptance levels and builds the machine-translation-only provider used
     * during analysis.
     */
    private TmService _tmService;

    /**
     * Computes per-document statistics once analysis has filled the XLIFF files.
     */
    private TranslationStatisticsService _translationStatisticsService;

    /**
     * Picks free names for the shortened project folder and for copied source files;
     * createRepFilePath uses a fresh instance of its own instead.
     */
    private UniqueNameGenerator _uniqueNameGenerator;

    /**
     * Turns source files into XLIFF documents; when it is unbound, createXliffFromSource fails
     * with ProjectManipulatorException.
     */
    private XliffFileCreator _xliffCreator;

    /**
     * Reopens each stored XLIFF so its statistics can be computed.
     */
    private XliffFileOpenerService _xliffFileOpenerService;

    /**
     * The name generator is the only collaborator that is not injected, so it is set here before
     * any call can need it.
     */
    public ProjectManipulatorServiceImpl() {
        setUniqueNameGenerator(new UniqueNameGenerator());
    }

    /**
     * Returns a result that carries the new project. When the project may use its location, the
     * result also carries the copied source paths and the per-file XLIFF outcomes. A
     * ProcessCancelledException, AnalyzerServiceException or ViewableException during population
     * removes the project from the manager and deletes its folder. The finally block still runs
     * processBadSourceFiles on whatever the result holds.
     */
    public ProjectCreationResult createAndPopulateProject(PopulationData projectPopulationData)
            throws ProjectManipulatorException {
        // A missing monitor is replaced by a no-op one, so the abort checks and progress calls
        // below need no null tests.
        ProcessMonitor monitor = projectPopulationData.getMonitor();
        if (monitor == null) {
            monitor = new DummyProcessMonitor();
        }

        // Created before the try block, so exceptions raised here bypass the cleanup and wrapping
        // in the catch clauses below.
        MlProject mlProject = createBasicMlProject(projectPopulationData.getProjectLocation(),
                projectPopulationData.getMlProjectData().getProjectName(),
                projectPopulationData.getMlProjectData().getSourceLanguage(), MlProjectOptionsType.STANDARD);

        ProjectCreationResult result = new ProjectCreationResult();
        try {
            if (monitor.isAborted()) {
                throw new ProcessCancelledException();
            }
            result.setMlProject(mlProject);

            if (projectPopulationData.getMlProjectData() == null || projectPopulationData.getBlProjectData() == null) {
                throw new ProjectManipulatorException("Null parameter(s)"); //$NON-NLS-1$
            }

            // Template items are copied in before the bilingual projects exist, because
            // prepareBlProjectFolders reads the multilingual shared-data item when each bilingual
            // project is created.
            updateMlProjectItems(mlProject, projectPopulationData.getMlProjectData());
            createBlProjects(projectPopulationData.getBlProjectData(), mlProject);
            if (monitor.isAborted()) {
                throw new ProcessCancelledException();
            }

            // Reports 15 on the overall monitor once the project skeleton exists; copying later
            // gets a 50 sub-monitor and XLIFF work runs on the monitor itself.
            monitor.donePerc(15D, null);

            boolean pretranslate = projectPopulationData.isPretranslate();
            // Pretranslation needs leverage results, so asking for it alone switches analysis on.
            // This writes back into the caller's PopulationData, which analyze reads later.
            if (!projectPopulationData.isAnalyze() && pretranslate) {
                projectPopulationData.setAnalyze(true);
                LOG.warn("Analyze will be activated because Pretranslate is true");
            }

            SourceFilesProjectConfigurationItem sourceItem = mlProject
                    .getProjectConfigurationItem(SourceFilesProjectConfigurationItem.class);

            // The full source list from the configuration item;
            // prepareFilterServiceAndConfiguration narrows it to the files that have chosen filter
            // settings when such settings are given.
            List<FileNameString> fileList = sourceItem.getPlainFileList();
            Map<FileNameString, FileContentData> detectionInfo = prepareFilterServiceAndConfiguration(mlProject,
                    projectPopulationData.getChoosenFilterSettings(), fileList);

            MlSharedDataConfigurationItem mlSharedData = mlProject
                    .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
            // Copying, XLIFF creation and analysis happen only for projects allowed to use their
            // location; otherwise the result holds the project but no copied paths or XLIFF
            // outcomes.
            if (mlSharedData.getMlProjectOptions().isUseProjectLocationAllowed()) {
                Map<FileNameString, FileNameString> copiedSourceFiles = processCopySourceFiles(
                        monitor.getSubMonitor(50D), mlProject, sourceItem, detectionInfo);
                // Only the destination paths are kept, as strings; processBadSourceFiles later
                // matches failed source paths against them.
                result.setCopiedSourceFilesPaths(copiedSourceFiles.values().stream()
                        .map(FileNameString::toString).toList());

                XliffCreationResult sourceFileResult = checkSourceFiles(mlProject, projectPopulationData,
                        copiedSourceFiles, detectionInfo, monitor);
                result.setXliffCreationResult(sourceFileResult);
            }
        } catch (ProcessCancelledException e) {
            // Cancellation is rethrown unchanged after the partial project is removed, while the
            // other two failures are logged and wrapped.
            removeCreatedProject(mlProject);
            throw e;
        } catch (AnalyzerServiceException e) {
            LOG.error(e.getMessage(), e);
            removeCreatedProject(mlProject);
            throw new ProjectManipulatorException(e);
        } catch (ViewableException e) {
            removeCreatedProject(mlProject);
            LOG.error(e.getMessage(), e);
            throw new ProjectManipulatorException(e);
        } finally {
            // Runs on success and failure alike; it does nothing unless both an XLIFF result and
            // copied paths were recorded.
            processBadSourceFiles(result, mlProject);
        }

        return result;
    }

    @Override
    public BlProject createBasicBlProject(MlProject mlProject, Locale target) throws ProjectManipulatorException {
        try {
            if ((mlProject == null) || (target == null)) {
                throw new ProjectManipulatorException("Null parameter(s)"); //$NON-NLS-1$
            }
            return createBasicBlProjectInternal(mlProject, target);
        } catch (MlProjectException | BlProjectException e) {
            throw new ProjectManipulatorException(e);
        }
    }

    @Override
    public MlProject createBasicMlProject(File projectLocation, String projectName,
            Locale sourceLanguage, MlProjectOptionsType mlProjectOptionsType) throws ProjectManipulatorException {

        // Without a location the manager receives a null directory and no folder is created here.
        File projectDir = null;
        if (projectLocation != null) {
            projectDir = getProjectDirInternal(projectLocation, projectName);
        }

        // create the MlProject
        MlProject mlProject = ContextHolder.getContext().getProjectManager()
                .createMlProject(projectDir, sourceLanguage, projectName, mlProjectOptionsType);

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Created MlProject %s, at \"%s\"", projectName,
                    projectDir != null ? projectDir.getAbsolutePath() : ""));
        }

        // Stamps the creation time into the shared-data item right after the manager creates the
        // project.
        updateMlSharedDataItem(mlProject);

        return mlProject;
    }

    @Override
    public File getDefaultProjectDir() {
        // mkdirs creates the folder and any missing parents; an existing folder is left as it is.
        final File applicationDirectory = getAppResourcesService().provideApplicationDirectory();
        final File projectDirectory = new File(applicationDirectory, "projects"); //$NON-NLS-1$
        projectDirectory.mkdirs();
        return projectDirectory;
    }

    @Override
    public File getProjectDir(File projectLocation, String projectName) {
        if (projectLocation.exists() && projectLocation.isDirectory()) {
            final String pathProjectName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(projectName);
            if (StringUtils.isEmpty(pathProjectName)) {
                throw new ProjectManipulatorException(BAD_PARAMETERS);
            }
            return new File(projectLocation, pathProjectName);
        } else {
            throw new ProjectManipulatorException(INVALID_PROJECT_LOCATION_VIEWABLE, true);
        }
    }

    /**
     * Moves or renames an existing project through the project manager, then makes sure each
     * bilingual project's folders exist. A null location leaves projectDir null for the manager.
     * Manager failures are logged and rethrown, keeping their message and viewable flag.
     */
    public void updateMlProject(String mlProjectId, PopulationData projectPopulationData,
            MlProjectOptionsType mlProjectOptionsType, ProcessMonitor monitor) {
        ProcessMonitor monitorOrDummy = monitor;
        if (monitorOrDummy == null) {
            monitorOrDummy = new DummyProcessMonitor();
        }

        File projectDir = null;
        File projectLocation = projectPopulationData.getProjectLocation();
        String projectName = projectPopulationData.getMlProjectData().getProjectName();
        ProjectManagerService projectManager = getProjectManager();
        // Read before the manager's update; the same reference is then used for folder
        // preparation.
        MlProject mlProject = projectManager.getMlProject(mlProjectId);
        if (projectLocation != null) {
            projectDir = getProjectDirInternal(projectLocation, projectName);
            projectDir.mkdirs();
        }

        try {
            // The manager's update gets a 60 sub-monitor, and folder preparation gets the parent's
            // next sub-monitor.
            ProcessMonitor mlProjectMonitor = monitorOrDummy.getSubMonitor(60D);
            mlProjectMonitor.started(UPDATING_PROJECT_VIEWABLE);
            projectManager.updateMlProject(mlProjectId, projectDir, projectName,
                    mlProjectOptionsType, mlProjectMonitor);
            mlProjectMonitor.finished();
            prepareBlProjectsFolders(mlProject, monitorOrDummy.getSubMonitor());
        } catch (ProjectManagerServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ProjectManipulatorException(e.getMessage(), e, e.isViewable());
        }
    }

    /**
     * Builds one leverage configuration for all documents of a bilingual project and runs it. The
     * flags cascade: pretranslation needs analysis, and primary machine translation on no-match
     * segments needs pretranslation. For example, analyze=false with pretranslate=true yields
     * pretranslate=false, a threshold of 0, no report path and no report entry, while segmentation
     * and word counting still run.
     */
    private void analyze(List<Bilingment> documentList, BlProject blProject, PopulationData projectPopulationData,
            ProcessMonitor monitor) {
        boolean analyze = projectPopulationData.isAnalyze();
        boolean pretranslate = analyze && projectPopulationData.isPretranslate();
        boolean primaryMtOnNoMatchSegment = pretranslate && projectPopulationData.isPrimaryMtOnNoMatchSegment();

        Locale sourceLocale = blProject.getSourceLanguage();
        Locale targetLocale = blProject.getTargetLanguage();

        TmOptionsConfigurationItem tmConfigurationItem = blProject.getMlProject()
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
        LeverageOptions leverageOptions = tmConfigurationItem.getLeverageOptions();

        // Without analysis nothing is leveraged, so the threshold is 0 and no report file name is
        // reserved.
        int fuzzyTreshold = analyze ? leverageOptions.getFuzzyTreshold() : 0;
        String repFilePath = analyze ? createRepFilePath(blProject) : null;
        // Connected here and disconnected in the finally block below, even when leverage throws.
        TmRepositoriesProvider mtRepositoriesProvider = primaryMtOnNoMatchSegment
                ? getConnectedMtProvider(sourceLocale, targetLocale) : null;

        AnalyzerLeveragerServiceConfiguration config = new AnalyzerLeveragerServiceConfiguration();
        // Encryption is turned on for the whole run as soon as any configured TM descriptor asks
        // for it.
        config.setEncryptConnection(isConnectToRemoteTmEncrypted(blProject));
        if (analyze && leverageOptions.isCalculateInternalFuzzy()) {
            config.setCalculateInternalFuzzies(true);
            config.setFuzzyRepetitionMinScore(leverageOptions.getInternalFuzzyValue());
        }
        config.setDocuments(documentList);
        config.setSource(sourceLocale);
        config.setTarget(targetLocale);
        // Selected primary TMs and selected secondary TMs go into separate lists; an unselected TM
        // is in neither.
        config.setTms(createSelectedTmList(blProject, true));
        config.setSecondaryTms(createSelectedTmList(blProject, false));
        config.setBlProject(blProject);
        config.setWordcounting(true);
        // Percentages are word-based only when analysis is set to count by words.
        config.setWordPercentages(leverageOptions.getAnalyzeBy() == AnalyzeByType.WORDS);
        config.setSegmenting(true);
        config.setMonitor(monitor);
        config.setSaveRepFilePath(repFilePath);
        config.setSaveRepFile(analyze);
        config.setLeveraging(analyze);
        config.setPretranslate(pretranslate);
        config.setLeverageMinScore(fuzzyTreshold);
        config.setPrimaryMtRepositoryProvider(mtRepositoriesProvider);
        config.setIncludeInternalMatchesAsTmMatches(leverageOptions.isIncludeInternalMatchesAsTmMatches());

        // Locale acceptance levels are passed as enum names, and only when matches are read from
        // TMs.
        if (analyze) {
            TmLocaleAcceptanceLevelDescriptor tmLocaleAcceptanceLevelDescriptor =
                    getTmService().getTmLocaleAcceptanceLevelDescriptor();
            config.setSourceReadLocaleAcceptance(tmLocaleAcceptanceLevelDescriptor
                    .getSourceReadLocaleAcceptance().name());
            config.setTargetReadLocaleAcceptance(tmLocaleAcceptanceLevelDescriptor
                    .getTargetReadLocaleAcceptance().name());
        }

        try {
            getLeverager().leverage(config);
        } finally {
            if (mtRepositoriesProvider != null) {
                mtRepositoriesProvider.disconnect();
            }
        }

        // The flags are read back from config so the report entry records what the leverage run
        // used; a null path, meaning no analysis, adds no entry.
        processReports(blProject, repFilePath, config.isIncludeInternalMatchesAsTmMatches(), config.isWordPercentages());
    }

    /**
     * Produces one combined result across all bilingual projects, each given its own linear slice
     * of the monitor. When sources were copied, detection data is rekeyed from original to copied
     * paths so that the XLIFFs are built from the copies, and files whose copy failed drop out.
     * Example: originals a and b with only a copied to a2 gives {a2 -> data of a}, and b gets no
     * XLIFF.
     */
    private XliffCreationResult checkSourceFiles(MlProject mlProject, PopulationData projectPopulationData,
            Map<FileNameString, FileNameString> copiedSourceFiles,
            Map<FileNameString, FileContentData> detectionInfo, ProcessMonitor monitor) {

        XliffCreationResult result = new XliffCreationResult();

        List<BlProject> blProjects = mlProject.getBlProjects();
        if (blProjects != null && !blProjects.isEmpty()) {
            if (!copiedSourceFiles.isEmpty()) {
                Map<FileNameString, FileContentData> copiedFilesDetectionInfo = new HashMap<>();
                for (Map.Entry<FileNameString, FileNameString> copiedFile : copiedSourceFiles
                        .entrySet()) {
                    copiedFilesDetectionInfo.put(copiedFile.getValue(),
                            detectionInfo.get(copiedFile.getKey()));
                }

                detectionInfo = copiedFilesDetectionInfo;
            }

            // The XLIFF storing preference is read once and shared by every bilingual project.
            GeneralPreferencesConfigurationItem genPrefItem = mlProject
                    .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);

            Iterator<ProcessMonitor> monitors = monitor.createLinearSubMonitorsIterator(blProjects.size());
            for (BlProject bl : blProjects) {
                XliffCreationResult blProjectResult = createAndAnalyzeXliffFiles(bl, projectPopulationData,
                        detectionInfo, monitors.next(), genPrefItem.getXliffStoring());
                result.addResult(blProjectResult);
            }
        } else {
            LOG.debug("No blProjects");
        }

        return result;
    }

    /**
     * Conversion runs on a 70 sub-monitor of this bilingual project's monitor, and analysis runs
     * on the monitor itself. processResultMap gathers the successful documents into documentList;
     * analysis and the statistics refresh run only if at least one conversion succeeded.
     */
    private XliffCreationResult createAndAnalyzeXliffFiles(BlProject blProject, PopulationData projectPopulationData,
            Map<FileNameString, FileContentData> contentData, ProcessMonitor monitor, XliffStoringType txlfLocation) {

        XliffFilesProjectConfigurationItem xliffProjectitem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

        ProcessMonitor submonitor = monitor.getSubMonitor(70D);

        Map<FileNameString, XliffCreatorResult> creatorResultMap = createXliffFromSource(blProject, contentData,
                submonitor, txlfLocation);

        List<Bilingment> documentList = new ArrayList<>();

        XliffCreationResult xliffCreationResult = processResultMap(creatorResultMap, blProject,
                xliffProjectitem, documentList, txlfLocation, new ArrayList<>(contentData.keySet()));

        if (!documentList.isEmpty()) {
            analyze(documentList, blProject, projectPopulationData, monitor);
            updateBlProjectTranslationStatistics(blProject);
        }

        return xliffCreationResult;
    }

    /**
     * Appends a report entry (path, file name, timestamp and the two flags) to the report item and
     * writes the item back, so earlier reports of the project stay listed.
     */
    private void createAndSetAnalyzeReportItem(BlProject bl, String reportFilePath,
            boolean includeInternalMatchesAsTmMatches, boolean wordPercentages) {
        ReportProjectConfigurationItem reportItem = bl
                .getProjectConfigurationItem(ReportProjectConfigurationItem.class);

        ProjectReportFile projectReportFile = new ProjectReportFile();
        projectReportFile.setPath(reportFilePath);
        projectReportFile.setName(new File(reportFilePath).getName());
        projectReportFile.setCreationDate(System.currentTimeMillis());
        projectReportFile.setIncludeInternalMatchesAsTmMatches(includeInternalMatchesAsTmMatches);
        projectReportFile.setWordPercentages(wordPercentages);

        reportItem.addAnalyzeReportFile(projectReportFile);

        bl.updateProjectConfigurationItem(reportItem);
    }

    /**
     * Reuses an existing bilingual project for the locale, so a duplicate target language does not
     * create a second one; folder preparation runs either way.
     */
    private BlProject createBasicBlProjectInternal(MlProject mlProject, Locale targetLocale)
            throws MlProjectException, BlProjectException {
        BlProject blProject = mlProject.getBlProject(targetLocale);
        if (blProject == null) {
            blProject = mlProject.createNewBlProject(targetLocale);
        }
        prepareBlProjectFolders(blProject);
        return blProject;
    }

    /**
     * One bilingual project per template entry; an entry whose locale already has a project
     * updates that project's items instead. Project exceptions propagate here without a catch or a
     * throws clause, which the compiler allows only for unchecked types.
     */
    private void createBlProjects(List<TempBlProjectData> tmpBlProjects, MlProject mlProject) {
        for (TempBlProjectData t : tmpBlProjects) {

            BlProject blProject = createBasicBlProjectInternal(mlProject, t.getTargetLanguage());
            updateBlProjectItems(t, blProject);
        }
    }

    /**
     * Matches names whose extension is exactly rpt; the comparison is case-sensitive, so a file
     * ending in .RPT is not counted.
     */
    private FilenameFilter createFilenameFilter() {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return "rpt".equals(FilenameUtils.getExtension(name));
            }
        };
    }

    /**
     * Reserves a report file name in the bilingual project's default report folder that does not
     * collide with the .rpt files already there, using the simple matcher and creator. The
     * generator maps the requested name to the chosen one, and that mapped value is returned as
     * the report path.
     */
    private String createRepFilePath(BlProject bl) {
        List<FileNameString> newNames = new ArrayList<>();
        FileNameString reportFileName = new FileNameString(LeverageUtils.LEVERAGE_RPT_NAME);
        newNames.add(reportFileName);

        ReportProjectConfigurationItem reportItem = bl
                .getProjectConfigurationItem(ReportProjectConfigurationItem.class);
        String basePath = reportItem.getDefaultPath();
        List<FileNameString> existingFileList = provideExistingRepFiles(basePath);
        Map<FileNameString, FileNameString> result = new UniqueNameGenerator().generateNames(existingFileList, newNames,
                basePath, new SimpleNameMatcher(), new SimpleNameCreator());
        FileNameString repName = result.get(reportFileName);
        return repName.toString();
    }

    /**
     * Returns the corrected URLs of selected TMs whose primary flag equals the argument, in the
     * order getTmIds gives them.
     */
    private List<String> createSelectedTmList(BlProject bl, boolean primary) {

        List<String> list = new ArrayList<>();
        TmProjectConfigurationItem tmItem = bl
                .getProjectConfigurationItem(TmProjectConfigurationItem.class);

        for (String tmId : tmItem.getTmIds()) {
            TmConnectionDescriptor tmConnectionDescriptor = tmItem.getTmConnectionDescriptorById(tmId);
            if (tmConnectionDescriptor.isSelected() && tmConnectionDescriptor.isPrimary() == primary) {
                String correctedUrl = TmUrlHelper.correct(tmConnectionDescriptor);
                list.add(correctedUrl);
            }
        }
        return list;
    }

    /**
     * Builds the descriptor stored in the bilingual project for one converted file. The working
     * source is the document's alternative source when requested; otherwise, for non-standalone
     * XLIFF, it falls back to the original path. Example: alt=false with standalone=true gives a
     * null working source, while alt=false with standalone=false gives the original path. The
     * absolute XLIFF path is kept only when useAbsolutePath is set; otherwise only the name is
     * stored.
     */
    private XliffDocumentDescriptor createXliffDocumentDescriptor(Bilingment document,
            FileNameString sourceFilePath, boolean useAlternativeSourceFile, boolean standaloneXliff,
            boolean useAbsolutePath) {

        String xliffPath = document.getAbsoluteFilePath();
        String xliffName = new File(xliffPath).getName();
        String absoluteXliffPath = useAbsolutePath ? xliffPath : null;

        String workingSourceFile = useAlternativeSourceFile ? document.getSourceFilePath() : null;
        if (!standaloneXliff && workingSourceFile == null) {
            workingSourceFile = sourceFilePath.toString();
        }

        XliffDocumentDescriptor desc = new XliffDocumentDescriptor(sourceFilePath.toString(), workingSourceFile,
                absoluteXliffPath, xliffName);
        // Creation and last-saved dates share one timestamp, so a new descriptor starts with equal
        // dates.
        long currentTimestamp = System.currentTimeMillis();
        desc.setCreationDate(currentTimestamp);
        desc.setLastSavedDate(currentTimestamp);
        return desc;
    }

    /**
     * Assigns each source its XLIFF location, then hands all content data to the XLIFF creator in
     * a single call and returns its per-source results.
     */
    private Map<FileNameString, XliffCreatorResult> createXliffFromSource(BlProject blProject,
            Map<FileNameString, FileContentData> contentData, ProcessMonitor submonitor,
            XliffStoringType txlfLocation) {

        XliffCreatorConfiguration creatorConfiguration = new XliffCreatorConfiguration();
        creatorConfiguration.setSourceLocale(blProject.getSourceLanguage());
        creatorConfiguration.setTargetLocale(blProject.getTargetLanguage());
        creatorConfiguration.setProcessMonitor(submonitor);

        // Locations are computed up front for every source, according to the storing type.
        Map<FileNameString, FileNameString> xliffLocations = new XliffPathCreator().generateXliffLocations(blProject,
                new ArrayList<>((contentData.keySet())), txlfLocation);

        // Outside the project structure, a source already handled by the XLIFF filter serves as
        // its own XLIFF instead of getting a generated location.
        boolean txlfNotInProjectStructure = (txlfLocation != XliffStoringType.PROJECT_STRUCTURE);
        for (Map.Entry<FileNameString, FileContentData> entry : contentData.entrySet()) {
            if (txlfNotInProjectStructure && entry.getValue().getFilterService() instanceof XliffFilterServiceImpl) {
                entry.getValue().setXliff(entry.getKey());
                continue;
            }
            entry.getValue().setXliff(xliffLocations.get(entry.getKey()));
        }

        creatorConfiguration.setContentData(contentData);

        // Checked through the synchronized getter right before use, because the remove callback
        // can clear the service.
        if (getXliffCreator() == null) {
            throw new ProjectManipulatorException("XliffFileCreator service not available");
        }

        return getXliffCreator().createXliffs(creatorConfiguration);
    }

    private AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    /**
     * Builds an MT-only provider from the application's current MT item and connects it; a null
     * provider is returned unconnected. A TmException is logged and replaced by a
     * ProjectManipulatorException with a fixed message, so the original cause appears only in the
     * log.
     */
    private TmRepositoriesProvider getConnectedMtProvider(Locale sourceLocale, Locale targetLocale) {
        TmRepositoriesProvider mtRepositoriesProvider = null;
        MtConfigurationItem mtItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(MtConfigurationItem.class);
        try {
            mtRepositoriesProvider =
                    getTmService().createStandaloneProviderWithMtOnly(mtItem, sourceLocale, targetLocale);
            if (mtRepositoriesProvider != null) {
                mtRepositoriesProvider.connect();
            }
        } catch (TmException e) {
            LOG.error(e.getMessage(), e);
            throw new ProjectManipulatorException( //
                    "An error occurred during analysis: Machine Translation connection fails.");
        }
        return mtRepositoriesProvider;
    }

    private FilterManagerServiceOSGi<FilterService> getFilterManagerServiceOSGi() {
        return _filterManagerServiceOSGi;
    }

    /**
     * The synchronized accessors pair with the synchronized setters, so a service stored by a
     * binding callback is visible to the thread running a project operation.
     */
    private synchronized AnalyzerLeverageService getLeverager() {
        return _leverager;
    }

    /**
     * Returns an existing or newly created project folder under the location. If the full
     * sanitized name cannot be created, the first half of it is used, made unique against existing
     * entries. Example: a 13-character sanitized name gives a 6-character stem (13/2 = 6 by
     * integer division), which the generator may alter to avoid a clash; if that folder also
     * cannot be made, the method throws with the shortened name.
     */
    private File getProjectDirInternal(File projectLocation, String projectName) {
        if (projectLocation.isDirectory()) {
            final String pathProjectName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(projectName);
            if (StringUtils.isEmpty(pathProjectName)) {
                throw new ProjectManipulatorException(BAD_PARAMETERS);
            }
            File projectDir = new File(projectLocation, pathProjectName);
            if (projectDir.exists() || projectDir.mkdirs()) {
                return projectDir;
            }

            // if for some reason we can't create folder with requested name
            // we trying to shorten it name in half
            String shortenProjectName = pathProjectName.substring(0, pathProjectName.length() / 2);
            shortenProjectName = getUniqueNameGenerator().generateName(projectLocation, shortenProjectName,
                    new SimpleNameMatcher(), new SimpleNameCreator());

            projectDir = new File(projectLocation, shortenProjectName);

            if (projectDir.exists() || projectDir.mkdirs()) {
                return projectDir;
            } else {
                throw new ProjectManipulatorException(String.format(UNABLE_TO_CREATE_FOLDER, shortenProjectName));
            }
        } else {
            throw new ProjectManipulatorException(INVALID_PROJECT_LOCATION_VIEWABLE, true);
        }
    }

    /**
     * Looked up from the context on each call rather than injected, so it reflects the current
     * context.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private SourceContentChecker getSourceContentChecker() {
        return _sourceContentChecker;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * Opens the XLIFF without full initialization, computes statistics and disposes the document
     * in the finally block, even if the calculation throws. A null result becomes a statistics
     * object built from a fresh builder.
     */
    private TranslationStatistics getTranslationStatistics(String xliffPath) {
        TranslationStatistics updatedTranslationStatistics;
        Bilingment bilingment = null;
        try {
            bilingment = getXliffFileOpenerService().openUninitializedDocument(xliffPath);
            updatedTranslationStatistics =
                    getTranslationStatisticsService().calculateTranslationStatistics(bilingment);
        } finally {
            if (bilingment != null) {
                bilingment.dispose(true);
            }
        }
        return updatedTranslationStatistics == null
                ? new TranslationStatistics.TranslationStatisticsBuilder().build()
                : updatedTranslationStatistics;
    }

    private synchronized TranslationStatisticsService getTranslationStatisticsService() {
        return _translationStatisticsService;
    }

    private UniqueNameGenerator getUniqueNameGenerator() {
        return _uniqueNameGenerator;
    }

    private synchronized XliffFileCreator getXliffCreator() {
        return _xliffCreator;
    }

    private synchronized XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    /**
     * Returns true as soon as one GlTmConnectionDescriptor requests encryption; descriptors of
     * other types are not checked.
     */
    private boolean isConnectToRemoteTmEncrypted(BlProject blProject) {
        boolean encrypt = false;
        TmProjectConfigurationItem tmProjectConfigItem = blProject
                .getProjectConfigurationItem(TmProjectConfigurationItem.class);
        Collection<TmConnectionDescriptor> tmDescriptors = tmProjectConfigItem.getTmConnectionDescriptors();
        for (TmConnectionDescriptor desc : tmDescriptors) {
            if (desc instanceof GlTmConnectionDescriptor && ((GlTmConnectionDescriptor) desc).isEncryptConnection()) {
                encrypt = true;
                break;
            }
        }
        return encrypt;
    }

    /**
     * Points each copied source entry at its copy: its path and name are replaced and it is
     * flagged as copied. Entries missing from the map keep their original path, and entries that
     * are not ProjectSourceFile are only logged.
     */
    private void modifySourceConfItemPaths(SourceFilesProjectConfigurationItem sourceProjectItem,
            Map<FileNameString, FileNameString> copiedFiles) {
        for (AbstractProjectSourceFile sourceFile : sourceProjectItem.getValidProjectSourceFiles()) {
            if (sourceFile instanceof ProjectSourceFile) {
                ProjectSourceFile projectSourceFile = (ProjectSourceFile) sourceFile;
                FileNameString originalFile = new FileNameString(projectSourceFile.getPath());
                if (copiedFiles.keySet().contains(originalFile)) {
                    String copiedSourceLocation = copiedFiles.get(originalFile).toString();

                    projectSourceFile.setCopiedSource(true);
                    projectSourceFile.setPath(copiedSourceLocation);
                    projectSourceFile.setName(new File(copiedSourceLocation).getName());
                }
            } else {
                LOG.error("{} is not instance of ProjectSourceFile", sourceFile.getName());
            }
        }
    }

    /**
     * Does nothing for projects that may not use their location. Otherwise it creates the language
     * and XLIFF folders and, when a report item exists, a report folder whose path becomes the
     * item's default path, which createRepFilePath later lists and names into.
     */
    private void prepareBlProjectFolders(BlProject blProject) {
        MlSharedDataConfigurationItem mlSharedData = blProject.getMlProject()
                .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
        if (mlSharedData.getMlProjectOptions().isUseProjectLocationAllowed()) {
            ProjectCreatorDirUtils.createLangFolder(blProject);
            ProjectCreatorDirUtils.createTxlfFolder(blProject);

            // if the project has a ReportProjectConfigurationItem,
            // reports folder will be created at default path
            ReportProjectConfigurationItem reportItem = blProject
                    .getProjectConfigurationItem(ReportProjectConfigurationItem.class);
            if (reportItem != null) {
                String reportFolder = ProjectCreatorDirUtils.createReportFolder(blProject);
                reportItem.setDefaultPath(reportFolder);
                blProject.updateProjectConfigurationItem(reportItem);
            } else {
                LOG.debug("No ReportProjectConfigurationItem found in blProject, skipping default path creation");
            }
        }
    }

    /**
     * Each bilingual project gets its own linear sub-monitor. Abort is checked on the parent after
     * each project's folders are made, so a cancel leaves the earlier projects prepared.
     */
    private void prepareBlProjectsFolders(MlProject mlProject, ProcessMonitor monitor) {
        List<BlProject> blProjects = mlProject.getBlProjects();
        Iterator<ProcessMonitor> blProjectsMonitorsIterator =
                monitor.createLinearSubMonitorsIterator(blProjects.size());
        for (BlProject blProject : blProjects) {
            ProcessMonitor blProjectMonitor = blProjectsMonitorsIterator.next();
            blProjectMonitor.started(String.format(PROCESSING_BL_PROJECT_VIEWABLE,
                    blProject.getSourceLanguage().getCode(), blProject.getTargetLanguage().getCode()));
            prepareBlProjectFolders(blProject);
            if (monitor.isAborted()) {
                throw new ProcessCancelledException();
            }
            blProjectMonitor.finished();
        }
    }

    /**
     * With no chosen settings every file gets auto-detected content data. With settings, files
     * missing from them are skipped, so an empty settings map yields an empty result. Example:
     * files a and b with settings only for a gives {a}.
     */
    private Map<FileNameString, FileContentData> prepareFilterServiceAndConfiguration(MlProject mlProject,
            Map<FileNameString, FilterData> choosenFilterSettings, List<FileNameString> fileList) {
        FiltersProjectConfigurationItem filterItem = mlProject
                .getProjectConfigurationItem(FiltersProjectConfigurationItem.class);

        Map<FileNameString, FileContentData> filesData = new HashMap<>();
        for (FileNameString fileName : fileList) {
            if (choosenFilterSettings != null && !choosenFilterSettings.containsKey(fileName)) {
                continue;
            }
            FileContentData fileContentData = provideFileContentData(filterItem, choosenFilterSettings, fileName);
            filesData.put(fileName, fileContentData);
        }
        return filesData;
    }

    /**
     * Deletes copied sources that failed conversion and appear in no good result, and removes them
     * from the source item. A file that fails in one bilingual project but succeeds in another is
     * in the good list and is kept; only paths that were actually copied are touched. The item is
     * written back whenever this branch runs, even if nothing was removed.
     */
    private void processBadSourceFiles(ProjectCreationResult result, MlProject mlProject) {
        XliffCreationResult xliffCreationResult = result.getXliffCreationResult();
        List<String> copiedSourceFiles = result.getCopiedSourceFilesPaths();
        if (xliffCreationResult != null && CollectionUtils.isNotEmpty(copiedSourceFiles)) {
            List<FileNameString> badSourceList =
                    xliffCreationResult.getErrorXliffResultList().stream().map(SingleXliffCreationResult::getSourceFilePath).toList();

            List<FileNameString> goodSourceList =  xliffCreationResult.getGoodXliffResultList().stream().map(SingleXliffCreationResult::getSourceFilePath).toList();

            SourceFilesProjectConfigurationItem sourceItem = mlProject
                    .getProjectConfigurationItem(SourceFilesProjectConfigurationItem.class);
            badSourceList.forEach(badSource -> {
                String badSourceFilePath = badSource.toString();
                if (!goodSourceList.contains(badSource) && copiedSourceFiles.contains(badSourceFilePath)) {
                    FileUtils.deleteFile(badSourceFilePath);
                    sourceItem.removeSourceFile(badSourceFilePath);
                }
            });
            mlProject.updateProjectConfigurationItem(sourceItem);
        }
    }

    /**
     * Copies sources into the project's default source folder only when XLIFF storing is
     * PROJECT_STRUCTURE; otherwise it returns an empty map, which checkSourceFiles takes as
     * keeping the original paths. Each copy gets a free name in that folder, so two sources both
     * named a.txt from different folders end up under distinct names. Only successful copies enter
     * the map, which then rewrites the source item's paths.
     */
    private Map<FileNameString, FileNameString> processCopySourceFiles(ProcessMonitor monitor,
            MlProject mlProject, SourceFilesProjectConfigurationItem sourceItem,
            Map<FileNameString, FileContentData> detectionInfo) {
        GeneralPreferencesConfigurationItem genPrefItem = mlProject
                .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);

        boolean copySourceFiles = genPrefItem.getXliffStoring() == XliffStoringType.PROJECT_STRUCTURE;
        Map<FileNameString, FileNameString> copiedSourceFiles = new HashMap<>();
        if (copySourceFiles) {
            String defaultSourcePath = ProjectCreatorDirUtils.getDefaultSourcePath(mlProject.getLocation());
            FileCopyUtils fileCopyUtils = new FileCopyUtils();
            // A 20 sub-monitor is split linearly, one slice per detected file.
            Iterator<ProcessMonitor> subMonitors =
                    monitor.getSubMonitor(20D).createLinearSubMonitorsIterator(detectionInfo.size());
            // Iterates the detected files, so files skipped for lacking chosen settings are not
            // copied.
            for (Map.Entry<FileNameString, FileContentData> entry : detectionInfo.entrySet()) {
                FileNameString file = entry.getKey();
                String filename = FilenameUtils.getName(file.toString());
                String copiedFilePath = getUniqueNameGenerator().generatePath(new File(defaultSourcePath),
                        filename, new SimpleNameMatcher(), new SimpleNameCreator());
                FileNameString copiedFileLocation = new FileNameString(copiedFilePath);
                if (fileCopyUtils.copySingleFile(file, copiedFileLocation, subMonitors.next())) {
                    copiedSourceFiles.put(file, copiedFileLocation);
                }
            }
            modifySourceConfItemPaths(sourceItem, copiedSourceFiles);
        }
        return copiedSourceFiles;
    }

    /**
     * A null path means analysis was off, so no report entry is added.
     */
    private void processReports(BlProject bl, String reportFilePath,
            boolean includeInternalMatchesAsTmMatches, boolean wordPercentages) {
        if (reportFilePath == null) {
            return;
        }
        createAndSetAnalyzeReportItem(bl, reportFilePath, includeInternalMatchesAsTmMatches, wordPercentages);
    }

    /**
     * Turns each creator result into a success or an error entry. On success a descriptor is added
     * to the XLIFF item and the document to documentList for analysis; an error only records its
     * message. The item is written back once, after the loop.
     */
    private XliffCreationResult processResultMap(Map<FileNameString, XliffCreatorResult> creatorResultMap,
            BlProject blProject, XliffFilesProjectConfigurationItem xliffProjectitem, List<Bilingment> documentList,
            XliffStoringType txlfLocation, List<FileNameString> fileNames) {

        XliffCreationResult xliffCreationResult = new XliffCreationResult();
        for (Map.Entry<FileNameString, XliffCreatorResult> creatorResultEntry : creatorResultMap.entrySet()) {

            XliffCreatorResult creationResult = creatorResultEntry.getValue();
            FileNameString sourceFilePath = creatorResultEntry.getKey();

            Bilingment document = creationResult.getDocument();
            String errorMessage = creationResult.getError();
            if (errorMessage == null) {

                // Absolute XLIFF paths are stored whenever XLIFFs live outside the project
                // structure.
                boolean useAbsolutePath = txlfLocation != XliffStoringType.PROJECT_STRUCTURE;

                XliffDocumentDescriptor desc = createXliffDocumentDescriptor(document, sourceFilePath,
                        creationResult.isUseAlternativeSourceFile(), creationResult.isStandaloneXliff(),
                        useAbsolutePath);

                xliffProjectitem.addXliffDocumentDescriptor(desc);
                documentList.add(document);
                xliffCreationResult.addSingleXliffResult(new SingleXliffCreationResult(sourceFilePath));
            } else {
                xliffCreationResult.addSingleXliffResult(new SingleXliffCreationResult(sourceFilePath, errorMessage));
            }

            fileNames.remove(sourceFilePath);
        }

        blProject.updateProjectConfigurationItem(xliffProjectitem);

        return xliffCreationResult;
    }

    /**
     * Collects bare file names, not full paths, of the .rpt files in the report folder.
     */
    private List<FileNameString> provideExistingRepFiles(String baseRepPath) {
        List<FileNameString> existingFileList = new ArrayList<>();
        File dir = new File(baseRepPath);
        // A missing or unreadable folder gives null and is treated as holding no report files.
        String[] fileNames = dir.list(createFilenameFilter());
        if (fileNames != null) {
            for (String fileName : fileNames) {
                existingFileList.add(new FileNameString(fileName));
            }
        }
        return existingFileList;
    }

    /**
     * Without chosen settings, the filter is found by content detection with an empty candidate
     * list, and its configuration is looked up by the detector's display name; undetected files
     * get data with a null filter and a null configuration. With settings, the caller has already
     * ensured the file has an entry, and the filter is looked up by the chosen type name.
     */
    private FileContentData provideFileContentData(FiltersProjectConfigurationItem filterItem,
            Map<FileNameString, FilterData> choosenFilterSettings, FileNameString fileName) {
        File file = new File(fileName.toString());
        FileContentData fileContentData;
        if (choosenFilterSettings == null) {
            ContentDetectorInfo<FilterService> cdInfo =
                    getFilterManagerServiceOSGi().getContentDetector(file, Collections.emptyList());
            if (cdInfo == null) {
                fileContentData = new FileContentData(null, null);
            } else {
                String filterTypeName = cdInfo.getPrettyName();
                Configuration filterConfiguration = filterItem.getFilterConfiguration(filterTypeName);
                // A missing configuration is logged, but the data is still built with a null
                // configuration.
                if (filterConfiguration == null) {
                    LOG.error("Cannot find filter configuration {}", filterTypeName);
                }
                fileContentData =
                        new FileContentData(cdInfo.getContentDetector(), filterConfiguration);
            }
        } else {
            FilterData filterData = choosenFilterSettings.get(fileName);
            String filterGroupName = filterData.getFilterTypeName();
            FilterService filterService = getFilterManagerServiceOSGi()
                    .getContentDetectorByPrettyName(filterGroupName);
            Configuration filterConfiguration = filterItem.getFilterConfiguration(filterData);
            fileContentData = new FileContentData(filterService, filterConfiguration);
        }
        return fileContentData;
    }

    /**
     * The location is read before removal so the folder can still be deleted after the manager has
     * dropped the project.
     */
    private void removeCreatedProject(MlProject mlProject) {
        if (mlProject != null) {
            String location = mlProject.getLocation();
            ContextHolder.getContext().getProjectManager().removeMlProject(mlProject);
            FileUtils.deleteFile(location);
        }
    }

    private void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private void setFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        _filterManagerServiceOSGi = filterManagerServiceOSGi;
    }

    private synchronized void setLeverager(AnalyzerLeverageService leverager) {
        _leverager = leverager;
    }

    private void setSourceContentChecker(SourceContentChecker sourceContentChecker) {
        _sourceContentChecker = sourceContentChecker;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    private synchronized void setTranslationStatisticsService(
            TranslationStatisticsService translationStatisticsService) {
        _translationStatisticsService = translationStatisticsService;
    }

    private void setUniqueNameGenerator(UniqueNameGenerator uniqueNameGenerator) {
        _uniqueNameGenerator = uniqueNameGenerator;
    }

    private synchronized void setXliffCreator(XliffFileCreator xliffCreator) {
        _xliffCreator = xliffCreator;
    }

    private synchronized void setXliffOpenerService(XliffFileOpenerService xliffOpenerService) {
        _xliffFileOpenerService = xliffOpenerService;
    }

    /**
     * Writes each non-null template item straight into the bilingual project, replacing its item
     * of that class; with no keys there is nothing to apply and only a warning is logged.
     */
    private void updateBlProjectItems(TempBlProjectData projectData, BlProject project) {
        List<Class<? extends ConfigurationItem>> keys = projectData.getProjectConfigurationItemClasses();
        Locale src = project.getSourceLanguage();
        Locale tgt = project.getTargetLanguage();

        if (keys == null || keys.isEmpty()) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(String.format("No configuration item set in TempBlProjectData for project[%s,%s]", src, tgt));
            }
            return;
        }

        ConfigurationItem tempItem;
        for (Class<? extends ConfigurationItem> key : keys) {
            tempItem = projectData.getProjectConfigurationItem(key);

            if (tempItem == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format(
                            "ProjectConfigurationItem in TempBlProjectData is null, no need to update " //$NON-NLS-1$
                                    + "\"%s\" in blProject[%s.%s]", //$NON-NLS-1$
                            key, src, tgt));
                }
                continue;
            }

            project.updateProjectConfigurationItem(tempItem);
        }
    }

    /**
     * Recomputes statistics for every valid XLIFF descriptor, not only those just created, by
     * reopening each file from its absolute path, then writes the item back once.
     */
    private void updateBlProjectTranslationStatistics(BlProject blProject) {
        XliffFilesProjectConfigurationItem xliffConfigurationItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
        Collection<XliffDocumentDescriptor> validXliffDescs = xliffConfigurationItem.getValidXliffDescs();
        for (XliffDocumentDescriptor xliffDocumentDescriptor : validXliffDescs) {
            String xliffPath = xliffDocumentDescriptor.getAbsoluteXliffPath(blProject);
            TranslationStatistics translationStatistics = getTranslationStatistics(xliffPath);
            xliffDocumentDescriptor.updateTranslationStatistics(translationStatistics);
        }

        blProject.updateProjectConfigurationItem(xliffConfigurationItem);
    }

    /**
     * Unlike updateBlProjectItems, this copies the template's properties into the project's
     * existing item of the same class through the project manager, so items the new project lacks
     * are skipped rather than added.
     */
    private void updateMlProjectItems(MlProject mlProject, ItemContainer projectData) {
        List<Class<? extends ConfigurationItem>> keys = projectData.getProjectConfigurationItemClasses();
        if (keys == null || keys.isEmpty()) {
            LOG.warn("No configuration item set in TempMlProjectData");
            return;
        }
        ConfigurationItem sourceItem;
        ConfigurationItem targetItem;
        for (Class<? extends ConfigurationItem> key : keys) {
            sourceItem = projectData.getProjectConfigurationItem(key);

            if (sourceItem == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("ProjectConfigurationItem in TempMlProjectData is null, no need to update \"%s\"", //$NON-NLS-1$
                            key));
                }
                continue;
            }

            targetItem = mlProject.getProjectConfigurationItem(key);

            if (targetItem == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("ProjectConfigurationItem in created mlProject is null, skipping update \"%s\"", //$NON-NLS-1$
                            key));
                }
                continue;
            }

            getProjectManager().copyItemProperties(sourceItem, targetItem);
            mlProject.updateProjectConfigurationItem(targetItem);
        }
    }

    private void updateMlSharedDataItem(MlProject mlProject) {
        MlSharedDataConfigurationItem mlSharedDataItem = mlProject
                .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
        mlSharedDataItem.setMlCreationDate(System.currentTimeMillis());
        mlProject.updateProjectConfigurationItem(mlSharedDataItem);
    }

    /**
     * Binding callback: each add stores the service through its setter, replacing any service
     * bound before.
     */
    protected void addAnalyzerLeverageService(AnalyzerLeverageService service) {
        setLeverager(service);
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> service) {
        setFilterManagerServiceOSGi(service);
    }

    protected void addSourceContentChecker(SourceContentChecker service) {
        setSourceContentChecker(service);
    }

    protected void addTmService(TmService tmService) {
        setTmService(tmService);
    }

    protected void addTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
        setTranslationStatisticsService(translationStatisticsService);
    }

    protected void addXliffFileCreator(XliffFileCreator service) {
        setXliffCreator(service);
    }

    protected void addXliffOpenerService(XliffFileOpenerService service) {
        setXliffOpenerService(service);
    }

    /**
     * An unbind clears the field only when it holds this same service, so unbinding a service that
     * has already been replaced leaves the newer binding in place.
     */
    protected void removeAnalyzerLeverageService(AnalyzerLeverageService service) {
        if (service.equals(getLeverager())) {
            setLeverager(null);
        }
    }

    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> service) {
        if (service.equals(getFilterManagerServiceOSGi())) {
            setFilterManagerServiceOSGi(null);
        }
    }

    protected void removeSourceContentChecker(SourceContentChecker service) {
        if (service.equals(getSourceContentChecker())) {
            setSourceContentChecker(null);
        }
    }

    protected void removeTmService(TmService tmService) {
        if (tmService.equals(getTmService())) {
            setTmService(null);
        }
    }

    protected void removeTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
        if (translationStatisticsService.equals(getTranslationStatisticsService())) {
            setTranslationStatisticsService(null);
        }
    }

    protected void removeXliffFileCreator(XliffFileCreator service) {
        if (service.equals(getXliffCreator())) {
            setXliffCreator(null);
        }
    }

    protected void removeXliffOpenerService(XliffFileOpenerService service) {
        if (service.equals(getXliffFileOpenerService())) {
            setXliffOpenerService(null);
        }
    }
}
