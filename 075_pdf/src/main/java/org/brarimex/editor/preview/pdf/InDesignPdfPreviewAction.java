/*
 * Builds a PDF preview of one translated subdocument by delegating the layout rendering to a
 * configured remote conversion server. longProcess runs a fixed chain of steps: check that the
 * subdocument supports the preview, read the server URL, probe the server's availability endpoint,
 * then resolve the source file, write a translated target file, upload it and decode the returned
 * PDF into a per-user temp file. The steps share one ObjectHolder that carries the first
 * user-visible error message. Each later step runs only while that holder is still empty, and
 * whatever it holds at the end is pushed to the client as the error state. Cancellation is checked
 * at step boundaries and surfaces as ProcessCancelledException. The collaborating services are
 * bound and unbound through the add/remove methods and read through synchronized accessors.
 */
package org.brarimex.editor.preview.pdf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.LivePreviewType;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.download.services.SafeFileReferencesKeeperService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.http.services.HttpAssistanceClientService;
import org.brarimex.editor.http.services.HttpStreamResult;
import org.brarimex.editor.http.services.UploadableFileHolder;
import org.brarimex.editor.mastersettings.constants.InDesignServerConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.RestrictiveResourcesService;
import org.brarimex.editor.project.services.RestrictiveServiceResult;
import org.brarimex.editor.statistics.services.GlpContentRemoteFileStatisticItem;
import org.brarimex.editor.statistics.services.StatisticGlpContentFileType;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.webserver.services.FileHolder;
import org.brarimex.editor.wui.elements.LivePdfPreviewData;
import org.brarimex.editor.wui.elements.LivePdfPreviewElement;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverConfiguration;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverErrorType;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverException;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InDesignPdfPreviewAction extends AbstractXliffAction {

  private static final Logger LOG = LoggerFactory.getLogger(InDesignPdfPreviewAction.class);

  /**
   * Plain, unlocalized messages used only by checkParameter to reject a request before the long
   * process is queued.
   */
  protected static final String BAD_DOC_ID = "Bad docId";

  protected static final String BUSY_SERVER_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.1");

  protected static final String CHECK_SERVER_MONITOR_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.9");

  protected static final String CHECK_TYPE_MONITOR_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.8");

  /**
   * Subdirectory name under the user's temp directory that holds the downloaded PDF previews.
   */
  protected static final String DIR_PREVIEW = "indesign_pdf_preview";

  /**
   * Subdirectory name under the user's temp directory that holds the translated target files;
   * these are deleted once the PDF has been produced.
   */
  protected static final String DIR_TARGET = "indesign_target";

  protected static final String DOC_ID_SHOULD_BE_SET = "docId should be set!";

  protected static final String ERROR_CREATING_PREVIEW_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.0");

  protected static final String ERROR_CREATING_TARGET_FILE_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.7");

  protected static final String ERROR_TRANSLATING_FILE_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.6");

  /**
   * Serves as both the multipart part name for the uploaded target file and the JSON key under
   * which the server returns the Base64-encoded PDF, so the request and response handling depend
   * on it together.
   */
  protected static final String FILE_CONTENT = "file";

  protected static final String FINALIZING_PREVIEW_MONITOR_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.4");

  protected static final String GENERIC_ERROR_MESSAGE_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.15");

  protected static final String INDESIGN_PROCESSING_MONITOR_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.5");

  protected static final String INDESIGN_SERVER_ABORTED_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.16");

  protected static final String INDESIGN_SERVER_TIMED_OUT_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.11");

  protected static final String LIVE_PDF_PREVIEW_ERROR_NOTIFIER_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.14");

  protected static final String MORE_DETAILS_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.12");

  protected static final String NON_SUPPORTED_TYPE_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.2");

  /**
   * Passed to createTempFile with the source file name, so the translated copy of the source ends
   * up in a file named after it.
   */
  protected static final String PREFIX_TRANSLATED = "translated_";

  protected static final String PREVIEW_TRANSLATED_FILE_ABORTED_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.17");

  protected static final String READ_TRANSLATED_FILE_MONITOR_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.10");

  protected static final String SERVER_URL_AVAILABILITY = "%s/availability";

  protected static final String SERVER_URL_DOWNLOAD_PDF = "%s/convert/%s/pdf";

  protected static final String SUFFIX_PREVIEW = ".pdf";

  protected static final String WRONG_INDESIGN_URL_VIEWABLE = Messages.getString("InDesignPdfPreviewAction.3");

  /**
   * Service references are written by the add/remove bind callbacks and read by the synchronized
   * getters, so a concurrently running preview sees a consistent reference, or null after
   * unbinding.
   */
  private AppResourcesService _appResourcesService;

  private BilingmentSaverService _bilingmentSaverService;

  private HttpAssistanceClientService _httpAssistanceClientService;

  private MasterSettingsService _masterSettingsService;

  private RestrictiveResourcesService _restrictiveResourcesService;

  private SafeFileReferencesKeeperService _safeFileRefKeeperService;

  @Override
  public Class<?> getParameterClass() {
    return InDesignPdfPreviewParameter.class;
  }

  /**
   * Records a SOURCE-type statistic entry for the resolved remote source file, with the current
   * user, context id, file name, size and time. File.length yields 0 for a path that does not
   * exist, so such a file is recorded with size zero rather than skipped.
   */
  private void addFileToStatistics(String remoteFilePath) {
    long time = System.currentTimeMillis();
    UserContext context = ContextHolder.getContext();
    String username = context.getUsername();
    String userContextId = context.getUserContextId();
    StatisticGlpContentFileType fileType = StatisticGlpContentFileType.SOURCE;

    File sourceFile = new File(remoteFilePath);

    if (sourceFile != null) {
      String name = sourceFile.getName();
      long fileSize = sourceFile.length();
      GlpContentRemoteFileStatisticItem item =
          new GlpContentRemoteFileStatisticItem(userContextId, username, time, name, fileSize, fileType);

      getStatisticsProcessor().addStatisticData(item);
    }
  }

  /**
   * Only flags an unsupported subdocument in the error holder and does not throw; longProcess then
   * skips every later step because the holder is no longer empty.
   */
  private void checkFileInDesignPdfPreviewSupportable(XliffDocumentHolderExtended documentHolder, int ordinalOfSubdocument,
      ProcessMonitor monitor, ObjectHolder<String> errorMessageHolder) {

    if (monitor.isAborted()) {
      throw new ProcessCancelledException();
    }

    if (!documentHolder.isLivePdfPreviewSupportable(ordinalOfSubdocument)) {
      errorMessageHolder.setObject(NON_SUPPORTED_TYPE_VIEWABLE);
    }

    monitor.finished();
  }

  /**
   * Probes the server with a GET request before any file is generated, so a down or busy server is
   * reported without spending time on the translation step. Timeouts, socket failures and other
   * I/O errors each map to their own message. A SocketException raised after the user aborted is
   * treated as cancellation rather than as a server fault.
   */
  private void checkServerAvailability(String indesignServerUrl, ObjectHolder<String> errorMessageHolder,
      ProcessStatusNotifier processStatusNotifier, ProcessMonitor monitor) {

    if (monitor.isAborted()) {
      throw new ProcessCancelledException();
    }

    monitor.message(CHECK_SERVER_MONITOR_VIEWABLE);
    HttpStreamResult httpResult = null;
    try {
      String indesignServerAvailabilityUrl = String.format(SERVER_URL_AVAILABILITY, indesignServerUrl);
      Map<String, String> additionalRequestParameters = null;
      httpResult =
          getHttpAssistanceClientService().requestToServerGET(indesignServerAvailabilityUrl, additionalRequestParameters, null,
              processStatusNotifier);
    }
    catch (SocketTimeoutException e) {
      LOG.error(e.getMessage(), e);

      errorMessageHolder.setObject(INDESIGN_SERVER_TIMED_OUT_VIEWABLE);
    }
    catch (SocketException e) {
      LOG.error(e.getMessage(), e);

      // Aborting the process closes the connection, which shows up here as a SocketException;
      // rethrowing as cancellation keeps a user abort from being reported as a server error.
      if (monitor.isAborted()) {
        throw new ProcessCancelledException();
      }

      errorMessageHolder.setObject(INDESIGN_SERVER_ABORTED_VIEWABLE);
    }
    catch (IOException e) {
      LOG.error(e.getMessage(), e);

      errorMessageHolder.setObject(GENERIC_ERROR_MESSAGE_VIEWABLE);
    }
    finally {
      // The response body is not needed, only the status code, so the stream is closed right away
      // on every path; getStatusCode is still read from the result object afterwards.
      closeStream(httpResult);
    }

    // The holder is checked first so that an earlier, more specific timeout or abort message is
    // kept. Otherwise a missing result or any status but 200 (for example 503) is reported as a
    // busy server.
    if (errorMessageHolder.isNull() && (httpResult == null || httpResult.getStatusCode() != 200)) {
      errorMessageHolder.setObject(BUSY_SERVER_VIEWABLE);
    }

    monitor.finished();
  }

  /**
   * Closing failures are only logged because they happen after the useful work and must not
   * overwrite the error already chosen by the caller.
   */
  private void closeStream(HttpStreamResult httpResult) {
    if (httpResult != null) {
      try {
        InputStream inputSteam = httpResult.getInputStreamContent();
        if (inputSteam != null) {
          inputSteam.close();
        }
      }
      catch (IOException e) {
        LOG.error(e.getMessage(), e);
      }
    }
  }

  /**
   * Builds one fragment of the notifier message as a map with a "type" and a "content" entry;
   * showErrorOccurredNotification sends a single "text" fragment.
   */
  private Map<String, String> createMessageFragment(String contentType, String content) {
    Map<String, String> messageFragment = new HashMap<>();
    messageFragment.put("type", contentType);
    messageFragment.put("content", content);
    return messageFragment;
  }

  /**
   * Any IOException from forceDelete, including one for a file that no longer exists, is logged
   * and swallowed, so cleanup never changes the outcome of the preview.
   */
  private void deleteFile(File file) {
    if (file != null) {
      try {
        FileUtils.forceDelete(file);
      }
      catch (IOException e) {
        LOG.error(e.getMessage(), e);
      }
    }
  }

  /**
   * Getters and setters share the instance lock so that bind and unbind callbacks and worker
   * threads exchange service references safely.
   */
  private synchronized AppResourcesService getAppResourcesService() {
    return _appResourcesService;
  }

  private synchronized BilingmentSaverService getBilingmentSaverService() {
    return _bilingmentSaverService;
  }

  private synchronized HttpAssistanceClientService getHttpAssistanceClientService() {
    return _httpAssistanceClientService;
  }

  private synchronized MasterSettingsService getMasterSettingsService() {
    return _masterSettingsService;
  }

  private synchronized RestrictiveResourcesService getRestrictiveResourcesService() {
    return _restrictiveResourcesService;
  }

  private synchronized SafeFileReferencesKeeperService getSafeFileReferencesKeeperService() {
    return _safeFileRefKeeperService;
  }

  /**
   * Returns null and stores ERROR_CREATING_PREVIEW_VIEWABLE when the temp file cannot be created;
   * preparePdfPreviewFile checks the holder, not the return value, before uploading.
   */
  private File prepareLocalPdfPreviewFile(String tempUserDirName, String name, ObjectHolder<String> errorMessageHolder) {
    File previewFile = null;
    try {
      previewFile =
          getAppResourcesService().getTempResourcesProvider().createTempFile(tempUserDirName, DIR_PREVIEW, name, SUFFIX_PREVIEW);
    }
    catch (IOException e) {
      LOG.error(e.getMessage(), e);
      errorMessageHolder.setObject(ERROR_CREATING_PREVIEW_VIEWABLE);
    }

    return previewFile;
  }

  /**
   * Creates the local PDF target and, only if that succeeded, uploads the translated file and
   * writes the server's PDF into it. The file is returned even when the upload failed, so callers
   * must consult the error holder to decide whether its contents are valid.
   */
  private File preparePdfPreviewFile(ProcessStatusNotifier processStatusNotifier, String tempUserDirName, String fileName,
      File targetFile, ProcessMonitor monitor, String indesignServerUrl, ObjectHolder<String> errorMessageHolder) {

    if (monitor.isAborted()) {
      throw new ProcessCancelledException();
    }

    monitor.message(FINALIZING_PREVIEW_MONITOR_VIEWABLE);
    File previewFile = prepareLocalPdfPreviewFile(tempUserDirName, fileName, errorMessageHolder);

    boolean previewFileCreated = errorMessageHolder.isNull();

    if (previewFileCreated) {
      uploadAndWriteToPdfFile(previewFile, fileName, targetFile, monitor.getSubMonitor(), indesignServerUrl,
          processStatusNotifier, errorMessageHolder);
    }

    monitor.finished();
    return previewFile;

  }

  /**
   * Publishes the successful preview state: the preview element gets the document id, preview type
   * and a ticket for the PDF, and its state is sent through the background dispatcher.
   */
  private void preparePreview(String docId, File targetFile, LivePreviewType supportedLivePreview, int segmentCount,
      int segmentOffset) {

    // we do not have support for multiple tickets, yet we still use the structure
    Map<Integer, LivePdfPreviewData> previewData = preparePreviewData(targetFile, segmentCount, segmentOffset);

    LivePdfPreviewElement previewElement = getWuiElementHolder().getElement(LivePdfPreviewElement.class);

    previewElement.setDocId(docId);
    previewElement.setPreviewType(supportedLivePreview.toString());
    previewElement.setPreviewData(previewData);
    createState(previewElement, JsDispatcherType.BACKGROUND);
  }

  /**
   * Registers the PDF as a downloadable file and pairs its ticket with the segment range the
   * preview covers. With offset 40 and 25 segments the entry is (ticket, 40, 65) under key 0. A
   * null file yields an empty ticket id.
   */
  private Map<Integer, LivePdfPreviewData> preparePreviewData(File targetFile, int totalSegCount, int segmentOffset) {
    String ticketId = targetFile == null ? "" : saveTargetFileReferenceAndGetTicketId(targetFile);

    Map<Integer, LivePdfPreviewData> previewData = new HashMap<>();
    previewData.put(0, new LivePdfPreviewData(ticketId, segmentOffset, segmentOffset + totalSegCount));
    return previewData;
  }

  /**
   * Publishes the error state on the same preview element the success path uses, so the client
   * clears its pending preview. A popup notification is raised only when there is a non-empty
   * message to show.
   */
  private void processErrors(String docId, LivePreviewType supportedLivePreview, String errorMessage) {
    LivePdfPreviewElement previewElement = getWuiElementHolder().getElement(LivePdfPreviewElement.class);
    previewElement.setDocId(docId);
    previewElement.setPreviewType(supportedLivePreview.toString());
    previewElement.setErrorMessage(errorMessage);
    createState(previewElement, JsDispatcherType.BACKGROUND);

    if (StringUtils.isNotEmpty(errorMessage)) {
      showErrorOccurredNotification(errorMessage);
    }
  }

  /**
   * Runs the file-producing half of the pipeline on sub-monitors weighted 20, 10 and 10, with the
   * remainder going to publishing. The source file must be resolved first because its name drives
   * both the target file name and the conversion URL extension.
   */
  private void processInDesignPreview(ProgressActionData progressActionData, InDesignPdfPreviewParameter parameter,
      ProcessMonitor monitor, ObjectHolder<String> errorMessageHolder, XliffDocumentHolderExtended documentHolder,
      Bilingment singleDocument, LivePreviewType supportedLivePreview, ProcessStatusNotifier processStatusNotifier,
      String indesignServerUrl) {
    if (monitor.isAborted()) {
      throw new ProcessCancelledException();
    }

    BlProject blProject = documentHolder.getBlProject();
    XliffFilesProjectConfigurationItem xliffItem =
        blProject.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

    XliffDocumentDescriptor originalXliffDocumentDescription =
        provideXliffDocumentDescriptor(documentHolder, singleDocument, blProject, xliffItem);

    String tempUserDirName = provideTempUserDirName();

    File sourceFile = provideSourceFile(originalXliffDocumentDescription, parameter.getToken(), monitor.getSubMonitor(20),
        errorMessageHolder);

    boolean sourceFileFound = errorMessageHolder.isNull();

    if (sourceFileFound) {
      // sourceFile is non-null here because provideSourceFile sets an error whenever it cannot
      // return an existing file; the guard only avoids a dereference if that ever changes.
      String fileName = sourceFile != null ? sourceFile.getName() : null;
      File targetFile = null;
      File pdfPreviewFile = null;
      try {
        targetFile = provideAlignedFile(tempUserDirName, fileName, errorMessageHolder, documentHolder, singleDocument,
            sourceFile, monitor.getSubMonitor(10));

        boolean targetFileCreated = errorMessageHolder.isNull();

        if (targetFileCreated) {
          pdfPreviewFile = preparePdfPreviewFile(processStatusNotifier, tempUserDirName, fileName, targetFile,
              monitor.getSubMonitor(10), indesignServerUrl, errorMessageHolder);
        }
      }
      finally {
        boolean previewFileContentCompleted = errorMessageHolder.isNull();
        if (previewFileContentCompleted) {
          processPdfPreviewElement(progressActionData, parameter, documentHolder, singleDocument, pdfPreviewFile,
              supportedLivePreview, monitor.getSubMonitor(), errorMessageHolder);
        }

        deleteFile(targetFile);
      }
    }

    monitor.finished();
  }

  /**
   * Turns a finished PDF into client state. A null preview file is reported as an error using
   * whatever message the holder carries. Otherwise the finish listener is registered first, so the
   * document is marked as having an active live preview only once the process completes.
   */
  private void processPdfPreviewElement(ProgressActionData progressActionData, InDesignPdfPreviewParameter parameter,
      XliffDocumentHolderExtended documentHolder, Bilingment singleDocument, File previewFile,
      LivePreviewType supportedLivePreview, ProcessMonitor monitor, ObjectHolder<String> errorMessageHolder) {
    if (monitor.isAborted()) {
      throw new ProcessCancelledException();
    }

    String docId = documentHolder.getDocId();
    int documentOrdinal = parameter.getDocumentOrdinal();
    Bilingment document = documentHolder.getDocument();

    // if we couldn't create the preview file, report the error instead
    if (previewFile == null) {
      processErrors(docId, supportedLivePreview, errorMessageHolder.getObject());
    }
    else {
      // we have the preview file and we are safe to register the finish handler
      registerFinishPreview(progressActionData, documentHolder);

      // The subdocument's segments sit at an offset within the whole document; the preview range
      // is therefore expressed in whole-document segment positions.
      int segmentCount = singleDocument.getTotalSegmentCount();
      int segmentOffset = document.getSubdocumentSegmentOffset(documentOrdinal);
      preparePreview(docId, previewFile, supportedLivePreview, segmentCount, segmentOffset);
    }

    monitor.finished();
  }

  /**
   * Writes the translated version of the source into a temp target file through the bilingment
   * saver, which combines the source file, the subdocument's translations and the project's filter
   * configuration. Unique naming is disabled so that the output lands in exactly the temp file
   * created here, whose reference is returned.
   */
  private File provideAlignedFile(String tempUserDirName, String name, ObjectHolder<String> errorMessageHolder,
      XliffDocumentHolder documentHolder, Bilingment singleDocument, File sourceFile, ProcessMonitor monitor) {
    File targetFile = null;

    try {
      targetFile = getAppResourcesService().getTempResourcesProvider().createTempFile(tempUserDirName, DIR_TARGET,
          PREFIX_TRANSLATED, name);
    }
    catch (IOException e) {
      errorMessageHolder.setObject(ERROR_CREATING_TARGET_FILE_VIEWABLE);
    }

    monitor.message(READ_TRANSLATED_FILE_MONITOR_VIEWABLE);

    FiltersProjectConfigurationItem filterItem = documentHolder.getBlProject().getMlProject()
        .getProjectConfigurationItem(FiltersProjectConfigurationItem.class);

    BilingmentSaverConfiguration bilingmentSaverServiceConfig = new BilingmentSaverConfiguration();
    bilingmentSaverServiceConfig.setSourceFile(sourceFile);
    bilingmentSaverServiceConfig.setTargetFile(targetFile);
    bilingmentSaverServiceConfig.setBilingment(singleDocument);
    bilingmentSaverServiceConfig.setFilterItem(filterItem);
    bilingmentSaverServiceConfig.setMonitor(monitor.getSubMonitor());
    bilingmentSaverServiceConfig.setCreateUniqueTargetFile(false);

    try {
      getBilingmentSaverService().saveTranslatedFile(bilingmentSaverServiceConfig);
    }
    catch (BilingmentSaverException e) {
      LOG.error(e.getMessage(), e);

      String errorMessage;

      // Only alignment errors carry a message worth showing; it is appended after an HTML line
      // break because the text is rendered as markup in the client notification.
      if (e.getType() == BilingmentSaverErrorType.ALIGN_ERROR) {
        errorMessage = ERROR_TRANSLATING_FILE_VIEWABLE + "<br/>" + MORE_DETAILS_VIEWABLE + e.getMessage();
      }
      else {
        errorMessage = ERROR_TRANSLATING_FILE_VIEWABLE;
      }

      errorMessageHolder.setObject(errorMessage);
    }

    monitor.finished();
    return targetFile;
  }

  /**
   * Resolves a source id to a local path through the restrictive resources service. Service errors
   * are only logged and yield null, which provideSourceFile then turns into the generic error.
   * Statistics are recorded only when a processor is present and a path was obtained.
   */
  private String provideRemoteSourcePath(String sourceId, String token) {
    String remoteSourcePath = null;

    RestrictiveServiceResult<String> result =
        getRestrictiveResourcesService().getResourcePathById(sourceId, false, token, getCommandId());

    if (result.isErrorOccured()) {
      LOG.error(result.getError());
    }
    else {
      remoteSourcePath = result.getResult();
    }

    if (getStatisticsProcessor() != null && StringUtils.isNotEmpty(remoteSourcePath)) {
      addFileToStatistics(remoteSourcePath);
    }

    return remoteSourcePath;
  }

  /**
   * The timeout comes from master settings on each call, so a configuration change applies to the
   * next upload without rebinding.
   */
  private int provideServerTimeoutInSeconds() {
    return getMasterSettingsService().getConfiguration(InDesignServerConfig.SERVER_TIMEOUT_PROPERTY);
  }

  /**
   * Does not look up the URL if an error is already held. A missing URL setting becomes a
   * user-visible configuration error, and the monitor is finished on every path that does not
   * throw.
   */
  private String provideServerUrl(ObjectHolder<String> errorMessageHolder, ProcessMonitor monitor) {
    if (monitor.isAborted()) {
      throw new ProcessCancelledException();
    }

    String url = null;
    if (errorMessageHolder.isNull()) {
      url = getMasterSettingsService().getConfiguration(InDesignServerConfig.SERVER_URL_PROPERTY);

      if (url == null) {
        LOG.error("InDesign Server URL is not configured in liveconfig!");
        errorMessageHolder.setObject(WRONG_INDESIGN_URL_VIEWABLE);
      }
    }

    monitor.finished();

    return url;
  }

  /**
   * Prefers the working source path stored in the descriptor and consults the remote store only
   * when that path is empty and the resource is reported available. An availability error message
   * set by remoteSourceFileExists takes precedence over the generic messages below. The returned
   * file is non-null only when no error was set.
   */
  private File provideSourceFile(XliffDocumentDescriptor xliffDocumentDescription, String token, ProcessMonitor monitor,
      ObjectHolder<String> errorMessageHolder) {

    if (monitor.isAborted()) {
      throw new ProcessCancelledException();
    }

    String sourceFilePath = xliffDocumentDescription.getWorkingSourcePath();

    if (StringUtils.isEmpty(sourceFilePath) && remoteSourceFileExists(xliffDocumentDescription, errorMessageHolder)) {
      sourceFilePath = provideRemoteSourcePath(xliffDocumentDescription.getSourceId(), token);
    }

    if (errorMessageHolder.isNull() && StringUtils.isEmpty(sourceFilePath)) {
      LOG.error("No source file path definied");
      errorMessageHolder.setObject(GENERIC_ERROR_MESSAGE_VIEWABLE);
    }

    File sourceFile = null;
    if (errorMessageHolder.isNull()) {
      // A resolved path can still point to a file that has since disappeared, so existence is
      // checked before the path is handed to the saver.
      sourceFile = new File(sourceFilePath);

      if (!sourceFile.exists()) {
        LOG.error("Source path does not exist");
        errorMessageHolder.setObject(GENERIC_ERROR_MESSAGE_VIEWABLE);
      }
    }

    monitor.finished();
    return sourceFile;
  }

  /**
   * The user name serves as the temp directory name, which keeps each user's target and preview
   * files apart.
   */
  private String provideTempUserDirName() {
    return ContextHolder.getContext().getUsername();
  }

  /**
   * Finds the XLIFF descriptor of the subdocument by loading each of the holder's XLIFF files from
   * the registry and comparing the bilingments by equality. The first match wins, and null is
   * returned when none matches.
   */
  private XliffDocumentDescriptor provideXliffDocumentDescriptor(XliffDocumentHolderExtended documentHolder,
      Bilingment singleDocument, BlProject blProject, XliffFilesProjectConfigurationItem xliffItem) {

    XliffDocumentDescriptor originalXliffDocumentDescription = null;

    List<String> xliffIds = documentHolder.getXliffIds();

    for (String xliffId : xliffIds) {
      XliffDocumentDescriptor xliffDocumentDescription = xliffItem.getXliffDescriptorById(xliffId);
      Bilingment bilingment = getXliffRegistry().getBilingment(xliffDocumentDescription.getAbsoluteXliffPath(blProject));
      if (singleDocument.equals(bilingment)) {
        originalXliffDocumentDescription = xliffDocumentDescription;
        break;
      }
    }

    return originalXliffDocumentDescription;
  }

  /**
   * Wires cancellation both ways. Cancelling the process marks the document's live preview
   * inactive, and disposing the document fires the process's cancel event, so closing a document
   * stops its preview and, through the first listener, also clears the flag.
   */
  private void
      registerDocumentDisposeListener(ProgressActionData progressActionData, XliffDocumentHolderExtended documentHolder) {
    progressActionData.getProcessItem().getProcessStatusNotifier().getCancelHandler()
        .registerListener(() -> documentHolder.setLivePreviewActive(Boolean.FALSE));

    documentHolder.getDisposeHandler().registerListener(() -> progressActionData.getProcessItem().getProcessStatusNotifier()
        .getCancelHandler().sendEvent());
  }

  /**
   * Sets the live preview flag only when the process finishes, so a failed or cancelled run never
   * leaves the document marked as previewed.
   */
  private void
      registerFinishPreview(ProgressActionData progressActionData, XliffDocumentHolderExtended documentHolder) {
    progressActionData.getProcessItem().getProcessStatusNotifier().getFinishedHandler()
        .registerListener(() -> documentHolder.setLivePreviewActive(Boolean.TRUE));
  }

  /**
   * Stores a service error message in the holder so that provideSourceFile stops there. The
   * Boolean result is unboxed for the caller.
   */
  private boolean remoteSourceFileExists(XliffDocumentDescriptor xliffDocumentDescription,
      ObjectHolder<String> errorMessageHolder) {

    RestrictiveServiceResult<Boolean> result =
        getRestrictiveResourcesService().isResourceAvailable(xliffDocumentDescription.getSourceId(), false, getCommandId());

    if (result.isErrorOccured()) {
      errorMessageHolder.setObject(result.getError());
    }

    return result.getResult();
  }

  /**
   * Registers the PDF with the file-reference keeper and returns the ticket the client uses to
   * fetch it, so the file's path is never sent to the client.
   */
  private String saveTargetFileReferenceAndGetTicketId(File targetFile) {
    FileHolder fileHolder = new FileHolder(targetFile, false);

    return getSafeFileReferencesKeeperService().registerFileHolder(fileHolder);
  }

  private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
    _appResourcesService = appResourcesService;
  }

  private synchronized void setBilingmentSaverService(BilingmentSaverService bilingmentSaverService) {
    _bilingmentSaverService = bilingmentSaverService;
  }

  private synchronized void setHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
    _httpAssistanceClientService = httpAssistanceClientService;
  }

  private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
    _masterSettingsService = masterSettingsService;
  }

  private synchronized void setRestrictiveResourcesService(RestrictiveResourcesService restrictiveResourcesService) {
    _restrictiveResourcesService = restrictiveResourcesService;
  }

  private synchronized void
      setSafeFileReferencesKeeperService(SafeFileReferencesKeeperService safeFileRefKeeperService) {
    _safeFileRefKeeperService = safeFileRefKeeperService;
  }

  /**
   * Notifier is a shared UI element, so setting its fields and emitting its state happen under its
   * lock; concurrent notifications then cannot mix the type, title and message of two errors.
   */
  private void showErrorOccurredNotification(String errorMessage) {
    List<Object> message = new ArrayList<>();
    message.add(createMessageFragment("text", errorMessage));
    Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
    synchronized (notifier) {
      notifier.setNotificationType(NotificationType.EDITOR_ALERT);
      notifier.setTitle(LIVE_PDF_PREVIEW_ERROR_NOTIFIER_VIEWABLE);
      notifier.setMessage(message);

      createState(notifier);
    }
  }

  /**
   * Sends the translated target file, not the source, to the conversion endpoint chosen by the
   * source file's extension, using the configured timeout and the process monitor. Any I/O error
   * other than timeouts and socket failures is reported as a busy server. The JSON response is
   * parsed and written only when the transfer left no error.
   */
  private void uploadAndWriteToPdfFile(File previewFile, String sourceFileName, File targetFile, ProcessMonitor monitor,
      String indesignServerUrl, ProcessStatusNotifier processStatusNotifier, ObjectHolder<String> errorMessageHolder) {
    monitor.message(INDESIGN_PROCESSING_MONITOR_VIEWABLE);

    HttpStreamResult httpResult = null;
    String response = null;
    try {

      String extension = FilenameUtils.getExtension(sourceFileName);
      String indesignConverterUrl = String.format(SERVER_URL_DOWNLOAD_PDF, indesignServerUrl, extension);

      // The part name must match FILE_CONTENT because the server's reply uses the same key for the
      // converted content.
      UploadableFileHolder httpFileHolder = new UploadableFileHolder(FILE_CONTENT, targetFile);

      int timeout = provideServerTimeoutInSeconds();
      Map<String, String> optionalRequestParameters = null;
      Map<String, String> headers = null;
    
      httpResult = getHttpAssistanceClientService().uploadFileToServer(indesignConverterUrl, httpFileHolder,
          timeout, optionalRequestParameters, headers, processStatusNotifier, monitor);

      response = getHttpAssistanceClientService().getStringHttpResponse(httpResult);
    }
    catch (SocketTimeoutException e) {
      LOG.error(e.getMessage(), e);

      errorMessageHolder.setObject(INDESIGN_SERVER_TIMED_OUT_VIEWABLE);
    }
    catch (SocketException e) {
      LOG.error(e.getMessage(), e);

      // As in the availability probe, a socket failure after a user abort is turned into
      // cancellation instead of an error message.
      if (monitor.isAborted()) {
        throw new ProcessCancelledException();
      }

      errorMessageHolder.setObject(PREVIEW_TRANSLATED_FILE_ABORTED_VIEWABLE);
    }
    catch (IOException e) {
      LOG.error(e.getMessage(), e);

      errorMessageHolder.setObject(BUSY_SERVER_VIEWABLE);
    }
    finally {
      closeStream(httpResult);
    }

    // Parse and write failures map to ERROR_CREATING_PREVIEW_VIEWABLE so that they are told apart
    // from transfer failures.
    if (errorMessageHolder.isNull()) {
      try {
        writeToPreviewFile(JSONUtils.convertJsonStringToMap(response), previewFile, errorMessageHolder);
      }
      catch (IOException e) {
        LOG.error(e.getMessage(), e);

        errorMessageHolder.setObject(ERROR_CREATING_PREVIEW_VIEWABLE);
      }
    }

  }

  /**
   * Takes the Base64 string stored under "file" in the parsed response, decodes it and writes the
   * bytes into the preview file. A missing or empty value sets the generic error and leaves the
   * file untouched.
   */
  private void writeToPreviewFile(Map<?, ?> responseMap, File previewFile,ObjectHolder<String> errorMessageHolder) throws IOException {
    byte[] fileContent = null;
    String responseFileContent = (String) responseMap.get(FILE_CONTENT);
    if (StringUtils.isNotEmpty(responseFileContent)) {
      fileContent = Base64.getDecoder().decode(responseFileContent);
    }
    else {
      LOG.error("Empty file content response!");
      errorMessageHolder.setObject(GENERIC_ERROR_MESSAGE_VIEWABLE);
    }

    if (errorMessageHolder.isNull()) {
      try (FileOutputStream fos = new FileOutputStream(previewFile);) {
          IOUtils.write(fileContent, fos);
      }
    }
  }

  /**
   * Rejects activation for any command id other than "inDesignPdfPreview" and then keeps the id,
   * which later calls pass to the restrictive resources service.
   */
  protected void activate(Map<String, Object> map) {
    validateCommandId("inDesignPdfPreview", map);
    saveCommandId(map);
  }

  /**
   * Bind callbacks: each one stores the newest service instance; the matching remove methods clear
   * it again.
   */
  protected void addAppResourcesService(AppResourcesService service) {
    setAppResourcesService(service);
  }

  protected void addBilingmentSaverService(BilingmentSaverService service) {
    setBilingmentSaverService(service);
  }

  protected void addHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
    setHttpAssistanceClientService(httpAssistanceClientService);
  }

  protected void addMasterSettingsService(MasterSettingsService service) {
    setMasterSettingsService(service);
  }

  protected void addRestrictiveResourcesService(RestrictiveResourcesService service) {
    setRestrictiveResourcesService(service);
  }

  protected void addSafeFileReferencesKeeperService(SafeFileReferencesKeeperService service) {
    setSafeFileReferencesKeeperService(service);
  }

  /**
   * Validates synchronously before queuing: the request needs a non-empty docId that names a
   * document already in the XLIFF registry, so longProcess can rely on getDocument returning a
   * holder.
   */
  @Override
  protected void checkParameter(Object parameter) {
    InDesignPdfPreviewParameter param = (InDesignPdfPreviewParameter) parameter;

    if (StringUtils.isEmpty(param.getDocId())) {
      throw new ActionServiceException(DOC_ID_SHOULD_BE_SET);
    }
    XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(param.getDocId());
    if (documentHolder == null) {
      throw new ActionServiceException(BAD_DOC_ID);
    }
  }

  /**
   * Preview requests run through the queued executor rather than concurrently.
   */
  @Override
  protected ActionExecutorType getActionExecutorType() {
    return ActionExecutorType.QUEUED;
  }

  @Override
  protected JsDispatcherType getDispatcherType() {
    return JsDispatcherType.BACKGROUND;
  }

  /**
   * Tags each run with the "livePreview" execution attribute.
   */
  @Override
  protected List<String> getExecutionAttributes() {
    return Collections.singletonList("livePreview");
  }

  /**
   * Drives the whole preview. The monitor weights are 10 for the type check, 5 for the URL, 10 for
   * the availability probe and the remainder for generation. Each step runs only while the shared
   * holder is empty, so the first failure stops the chain, and its message is published once at
   * the end.
   */
  @Override
  protected void longProcess(ProgressActionData progressActionData) {

    InDesignPdfPreviewParameter parameter = (InDesignPdfPreviewParameter) progressActionData.getActionParam();
    ObjectHolder<String> errorMessageHolder = new ObjectHolder<>();
    ProcessStatusNotifier processStatusNotifier = progressActionData.getProcessItem().getProcessStatusNotifier();

    ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

    notifyStart(progressActionData);

    String docId = parameter.getDocId();
    XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(docId);
    // Listeners are registered before any step can fail or be cancelled, so disposing the document
    // cancels this run at any point.
    registerDocumentDisposeListener(progressActionData, documentHolder);
    monitor.message(CHECK_TYPE_MONITOR_VIEWABLE);
    Bilingment document = documentHolder.getDocument();
    Bilingment singleDocument = document.getSubdocument(parameter.getDocumentOrdinal());
    int ordinalOfSubdocument = document.getOrdinalOfSubdocument(singleDocument);
    // The supported preview type is read by the subdocument's ordinal and is sent with both
    // success and error states, so the client knows which preview the result belongs to.
    LivePreviewType supportedLivePreview = documentHolder.getDocumentsInfo().get(ordinalOfSubdocument).getSupportedLivePreview();

    checkFileInDesignPdfPreviewSupportable(documentHolder, ordinalOfSubdocument, monitor.getSubMonitor(10), errorMessageHolder);

    String indesignServerUrl = null;
    boolean fileInDesignPdfPreviewSupportable = errorMessageHolder.isNull();
    if (fileInDesignPdfPreviewSupportable) {
      indesignServerUrl = provideServerUrl(errorMessageHolder, monitor.getSubMonitor(5));
    }

    boolean indesignServerUrlConfigured = errorMessageHolder.isNull();
    if (indesignServerUrlConfigured) {
      checkServerAvailability(indesignServerUrl, errorMessageHolder, processStatusNotifier, monitor.getSubMonitor(10));
    }

    boolean indesignServerAvailable = errorMessageHolder.isNull();
    if (indesignServerAvailable) {
      processInDesignPreview(progressActionData, parameter, monitor.getSubMonitor(), errorMessageHolder, documentHolder,
          singleDocument, supportedLivePreview, processStatusNotifier, indesignServerUrl);
    }

    // Checked again after all steps because a step can finish without throwing after an abort, for
    // example when the abort came while no check was running; without this, a cancelled run could
    // report an error as if it had completed.
    if (monitor.isAborted()) {
      throw new ProcessCancelledException();
    }
    monitor.finished();

    // report any error collected by the steps above
    if (errorMessageHolder.isNotNull()) {
      processErrors(docId, supportedLivePreview, errorMessageHolder.getObject());
    }

  }

  /**
   * Unbind callbacks clear a reference only when the service being removed is the one currently
   * held, so a late unbind of an old instance cannot drop a newer one.
   */
  protected void removeAppResourcesService(AppResourcesService service) {
    if (service.equals(getAppResourcesService())) {
      setAppResourcesService(null);
    }
  }

  protected void removeBilingmentSaverService(BilingmentSaverService service) {
    if (service.equals(getBilingmentSaverService())) {
      setBilingmentSaverService(null);
    }
  }

  protected void removeHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
    if (httpAssistanceClientService.equals(getHttpAssistanceClientService())) {
      setHttpAssistanceClientService(null);
    }
  }

  protected void removeMasterSettingsService(MasterSettingsService service) {
    if (service.equals(getMasterSettingsService())) {
      setMasterSettingsService(null);
    }
  }

  protected void removeRestrictiveResourcesService(RestrictiveResourcesService service) {
    if (service.equals(getRestrictiveResourcesService())) {
      setRestrictiveResourcesService(null);
    }
  }

  protected void removeSafeFileReferencesKeeperService(SafeFileReferencesKeeperService service) {
    if (service.equals(getSafeFileReferencesKeeperService())) {
      setSafeFileReferencesKeeperService(null);
    }
  }

}
