/*
 * Runs a bilingual export of selected files for the quick tools screen and reports the outcome to
 * the user. The parameters are validated first, then the files are grouped by source and target
 * locale. One shared export config is built from the chosen export type and then refilled for each
 * language direction with that direction's locales, files, output location, optional report file
 * and glossary search settings before the export service is called. Failures are gathered in one
 * message holder and shown either as a dialog or, for background runs, as a notification. The
 * glossary configuration item is persisted afterwards if it was modified. Services are bound and
 * unbound through the add and remove methods, and their accessors are synchronized.
 */
package org.brarimex.editor.quicktools.action;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingualexport.services.BilingualExportConfig;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportException;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportResultType;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportService;
import org.brarimex.editor.bilingualexport.services.BilingualExportResult;
import org.brarimex.editor.bilingualexport.services.BilingualExportType;
import org.brarimex.editor.bilingualexport.services.BilingualReviewExtensionType;
import org.brarimex.editor.bilingualexport.services.FileMessageResult;
import org.brarimex.editor.bilingualexport.services.QtBilingualExportLocationOption;
import org.brarimex.editor.bilingualexport.services.WFCExportTagType;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossaryRestrictionsService;
import org.brarimex.editor.glossary.services.GlossarySearchConfiguration;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.GlossaryServiceResult;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.cards.BilingualExportCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.quicktools.services.parsers.QtBilingualExportLocationOptionEnumParser;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.commonlayer.GlossaryRepositoriesProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BilingualExportAction handles user requests that relate to the Bilingual
 * exports. Based on user selected option in export form, bilingual service
 * with appropriate config will be called once for each language direction of
 * the selected files.
 */
@SuppressWarnings({
                   "nls", "synthetic-access"
})
public class QtBilingualExportAction extends AbstractWuiAction {

    // Locale matcher used by createGlossaryList to compare glossary locales with a language
    // direction; it is static but is reassigned by every constructor call.
    private static ProjectLocalesChecker _projectLocalesChecker;

    // Message texts loaded from the Messages bundle; the names ending in VIEWABLE are the texts
    // shown to the user, some of them passed through String.format with a path or an option value.
    private static final String CUSTOM_INSTRUCTIONS_LOCATION_ISNT_FILE_VIEWABLE = Messages
            .getString("QtBilingualExportAction.9");

    private static final String CUSTOM_LOCATION_FILE_ISNT_DOC_VIEWABLE = Messages
            .getString("QtBilingualExportAction.10");

    private static final String ERROR_DURING_EXPORT_TITLE_VIEWABLE = Messages
            .getString("QtBilingualExportAction.12");

    private static final Logger LOG = LoggerFactory.getLogger(QtBilingualExportAction.class);

    // ////////////////////////////////////////////////////////////////////////////////////////
    // Cases where exception need to be thrown and displayed to user in message
    // dialog on the client.
    // ////////////////////////////////////////////////////////////////////////////////////////

    protected static final String BILINGUAL_LOCATION_DOESNT_EXIST_VIEWABLE = Messages
            .getString("QtBilingualExportAction.6");

    protected static final String BILINGUAL_LOCATION_MUST_BE_SPECIFIED_VIEWABLE = Messages
            .getString("QtBilingualExportAction.4");

    protected static final String BILINGUAL_LOCATION_NOT_DIRECTORY_VIEWABLE = Messages
            .getString("QtBilingualExportAction.7");

    protected static final String CREATE_REPORT_FILE_FAIL_VIEWABLE = Messages
            .getString("QtBilingualExportAction.8");

    protected static final String ERROR_ACCESSING_GLOSSARY_VIEWABLE = Messages
            .getString("QtBilingualExportAction.13");

    // Texts without a bundle key are thrown without the viewable flag, so they describe caller
    // faults rather than user input.
    protected static final String EXPORT_OPTS_NULL = "BilingualExport options cant be null";

    protected static final String EXPORT_UNSUCCESSFUL_VIEWABLE = Messages
            .getString("QtBilingualExportAction.2");

    protected static final String FILE_ERROR_HEADER_VIEWABLE = Messages
            .getString("QtBilingualExportAction.5");

    protected static final String FILE_IDS_NULL = "fileIds parameter is empty or null!";

    protected static final String FILE_NOT_FOUND_VIEWABLE = Messages
            .getString("QtBilingualExportAction.0");

    protected static final String GLOSSARY_CONNECTION_ERROR_VIEWABLE = Messages
            .getString("QtBilingualExportAction.3");

    protected static final String GLOSSARY_URLS_NULL = "glossaryUrls parameter is empty or null!";

    protected static final String INVALID_CUSTOM_INSTRUCTIONS_LOCATION_VIEWABLE = Messages
            .getString("QtBilingualExportAction.11");

    protected static final String NO_FILES_SELECTED_VIEWABLE = Messages
            .getString("QtBilingualExportAction.1");

    // Prefix and suffix handed to File.createTempFile, which builds a unique report name from the
    // prefix, generated characters and this suffix.
    protected static final String REPORT_NAME = "BilingualExportReport";

    protected static final String REPORT_SUFFIX = ".html";

    protected static final String UNKNOWN_EXPORT_LOCATION_OPTION = "Unknown selected Export Location Option";

    // Format with one %s placeholder that receives the raw selected option string that could not
    // be parsed.
    protected static final String UNKNOWN_SELECTED_OPTION = "Unknown selected option: %s";

    protected static final String UNKNOWN_WFC_OPTION = "Unknown WFC Export selected option: %s";

    // Accessor for the static checker; it holds the instance set by the most recent constructor
    // call.
    private static ProjectLocalesChecker getProjectLocalesChecker() {
        return _projectLocalesChecker;
    }

    // Service references are set and cleared only through the synchronized setters, which are
    // called by the add and remove service events, and they are read through the synchronized
    // getters.
    private BilingualExportImportService _bilingualService;

    // Stateless parser that turns the location option string into QtBilingualExportLocationOption;
    // checkParameter and provideBilingualExportLocationOption both use it.
    private final QtBilingualExportLocationOptionEnumParser _exportLocationOptionEnumParser = new QtBilingualExportLocationOptionEnumParser();

    private GlossaryRestrictionsService _glossaryRestrictionsService;

    private GlossaryService _glossaryService;

    private HtmlPreviewService _htmlPreviewService;

    // Each new action instance replaces the shared static checker with a new
    // ProjectLocalesChecker.
    public QtBilingualExportAction() {
        _projectLocalesChecker = new ProjectLocalesChecker();
    }

    // Tells the framework to deserialize the action parameter as QtBilingualExportParameter, which
    // is why the casts in checkParameter and longProcess hold.
    @Override
    public Class<?> getParameterClass() {
        return QtBilingualExportParameter.class;
    }

    /**
     * Tests connectivity to glossaries by opening their descriptors.
     * 
     * @param glossaryDescriptors
     *            List of glossary descriptors.
     * @param errorMessage
     *            Holder for the values of the indication message for user, in
     *            case of errors.
     * @param monitor
     *            Process monitor for this operation.
     * @return Indication whether glossaries have errors.
     */
    private boolean checkConnectionToGlossaries(List<GlossaryConnectionDescriptor> glossaryDescriptors,
            ObjectHolder<String> errorMessage, ProcessMonitor monitor) {
        // Stops at the first descriptor that fails to open, so later descriptors in the list are
        // not tested and keep their previous valid flag.
        boolean errorFound = false;
        // Passed as true so that openDescriptor also connects, not only opens, each glossary.
        boolean connectInd = true;
        for (GlossaryConnectionDescriptor glossaryDescriptor : glossaryDescriptors) {
            try {
                // Test glossary (source, target) connections and attributes.
                getGlossaryService().openDescriptor(glossaryDescriptor, connectInd, monitor);
            }
            catch (GlossaryServiceException e) {
                LOG.error(e.getMessage(), e);
                LOG.error(ERROR_ACCESSING_GLOSSARY_VIEWABLE + glossaryDescriptor.getSymbolicName());
                // The exception text is shown only when it is marked viewable; otherwise the
                // generic connection error text goes into the holder.
                errorMessage.setObject(e.isViewable() ? e.getMessage() : GLOSSARY_CONNECTION_ERROR_VIEWABLE);
                // Marks the failing descriptor invalid, a change made on the shared descriptor
                // object that later steps can see.
                glossaryDescriptor.setValid(false);
                errorFound = true;
                break; // One error glossary is enough stop the
                       // export
            }
        }
        return errorFound;
    }

    // Checks run in order: the path must exist, must be a regular file, and must have the DOC
    // extension, compared ignoring case. Each failure throws a viewable ActionServiceException, so
    // the user sees which rule failed.
    private void checkCustomInstructionLocation(String customInstructionLocation) {
        File customInstructionsFile = new File(customInstructionLocation);
        if (!customInstructionsFile.exists()) {
            throw new ActionServiceException(
                    String.format(INVALID_CUSTOM_INSTRUCTIONS_LOCATION_VIEWABLE, customInstructionLocation), true);
        }

        if (!customInstructionsFile.isFile()) {
            throw new ActionServiceException(CUSTOM_INSTRUCTIONS_LOCATION_ISNT_FILE_VIEWABLE, true);
        }
        String customFileExtension = FilenameUtils.getExtension(customInstructionLocation);
        if (!BilingualReviewExtensionType.DOC.getExtension().equalsIgnoreCase(customFileExtension)) {
            throw new ActionServiceException(CUSTOM_LOCATION_FILE_ISNT_DOC_VIEWABLE, true);
        }
    }

    // A null or empty path is rejected before any File is built, then existence and directory type
    // are checked, each with its own viewable message.
    private void checkExportLocation(String bilingualExportLocation) {
        if (StringUtils.isEmpty(bilingualExportLocation)) {
            throw new ActionServiceException(BILINGUAL_LOCATION_MUST_BE_SPECIFIED_VIEWABLE, true);
        }
        File directory = new File(bilingualExportLocation);
        if (!directory.exists()) {
            throw new ActionServiceException(BILINGUAL_LOCATION_DOESNT_EXIST_VIEWABLE, true);
        }
        if (!directory.isDirectory()) {
            throw new ActionServiceException(BILINGUAL_LOCATION_NOT_DIRECTORY_VIEWABLE, true);
        }
    }

    /**
     * Returns the glossary descriptors whose source and target locales match
     * the given locales.
     */
    private List<GlossaryConnectionDescriptor> createGlossaryList(List<GlossaryConnectionDescriptor> descriptors,
            Locale sourceLocale, Locale targetLocale) {
        // A descriptor is kept only when both its source and target locale match the given pair
        // under singlePairLocalesMatchCheck; the input order is preserved and an empty list is
        // returned when nothing matches.
        List<GlossaryConnectionDescriptor> localeMatchedDescriptors = new ArrayList<>();
        for (GlossaryConnectionDescriptor descriptor : descriptors) {
            if (getProjectLocalesChecker().singlePairLocalesMatchCheck(descriptor.getSourceLocale(), sourceLocale)
                    && getProjectLocalesChecker().singlePairLocalesMatchCheck(descriptor.getTargetLocale(),
                            targetLocale)) {
                localeMatchedDescriptors.add(descriptor);
            }
        }
        return localeMatchedDescriptors;
    }

    private void disconnectGlossaryProvider(GlossaryRepositoriesProvider glossaryRepositoriesProvider) {
        // The repository holder may carry no provider, so the null check keeps cleanup from
        // failing.
        if (glossaryRepositoriesProvider != null) {
            glossaryRepositoriesProvider.disconnect();
        }
    }

    private synchronized BilingualExportImportService getBilingualService() {
        return _bilingualService;
    }

    private QtBilingualExportLocationOptionEnumParser getExportLocationOptionEnumParser() {
        return _exportLocationOptionEnumParser;
    }

    // Glossary search options come from the default configuration item holder, unlike the general
    // preferences, which are read from the current application holder.
    private GlossaryOptionsConfigurationItem getGlossaryOptionsItem() {
        ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
        return projectManagerService.getDefaultConfigurationItemHolder()
                .getProjectConfigurationItem(GlossaryOptionsConfigurationItem.class);
    }

    private synchronized GlossaryRestrictionsService getGlossaryRestrictionsService() {
        return _glossaryRestrictionsService;
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private synchronized HtmlPreviewService getHtmlPreviewService() {
        return _htmlPreviewService;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    // createTempFile creates an empty file on disk right away, so every call leaves a new uniquely
    // named report file in the directory; an IOException becomes a viewable error that ends the
    // action.
    private File getReportFile(String directoryLocation) {
        try {
            File directory = new File(directoryLocation);
            return File.createTempFile(REPORT_NAME, REPORT_SUFFIX, directory);
        }
        catch (IOException e) {
            throw new ActionServiceException(CREATE_REPORT_FILE_FAIL_VIEWABLE, e, true);
        }
    }

    // Files are keyed by LocalePair equality, so files with the same source and target locale
    // share one list in input order. Example: files A (en to de), B (en to fr), C (en to de) give
    // two entries, en to de holding A and C and en to fr holding B. Because the map is a HashMap,
    // the order in which directions are later exported is not fixed.
    private Map<LocalePair, List<String>> groupFilesPerLanguageDirection(List<XmlFileInfo> txlfs) {
        // Group the file paths by the source and target locale of each txlf.
        Map<LocalePair, List<String>> filesPerLanguageDirection = new HashMap<>();

        for (XmlFileInfo txlf : txlfs) {
            Locale sourceLocale = txlf.getSourceLocale();
            Locale targetLocale = txlf.getTargetLocale();
            LocalePair languageDirection = new LocalePair(sourceLocale, targetLocale);
            List<String> singleLanguageDirectionFiles = filesPerLanguageDirection.computeIfAbsent(languageDirection,
                                                                                                  k -> new ArrayList<>());
            // Every list is created only when its first file is added, so no list in the map is
            // ever empty; prepareLanguageSpecificConfiguration depends on this when it reads the
            // first file.
            singleLanguageDirectionFiles.add(txlf.getPath().toString());
        }
        return filesPerLanguageDirection;
    }

    // Resolves the grid ids to file infos and then groups their paths per language direction.
    private Map<LocalePair, List<String>> groupXliffFIles(List<String> xliffIds) {
        List<XmlFileInfo> xliffFilesInfo = provideXliffFiles(xliffIds);
        return groupFilesPerLanguageDirection(xliffFilesInfo);
    }

    // Maps the service result type to the user reaction. ERROR reports the per-file messages right
    // away and does not change the flag returned by performSingleLanguageDirectionExport. ABORT
    // throws ProcessCancelledException out of the whole export. SUCCESS collects the report path
    // for opening later.
    private void handleExportResult(
            BilingualExportResult bilingualExportResult,
            List<String> htmlReports,
            ProgressActionData progressActionData,
            String reportLocation) {
        QtBilingualExportParameter param = (QtBilingualExportParameter) progressActionData.getActionParam();

        BilingualExportImportResultType resultType = bilingualExportResult.getBilingualOperationResultType();
        switch (resultType) {
            case ERROR:
                String errorMessage = transformErrorMessages(bilingualExportResult.getTxlfsMessageResult());
                // Background runs cannot show a modal dialog, so they raise an editor notification
                // instead.
                if (isBackgroundExecution(progressActionData)) {
                    notifyErrorOccurred(errorMessage);
                } else {
                    displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
                                         WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage);
                }
                break;
            case ABORT:
                // Stop process if it was cancelled by user.
                throw new ProcessCancelledException();
            case SUCCESS:
                // The report is queued for opening only when the user asked for it and this
                // direction actually has a report file, which is null whenever the config did not
                // request a report.
                if (param.getBilingualExportOptions().isOpenReportAfterExport() && reportLocation != null) {
                    htmlReports.add(reportLocation);
                }
                break;
            default:
                // Reached only if the result type gains a new value; such a value is rejected
                // rather than ignored.
                throw new IllegalArgumentException(String.format("%s is unsupported result type", resultType.toString()));
        }
    }

    private void notifyErrorOccurred(String errorMessage) {
        // The notifier message is a list of fragments; here it is a single map whose type is text
        // and whose content is the HTML error string.
        List<Object> message = new ArrayList<>();
        Map<String, String> messageFragment = new HashMap<>();
        messageFragment.put("type", "text");
        messageFragment.put("content", errorMessage);
        message.add(messageFragment);

        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        notifier.setNotificationType(NotificationType.EDITOR_ALERT);
        notifier.setTitle(ERROR_DURING_EXPORT_TITLE_VIEWABLE);
        notifier.setMessage(message);

        // The notifier state is pushed to the client only after type, title and message have all
        // been set.
        createState(notifier);
    }

    private void openAllHtmlReports(List<String> htmlReports, ProgressActionData progressActionData) {
        // Reports are opened one after another; a failure on one does not stop the others because
        // openHtmlReport catches PreviewException.
        for (String htmlReport : htmlReports) {
            openHtmlReport(htmlReport, progressActionData);
        }
    }

    private void openHtmlReport(String reportFilePath, ProgressActionData data) {
        try {
            // The WuiContext ties the preview to this action and its progress data so the
            // previewer can reach the client.
            getHtmlPreviewService().provideHtmlPreviewer().previewHtmlFile(reportFilePath, new WuiContext(this, data));
        }
        catch (PreviewException e) {
            // A preview failure is only logged; the export result stays as it was.
            LOG.error(e.getMessage(), e);
        }
    }

    private boolean performSingleLanguageDirectionExport(
            ProgressActionData progressActionData,
            QtBilingualExportParameter param,
            BilingualExportConfig config,
            ObjectHolder<String> errorMessageHolder,
            List<GlossaryConnectionDescriptor> glossaryDescriptors,
            ProcessMonitor bilingualMonitor,
            Map.Entry<LocalePair, List<String>> singleLanguageDirectionTxlfs) {
        // The location option was already checked in checkParameter, so parsing it again here for
        // each direction is expected to succeed.
        QtBilingualExportLocationOption exportLocationOption = provideBilingualExportLocationOption(
                                                                                                    param.getBilingualExportOptions()
                                                                                                            .getBilingualExportLocationOption());
        // The shared config is overwritten with this direction's locales, files, location and
        // report file before anything else reads it.
        prepareLanguageSpecificConfiguration(param, config, exportLocationOption, singleLanguageDirectionTxlfs);

        // Prepare glossaries.
        ObjectHolder<GlossaryRepositoryHolder> glossaryRepositoryHolder = new ObjectHolder<>();
        // prepareGlossaryConfig puts the repository it opens into the holder, so it is
        // disconnected after the export. Returns true when glossary restrictions reject the
        // selection or the connection failed, in which case the export for this language
        // direction is skipped.
        boolean errorOcurred = prepareGlossaryConfig(config, glossaryDescriptors,
                                                     singleLanguageDirectionTxlfs.getKey(),
                                                     bilingualMonitor.getSubMonitor(30), errorMessageHolder,
                                                     glossaryRepositoryHolder);
        // When glossary preparation fails, the export for this direction is skipped and the
        // message it placed in errorMessageHolder is later shown by proceedBilingualExport.
        if (!errorOcurred) {
            // Report paths are collected per direction and opened at the end of this method.
            List<String> htmlReports = new ArrayList<>();
            // The holder is shared by all directions, so the export call runs only while no
            // message is held, including one left by an earlier direction.
            if (errorMessageHolder.isNull()) {
                // Try to execute export action.
                try {
                    // The export gets the monitor's remaining share, after the 30 handed to
                    // glossary preparation.
                    BilingualExportResult bilingualExportResult = getBilingualService().bilingualExport(config,
                                                                                                        bilingualMonitor.getSubMonitor());
                    handleExportResult(bilingualExportResult, htmlReports, progressActionData, config.getReportLocation());

                }
                catch (FileNotFoundException e) {
                    LOG.error(e.getMessage(), e);
                    errorOcurred = true;
                    errorMessageHolder.setObject(FILE_NOT_FOUND_VIEWABLE);
                }
                catch (IOException | IllegalArgumentException | BilingualExportImportException e) {
                    // Any other export failure is logged and replaced with the generic
                    // unsuccessful text for the user.
                    LOG.error(e.getMessage(), e);
                    errorOcurred = true;
                    errorMessageHolder.setObject(EXPORT_UNSUCCESSFUL_VIEWABLE);
                }
                finally {
                    // Runs on every outcome, including the cancellation thrown by
                    // handleExportResult, so an opened glossary repository is always disconnected.
                    if (glossaryRepositoryHolder.isNotNull()) {
                        disconnectGlossaryProvider(glossaryRepositoryHolder.getObject().getRepositoriesProvider());
                    }

                }
                // Reports are opened only after the repository has been disconnected and only when
                // no exception left the try block.
                openAllHtmlReports(htmlReports, progressActionData);
            }
        }
        return errorOcurred;
    }

    // Copies the review form options into the config: note, tracking and protection flags, whether
    // all files go into one review, whether a report is made, DOCX or DOC output, and which
    // instruction parts are included.
    private void prepareBilingualReviewConfig(BilingualExportConfig config, QtBilingualExportParameter param) {
        QtBilingualExportOptions options = param.getBilingualExportOptions();
        config.setExcludeNotes(options.isExcludeNotes());
        config.setTrackChanges(options.isTrackChanges());
        config.setProtectDocument(options.isProtectDocument());

        config.setExportAllTxlfsToOneReview(options.isExportAsOneBilingualFile());
        config.setCreateReport(options.isOpenReportAfterExport());
        config.setOutputExtension(options.isExportAsDocx() ? BilingualReviewExtensionType.DOCX
                : BilingualReviewExtensionType.DOC);

        // The custom instructions path was already checked in checkParameter for this export type;
        // an empty value leaves the config unchanged.
        String customInstructionLocation = param.getCustomInstructionLocation();
        if (!StringUtils.isEmpty(customInstructionLocation)) {
            config.setCustomInstructionsLocation(customInstructionLocation);
        }
        config.setIncludeAppName(options.isAppName());
        config.setIncludeInstructions(options.isInstructions());
        config.setIncludeLegend(options.isLegend());
        config.setIncludeThisDocument(options.isThisDocument());
    }

    // Runs once before the per-direction loop; it sets the export type and the createReport flag
    // that prepareLanguageSpecificConfiguration later reads, so it must come first.
    private void prepareConfigBasedOnSelectedOption(BilingualExportConfig config, QtBilingualExportParameter param) {
        QtBilingualExportOptions options = param.getBilingualExportOptions();
        // checkParameter already rejected values that parse throws IllegalArgumentException for,
        // so parsing is expected to succeed here.
        BilingualExportType selectedOption = BilingualExportType.parse(options.getSelectedOption());
        config.setExportType(selectedOption);
        switch (selectedOption) {
            case BILINGUAL_REVIEW_EXPORT:
                prepareBilingualReviewConfig(config, param);
                break;
            case WFC_BILINGUAL_EXPORT:
                prepareWfcExportConfig(config, param);
                break;
            // Both the table export and the import-capable review export always write DOC output;
            // only the import-capable one honours the report option.
            case MS_WORD_TABLE:
                config.setCreateReport(false);
                config.setOutputExtension(BilingualReviewExtensionType.DOC);
                break;
            case WFC_BILINGUAL_REVIEW_EXPORT_ALLOW_IMPORT:
                config.setCreateReport(options.isOpenReportAfterExport());
                config.setOutputExtension(BilingualReviewExtensionType.DOC);
                break;
            default:
                // Reached only if a new export type is added without a case here.
                throw new ActionServiceException(String.format(UNKNOWN_SELECTED_OPTION, options.getSelectedOption()));
        }
    }

    // Returns true when the restrictions service refuses the selected glossaries or when a
    // repository could not be opened. An empty descriptor list opens nothing, sets no search
    // configuration and fails only if the restrictions refuse it.
    private boolean prepareGlossaryConfig(
            BilingualExportConfig config,
            List<GlossaryConnectionDescriptor> glossaryDescriptors,
            LocalePair localePair,
            ProcessMonitor monitor,
            ObjectHolder<String> errorMessageHolder,
            ObjectHolder<GlossaryRepositoryHolder> glossaryRepositoryHolder) {
        // This check covers the whole selection; prepareGlossaryRepository checks again on the
        // subset that matches the direction.
        boolean canWorkWithGlossaries = getGlossaryRestrictionsService()
                .canWorkWithSelectedGlossaries(glossaryDescriptors, errorMessageHolder);
        boolean successfulConnectedGlossaries = true;
        if (canWorkWithGlossaries && !glossaryDescriptors.isEmpty()) {
            // Prepare glossaries.
            glossaryRepositoryHolder.setObject(prepareGlossaryRepository(glossaryDescriptors, localePair,
                                                                         errorMessageHolder, monitor.getSubMonitor(10)));
            // A null repository means preparation failed; any message already held is kept, and
            // the generic connection text is used only when none was set.
            if (glossaryRepositoryHolder.isNull()) {
                successfulConnectedGlossaries = false;
                errorMessageHolder
                        .setObject(errorMessageHolder.isNull() ? GLOSSARY_CONNECTION_ERROR_VIEWABLE
                                : errorMessageHolder.getObject());
            }
            else {
                // Search settings come from the project glossary options, and matches are looked
                // up in the source text.
                GlossarySearchConfiguration searchConfig = new GlossarySearchConfiguration();
                GlossaryOptionsConfigurationItem glossaryOptionsItem = getGlossaryOptionsItem();
                searchConfig.setMaxResultSize(glossaryOptionsItem.getMaxResultSize());
                searchConfig.setIncudeFuzzyMatches(glossaryOptionsItem.isIncludeFuzzyMatches());
                searchConfig.setIgnoreCaseTermHighlights(glossaryOptionsItem.isIgnoreCaseTermHighlights());
                searchConfig.setMatchLocation(QueryMatchLocation.SOURCE);
                searchConfig.setGlossaryRepositoryHolder(glossaryRepositoryHolder.getObject());
                config.setGlossarySearchConfiguration(searchConfig);
            }
        }
        // Worked cases: restrictions refuse gives true; allowed with no glossaries gives false;
        // allowed but connection failed gives true; allowed and connected gives false.
        return !canWorkWithGlossaries || !successfulConnectedGlossaries;
    }

    // Filters the descriptors to those matching the direction, checks restrictions on that subset,
    // tests each connection, and only when no message was set opens a batch connection. Null is
    // returned for every failure path, which the caller treats as a connection error.
    private GlossaryRepositoryHolder prepareGlossaryRepository(
            List<GlossaryConnectionDescriptor> descriptors,
            LocalePair localePair,
            ObjectHolder<String> errorMessage,
            ProcessMonitor monitor) {
        GlossaryRepositoryHolder glossaryRepositoryHolder = null;
        List<GlossaryConnectionDescriptor> glossaries = createGlossaryList(descriptors, localePair.getSourceLocale(),
                                                                           localePair.getTargetLocale());

        // Test selected glossaries restrictions before connection.
        getGlossaryRestrictionsService().canWorkWithSelectedGlossaries(glossaries, errorMessage);

        // Test connection to glossaries.
        if (errorMessage.isNull()) {
            checkConnectionToGlossaries(glossaries, errorMessage, monitor);
        }

        if (errorMessage.isNull()) {
            // Prepare glossaries.
            try {

                GlossaryServiceResult<GlossaryRepositoryHolder> glossaryResult = getGlossaryService()
                        .glossaryConnectWithBatchClient(descriptors, monitor);

                glossaryRepositoryHolder = glossaryResult.getResult();

            }
            catch (GlossaryServiceException e) {
                // Error are handled with returned null.
            }
        }
        return glossaryRepositoryHolder;
    }

    // Fills the shared config with this direction's locales and files, then chooses the output
    // directory: the user path for CHOOSE_DIFFERENT_LOCATION, the directory of the first file when
    // everything is exported as one file, otherwise null so that the service decides.
    private void prepareLanguageSpecificConfiguration(
            QtBilingualExportParameter param,
            BilingualExportConfig config,
            QtBilingualExportLocationOption exportLocationOption,
            Map.Entry<LocalePair, List<String>> singleLanguageDirectionTxlfs) {
        LocalePair localePair = singleLanguageDirectionTxlfs.getKey();
        config.setSourceLocale(localePair.getSourceLocale());
        config.setTargetLocale(localePair.getTargetLocale());
        List<File> txlfFiles = provideFileList(singleLanguageDirectionTxlfs.getValue());
        config.setTxlfFiles(txlfFiles);

        String bilingualExportLocation;
        if (exportLocationOption == QtBilingualExportLocationOption.CHOOSE_DIFFERENT_LOCATION) {
            bilingualExportLocation = param.getBilingualExportLocation();
        }
        else if (param.getBilingualExportOptions().isExportAsOneBilingualFile()) {
            // getFullPath keeps the trailing separator, so /work/a/x.txlf gives /work/a/.
            bilingualExportLocation = FilenameUtils.getFullPath(txlfFiles.get(0).getAbsolutePath());
        }
        else {
            bilingualExportLocation = null;
        }
        config.setBilingualExportLocation(bilingualExportLocation);
        // The report directory follows the export directory, or falls back to the first file's
        // directory when no export directory is set; a new report file is created for each
        // direction.
        if (config.isCreateReport()) {
            String reportLocation;
            if (bilingualExportLocation == null) {
                reportLocation = FilenameUtils.getFullPath(txlfFiles.get(0).getAbsolutePath());
            }
            else {
                reportLocation = bilingualExportLocation;
            }
            config.setReportLocation(getReportFile(reportLocation).getAbsolutePath());
        }
    }

    private void prepareWfcExportConfig(BilingualExportConfig config, QtBilingualExportParameter param) {
        // No proofread report is created for WFC_BILINGUAL_EXPORT.
        config.setCreateReport(false);
        QtBilingualExportOptions options = param.getBilingualExportOptions();

        try {
            // An unparsable tag option becomes a non-viewable ActionServiceException that keeps
            // the parse exception as its cause.
            WFCExportTagType tagExportType = WFCExportTagType.parse(options.getSelectedWFCExportOption());
            config.setTagExportType(tagExportType);
        }
        catch (IllegalArgumentException e) {
            throw new ActionServiceException(String.format(UNKNOWN_WFC_OPTION, options.getSelectedWFCExportOption()),
                                             e);
        }
        config.setOutputExtension(BilingualReviewExtensionType.DOC);
    }

    // Splits 80 of the main monitor evenly across the language directions, exports each direction,
    // and counts the directions that report an error.
    private void proceedBilingualExport(
            ProgressActionData progressActionData,
            QtBilingualExportParameter param,
            ProcessMonitor monitor,
            Map<LocalePair, List<String>> txlfsPerLanguageDirection,
            List<GlossaryConnectionDescriptor> glossaryDescriptors,
            BilingualExportConfig config) {
        // The iterator yields exactly one sub-monitor per map entry, so the single next() call in
        // each loop iteration never runs past its end.
        Iterator<ProcessMonitor> bilingualMonitors = monitor.getSubMonitor(80)
                .createLinearSubMonitorsIterator(txlfsPerLanguageDirection.size());
        int exportErrorsCount = 0;
        // One holder collects messages for all directions, so the text shown at the end is
        // whatever it holds after the loop.
        ObjectHolder<String> errorMessageHolder = new ObjectHolder<>();
        for (Map.Entry<LocalePair, List<String>> singleLanguageDirectionTxlfs : txlfsPerLanguageDirection.entrySet()) {
            boolean errorOcurred = performSingleLanguageDirectionExport(progressActionData, param, config,
                                                                        errorMessageHolder, glossaryDescriptors,
                                                                        bilingualMonitors.next(),
                                                                        singleLanguageDirectionTxlfs);
            if (errorOcurred) {
                exportErrorsCount++;
            }
        }

        // The monitor is marked finished only when every direction succeeded; otherwise the held
        // message is shown as a notification or a dialog, depending on how the action runs.
        if (exportErrorsCount > 0) {
            if (isBackgroundExecution(progressActionData)) {
                notifyErrorOccurred(errorMessageHolder.getObject());
            }
            else {
                displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
                                     WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessageHolder.getObject());
            }
        }
        else {
            monitor.finished();
        }
    }

    // Wraps the parser's checked exception into a non-viewable ActionServiceException so callers
    // need not handle it.
    private QtBilingualExportLocationOption provideBilingualExportLocationOption(
            String bilingualExportLocationOption) {
        try {
            return getExportLocationOptionEnumParser()
                    .parse(bilingualExportLocationOption);
        }
        catch (EnumParserException e) {
            throw new ActionServiceException(UNKNOWN_EXPORT_LOCATION_OPTION, e);
        }
    }

    // Builds File objects in the same order as the paths; the list size matches the input.
    private List<File> provideFileList(List<String> xliffFiles) {
        List<File> fileList = new ArrayList<>(xliffFiles.size());
        xliffFiles.forEach(xliffFile -> fileList.add(new File(xliffFile)));
        return fileList;
    }

    // Ids with no descriptor in the configuration item are skipped without an error, so the result
    // may be shorter than the id list or empty.
    private List<GlossaryConnectionDescriptor> provideGlossaryDescriptors(
            List<String> glossaryIds,
            QtGlossaryConfigurationItem qtGlossaryConfigurationItem) {
        List<GlossaryConnectionDescriptor> glossaryDescriptors = new ArrayList<>(glossaryIds.size());
        for (String id : glossaryIds) {
            GlossaryConnectionDescriptor desc = qtGlossaryConfigurationItem.getGlossaryConnectionDescriptorById(id);
            if (desc != null) {
                glossaryDescriptors.add(desc);
            }
        }
        return glossaryDescriptors;
    }

    // Looks up each id in the export card's file grid and keeps the input order; the stream's
    // toList result cannot be modified.
    private List<XmlFileInfo> provideXliffFiles(List<String> fileIds) {
        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        BilingualExportCard bilingualExportCard = qtCardsHolder.getQtCard(BilingualExportCard.class);
        FileGridExchanger<XmlFileInfo> fileGrid = bilingualExportCard.getXliffGrid();

        return fileIds.stream().map(id -> fileGrid.getFileInfo(id).getFileInfo()).toList();
    }

    // The setters share the instance lock with the getters, so a service change made by a service
    // event is seen by the export thread.
    private synchronized void setBilingualService(BilingualExportImportService bilingualService) {
        _bilingualService = bilingualService;
    }

    private synchronized void setGlossaryRestrictionsService(GlossaryRestrictionsService glossaryRestrictionsService) {
        _glossaryRestrictionsService = glossaryRestrictionsService;
    }

    private synchronized void setGlossaryService(GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    private synchronized void setHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
        _htmlPreviewService = htmlPreviewService;
    }

    // The preference is read again on every call, so the executor type and the dispatcher type are
    // each decided from its current value.
    private boolean shouldRunActionInBackground() {
        GeneralPreferencesConfigurationItem genPrefItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
        return genPrefItem.isActionsStartAsBackground();
    }

    // Builds one HTML string: for each file a header with its absolute path, then each non-empty
    // message, each part followed by a line break. Example: one file with messages a, empty and b
    // gives the header, a and b, each ending with a line break.
    private String transformErrorMessages(List<FileMessageResult> filesMessageResult) {
        StringBuilder allFilesMessageBuilder = new StringBuilder();
        for (FileMessageResult fileMessageResult : filesMessageResult) {
            String fileErrorHeader = String.format(FILE_ERROR_HEADER_VIEWABLE, fileMessageResult.getFile()
                    .getAbsolutePath());
            allFilesMessageBuilder.append(fileErrorHeader);
            allFilesMessageBuilder.append("<br/>");

            for (String errorMessage : fileMessageResult.getErrorMessages()) {
                if (StringUtils.isNotEmpty(errorMessage)) {
                    allFilesMessageBuilder.append(errorMessage);
                    allFilesMessageBuilder.append("<br/>");
                }
            }
        }
        return allFilesMessageBuilder.toString();
    }

    // Does nothing unless the glossary configuration item is marked modified; otherwise it pushes
    // the descriptors to the client glossary element and then stores the item in the current
    // application holder.
    private void updateQtGlossary(
            UpdatableConfigurationItemHolder currentApplicationConfigurationItemHolder,
            QtGlossaryConfigurationItem qtGlossaryConfigurationItem) {
        if (qtGlossaryConfigurationItem.isModified()) {
            List<GlossaryConnectionDescriptor> updatedGlossaries = new ArrayList<>();
            QtGlossaryElement qtGlossaryElement = getWuiElementHolder().getElement(QtGlossaryElement.class);
            for (GlossaryConnectionDescriptor glossaryConnectionDescriptor : qtGlossaryConfigurationItem
                    .getGlossaryConnectionDescriptors()) {
                if (qtGlossaryConfigurationItem.isModified()) {
                    updatedGlossaries.add(glossaryConnectionDescriptor);
                }
            }
            qtGlossaryElement.setUpdatedGlossaries(updatedGlossaries);
            createState(qtGlossaryElement);
            // The item is persisted after the client state has been created.
            currentApplicationConfigurationItemHolder.updateProjectConfigurationItem(qtGlossaryConfigurationItem);
        }
    }

    // ///////////////////////////////////////////////////////
    // Service Events
    // ///////////////////////////////////////////////////////
    protected void addBilingualExportImportService(BilingualExportImportService service) {
        // Service event binding the export service; unbinding is done by
        // removeBilingualExportImportService.
        setBilingualService(service);
    }

    protected void addGlossaryRestrictionsService(GlossaryRestrictionsService service) {
        setGlossaryRestrictionsService(service);
    }

    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addHtmlPreviewService(HtmlPreviewService service) {
        setHtmlPreviewService(service);
    }

    // ////////////////////////////////////////////////////////
    // AbstractAction
    // ///////////////////////////////////////////////////////

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        // Checks run in order: file ids present and not empty, glossary id list present, options
        // present, export type and location option parsable, then the location-specific and
        // type-specific path checks.
        QtBilingualExportParameter param = (QtBilingualExportParameter) parameter;
        List<String> fileIds = param.getFileIds();
        // A null list is a caller fault and gets a plain message; an empty list means the user
        // selected nothing and gets a viewable one.
        if (fileIds == null) {
            throw new ActionServiceException(FILE_IDS_NULL);
        }
        if (fileIds.isEmpty()) {
            throw new ActionServiceException(NO_FILES_SELECTED_VIEWABLE, true);
        }

        List<String> glossaryIds = param.getGlossaryIds();
        // The glossary id list may be empty, so an export without glossaries is accepted.
        if (glossaryIds == null) {
            throw new ActionServiceException(GLOSSARY_URLS_NULL);
        }

        QtBilingualExportOptions options = param.getBilingualExportOptions();
        if (options == null) {
            throw new ActionServiceException(EXPORT_OPTS_NULL);
        }
        BilingualExportType selectedOption;
        try {
            selectedOption = BilingualExportType.parse(options.getSelectedOption());
        }
        catch (IllegalArgumentException e) {
            throw new ActionServiceException(String.format(UNKNOWN_SELECTED_OPTION, options.getSelectedOption()));
        }

        QtBilingualExportLocationOption exportLocationOption;
        try {
            exportLocationOption = getExportLocationOptionEnumParser()
                    .parse(options.getBilingualExportLocationOption());
        }
        catch (EnumParserException e) {
            throw new ActionServiceException(UNKNOWN_EXPORT_LOCATION_OPTION, e);
        }

        // The user-given directory is validated only when that location option is chosen; other
        // options derive their location from the files.
        if (exportLocationOption == QtBilingualExportLocationOption.CHOOSE_DIFFERENT_LOCATION) {
            checkExportLocation(param.getBilingualExportLocation());
        }

        // Custom instructions are only meaningful for the bilingual review export, so only that
        // type checks the path.
        if (selectedOption == BilingualExportType.BILINGUAL_REVIEW_EXPORT) {
            String customInstructionLocation = param.getCustomInstructionLocation();
            // if custom instruction location is provided check it's vailidity
            if (!StringUtils.isEmpty(customInstructionLocation)) {
                checkCustomInstructionLocation(customInstructionLocation);
            }
        }
    }

    @Override
    protected ActionExecutorType getActionExecutorType() {
        // Background runs are queued; otherwise the action executes immediately.
        return shouldRunActionInBackground() ? ActionExecutorType.QUEUED : ActionExecutorType.IMMEDIATE;
    }

    @Override
    protected JsDispatcherType getDispatcherType() {
        return shouldRunActionInBackground() ? JsDispatcherType.BACKGROUND : JsDispatcherType.MAIN;
    }

    @Override
    protected boolean isContinueInBackgroundAvailable() {
        return true;
    }

    @SuppressWarnings("hiding")
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        // Takes the steps in order: start the monitor, load the glossary configuration item, group
        // files per direction, resolve glossary descriptors, prepare the type-level config once,
        // export every direction, then persist glossary changes.
        QtBilingualExportParameter param = (QtBilingualExportParameter) progressActionData.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        UpdatableConfigurationItemHolder currentApplicationConfigurationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        QtGlossaryConfigurationItem qtGlossaryConfigurationItem = currentApplicationConfigurationItemHolder
                .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);

        Map<LocalePair, List<String>> txlfsPerLanguageDirection = groupXliffFIles(param.getFileIds());

        List<GlossaryConnectionDescriptor> glossaryDescriptors = provideGlossaryDescriptors(param.getGlossaryIds(),
                                                                                            qtGlossaryConfigurationItem);

        BilingualExportConfig config = new BilingualExportConfig();
        prepareConfigBasedOnSelectedOption(config, param);
        proceedBilingualExport(progressActionData, param, monitor, txlfsPerLanguageDirection, glossaryDescriptors,
                               config);
        // Not reached when the export throws, for example on cancellation, so glossary changes are
        // then not persisted.
        updateQtGlossary(currentApplicationConfigurationItemHolder, qtGlossaryConfigurationItem);
    }

    @SuppressWarnings("synthetic-access")
    protected void removeBilingualExportImportService(BilingualExportImportService service) {
        // Clears the reference only when the removed service is the one currently bound, so
        // unbinding an older instance does not drop a newer one.
        if (service.equals(getBilingualService())) {
            setBilingualService(null);
        }
    }

    @SuppressWarnings("synthetic-access")
    protected void removeGlossaryRestrictionsService(GlossaryRestrictionsService service) {
        if (service.equals(getGlossaryRestrictionsService())) {
            setGlossaryRestrictionsService(null);
        }
    }

    @SuppressWarnings("synthetic-access")
    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    @SuppressWarnings("synthetic-access")
    protected void removeHtmlPreviewService(HtmlPreviewService service) {
        if (service.equals(getHtmlPreviewService())) {
            setHtmlPreviewService(null);
        }
    }
}
