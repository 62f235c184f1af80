/*
 * Prepares and opens the project creation dialog. longProcess picks a project folder (the last
 * used path or the default one) and a free project name, then resets the creation registry with a
 * fresh copy of the default filter setup, then fills a PcDialogDataBuilder. When file paths are
 * given, directories are expanded one level and each file is content-checked. Locale pairs read
 * from bilingual files suggest the project locales, and one descriptor per file is registered and
 * keyed by its registry id. Without files, the last used locales are taken. Services arrive and
 * leave through synchronized add/remove pairs that share the fields below.
 */
package org.brarimex.editor.project.desktop.creation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.filters.services.CloneableFiltersRegisterService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.preferences.services.items.UserSelectionsPcData;
import org.brarimex.editor.project.desktop.creation.impl.BilingualSourceFileDescriptor;
import org.brarimex.editor.project.desktop.creation.impl.FilterDescriptor;
import org.brarimex.editor.project.desktop.creation.impl.SourceFileDescriptor;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.xliff.services.SourceContentChecker;
import org.brarimex.editor.xliff.services.SourceContentCheckerConfig;
import org.brarimex.editor.xliff.services.SourceContentCheckerException;
import org.brarimex.editor.xliff.services.SourceContentCheckerInfo;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FileInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcLoadDialogAction extends AbstractWuiAction {
    /**
     * Project names are the branding prefix plus a number starting here; with prefix "P" the first
     * candidate is "P1".
     */
    private static final int FIRST_PROJECT_SUFFIX = 1;

    private static final Logger LOG = LoggerFactory.getLogger(PcLoadDialogAction.class);

    /**
     * Takes three %s arguments: configuration name, filter type name, then the filter type name
     * again, as passed by prepareSourceFileDescriptor.
     */
    protected static final String DETECTED_FILTER_IS_NOT_IN_REGISTRY = "Configuration \"%s\" for filter \"%s\" doesn't exist or filter itself \"%s\" doesn't doesn't exist in project creation registry.";

    protected static final String ERROR_DURING_FILE_CHECKING_VIEWABLE = Messages
            .getString("PcLoadDialogAction.1");

    /**
     * Formatted with four arguments: file source locale, file target locale, project source locale
     * and the project target list.
     */
    protected static final String LOCALES_DOES_NOT_MATCH_VIEWABLE = Messages
            .getString("PcLoadDialogAction.0");

    private BrandingService _brandingService;

    private CloneableFiltersRegisterService _cloneableRegisterService;

    private PcRegistryService _pcRegistryService;

    private ProjectManipulatorService _projectManipulatorService;

    private SourceContentChecker _sourceContentChecker;

    public Class<?> getParameterClass() {
        return PcLoadDialogParameter.class;
    }

    /**
     * Builds a map from each file's absolute path to the source/target pair its detector reports.
     * A file is skipped when it has no detector info, no content detector, or no FileInfo. A
     * FilterServiceException on one file is only logged, so the remaining files are still read.
     * LinkedHashMap keeps input order; this matters because preparePreSuggestedLocales takes its
     * source locale from the first complete pair. A pair may still hold null locales, since the
     * FileInfo values are stored as returned.
     */
    private Map<String, LocalePair> detectLocalesInBilingualFiles(
            List<SourceContentCheckerInfo> sourceFilesContentInfo) {
        Map<String, LocalePair> bilingualFileLocalePairs = new LinkedHashMap<String, LocalePair>();
        for (SourceContentCheckerInfo sourceFileContentInfo : sourceFilesContentInfo) {
            ContentDetectorInfo<FilterService> detectorInfo = sourceFileContentInfo
                    .getFilter();
            File sourceFile = sourceFileContentInfo.getFile();
            try {
                if (detectorInfo == null) {
                    continue;
                }
                FilterService contentDetector = detectorInfo
                        .getContentDetector();
                if (contentDetector == null) {
                    continue;
                }
                FileInfo fileInfo = contentDetector.getFileInfo(sourceFile);
                if (fileInfo == null) {
                    continue;
                }
                LocalePair localePair = new LocalePair(
                        fileInfo.getSourceLocale(), fileInfo.getTargetLocale());
                bilingualFileLocalePairs.put(sourceFile.getAbsolutePath(),
                        localePair);
            }
            catch (FilterServiceException e) {
                LOG.error(e.getMessage(), e);
            }
        }
        return bilingualFileLocalePairs;
    }

    /**
     * Turns the paths into Files and runs the content checker with the default filter item. XLIFF
     * is not skipped, and file size and modification date are collected. A checker failure is
     * logged and rethrown as an ActionServiceException carrying the viewable error text, which
     * ends longProcess before the dialog opens.
     */
    private List<SourceContentCheckerInfo> detectSourceFileContent(
            String[] filePaths, ProcessMonitor monitor) {
        List<File> fileList = new ArrayList<File>();
        for (String filePath : filePaths) {
            fileList.add(new File(filePath));
        }
        UpdatableConfigurationItemHolder defaultItemHolder = getProjectManager()
                .getDefaultConfigurationItemHolder();
        FiltersProjectConfigurationItem filterItem = defaultItemHolder
                .getProjectConfigurationItem(FiltersProjectConfigurationItem.class);
        SourceContentCheckerConfig checkerConfig = new SourceContentCheckerConfig(
                monitor, filterItem);
        checkerConfig.setSkipXliff(false);
        checkerConfig.setPickFileSize(true);
        checkerConfig.setPickDateModified(true);
        try {
            return getSourceContentChecker()
                    .checkContent(checkerConfig, fileList);
        }
        catch (SourceContentCheckerException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(ERROR_DURING_FILE_CHECKING_VIEWABLE, true);
        }
    }

    /**
     * Probes upward from 1 until a name is free. If the folder holds "P1" and "P2" but no "P3",
     * the loop tests 1, then 2, then 3, and returns 3.
     */
    private int getAcceptableSufix(File directory, String projectNamePrefix) {
        int suffix = FIRST_PROJECT_SUFFIX;
        while (!isSufixAcceptable(directory, projectNamePrefix, suffix)) {
            ++suffix;
        }
        return suffix;
    }

    /**
     * The getters and setters are synchronized so a service reference swapped by add/remove on
     * another thread is seen consistently here.
     */
    private synchronized BrandingService getBrandingService() {
        return _brandingService;
    }

    private synchronized CloneableFiltersRegisterService getCloneableRegisterService() {
        return _cloneableRegisterService;
    }

    /**
     * Last used locales come from the user selections item of the current application holder, not
     * the default holder.
     */
    private Locale getLastUsedSourceLocale() {
        return getUserSelectionsPcData().getSourceLocale();
    }

    private List<Locale> getLastUsedTargetLocales() {
        return getUserSelectionsPcData().getTargetLocales();
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    /**
     * Looked up from the global context on every call rather than cached.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized ProjectManipulatorService getProjectManipulatorService() {
        return _projectManipulatorService;
    }

    /**
     * The stored project folder path is read from the current application holder.
     */
    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    private synchronized SourceContentChecker getSourceContentChecker() {
        return _sourceContentChecker;
    }

    private UserSelectionsPcData getUserSelectionsPcData() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        UserSelectionsConfigurationItem userSelectionItem = currentApplicationItemHolder
                .getProjectConfigurationItem(UserSelectionsConfigurationItem.class);
        return userSelectionItem.getUserSelectionsPcData();
    }

    /**
     * Clearing first drops the files and filters left from an earlier dialog. This must run before
     * provideAllAvailableFilters and processSourceFiles, which read filter ids from the registry
     * and add source entries to it.
     */
    private void initializePcRegistryData() {
        getPcRegistryService().clear();
        populateFiltersData();
    }

    /**
     * A name counts as free only when nothing, whether file or directory, with that name exists in
     * dir.
     */
    private boolean isSufixAcceptable(File dir, String projectNamePrefix,
            int suffix) {
        File file = new File(dir, projectNamePrefix + suffix);
        return !file.exists();
    }

    /**
     * The dialog is opened first and then filled with the content, both using the init data for
     * the project creation dialog.
     */
    private void openPcDialog(Map<String, Object> dialogContent) {
        WuiDialog dialog = getWuiElementHolder().getElement(
                WuiDialog.class);
        InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.PROJECT_CREATION);
        atomicOpenDialog(dialog, initDialogData);
        atomicUpdateDialog(dialog, dialogContent, initDialogData);
    }

    /**
     * Works on a copy of the default filter item so the default stays untouched. Cloned filter
     * services are removed from the copy's content detectors, the cloneable detectors are then
     * registered on the copy, and the copy becomes the registry's filter item.
     */
    private void populateFiltersData() {
        UpdatableConfigurationItemHolder defaultItemHolder = getProjectManager()
                .getDefaultConfigurationItemHolder();
        FiltersProjectConfigurationItem defaultFilterItem = defaultItemHolder
                .getProjectConfigurationItem(FiltersProjectConfigurationItem.class);
        FiltersProjectConfigurationItem filterItem = getProjectManager()
                .copyItem(defaultFilterItem);
        List<FilterService> clonedFilterServices = getCloneableRegisterService()
                .getClonedFilterServices(filterItem);
        filterItem.getContentDetectors().removeAll(clonedFilterServices);
        getCloneableRegisterService().registerCloneableContentDetectors(
                filterItem);
        getPcRegistryService().setFilterItem(filterItem);
    }

    /**
     * Registers each descriptor as temporary data and returns the ids it was given, in the same
     * order as the descriptors.
     */
    private List<String> populatePcRegistryData(
            List<SourceFileDescriptor> sourceFileDescriptors) {
        List<String> sourceFileIds = new ArrayList<String>();
        for (SourceFileDescriptor sourceFileDescriptor : sourceFileDescriptors) {
            String sourceFileId = getPcRegistryService().addSourceFileTempData(
                    sourceFileDescriptor);
            sourceFileIds.add(sourceFileId);
        }
        return sourceFileIds;
    }

    /**
     * Fills the caller's map by reading each descriptor back from the registry by id. longProcess
     * passes a LinkedHashMap, so the map follows file order.
     */
    private void populateSourceFileDescriptorsPerId(List<String> sourceFileIds,
            Map<String, SourceFileDescriptor> sourceFileDescriptors) {
        for (String sourceFileId : sourceFileIds) {
            SourceFileDescriptor sourceFileDescriptor = getPcRegistryService()
                    .getSourceFileDescriptor(sourceFileId);
            sourceFileDescriptors.put(sourceFileId, sourceFileDescriptor);
        }
    }

    /**
     * Picks the first complete pair's source locale and collects the targets of all complete pairs
     * sharing it. Example: (en,de), (en,null), (en,fr), (fr,de), (en,de) gives source en and
     * targets de and fr. The incomplete pair is ignored and does not fix the source, (fr,de) is
     * dropped because its source differs, and the repeat de collapses in the set. Targets are
     * sorted by display name in LocaleUtils.DEFAULT_LOCALE. With no complete pair, the source is
     * null and the target list is empty.
     */
    private void preparePreSuggestedLocales(
            Collection<LocalePair> localePairs,
            ObjectHolder<Locale> sourceLocaleHolder,
            ObjectHolder<List<Locale>> targetLocalesHolder) {
        Locale suggestedSourceLocale = null;
        Set<Locale> suggestedTargetLocales = new HashSet<Locale>();
        for (LocalePair localePair : localePairs) {
            Locale sourceLocale = localePair.getSourceLocale();
            Locale targetLocale = localePair.getTargetLocale();
            if (sourceLocale != null && targetLocale != null) {
                if (suggestedSourceLocale == null) {
                    suggestedSourceLocale = sourceLocale;
                }
                if (sourceLocale.equals(suggestedSourceLocale)) {
                    suggestedTargetLocales.add(targetLocale);
                }
            }
        }
        List<Locale> targetLocales = new ArrayList<Locale>(
                suggestedTargetLocales);
        Collections.sort(targetLocales, (l1, l2) -> l1.getDisplayName(LocaleUtils.DEFAULT_LOCALE).compareTo(
                l2.getDisplayName(LocaleUtils.DEFAULT_LOCALE)));

        sourceLocaleHolder.setObject(suggestedSourceLocale);
        targetLocalesHolder.setObject(targetLocales);
    }

    /**
     * StringUtils.isEmpty is true for both null and "", and either case falls back to the
     * manipulator's default project folder.
     */
    private File prepareProjectDirectory() {
        String pathToLastCreatedProject = getProjectPathsConfigurationItem()
                .getProjectDirPath();
        return StringUtils.isEmpty(pathToLastCreatedProject) ? getProjectManipulatorService()
                .getDefaultProjectDir() : new File(
                pathToLastCreatedProject);
    }

    /**
     * A folder that does not exist yet cannot clash, so suffix 1 is used without probing.
     */
    private String prepareProjectName(File projectDirectory) {
        String projectNamePrefix = getBrandingService().getProjectNamePrefix();
        int suffix = projectDirectory.exists() ? getAcceptableSufix(
                projectDirectory, projectNamePrefix) : FIRST_PROJECT_SUFFIX;
        return projectNamePrefix + suffix;
    }

    /**
     * Makes one descriptor per checked file, in order. A supported file gets its filter id from
     * the registry, using its type name and the primary configuration name from the default filter
     * item. A missing id throws IllegalStateException, which aborts the whole dialog preparation.
     * A bilingual file whose pair disagrees with the project locales stays bilingual but is marked
     * unsupported with a message. Example: project en with targets [de] and file en→fr means the
     * source matches, the target does not, and supported becomes false.
     */
    private List<SourceFileDescriptor> prepareSourceFileDescriptor(
            List<SourceContentCheckerInfo> sourceFilesContentInfo,
            Map<String, LocalePair> bilingualFileLocalePairs,
            Locale projectSourceLocale, List<Locale> projectTargetLocales) {
        // Use filter configuration name from the default filter registry item holder.
        UpdatableConfigurationItemHolder defaultItemHolder = getProjectManager()
                .getDefaultConfigurationItemHolder();
        FiltersProjectConfigurationItem filterItem = defaultItemHolder
                .getProjectConfigurationItem(FiltersProjectConfigurationItem.class);
        List<SourceFileDescriptor> sourceFileDescriptors = new ArrayList<SourceFileDescriptor>();
        for (SourceContentCheckerInfo sourceFileContentInfo : sourceFilesContentInfo) {
            SourceFileDescriptor sourceFileDescriptor;
            String filePath = sourceFileContentInfo.getFile().getAbsolutePath();
            boolean supported = sourceFileContentInfo.isSupported();
            if (supported) {
                String filterTypePrettyName = sourceFileContentInfo
                        .getFilterTypePrettyName();
                String filterConfigurationPrettyName = filterItem
                        .getPrimaryFilterConfigurationName(filterTypePrettyName);
                String filterId = getPcRegistryService().getFilterId(
                        filterTypePrettyName, filterConfigurationPrettyName);
                // The registry was filled from a copy of the same default filter item, so a null
                // id here means the detected type and configuration have no registry entry.
                if (filterId == null) {
                    throw new IllegalStateException(String.format(
                            DETECTED_FILTER_IS_NOT_IN_REGISTRY,
                            filterConfigurationPrettyName, filterTypePrettyName,
                            filterTypePrettyName));
                }
                String errorMessage = null;
                LocalePair localePair = bilingualFileLocalePairs.get(filePath);
                // No locale pair was read, so the file is treated as monolingual, with no error
                // text.
                if (localePair == null) {
                    sourceFileDescriptor = new SourceFileDescriptor(filePath,
                            filterId, supported, errorMessage);
                }
                else {
                    Locale sourceLocale = localePair.getSourceLocale();
                    Locale targetLocale = localePair.getTargetLocale();
                    boolean sourceLocaleMatched = projectSourceLocale
                            .equals(sourceLocale);
                    boolean targetLocaleMatched = projectTargetLocales
                            .contains(targetLocale);
                    if (sourceLocaleMatched && targetLocaleMatched) {
                        sourceFileDescriptor = new BilingualSourceFileDescriptor(
                                filePath, filterId, supported, errorMessage,
                                sourceLocale, targetLocale);
                    }
                    else {
                        sourceFileDescriptor = new BilingualSourceFileDescriptor(
                                filePath, filterId, false, String.format(
                                        LOCALES_DOES_NOT_MATCH_VIEWABLE,
                                        sourceLocale, targetLocale,
                                        projectSourceLocale,
                                        projectTargetLocales.toString()),
                                sourceLocale, targetLocale);
                    }
                }
            }
            else {
                // Unsupported files get no filter id and keep the checker's own error message.
                String filterId = null;
                String errorMessage = sourceFileContentInfo.getErrorMessage();
                sourceFileDescriptor = new SourceFileDescriptor(filePath,
                        filterId, supported, errorMessage);
            }
            sourceFileDescriptors.add(sourceFileDescriptor);
        }
        return sourceFileDescriptors;
    }

    /**
     * A suggestion read from bilingual files wins; otherwise the last used source locale is taken.
     */
    private Locale prepareSourceLocale(Locale preSuggestedSourceLocale) {
        return preSuggestedSourceLocale == null ? getLastUsedSourceLocale()
                : preSuggestedSourceLocale;
    }

    private List<Locale> prepareTargetLocales(
            List<Locale> preSuggestedTargetLocales) {
        // CollectionUtils.isEmpty covers both null and an empty list, so no complete bilingual
        // pair means the last used targets are taken.
        return CollectionUtils.isEmpty(preSuggestedTargetLocales) ? getLastUsedTargetLocales()
                : preSuggestedTargetLocales;
    }

    /**
     * Runs the file pipeline in dependency order: check content, read bilingual locales, suggest
     * locales, settle project locales, build descriptors against those locales, then register
     * them. Results go out through sourceFiles and the two holders, which the caller reads
     * afterwards.
     */
    private void processSourceFiles(String[] filePaths,
            Map<String, SourceFileDescriptor> sourceFiles,
            ObjectHolder<Locale> projectSourceLocaleHolder,
            ObjectHolder<List<Locale>> projectTargetLocalesHolder,
            ProcessMonitor monitor) {
        List<SourceContentCheckerInfo> sourceFilesContentInfo = detectSourceFileContent(
                filePaths, monitor);

        Map<String, LocalePair> bilingualFileLocalePairs = detectLocalesInBilingualFiles(sourceFilesContentInfo);

        ObjectHolder<Locale> sourceLocaleHolder = new ObjectHolder<Locale>();
        ObjectHolder<List<Locale>> targetLocalesHolder = new ObjectHolder<List<Locale>>();
        preparePreSuggestedLocales(bilingualFileLocalePairs.values(),
                sourceLocaleHolder, targetLocalesHolder);
        Locale preSuggestedSourceLocale = sourceLocaleHolder.getObject();
        List<Locale> preSuggestedTargetLocales = targetLocalesHolder
                .getObject();

        Locale projectSourceLocale = prepareSourceLocale(preSuggestedSourceLocale);
        List<Locale> projectTargetLocales = prepareTargetLocales(preSuggestedTargetLocales);

        List<SourceFileDescriptor> sourceFileDescriptors = prepareSourceFileDescriptor(
                sourceFilesContentInfo, bilingualFileLocalePairs,
                projectSourceLocale, projectTargetLocales);
        List<String> sourceFileIds = populatePcRegistryData(sourceFileDescriptors);
        populateSourceFileDescriptorsPerId(sourceFileIds, sourceFiles);
        projectSourceLocaleHolder.setObject(projectSourceLocale);
        projectTargetLocalesHolder.setObject(projectTargetLocales);
    }

    /**
     * Maps every registry filter id to its descriptor. A HashMap is used, so entries have no fixed
     * order. It needs the registry filled by initializePcRegistryData.
     */
    private Map<String, FilterDescriptor> provideAllAvailableFilters() {
        Map<String, FilterDescriptor> allFilterDescriptorsPerFilterId = new HashMap<String, FilterDescriptor>();
        for (String filterId : getPcRegistryService().getFilterIds()) {
            allFilterDescriptorsPerFilterId.put(filterId,
                    getPcRegistryService().getFilter(filterId));
        }
        return allFilterDescriptorsPerFilterId;
    }

    /**
     * Expands directories one level only. ["a.txt","dir"], where dir holds b.xml and sub, gives
     * ["a.txt","dir/b.xml","dir/sub"]. The subdirectory path is passed on as is, not searched.
     */
    private String[] provideFilePaths(String[] filePaths) {
        List<String> files = new ArrayList<String>();
        for (String path : filePaths) {
            File file = new File(path);
            if (file.isDirectory()) {
                for (File file2 : file.listFiles()) {
                    files.add(file2.getPath());
                }
            }
            else {
                files.add(file.getPath());
            }
        }
        return files.toArray(new String[files.size()]);
    }

    private synchronized void setBrandingService(
            BrandingService brandingService) {
        _brandingService = brandingService;
    }

    private synchronized void setCloneableFiltersRegisterService(
            CloneableFiltersRegisterService cloneableFiltersRegisterService) {
        _cloneableRegisterService = cloneableFiltersRegisterService;
    }

    private synchronized void setPcRegistryService(
            PcRegistryService pcRegistryService) {
        _pcRegistryService = pcRegistryService;
    }

    private synchronized void setProjectManipulatorService(
            ProjectManipulatorService projectManipulatorService) {
        _projectManipulatorService = projectManipulatorService;
    }

    private synchronized void setSourceContentChecker(
            SourceContentChecker sourceContentChecker) {
        _sourceContentChecker = sourceContentChecker;
    }

    /**
     * Checks that the activation map names the "pcLoadDialog" command.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("pcLoadDialog", map);
    }

    /**
     * The add methods store the injected service; the matching remove methods clear a field only
     * when it still holds an equal service, so removing an old instance keeps a newer one in
     * place.
     */
    protected void addBrandingService(BrandingService service) {
        setBrandingService(service);
    }

    protected void addCloneableFiltersRegisterService(
            CloneableFiltersRegisterService cloneableFiltersRegisterService) {
        setCloneableFiltersRegisterService(cloneableFiltersRegisterService);
    }

    protected void addPcRegistryService(PcRegistryService pcRegistryService) {
        setPcRegistryService(pcRegistryService);
    }

    protected void addProjectManipulatorService(
            ProjectManipulatorService service) {
        setProjectManipulatorService(service);
    }

    protected void addSourceContentChecker(SourceContentChecker service) {
        setSourceContentChecker(service);
    }

    /**
     * The parameter is not validated here; longProcess casts it to PcLoadDialogParameter.
     */
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
    }

    /**
     * Order matters: the folder and name are settled first, then the registry is reset before
     * filters are read into the builder. File processing follows, and the dialog opens last.
     * Builder defaults are analyze on, pretranslate off and primary MT on no-match segments off.
     * Valid existing projects are passed in as well.
     */
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {
        PcLoadDialogParameter parameter = (PcLoadDialogParameter) progressActionData
                .getActionParam();
        File projectDirectory = prepareProjectDirectory();
        String projectName = prepareProjectName(projectDirectory);

        initializePcRegistryData();

        PcDialogDataBuilder pcDialogDataBuilder = new PcDialogDataBuilder()
                .setProjectName(projectName)
                .setProjectPath(projectDirectory.getAbsolutePath())
                .setAllAvailableLocales(LocaleUtils.getAvailableLanguagesSortedByName())
                .setFilters(provideAllAvailableFilters())
                .setAnalyzeOption(Boolean.TRUE)
                .setPretranslateOption(Boolean.FALSE)
                .setPrimaryMtOnNoMatchSegmentOption(Boolean.FALSE)
                .setAlreadyCreatedProjects(getProjectManager()
                        .getMlProjects(MlProjectsValidity.VALID));

        // ArrayUtils.isEmpty is true for null or zero-length arrays, so either case takes the
        // no-files branch.
        if (!ArrayUtils.isEmpty(parameter.getFilePaths())) {
            ObjectHolder<Locale> projectSourceLocaleHolder = new ObjectHolder<Locale>();
            ObjectHolder<List<Locale>> projectTargetLocalesHolder = new ObjectHolder<List<Locale>>();
            Map<String, SourceFileDescriptor> sourceFileDescriptors = new LinkedHashMap<String, SourceFileDescriptor>();

            // The progress monitor and start notice are made only when there are files to check;
            // the monitor is marked finished once processing returns.
            ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

            notifyStart(progressActionData);

            String[] filePaths = provideFilePaths(parameter.getFilePaths());

            processSourceFiles(filePaths, sourceFileDescriptors,
                    projectSourceLocaleHolder, projectTargetLocalesHolder,
                    monitor);

            monitor.finished();

            pcDialogDataBuilder
                    .setSourceFiles(sourceFileDescriptors)
                    .setSourceLocale(projectSourceLocaleHolder.getObject())
                    .setTargetLocales(projectTargetLocalesHolder.getObject());
        }
        else {
            // Without files there is nothing to suggest locales from, so the last used locales
            // fill the dialog and no source files are set.
            pcDialogDataBuilder.setSourceLocale(getLastUsedSourceLocale())
                    .setTargetLocales(getLastUsedTargetLocales());
        }
        Map<String, Object> dialogContent = pcDialogDataBuilder.build();

        openPcDialog(dialogContent);
    }

    /**
     * The remove methods compare against the held service and clear it only on a match.
     */
    protected void removeBrandingService(BrandingService service) {
        if (service.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

    protected void removeCloneableFiltersRegisterService(
            CloneableFiltersRegisterService cloneableFiltersRegisterService) {
        if (cloneableFiltersRegisterService.equals(getCloneableRegisterService())) {
            setCloneableFiltersRegisterService(null);
        }
    }

    protected void removePcRegistryService(PcRegistryService pcRegistryService) {
        if (pcRegistryService.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }

    protected void removeProjectManipulatorService(
            ProjectManipulatorService service) {
        if (service.equals(getProjectManipulatorService())) {
            setProjectManipulatorService(null);
        }
    }

    protected void removeSourceContentChecker(SourceContentChecker service) {
        if (service.equals(getSourceContentChecker())) {
            setSourceContentChecker(null);
        }
    }
}
