/*
 * Sends a user feedback report as a long-running progress action. longProcess validates the
 * parameter and creates a temp folder. It then gathers the attachments, which can be zipped log
 * files and an exported glp file of a chosen project, and sends the report through the
 * AmandoCommunicator. Attachments are uploaded to the returned feedback id only when the submit
 * succeeded. After that the temp folder is deleted, a result dialog is shown, and the sender's
 * name and email are stored in the general preferences. Problems that do not stop the send are
 * collected as user-facing messages in one shared list and joined into the final dialog text. The
 * three services are injected through the add/remove methods and read through synchronized
 * accessors.
 */
package org.brarimex.editor.help.feedback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.commons.zipper.FileZipper;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.help.amando.communicator.AmandoAttachmentParameter;
import org.brarimex.editor.help.amando.communicator.AmandoCommunicator;
import org.brarimex.editor.help.amando.communicator.AmandoResponseParameter;
import org.brarimex.editor.help.amando.communicator.AmandoSendReportParameter;
import org.brarimex.editor.log.LogConfigurator;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.project.exportimport.services.ExportProjectResult;
import org.brarimex.editor.project.exportimport.services.ExportProjectService;
import org.brarimex.editor.project.exportimport.services.ExportProjectServiceConfig;
import org.brarimex.editor.project.exportimport.services.ExportProjectServiceException;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendFeedbackAction extends AbstractWuiAction {

    /**
     * Shown to the user when attachments were requested but the temp folder could not be created.
     */
    private static final String ATTACHMENTS_NOT_ADDED_VIEWABLE = Messages.getString("SendFeedbackAction.7");

    private static final String GLP_NOT_ADDED_VIEWABLE = Messages.getString("SendFeedbackAction.4");

    /**
     * Plain, non-localized text thrown by checkParameter when a glp attachment is requested
     * without a selected project id.
     */
    private static final String GLP_PATH_EMPTY = "Glp should be attached, but path not provided.";
    
    private static final Logger LOG = LoggerFactory
            .getLogger(SendFeedbackAction.class);

    private static final String LOG_FILES_NOT_ADDED_VIEWABLE = Messages
            .getString("SendFeedbackAction.5");

    private static final String PROBLEMS_DURRING_SENDING_FEEDBACK_VIEWABLE = Messages
            .getString("SendFeedbackAction.8");

    protected static final String APPLICATION_URL_PARAM_EMPTY = "Application url parameter is empty";

    protected static final String DIALOG_ID_EMPTY = "bad dialogId parameter";

    protected static final String FEEDBACK_CONTENT_PARAM_EMPTY = "parameter feedbackContent is bad";

    protected static final String FEEDBACK_ID_REQUEST_PARAM = "feedbackId";
    
    protected static final String FEEDBACK_MAIL_PARAM_EMPTY = "parameter feedbackMail is bad";

    protected static final String FEEDBACK_NAME_PARAM_EMPTY = "parameter feedbackName is null";

    protected static final String FEEDBACK_NOT_SUBMITTED_VIEWABLE_ERROR_PREFIX = Messages
            .getString("SendFeedbackAction.3");

    protected static final String FEEDBACK_NOT_SUBMITTED_VIEWABLE_UNKNOWN_ERROR = Messages
            .getString("SendFeedbackAction.1");

    protected static final String FEEDBACK_SUBMITTED_VIEWABLE = Messages
            .getString("SendFeedbackAction.2");
   
    protected static final String SENDING_FEEDBACK_MESSAGE_VIEWABLE = Messages
            .getString("SendFeedbackAction.0");

    protected static final String SUBMITT_FEEDBACK_FAILED = Messages
            .getString("SendFeedbackAction.6");

    /**
     * Passed to createTempDir together with the context's temp user dir name to name the
     * attachments folder.
     */
    protected static final String TEMP_ATTACHMENTS_LOCATION = "attachmentsTemp";

    protected static final String USERCONFIGDETAILS_PARAM_EMPTY = "parameter userConfigDetails is empty";

    /**
     * This service and the two below are set through the add methods and cleared by the remove
     * methods. They can therefore be null between those calls.
     */
    private AmandoCommunicator _amandoComunicator;

    private AppResourcesService _appResourcesService;

    private ExportProjectService _exportProjectService;

    @Override
    public Class<?> getParameterClass() {
        return SendFeedbackParameter.class;
    }

    /**
     * Returns true only when at least one attachment kind was requested and the folder is null or
     * missing. For example, attachLog true with a null folder gives true, while no attachments
     * requested gives false even without a folder.
     */
    private boolean addFailedAttachmentsMessage(File tempAttachmentsLocation,
            boolean attachGlp, boolean attachLog) {
        boolean attachmentsRequested = attachGlp || attachLog;
        boolean tempLocationBad = tempAttachmentsLocation == null
                || !tempAttachmentsLocation.exists();
        return attachmentsRequested && tempLocationBad;
    }

    /**
     * Appends upshotMessage after any earlier messages, then a heading and the communicator errors
     * if there are any, and joins everything with "<br/>" for the dialog. For example, ["glp not
     * added"] with no errors and the success message gives "glp not added<br/>" followed by the
     * success text. The list passed in is modified.
     */
    private String gatherErrorMessages(List<String> collectedErrorMessages,
            List<String> amandoCommunicatorErrors, String upshotMessage) {
        collectedErrorMessages.add(upshotMessage);
        if (!amandoCommunicatorErrors.isEmpty()) {
            collectedErrorMessages
                    .add(PROBLEMS_DURRING_SENDING_FEEDBACK_VIEWABLE);
            collectedErrorMessages.addAll(amandoCommunicatorErrors);
        }
        return StringUtils.join(collectedErrorMessages, "<br/>");
    }

    /**
     * The accessors below are synchronized so that service injection and removal on one thread
     * stay consistent with reads during longProcess.
     */
    private synchronized AmandoCommunicator getAmandoCommunicator() {
        return _amandoComunicator;
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private synchronized ExportProjectService getExportProjectService() {
        return _exportProjectService;
    }

    /**
     * Exports the selected project into exportLocation and returns the first created bilingual glp
     * file. An empty result list throws IndexOutOfBoundsException, which
     * provideFeedbackAttachments catches in its generic Exception branch.
     */
    private File getGlpFileAttachment(String selectedMlProjectId,
            File exportLocation, ProcessMonitor monitor) {        
        ExportProjectServiceConfig exportConfig = provideExportProjectConfiguration(
                selectedMlProjectId, monitor, exportLocation);
        ExportProjectResult exportProjectResult = getExportProjectService()
                .export(exportConfig);
        return exportProjectResult.getCreatedBilingualGlpFiles().get(0);
    }

    /**
     * Returns null when createTempDir throws IOException, so callers must handle a null folder;
     * the error is only logged.
     */
    private File getTempAttachmentsLocation() {
        File tempFolder = null;
        try {
            tempFolder = getAppResourcesService().getTempResourcesProvider()
                    .createTempDir(provideTempUserDirName(),
                            TEMP_ATTACHMENTS_LOCATION);
        } catch (IOException e) {
            LOG.error("Temporary location for attachments not created", e);
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("Created temp dir for attachments");
        }
        return tempFolder;
    }

    /**
     * Zips each log file into tempFolder with a ".zip" suffix. If zipping throws IOException, it
     * returns a fresh empty list and records LOG_FILES_NOT_ADDED_VIEWABLE instead of failing the
     * send.
     */
    private List<File> getZippedLogFiles(List<File> logFiles, File tempFolder,
            List<String> collectedErrorMessages, ProcessMonitor monitor) {
        List<File> zippedLogFiles = new ArrayList<>();
        try {
            zippedLogFiles = new FileZipper().createZippedFiles(logFiles,
                    tempFolder, ".zip", monitor);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            collectedErrorMessages.add(LOG_FILES_NOT_ADDED_VIEWABLE);
        }
        return zippedLogFiles;
    }

    /**
     * Logs only when the list is non-empty and warn level is enabled. Null entries are logged with
     * a placeholder because longProcess removes them only after this call.
     */
    private void logAttachmentsData(List<File> compressedFiles) {
        if ((compressedFiles.size() > 0) && LOG.isWarnEnabled()) {
            LOG.warn("Attachment list size: {}", compressedFiles.size());
            StringBuilder attachmentNames = new StringBuilder();
            for (File file : compressedFiles) {
                attachmentNames.append(file != null
                        ? file.getName() + ","
                        : "Null content in the list of attachments");
            }
            LOG.warn(attachmentNames.toString());
        }
    }

    /**
     * Chooses an INFO dialog with the submitted message on success, or an ERROR dialog with the
     * failure message otherwise. Both dialogs include the collected attachment messages and any
     * communicator errors.
     */
    private void openReportDialog(ProgressActionData progressActionData,
            List<String> collectedErrorMessages,
            AmandoResponseParameter responseParameter) {
        if (responseParameter.isSubmitSucceeded()) {
            String userDisplayMessage = gatherErrorMessages(
                    collectedErrorMessages,
                    responseParameter.getCollectedErrors(),
                    FEEDBACK_SUBMITTED_VIEWABLE);
            displaySimpleMessage(progressActionData,
                    WuiMessageDialogParam.DialogType.INFO,
                    WuiMessageDialogParam.INFO_TITLE_VIEWABLE,
                    userDisplayMessage);
        } else {
            String userDisplayMessage = gatherErrorMessages(
                    collectedErrorMessages,
                    responseParameter.getCollectedErrors(),
                    SUBMITT_FEEDBACK_FAILED);
            displaySimpleMessage(progressActionData,
                    WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                    userDisplayMessage);
        }        
    }

    private String provideTempUserDirName() {
        return ContextHolder.getContext().getTempUserDir();
    }

    /**
     * Configures a full export of the project: as an ml project with source, reference, xliff, tm,
     * penalizer, transcheck, glossary and blacklist data. The file prefix is the project name. A
     * null project makes getProjectName throw NullPointerException, which the caller's generic
     * catch turns into GLP_NOT_ADDED_VIEWABLE.
     */
    private ExportProjectServiceConfig provideExportProjectConfiguration(
            String selectedMlProjectId, ProcessMonitor monitor,
            File exportLocation) {
        MlProject mlProject = provideProjectManager()
                .getMlProject(selectedMlProjectId);

        ExportProjectServiceConfig config = new ExportProjectServiceConfig();
        config.setMlProject(mlProject);
        config.setExportDirectory(exportLocation);

        config.setAsMlProject(true);
        config.setExportSourceFiles(true);
        config.setExportRefFiles(true);
        config.setExportXliff(true);

        config.setExportTm(true);
        config.setExportPenalizer(true);
        config.setExportTranscheck(true);

        config.setExportGloss(true);
        config.setExportBlacklist(true);

        config.setFilePrefix(mlProject.getProjectName());
        config.setMonitor(monitor);
        return config;
    }

    /**
     * Log files are handled first, with sub-monitor weight 70.0, and the glp export second, with
     * weight 30.0. When logs are not requested, the list starts empty so the glp file can still be
     * added to it.
     */
    private List<File> provideFeedbackAttachments(SendFeedbackParameter param,
            List<String> collectedErrorMessages, File tempAttachmentsLocation,
            ProcessMonitor monitor) {
        List<File> attachments = new ArrayList<>();
        boolean attachLog = param.isAttachLog();
        boolean attachGlp = param.isAttachGlp();
        if (attachLog) {
            List<File> logFiles = LogConfigurator.getInstance()
                    .provideLogFiles();
            attachments = getZippedLogFiles(logFiles, tempAttachmentsLocation,
                    collectedErrorMessages, monitor.getSubMonitor(70.0));
        }
        if (attachGlp) {
            // A failed export does not abort the feedback: any exception is logged at debug level
            // and GLP_NOT_ADDED_VIEWABLE is recorded, and the report is sent without the glp file.
            try {
                File glpFile = getGlpFileAttachment(param.getSelectedProject(),
                        tempAttachmentsLocation, monitor.getSubMonitor(30.0));
                attachments.add(glpFile);
            } catch (ExportProjectServiceException exportException) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Can not add glp, exception while export thrown",
                            exportException);
                }
                collectedErrorMessages.add(GLP_NOT_ADDED_VIEWABLE);
            } catch (Exception e) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Skipping adding glp attachment to feedback report.", e);
                }
                collectedErrorMessages.add(GLP_NOT_ADDED_VIEWABLE);
            }
        }
        return attachments;
    }

    private ProjectManagerService provideProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Uploads the files to the ticket identified by the feedback id that the earlier report
     * request returned.
     */
    private void sendAttachToTicketRequest(String feedbackId,
            List<File> compressedFiles, ProcessMonitor monitor,
            ProcessStatusNotifier processStatusNotifier) {
        AmandoAttachmentParameter parameter = new AmandoAttachmentParameter();
        parameter.setFeedbackId(feedbackId);
        parameter.setFilesToUpload(compressedFiles);
        getAmandoCommunicator().sendAttachment(parameter, monitor,
                processStatusNotifier);
    }

    /**
     * The number of attachments tells the report request how many files will follow. System info
     * loading is requested only when the context is a desktop one.
     */
    private AmandoResponseParameter sendCreateTicketRequest(
            SendFeedbackParameter param, int numberOfAttachments,
            ProcessStatusNotifier processStatusNotifier) {
        AmandoSendReportParameter createTicketParam = new AmandoSendReportParameter();
        createTicketParam.setFeedbackMail(param.getFeedbackMail());
        createTicketParam.setNumberOfAttachments(numberOfAttachments);
        createTicketParam.setFeedbackContent(param.getFeedbackContent());
        createTicketParam
                .setLoadSystemInfo(ContextHolder.getContext().isDesktop());
        createTicketParam.setAppUrl(param.getAppUrl());
        createTicketParam.setUserConfigDetails(param.getUserConfigDetails());
        createTicketParam.setFeedbackName(param.getFeedbackName());
        return getAmandoCommunicator().sendFeedbackReport(createTicketParam,
                processStatusNotifier);
    }

    private synchronized void setAmandoCommunicator(
            AmandoCommunicator amandoComunicator) {
        this._amandoComunicator = amandoComunicator;
    }

    private synchronized void setAppResourcesService(
            AppResourcesService appResourcesService) {
        this._appResourcesService = appResourcesService;
    }

    private synchronized void setExportProjectService(
            ExportProjectService exportProject) {
        this._exportProjectService = exportProject;
    }

    protected void addAmandoCommunicator(AmandoCommunicator service) {
        setAmandoCommunicator(service);
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addExportProjectService(ExportProjectService service) {
        setExportProjectService(service);
    }

    /**
     * Enforces the following: the name is non-null, though it may be empty, and the mail and
     * content are non-empty. Outside a desktop context, config details and the app url must also
     * be non-empty. A glp attachment requires a non-empty selected project id. A parameter of
     * another type fails the cast with ClassCastException.
     */
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
        SendFeedbackParameter param = (SendFeedbackParameter) parameter;
        if (param.getFeedbackName() == null) {
            throw new ActionServiceException(FEEDBACK_NAME_PARAM_EMPTY);
        }
        if (StringUtils.isEmpty(param.getFeedbackMail())) {
            throw new ActionServiceException(FEEDBACK_MAIL_PARAM_EMPTY);
        }
        if (StringUtils.isEmpty(param.getFeedbackContent())) {
            throw new ActionServiceException(FEEDBACK_CONTENT_PARAM_EMPTY);
        }
        if (!ContextHolder.getContext().isDesktop()
                && StringUtils.isEmpty(param.getUserConfigDetails())) {
            throw new ActionServiceException(USERCONFIGDETAILS_PARAM_EMPTY);
        }

        if (!ContextHolder.getContext().isDesktop()
                && StringUtils.isEmpty(param.getAppUrl())) {
            throw new ActionServiceException(APPLICATION_URL_PARAM_EMPTY);
        }
        
        if (param.isAttachGlp() && 
                StringUtils.isEmpty(param.getSelectedProject())) {
            throw new ActionServiceException(GLP_PATH_EMPTY);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {

        SendFeedbackParameter param = (SendFeedbackParameter) progressActionData
                .getActionParam();
        // Validation happens before notifyStart and the monitor start, so an invalid parameter
        // throws before any progress is reported.
        checkParameter(param);

        ProcessMonitor monitor = createDefaultProcessMonitor(
                progressActionData);
        notifyStart(progressActionData);
        monitor.started(SENDING_FEEDBACK_MESSAGE_VIEWABLE);

        ProcessStatusNotifier processStatusNotifier = progressActionData
                .getProcessItem().getProcessStatusNotifier();
        List<String> collectedErrorMessages = new ArrayList<>();
        // May be null; attachment gathering still runs, and its errors are recorded as messages
        // rather than stopping the send.
        File tempAttachmentsLocation = getTempAttachmentsLocation();
        if (addFailedAttachmentsMessage(tempAttachmentsLocation,
                param.isAttachGlp(), param.isAttachLog())) {
            collectedErrorMessages.add(ATTACHMENTS_NOT_ADDED_VIEWABLE);
        }

        List<File> compressedFiles = provideFeedbackAttachments(param,
                collectedErrorMessages, tempAttachmentsLocation,
                monitor.getSubMonitor(50.0));
        logAttachmentsData(compressedFiles);
        // Null entries are removed after logging, so the count sent with the report matches the
        // files actually uploaded.
        compressedFiles.removeIf(Objects::isNull);

        int attachmentsNum = compressedFiles.size();
        AmandoResponseParameter reponseParameter = sendCreateTicketRequest(
                param, attachmentsNum, processStatusNotifier);

        // Uploading needs the feedback id from a successful submit and is skipped when there is
        // nothing to send.
        if (reponseParameter.isSubmitSucceeded() && attachmentsNum > 0) {
            sendAttachToTicketRequest(reponseParameter.getFeedbackId(),
                    compressedFiles, monitor.getSubMonitor(50.0),
                    processStatusNotifier);
        }
        
        // the temp location is null when it could not be created
        if (tempAttachmentsLocation != null) {
            // Deletion runs after the upload because the upload reads the files from this folder.
            // forceDelete removes the folder with its contents, and a failure is only logged.
            try {
                FileUtils.forceDelete(tempAttachmentsLocation);
            } catch (IOException e) {
                LOG.error("Failed to delete temporary attachement location", e);
            }
        }

        // The monitor is finished before the result dialog opens.
        monitor.finished();

        openReportDialog(progressActionData, collectedErrorMessages,
                reponseParameter);
        
        // Name and email are stored whether or not the submit succeeded.
        saveNameAndEmail(param);
    }

    /**
     * Writes the name and email into the general preferences item of the current application
     * configuration, then hands the item back to the holder through
     * updateProjectConfigurationItem.
     */
    private void saveNameAndEmail(SendFeedbackParameter param) {
        ProjectManagerService projectManager =
                ContextHolder.getContext().getProjectManager();
        UpdatableConfigurationItemHolder holder =
                projectManager.getCurrentApplicationConfigurationItemHolder();
        GeneralPreferencesConfigurationItem generalPreferencesConfigurationItem =
                holder
                        .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
        String name = param.getFeedbackName();
        String email = param.getFeedbackMail();
        generalPreferencesConfigurationItem.setFeedbackName(name);
        generalPreferencesConfigurationItem.setFeedbackEmail(email);
        holder.updateProjectConfigurationItem(
                generalPreferencesConfigurationItem);
    }

    /**
     * Clears the field only when the departing service equals the current one, so removing an
     * older instance does not drop a newer one. A null argument throws NullPointerException.
     */
    protected void removeAmandoCommunicator(AmandoCommunicator service) {
        if (service.equals(getAmandoCommunicator())) {
            setAmandoCommunicator(null);
        }
    }

    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeExportProjectService(ExportProjectService service) {
        if (service.equals(getExportProjectService())) {
            setExportProjectService(null);
        }
    }
}
