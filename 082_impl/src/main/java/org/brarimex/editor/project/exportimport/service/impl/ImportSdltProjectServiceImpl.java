/*
 * Imports an SDL package into an existing multilingual project and can also just read a package
 * for preview. importSdltProject reads the package, records its files in the project's
 * source-files item, extracts those files to disk, and then runs one TXLF pass per distinct target
 * locale. Each pass detects file content, creates a bilingual project for the locale, generates
 * unique TXLF names, creates the files and records the successful ones in that project's XLIFF
 * item. The order matters: extraction must finish first, because the per-locale file lists skip
 * paths that do not exist yet. Three collaborator services are bound and unbound through the add
 * and remove methods and read through synchronized getters.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.project.exportimport.services.ImportSdltProjectConfig;
import org.brarimex.editor.project.exportimport.services.ImportSdltProjectService;
import org.brarimex.editor.project.exportimport.services.ImportSdltProjectServiceException;
import org.brarimex.editor.project.exportimport.services.SdlLocaleConverter;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.manager.services.util.ProjectCreatorDirUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.FilterData;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.xliff.commons.operator.XliffNameCreator;
import org.brarimex.editor.xliff.commons.operator.XliffNameMatcher;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.FileContentData;
import org.brarimex.editor.xliff.services.SourceContentChecker;
import org.brarimex.editor.xliff.services.SourceContentCheckerConfig;
import org.brarimex.editor.xliff.services.SourceContentCheckerInfo;
import org.brarimex.editor.xliff.services.XliffCreatorConfiguration;
import org.brarimex.editor.xliff.services.XliffCreatorResult;
import org.brarimex.editor.xliff.services.XliffFileCreator;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.sdlt.packages.SdltProject;
import org.brarimex.sdlt.packages.SdltProjectException;
import org.brarimex.sdlt.packages.SdltProjectReader;
import org.brarimex.sdlt.packages.items.SdlXliffDescription;
import org.brarimex.sdlt.packages.items.SdlXliffExchangeableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportSdltProjectServiceImpl implements ImportSdltProjectService {

    private static final Logger LOG = LoggerFactory.getLogger(ImportSdltProjectServiceImpl.class);
    /**
     * Progress labels come from the message bundle; the two error strings below are literal and
     * are not localized.
     */
    private static final String PROCESSING_SOURCE_FILES_VIEWABLE = Messages.getString("ImportSdltProjectServiceImpl.1"); //$NON-NLS-1$
    private static final String READING_CONTENT_VIEWABLE = Messages.getString("ImportSdltProjectServiceImpl.2"); //$NON-NLS-1$
    protected static final String ERROR_CREATING_TXLF = "An error occurred while creating TXLF files."; //$NON-NLS-1$
    protected static final String ERROR_IMPORTING_SDL_PACKAGE = "Error importing SDL package."; //$NON-NLS-1$
    /**
     * The %s placeholder is filled with the message of the read failure.
     */
    protected static final String ERROR_READING_SDL_PACKAGE = "Error reading SDL package : %s"; //$NON-NLS-1$

    /**
     * All three service fields stay null until the matching add method runs and go back to null on
     * a matching remove; every access goes through the synchronized getters and setters.
     */
    private ProjectManipulatorService _projectCreatorHelper;
    private SourceContentChecker _sourceContentChecker;
    private XliffFileCreator _xliffFileCreator;

    @Override
    public void importSdltProject(ImportSdltProjectConfig config) throws ImportSdltProjectServiceException {

        // The same reader instance is reused later to extract entries, so reading and extraction
        // work on one opened package.
        SdltProjectReader reader = new SdltProjectReader(config.getProjectPackage());

        // A null monitor from the config is replaced by a no-op monitor, so the progress calls
        // below never need null checks.
        ProcessMonitor monitor = provideMonitor(config.getProcessMonitor());
        monitor.started(READING_CONTENT_VIEWABLE);

        try {
            SdltProject sdltProject = reader.read();
            // Reading the package counts as the first 5 percent of progress; content detection
            // later takes a 20-unit sub-monitor per locale.
            monitor.donePerc(5);
            SdltSourceFileExchangerResult sourceExchagerResult = processSourceFiles(config, monitor, sdltProject);
            // Extraction has to happen before createTxlfFiles, because provideSourceFilesList
            // drops any mapped path that is not yet on disk.
            extractSourceFiles(reader, sourceExchagerResult.getExtractionResultMap());
            createTxlfFiles(config.getMlProject(), sdltProject, sourceExchagerResult, monitor);
        } catch (IOException | SdltProjectException e) {
            throw new ImportSdltProjectServiceException(ERROR_IMPORTING_SDL_PACKAGE, e);
        }
    }

    @Override
    public SdltProject previewSdltProject(File sdltProjectFile) throws ImportSdltProjectServiceException {
        SdltProjectReader reader = new SdltProjectReader(sdltProjectFile);
        try {
            return reader.read();
        } catch (IOException | SdltProjectException e) {
            throw new ImportSdltProjectServiceException(String.format(ERROR_READING_SDL_PACKAGE, e.getMessage()), e);
        }
    }

    private void createTxlfFiles(MlProject mlProject, SdltProject sdltProject,
            SdltSourceFileExchangerResult sourceExchagerResult, ProcessMonitor monitor) {

        // Detection uses the filters item from the project manager's default configuration, while
        // provideFilterServiceAndConfiguration later reads filter settings from the project's own
        // filters item.
        FiltersProjectConfigurationItem filterItem = getProjectManager()
                .getDefaultConfigurationItemHolder().getProjectConfigurationItem(
                        FiltersProjectConfigurationItem.class);
        // With no convertible target locale the loop body never runs, so no bilingual project or
        // TXLF is created even though source files were already extracted.
        List<Locale> sdltPackageTargetLocales = provideTargetLocales(sdltProject);
        // One generator serves every locale in this import.
        UniqueNameGenerator uniqueNameGenerator = new UniqueNameGenerator();

        for (Locale targetLocale : sdltPackageTargetLocales) {
            List<File> files = provideSourceFilesList(sourceExchagerResult, targetLocale);
            List<SourceContentCheckerInfo> contentInfo = detectContent(files, filterItem, monitor);
            Map<FileNameString, FileContentData> detectionInfo = provideFilterServiceAndConfiguration(mlProject,
                    contentInfo);
            // Each target locale gets its own freshly created bilingual project under the same
            // multilingual project.
            BlProject blProject = getProjectCreatorHelper().createBasicBlProject(mlProject, targetLocale);
            XliffCreatorConfiguration configuration = provideXliffCreatorConfiguration(uniqueNameGenerator,
                    detectionInfo, blProject);
            Map<FileNameString, XliffCreatorResult> creationResults = getXliffFileCreator().createXliffs(configuration);
            processResultMap(blProject, creationResults);
        }
    }

    /**
     * Builds the record stored in the XLIFF item for a created document. The working source is the
     * document's own source path only when the alternative source is used. When that yields null
     * and the XLIFF is not standalone, it falls back to the original path, so a standalone XLIFF
     * without an alternative source keeps a null working source. Only the file name of the XLIFF
     * is kept, since the absolute path is left null; for a document at "/x/a.docx.txlf" the name
     * "a.docx.txlf" is stored.
     */
    private XliffDocumentDescriptor createXliffDocumentDescriptor(Bilingment document, FileNameString sourceFilePath,
            boolean useAlternativeSourceFile,
            boolean standalone) {

        String xliffPath = document.getAbsoluteFilePath();
        String xliffName = new File(xliffPath).getName();
        String absoluteXliffPath = null;
        String workingSourceFile = useAlternativeSourceFile ? document.getSourceFilePath() : null;

        if (!standalone && workingSourceFile == null) {
            workingSourceFile = sourceFilePath.toString();
        }

        XliffDocumentDescriptor desc = new XliffDocumentDescriptor(sourceFilePath.toString(), workingSourceFile,
                absoluteXliffPath, xliffName);
        // Creation and last-saved dates share one timestamp, so a new descriptor starts out as
        // unmodified since creation.
        long currentTimestamp = System.currentTimeMillis();
        desc.setCreationDate(currentTimestamp);
        desc.setLastSavedDate(currentTimestamp);

        return desc;
    }

    private List<SourceContentCheckerInfo> detectContent(List<File> files, FiltersProjectConfigurationItem filterItem,
            ProcessMonitor monitor) {
        // Content checking reports into a 20-unit sub-monitor of the import monitor and uses the
        // default filters item for detection.
        SourceContentCheckerConfig checkerConfig = new SourceContentCheckerConfig(monitor.getSubMonitor(20),
                filterItem);
        // XLIFF inputs are not skipped, and file size and modification date are collected for each
        // checked file.
        checkerConfig.setSkipXliff(false);
        checkerConfig.setPickFileSize(true);
        checkerConfig.setPickDateModified(true);

        return getSourceContentChecker().checkContent(checkerConfig,
                files);
    }

    /**
     * Writes each package entry to the destination file chosen by the source exchanger. forEach
     * stops at the first failing entry, so any later entries stay unextracted, and the exception
     * carries that entry's path.
     */
    private void extractSourceFiles(SdltProjectReader reader, Map<String, File> extractionMap)
            throws ImportSdltProjectServiceException {
        extractionMap.forEach((entryPath, file) -> {
            try {
                reader.extractFile(entryPath, file);
            } catch (IOException e) {
                throw new ImportSdltProjectServiceException(
                        String.format("Error extracting file : %s!", entryPath), e); //$NON-NLS-1$
            }
        });
    }

    /**
     * The synchronized getters pair with the synchronized setters, so a service bound on another
     * thread is seen here.
     */
    private synchronized ProjectManipulatorService getProjectCreatorHelper() {
        return this._projectCreatorHelper;
    }

    private ProjectManagerService getProjectManager() {
        // The project manager is looked up from the global context on every call rather than held
        // in a field.
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized SourceContentChecker getSourceContentChecker() {
        return this._sourceContentChecker;
    }

    private synchronized XliffFileCreator getXliffFileCreator() {
        return this._xliffFileCreator;
    }

    /**
     * Turns creation results into project entries. A result without an error becomes a descriptor
     * in the XLIFF item, and its document is then disposed; a result with an error is only logged
     * at warn level and leaves nothing in the item. The item is written back once after the loop,
     * even when every result failed.
     */
    private void processResultMap(BlProject blProject, Map<FileNameString, XliffCreatorResult> creationResults) {
        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

        for (Entry<FileNameString, XliffCreatorResult> creatorResultEntry : creationResults.entrySet()) {
            XliffCreatorResult creationResult = creatorResultEntry.getValue();
            FileNameString sourceFilePath = creatorResultEntry.getKey();
            Bilingment document = creationResult.getDocument();
            String errorMessage = creationResult.getError();

            if (errorMessage == null) {
                XliffDocumentDescriptor descriptor = createXliffDocumentDescriptor(document, sourceFilePath,
                        creationResult.isUseAlternativeSourceFile(), creationResult.isStandaloneXliff());
                xliffItem.addXliffDocumentDescriptor(descriptor);
                document.dispose(true);
            } else {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("Error creating txlf file!  {}", errorMessage); //$NON-NLS-1$
                }
            }
        }
        blProject.updateProjectConfigurationItem(xliffItem);
    }

    /**
     * Marks the start of the source-file phase on the monitor before updating the project's source
     * item.
     */
    private SdltSourceFileExchangerResult processSourceFiles(ImportSdltProjectConfig config, ProcessMonitor monitor,
            SdltProject sdltProject) {
        MlProject mlProject = config.getMlProject();

        monitor.started(PROCESSING_SOURCE_FILES_VIEWABLE);
        return updateSourceProjectItems(config, sdltProject, mlProject);
    }

    private ProcessMonitor provideMonitor(ProcessMonitor monitor) {
        if (monitor == null) {
            monitor = new DummyProcessMonitor();
        }
        return monitor;
    }

    /**
     * Collects the source files mapped to one locale. Paths that do not exist are logged as errors
     * and skipped, so detection and TXLF creation only ever see files that are present on disk.
     */
    private List<File> provideSourceFilesList(SdltSourceFileExchangerResult sourceExchagerResult, Locale locale) {
        List<File> files = new ArrayList<File>();

        for (String path : sourceExchagerResult.getSourceFileMapper().getSourceFilePaths(locale)) {
            File file = new File(path);
            if (!file.exists()) {
                LOG.error("File does not exist {}", path);
                continue;
            }
            files.add(file);
        }

        return files;
    }

    /**
     * Gathers the distinct target locales across all SDLXLIFF descriptions in the package. Codes
     * the converter cannot map give null and are dropped, and two descriptions with the same
     * target code give one entry. The list follows HashSet iteration order, not package order, so
     * locales are processed in no fixed order.
     */
    private List<Locale> provideTargetLocales(SdltProject sdltProject) {
        Set<Locale> localesSet = new HashSet<Locale>();
        SdlLocaleConverter localesConverter = new SdlLocaleConverter();
        List<SdlXliffDescription> descList = sdltProject.getSdlxliffItem().getSdlXliffList();

        descList.forEach(desc -> {
            Locale targetLocale = localesConverter.convertLocale(desc.getTargetLanguageCode());
            if (targetLocale != null) {
                localesSet.add(targetLocale);
            }
        });
        List<Locale> localesList = new ArrayList<Locale>();
        localesList.addAll(localesSet);
        return localesList;
    }

    /**
     * Fills the creator configuration for one bilingual project. New TXLF names are generated
     * against the .txlf files already in the project's default XLIFF folder, and each chosen name
     * is written into the matching FileContentData in place. The same detection map is then handed
     * over as content data, so the caller's map is changed too.
     */
    private XliffCreatorConfiguration provideXliffCreatorConfiguration(UniqueNameGenerator uniqueNameGenerator,
            Map<FileNameString, FileContentData> detectionInfo, BlProject blProject) {

        XliffCreatorConfiguration configuration = new XliffCreatorConfiguration();

        configuration.setSourceLocale(blProject.getSourceLanguage());
        configuration.setTargetLocale(blProject.getTargetLanguage());
        String defaultXliffPath = ProjectCreatorDirUtils.getDefaultXliffPath(blProject);

        List<FileNameString> existingXliffs = FileUtils.provideExistingFiles(defaultXliffPath, "txlf"); //$NON-NLS-1$
        Map<FileNameString, FileNameString> xliffNames = uniqueNameGenerator.generateNames(existingXliffs,
                detectionInfo.keySet(), defaultXliffPath,
                new XliffNameMatcher(), new XliffNameCreator());

        for (Entry<FileNameString, FileNameString> entry : xliffNames.entrySet()) {
            // Each generated key is expected to come from detectionInfo's key set, which was
            // passed to generateNames just above.
            FileContentData fileContentData = detectionInfo.get(entry.getKey());
            fileContentData.setXliff(entry.getValue());
        }

        configuration.setContentData(detectionInfo);
        return configuration;
    }

    private synchronized void setProjectCreatorHelper(ProjectManipulatorService projectCreatorHelper) {
        this._projectCreatorHelper = projectCreatorHelper;
    }

    private synchronized void setSourceContentChecker(SourceContentChecker sourceContentChecker) {
        this._sourceContentChecker = sourceContentChecker;
    }

    private synchronized void setXliffFileCreator(XliffFileCreator xliffFileCreator) {
        this._xliffFileCreator = xliffFileCreator;
    }

    /**
     * Records the package's files in the project's source-files item and places them under the
     * "source" folder of the project location, then writes the item back to the project. Without a
     * source-files item nothing is recorded, and an empty result is returned in place of the
     * exchanger's result.
     */
    private SdltSourceFileExchangerResult updateSourceProjectItems(ImportSdltProjectConfig config,
            SdltProject sdltProject,
            MlProject mlProject) {

        final SourceFilesProjectConfigurationItem sourceProjectItem = config
                .getMlProject().getProjectConfigurationItem(SourceFilesProjectConfigurationItem.class);
        SdlXliffExchangeableItem sdlXliffExchangableItem = sdltProject.getSdlxliffItem();

        SdltSourceFileExchangerResult exchagerResult;

        if (sourceProjectItem != null) {
            exchagerResult = new SdltSourceFileExchanger().populateConfigurationItem(sdlXliffExchangableItem,
                    sourceProjectItem, FilePathUtils.path(mlProject.getLocation(), "source")); //$NON-NLS-1$

            mlProject.updateProjectConfigurationItem(sourceProjectItem);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Null SourceFilesProjectConfigurationItem"); //$NON-NLS-1$
            }

            exchagerResult = new SdltSourceFileExchangerResult();
        }

        return exchagerResult;
    }

    /**
     * Each add replaces whatever service is currently held, so the last one bound is the one used.
     */
    protected void addProjectManipulatorService(ProjectManipulatorService service) {
        setProjectCreatorHelper(service);
    }

    protected void addSourceContentChecker(SourceContentChecker sourceContentChecker) {
        setSourceContentChecker(sourceContentChecker);
    }

    protected void addXliffFileCreator(XliffFileCreator service) {
        setXliffFileCreator(service);
    }

    /**
     * Maps a detected filter to its filter data: the detector's pretty name is the type name, the
     * project item gives the primary configuration name for that type, and the id is left null.
     */
    protected FilterData provideFilterData(FiltersProjectConfigurationItem filtersItem,
            ContentDetectorInfo<FilterService> contentDetectorInfo) {
        String filterTypeName = contentDetectorInfo.getPrettyName();
        String filterSymbolicName = filtersItem.getPrimaryFilterConfigurationName(filterTypeName);
        Long filterId = null;
        return new FilterData(filterTypeName, filterId, filterSymbolicName);
    }

    /**
     * Builds the per-file content map for TXLF creation, keyed by each file's path. Files for
     * which no filter was detected are left out, so no TXLF is created for them. For each
     * remaining file, the filter service and its configuration are taken from the project's own
     * filters item.
     */
    protected Map<FileNameString, FileContentData> provideFilterServiceAndConfiguration(MlProject mlProject,
            List<SourceContentCheckerInfo> contentInfos) {

        Map<FileNameString, FileContentData> contentData = new HashMap<FileNameString, FileContentData>();

        for (SourceContentCheckerInfo info : contentInfos) {
            FileNameString fileName = new FileNameString(info.getFile().getPath());
            ContentDetectorInfo<FilterService> filter = info.getFilter();
            if (filter != null) {
                FiltersProjectConfigurationItem filtersItem = mlProject
                        .getProjectConfigurationItem(FiltersProjectConfigurationItem.class);
                FilterData filterData = provideFilterData(filtersItem, filter);
                Configuration filterConfiguration = filtersItem.getFilterConfiguration(filterData);
                FilterService filterService = filter.getContentDetector();
                FileContentData data = new FileContentData(filterService, filterConfiguration);

                contentData.put(fileName, data);
            }
        }
        return contentData;
    }

    /**
     * A service is cleared only if it is the one currently held, so removing an older binding does
     * not drop a newer one that replaced it.
     */
    protected void removeProjectManipulatorService(ProjectManipulatorService service) {
        if (service.equals(getProjectCreatorHelper())) {
            setProjectCreatorHelper(null);
        }
    }

    protected void removeSourceContentChecker(SourceContentChecker sourceContentChecker) {
        if (sourceContentChecker.equals(getSourceContentChecker())) {
            setSourceContentChecker(null);
        }
    }

    protected void removeXliffFileCreator(XliffFileCreator service) {
        if (service.equals(getXliffFileCreator())) {
            setXliffFileCreator(null);
        }
    }
}
