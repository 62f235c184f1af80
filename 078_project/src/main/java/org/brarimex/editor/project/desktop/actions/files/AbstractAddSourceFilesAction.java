/*
 * Supplies the shared steps for adding source files to a project: building per-file filter data,
 * optionally copying sources into the project's default source directory, creating xliff files,
 * analyzing the new documents, and recording the results in the xliff and source-file
 * configuration items. A subclass drives the sequence and passes one badFiles list through several
 * steps; the copy, duplicate-check and result-processing steps append failures to it, and the
 * filter step skips every file already in it. Results travel as FileCreationResult values that
 * pair a creator result with a copied-source flag. The services the steps call are set and cleared
 * through add/remove callbacks and read through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.actions.files;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FileCopyUtils;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.name.creator.SimpleNameCreator;
import org.brarimex.editor.name.matcher.SimpleNameMatcher;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.XliffStoringType;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.analyzer.services.AnalyzerErrorReport;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeverageService;
import org.brarimex.editor.project.analyzer.services.AnalyzerLeveragerServiceConfiguration;
import org.brarimex.editor.project.analyzer.services.FileReport;
import org.brarimex.editor.project.commons.XliffPathCreator;
import org.brarimex.editor.project.manager.services.util.ProjectCreatorDirUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.FilterData;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.FileType;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.configuration.ProjectSourceFile;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.FileContentData;
import org.brarimex.editor.xliff.services.SourceContentCheckerInfo;
import org.brarimex.editor.xliff.services.XliffCreatorConfiguration;
import org.brarimex.editor.xliff.services.XliffCreatorResult;
import org.brarimex.editor.xliff.services.XliffFileCreator;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.xliff.osgi.services.impl.XliffFilterServiceImpl;

/**
 * Base class for the regular flow of adding source files.
 * <p>
 * Steps provided here:
 * <ol>
 * <li>Copy source file into directory</li>
 * <li>Create xliff file</li>
 * <li>Analyze</li>
 * <li>Update source item</li>
 * <li>Update xliff item</li>
 * </ol>
 * </p>
 */
public abstract class AbstractAddSourceFilesAction extends
    AbstractProjectAction {

  /**
   * Pairs one xliff creator result with whether its source was copied into the project;
   * updateSourceItem later stores that flag on the project's source-file record.
   */
  protected static class FileCreationResult {
    /**
     * False for error results built with the one-argument constructor; createXliffs sets it from
     * its copiedSourceFiles argument.
     */
    protected boolean copiedSource;

    /**
     * Holds either a created document and xliff path or an error; code across the class treats a
     * null getError() as success.
     */
    protected XliffCreatorResult xliffCreatorResult;

    /**
     * Used for failure entries, so the flag defaults to false.
     */
    protected FileCreationResult(XliffCreatorResult xliffCreatorResult) {
      this(xliffCreatorResult, false);
    }

    protected FileCreationResult(
      XliffCreatorResult xliffCreatorResult,
      boolean copiedSource) {
      this.copiedSource = copiedSource;
      this.xliffCreatorResult = xliffCreatorResult;
    }
  }

  /**
   * Used unformatted as the error text for sources that the xliff item already lists.
   */
  private static final String FILE_ALREADY_ADDED_VIEWABLE =
                                                          Messages.getString("AbstractAddSourceFilesAction.0"); //$NON-NLS-1$

  /**
   * Passed to String.format with the failing file path as its only argument.
   */
  private static final String PROBLEM_COPYING_FILE_VIEWABLE =
                                                            Messages.getString("AbstractAddSourceFilesAction.1"); //$NON-NLS-1$

  /**
   * Like the other service fields, set and cleared only through synchronized setters, so it reads
   * null before its add callback and after a matching remove.
   */
  private AnalyzerLeverageService _analyzerLeverageService;

  private FilterManagerServiceOSGi<FilterService> _filterManager;

  private TranslationStatisticsService _translationStatisticsService;

  private UniqueNameGenerator _uniqueNameGenerator;

  private XliffFileCreator _xliffFileCreator;

  private XliffFileOpenerService _xliffOpenerService;

  /**
   * The name generator is set once here rather than by a service callback, so its accessors are
   * not synchronized.
   */
  protected AbstractAddSourceFilesAction() {
    setUniqueNameGenerator(new UniqueNameGenerator());
  }

  /**
   * Keeps only documents whose creator result has no error, in list order, so analysis never
   * receives a failed creation.
   */
  private List<Bilingment> getCreatedDocuments(List<FileCreationResult> creationResults){
    List<Bilingment> createdDocuments = new ArrayList<Bilingment>();
    for (FileCreationResult fileCreationResult : creationResults) {
      XliffCreatorResult xliffCreatorResult = fileCreationResult.xliffCreatorResult;
      Bilingment document = xliffCreatorResult.getDocument();
      String errorMessage = xliffCreatorResult.getError();
      if (errorMessage == null) {
        createdDocuments.add(document);
      }
    }
    return createdDocuments;
  }

  private UniqueNameGenerator getUniqueNameGenerator() {
    return _uniqueNameGenerator;
  }

  /**
   * Opens the created xliff uninitialized just long enough to compute statistics for its
   * descriptor.
   */
  private TranslationStatistics provideTranslationStatistics(
    XliffCreatorResult creatorResult) {
    Bilingment bilingment = null;
    TranslationStatistics translationStatistics = null;
    try {
      bilingment =
        getXliffOpenerService().openUninitializedDocument(creatorResult.getXliffFilePath());
      translationStatistics =
        getTranslationStatisticsService().calculateTranslationStatistics(bilingment);
    } finally {
      // The finally block disposes the opened document even when the statistics calculation
      // throws; the null check covers a failed open, where nothing was assigned.
      if (bilingment != null) {
        bilingment.dispose(true);
      }
    }
    return translationStatistics;
  }

  private synchronized void setAnalyzerLeverageService(AnalyzerLeverageService analyzerLeverageService) {
    _analyzerLeverageService = analyzerLeverageService;
  }

  private synchronized void setFilterManager(FilterManagerServiceOSGi<FilterService> filterManager) {
    _filterManager = filterManager;
  }

  private synchronized void setTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
    _translationStatisticsService = translationStatisticsService;
  }

  private void setUniqueNameGenerator(UniqueNameGenerator uniqueNameGenerator) {
    _uniqueNameGenerator = uniqueNameGenerator;
  }

  private synchronized void setXliffFileCreator(XliffFileCreator xliffFileCreator) {
    _xliffFileCreator = xliffFileCreator;
  }

  private synchronized void setXliffOpenerService(XliffFileOpenerService xliffOpenerService) {
    _xliffOpenerService = xliffOpenerService;
  }

  /**
   * True only when the project options allow the project location and the general preferences
   * choose PROJECT_STRUCTURE storage; either condition failing stores the xliff path as absolute.
   */
  private boolean
      shouldPlaceXliffInProjectStructure(MlSharedDataConfigurationItem mlItem) {
    GeneralPreferencesConfigurationItem genPrefItem =
                                                    getProjectManager().getCurrentApplicationConfigurationItemHolder()
                                                                       .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);

    return (mlItem.getMlProjectOptions().isUseProjectLocationAllowed() && genPrefItem.getXliffStoring() == XliffStoringType.PROJECT_STRUCTURE);
  }

  /**
   * Builds one descriptor per successful creation and appends it to the xliff item; the item is
   * persisted later, once, by processResultMap.
   */
  private void updateXliffItem(
    XliffCreatorResult creatorResult,
    TranslationStatistics translationStatistics,
    FileNameString sourceFilePath,
    XliffFilesProjectConfigurationItem xliffItem,
    boolean xliffInProjectStructure) {
    String xliffPath = creatorResult.getXliffFilePath();
    // FilenameUtils.getName keeps only the last path segment, e.g. "/proj/xliff/a.xlf" gives
    // "a.xlf".
    String xliffName = FilenameUtils.getName(xliffPath);

    // The absolute path is kept only when the xliff is stored outside the project structure.
    String absouluteXliffPath = !xliffInProjectStructure ? xliffPath : null;

    // Use the alternative source file when the creator used one, otherwise the original source.
    String workingSourcePath =
                             creatorResult.isUseAlternativeSourceFile()
                                                                       ? creatorResult.getDocument().getSourceFilePath()
                                                                       : null;

    // A non-standalone result with no alternative source falls back to the original source path; a
    // standalone result without an alternative keeps a null working path. Example: not standalone,
    // no alternative, source "/p/src/a.docx" gives working path "/p/src/a.docx".
    if (!creatorResult.isStandaloneXliff() && workingSourcePath == null) {
      workingSourcePath = sourceFilePath.toString();
    }

    XliffDocumentDescriptor documentDescriptor =
                                               new XliffDocumentDescriptor(sourceFilePath.toString(),
                                                                           workingSourcePath,
                                                                           absouluteXliffPath,
                                                                           xliffName);

    // The creation time comes from the clock at the moment the descriptor is recorded, not from
    // when the xliff file was written.
    documentDescriptor.updateTranslationStatistics(translationStatistics);
    documentDescriptor.setCreationDate(System.currentTimeMillis());

    xliffItem.addXliffDocumentDescriptor(documentDescriptor);
  }

  /**
   * Called when AnalyzerLeverageService added.
   * 
   * @param service
   */
  protected void addAnalyzerLeverageService(AnalyzerLeverageService service) {
    // Registration callbacks replace any previously held instance unconditionally.
    setAnalyzerLeverageService(service);
  }

  /**
   * Called when FilterManagerServiceOSGi added
   * 
   * @param service
   */
  protected void addFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> service) {
    setFilterManager(service);
  }

  /**
   * Called when TranslationStatisticsService added
   * 
   * @param translationStatisticsService
   */
  protected void
      addTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
    setTranslationStatisticsService(translationStatisticsService);
  }

  /**
   * Called when XliffFileCreator added
   * 
   * @param service
   */
  protected void addXliffFileCreator(XliffFileCreator service) {
    setXliffFileCreator(service);
  }

  /**
   * Called when XliffFileOpenerService added
   * 
   * @param service
   */
  protected void addXliffOpenerService(XliffFileOpenerService service) {
    setXliffOpenerService(service);
  }

  /**
   * Runs segmentation and word counting on the successfully created
   * documents and throws if the analyzer reports errors.
   * 
   * @param blProject
   * @param creationResults
   *          created xliffs
   * @param monitor
   *          process monitor
   */
  protected void analyze(BlProject blProject,
      List<FileCreationResult> creationResults, ProcessMonitor monitor) {
    // Only documents created without error are analyzed; segmentation and word counting are
    // enabled while pretranslation and leveraging are switched off, so only counts are produced.
    List<Bilingment> documentList = getCreatedDocuments(creationResults);
    AnalyzerLeveragerServiceConfiguration leverageConfig =
                                                         new AnalyzerLeveragerServiceConfiguration();

    leverageConfig.setDocuments(documentList);
    leverageConfig.setSegmenting(true);
    leverageConfig.setWordcounting(true);
    leverageConfig.setBlProject(blProject);
    leverageConfig.setSource(blProject.getSourceLanguage());
    leverageConfig.setTarget(blProject.getTargetLanguage());
    leverageConfig.setMonitor(monitor);
    leverageConfig.setPretranslate(false);
    leverageConfig.setLeveraging(false);

    AnalyzerErrorReport report = getAnalyzerLeverageService().leverage(leverageConfig);

    // Errors from every file report are concatenated with no separator into one exception message,
    // so a single bad file aborts the step after the whole batch has been analyzed.
    if (report.errorExists()) {
      StringBuilder builder = new StringBuilder();

      for (FileReport fileReport : report.getErrorReports()) {
        String singleError = fileReport.getError();
        builder.append(singleError);
      }
      throw new ActionServiceException(builder.toString(), true);
    }
  }

  /**
   * Copies the source files into the project's default source directory.
   * Files that could not be copied are added to the bad files.
   * 
   * @param mlProject
   * @param filesDetectionInfos
   * @param badFiles
   * @param monitor
   * @return map from original to copied file
   */
  protected Map<FileNameString, FileNameString>
      copySourceFiles(MlProject mlProject,
          Map<FileNameString, FileContentData> filesDetectionInfos,
          List<FileCreationResult> badFiles, ProcessMonitor monitor) {
    // Each copy target comes from the unique name generator within the default source directory,
    // so a file whose name already exists there gets a different generated name instead of
    // overwriting it.
    FileCopyUtils fileCopyUtils = new FileCopyUtils();
    String location = mlProject.getLocation();
    String defaultSourcePath =
                             ProjectCreatorDirUtils.getDefaultSourcePath(location);
    // A sub-monitor is split linearly into one part per file; next() is called exactly once per
    // map entry, so the iterator count matches the loop.
    Iterator<ProcessMonitor> subMonitors = monitor.getSubMonitor(20.0)
                                                  .createLinearSubMonitorsIterator(filesDetectionInfos.size());
    Map<FileNameString, FileNameString> copiedFiles =
                                                    new HashMap<FileNameString, FileNameString>();

    for (Entry<FileNameString, FileContentData> entry : filesDetectionInfos.entrySet()) {
      FileNameString file = entry.getKey();
      String filePath = file.toString();
      String generatedPath =
                           getUniqueNameGenerator().generatePath(new File(defaultSourcePath),
                                                                 FilenameUtils.getName(filePath),
                                                                 new SimpleNameMatcher(),
                                                                 new SimpleNameCreator());

      FileNameString copiedFile = new FileNameString(generatedPath);

      if (fileCopyUtils.copySingleFile(file, copiedFile, subMonitors.next())) {
        copiedFiles.put(file, copiedFile);
      } else {
        String errorMessage =
                            String.format(PROBLEM_COPYING_FILE_VIEWABLE,
                                          filePath);
        XliffCreatorResult xliffCreationResult =
                                               XliffCreatorResult.errorOccurredCreatorResult(errorMessage,
                                                                                             filePath);

        FileCreationResult fileCreationResult =
                                              new FileCreationResult(xliffCreationResult);

        badFiles.add(fileCreationResult);
      }
    }

    return copiedFiles;
  }

  /**
   * Converts files to their absolute path strings; the set is sized to the list up front.
   */
  protected Set<FileNameString> createFileNameStringSet(List<File> newFiles) {
    Set<FileNameString> stringSet = new HashSet<FileNameString>(newFiles.size());

    for (File f : newFiles) {
      stringSet.add(new FileNameString(f.getAbsolutePath()));
    }

    return stringSet;
  }

  /**
   * Creates the xliff files for the given sources. Existing xliff sources are
   * used in place unless they were copied.
   * 
   * @param blProject
   * @param sourcesFileDetectionInfo
   * @param copiedSourceFiles
   * @param xliffStoring
   * @param onlyTxlfsAllowed
   * @param subMonitor
   * @return creation result per source file
   */
  protected Map<FileNameString, FileCreationResult> createXliffs(
    BlProject blProject,
    Map<FileNameString, FileContentData> sourcesFileDetectionInfo,
    boolean copiedSourceFiles,
    XliffStoringType xliffStoring,
    boolean onlyTxlfsAllowed,
    ProcessMonitor subMonitor) {
    // Each entry's FileContentData is given its target xliff path before the whole map is handed
    // to the creator in one call, so the caller's map is modified in place.
    XliffCreatorConfiguration configuration = new XliffCreatorConfiguration();

    configuration.setSourceLocale(blProject.getSourceLanguage());
    configuration.setTargetLocale(blProject.getTargetLanguage());
    configuration.setProcessMonitor(subMonitor);

    XliffPathCreator xliffPathCreator = new XliffPathCreator();
    FileNameString xliffFilePath;

    for (Entry<FileNameString, FileContentData> entry : sourcesFileDetectionInfo.entrySet()) {
      FileNameString sourceFilePath = entry.getKey();
      FileContentData fileContentData = entry.getValue();

      // An existing xliff source is opened where it lies unless it was copied, in which case a new
      // location is generated. With onlyTxlfsAllowed, the first non-xliff entry throws, and xliff
      // paths already set on earlier entries stay set.
      if (fileContentData.getFilterService() instanceof XliffFilterServiceImpl) {
        if (copiedSourceFiles) {
          xliffFilePath =
                        xliffPathCreator.generateXliffLocation(blProject,
                                                               sourceFilePath,
                                                               xliffStoring);
        } else {
          xliffFilePath = sourceFilePath;
        }
      } else if (onlyTxlfsAllowed) {
        throw new ActionServiceException("Non TXLF files aren't supported!");
      } else {
        xliffFilePath =
                      xliffPathCreator.generateXliffLocation(blProject,
                                                             sourceFilePath,
                                                             xliffStoring);
      }
      fileContentData.setXliff(xliffFilePath);
    }
    configuration.setContentData(sourcesFileDetectionInfo);

    Map<FileNameString, XliffCreatorResult> creationResults =
                                                            getXliffFileCreator().createXliffs(configuration);
    Map<FileNameString, FileCreationResult> fileCreationResults =
                                                                new HashMap<FileNameString, AbstractAddSourceFilesAction.FileCreationResult>();

    // Result keys come from the creator, and every result, successful or not, receives the same
    // copiedSourceFiles flag.
    for (Entry<FileNameString, XliffCreatorResult> creationResult : creationResults.entrySet()) {
      FileNameString sourceFile = creationResult.getKey();
      fileCreationResults.put(sourceFile,
                              new FileCreationResult(creationResult.getValue(),
                                                     copiedSourceFiles));
    }

    return fileCreationResults;
  }

  /**
   * Returns null after the matching remove callback has run, as do the other service getters.
   */
  protected synchronized AnalyzerLeverageService getAnalyzerLeverageService() {
    return _analyzerLeverageService;
  }

  protected synchronized FilterManagerServiceOSGi<FilterService>
      getFilterManager() {
    return _filterManager;
  }

  protected synchronized TranslationStatisticsService
      getTranslationStatisticsService() {
    return _translationStatisticsService;
  }

  protected synchronized XliffFileCreator getXliffFileCreator() {
    return _xliffFileCreator;
  }

  protected synchronized XliffFileOpenerService getXliffOpenerService() {
    return _xliffOpenerService;
  }

  /**
   * Opens the dialog and populates it with the given result.
   * 
   * @param filterDialogData
   * @param result
   * @throws WuiException
   */
  protected void
      openAndPopulateDialog(InitDialogData filterDialogData,
                            Map<String, Object> result)
                                                       throws WuiException {
    WuiDialog dialog =
                     getWuiElementHolder().getElement(WuiDialog.class);

    // The dialog must be opened before it is updated with the result map.
    atomicOpenDialog(dialog, filterDialogData);
    atomicUpdateDialog(dialog, result, filterDialogData);
  }

  /**
   * Moves sources the xliff item already lists out of the detection map and into badFiles, so
   * later steps never create a duplicate xliff for them.
   */
  protected void preventCreatingExisting(
    XliffFilesProjectConfigurationItem xliffItem,
    List<FileCreationResult> badFiles,
    Map<FileNameString, FileContentData> detectionInfo) {
    for (Iterator<FileNameString> iterator = detectionInfo.keySet().iterator(); iterator.hasNext();) {
      FileNameString sourceFileName = iterator.next();

      boolean alreadyAddedSourcePath =
                                     xliffItem.isAlreadyAddedSourcePath(sourceFileName);

      if (alreadyAddedSourcePath) {
        XliffCreatorResult xliffCreationResult =
                                               XliffCreatorResult.errorOccurredCreatorResult(FILE_ALREADY_ADDED_VIEWABLE,
                                                                                             sourceFileName.toString());

        FileCreationResult fileCreationResult =
                                              new FileCreationResult(xliffCreationResult);

        badFiles.add(fileCreationResult);
        // Removing through the iterator avoids a ConcurrentModificationException on the key set,
        // and the removal also drops the entry from the backing map.
        iterator.remove();
      }
    }
  }

  /**
   * Deletes copied source files that failed and have no successful creation
   * result.
   * 
   * @param creationResult
   * @param badFiles
   * @param copiedSourceFilesPaths
   */
  protected void processBadSourceFiles(
    List<FileCreationResult> creationResult,
    List<FileCreationResult> badFiles,
    List<String> copiedSourceFilesPaths) {
    // Nothing is deleted when no sources were copied. Otherwise a path is deleted only if it
    // failed, has no successful result and was copied. Example: copied [A, B], bad [B, C], good
    // [A] deletes only B; C is kept because it was never copied.
    if (!copiedSourceFilesPaths.isEmpty()) {
      List<String> badSourceList =
                                 badFiles.stream()
                                         .map(member -> member.xliffCreatorResult.getSourceFilePath())
                                         .toList();
      List<String> goodSourceList =
                                  creationResult.stream()
                                                .map(member -> member.xliffCreatorResult.getSourceFilePath())
                                                .toList();

      badSourceList.forEach(badSourcePath -> {
        if ((!goodSourceList.contains(badSourcePath))
            && (copiedSourceFilesPaths.contains(badSourcePath)))
          FileUtils.deleteFile(badSourcePath);
      });
    }
  }

  /**
   * Update ML project with created results.
   * 
   * @param creationResultsResult
   * @param blProject
   * @param xliffItem
   * @param badFiles
   * @param creationResult
   */
  protected void
      processResultMap(Map<FileNameString, FileCreationResult> creationResultsResult,
                       BlProject blProject,
                       XliffFilesProjectConfigurationItem xliffItem,
                       List<FileCreationResult> badFiles,
                       List<FileCreationResult> creationResult) {
    // Storage mode is decided once per batch, so every descriptor in one call uses the same
    // absolute-or-relative xliff path choice.
    MlSharedDataConfigurationItem mlItem =
                                         blProject.getMlProject()
                                                                                  .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

    boolean xliffInProjectStructure = shouldPlaceXliffInProjectStructure(mlItem);

    for (Entry<FileNameString, FileCreationResult> entry : creationResultsResult.entrySet()) {
      FileCreationResult fileCreationResult = entry.getValue();
      XliffCreatorResult creatorResult =
                                       fileCreationResult.xliffCreatorResult;

      String errorMessage = creatorResult.getError();

      // Successful entries get statistics and a descriptor and are appended to creationResult;
      // failures go to badFiles as new results, which drops their copiedSource flag to false.
      if (errorMessage == null) {
        FileNameString sourceFilePath = entry.getKey();
        TranslationStatistics translationStatistics =
                                                    provideTranslationStatistics(creatorResult);
        updateXliffItem(creatorResult,
                        translationStatistics,
                        sourceFilePath,
                        xliffItem,
                        xliffInProjectStructure);
        creationResult.add(fileCreationResult);

      } else {
        badFiles.add(new FileCreationResult(creatorResult));
      }
    }

    // The xliff item is written back once after the loop, so descriptors added above take effect
    // together.
    blProject.updateProjectConfigurationItem(xliffItem);
  }

  /**
   * Subclasses choose how a detected filter and its configuration name map to FilterData, which
   * then selects the filter configuration.
   */
  protected abstract FilterData
      provideFilterData(FiltersProjectConfigurationItem filtersItem,
                        ContentDetectorInfo<FilterService> filter,
                        String filterConfigurationPrettyName);

  /**
   * Provides the filter service and filter configuration for each source file
   * that is not a bad file and has a detected filter.
   * 
   * @param mlProject
   * @param contentInfos
   * @param badFiles
   * @return content data per source file
   */
  protected Map<FileNameString, FileContentData>
      provideFilterServiceAndConfiguration(MlProject mlProject,
                                           List<SourceContentCheckerInfo> contentInfos,
                                           List<FileCreationResult> badFiles) {
    // Paths already in badFiles are skipped, as are files with no detected filter, so neither
    // appears in the returned map or in any later step driven by it.
    List<FileNameString> badFilePaths = new ArrayList<FileNameString>();

    for (FileCreationResult badFile : badFiles) {
      badFilePaths.add(new FileNameString(badFile.xliffCreatorResult.getSourceFilePath()));
    }

    Map<FileNameString, FileContentData> contentData =
                                                     new HashMap<FileNameString, FileContentData>();

    // Keys are built from File.getPath() as given, not from an absolute path, so they match
    // badFiles entries only when both use the same path form.
    for (SourceContentCheckerInfo info : contentInfos) {
      FileNameString fileName = new FileNameString(info.getFile().getPath());
      ContentDetectorInfo<FilterService> filter = info.getFilter();

      if (!badFilePaths.contains(fileName) && (filter != null)) {
        FiltersProjectConfigurationItem filtersItem =
                                                    mlProject.getProjectConfigurationItem(FiltersProjectConfigurationItem.class);
        FilterData filterData =
                              provideFilterData(filtersItem,
                                                filter,
                                                info.getFilterConfigurationPrettyName());

        Configuration filterConfiguration =
                                          filtersItem.getFilterConfiguration(filterData);
        FilterService filterService = filter.getContentDetector();

        FileContentData data =
                             new FileContentData(filterService,
                                                 filterConfiguration);

        contentData.put(fileName, data);
      }
    }

    return contentData;
  }

  /**
   * Called when AnalyzerLeverageService removed.
   * 
   * @param service
   */
  protected void removeAnalyzerLeverageService(AnalyzerLeverageService service) {
    // Clears the field only when the removed service equals the one held, so removing an older
    // instance does not drop a newer registration; the other remove callbacks follow the same
    // rule.
    if (service.equals(getAnalyzerLeverageService())) {
      setAnalyzerLeverageService(null);
    }
  }

  /**
   * Called when FilterManagerServiceOSGi removed.
   * 
   * @param service
   */
  protected void removeFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> service) {
    if (service.equals(getFilterManager())) {
      setFilterManager(null);
    }
  }

  /**
   * Called when TranslationStatisticsService removed
   * 
   * @param translationStatisticsService
   */
  protected void
      removeTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
    if (translationStatisticsService.equals(getTranslationStatisticsService())) {
      setTranslationStatisticsService(null);
    }
  }

  /**
   * Called when XliffFileCreator removed
   * 
   * @param service
   */
  protected void removeXliffFileCreator(XliffFileCreator service) {
    if (service.equals(getXliffFileCreator())) {
      setXliffFileCreator(null);
    }
  }

  /**
   * Called when XliffFileOpenerService removed
   * 
   * @param service
   */
  protected void removeXliffOpenerService(XliffFileOpenerService service) {
    if (service.equals(getXliffOpenerService())) {
      setXliffOpenerService(null);
    }
  }

  /**
   * Update source file item of the project.
   * 
   * @param mlProject
   * @param createdFiles
   */
  protected void
      updateSourceItem(MlProject mlProject,
                       List<FileCreationResult> createdFiles) {
    // Adds one source record per distinct source path and persists the item once at the end.
    SourceFilesProjectConfigurationItem sourceItem =
                                                   mlProject.getProjectConfigurationItem(SourceFilesProjectConfigurationItem.class);

    Set<String> alreadyAdded = new HashSet<String>(createdFiles.size());

    for (FileCreationResult result : createdFiles) {
      ProjectSourceFile psf = new ProjectSourceFile();
      String sourceFilePath = result.xliffCreatorResult.getSourceFilePath();

      // Duplicate paths are skipped, so the first result for a path decides its copiedSource flag;
      // every added record is marked supported and typed as a plain file.
      if (!alreadyAdded.contains(sourceFilePath)) {
        alreadyAdded.add(sourceFilePath);
        psf.setCopiedSource(result.copiedSource);
        psf.setPath(sourceFilePath);
        psf.setName(FilenameUtils.getName(sourceFilePath));
        psf.setSupported(true);
        psf.setType(FileType.FILE);

        sourceItem.addSourceFile(psf);
      }
    }
    mlProject.updateProjectConfigurationItem(sourceItem);
  }
}
