/*
 * Builds an HTML preview of an open bilingual document by saving its translation into a temporary
 * target file, uploading that file Base64-encoded to a configured server, writing the server's
 * reply into a temporary .html file and opening it in an HTML previewer. longProcess drives these
 * steps in order. Each helper reports an expected failure by putting a user-visible message into a
 * shared ObjectHolder instead of throwing, and longProcess reads that holder after every step to
 * decide whether to go on or show an error dialog. Services are bound and unbound by a component
 * container through add/remove methods that write through synchronized setters; the action reads
 * them through synchronized getters. Cancellation is detected through the monitor between steps
 * and raised as ProcessCancelledException.
 */
package org.brarimex.editor.preview.sdl;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.ProgressBarType;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.http.services.HttpAssistanceClientService;
import org.brarimex.editor.http.services.HttpStreamResult;
import org.brarimex.editor.mastersettings.constants.SdlServerConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.preview.sdl.errors.SDLServerErrors;
import org.brarimex.editor.preview.sdl.errors.SDLServerSingleError;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.HtmlPreviewer;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.RestrictiveResourcesService;
import org.brarimex.editor.project.services.RestrictiveServiceResult;
import org.brarimex.editor.statistics.services.GlpContentRemoteFileStatisticItem;
import org.brarimex.editor.statistics.services.StatisticGlpContentFileType;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.translate.TranslatedFileNameCreator;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverConfiguration;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverErrorType;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverException;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SDLPreviewAction extends AbstractWuiAction {

    // -------------------------------------------------------------------------
    // Membra
    // -------------------------------------------------------------------------

    private static final String CHECK_TYPE_MONITOR_VIEWABLE = Messages.getString("SDLPreviewAction.6"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(SDLPreviewAction.class);

    private static final String READ_TRANSLATED_FILE_MONITOR_VIEWABLE = Messages.getString("SDLPreviewAction.7"); //$NON-NLS-1$

    private static final String SDL_SERVER_PROCESSING_MONITOR_VIEWABLE = Messages.getString("SDLPreviewAction.4"); //$NON-NLS-1$

    private static final String STARTING_MONITOR_VIEWABLE = Messages.getString("SDLPreviewAction.5"); //$NON-NLS-1$

    /**
     * Subdirectory of the user's temp directory that receives the HTML files returned by the
     * server.
     */
    protected static final String DIR_PREVIEW = "sdl_xml_preview"; //$NON-NLS-1$

    /**
     * Subdirectory of the user's temp directory that receives the translated file saved before
     * upload.
     */
    protected static final String DIR_TARGET = "sdl_xml_target"; //$NON-NLS-1$

    protected static final String ERROR_CONNECTING_SDL_SERVER_VIEWABLE = Messages.getString("SDLPreviewAction.9"); //$NON-NLS-1$

    protected static final String ERROR_CREATING_PREVIEW_VIEWABLE = Messages.getString("SDLPreviewAction.0"); //$NON-NLS-1$

    protected static final String ERROR_CREATING_TRANSLATED_FILE_VIEWABLE = Messages.getString("SDLPreviewAction.10"); //$NON-NLS-1$

    protected static final String ERROR_SERVER_VIEWABLE = Messages.getString("SDLPreviewAction.8"); //$NON-NLS-1$

    protected static final String ERROR_TRANSLATING_FILE_VIEWABLE = Messages.getString("SDLPreviewAction.3"); //$NON-NLS-1$

    protected static final String MORE_DETAILS_VIEWABLE = Messages.getString("SDLPreviewAction.11"); //$NON-NLS-1$

    protected static final String NETWORK_ERROR_VIEWABLE = Messages.getString("SDLPreviewAction.1"); //$NON-NLS-1$

    /**
     * Not localized, unlike the other messages; longProcess throws it when the document holder
     * reports that this preview is not supported.
     */
    protected static final String NON_SUPPORTED_TYPE = "Can't create a SDL preview file for a file that isn't from SDL."; //$NON-NLS-1$

    /**
     * Passed to createTempFile ahead of the translated file name for the target file, while the
     * preview file passes the name first and SUFFIX_PREVIEW after it.
     */
    protected static final String PREFIX_TRANSLATED = "translated_"; //$NON-NLS-1$

    protected static final String SDL_SERVER_TIMED_OUT_VIEWABLE = Messages.getString("SDLPreviewAction.2"); //$NON-NLS-1$

    protected static final String SUFFIX_PREVIEW = ".html"; //$NON-NLS-1$

    private AppResourcesService _appResourcesService;

    private BilingmentSaverService _bilingmentSaverService;

    private HtmlPreviewService _htmlPreviewService;

    private HttpAssistanceClientService _httpAssistanceClientService;

    private MasterSettingsService _masterSettingsService;

    /**
     * Optional; when null, longProcess builds a default monitor from the progress data for each
     * run.
     */
    private ProcessMonitor _monitor;

    private OpenedXliffRegistryService _openedXliffRegistryService;

    private RestrictiveResourcesService _restrictiveResourcesService;

    /**
     * Created in the constructor rather than injected, so unlike the container-managed services it
     * needs no synchronized accessor.
     */
    private final TranslatedFileNameCreator _translatedFileNameCreator;

    // -------------------------------------------------------------------------
    // Constructori
    // -------------------------------------------------------------------------

    public SDLPreviewAction() {
        // A null monitor makes longProcess fall back on createDefaultProcessMonitor.
        this(null);
    }

    /**
     * @param monitor
     *            Monitorul cu care actiunea va fi executata.
     */
    public SDLPreviewAction(ProcessMonitor monitor) {
        super();
        _monitor = monitor;
        _translatedFileNameCreator = new TranslatedFileNameCreator();
    }

    // -------------------------------------------------------------------------
    // Metode publice
    // -------------------------------------------------------------------------

    /**
     * @inheritDoc
     */
    @Override
    public Class<?> getParameterClass() {
        // checkParameter and longProcess both cast the action parameter to this type, so a
        // parameter of any other class fails with ClassCastException there.
        return SDLPreviewParameter.class;
    }

    // /////////////////////////////////////////////////////////////////////////
    // // PRIVATE
    // /////////////////////////////////////////////////////////////////////////

    private void addFileToStatistics(String remoteFilePath) {

        // Records the name and size of a resolved remote source file for the current user; the
        // time and user data are read before the null check, but nothing is recorded for a null
        // path.
        long time = System.currentTimeMillis();
        UserContext context = ContextHolder.getContext();
        String username = context.getUsername();
        String userContextId = context.getUserContextId();
        StatisticGlpContentFileType fileType = StatisticGlpContentFileType.SOURCE;

        if (remoteFilePath != null) {

            File sourceFile = new File(remoteFilePath);
            String name = sourceFile.getName();
            // File.length returns 0 when the path does not exist or cannot be read, so such a file
            // is recorded with size 0.
            long fileSize = sourceFile.length();

            GlpContentRemoteFileStatisticItem item = new GlpContentRemoteFileStatisticItem(userContextId, username,
                    time, name, fileSize, fileType);
            getStatisticsProcessor().addStatisticData(item);
        }
    }

    /**
     * Closes only the body stream of the server reply; a failure while closing is logged and
     * swallowed, so it cannot turn a finished preview into an error.
     */
    private void closeStream(HttpStreamResult httpResult) {
        if (httpResult != null) {
            try {
                InputStream inputSteam = httpResult.getInputStreamContent();
                if (inputSteam != null) {
                    inputSteam.close();
                }
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Creates the temp target file and has the saver write the translated document into it, using
     * the source file and the filter configuration of the project. On a saver failure the message
     * goes into the holder and the file is still returned, so callers must check the holder before
     * using it. A failure to create the temp file is not caught here and leaves the action as an
     * ActionServiceException.
     */
    private File createAndAlignTargetFile(String tempUserDirName, BlProject blProject, File sourceFile,
            String fileName, Bilingment document, ProcessMonitor monitor, ObjectHolder<String> errorMessageHolder) {

        File targetFile = createTargetFile(tempUserDirName, fileName);
        // The saver reports its progress through a sub monitor of the action monitor.
        ProcessMonitor translationMonitor = monitor.getSubMonitor();
        translationMonitor.message(READ_TRANSLATED_FILE_MONITOR_VIEWABLE);

        FiltersProjectConfigurationItem filterItem = blProject.getMlProject()
                .getProjectConfigurationItem(FiltersProjectConfigurationItem.class);

        BilingmentSaverConfiguration bilingmentSaverServiceConfig = new BilingmentSaverConfiguration();
        bilingmentSaverServiceConfig.setSourceFile(sourceFile);
        bilingmentSaverServiceConfig.setTargetFile(targetFile);
        bilingmentSaverServiceConfig.setBilingment(document);
        bilingmentSaverServiceConfig.setFilterItem(filterItem);
        bilingmentSaverServiceConfig.setMonitor(translationMonitor);
        bilingmentSaverServiceConfig.setCreateUniqueTargetFile(false);

        try {
            getBilingmentSaverService().saveTranslatedFile(bilingmentSaverServiceConfig);
        } catch (BilingmentSaverException e) {
            LOG.error(e.getMessage(), e);

            String errorMessage;
            // Only alignment errors expose the saver's own message to the user, joined with an
            // HTML line break because the text ends up in a message dialog; other saver errors
            // show the generic text only.
            if (e.getType() == BilingmentSaverErrorType.ALIGN_ERROR) {
                errorMessage = ERROR_TRANSLATING_FILE_VIEWABLE + "<br/>" + MORE_DETAILS_VIEWABLE + e.getMessage();
            } else {
                errorMessage = ERROR_TRANSLATING_FILE_VIEWABLE;
            }

            errorMessageHolder.setObject(errorMessage);
        }

        return targetFile;
    }

    private File createPreviewFile(String tempUserDirName, String name) throws IOException {

        // An IOException here propagates to providePreviewFile, which turns it into the
        // preview-creation error message.
        return getAppResourcesService()
                .getTempResourcesProvider()
                .createTempFile(tempUserDirName, DIR_PREVIEW, name, SUFFIX_PREVIEW);
    }

    private File createTargetFile(String tempUserDirName, String name) {
        try {
            // The IOException is wrapped in an unchecked ActionServiceException, so this failure
            // skips the holder-based error dialog in longProcess.
            return getAppResourcesService().getTempResourcesProvider().createTempFile(tempUserDirName, DIR_TARGET,
                    PREFIX_TRANSLATED, name);
        } catch (IOException e) {
            throw new ActionServiceException(ERROR_CREATING_TRANSLATED_FILE_VIEWABLE, e, true);
        }
    }

    /**
     * Each getter synchronizes on the same object as its setter, so a service bound or unbound by
     * the container on another thread is visible to the thread running the action.
     */
    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private synchronized BilingmentSaverService getBilingmentSaverService() {
        return _bilingmentSaverService;
    }

    private synchronized HtmlPreviewService getHtmlPreviewService() {
        return _htmlPreviewService;
    }

    private synchronized HttpAssistanceClientService getHttpAssistanceClientService() {
        return _httpAssistanceClientService;
    }

    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    /**
     * Not synchronized because _monitor is only assigned in the constructor.
     */
    private ProcessMonitor getMonitor() {
        return _monitor;
    }

    private synchronized OpenedXliffRegistryService getOpenedXliffRegistryService() {
        return _openedXliffRegistryService;
    }

    private synchronized RestrictiveResourcesService getRestrictiveResourcesService() {
        return _restrictiveResourcesService;
    }

    private TranslatedFileNameCreator getTranslatedFileNameCreator() {
        return _translatedFileNameCreator;
    }

    private void logInnerErrorMessages(List<SDLServerSingleError> innerMessages) {
        // Inner errors are written to the log only; the user sees just the top-level message set
        // by processServerErrorMessage.
        for (SDLServerSingleError singleError : innerMessages) {
            LOG.error(String.format("SDLPreview Server: %s: %s: %s", singleError.getDepth(), singleError.getErrorNumber(),
                    singleError.getMessage()));
        }
    }

    private void openHtmlPreviewFile(File previewFile, ProgressActionData data) {
        // A PreviewException is only logged and sets no holder message, so longProcess still
        // treats the run as successful and calls monitor.finished.
        try {
            String previewFilePath = previewFile.getAbsolutePath();
            HtmlPreviewer previewer = getHtmlPreviewService().provideHtmlPreviewer();
            previewer.previewHtmlFile(previewFilePath, new WuiContext(this, data));
        } catch (PreviewException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    private Map<String, String> prepareRequestParameters(File targetFile) {
        Map<String, String> requestParameters = new HashMap<String, String>(3);
        // Base64 output consists only of ASCII characters, so decoding it as UTF-8 yields the same
        // text; for example a 10-byte file becomes 16 characters (4 per started group of 3 bytes).
        String encodedContent = new String(provideEncodedContent(targetFile), StandardCharsets.UTF_8);
        requestParameters.put("base64Blob", encodedContent); //$NON-NLS-1$
        // The request always asks for a target-language preview from the host "ExternalPreview";
        // only base64Blob varies between calls.
        requestParameters.put("preTranslationType", //$NON-NLS-1$
                "TGT"); //$NON-NLS-1$
        requestParameters.put("host", "ExternalPreview"); //$NON-NLS-1$ //$NON-NLS-2$
        return requestParameters;
    }

    /**
     * Tries to read the error body as JSON into SDLServerErrors and formats its top-level message
     * into ERROR_SERVER_VIEWABLE. If the body is not valid JSON, the raw body text is formatted
     * into the same message instead, so the user still gets a message. Only JsonSyntaxException is
     * caught here; any other exception propagates.
     */
    private void processServerErrorMessage(String response, ObjectHolder<String> errorMessageHolder) {
        try {
            SDLServerErrors serverErrors = JSONUtils.toBean(response, SDLServerErrors.class);
            errorMessageHolder.setObject(String.format(ERROR_SERVER_VIEWABLE, serverErrors.getMessage()));
            List<SDLServerSingleError> innerMessages = serverErrors.getInnerErrors();
            // Servers may send no inner error list, in which case nothing extra is logged.
            if (innerMessages != null) {
                logInnerErrorMessages(innerMessages);
            }
        } catch (com.google.gson.JsonSyntaxException e) {
            LOG.error(e.getMessage(), e);
            errorMessageHolder.setObject(String.format(ERROR_SERVER_VIEWABLE, response));
        }
    }

    /**
     * Returns Base64-encoded content of a file.
     *
     * @param targetFile
     *            - {@link File} object of a file
     * @return a byte array i.e. an encoded file content
     */
    private byte[] provideEncodedContent(File targetFile) {
        // The buffer is sized from the file length at call time, and the whole file is held in
        // memory together with its encoded copy.
        byte[] fileContent = new byte[(int) targetFile.length()];
        try (FileInputStream is = new FileInputStream(targetFile)) {
            // IOUtils.read keeps reading until the buffer is full or the stream ends, so the file
            // is not cut short by a single read returning fewer bytes.
            IOUtils.read(is, fileContent);
            return Base64.getEncoder().encode(fileContent);
        } catch (IOException e) {
            // Wrapped unchecked, so in uploadTargetFileAndGetServerResponse this lands in the
            // RuntimeException branch and is reported as a connection error.
            throw new ActionServiceException("Can't encode file content in Base64!", e); //$NON-NLS-1$
        }
    }

    private File providePreviewFile(String tempUserDirName, String fileName, HttpStreamResult httpResult,
            ProcessMonitor monitor, ObjectHolder<String> errorMessageHolder) {
        // Creates the preview file before looking at the reply, so even an error reply leaves an
        // empty preview file, which is returned together with a message in the holder.
        monitor.message(SDL_SERVER_PROCESSING_MONITOR_VIEWABLE);
        File previewFile = null;
        try {
            previewFile = createPreviewFile(tempUserDirName, fileName);

            // Only status 200 counts as success; any other status, such as 204 or 500, sends the
            // body to the error parser instead of the preview file.
            if (httpResult.getStatusCode() == 200) {
                writeToPreviewFile(httpResult, previewFile);
            } else {
                // error occured, get message
                String response = getHttpAssistanceClientService().getStringHttpResponse(httpResult);
                processServerErrorMessage(response, errorMessageHolder);
            }

        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            errorMessageHolder.setObject(ERROR_CREATING_PREVIEW_VIEWABLE);
        }

        // Runs on both the success and the error path; an IOException from creating or writing the
        // file has already been caught above.
        closeStream(httpResult);

        return previewFile;
    }

    /**
     * Resolves a source id to a path with access checking, passing the caller's token and this
     * action's command id. A service error is logged and yields null rather than an exception, and
     * statistics are recorded only when a statistics processor exists and a non-empty path was
     * found.
     */
    private String provideRemoteSourcePath(String sourceId, String token) {

        String remoteSourcePath = null;
        boolean checkAccessibility = true;
        RestrictiveServiceResult<String> result = getRestrictiveResourcesService().getResourcePathById(sourceId,
                checkAccessibility, token, getCommandId());
        if (result.isErrorOccured()) {
            LOG.error(result.getError());
        } else {
            remoteSourcePath = result.getResult();
        }

        if (getStatisticsProcessor() != null && StringUtils.isNotEmpty(remoteSourcePath)) {
            addFileToStatistics(remoteSourcePath);
        }
        return remoteSourcePath;
    }

    /**
     * Prefers the working source path; the remote lookup runs only when that path is empty, and
     * thanks to the short-circuit the availability check is skipped otherwise. Returns null when
     * no path is found or the path does not exist locally, so callers must accept a null source
     * file.
     */
    private File provideSourceFile(XliffDocumentDescriptor xliffDocumentDescription, String token) {
        File file = null;
        String sourceFilePath = xliffDocumentDescription.getWorkingSourcePath();

        if (StringUtils.isEmpty(sourceFilePath) && remoteSourceFileExists(xliffDocumentDescription)) {
            sourceFilePath = provideRemoteSourcePath(xliffDocumentDescription.getSourceId(), token);
        }

        if (StringUtils.isNotEmpty(sourceFilePath)) {
            file = new File(sourceFilePath);
            file = file.exists() ? file : null;
        }
        return file;
    }

    private String provideTempUserDirName() {
        // Per-user temp directory name taken from the current context; both temp files are created
        // under it.
        return ContextHolder.getContext().getTempUserDir();
    }

    /**
     * Unlike provideRemoteSourcePath, a service error here is thrown as ActionServiceException and
     * ends the action.
     */
    private boolean remoteSourceFileExists(XliffDocumentDescriptor xliffDocumentDescription) {

        boolean checkAccessibility = true;
        RestrictiveServiceResult<Boolean> result = getRestrictiveResourcesService().isResourceAvailable(
                xliffDocumentDescription.getSourceId(), checkAccessibility, getCommandId());
        if (result.isErrorOccured()) {
            throw new ActionServiceException(result.getError());
        }
        // The Boolean result is unboxed, so a null result would raise NullPointerException.
        return result.getResult();
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setBilingmentSaverService(BilingmentSaverService bilingmentSaverService) {
        _bilingmentSaverService = bilingmentSaverService;
    }

    private synchronized void setHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
        _htmlPreviewService = htmlPreviewService;
    }

    private synchronized void setHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
        _httpAssistanceClientService = httpAssistanceClientService;
    }

    private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
        _masterSettingsService = masterSettingsService;
    }

    private synchronized void setOpenedXliffRegistryService(OpenedXliffRegistryService openedXliffRegistiryService) {
        _openedXliffRegistryService = openedXliffRegistiryService;
    }

    private synchronized void setRestrictiveResourcesService(RestrictiveResourcesService restrictiveResourcesService) {
        _restrictiveResourcesService = restrictiveResourcesService;
    }

    private HttpStreamResult uploadTargetFileAndGetServerResponse(File targetFile, String sdlServerUrl,
            ProcessMonitor monitor, ObjectHolder<String> errorMessageHolder,
            ProcessStatusNotifier processStatusNotifier) {
        // Unchecked exceptions from building or sending the request are reported with the
        // connection error. Socket failures are caught before the general IOException because they
        // are its subclasses and need their own handling. If the monitor was aborted meanwhile, a
        // socket failure becomes a cancellation instead of a timeout message. On any caught error
        // the method returns null with a message in the holder.
        monitor.message(SDL_SERVER_PROCESSING_MONITOR_VIEWABLE);
        HttpStreamResult httpResult = null;
        try {
            // The timeout comes from the master settings.
            Integer timeout = getMasterSettingsService().getConfiguration(SdlServerConfig.SERVER_TIMEOUT_PROPERTY);
            Map<String, String> requestParameters = prepareRequestParameters(targetFile);
            httpResult = getHttpAssistanceClientService().requestToServerPOST(sdlServerUrl, timeout, requestParameters,
                    processStatusNotifier);
        } catch (RuntimeException e) {
            LOG.error(e.getMessage(), e);
            errorMessageHolder.setObject(ERROR_CONNECTING_SDL_SERVER_VIEWABLE);
        } catch (SocketTimeoutException | SocketException e) {
            if (monitor.isAborted()) {
                throw new ProcessCancelledException(e);
            }
            LOG.error(e.getMessage(), e);
            errorMessageHolder.setObject(SDL_SERVER_TIMED_OUT_VIEWABLE);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            errorMessageHolder.setObject(NETWORK_ERROR_VIEWABLE);
        }

        return httpResult;
    }

    private void writeToPreviewFile(HttpStreamResult httpResult, File previewFile) throws IOException {
        // try-with-resources closes only the output file; the response stream is left open for
        // closeStream in the caller.
        try (FileOutputStream fos = new FileOutputStream(previewFile)) {
            IOUtils.copy(httpResult.getInputStreamContent(), fos);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////// OSGI METHODS
    // ///////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Called by component container
     */
    @SuppressWarnings("unused")
    protected void activate(Map<String, Object> props) {

        // Checks the component properties against the command id "sdlPreview" before saving it;
        // that saved id is what getCommandId passes to the restrictive resources service.
        validateCommandId("sdlPreview", props); //$NON-NLS-1$
        saveCommandId(props);
    }

    /**
     * Called by component container
     */
    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    /**
     * Called by component container
     */
    protected void addBilingmentSaverService(BilingmentSaverService service) {
        setBilingmentSaverService(service);
    }

    /**
     * Called by the component container.
     */
    protected void addHtmlPreviewService(HtmlPreviewService service) {
        setHtmlPreviewService(service);
    }

    /**
     * Called by the component container.
     */
    protected void addHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
        setHttpAssistanceClientService(httpAssistanceClientService);
    }

    /**
     * Called by component container
     */
    protected void addMasterSettingsService(MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    /**
     * Called by component container
     */
    protected void addOpenedXliffRegistryService(OpenedXliffRegistryService service) {
        setOpenedXliffRegistryService(service);
    }

    /**
     * Binds the service that provideSourceFile relies on, through its helpers, to check and
     * resolve remote source files by id.
     */
    protected void addRestrictiveResourcesService(RestrictiveResourcesService service) {
        setRestrictiveResourcesService(service);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void checkParameter(Object parameter) {
        SDLPreviewParameter param = (SDLPreviewParameter) parameter;
        // Only the document id is validated here; a null or empty id is rejected before any long
        // process starts.
        if (StringUtils.isEmpty(param.getDocId())) {
            throw new ActionServiceException("Null docId");
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) {
        SDLPreviewParameter parameter = (SDLPreviewParameter) progressActionData.getActionParam();
        String docId = parameter.getDocId();

        // The id must match a document currently registered as open; an unknown id is rejected.
        XliffDocumentHolder xliffHolder = getOpenedXliffRegistryService().getDocumentHolder(docId);

        if (xliffHolder == null) {
            throw new ActionServiceException("Invalid docId: " + docId);
        }

        Bilingment document = xliffHolder.getDocument();
        // Documents with subdocuments are refused with IllegalStateException, before any progress
        // is reported.
        if (document.containsSubdocuments()) {
            throw new IllegalStateException("Only plain bilingual documents are supported"); //$NON-NLS-1$
        }

        // A monitor given to the constructor is reused for every run; otherwise a fresh default
        // monitor is built from the progress data.
        ProcessMonitor monitor = (getMonitor() == null) ? createDefaultProcessMonitor(progressActionData)
                : getMonitor();

        // An infinite progress bar is used because the steps report messages, not a measurable
        // amount of work.
        notifyStart(progressActionData, ProgressBarType.INFINITE);
        monitor.message(STARTING_MONITOR_VIEWABLE);

        // Retriving the contexts
        BlProject blProject = xliffHolder.getBlProject();
        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

        // Only the first XLIFF id of the holder is used; an empty id list would throw here.
        String xliffId = xliffHolder.getXliffIds().get(0);
        XliffDocumentDescriptor xliffDocumentDescription = xliffItem.getXliffDescriptorById(xliffId);

        monitor.message(CHECK_TYPE_MONITOR_VIEWABLE);

        boolean errorOccured = false;
        ObjectHolder<String> errorMessageHolder = new ObjectHolder<String>();

        boolean isSdlSupported = xliffHolder.isSdlPreviewSupportable();

        // Unsupported documents throw after progress has started, instead of going through the
        // error dialog.
        if (isSdlSupported) {

            String sdlServerUrl = getMasterSettingsService().getConfiguration(SdlServerConfig.SERVER_URL_PROPERTY);

            // A missing server URL is reported as a connection error without any network attempt
            // or temp file.
            if (StringUtils.isEmpty(sdlServerUrl)) {
                errorOccured = true;
                errorMessageHolder.setObject(ERROR_CONNECTING_SDL_SERVER_VIEWABLE);
            } else {

                // Declared outside the try so the finally block can delete the target file; it
                // stays null when saving fails, in which case null is what reaches deleteFile.
                String targetFilePath = null;

                try {

                    String tempUserDirName = provideTempUserDirName();
                    String fileName = getTranslatedFileNameCreator().create(xliffDocumentDescription);

                    // May be null when no usable source path exists; it is still handed to the
                    // saver.
                    File sourceFile = provideSourceFile(xliffDocumentDescription, parameter.getToken());

                    File targetFile = createAndAlignTargetFile(tempUserDirName, blProject, sourceFile, fileName,
                            document, monitor, errorMessageHolder);
                    // Each later step runs only while the holder is empty, so the message finally
                    // shown comes from the first failing step.
                    errorOccured = errorMessageHolder.isNotNull();

                    if (!errorOccured) {

                        targetFilePath = targetFile.getAbsolutePath();

                        // Checked before upload so a cancelled run does not send the file.
                        if (monitor.isAborted()) {
                            throw new ProcessCancelledException();
                        }

                        ProcessStatusNotifier processStatusNotifier = progressActionData.getProcessItem()
                                .getProcessStatusNotifier();

                        // Returns null on failure, with the reason in the holder.
                        HttpStreamResult serverResponse = uploadTargetFileAndGetServerResponse(targetFile, sdlServerUrl,
                                monitor, errorMessageHolder, processStatusNotifier);
                        errorOccured = errorMessageHolder.isNotNull();

                        File previewFile = null;

                        if (!errorOccured) {
                            previewFile = providePreviewFile(tempUserDirName, fileName, serverResponse, monitor,
                                    errorMessageHolder);
                        }

                        // Checked even when the download failed, so a cancellation takes priority
                        // over showing an error dialog; the exception passes through the finally
                        // block, which still deletes the target file.
                        if (monitor.isAborted()) {
                            throw new ProcessCancelledException();
                        }

                        errorOccured = errorMessageHolder.isNotNull();

                        if (!errorOccured) {
                            // Reached only when the preview file was created and the server
                            // answered with status 200.
                            openHtmlPreviewFile(previewFile, progressActionData);
                        }
                    }
                } finally {
                    // Runs on success, error, cancellation and unexpected exceptions; the preview
                    // file is not deleted here, since the previewer still needs it.
                    FileUtils.deleteFile(targetFilePath);
                }
            }
        } else {
            throw new ActionServiceException(NON_SUPPORTED_TYPE);
        }

        // On error the message is logged and shown as a dialog, and monitor.finished is not
        // called; only a run without a holder message finishes the monitor.
        if (errorOccured) {
            String error = errorMessageHolder.getObject();
            LOG.error(error);
            displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, error);
        } else {
            monitor.finished();
        }
    }

    /**
     * Called by component container
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        // Unbinds only when the given service equals the one currently bound, so removing an
        // instance that was already replaced leaves the newer binding in place.
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    /**
     * Called by component container
     */
    protected void removeBilingmentSaverService(BilingmentSaverService service) {
        // Same rule as removeAppResourcesService: a service that is not the current binding is
        // ignored.
        if (service.equals(getBilingmentSaverService())) {
            setBilingmentSaverService(null);
        }
    }

    /**
     * Called by the component container
     */
    protected void removeHtmlPreviewService(HtmlPreviewService service) {
        // Clears the binding only for the service currently held, leaving a newer binding intact.
        if (service.equals(getHtmlPreviewService())) {
            setHtmlPreviewService(null);
        }
    }

    /**
     * Called by the component container.
     */
    protected void removeHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
        // Clears the binding only when the HTTP client being removed is the one in use.
        if (httpAssistanceClientService.equals(getHttpAssistanceClientService())) {
            setHttpAssistanceClientService(null);
        }
    }

    /**
     * Called by component container
     */
    protected void removeMasterSettingsService(MasterSettingsService service) {
        // Clears the binding only for the current settings service.
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }

    /**
     * Called by component container
     */
    protected void removeOpenedXliffRegistryService(OpenedXliffRegistryService service) {
        // Clears the binding only for the current registry, which longProcess needs to look up
        // documents.
        if (service.equals(getOpenedXliffRegistryService())) {
            setOpenedXliffRegistryService(null);
        }
    }

    protected void removeRestrictiveResourcesService(RestrictiveResourcesService service) {
        // Clears the binding only for the current restrictive resources service, which the
        // source-file lookup depends on.
        if (service.equals(getRestrictiveResourcesService())) {
            setRestrictiveResourcesService(null);
        }
    }
}
