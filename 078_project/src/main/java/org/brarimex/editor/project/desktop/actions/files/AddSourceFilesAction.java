/*
 * Adds source documents to a multilingual project by turning each into an XLIFF document inside
 * the matching bilingual projects. longProcess drives the flow. It collects files from the
 * parameter or a native dialog and validates any txlf files. It then runs content detection and
 * reads each file's locales. From there it either hands off to a project chooser (no matching
 * source locale), a sequencer that adds bilingual projects for new target locales, or the
 * define-filter dialog, or else it creates the XLIFFs, refreshes the grid and status bar,
 * optionally opens the new files and shows a report. Steps talk through ObjectHolder flags: once a
 * dialog or pending action has been started, continueActionHolder turns false and every later step
 * is skipped. Services are bound and unbound through the add/remove methods and read through
 * synchronized accessors.
 */
package org.brarimex.editor.project.desktop.actions.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.filters.services.FilterViewUtils;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.filters.services.config.FilterTypeData;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preferences.services.items.XliffStoringType;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.commons.SourceFilesViewUtil;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.FilterData;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.project.services.files.FilesContentDetectionData;
import org.brarimex.editor.project.services.files.SingleFileDetectionData;
import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.ProjectViewStatusBar;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.FileContentData;
import org.brarimex.editor.xliff.services.SourceContentChecker;
import org.brarimex.editor.xliff.services.SourceContentCheckerConfig;
import org.brarimex.editor.xliff.services.SourceContentCheckerException;
import org.brarimex.editor.xliff.services.SourceContentCheckerInfo;
import org.brarimex.editor.xliff.services.XliffCreatorResult;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.editor.xliff.services.validation.XliffValidationError;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FileInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.brarimex.filters3.filterservice.xliff.osgi.services.impl.XliffFilterServiceImpl;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound to the "addSourceFiles" command id, which activate checks; the parameter type it accepts
 * is AddSourceFilesParameter.
 */
public class AddSourceFilesAction extends AbstractAddSourceFilesAction {

  private static final Logger LOG = LoggerFactory.getLogger(AddSourceFilesAction.class);

  /**
   * Separator for a single filePaths entry that carries several paths, e.g. "a.docx;b.txlf"
   * becomes two paths in provideFilePaths.
   */
  private static final String SPLITTER = ";"; //$NON-NLS-1$

  /**
   * Key of the per-file error list in the report dialog content; openReport only adds it when at
   * least one file failed.
   */
  protected static final String BAD_FILES = "badFiles"; //$NON-NLS-1$
  /**
   * Report key for the failure count, which is always put, even when zero.
   */
  protected static final String BAD_FILES_COUNT = "badFilesCount"; //$NON-NLS-1$
  /**
   * Report key for the number of created XLIFF files.
   */
  protected static final String CREATED_FILE_COUNT = "createdFileCount"; //$NON-NLS-1$
  /**
   * Localized format string with two placeholders, filled with the project's source locale and
   * then the document's source locale display names.
   */
  protected static final String DOCUMENT_SOURCE_LOCALE_MISMATCH_VIEWABLE = Messages
      .getString("AddSourceFilesAction.1"); //$NON-NLS-1$
  /**
   * Localized format string with one placeholder, filled with the document's target locale display
   * name.
   */
  protected static final String DOCUMENT_TARGET_LOCALES_MISMATCH_VIEWABLE = Messages
      .getString("AddSourceFilesAction.0"); //$NON-NLS-1$
  protected static final String ERROR_MESSAGE = "errorMessage"; //$NON-NLS-1$
  protected static final String FILE = "file"; //$NON-NLS-1$
  protected static final String FILES = "files"; //$NON-NLS-1$
  protected static final String FILTERS = "filters"; //$NON-NLS-1$
  /**
   * Message used when the project allows only txlf files but at least one chosen file has another
   * extension.
   */
  protected static final String NON_TXLF_FILE_UNSUPPORTED_BY_PROJECT_VIEWABLE = Messages
      .getString("AddSourceFilesAction.2"); //$NON-NLS-1$

  /**
   * Services below are injected through the add* methods and cleared through the remove* methods;
   * they are read only through the synchronized getters.
   */
  private NativeFileDialogService _nativeDialog;

  private SourceContentChecker _sourceContentChecker;

  private WindowManagerServicesHolder _windowManagerServicesHolder;

  private XliffFileValidationService _xliffFileValidationService;

  private ProjectManipulatorService _projectManipulatorService;

  @Override
  public Class<?> getParameterClass() {
    return AddSourceFilesParameter.class;
  }

  /**
   * Used when a filter reports no FileInfo, so the file's target locale is unknown; the same
   * FileContentData instance is then queued for every bilingual project.
   */
  private void addFileForEachBlProject(final Map<BlProject, Map<FileNameString, FileContentData>> filesDataPerProject,
      final Entry<FileNameString, FileContentData> fileDetection) {
    // Each value map was created empty by initializeFilesPerProjectMap, so put never hits a
    // missing map.
    for (final Map<FileNameString, FileContentData> filesPerProject : filesDataPerProject.values()) {
      filesPerProject.put(fileDetection.getKey(), fileDetection.getValue());
    }
  }

  /**
   * Returns true for an empty list and stops at the first non-txlf file. Each txlf seen before
   * that point is validated, and checkXliffFile throws on the first invalid one. For example,
   * [a.txlf, b.docx, c.txlf] validates a, returns false at b and never looks at c. Since this runs
   * before longProcess checks onlyTxlfsAllowed, a malformed txlf aborts the action even in
   * projects that accept other formats.
   */
  private boolean areAllFilesTxlfs(final List<File> files) {
    boolean areAllFilesTxlfFiles = true;
    for (final File file : files) {
      final FileNameString fileName = new FileNameString(file.getPath());
      // The extension test ignores case, so "A.TXLF" counts as txlf.
      areAllFilesTxlfFiles = FileUtils.isMatchingExtensionIgnoreCase(fileName.toString(), "txlf"); //$NON-NLS-1$
      if (!areAllFilesTxlfFiles) {
        break;
      }
      checkXliffFile(fileName);
    }

    return areAllFilesTxlfFiles;
  }

  /**
   * Negates the project's non-txlf option, so true means the file dialog, content reading and
   * validation are restricted to txlf.
   */
  private boolean areOnlyTxlfsAllowed(final MlProject mlProject) {
    final MlSharedDataConfigurationItem mlSharedData = mlProject
        .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
    return !mlSharedData.getMlProjectOptions().isNonTxlfFilesAllowed();
  }

  /**
   * The unsupported-file test runs first and short-circuits, so filter configurations are only
   * looked up when every file has a detected filter.
   */
  private boolean canProcessFiles(final MlProject mlProject, final List<SourceContentCheckerInfo> contentInfos) {
    return !isContainsUnsupportedFile(contentInfos) && !isThereMoreThanOneFilterConfiguration(mlProject, contentInfos);
  }

  /**
   * Returns null when both locales fit, otherwise a formatted message. The source locale is
   * checked first, so a file with a wrong source and an unknown target reports only the source
   * mismatch. Example: project en-US with targets [de-DE], file en-US→fr-FR gives the
   * target-locale message naming French.
   */
  private String checkAreLocalesValid(final MlProject mlProject, final FileInfo detectedFileInfo) {
    String errorMessage = null;
    if (!mlProject.getSourceLocale().equals(detectedFileInfo.getSourceLocale())) {
      errorMessage = String.format(DOCUMENT_SOURCE_LOCALE_MISMATCH_VIEWABLE,
          mlProject.getSourceLocale().getDisplayName(), detectedFileInfo.getSourceLocale().getDisplayName());
    } else if (!mlProject.getTargetLocales().contains(detectedFileInfo.getTargetLocale())) {
      errorMessage = String.format(DOCUMENT_TARGET_LOCALES_MISMATCH_VIEWABLE,
          detectedFileInfo.getTargetLocale().getDisplayName());
    }
    return errorMessage;
  }

  /**
   * Collects into missingSupportedLocales the target locale of a file whose source matches the
   * project and whose target has no bilingual project yet. A locale is added only once even when
   * several files share it. A null fileInfo is ignored.
   */
  private void checkForLocalesSupportedForAdding(final MlProject mlProject, final List<Locale> missingSupportedLocales,
      final FileInfo fileInfo) {
    if (fileInfo != null) {
      final Locale targetLocale = fileInfo.getTargetLocale();
      final boolean addingBlProjSupported = isAddingBlProjectSupported(mlProject, fileInfo);
      if (addingBlProjSupported && !missingSupportedLocales.contains(targetLocale)) {
        missingSupportedLocales.add(targetLocale);
      }
      if (LOG.isDebugEnabled()) {
        // The wording reads as the reason: a supported file means its bilingual project was not
        // found, otherwise the project exists or the source locale differs.
        final String logMessage = addingBlProjSupported ? "is not found" : "exists or is not supported";
        LOG.debug(String.format("bilingual project for language %s %s", targetLocale, logMessage));
      }
    }
  }

  /**
   * Validates one file and surfaces only the first reported error as the exception message;
   * further errors for the same file are dropped.
   */
  private void checkXliffFile(final FileNameString fileName) {
    final List<XliffValidationError> xliffErrors = getXliffFileValidationService()
        .checkXliffFiles(Arrays.asList(fileName.toString()));
    if (CollectionUtils.isNotEmpty(xliffErrors)) {
      throw new ActionServiceException(xliffErrors.get(0).toString(), true);
    }
  }

  /**
   * Turns detected source files into XLIFFs across all bilingual projects and returns the created
   * results, while failures are appended to badFiles. Source files are first copied into the
   * project when the project allows copying and XLIFFs are stored in the project structure. After
   * copying, the detection map is re-keyed to the copied paths. The files are then split per
   * bilingual project, and each project is processed with its own linear sub-monitor.
   */
  private List<FileCreationResult> createXliff(Map<FileNameString, FileContentData> sourceFilesDetectionInfo,
      final MlProject mlProject, final List<FileCreationResult> badFiles, final ProcessMonitor monitor) {

    final GeneralPreferencesConfigurationItem genPrefItem = mlProject
        .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
    final MlSharedDataConfigurationItem mlSharedData = mlProject
        .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

    final XliffStoringType xliffStoringType = genPrefItem.getXliffStoring();
    // Both conditions must hold; with any other storing type the originals are used in place even
    // if copying is allowed.
    final boolean copySourceFiles = mlSharedData.getMlProjectOptions().isCopySourceFilesAllowed()
        && (xliffStoringType == XliffStoringType.PROJECT_STRUCTURE);

    // Stays empty when nothing is copied, which makes copiedSourceFilesPaths an empty list below.
    Map<FileNameString, FileNameString> copiedFiles = new HashMap<>();
    if (copySourceFiles) {
      // Copying takes 20 units of this monitor; the rest is shared by the per-project work.
      copiedFiles = copySourceFiles(mlProject, sourceFilesDetectionInfo, badFiles, monitor.getSubMonitor(20d));
      final Map<FileNameString, FileContentData> copiedFilesDetectionInfos = new HashMap<>();
      // Each entry is moved to its copied path; files that were not copied, and txlf files whose
      // target locale has no bilingual project, drop out here.
      for (final Entry<FileNameString, FileContentData> entry : sourceFilesDetectionInfo.entrySet()) {
        updateFileDetectionInfo(mlProject, copiedFiles, entry, copiedFilesDetectionInfos);
      }
      // From here on the map is keyed by copied paths, so creation and routing read the copies,
      // not the originals.
      sourceFilesDetectionInfo = copiedFilesDetectionInfos;
    }

    final List<BlProject> blProjects = mlProject.getBlProjects();
    // One sub-monitor per bilingual project; filesPerProject has one key per distinct bilingual
    // project, so next() is called no more often than the list size.
    final Iterator<ProcessMonitor> monitorIt = monitor.createLinearSubMonitorsIterator(blProjects.size());

    final List<FileCreationResult> createdXliffFiles = new ArrayList<>();

    final Map<BlProject, Map<FileNameString, FileContentData>> filesPerProject = provideFilesPerProject(mlProject,
        sourceFilesDetectionInfo);

    final List<String> copiedSourceFilesPaths = copiedFiles.values().stream().map(FileNameString::toString).toList();

    for (final Entry<BlProject, Map<FileNameString, FileContentData>> projectFilesData : filesPerProject.entrySet()) {
      // Read from the same options on every pass, so the value is identical for every bilingual
      // project.
      final boolean onlyTxlfsAllowed = !mlSharedData.getMlProjectOptions().isNonTxlfFilesAllowed();
      processFilesPerBlProject(projectFilesData.getKey(), projectFilesData.getValue(), badFiles, createdXliffFiles,
          copySourceFiles, xliffStoringType, copiedSourceFilesPaths, onlyTxlfsAllowed, monitorIt.next());
    }

    return createdXliffFiles;
  }

  /**
   * Absolute paths, so relative File entries in the parameter become full paths for the project
   * chooser and sequencer.
   */
  private String[] extractFilePathsFromFiles(final List<File> files) {
    return files.stream().map(File::getAbsolutePath).toArray(String[]::new);
  }

  /**
   * Returns a copy of detectionInfo without files whose locales do not fit the project; each
   * removed file becomes an error result in badFiles. Iteration runs over the original map so
   * removing from the copy cannot disturb it. A file whose filter returns no FileInfo is kept, and
   * so is one whose filter throws; the exception is only logged.
   */
  private Map<FileNameString, FileContentData> filterXliffsWithUnsuportedLocales(
      final Map<FileNameString, FileContentData> detectionInfo, final List<FileCreationResult> badFiles,
      final MlProject mlProject) {
    final Map<FileNameString, FileContentData> detectionDataForBl = new HashMap<>(detectionInfo);
    for (final Entry<FileNameString, FileContentData> fileInfo : detectionInfo.entrySet()) {
      final FilterService filterService = fileInfo.getValue().getFilterService();
      final FileNameString name = fileInfo.getKey();
      try {
        final FileInfo detectedFileInfo = filterService.getFileInfo(new File(name.toString()));
        if (detectedFileInfo != null) {
          final String errorMessage = checkAreLocalesValid(mlProject, detectedFileInfo);
          if (errorMessage != null) {
            detectionDataForBl.remove(name);
            final XliffCreatorResult xliffCreatorResult = XliffCreatorResult.errorOccurredCreatorResult(errorMessage,
                name.toString());
            badFiles.add(new FileCreationResult(xliffCreatorResult));
          }
        }
      } catch (final FilterServiceException e) {
        LOG.error(e.getMessage(), e);
      }
    }
    return detectionDataForBl;
  }

  /**
   * Opens a directory chooser starting at the stored source-files directory. When a directory is
   * chosen, its parent is saved as the next starting point, e.g. choosing /data/src stores /data.
   * The dialog's array is returned unchanged, so it can be null or empty when the user cancels.
   */
  private String[] getDirUsingDialog(final UpdatableConfigurationItemHolder itemHolder,
      final ProjectPathsConfigurationItem projectPathsConfigurationItem) {

    final NativeFileDialogConfig config = new NativeFileDialogConfig();
    config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
    ConfigUtils.setInitialDir(config, projectPathsConfigurationItem.getSourceFilesDirPath());
    final String[] files = getNativeDialog().open(config);

    if (ArrayUtils.isNotEmpty(files) && StringUtils.isNotEmpty(files[0])) {
      final String path = files[0];
      final String sourceFilesParentDirPath = new File(path).getParent();
      projectPathsConfigurationItem.setSourceFilesDirPath(sourceFilesParentDirPath);
      itemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
    }
    return files;
  }

  /**
   * Opens a multi-select file dialog filtered by the given extensions and returns the chosen
   * paths, or null when nothing was picked. The starting location comes from the stored source
   * file path, with the stored projects directory or else the default project directory as the
   * base.
   */
  private String[] getFileNameUsingDialog(final List<String> supportedExtensions,
      final List<String> extensionPrettyNames, final UpdatableConfigurationItemHolder itemHolder,
      final ProjectPathsConfigurationItem projectPathsConfigurationItem, final boolean supportAllExtensions) {

    final NativeFileDialogConfig config = new NativeFileDialogConfig();
    config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);

    // Passed to ConfigUtils so the supported extensions are grouped together in the dialog's
    // filter list.
    final boolean groupSupportedExtensions = true;
    ConfigUtils.setSupportedExtensions(config, supportedExtensions, extensionPrettyNames, groupSupportedExtensions,
        supportAllExtensions);

    String projectsPath = projectPathsConfigurationItem.getProjectDirPath();

    // No projects directory has been stored yet, so the manipulator's default project directory is
    // used instead.
    if (projectsPath == null) {
      projectsPath = getProjectManipulatorService().getDefaultProjectDir().getAbsolutePath();
    }

    ConfigUtils.setInitialFilepath(config, projectPathsConfigurationItem.getSourceFilePath(), projectsPath);
    String[] files;
    try {
      files = getNativeDialog().open(config);
    } catch (final IllegalArgumentException e) {
      LOG.error(e.getMessage());
      config.setInitialDirPath(projectsPath);
      files = getNativeDialog().open(config);
    }

    if (files != null && files.length > 0 && StringUtils.isNotEmpty(files[0])) {
      final String path = files[0];
      // Only the first selected path is remembered, as its folder, for the next dialog.
      saveSelectedFilePath(path, itemHolder, projectPathsConfigurationItem);
      return files;
    }
    return null;
  }

  /**
   * These synchronized getters pair with the synchronized setters, so service references written
   * by bind and unbind calls are read under the same instance lock.
   */
  private synchronized NativeFileDialogService getNativeDialog() {
    return _nativeDialog;
  }

  private synchronized ProjectManipulatorService getProjectManipulatorService() {
    return _projectManipulatorService;
  }

  private synchronized SourceContentChecker getSourceContentChecker() {
    return _sourceContentChecker;
  }

  private synchronized WindowManagerServicesHolder getWindowManagerServicesHolder() {
    return _windowManagerServicesHolder;
  }

  private synchronized XliffFileValidationService getXliffFileValidationService() {
    return _xliffFileValidationService;
  }

  /**
   * Pre-creates an empty map for every bilingual project, so provideFilesPerProject can call
   * get(blProject).put without a null check.
   */
  private Map<BlProject, Map<FileNameString, FileContentData>> initializeFilesPerProjectMap(
      final List<BlProject> blProjects) {
    final Map<BlProject, Map<FileNameString, FileContentData>> filesDataPerProject = new HashMap<>();
    for (final BlProject blProject : blProjects) {
      filesDataPerProject.put(blProject, new HashMap<FileNameString, FileContentData>());
    }
    return filesDataPerProject;
  }

  /**
   * Adding a bilingual project makes sense only when the file shares the project's source locale
   * and no bilingual project exists for its target locale.
   */
  private boolean isAddingBlProjectSupported(final MlProject mlProject, final FileInfo fileInfo) {
    return mlProject.getSourceLocale().equals(fileInfo.getSourceLocale())
        && (mlProject.getBlProject(fileInfo.getTargetLocale()) == null);
  }

  /**
   * True as soon as any detection result is unsupported; an empty list gives false.
   */
  private boolean isContainsUnsupportedFile(final List<SourceContentCheckerInfo> contentInfos) {
    boolean containsUnsupportedFile = false;
    for (final SourceContentCheckerInfo contentCheckerInfo : contentInfos) {
      if (!contentCheckerInfo.isSupported()) {
        containsUnsupportedFile = true;
        break;
      }
    }
    return containsUnsupportedFile;
  }

  /**
   * True when any detected filter type has more than one configuration key. In that case
   * canProcessFiles fails and the define-filter dialog is requested instead of creating XLIFFs. It
   * relies on every info having a filter, which canProcessFiles guarantees by checking for
   * unsupported files first.
   */
  private boolean isThereMoreThanOneFilterConfiguration(final MlProject mlProject,
      final List<SourceContentCheckerInfo> contentInfos) {
    final FiltersProjectConfigurationItem filterItem = mlProject
        .getProjectConfigurationItem(FiltersProjectConfigurationItem.class);
    return contentInfos.stream().anyMatch(contentInfo -> {
      final String prettyName = contentInfo.getFilter().getPrettyName();
      final FilterTypeData filterTypeData = filterItem.getFilterTypeData(prettyName);
      return filterTypeData.getKeysSet().size() > 1;
    });
  }

  /**
   * True when at least one file reports the project's source locale. Null infos and infos without
   * a source locale are ignored, so if none report a locale the result is false. Example: [null,
   * en-US info] with project en-US gives true.
   */
  private boolean matchingSourceLocales(final List<FileInfo> fileInfos, final Locale projectSourceLocale) {
    return fileInfos.stream().filter(fileInfo -> (fileInfo != null) && (fileInfo.getSourceLocale() != null))
        .anyMatch(fileInfo -> projectSourceLocale.equals(fileInfo.getSourceLocale()));
  }

  /**
   * Shows the define-filter dialog with the detection result for every file and every available
   * filter. It then marks the flow as pending and clears continueActionHolder so longProcess skips
   * the grid refresh, the opening of files and the report.
   */
  private void openDefineFiltersDialog(final ProgressActionData progressActionData, final MlProject mlProject,
      final List<SourceContentCheckerInfo> contentInfos, final FiltersProjectConfigurationItem filterItem,
      final ObjectHolder<Boolean> continueActionHolder) {
    final List<Object> filters = FilterViewUtils.prepareAllAvailableFilters(filterItem);
    final Map<String, Object> dialogContent = new HashMap<>();

    // Unsupported files are included too, with an empty detection entry, so the dialog lists every
    // chosen file.
    final FilesContentDetectionData filesContentDetectionData = provideFileData(contentInfos, filterItem);
    final Collection<Map<String, Object>> resultFiles = SourceFilesViewUtil.convertResults(filesContentDetectionData)
        .values();
    dialogContent.put(FILES, resultFiles);
    dialogContent.put(FILTERS, filters);

    final InitDialogData filterDialogData = getInitDialogDataCollector()
        .getInitDialogData(FrequentDialog.DEFINE_FILTER_TYPE);
    // Ties the dialog to this multilingual project so the user's choice applies to it.
    filterDialogData.updateAlternativeAdditionalData(mlProject.getProjectId(), null, null);
    openAndPopulateDialog(filterDialogData, dialogContent);

    progressActionData.getExecutionFlow().setPending(true);
    continueActionHolder.setObject(Boolean.FALSE);
  }

  /**
   * Hands the file paths to the "projectChooser" action through the pending pool, because no
   * document matches this project's source locale. The executor starts that pending item, its
   * state is recorded, and this action stops by setting pending and clearing continueActionHolder.
   */
  private void openProjectChooser(final ProgressActionData progressActionData, final MlProject mlProject,
      final String[] filePaths, final AddSourceFilesParameter parameter,
      final ObjectHolder<Boolean> continueActionHolder) {
    final Map<String, Object> dataMap = new HashMap<>();

    dataMap.put("additionalServerData", parameter.getAdditionalServerData()); //$NON-NLS-1$
    dataMap.put("mlProjectId", mlProject.getProjectId()); //$NON-NLS-1$
    dataMap.put("filePaths", filePaths); //$NON-NLS-1$

    final Object pendingParameter = getPendingPoolService().createActionParameter("projectChooser", dataMap); //$NON-NLS-1$
    final String pendingId = getPendingPoolService().addPendingItem(
        new PendingItemHolder("projectChooser", pendingParameter, new NullPreprocessor())); //$NON-NLS-1$
    final WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.ACTION);
    createState(executor);

    progressActionData.getExecutionFlow().setPending(true);
    continueActionHolder.setObject(Boolean.FALSE);
  }

  /**
   * Builds the summary dialog; each failed file contributes its source path and error message, and
   * both counts are always included.
   */
  private void openReport(final List<FileCreationResult> createdXliffFiles, final List<FileCreationResult> badFiles) {
    final Map<String, Object> dialogContent = new HashMap<>();

    if (!badFiles.isEmpty()) {
      final List<Object> badFilesList = new ArrayList<>();
      for (final FileCreationResult fileCreationResult : badFiles) {
        final Map<String, Object> badFileMap = new HashMap<>();
        badFileMap.put(FILE, fileCreationResult.xliffCreatorResult.getSourceFilePath());
        badFileMap.put(ERROR_MESSAGE, fileCreationResult.xliffCreatorResult.getError());
        badFilesList.add(badFileMap);
      }
      dialogContent.put(BAD_FILES, badFilesList);
    }
    dialogContent.put(BAD_FILES_COUNT, badFiles.size());
    dialogContent.put(CREATED_FILE_COUNT, createdXliffFiles.size());

    final InitDialogData reprotDialogData = getInitDialogDataCollector()
        .getInitDialogData(FrequentDialog.ADDED_FILES_REPORT);
    openAndPopulateDialog(reprotDialogData, dialogContent);
  }

  /**
   * Opens the newly created XLIFFs through the "openXliffFile" pending action. It first updates
   * the window title when a window manager is bound. For every valid XLIFF descriptor of every
   * bilingual project whose absolute path is among the created files, it builds one grid item with
   * that XLIFF id and the project's target language code. Afterwards it marks the flow as pending
   * and clears continueActionHolder.
   */
  private void openXliffFiles(final ProgressActionData progressActionData, final MlProject mlProject,
      final List<FileCreationResult> createdXliffFiles, final AddSourceFilesParameter parameter,
      final ObjectHolder<Boolean> continueActionHolder) {

    getWindowManagerServicesHolder().getOptionalService().ifPresent(wm -> wm.updateTitle(mlProject.getProjectName()));

    final Map<String, Object> dataMap = new HashMap<>();

    dataMap.put("additionalServerData", parameter.getAdditionalServerData()); //$NON-NLS-1$
    dataMap.put("mlProjectId", mlProject.getProjectId()); //$NON-NLS-1$

    final List<String> xliffPaths = new ArrayList<>();
    createdXliffFiles.forEach(fileCreationResult -> xliffPaths.add(fileCreationResult.xliffCreatorResult.getXliffFilePath()));

    // Sized to the number of created files and filled in bilingual-project order, not in creation
    // order.
    final GridItem[] grids = new GridItem[createdXliffFiles.size()];
    int i = 0;
    for (final BlProject blProject : mlProject.getBlProjects()) {
      final XliffFilesProjectConfigurationItem xliffItem = blProject
          .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
      for (final XliffDocumentDescriptor xliffDesc : xliffItem.getValidXliffDescs()) {
        // Matching is by absolute XLIFF path, so a descriptor is picked only if its path string
        // equals the path in the creation result.
        if (xliffPaths.contains(xliffDesc.getAbsoluteXliffPath(blProject))) {
          final GridItem singleFileGrid = new GridItem();
          singleFileGrid.setIds(new String[] { xliffDesc.getXliffId() });
          singleFileGrid.setTargetLanguage(blProject.getTargetLanguage().getCode());
          grids[i++] = singleFileGrid;
        }
      }
    }
    dataMap.put(FILES, grids);

    final Object pendingParameter = getPendingPoolService().createActionParameter("openXliffFile", dataMap);
    final String pendingId = getPendingPoolService()
        .addPendingItem(new PendingItemHolder("openXliffFile", pendingParameter, new NullPreprocessor()));
    final WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.ACTION);
    createState(executor);

    progressActionData.getExecutionFlow().setPending(true);
    continueActionHolder.setObject(Boolean.FALSE);
  }

  /**
   * Fills the caller's files list and filePathsHolder. File objects passed in the parameter take
   * precedence, and their absolute paths are derived from them. Otherwise paths come from the
   * parameter or a dialog and are expanded into files. A null or empty result, such as a cancelled
   * dialog, a directory with no files or paths that do not exist, throws.
   */
  private void prepareFileAndPaths(final List<File> files, final ObjectHolder<String[]> filePathsHolder,
      final AddSourceFilesParameter parameter, final boolean onlyTxlfsAllowed) {
    String[] filePaths;
    List<File> filesList;
    if (parameter.getFiles() == null) {
      filePaths = provideFilePaths(parameter, onlyTxlfsAllowed);
      filesList = provideFilesByPaths(filePaths);
    } else {
      filesList = parameter.getFiles();
      filePaths = extractFilePathsFromFiles(filesList);
    }

    if (CollectionUtils.isEmpty(filesList)) {
      throw new ActionServiceException("Files to add are invalid.");
    }

    files.addAll(filesList);
    filePathsHolder.setObject(filePaths);
  }

  /**
   * The result lines up index by index with contentInfos and can hold nulls. readFileInfo can
   * throw ActionServiceException in txlf-only projects, which ends longProcess.
   */
  private List<FileInfo> prepareFileInfos(final List<SourceContentCheckerInfo> contentInfos,
      final boolean onlyTxlfsAllowed) {
    return contentInfos.stream().map(info -> readFileInfo(info, onlyTxlfsAllowed)).toList();
  }

  /**
   * Called only when every file is a txlf. If none of them reports the project's source locale,
   * the project chooser takes over.
   */
  private void processDifferentSourceLocale(final ProgressActionData progressActionData,
      final AddSourceFilesParameter parameter, final MlProject mlProject, final String[] filePaths,
      final List<FileInfo> fileInfos, final ObjectHolder<Boolean> continueActionHolder) {
    final boolean sourceLocalesMatched = matchingSourceLocales(fileInfos, mlProject.getSourceLocale());
    if (!sourceLocalesMatched) {
      openProjectChooser(progressActionData, mlProject, filePaths, parameter, continueActionHolder);
    }
  }

  /**
   * Runs detection → filter/configuration lookup → locale filtering → XLIFF creation. When a file
   * is unsupported or a filter type has several configurations, nothing is created, the returned
   * list is empty, and the holder asks for the define-filter dialog.
   */
  private List<FileCreationResult> processFiles(final List<SourceContentCheckerInfo> contentInfo,
      final MlProject mlProject, final List<FileCreationResult> badFiles,
      final ObjectHolder<Boolean> openDefineFilterDialogHolder, final ProcessMonitor monitor) {

    List<FileCreationResult> xliffFiles = new ArrayList<>();

    if (canProcessFiles(mlProject, contentInfo)) {
      final Map<FileNameString, FileContentData> filesDetectionInfos = provideFilterServiceAndConfiguration(mlProject,
          contentInfo, badFiles);
      final Map<FileNameString, FileContentData> onlySupportedFilesDetectionInfos = filterXliffsWithUnsuportedLocales(
          filesDetectionInfos, badFiles, mlProject);
      xliffFiles = createXliff(onlySupportedFilesDetectionInfos, mlProject, badFiles, monitor);
    } else {
      openDefineFilterDialogHolder.setObject(Boolean.TRUE);
    }
    return xliffFiles;
  }

  /**
   * Creates and analyzes the XLIFFs for one bilingual project. Files already recorded in its XLIFF
   * configuration go through preventCreatingExisting first. Creation uses 50 units of the monitor
   * and analysis uses the rest. Results are sorted into validFiles and badFiles.
   */
  private void processFilesPerBlProject(final BlProject blProject,
      final Map<FileNameString, FileContentData> sourceFilesDetectionInfo, final List<FileCreationResult> badFiles,
      final List<FileCreationResult> validFiles, final boolean copiedSourceFiles,
      final XliffStoringType xliffLocationType, final List<String> copiedSourceFilesPaths,
      final boolean onlyTxlfsAllowed, final ProcessMonitor monitor) {
    final XliffFilesProjectConfigurationItem xliffItem = blProject
        .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

    preventCreatingExisting(xliffItem, badFiles, sourceFilesDetectionInfo);

    try {
      final Map<FileNameString, FileCreationResult> creationResults = createXliffs(blProject,
          sourceFilesDetectionInfo, copiedSourceFiles, xliffLocationType, onlyTxlfsAllowed,
          monitor.getSubMonitor(50d));
      final ArrayList<FileCreationResult> fileCreationResults = new ArrayList<>(creationResults.values());

      analyze(blProject, fileCreationResults, monitor.getSubMonitor());
      processResultMap(creationResults, blProject, xliffItem, badFiles, validFiles);
    } finally {
      // Runs even when creation or analysis throws, so the bad-file handling with the copied
      // source paths always happens for this bilingual project.
      processBadSourceFiles(validFiles, badFiles, copiedSourceFilesPaths);
    }
  }

  /**
   * Finds target locales that appear in the files but have no bilingual project yet; nothing is
   * searched when the parameter skips adding bilingual projects. If any are found, a
   * ProjModifyProjectSequencer is prepared with the file paths, the new locales and the project's
   * current targets. sequencerPrepared is then set, which makes longProcess skip creating files
   * itself.
   */
  private void processMissingTargetLocales(final ProgressActionData data, final AddSourceFilesParameter parameter,
      final MlProject mlProject, final String[] filePaths, final List<FileInfo> fileInfos,
      final ObjectHolder<Boolean> sequencerPrepared) {
    List<Locale> missingTargetLocales = new ArrayList<>();
    if (!parameter.isSkipAddingBlProjects()) {
      missingTargetLocales = provideMissingTargetLocales(mlProject, fileInfos);
    }

    final boolean targetLocalesMatched = missingTargetLocales.isEmpty();
    if (!targetLocalesMatched) {
      final String projectName = mlProject.getProjectName();
      final List<Locale> originalLocales = mlProject.getTargetLocales();
      final boolean openFiles = parameter.isOpenFiles();
      prepareSequence(data, new ProjModifyProjectSequencer(getCommandId(), parameter, projectName, filePaths,
          missingTargetLocales, originalLocales, openFiles));
      sequencerPrepared.setObject(Boolean.TRUE);
    }
  }

  /**
   * Builds the data shown in the define-filter dialog, keyed by each file's absolute path. A
   * supported file gets its detector with the filter type name and primary configuration name; an
   * unsupported one gets an entry with an empty string.
   */
  private FilesContentDetectionData provideFileData(final List<SourceContentCheckerInfo> sourceContentCheckerInfos,
      final FiltersProjectConfigurationItem filterItem) {

    final FilesContentDetectionData filesContentDetectionData = new FilesContentDetectionData();
    for (final SourceContentCheckerInfo sourceContentCheckerInfo : sourceContentCheckerInfos) {
      final SingleFileDetectionData singleFileDetectionData;
      if (sourceContentCheckerInfo.isSupported()) {
        final ContentDetectorInfo<FilterService> contentDetectorInfo = sourceContentCheckerInfo.getFilter();
        final FilterTypeData filterTypeData = filterItem.getFilterTypeData(contentDetectorInfo.getPrettyName());
        singleFileDetectionData = new SingleFileDetectionData(contentDetectorInfo.getContentDetector(),
            filterTypeData.getFilterTypePrettyName(),
            filterTypeData.getPrimaryConfiguration().getFilterConfigurationPrettyName());
      } else {
        singleFileDetectionData = new SingleFileDetectionData("");
      }
      filesContentDetectionData.addFilesContentDetectionData(
          new FileNameString(sourceContentCheckerInfo.getFile().getAbsolutePath()), singleFileDetectionData);
    }

    return filesContentDetectionData;
  }

  /**
   * An empty or null filePaths opens the dialog. A single entry is split on ";", so "a;b" gives
   * [a, b] and "a" gives [a]. Two or more entries are used as given, without splitting.
   */
  private String[] provideFilePaths(final AddSourceFilesParameter parameter, final boolean onlyTxlfsAllowed) {
    String[] filePaths = parameter.getFilePaths();
    if (ArrayUtils.isEmpty(filePaths)) {
      filePaths = selectFiles(parameter, onlyTxlfsAllowed);
    } else if (filePaths.length == 1) {
      filePaths = filePaths[0].split(SPLITTER);
    }
    return filePaths;
  }

  /**
   * Turns paths into files and returns null for null paths. A directory adds only the files
   * directly inside it (not recursive, no extension filter). Paths that do not exist are logged
   * and skipped, so the list can end up empty.
   */
  private List<File> provideFilesByPaths(final String[] filePaths) {
    List<File> files;
    if (filePaths == null) {
      files = null;
    } else {
      files = new ArrayList<>();
      for (final String path : filePaths) {
        final File file = new File(path);
        if (file.isDirectory()) {
          files.addAll(org.apache.commons.io.FileUtils.listFiles(file, null, false));
        } else if (file.exists()) {
          files.add(file);
        } else {
          LOG.error("File does not exist {}", path); //$NON-NLS-1$
        }
      }
    }
    return files;
  }

  /**
   * Routes each detected file to the bilingual project for its target locale. A file whose target
   * locale has no bilingual project is dropped. A file without FileInfo goes to every project. A
   * file whose filter throws is logged and dropped.
   */
  private Map<BlProject, Map<FileNameString, FileContentData>> provideFilesPerProject(final MlProject mlProject,
      final Map<FileNameString, FileContentData> filesDetectionInfos) {
    final List<BlProject> blProjects = mlProject.getBlProjects();
    final Map<BlProject, Map<FileNameString, FileContentData>> filesDataPerProject = initializeFilesPerProjectMap(
        blProjects);
    for (final Entry<FileNameString, FileContentData> fileDetection : filesDetectionInfos.entrySet()) {
      final FileContentData contentData = fileDetection.getValue();
      final File sourceFile = new File(fileDetection.getKey().toString());
      try {
        final FileInfo fileInfo = contentData.getFilterService().getFileInfo(sourceFile);
        if (fileInfo != null) {
          final BlProject blProject = mlProject.getBlProject(fileInfo.getTargetLocale());
          if (blProject != null) {
            filesDataPerProject.get(blProject).put(fileDetection.getKey(), contentData);
          }
        } else {
          addFileForEachBlProject(filesDataPerProject, fileDetection);
        }
      } catch (final FilterServiceException e) {
        LOG.error(e.getMessage(), e);
      }
    }
    return filesDataPerProject;
  }

  /**
   * Collects distinct target locales for which a bilingual project could be added; null infos add
   * nothing.
   */
  private List<Locale> provideMissingTargetLocales(final MlProject mlProject, final List<FileInfo> fileInfos) {
    final List<Locale> missingLocales = new ArrayList<>();
    for (final FileInfo info : fileInfos) {
      checkForLocalesSupportedForAdding(mlProject, missingLocales, info);
    }
    return missingLocales;
  }

  /**
   * Detection uses 20 units of the given monitor. XLIFF files are not skipped, and file size and
   * modification date are collected with each result.
   */
  private SourceContentCheckerConfig provideSourceContentCheckerConfig(
      final FiltersProjectConfigurationItem filterItem, final ProcessMonitor monitor) {
    final SourceContentCheckerConfig checkerConfig = new SourceContentCheckerConfig(monitor.getSubMonitor(20d),
        filterItem);
    checkerConfig.setSkipXliff(false);
    checkerConfig.setPickFileSize(true);
    checkerConfig.setPickDateModified(true);
    return checkerConfig;
  }

  /**
   * Runs content detection over all files; a checker failure is rethrown as ActionServiceException
   * with the cause kept.
   */
  private List<SourceContentCheckerInfo> provideSourceContentDetection(final List<File> files,
      final FiltersProjectConfigurationItem filterItem, final ProcessMonitor monitor) throws ActionServiceException {
    final SourceContentCheckerConfig checkerConfig = provideSourceContentCheckerConfig(filterItem, monitor);

    try {
      return getSourceContentChecker().checkContent(checkerConfig,
          files);
    } catch (final SourceContentCheckerException e) {
      throw new ActionServiceException(e.getMessage(), e, true);
    }
  }

  /**
   * Returns the filter's FileInfo or null. Null comes back when there is no detector info, no
   * detector, or the filter throws FilterServiceException, which is only logged. In txlf-only
   * projects a detector that is not the XLIFF filter, including a null one, throws
   * ActionServiceException instead, because only FilterServiceException is caught.
   */
  private FileInfo readFileInfo(final SourceContentCheckerInfo checkerInfo, final boolean onlyTxlfsAllowed) {
    final File sourceFile = checkerInfo.getFile();
    final ContentDetectorInfo<FilterService> contentDetectorInfo = checkerInfo.getFilter();
    FileInfo fileInfo = null;
    try {
      if (contentDetectorInfo != null) {
        final FilterService contentDetector = contentDetectorInfo.getContentDetector();
        if (onlyTxlfsAllowed && !(contentDetector instanceof XliffFilterServiceImpl)) {
          throw new ActionServiceException("Can't read file as xliff!"); //$NON-NLS-1$
        }

        if (contentDetector != null) {
          fileInfo = contentDetector.getFileInfo(sourceFile);
        }
      }
    } catch (final FilterServiceException e) {
      LOG.error(e.getMessage(), e);
    }
    return fileInfo;
  }

  /**
   * Marks the project grid for a file refresh, recomputes translation statistics for the whole
   * multilingual project, pushes the four word counts to the status bar, and records the state of
   * both elements.
   */
  private void refreshProjectGridAndStatus(final MlProject mlProject) {
    final ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
    projectGrid.setProjectFilesRefreshNeeded(true);

    final ProjectViewStatusBar statusBar = getWuiElementHolder()
        .getElement(ProjectViewStatusBar.class);

    final TranslationStatistics countTranslationStatistics = getTranslationStatisticsService()
        .calculateTranslationStatistcs(mlProject);
    statusBar.setTotalWordsCount(countTranslationStatistics.getTotalWordsCount());
    statusBar.setTranslatedWordsCount(countTranslationStatistics.getTranslatedWordsCount());
    statusBar.setReviewedWordsCount(countTranslationStatistics.getReviewedWordsCount());
    statusBar.setSignedOffWordsCount(countTranslationStatistics.getSignedOffWordsCount());

    createStates(new WuiElement[] { projectGrid, statusBar });
  }

  /**
   * Stores a folder, not a file: for a file path its parent is saved, e.g. /docs/a.docx stores
   * /docs, while a directory path is stored as is.
   */
  private void saveSelectedFilePath(String path, final UpdatableConfigurationItemHolder itemHolder,
      final ProjectPathsConfigurationItem projectPathsConfigurationItem) {
    final File file = new File(path);
    if (!file.isDirectory()) {
      path = file.getParent();
    }
    projectPathsConfigurationItem.setSourceFilePath(path);
    itemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
  }

  /**
   * Chooses between a directory dialog and a file dialog and returns the selected paths, or null
   * or an empty array when the user cancels.
   */
  private String[] selectFiles(final AddSourceFilesParameter parameter, final boolean onlyTxlfsAllowed) {
    final UpdatableConfigurationItemHolder updatableConfigurationItemHolder = getProjectManager()
        .getCurrentApplicationConfigurationItemHolder();

    final ProjectPathsConfigurationItem projectPathsConfigurationItem = updatableConfigurationItemHolder
        .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

    String[] filePaths;
    if (parameter.isAddDirectory()) {
      filePaths = getDirUsingDialog(updatableConfigurationItemHolder, projectPathsConfigurationItem);
    } else {
      List<String> supportedExtensions;
      List<String> supportedExtensionsPrettyNames;
      if (onlyTxlfsAllowed) {
        // Txlf-only projects offer just the txlf extension with its display name.
        supportedExtensions = Arrays.asList("txlf"); //$NON-NLS-1$
        supportedExtensionsPrettyNames = Arrays.asList("WF TXLF Document (*.txlf)"); //$NON-NLS-1$
      } else {
        // Keys of this map are display names and values are extensions; both lists are copied from
        // the same map, so they stay aligned by iteration order.
        final Map<String, String> supportedExtensionsPrettyNamesMap = getFilterManager().getPrettyNameExtensionPairs();
        supportedExtensions = new ArrayList<>(supportedExtensionsPrettyNamesMap.values());
        supportedExtensionsPrettyNames = new ArrayList<>(supportedExtensionsPrettyNamesMap.keySet());
      }
      // supportAllExtensions follows onlyTxlfsAllowed, exactly as passed here.
      filePaths = getFileNameUsingDialog(supportedExtensions, supportedExtensionsPrettyNames,
          updatableConfigurationItemHolder, projectPathsConfigurationItem, onlyTxlfsAllowed);
    }
    return filePaths;
  }

  private synchronized void setNativeDialog(final NativeFileDialogService nativeDialog) {
    _nativeDialog = nativeDialog;
  }

  private synchronized void setProjectManipulatorService(
      final ProjectManipulatorService projectManipulatorService) {
    _projectManipulatorService = projectManipulatorService;
  }

  private synchronized void setSourceContentChecker(final SourceContentChecker sourceContentChecker) {
    _sourceContentChecker = sourceContentChecker;
  }

  private synchronized void setWindowManagerServicesHolder(
      final WindowManagerServicesHolder windowManagerServicesHolder) {
    _windowManagerServicesHolder = windowManagerServicesHolder;
  }

  private synchronized void setXliffFileValidationService(final XliffFileValidationService xliffFileValidationService) {
    _xliffFileValidationService = xliffFileValidationService;
  }

  /**
   * A file that was not copied has no entry in copiedFiles and is left out.
   */
  private void updateFileDetectionInfo(final MlProject mlProject,
      final Map<FileNameString, FileNameString> copiedFiles,
      final Entry<FileNameString, FileContentData> preCopiedDetectionInfo,
      final Map<FileNameString, FileContentData> postCopiedFilesDectionInfo) {
    // The key is the original path; copiedFiles maps it to the copy's path.
    final FileNameString sourceFile = preCopiedDetectionInfo.getKey();
    final FileContentData contentData = preCopiedDetectionInfo.getValue();
    final FileNameString copiedFile = copiedFiles.get(sourceFile);
    if (copiedFile == null) {
      return;
    }

    // For a txlf the original document is opened to read its target locale, and the copy is kept
    // only if a bilingual project exists for that locale.
    if (contentData.getFilterService() instanceof XliffFilterServiceImpl) {
      final XliffDocument doc = new XliffDocument(new File(sourceFile.toString()));
      try {
        if (mlProject.getBlProject(doc.getTargetLocale()) != null) {
          postCopiedFilesDectionInfo.put(copiedFile, contentData);
        }
      } finally {
        // Releases the document even when the locale lookup throws.
        doc.dispose(true);
      }
    } else {
      // Files handled by other filters are kept for every copied path.
      postCopiedFilesDectionInfo.put(copiedFile, contentData);
    }
  }

  /**
   * Rejects a configuration whose command id is not "addSourceFiles" before the id is saved.
   */
  protected void activate(final Map<String, Object> map) {
    validateCommandId("addSourceFiles", map); //$NON-NLS-1$
    saveCommandId(map);
  }

  /**
   * Binding hook for the native file dialog; replaces any earlier reference.
   */
  protected void addNativeFileDialogService(final NativeFileDialogService service) {
    setNativeDialog(service);
  }

  protected void addProjectManipulatorService(final ProjectManipulatorService service) {
    setProjectManipulatorService(service);
  }

  protected void addSourceContentChecker(final SourceContentChecker sourceContentChecker) {
    setSourceContentChecker(sourceContentChecker);
  }

  protected void addWindowManagerServicesHolder(final WindowManagerServicesHolder windowManagerServicesHolder) {
    setWindowManagerServicesHolder(windowManagerServicesHolder);
  }

  protected void addXliffFileValidationService(final XliffFileValidationService service) {
    setXliffFileValidationService(service);
  }

  /**
   * Outside a desktop context an empty filePaths is rejected up front. On desktop an empty list is
   * allowed, and provideFilePaths then opens a native dialog.
   */
  @Override
  protected void checkParameter(final AbstractProjectActionParameter parameter) throws ActionServiceException {
    final AddSourceFilesParameter param = (AddSourceFilesParameter) parameter;
    final String[] filePaths = param.getFilePaths();
    if (!ContextHolder.getContext().isDesktop() && ArrayUtils.isEmpty(filePaths)) {
      throw new ActionServiceException("Empty filePaths parameter"); //$NON-NLS-1$
    }
  }

  @Override
  protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {
    final AddSourceFilesParameter parameter = (AddSourceFilesParameter) progressActionData.getActionParam();
    // Starts true; any step that opens a dialog or pending action sets it false, and every later
    // step checks it.
    final ObjectHolder<Boolean> continueActionHolder = new ObjectHolder<>(Boolean.TRUE);

    final MlProject mlProject = provideMlProject(parameter.getMlProjectId());

    // Read once and reused for file selection, content reading and the non-txlf check.
    final boolean onlyTxlfsAllowed = areOnlyTxlfsAllowed(mlProject);
    final List<File> files = new ArrayList<>();
    final ObjectHolder<String[]> filePathsHolder = new ObjectHolder<>();

    prepareFileAndPaths(files, filePathsHolder, parameter, onlyTxlfsAllowed);

    // Also validates the txlf files, so an invalid one throws here before any progress is
    // reported.
    final boolean allFilesTxlf = areAllFilesTxlfs(files);

    // The message is thrown only after the files were chosen, so a non-txlf picked through a
    // directory is still caught.
    if (onlyTxlfsAllowed && !allFilesTxlf) {
      throw new ActionServiceException(NON_TXLF_FILE_UNSUPPORTED_BY_PROJECT_VIEWABLE, true);
    }

    final ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
    notifyStart(progressActionData);

    final FiltersProjectConfigurationItem filterItem = mlProject
        .getProjectConfigurationItem(FiltersProjectConfigurationItem.class);

    // Detection gets 10 units of the overall monitor.
    final List<SourceContentCheckerInfo> detectedSourceContentData = provideSourceContentDetection(files, filterItem,
        monitor.getSubMonitor(10d));

    final List<FileInfo> fileInfos = prepareFileInfos(detectedSourceContentData, onlyTxlfsAllowed);

    // The source-locale check runs only for all-txlf selections; other formats go straight on even
    // when no file reports a source locale.
    if (allFilesTxlf) {
      processDifferentSourceLocale(progressActionData, parameter, mlProject, filePathsHolder.getObject(), fileInfos,
          continueActionHolder);
    }

    // Set by processMissingTargetLocales when a sequencer will add bilingual projects; in that
    // case no XLIFF is created here.
    final ObjectHolder<Boolean> sequencerPrepared = new ObjectHolder<>(Boolean.FALSE);

    if (continueActionHolder.getObject()) {
      processMissingTargetLocales(progressActionData, parameter, mlProject, filePathsHolder.getObject(), fileInfos,
          sequencerPrepared);
    }

    // Without a sequencer the action creates files itself; otherwise it ends here, leaving the
    // flow to the sequencer.
    if (!sequencerPrepared.getObject()) {
      final List<FileCreationResult> badFiles = new ArrayList<>();

      final ObjectHolder<Boolean> openDefineFilterDialogHolder = new ObjectHolder<>(Boolean.FALSE);

      List<FileCreationResult> xliffFiles = new ArrayList<>();
      if (continueActionHolder.getObject()) {
        // Skipped when the project chooser was opened, leaving xliffFiles empty.
        xliffFiles = processFiles(detectedSourceContentData, mlProject, badFiles, openDefineFilterDialogHolder,
            monitor.getSubMonitor());
      }
      // Finished before any dialog is opened, so progress ends even when the flow turns pending.
      monitor.finished();

      // Opening this dialog clears continueActionHolder, so the updates, file opening and report
      // below are skipped.
      if (continueActionHolder.getObject() && openDefineFilterDialogHolder.getObject()) {
        openDefineFiltersDialog(progressActionData, mlProject, detectedSourceContentData, filterItem,
            continueActionHolder);
      }

      if (continueActionHolder.getObject()) {
        // Runs even when no XLIFF was created, followed by a grid and status refresh.
        updateSourceItem(mlProject, xliffFiles);
        refreshProjectGridAndStatus(mlProject);
      }

      // Opens only when something was created and the parameter asks for it; this clears
      // continueActionHolder, so the report is then not shown.
      if (continueActionHolder.getObject() && !xliffFiles.isEmpty() && parameter.isOpenFiles()) {
        openXliffFiles(progressActionData, mlProject, xliffFiles, parameter, continueActionHolder);
      }
      if (continueActionHolder.getObject()) {
        openReport(xliffFiles, badFiles);
      }
    }
  }

  /**
   * Always uses the primary configuration of the detected filter type and ignores
   * suggestedFilterSymbolicName; the filter id is left null.
   */
  @Override
  protected FilterData provideFilterData(final FiltersProjectConfigurationItem filtersItem,
      final ContentDetectorInfo<FilterService> contentDetectorInfo, final String suggestedFilterSymbolicName) {
    final String filterTypeName = contentDetectorInfo.getPrettyName();
    final String filterSymbolicName = filtersItem.getPrimaryFilterConfigurationName(filterTypeName);
    final Long filterId = null;
    return new FilterData(filterTypeName, filterId, filterSymbolicName);
  }

  /**
   * Clears the reference only if the service being removed is the one still bound, so removing an
   * older instance leaves a newer binding intact.
   */
  protected void removeNativeFileDialogService(final NativeFileDialogService service) {
    if (service.equals(getNativeDialog())) {
      setNativeDialog(null);
    }
  }

  protected void removeProjectManipulatorService(final ProjectManipulatorService projectManipulatorService) {
    if (projectManipulatorService.equals(getProjectManipulatorService())) {
      setProjectManipulatorService(null);
    }
  }

  protected void removeSourceContentChecker(final SourceContentChecker sourceContentChecker) {
    if (sourceContentChecker.equals(getSourceContentChecker())) {
      setSourceContentChecker(null);
    }
  }

  protected void removeWindowManagerServicesHolder(final WindowManagerServicesHolder windowManagerServicesHolder) {
    // Compares in the other direction from the other remove methods: equals is called on the bound
    // holder rather than on the argument.
    if (getWindowManagerServicesHolder().equals(windowManagerServicesHolder)) {
      setWindowManagerServicesHolder(null);
    }
  }

  protected void removeXliffFileValidationService(final XliffFileValidationService service) {
    if (service.equals(getXliffFileValidationService())) {
      setXliffFileValidationService(null);
    }
  }
}
