/*
 * Runs a translation-memory cleanup over the language pairs of a multilingual project, writing
 * translated files and reports as the request asks. checkParameter validates the request first.
 * longProcess then stores the chosen options in the project and works through one, several or all
 * pairs. For each pair it picks the requested TM descriptors and runs checkTms, which checks
 * restrictions, then connections, then that at most one Gl descriptor is present. It then builds a
 * CleanupConfiguration (file triplets, TM URLs, options, report path) in partialCleanupConfig and
 * hands it to the analyzer clean service. Services arrive and leave through the add/remove
 * methods, and most are read through synchronized accessors.
 */
package org.brarimex.editor.project.edit;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.name.creator.SimpleNameCreator;
import org.brarimex.editor.name.matcher.SimpleNameMatcher;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.analyzer.services.AnalyzerCleanService;
import org.brarimex.editor.project.analyzer.services.AnalyzerErrorReport;
import org.brarimex.editor.project.analyzer.services.AnalyzerServiceException;
import org.brarimex.editor.project.analyzer.services.CleanupConfiguration;
import org.brarimex.editor.project.analyzer.services.TmCleanupOptionEnum;
import org.brarimex.editor.project.analyzer.services.Triplet;
import org.brarimex.editor.project.manager.services.util.ProjectCreatorDirUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.CleanupProjectConfigurationItem;
import org.brarimex.editor.project.services.configuration.ProjectReportFile;
import org.brarimex.editor.project.services.configuration.ReportProjectConfigurationItem;
import org.brarimex.editor.tm.services.CleanupOptions;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.PenalizerConfigurationItem;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmLocaleAcceptanceLevelDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.TmUrlHelper;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.translate.TranslatedFileNameCreator;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjCleanupProjectAction extends AbstractProjectAction {

    /**
     * Base name handed to UniqueNameGenerator for each new report. Its "rpt" extension matches the
     * filter in provideExistingRepFiles, so earlier reports in the folder count as names already
     * taken.
     */
    private static final String CLEANUP_RPT_NAME = "Clean Up Report.rpt";

    /**
     * Viewable message thrown by checkParameter when the CUSTOM location option comes with an
     * empty translated-file location.
     */
    private static final String CUSTOM_DIRECTORY_LOCATION_MUST_BE_SPECIFIED_VIEWABLE = Messages
            .getString("ProjCleanupProjectAction.3");

    /**
     * Format string that receives the custom location path through String.format when that path is
     * not an existing directory.
     */
    private static final String LOCATION_DOESNT_EXISTS_VIEVABLE = Messages
            .getString("ProjCleanupProjectAction.4");

    private static final Logger LOG = LoggerFactory
            .getLogger(ProjCleanupProjectAction.class);

    /**
     * Thrown for the ORIGINAL option when neither suffix nor subfolder is requested; insertSuffix
     * then returns the source name unchanged and subdir stays the empty string.
     */
    private static final String PLACING_TRANSLATED_FILES_IN_SAME_FOLDER_AS_SOURCE_VIEWABLE = Messages
            .getString("ProjCleanupProjectAction.5");

    protected static final String ADD_ATTRIBUTE_VIEWABLE = Messages
            .getString("ProjCleanupProjectAction.9");

    /**
     * Thrown by checkParameter when CleanupFileOption.isValid rejects the request's directory type
     * string.
     */
    protected static final String DIRECTORY_TYPE_INVALID = "Directory type is invalid";

    protected static final String OPENED_FILES_MESSAGE_VIEWABLE = Messages
            .getString("ProjCleanupProjectAction.6");

    /**
     * Thrown by checkParameter when TmCleanupOptionEnum.isValid rejects the request's TM settings
     * string.
     */
    protected static final String TM_OPTION_INVALID = "TM option is invalid";

    protected static final String UNABLE_TO_LOCATE_SOURCE_FILE_OF_XLIFF_VIEWABLE = Messages
            .getString("ProjCleanupProjectAction.8");

    protected static final String USE_ONE_GLTM_WARNING_VIEWABLE = Messages
            .getString("ProjCleanupProjectAction.7");

    /**
     * This field and the next three are written and read only through synchronized setters and
     * getters, so a service swapped by the add/remove methods on another thread is seen
     * consistently.
     */
    private AnalyzerCleanService _analyzerCleanService;

    private OpenedXliffRegistryService _openedXliffRegistry;

    private TmRestrictionsService _tmRestrictionsService;

    private TmService _tmService;

    /**
     * Created once and shared by every cleanup; it only adjusts the extension of each computed
     * target path.
     */
    private final TranslatedFileNameCreator _translatedFileNameCreator = new TranslatedFileNameCreator();

    /**
     * Unlike the four fields above, this one is read and written through unsynchronized accessors.
     */
    private XliffFileOpenerService _xliffFileOpenerService;

    /**
     * checkParameter and longProcess both cast the incoming parameter to this type.
     */
    public Class<?> getParameterClass() {
        return ProjCleanupProjectActionParameter.class;
    }

    /* Private methods */

    private boolean checkConnectionToTms(ProgressActionData data,
            List<TmConnectionDescriptor> tmDescriptors, ProcessMonitor monitor,
            TmOptionsConfigurationItem tmOptionsItem) {
        // Opens each descriptor in list order. The first TmServiceException ends the loop. The
        // dialog shows the exception text if it is viewable, otherwise a localized prefix followed
        // by the descriptor's symbolic name. An empty list opens nothing and returns true.
        ObjectHolder<String> errorMessage = new ObjectHolder<String>();
        boolean errorFound = false;
        // Passed as the second argument to openDescriptor and true for every descriptor here.
        boolean connectInd = true;

        for (TmConnectionDescriptor tmDescriptor : tmDescriptors) {
            try {
                getTmService().openDescriptor(tmDescriptor, connectInd,
                        monitor, tmOptionsItem);
            } catch (TmServiceException e) {
                LOG.error(e.getMessage(), e);
                errorMessage.setObject(
                        e.isViewable() ? e.getMessage() : Messages.getString(
                                "ProjCleanupProjectAction.1") //$NON-NLS-1$
                                + tmDescriptor.getSymbolicName());
                errorFound = true;
                // Stops at the first failure, so later descriptors are not opened and only one
                // error dialog appears.
                break;
            }
        }

        if (errorFound) {
            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                    errorMessage.getObject());
        }
        return !errorFound;
    }

    /**
     * Returns false after a warning dialog once a second GlTmConnectionDescriptor turns up; other
     * descriptor types are skipped. Example: [Http, Gl] gives true, [Gl, Http, Gl] gives false at
     * the third entry, and a list with no Gl entry gives true.
     */
    private boolean checkGlTms(List<TmConnectionDescriptor> tmDescriptors,
            ProgressActionData progressActionData) {
        boolean glTmAdded = false;
        boolean warningFound = false;

        for (TmConnectionDescriptor tmConnectionDescriptor : tmDescriptors) {
            if (!(tmConnectionDescriptor instanceof GlTmConnectionDescriptor)) {
                continue;
            }

            if (glTmAdded) {
                warningFound = true;
                break;
            }

            glTmAdded = true;
        }

        if (warningFound) {
            displaySimpleMessage(progressActionData,
                    WuiMessageDialogParam.DialogType.WARNING,
                    WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
                    USE_ONE_GLTM_WARNING_VIEWABLE);
        }
        return !warningFound;
    }

    private boolean checkTmRestrictions(ProgressActionData data,
            List<TmConnectionDescriptor> tmDescriptors, ProcessMonitor monitor,
            TmOptionsConfigurationItem tmOptionsItem) {
        ObjectHolder<String> errorMessage = new ObjectHolder<String>();
        // The restrictions service decides using the TM service's local size calculator and fills
        // errorMessage when it refuses, which is the text shown below.
        boolean successful = getTmRestrictionsService().canWorkWithSelectedTms(
                tmDescriptors, getTmService().getLocalTmSizeCalculator(),
                errorMessage, monitor, tmOptionsItem);

        if (!successful) {
            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                    errorMessage.getObject());
        }

        return successful;
    }

    /**
     * Runs the three checks in a fixed order, and each runs only if the previous one passed. Each
     * failing check shows its own dialog, so at most one dialog appears. Descriptors are opened
     * only after restrictions pass.
     */
    private boolean checkTms(ProgressActionData data,
            List<TmConnectionDescriptor> tmDescriptors, ProcessMonitor monitor,
            TmOptionsConfigurationItem tmOptionsItem) {
        boolean successful = checkTmRestrictions(data, tmDescriptors, monitor,
                tmOptionsItem);

        if (successful) {
            successful = checkConnectionToTms(data, tmDescriptors, monitor,
                    tmOptionsItem);
        }

        if (successful) {
            successful = checkGlTms(tmDescriptors, data);
        }
        return successful;
    }

    /**
     * Used by the ALL and PAIRS cases. It selects descriptors from the request's TM list, checks
     * them, and then cleans every valid XLIFF of the pair. A false return means a check failed and
     * its dialog was shown. Cleanup errors surface as exceptions, not as false.
     */
    private boolean cleanupBlProject(ProgressActionData data, BlProject bl,
            ProcessMonitor monitor, ProjCleanupProjectActionParameter param,
            TmOptionsConfigurationItem tmOptionsItem, CleanupFileOption optionUI) {
        List<TmConnectionDescriptor> tmDescriptorList = createTmDescriptorList(
                bl, param.getTm());
        boolean successful = checkTms(data, tmDescriptorList, monitor,
                tmOptionsItem);

        if (successful) {
            proceedBlProjectCleanup(param, monitor, bl, tmDescriptorList,
                    optionUI);
        }

        return successful;
    }

    /**
     * Appends a report entry that holds the full path, the file-name part of that path and the
     * current time in milliseconds. The item is then written back, because changes to the fetched
     * item are persisted only through updateProjectConfigurationItem.
     */
    private void createAndSetReportItem(BlProject bl, String reportFilePath) {
        ReportProjectConfigurationItem reportItem = bl
                .getProjectConfigurationItem(ReportProjectConfigurationItem.class);
        ProjectReportFile projectReportFile = new ProjectReportFile();
        projectReportFile.setPath(reportFilePath);

        projectReportFile.setName(new File(reportFilePath).getName());
        projectReportFile.setCreationDate(System.currentTimeMillis());
        reportItem.addCleanupReportFile(projectReportFile);
        bl.updateProjectConfigurationItem(reportItem);
    }

    /**
     * Builds one Triplet per chosen XLIFF: the document opened uninitialized, its source path, and
     * its target path, or null when no target is wanted. Nothing is opened until the opened-files
     * check has passed for every chosen file.
     */
    private List<Triplet> createFileList(BlProject bl,
            ProjCleanupProjectActionParameter param, boolean useSelectedFiles,
            boolean createTarget, CleanupFileOption optionUI) {
        List<XliffDocumentDescriptor> selectedDescList = new ArrayList<>();
        XliffFilesProjectConfigurationItem xliffItem = bl
                .getProjectConfigurationItem(
                        XliffFilesProjectConfigurationItem.class);
        Collection<XliffDocumentDescriptor> xliffDescs = xliffItem
                .getValidXliffDescs();

        // Without a file selection, every valid descriptor of the pair is used. With a selection,
        // the nested loop adds a descriptor once for each matching id, so a repeated id in the
        // selection adds that file twice.
        if (!useSelectedFiles) {
            selectedDescList.addAll(xliffDescs);
        } else {
            for (XliffDocumentDescriptor documentDescriptor : xliffDescs) {
                for (String idOfSelectedFiles : param.getIdsOfSelectedFiles()) {
                    if (documentDescriptor.getXliffId()
                            .equals(idOfSelectedFiles)) {
                        selectedDescList.add(documentDescriptor);
                    }
                }
            }
        }

        // Throws a viewable error if any chosen file is currently open in the editor. The whole
        // cleanup of the pair stops before any document is opened.
        for (XliffDocumentDescriptor xliffDocumentDescriptor : selectedDescList) {
            if (getOpenedXliffRegistry().isOpened(
                    xliffDocumentDescriptor.getAbsoluteXliffPath(bl))) {
                throw new ActionServiceException(OPENED_FILES_MESSAGE_VIEWABLE,
                        true);
            }
        }

        List<Triplet> list = new ArrayList<>();

        for (XliffDocumentDescriptor desc : selectedDescList) {
            String xliffPath = desc.getAbsoluteXliffPath(bl);
            Bilingment bilingment = getXliffFileOpenerService()
                    .openUninitializedDocument(xliffPath);
            // Stays null when createTarget is false, which happens for the NONE location option.
            String targetPath = null;

            if (createTarget) {
                targetPath = provideTranslatedTargetFilePath(param, bl, desc,
                        bilingment, optionUI);
            }

            // Worked out separately from the target path, although provideTranslatedTargetFilePath
            // makes the same choice internally for its own use.
            String sourcePath = provideSourceLocation(desc, bilingment);
            list.add(new Triplet(bilingment, sourcePath, targetPath));
        }

        return list;
    }

    /**
     * Returns null when the report item has no default path; partialCleanupConfig then leaves
     * report saving off and processReports records nothing. Otherwise the default folder's
     * existing .rpt names go to UniqueNameGenerator so the new report name does not collide with
     * them.
     */
    private String createRepFilePath(BlProject bl) {
        String reportFilePath = null;
        ReportProjectConfigurationItem reportItem = bl
                .getProjectConfigurationItem(
                        ReportProjectConfigurationItem.class);

        String basePath = reportItem.getDefaultPath();

        if (StringUtils.isNotEmpty(basePath)) {

            List<FileNameString> existingFileList = provideExistingRepFiles(
                    basePath);
            List<FileNameString> newNames = new ArrayList<>();

            FileNameString cleanupReportName = new FileNameString(
                    CLEANUP_RPT_NAME);
            newNames.add(cleanupReportName);
            Map<FileNameString, FileNameString> result = new UniqueNameGenerator()
                    .generateNames(existingFileList, newNames, basePath,
                            new SimpleNameMatcher(), new SimpleNameCreator());

            // The map is keyed by the requested name object, so the same cleanupReportName
            // instance is used for the lookup.
            FileNameString repName = result.get(cleanupReportName);

            reportFilePath = repName.toString();
        }
        return reportFilePath;
    }

    /**
     * The target is rootPath joined with the source file name after insertSuffix. Parent
     * directories are created only when rootPath is non-null. Example: source "/in/guide.xml" with
     * suffix "de" gives the file name "guide_de.xml" under rootPath.
     */
    private String createTargetPath(String sourcePath, String rootPath,
            String suffix) {
        File source = new File(sourcePath);

        String result = FilePathUtils.path(rootPath,
                insertSuffix(source.getName(), suffix));

        if (rootPath != null) {
            FileUtils.createParentDirs(result);
        }

        return result;
    }

    /**
     * Places the target next to the source, inside the optional subdir, and always creates parent
     * directories. Example: "/in/guide.xml" with suffix "de" and subdir "de" gives "guide_de.xml"
     * in a "de" folder under "/in".
     */
    private String createTargetPathInSource(String sourcePath, String suffix,
            String subdir) {
        File source = new File(sourcePath);

        String result = FilePathUtils.path(source.getParent(), subdir,
                insertSuffix(source.getName(), suffix));

        FileUtils.createParentDirs(result);

        return result;
    }

    /**
     * Keeps the pair's configured descriptors whose descriptive location appears in the requested
     * array. The order follows the project's TM ids, not the request. Requested duplicates
     * collapse in the set, and requested locations that match no descriptor are ignored.
     */
    private List<TmConnectionDescriptor> createTmDescriptorList(BlProject bl,
            String[] tm) {
        Set<String> tmSet = new HashSet<String>(Arrays.asList(tm));
        List<TmConnectionDescriptor> tmList = new ArrayList<TmConnectionDescriptor>();
        TmProjectConfigurationItem tmItem = bl
                .getProjectConfigurationItem(
                        TmProjectConfigurationItem.class);

        for (String key : tmItem.getTmIds()) {
            TmConnectionDescriptor tcd = tmItem
                    .getTmConnectionDescriptorById(key);

            if (tmSet.contains(tcd.getDescriptiveLocation())) {
                tmList.add(tcd);
            }
        }
        return tmList;
    }

    private synchronized AnalyzerCleanService getAnalyzerCleanService() {
        return _analyzerCleanService;
    }

    private synchronized OpenedXliffRegistryService getOpenedXliffRegistry() {
        return _openedXliffRegistry;
    }

    private synchronized TmRestrictionsService getTmRestrictionsService() {
        return _tmRestrictionsService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * Not synchronized, unlike the service getters above; the field is final and assigned at
     * construction.
     */
    private TranslatedFileNameCreator getTranslatedFileNameCreator() {
        return _translatedFileNameCreator;
    }

    private XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    /**
     * Inserts "_" plus the suffix before the last dot, or appends it when there is no dot.
     * Examples with suffix "de": "a.b.xml" gives "a.b_de.xml", "README" gives "README_de", ".cfg"
     * (dot at index 0) gives "_de.cfg". An empty suffix returns the name as given.
     */
    private String insertSuffix(String name, String suffix) {
        if (StringUtils.isEmpty(suffix)) {
            return name;
        } else {
            int dotIndex = name.lastIndexOf("."); //$NON-NLS-1$

            if (dotIndex >= 0) {
                name = name.substring(0, dotIndex) + "_" + suffix //$NON-NLS-1$
                        + name.substring(dotIndex);
            } else {
                name += "_" + suffix; //$NON-NLS-1$
            }
            return name;
        }
    }

    /**
     * Final success message, shown only after the dialog has been closed and the grid state
     * flushed.
     */
    private void openInfoDialog(ProgressActionData progressActionData) {
        displaySimpleMessage(progressActionData,
                WuiMessageDialogParam.DialogType.INFO,
                WuiMessageDialogParam.INFO_TITLE_VIEWABLE,
                Messages.getString("ProjCleanupProjectAction.2"));
    }

    /**
     * Named partial because processCleanup adds the monitor afterwards. The file list is built
     * first, so an opened-file error is thrown before any other setting is made. TM URLs are
     * normalized by TmUrlHelper.correct. Output options come from the multilingual project's TM
     * options item, not from the request.
     */
    private CleanupConfiguration partialCleanupConfig(BlProject bl,
            ProjCleanupProjectActionParameter param,
            List<TmConnectionDescriptor> tmDescriptorList,
            boolean useSelectedFiles, CleanupFileOption optionUI) {
        CleanupConfiguration config = new CleanupConfiguration();
        // Any location option other than NONE makes createFileList compute a target path for each
        // file.
        boolean createTarget = optionUI != CleanupFileOption.NONE;

        config.setFileList(createFileList(bl, param, useSelectedFiles,
                createTarget, optionUI));
        config.setCreateTarget(createTarget);

        List<String> tmList = new ArrayList<String>();

        for (TmConnectionDescriptor tmDescriptor : tmDescriptorList) {
            tmList.add(TmUrlHelper.correct(tmDescriptor));
        }

        // When several descriptors carry a cleanup password, the one latest in list order wins.
        setCleanUpPassword(tmDescriptorList, config);
        // Encryption is turned on for the whole cleanup if any Gl descriptor asks for it.
        setEncryptConnection(tmDescriptorList, config);
        config.setTms(tmList);
        config.setTmOption(TmCleanupOptionEnum.parse(param.getTmSettings()));
        config.setPurgePrivateTUs(param.isPurgePrivateTUs());

        config.setSource(bl.getSourceLanguage());
        config.setTarget(bl.getTargetLanguage());

        MlProject mlProject = bl.getMlProject();
        TmOptionsConfigurationItem tmOptionsItem = mlProject
                .getProjectConfigurationItem(
                        TmOptionsConfigurationItem.class);
        FiltersProjectConfigurationItem filterItem = mlProject
                .getProjectConfigurationItem(
                        FiltersProjectConfigurationItem.class);

        CleanupOptions cleanupOptions = tmOptionsItem.getCleanupOptions();
        config.setWriteUneditedFuzzyMatches(
                cleanupOptions.isWriteUneditedFuzzy());
        config.setWriteUneditedAutopropagatedFuzzy(
                cleanupOptions.isWriteUneditedAutopropagatedFuzzy());
        config.setWriteUneditedExactMatches(
                cleanupOptions.isWriteUneditedExactMatches());
        config.setWriteUneditedContextMatches(
                cleanupOptions.isWriteUneditedContextMatches());
        config.setWriteUneditedMt(cleanupOptions.isWriteUneditedMt());
        config.setNewCleanupConfigurationEnabled(
                tmOptionsItem.isNewConfigurationEnabled());
        config.setCleanupAttributes(cleanupOptions.getCleanupAttributes());
        config.setWriteUneditedAligned(cleanupOptions.isWriteUneditedAligned());
        config.setWriteUneditedClientProvided(
                cleanupOptions.isWriteUneditedClientProvided());
        config.setWriteUneditedAlignedTUsWithState(
                cleanupOptions.getWriteUneditedAlignedTUsWithState());
        config.setWriteUneditedClientProvidedWithState(
                cleanupOptions.getWriteUneditedClientProvidedWithState());
        config.setWriteCRCs(cleanupOptions.isWriteCRCs());
        config.setWriteCRCsExceptions(cleanupOptions.getWriteCRCsExceptions());
        // Report saving is enabled only when createRepFilePath produced a path; otherwise the
        // configuration keeps its default.
        String repFilePath = createRepFilePath(bl);
        if (StringUtils.isNotEmpty(repFilePath)) {
            config.setSaveRepFilePath(repFilePath);
            config.setSaveRepFile(true);
        }

        config.setFilterItem(filterItem);

        TmLocaleAcceptanceLevelDescriptor tmLocaleAcceptanceLevelDescriptor = getTmService()
                .getTmLocaleAcceptanceLevelDescriptor();

        // The acceptance levels are passed as enum constant names rather than as enum values.
        config.setSourceWriteLocaleAcceptance(
                tmLocaleAcceptanceLevelDescriptor
                        .getSourceWriteLocaleAcceptance().name());
        config.setTargetWriteLocaleAcceptance(
                tmLocaleAcceptanceLevelDescriptor
                        .getTargetWriteLocaleAcceptance().name());

        PenalizerConfigurationItem penalizerConfigurationItem = mlProject
                .getProjectConfigurationItem(
                        PenalizerConfigurationItem.class);
        // With the new configuration enabled, the penalizer's attribute value is used and the
        // request's addAttribute choice is ignored. Otherwise the request's attributes apply only
        // when addAttribute is set, and in every other case no value is set.
        if (tmOptionsItem.isNewConfigurationEnabled()) {
            config.setProjectAttributeValue(
                    penalizerConfigurationItem.getPenalizableProjectAttributeValue());
        } else if (param.isAddAttribute()) {
            config.setProjectAttributeValue(param.getAttributes());
        }
        config.setXliffNameAttribute(param.isAddFileNameAsAttribute());

        config.setFilenameValue(cleanupOptions.getFilenameValue());

        return config;
    }

    /**
     * Whole-pair cleanup: useSelectedFiles false makes createFileList take every valid XLIFF of
     * the pair.
     */
    private void proceedBlProjectCleanup(ProjCleanupProjectActionParameter param,
            ProcessMonitor monitor, BlProject bl,
            List<TmConnectionDescriptor> tmDescriptorList,
            CleanupFileOption optionUI) {
        boolean useSelectedFiles = false;
        processCleanup(param, monitor, bl, tmDescriptorList, useSelectedFiles,
                optionUI);
    }

    /**
     * Differs from proceedBlProjectCleanup only in restricting the files to the ids selected in
     * the request.
     */
    private void proceedSinglePairCleanup(ProjCleanupProjectActionParameter param,
            ProcessMonitor monitor, BlProject bl,
            List<TmConnectionDescriptor> tmDescriptorList,
            CleanupFileOption optionUI) {
        boolean useSelectedFiles = true;
        processCleanup(param, monitor, bl, tmDescriptorList, useSelectedFiles,
                optionUI);
    }

    /**
     * Runs the cleanup synchronously through the analyzer service. The first reported error
     * becomes a viewable ActionServiceException, so the report is recorded in the project only
     * after an error-free run.
     */
    private void processCleanup(ProjCleanupProjectActionParameter param,
            ProcessMonitor monitor, BlProject bl,
            List<TmConnectionDescriptor> tmDescriptorList,
            boolean useSelectedFiles, CleanupFileOption optionUI) {
        CleanupConfiguration config = partialCleanupConfig(bl, param,
                tmDescriptorList, useSelectedFiles, optionUI);
        config.setMonitor(monitor);

        AnalyzerErrorReport report = getAnalyzerCleanService()
                .cleanup(config);

        if (report.errorExists()) {
            throw new ActionServiceException(report.getSingleError(), true);
        }

        // Reads the path back from the configuration, so this is null whenever report saving was
        // not enabled.
        processReports(bl, config.getSaveRepFilePath());
    }

    private void processReports(BlProject bl, String reportFilePath) {
        if (reportFilePath != null) {
            createAndSetReportItem(bl, reportFilePath);
        }
    }

    /**
     * dir.list returns null when the folder is missing or unreadable, so such a folder is treated
     * as holding no report files.
     */
    private List<FileNameString> provideExistingRepFiles(String baseRepPath) {
        List<FileNameString> existingFileList = new ArrayList<>();
        File dir = new File(baseRepPath);

        String[] fileNames = dir.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // Compares the text after the last dot with "rpt" exactly, so names such as
                // "old.RPT" are not counted as existing reports.
                return "rpt".equals(FilenameUtils.getExtension(name));
            }
        });
        if (fileNames == null) {
            return existingFileList;
        }
        for (String fileName : fileNames) {
            existingFileList.add(new FileNameString(fileName));
        }
        return existingFileList;
    }

    /**
     * Prefers the project's working source path for an XLIFF that is not standalone and has one.
     * For a standalone file, or one without a working path, it uses the source path recorded in
     * the opened document.
     */
    private String provideSourceLocation(XliffDocumentDescriptor desc,
            Bilingment bilingment) throws ActionServiceException {
        String sourcePath = null;

        if (!desc.isStandaloneXliff() && desc.getWorkingSourcePath() != null) {
            sourcePath = desc.getWorkingSourcePath();
        } else {
            sourcePath = bilingment.getSourceFilePath();
        }

        return sourcePath;
    }

    /**
     * Both the suffix and the subfolder, when requested, are the target language's string form.
     * PROJECT roots the target in the project's translated folder, CUSTOM in the request's
     * location, and ORIGINAL beside the source. The result then passes through extensionCheck.
     */
    private String provideTranslatedTargetFilePath(
            ProjCleanupProjectActionParameter param, BlProject bl,
            XliffDocumentDescriptor desc, Bilingment bilingment,
            CleanupFileOption optionUI) {
        String target = null;

        String suffix = ""; //$NON-NLS-1$
        if (param.isAddSuffix()) {
            suffix = bl.getTargetLanguage().toString();
        }

        String subdir = ""; //$NON-NLS-1$
        if (param.isCreateSubdir()) {
            subdir = bl.getTargetLanguage().toString();
        }

        String sourceLocation = provideSourceLocation(desc, bilingment);

        switch (optionUI) {
            case PROJECT:
                // rootPath is declared here and reused by the CUSTOM case, because both cases
                // share the switch's scope.
                String rootPath = FilePathUtils.path(
                        ProjectCreatorDirUtils.createTranslatedFolder(bl),
                        subdir);
                target = createTargetPath(sourceLocation, rootPath, suffix);
                break;
            case CUSTOM:
                rootPath = FilePathUtils.path(
                        param.getTranslatedFileLocation(), subdir);
                target = createTargetPath(sourceLocation, rootPath, suffix);
                break;
            case ORIGINAL:
                target = createTargetPathInSource(sourceLocation, suffix,
                        subdir);
                break;
            // createFileList calls this method only when the option is not NONE, so this case
            // leaves target null for extensionCheck.
            case NONE:
                break;
            default:
                throw new ActionServiceException("Unknown directoryType option");
        }

        return getTranslatedFileNameCreator().extensionCheck(target);
    }

    /**
     * Closes the cleanup dialog whose id came with the request, using the base class's
     * atomicCloseDialog.
     */
    private void removeCleanupDialog(ProjCleanupProjectActionParameter parameter) {
        WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);
        String dialogId = parameter.getDialogId();
        atomicCloseDialog(dialog, dialogId);
    }

    private synchronized void setAnalyzerCleanService(
            AnalyzerCleanService analyzerCleanService) {
        _analyzerCleanService = analyzerCleanService;
    }

    /**
     * A Gl descriptor supplies its password only when flagged to use it; an Http descriptor
     * supplies its password only when it is non-empty. Other descriptor types contribute nothing,
     * and a later match overwrites an earlier one.
     */
    private void setCleanUpPassword(List<TmConnectionDescriptor> tmList,
            CleanupConfiguration config) {
        for (TmConnectionDescriptor tmConnectionDescriptor : tmList) {
            if (tmConnectionDescriptor instanceof GlTmConnectionDescriptor) {
                GlTmConnectionDescriptor glTmConnDescriptor = (GlTmConnectionDescriptor) tmConnectionDescriptor;

                if (glTmConnDescriptor.isUseCleanupPassword()) {
                    config.setCleanUpPassword(
                            glTmConnDescriptor.getCleanupPassword());
                    LOG.debug("CleanUp password was set.");
                }
            }

            if (tmConnectionDescriptor instanceof HttpTmConnectionDescriptor) {
                HttpTmConnectionDescriptor httpConnDescriptor = (HttpTmConnectionDescriptor) tmConnectionDescriptor;
                String cleanupPassword = httpConnDescriptor
                        .getCleanupPassword();

                if (StringUtils.isNotEmpty(cleanupPassword)) {
                    config.setCleanUpPassword(cleanupPassword);
                    LOG.debug("CleanUp password was set.");
                }
            }
        }
    }

    /**
     * Stops at the first Gl descriptor that asks for encryption; Http descriptors never turn
     * encryption on here.
     */
    private void setEncryptConnection(
            List<TmConnectionDescriptor> tmDescriptorList,
            CleanupConfiguration config) {
        boolean encrypt = false;

        for (TmConnectionDescriptor tmConnectionDescriptor : tmDescriptorList) {

            if (tmConnectionDescriptor instanceof GlTmConnectionDescriptor) {
                GlTmConnectionDescriptor glTmConnDescriptor = (GlTmConnectionDescriptor) tmConnectionDescriptor;

                if (glTmConnDescriptor.isEncryptConnection()) {
                    encrypt = true;
                    break;
                }
            }
        }

        config.setEncryptConnection(encrypt);
    }

    private synchronized void setOpenedXliffRegistry(
            OpenedXliffRegistryService openedXliffRegistry) {
        _openedXliffRegistry = openedXliffRegistry;
    }

    private synchronized void setTmRestrictionsService(
            TmRestrictionsService tmRestrictionsService) {
        _tmRestrictionsService = tmRestrictionsService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    private void setXliffFileOpenerService(
            XliffFileOpenerService xliffFileOpenerService) {
        _xliffFileOpenerService = xliffFileOpenerService;
    }

    /**
     * Copies the request's choices into the project's cleanup item so they persist, converting the
     * location and TM options to server enums. longProcess calls it before notifyStart, so the
     * choices are stored even if checks or cleanup later fail.
     */
    private void updateCleanupItemProperties(
            CleanupProjectConfigurationItem cleanupItem,
            ProjCleanupProjectActionParameter param, MlProject mlProject,
            CleanupFileOption optionUI) {
        cleanupItem.setAddAttribute(param.isAddAttribute());
        cleanupItem.setAddFileNameAsAttribute(param.isAddFileNameAsAttribute());
        cleanupItem.setAddLanguageSuffix(param.isAddSuffix());
        cleanupItem.setAttributeName(param.getAttributes());
        cleanupItem.setCreateSubfoldersByLanguage(param.isCreateSubdir());
        cleanupItem.setTranslatedFileLocation(
                param.getTranslatedFileLocation());
        // CleanupEnumUtils converts between the UI enum used here and the server enum stored in
        // the project.
        cleanupItem.setLocationOption(
                CleanupEnumUtils.convertToServerEnum(optionUI));
        cleanupItem.setOverwritePrivateTUs(param.isPurgePrivateTUs());

        // Parsed from the same string checkParameter already validated with isValid.
        TmCleanupOptionEnum tmOptionUI = TmCleanupOptionEnum
                .parse(param.getTmSettings());

        cleanupItem.setTmOverwriteOption(
                CleanupEnumUtils.convertToServerEnum(tmOptionUI));
        mlProject.updateProjectConfigurationItem(cleanupItem);
    }

    /**
     * Stores the command id from the activation map through the base class.
     */
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    /**
     * Each add method hands its service to the matching setter, and the remove methods below clear
     * it again.
     */
    protected void addAnalyzerCleanService(AnalyzerCleanService service) {
        setAnalyzerCleanService(service);
    }

    protected void addOpenedXliffRegistryService(
            OpenedXliffRegistryService service) {
        setOpenedXliffRegistry(service);
    }

    protected void addTmRestrictionsService(TmRestrictionsService service) {
        setTmRestrictionsService(service);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    protected void addXliffFileOpenerService(XliffFileOpenerService service) {
        setXliffFileOpenerService(service);
    }

    @Override
    protected void checkParameter(AbstractProjectActionParameter parameter)
            throws ActionServiceException {
        // Validates the request before longProcess runs: the option strings must parse, pairs must
        // exist when needed, locations must be usable and attributes must be given when asked for.
        ProjCleanupProjectActionParameter param = (ProjCleanupProjectActionParameter) parameter;

        if (!CleanupFileOption.isValid(param.getDirectoryType())) {
            throw new ActionServiceException(DIRECTORY_TYPE_INVALID);
        }

        if (!TmCleanupOptionEnum.isValid(param.getTmSettings())) {
            throw new ActionServiceException(TM_OPTION_INVALID);
        }

        CleanupFileOption optionUI = CleanupFileOption
                .parse(param.getDirectoryType());
        MlProject mlProject = provideMlProject(param.getMlProjectId());

        // PAIRS and SINGLE_PAIR both need at least one selected locale, and every code must parse
        // and name a pair of this project. SINGLE_PAIR later uses only the first code.
        if (param.getCleanupOption() != CleanupOption.ALL) {
            if ((param.getSelectedPairs() == null)
                    || (param.getSelectedPairs().length == 0)) {
                throw new ActionServiceException(
                        "Selected pairs must be specified");
            }

            for (String localeCode : param.getSelectedPairs()) {
                try {
                    Locale loc = Locale.makeLocale(localeCode);
                    BlProject bl = mlProject.getBlProject(loc);

                    if (bl == null) {
                        throw new ActionServiceException(String.format(
                                "Language %s is not in the mlProject \"%s\"", //$NON-NLS-1$
                                localeCode, mlProject.getProjectId()));
                    }
                } catch (IllegalArgumentException e) {
                    LOG.error(e.getMessage(), e);
                    // A code that Locale.makeLocale rejects with IllegalArgumentException is
                    // logged and reported as a non-viewable error.
                    throw new ActionServiceException("Bad locales");
                }
            }
        }

        // CUSTOM requires a non-empty location that already exists as a directory; it is not
        // created here.
        if (optionUI == CleanupFileOption.CUSTOM) {
            if (StringUtils.isEmpty(param.getTranslatedFileLocation())) {
                throw new ActionServiceException(
                        CUSTOM_DIRECTORY_LOCATION_MUST_BE_SPECIFIED_VIEWABLE,
                        true);
            }

            File dir = new File(param.getTranslatedFileLocation());

            if (!dir.exists() || !dir.isDirectory()) {
                throw new ActionServiceException(
                        String.format(LOCATION_DOESNT_EXISTS_VIEVABLE,
                                param.getTranslatedFileLocation()),
                        true);
            }
        } else {
            // ORIGINAL requires a suffix or a language subfolder, or both.
            if ((optionUI == CleanupFileOption.ORIGINAL)
                    && (param.isAddSuffix() == false)
                    && (param.isCreateSubdir() == false)) {
                throw new ActionServiceException(
                        PLACING_TRANSLATED_FILES_IN_SAME_FOLDER_AS_SOURCE_VIEWABLE,
                        true);
            }
        }

        // Adding an attribute requires non-empty attribute text.
        if (param.isAddAttribute()
                && StringUtils.isEmpty(param.getAttributes())) {
            throw new ActionServiceException(ADD_ATTRIBUTE_VIEWABLE, true);
        }
    }

    protected void longProcess(ProgressActionData data)
            throws ActionServiceException {
        // Runs the cleanup after checkParameter has accepted the same parameter, so the option
        // strings here parse and the selected locale codes map to existing pairs.
        ProjCleanupProjectActionParameter param = (ProjCleanupProjectActionParameter) data
                .getActionParam();
        MlProject mlProject = provideMlProject(param.getMlProjectId());
        TmOptionsConfigurationItem tmOptionsItem = mlProject
                .getProjectConfigurationItem(
                        TmOptionsConfigurationItem.class);
        CleanupProjectConfigurationItem cleanupItem = mlProject
                .getProjectConfigurationItem(
                        CleanupProjectConfigurationItem.class);

        CleanupFileOption optionUI = CleanupFileOption
                .parse(param.getDirectoryType());

        // UI options are converted to server enums and stored in the project
        updateCleanupItemProperties(cleanupItem, param, mlProject, optionUI);

        notifyStart(data);

        ProcessMonitor monitor = createDefaultProcessMonitor(data);
        boolean successfulCleanup = false;

        try {
            switch (param.getCleanupOption()) {
                case ALL:
                    // The monitor is split into one linear sub-monitor per pair, and count indexes
                    // them in the same iteration order as the loop below.
                    int total = mlProject.getBlProjects().size();
                    ProcessMonitor[] monitors = monitor
                            .createLinearSubMonitors(total);
                    int count = 0;

                    // Every pair is attempted even after one fails a check. successfulCleanup ends
                    // with the result of the last pair, and that value alone decides the
                    // completion steps below.
                    for (BlProject bl : mlProject.getBlProjects()) {
                        successfulCleanup = cleanupBlProject(data, bl,
                                monitors[count++], param, tmOptionsItem,
                                optionUI);
                    }
                    break;
                case PAIRS:
                    // Pairs share the single monitor and stop at the first pair that fails its
                    // checks; pairs before it have already been cleaned.
                    for (String localeCode : param.getSelectedPairs()) {
                        BlProject bl = mlProject
                                .getBlProject(Locale.makeLocale(localeCode));
                        successfulCleanup = cleanupBlProject(data, bl, monitor,
                                param, tmOptionsItem, optionUI);

                        if (!successfulCleanup) {
                            break;
                        }
                    }
                    break;
                case SINGLE_PAIR:
                    // Same checks as cleanupBlProject, but cleanup is limited to the request's
                    // selected file ids within the first selected pair.
                    BlProject bl = mlProject.getBlProject(
                            Locale.makeLocale(param.getSelectedPairs()[0]));
                    List<TmConnectionDescriptor> tmDescriptorList = createTmDescriptorList(
                            bl, param.getTm());
                    successfulCleanup = checkTms(data, tmDescriptorList, monitor,
                            tmOptionsItem);

                    if (successfulCleanup) {
                        proceedSinglePairCleanup(param, monitor, bl,
                                tmDescriptorList, optionUI);
                    }
                    break;
                default:
                    throw new ActionServiceException(
                            "Unknown cleanup option");
            }

            // Runs only on success: the monitor is finished, the cleanup dialog is closed, and the
            // project grid is marked to reload reports before its state is rebuilt and flushed.
            // After a failed check the error dialog has already been shown and the cleanup dialog
            // stays open.
            if (successfulCleanup) {
                monitor.finished();
                removeCleanupDialog(param);
                ProjectGrid projectGrid = getWuiElementHolder()
                        .getElement(ProjectGrid.class);
                projectGrid.setReportsRefreshNeeded(true);
                createState(projectGrid);
                flush(data);
                openInfoDialog(data);
            }

        } catch (AnalyzerServiceException e) {
            throw new ActionServiceException(e.getLocalizedMessage(), e,
                    e.isViewable());
        }
    }

    /**
     * Clears the field only when the departing service equals the current one, so removing an
     * older instance does not drop a newer binding. The checks in the other remove methods below
     * follow the same rule.
     */
    protected void removeAnalyzerCleanService(AnalyzerCleanService service) {
        if (service.equals(getAnalyzerCleanService())) {
            setAnalyzerCleanService(null);
        }
    }

    protected void removeOpenedXliffRegistryService(
            OpenedXliffRegistryService service) {
        if (service.equals(getOpenedXliffRegistry())) {
            setOpenedXliffRegistry(null);
        }
    }

    protected void removeTmRestrictionsService(TmRestrictionsService service) {
        if (service.equals(getTmRestrictionsService())) {
            setTmRestrictionsService(null);
        }
    }

    protected void removeTmService(TmService service) {
        // Checks for null first and compares in the other direction, so this remove does not
        // depend on the departing service's equals.
        if (getTmService() != null && getTmService().equals(service)) {
            setTmService(null);
        }
    }

    protected void removeXliffFileOpenerService(
            XliffFileOpenerService service) {
        if (service.equals(getXliffFileOpenerService())) {
            setXliffFileOpenerService(null);
        }
    }
}
