/*
 * Adds source files to a project being created: it gathers candidate files from the parameter
 * paths or, when none are given, from a native file or directory dialog, and sends the ones not
 * yet added through content detection. Locale pairs read from bilingual files feed
 * ProjectLocalesProvider, whose suggested project locales decide whether each bilingual file is
 * supported. Every resulting descriptor is stored as temporary data in PcRegistryService and read
 * back by its new id. longProcess drives this path, shows an info message listing any duplicates,
 * and then pushes the files and locales into the project creation dialog. The filter manager,
 * dialog, registry and content checker services are set and cleared through the add and remove
 * methods and read through getters.
 */
package org.brarimex.editor.project.desktop.creation.source.files;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.impl.BilingualSourceFileDescriptor;
import org.brarimex.editor.project.desktop.creation.impl.SourceFileDescriptor;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.ProjectLocalesData;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.services.SourceContentChecker;
import org.brarimex.editor.xliff.services.SourceContentCheckerConfig;
import org.brarimex.editor.xliff.services.SourceContentCheckerException;
import org.brarimex.editor.xliff.services.SourceContentCheckerInfo;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FileInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* @formatter:off
 * Sets project locale based on specified files.
 * Bilingual source files whose locales don't match project locales
 * are marked as unsupported.
 * 
 * If params <tt>filePaths</tt> is missing
 * in case when the application is desktop one
 * {@link NativeFileDialogService} is used
 * to display dialog with a file selection.
 * @formatter:on
 **/
public class PcAddSourceFileAction extends AbstractWuiAction {

    /**
     * Carries the outcome of addSourceFiles to prepareDialogDataBuilder: the registered
     * descriptors keyed by registry id, and the locales the project should use given those files.
     */
    private static class SourceFilesAddingResult {
        /**
         * Keyed by the ids returned from PcRegistryService.addSourceFileTempData;
         * populateSourceFileDescriptorsPerId builds it as a LinkedHashMap, so iteration follows
         * the order in which the files were registered.
         */
        private final Map<String, SourceFileDescriptor> _addedSourceFiles;

        /**
         * Locales arrived from specified files.
         */
        private final ProjectLocalesData _localesAccordingToAddedFiles;

        private SourceFilesAddingResult(Map<String, SourceFileDescriptor> addedSourceFiles, ProjectLocalesData localesAccordingToAddedFiles) {
            _addedSourceFiles = addedSourceFiles;
            _localesAccordingToAddedFiles = localesAccordingToAddedFiles;
        }

        /**
         * Specified file id associated with added source file
         */
        private Map<String, SourceFileDescriptor> getAddedSourceFiles() {
            return _addedSourceFiles;
        }

        private ProjectLocalesData getLocalesAccordingToAddedFiles() {
            return _localesAccordingToAddedFiles;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(PcAddSourceFileAction.class);

    /**
     * Separates several paths packed into one filePaths entry; provideFilePaths splits only when
     * exactly one entry is given.
     */
    private static final String SOURCE_FILE_PATHS_SPLITTER = ";";

    /**
     * Title shown on the progress monitor and on the duplicate-files message; this constant and
     * the ones ending in VIEWABLE are read through Messages.getString by key, while the other
     * messages are plain strings.
     */
    protected static final String ADDING_SOURCE_FILES_TITLE = Messages.getString("PcAddSourceFileAction.3"); //$NON-NLS-1$

    protected static final String ALREADY_ADDED_FILES_MISSING = "Already added file ids should not be null";

    protected static final String ALREADY_ADDED_FILES_VIEWABLE = Messages.getString("PcAddSourceFileAction.2"); //$NON-NLS-1$

    /**
     * The format arguments are the configuration pretty name and then the filter type pretty name
     * twice; provideSupportedSourceFileDescriptor passes the last configuration name it tried.
     */
    protected static final String DETECTED_FILTER_IS_NOT_IN_REGISTRY = "Configuration \"%s\" for filter \"%s\" doesn't exist or filter itself \"%s\" doesn't doesn't exist in project creation registry.";

    protected static final String ERROR_DURING_FILE_CHECKING_VIEWABLE = Messages.getString("PcAddSourceFileAction.0"); //$NON-NLS-1$

    protected static final String FILE_DOES_NOT_EXIST = "File does not exist ";

    /**
     * Valid parameter checking stuff
     */
    protected static final String FILE_PATHS_MISSING = "filePaths should be specified";

    /**
     * Formatted with four values: the file's source and target codes, the project source code, and
     * the target list's toString.
     */
    protected static final String LOCALES_DOES_NOT_MATCH_VIEWABLE = Messages.getString("PcAddSourceFileAction.1"); //$NON-NLS-1$

    /**
     * Receives the already-added file id that the registry could not resolve.
     */
    protected static final String NO_APPROPRIATE_FILE_IN_REGISTRY = "There isn't registrated source file for specified source file id (%s)";

    protected static final String PROJECT_SOURCE_LOCALE_MISSING = "projectSourceLocale should be specified";

    protected static final String PROJECT_TARGET_LOCALES_MISSING = "projectTargetLocales should be specified";

    /**
     * Service references set and cleared by the add and remove methods; each is null until bound
     * and again after its removal.
     */
    private FilterManagerServiceOSGi<FilterService> _filterManagerServiceOSGi;

    private NativeFileDialogService _nativeFileDialogService;

    private PcRegistryService _pcRegistryService;

    /**
     * Created with the action and never replaced; addSourceFiles reaches it only through
     * getProjectLocalesProvider, so a subclass overriding that getter changes which provider
     * suggests locales.
     */
    private final ProjectLocalesProvider _projectLocalesProvider = new ProjectLocalesProvider();

    private SourceContentChecker _sourceContentChecker;

    /**
     * checkParameter and longProcess both cast the action parameter to this class, so the two must
     * stay in step.
     */
    @Override
    public Class<?> getParameterClass() {
        return PcAddSourceFileActionParameter.class;
    }

    public ProjectLocalesProvider getProjectLocalesProvider() {
        return _projectLocalesProvider;
    }

    /**
     * Detects source content and adds selected source file data
     * to registry service.
     */
    private SourceFilesAddingResult addSourceFiles(List<File> files, String[] alreadyAddedFileIds, String projectSourceLocaleCode, String[] projectTargetLocaleCodes, ProcessMonitor monitor) {
        List<String> sourceFileIds;
        ProjectLocalesData projectLocalesData;
        // With no unique files nothing is detected or registered: the id list is empty and the
        // locale data holds nulls, so no locales reach the dialog builder as long as those getters
        // return the nulls.
        if (CollectionUtils.isEmpty(files)) {
            sourceFileIds = new ArrayList<>();
            projectLocalesData = new ProjectLocalesData(null, null);
        } else {
            // The same filter item serves content detection and, later, the lookup of primary
            // filter configuration names.
            FiltersProjectConfigurationItem filterItem = getPcRegistryService().getFilterItem();
            List<SourceContentCheckerInfo> sourceFilesContentInfo = detectSourceFileContent(filterItem, files, monitor);

            // locales declared inside bilingual files
            Map<String, LocalePair> bilingualFileLocalePairs = detectLocalesInBilingualFiles(sourceFilesContentInfo);

            // Codes are turned into Locale objects so they can be compared with the locales read
            // from bilingual files.
            Locale projectSourceLocale = Locale.makeLocale(projectSourceLocaleCode);
            List<Locale> projectTargetLocales = new ArrayList<>();
            for (String projectTargetLocaleCode : projectTargetLocaleCodes) {
                projectTargetLocales.add(Locale.makeLocale(projectTargetLocaleCode));
            }
            // If any file already in the project is bilingual, the provider is told that the
            // project source locale must stay fixed.
            boolean sourceLocaleUnchangable = isBilingualSourceFileAlreadyAdded(alreadyAddedFileIds);
            // The suggested locales, not the requested ones, are what each bilingual file is
            // matched against in provideSourceFileDescriptors and what the dialog finally
            // receives.
            projectLocalesData = getProjectLocalesProvider().suggestProjectLocaleChanges(projectSourceLocale, projectTargetLocales, sourceLocaleUnchangable, bilingualFileLocalePairs.values());
            List<SourceFileDescriptor> sourceFileDescriptors = provideSourceFileDescriptors(filterItem, sourceFilesContentInfo, bilingualFileLocalePairs, projectLocalesData.getSourceLocale(), projectLocalesData.getTargetLocales());

            // populating PcRegistryService
            sourceFileIds = populatePcRegistryData(sourceFileDescriptors);
        }
        // Descriptors are read back from the registry by id instead of reusing the local list, so
        // the result holds what the registry keeps under each id.
        Map<String, SourceFileDescriptor> addedSourceFiles = populateSourceFileDescriptorsPerId(sourceFileIds);

        return new SourceFilesAddingResult(addedSourceFiles, projectLocalesData);
    }

    /**
     * Only files whose detected filter has a content detector are asked for FileInfo; a non-null
     * FileInfo marks the file as bilingual, and its locale pair is stored under the file's
     * absolute path, the same key provideSupportedSourceFileDescriptor looks up.
     */
    private Map<String, LocalePair> detectLocalesInBilingualFiles(List<SourceContentCheckerInfo> sourceFilesContentInfo) {
        List<String> errors = new ArrayList<>();
        // Insertion order follows the checker's result order, which is the order in which the
        // pairs reach suggestProjectLocaleChanges.
        Map<String, LocalePair> bilingualFileLocalePairs = new LinkedHashMap<>();
        for (SourceContentCheckerInfo sourceFileContentInfo : sourceFilesContentInfo) {
            ContentDetectorInfo<FilterService> detectorInfo = sourceFileContentInfo.getFilter();
            if (detectorInfo != null && detectorInfo.getContentDetector() != null) {
                File sourceFile = sourceFileContentInfo.getFile();
                try {
                    FileInfo fileInfo = detectorInfo.getContentDetector().getFileInfo(sourceFile);
                    if (fileInfo != null) {
                        LocalePair localePair = new LocalePair(fileInfo.getSourceLocale(), fileInfo.getTargetLocale());
                        bilingualFileLocalePairs.put(sourceFile.getAbsolutePath(), localePair);
                    }
                } catch (FilterServiceException e) {
                    // A FilterServiceException is only logged; the file stays out of the map and
                    // is later treated as non-bilingual.
                    LOG.error(e.getMessage(), e);
                } catch (RuntimeException e) {
                    // Runtime failures are collected per file name so they are all reported
                    // together; for example, two failing files give one message with two entries
                    // joined by <br/>.
                    errors.add(sourceFile.getName() + ": " + e.getMessage());
                }
            }
        }

        // If any exception during localePairs detection
        if (!errors.isEmpty()) {
            // Throwing here stops addSourceFiles before any descriptor is registered.
            throw new ActionServiceException(StringUtils.join(errors, "<br/>"), true);
        }
        return bilingualFileLocalePairs;
    }

    private List<SourceContentCheckerInfo> detectSourceFileContent(FiltersProjectConfigurationItem filterItem, List<File> files, ProcessMonitor monitor) {
        // XLIFF files are checked rather than skipped, and file size and modification date are
        // collected along with the filter match.
        SourceContentCheckerConfig checkerConfig = new SourceContentCheckerConfig(monitor, filterItem);
        checkerConfig.setSkipXliff(false);
        checkerConfig.setPickFileSize(true);
        checkerConfig.setPickDateModified(true);
        try {
            return getSourceContentChecker().checkContent(checkerConfig, files);
        } catch (SourceContentCheckerException e) {
            LOG.error(e.getMessage(), e);
            // The checker's exception is logged in full, while the action reports only the fixed
            // ERROR_DURING_FILE_CHECKING_VIEWABLE text.
            throw new ActionServiceException(ERROR_DURING_FILE_CHECKING_VIEWABLE, true);
        }
    }

    /**
     * Opens a single-directory chooser that starts at the remembered source files directory; on a
     * non-empty pick it stores the parent of the chosen directory, so choosing /data/src stores
     * /data, and writes the item back through the holder.
     */
    private String[] getDirUsingDialog(UpdatableConfigurationItemHolder itemHolder, ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        ConfigUtils.setInitialDir(config, projectPathsConfigurationItem.getSourceFilesDirPath());
        String[] files = getNativeFileDialogService().open(config);
        // The location is remembered only when exactly one entry comes back; the array is returned
        // unchanged either way.
        if (files != null && files.length == 1) {
            if (StringUtils.isNotEmpty(files[0])) {
                String path = files[0];
                String sourceFileParentDirPath = new File(path).getParent();
                projectPathsConfigurationItem.setSourceFilesDirPath(sourceFileParentDirPath);
                itemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
            }
        }
        return files;
    }

    /**
     * Opens a multi-file chooser that starts at the remembered source file path and offers one
     * entry per pretty name and extension pair from the filter manager.
     */
    private String[] getFileNameUsingDialog(UpdatableConfigurationItemHolder itemHolder, ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);
        ConfigUtils.setInitialFilepath(config, projectPathsConfigurationItem.getSourceFilePath());
        // add supported types to dialog, include "All supported formats"
        Map<String, String> prettyNamesExtensionPairs = getFilterManagerServiceOSGi().getPrettyNameExtensionPairs();
        // Both lists come from views of the same map, which iterate in the same order, so index i
        // of each list belongs to the same pair.
        List<String> supportedExtensions = new ArrayList<>(prettyNamesExtensionPairs.values());
        List<String> preetyNames = new ArrayList<>(prettyNamesExtensionPairs.keySet());
        boolean groupSupportedExtensions = true;
        boolean includeAllExtensions = true;
        ConfigUtils.setSupportedExtensions(config, supportedExtensions, preetyNames, groupSupportedExtensions, includeAllExtensions);
        String[] files = getNativeFileDialogService().open(config);
        if (files != null && files.length > 0) {
            if (StringUtils.isNotEmpty(files[0])) {
                String path = files[0];
                File file = new File(path);
                // Only the first selection is remembered: a directory is stored as it is and a
                // file as its parent, so /data/a.txt stores /data.
                projectPathsConfigurationItem.setSourceFilePath(file.isDirectory() ? path : file.getParent());
                itemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
            }
        }
        return files;
    }

    /**
     * This accessor and the other synchronized getters and setters share the instance lock, so a
     * service swapped in or out is visible to other threads.
     */
    private synchronized FilterManagerServiceOSGi<FilterService> getFilterManagerServiceOSGi() {
        return _filterManagerServiceOSGi;
    }

    private synchronized NativeFileDialogService getNativeFileDialogService() {
        return _nativeFileDialogService;
    }

    private PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    /**
     * The project manager is fetched from the current context on each call instead of being bound
     * like the services.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized SourceContentChecker getSourceContentChecker() {
        return _sourceContentChecker;
    }

    /**
     * Returns true as soon as one already-added id resolves to a BilingualSourceFileDescriptor,
     * and false for an empty array; an id unknown to the registry that is met before such a match
     * throws IllegalStateException.
     */
    private boolean isBilingualSourceFileAlreadyAdded(String[] alreadyAddedFileIds) {
        boolean bilingualSourceFileExists = false;
        for (String alreadyAddedFileId : alreadyAddedFileIds) {
            SourceFileDescriptor sourceFileDescriptor = getPcRegistryService().getSourceFileDescriptor(alreadyAddedFileId);
            if (sourceFileDescriptor == null) {
                throw new IllegalStateException(String.format(NO_APPROPRIATE_FILE_IN_REGISTRY, alreadyAddedFileId));
            }
            bilingualSourceFileExists = sourceFileDescriptor instanceof BilingualSourceFileDescriptor;
            if (bilingualSourceFileExists) {
                break;
            }
        }
        return bilingualSourceFileExists;
    }

    /**
     * Registers each descriptor as temporary data and keeps the returned ids in the same order,
     * which populateSourceFileDescriptorsPerId then follows.
     */
    private List<String> populatePcRegistryData(List<SourceFileDescriptor> sourceFileDescriptors) {
        List<String> sourceFileIds = new ArrayList<>();
        for (SourceFileDescriptor sourceFileDescriptor : sourceFileDescriptors) {
            String sourceFileId = getPcRegistryService().addSourceFileTempData(sourceFileDescriptor);
            sourceFileIds.add(sourceFileId);
        }
        return sourceFileIds;
    }

    private Map<String, SourceFileDescriptor> populateSourceFileDescriptorsPerId(List<String> sourceFileIds) {
        Map<String, SourceFileDescriptor> sourceFileDescriptors = new LinkedHashMap<>();
        for (String sourceFileId : sourceFileIds) {
            SourceFileDescriptor sourceFileDescriptor = getPcRegistryService().getSourceFileDescriptor(sourceFileId);
            sourceFileDescriptors.put(sourceFileId, sourceFileDescriptor);
        }
        return sourceFileDescriptors;
    }

    /**
     * Fills both output lists in place: a candidate goes to duplicatedFilePaths when some
     * already-added id resolves to a descriptor with the same absolute path, and to uniqueFiles
     * otherwise. Candidates are compared only with already-added files, not with each other, and
     * each candidate repeats the registry lookups, so n candidates and m ids cost up to n*m
     * lookups.
     */
    private void populateUniqueAndDuplicatedFiles(List<File> addingFileCandidates, String[] alreadyAddedFileIds, List<File> uniqueFiles, List<String> duplicatedFilePaths) {
        for (File addingFileCandidate : addingFileCandidates) {
            boolean uniqueFile = true;
            String absolutePath = addingFileCandidate.getAbsolutePath();
            for (String alreadyAddedFileId : alreadyAddedFileIds) {
                SourceFileDescriptor sourceFileDescriptor = getPcRegistryService().getSourceFileDescriptor(alreadyAddedFileId);
                if (sourceFileDescriptor == null) {
                    throw new IllegalStateException(String.format(NO_APPROPRIATE_FILE_IN_REGISTRY, alreadyAddedFileId));
                }
                String alreadyAddedFilePath = sourceFileDescriptor.getFilePath();
                // Both sides are made absolute, so a stored relative path such as src/a.txt still
                // matches a candidate resolved against the working directory.
                if (absolutePath.equals(new File(alreadyAddedFilePath).getAbsolutePath())) {
                    uniqueFile = false;
                    break;
                }
            }

            if (uniqueFile) {
                uniqueFiles.add(addingFileCandidate);
            } else {
                duplicatedFilePaths.add(absolutePath);
            }
        }
    }

    /**
     * Files are always set; source and target locales are set only when the suggestion holds them,
     * so null values are never passed to the builder.
     */
    private PcDialogDataBuilder prepareDialogDataBuilder(SourceFilesAddingResult sourceFilesAddingResult) {
        PcDialogDataBuilder pcDialogDataBuilder = new PcDialogDataBuilder().setSourceFiles(sourceFilesAddingResult.getAddedSourceFiles());

        ProjectLocalesData projectLocalesData = sourceFilesAddingResult.getLocalesAccordingToAddedFiles();

        Locale sourceLocale = projectLocalesData.getSourceLocale();
        if (sourceLocale != null) {
            pcDialogDataBuilder.setSourceLocale(projectLocalesData.getSourceLocale());
        }

        List<Locale> projectTargetLocales = projectLocalesData.getTargetLocales();
        if (projectTargetLocales != null) {
            pcDialogDataBuilder.setTargetLocales(projectLocalesData.getTargetLocales());
        }

        return pcDialogDataBuilder;
    }

    /**
     * Joins the paths with commas into the single format argument; for example, /a and /b give
     * "/a, /b".
     */
    private String prepareFileDuplicationsMessage(List<String> fileDuplications) {
        return String.format(ALREADY_ADDED_FILES_VIEWABLE, String.join(", ", fileDuplications));
    }

    /**
     * A bilingual file is supported only when its source equals the project source and its target
     * is one of the project targets. Example: a project en-US with targets de-DE and fr-FR and a
     * file en-US to it-IT: the source matches but the target doesn't, so the descriptor is
     * unsupported and carries the formatted message. The file's own locales are kept in the
     * descriptor either way.
     */
    private BilingualSourceFileDescriptor provideBilingualSourceFileDescriptor(String filePath, String filterId, Locale projectSourceLocale, List<Locale> projectTargetLocales, LocalePair localePair) {
        Locale sourceLocale = localePair.getSourceLocale();
        Locale targetLocale = localePair.getTargetLocale();
        boolean sourceLocaleMatched = projectSourceLocale.equals(sourceLocale);
        boolean targetLocaleMatched = projectTargetLocales.contains(targetLocale);

        String errorMessage = null;
        boolean supported = true;
        if (!sourceLocaleMatched || !targetLocaleMatched) {
            errorMessage = String.format(LOCALES_DOES_NOT_MATCH_VIEWABLE, LocaleUtils.getCodeSafely(sourceLocale), LocaleUtils.getCodeSafely(targetLocale), LocaleUtils.getCodeSafely(projectSourceLocale), projectTargetLocales.toString());
            supported = false;
        }
        return new BilingualSourceFileDescriptor(filePath, filterId, supported, errorMessage, sourceLocale, targetLocale);
    }

    /**
     * Turns the parameter paths, or a dialog selection when none are given, into existing files. A
     * directory contributes only its direct files, since listFiles runs with no extension filter
     * and without recursion, and a missing path is logged and dropped. Returns null only when the
     * dialog is cancelled, and an empty list when nothing usable remains; longProcess stops in
     * both cases.
     */
    private List<File> provideFilePaths(String[] filePaths, boolean addDirectory) {
        List<File> files = new ArrayList<>();
        if (filePaths == null || filePaths.length == 0) {
            // The remembered dialog locations live in the application configuration item, and the
            // dialog methods write the new location back through this same holder.
            UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
            ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
            if (addDirectory) {
                filePaths = getDirUsingDialog(currentApplicationItemHolder, projectPathsConfigurationItem);
            } else {
                filePaths = getFileNameUsingDialog(currentApplicationItemHolder, projectPathsConfigurationItem);
            }
            if (filePaths == null) {
                return null; // dialog canceled
            }
        } else if (filePaths.length == 1) {
            // Only a lone entry is split, so {"a.txt;b.txt"} becomes {"a.txt", "b.txt"}; dialog
            // results never reach this split.
            filePaths = filePaths[0].split(SOURCE_FILE_PATHS_SPLITTER);
        }
        for (String path : filePaths) {
            File file = new File(path);
            if (file.isDirectory()) {
                @SuppressWarnings("unchecked")
                List<File> subFiles = (List<File>) FileUtils.listFiles(file, null, false);
                files.addAll(subFiles);
            } else if (!file.exists()) {
                LOG.error(FILE_DOES_NOT_EXIST + "{}", path);
            } else {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Called when location selected and filter detected
     * but bilingual locales was not detected
     */
    private SourceFileDescriptor provideNoBilingualSourceFileDescriptor(String filePath, String filterId) {
        // No locale check applies here, so the file is always supported and has no message.
        String errorMessage = null;
        boolean supported = true;
        return new SourceFileDescriptor(filePath, filterId, supported, errorMessage);
    }

    /**
     * Chooses by the checker's verdict: supported files get a filter id and possibly a locale
     * check, while unsupported ones keep the checker's error message and get no filter id.
     */
    private SourceFileDescriptor provideSourceFileDescriptor(SourceContentCheckerInfo sourceFileContentInfo, FiltersProjectConfigurationItem filterItem, Map<String, LocalePair> bilingualFileLocalePairs, Locale projectSourceLocale, List<Locale> projectTargetLocales) {
        SourceFileDescriptor sourceFileDescriptor;
        if (sourceFileContentInfo.isSupported()) {
            sourceFileDescriptor = provideSupportedSourceFileDescriptor(sourceFileContentInfo, filterItem, bilingualFileLocalePairs, projectSourceLocale, projectTargetLocales);
        } else {
            sourceFileDescriptor = provideUnsupportedSourceFileDescriptor(sourceFileContentInfo);
        }
        return sourceFileDescriptor;
    }

    /**
     * Produces one descriptor per checker result, in the checker's order.
     */
    private List<SourceFileDescriptor> provideSourceFileDescriptors(FiltersProjectConfigurationItem filterItem, List<SourceContentCheckerInfo> sourceFilesContentInfo, Map<String, LocalePair> bilingualFileLocalePairs, Locale projectSourceLocale, List<Locale> projectTargetLocales) {
        List<SourceFileDescriptor> sourceFileDescriptors = new ArrayList<>();
        for (SourceContentCheckerInfo sourceFileContentInfo : sourceFilesContentInfo) {
            SourceFileDescriptor sourceFileDescriptor = provideSourceFileDescriptor(sourceFileContentInfo, filterItem, bilingualFileLocalePairs, projectSourceLocale, projectTargetLocales);
            sourceFileDescriptors.add(sourceFileDescriptor);
        }
        return sourceFileDescriptors;
    }

    /**
     * Resolves the registry filter id in two tries: first with the filter item's primary
     * configuration name for the detected type, then with the configuration name the content
     * checker produced. If both miss, the IllegalStateException ends the whole action.
     */
    private SourceFileDescriptor provideSupportedSourceFileDescriptor(SourceContentCheckerInfo sourceFileContentInfo, FiltersProjectConfigurationItem filterItem, Map<String, LocalePair> bilingualFileLocalePairs, Locale projectSourceLocale, List<Locale> projectTargetLocales) {
        String filterTypePrettyName = sourceFileContentInfo.getFilterTypePrettyName();
        String filterConfigurationPrettyName = filterItem.getPrimaryFilterConfigurationName(filterTypePrettyName);
        String filterId = getPcRegistryService().getFilterId(filterTypePrettyName, filterConfigurationPrettyName);
        if (filterId == null) {
            // try to use pretty name generated in Source content checker service
            filterConfigurationPrettyName = sourceFileContentInfo.getFilterConfigurationPrettyName();
            filterId = getPcRegistryService().getFilterId(filterTypePrettyName, filterConfigurationPrettyName);
        }
        if (filterId == null) {
            // filter was not found in the registry
            throw new IllegalStateException(String.format(DETECTED_FILTER_IS_NOT_IN_REGISTRY, filterConfigurationPrettyName, filterTypePrettyName, filterTypePrettyName));
        }
        String filePath = sourceFileContentInfo.getFile().getAbsolutePath();

        SourceFileDescriptor sourceFileDescriptor;

        LocalePair localePair = bilingualFileLocalePairs.get(filePath);
        if (localePair == null) {
            // it's not a bilingual file
            sourceFileDescriptor = provideNoBilingualSourceFileDescriptor(filePath, filterId);
        } else {
            sourceFileDescriptor = provideBilingualSourceFileDescriptor(filePath, filterId, projectSourceLocale, projectTargetLocales, localePair);
        }
        return sourceFileDescriptor;
    }

    /**
     * The checker's error message travels with the descriptor; the filter id stays null and the
     * file is marked unsupported.
     */
    private SourceFileDescriptor provideUnsupportedSourceFileDescriptor(SourceContentCheckerInfo sourceFileContentInfo) {
        String filePath = sourceFileContentInfo.getFile().getAbsolutePath();
        String filterId = null;
        String errorMessage = sourceFileContentInfo.getErrorMessage();
        boolean supported = false;
        return new SourceFileDescriptor(filePath, filterId, supported, errorMessage);
    }

    private synchronized void setFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        _filterManagerServiceOSGi = filterManagerServiceOSGi;
    }

    private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        _nativeFileDialogService = nativeFileDialogService;
    }

    private void setPcRegistryService(PcRegistryService pcRegistryService) {
        _pcRegistryService = pcRegistryService;
    }

    private synchronized void setSourceContentChecker(SourceContentChecker sourceContentChecker) {
        _sourceContentChecker = sourceContentChecker;
    }

    /**
     * Fetches the WuiDialog from the element holder and the project creation init data, then hands
     * both, with the new content, to atomicUpdateDialog.
     */
    private void updatePcDialog(Map<String, Object> dialogContent) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROJECT_CREATION);
        atomicUpdateDialog(dialog, dialogContent, initDialogData);
    }

    /**
     * Each add method stores the given service through its setter, replacing any earlier one.
     */
    protected void addFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        setFilterManagerServiceOSGi(filterManagerServiceOSGi);
    }

    protected void addNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        setNativeFileDialogService(nativeFileDialogService);
    }

    protected void addPcRegistryService(PcRegistryService pcRegistryService) {
        setPcRegistryService(pcRegistryService);
    }

    protected void addSourceContentChecker(SourceContentChecker service) {
        setSourceContentChecker(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcAddSourceFileActionParameter param = (PcAddSourceFileActionParameter) parameter;
        String[] alreadyAddedFileIds = param.getAlreadyAddedFileIds();
        // An empty id array is accepted; it leads to no duplicate matches and no fixed source
        // locale.
        if (alreadyAddedFileIds == null) {
            throw new ActionServiceException(ALREADY_ADDED_FILES_MISSING);
        }
        String projectSourceLocale = param.getProjectSourceLocale();
        if (StringUtils.isEmpty(projectSourceLocale)) {
            throw new ActionServiceException(PROJECT_SOURCE_LOCALE_MISSING);
        }

        String[] projectTargetLocales = param.getProjectTargetLocales();
        if (projectTargetLocales == null || projectSourceLocale.isEmpty()) {
            throw new ActionServiceException(PROJECT_TARGET_LOCALES_MISSING);
        }

        // Paths are required only outside the desktop; on the desktop they may be left out, in
        // which case provideFilePaths opens a native dialog.
        if (!ContextHolder.getContext().isDesktop()) {
            String[] filePaths = param.getFilePaths();
            if (filePaths == null || filePaths.length == 0) {
                throw new ActionServiceException(FILE_PATHS_MISSING);
            }
        }
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        PcAddSourceFileActionParameter param = (PcAddSourceFileActionParameter) data.getActionParam();

        // A null result from a cancelled dialog and an empty list both fail the isNotEmpty check,
        // so no progress is started and the dialog is not updated.
        List<File> addingFileCandidates = provideFilePaths(param.getFilePaths(), param.isAddDirectories());

        boolean continueAction = CollectionUtils.isNotEmpty(addingFileCandidates);
        if (continueAction) {
            notifyStart(data);
            ProcessMonitor monitor = createDefaultProcessMonitor(data);
            monitor.started(ADDING_SOURCE_FILES_TITLE);

            String[] alreadyAddedFileIds = param.getAlreadyAddedFileIds();

            List<File> uniqueFiles = new ArrayList<>();
            List<String> duplicatedFilePaths = new ArrayList<>();

            // Duplicates are split off before detection, so already-added files are neither
            // checked nor registered again; their paths are only reported.
            populateUniqueAndDuplicatedFiles(addingFileCandidates, alreadyAddedFileIds, uniqueFiles, duplicatedFilePaths);

            SourceFilesAddingResult sourceFilesAddingResult;
            try {
                sourceFilesAddingResult = addSourceFiles(uniqueFiles, alreadyAddedFileIds, param.getProjectSourceLocale(), param.getProjectTargetLocales(), monitor);
            } catch (SourceContentCheckerException e) {
                throw new ActionServiceException(e, true);
            }

            monitor.finished();

            // The duplicate notice comes after processing but before the dialog update, so the
            // dialog is still refreshed when every candidate was a duplicate.
            if (!duplicatedFilePaths.isEmpty()) {
                displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, ADDING_SOURCE_FILES_TITLE, prepareFileDuplicationsMessage(duplicatedFilePaths));
            }
            PcDialogDataBuilder pcDialogDataBuilder = prepareDialogDataBuilder(sourceFilesAddingResult);

            Map<String, Object> dialogContent = pcDialogDataBuilder.build();
            updatePcDialog(dialogContent);
        }
    }

    /**
     * Each remove method clears its field only when the departing service equals the one currently
     * held, so removing a different instance keeps the current binding.
     */
    protected void removeFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        if (getFilterManagerServiceOSGi().equals(filterManagerServiceOSGi)) {
            setFilterManagerServiceOSGi(null);
        }
    }

    protected void removeNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        if (getNativeFileDialogService().equals(nativeFileDialogService)) {
            setNativeFileDialogService(null);
        }
    }

    protected void removePcRegistryService(PcRegistryService pcRegistryService) {
        if (pcRegistryService.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }

    protected void removeSourceContentChecker(SourceContentChecker service) {
        if (service.equals(getSourceContentChecker())) {
            setSourceContentChecker(null);
        }
    }
}
