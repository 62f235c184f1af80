/*
 * Creates feedback reports on a remote feedback server over HTTP, uploads attachment files to it,
 * and turns each outcome into an AmandoResponseParameter. sendFeedbackReport builds a request map
 * whose content text comes from getCompletedContent and posts it as JSON. It then parses the reply
 * into AmandoResponse to get the new feedback id. sendAttachment takes a feedback id, such as that
 * one, and uploads each file in its own request. Both methods catch network and parsing failures,
 * add a user-facing message to the response's error list, clear its success flag and close the
 * result stream in finally. The three services are bound through the add/remove methods and read
 * through synchronized accessors, so they must be bound before either send method is called.
 */
package org.brarimex.editor.help.amando.communicator;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.impl.execchain.RequestAbortedException;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppContextService;
import org.brarimex.editor.http.services.HttpAssistanceClientService;
import org.brarimex.editor.http.services.HttpStreamResult;
import org.brarimex.editor.http.services.UploadableFileHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmandoCommunicatorImpl implements AmandoCommunicator {

    /**
     * Target of JSON parsing for the create-feedback reply, with fields matched by name; a reply
     * missing a field leaves null or false, which makes the submit count as failed.
     */
    private static class AmandoResponse {
        private String feedbackId;
        private boolean finished;

        public String getFeedbackId() {
            return this.feedbackId;
        }

        public boolean isFinished() {
            return finished;
        }
    }

    /**
     * Keys of the request parameter map sent when creating feedback; the server reads the values
     * under these exact names.
     */
    protected static final String AMANDO_APP_SIGNATURE_REQUEST_PARAM = "applicationSignature";
    protected static final String AMANDO_APPLICATION_VERSION_REQUEST_PARAM = "applicationVersion";
    protected static final String AMANDO_ATTACHEMENTS_COUNT_REQUEST_PARAM = "numberOfAttachements";
    protected static final String AMANDO_FEEDBACK_CONTENT_REQUEST_PARAM = "feedbackContent";
    protected static final String AMANDO_PASS = "AMANDO_PASSWORD_PLACEHOLDER";
    protected static final String AMANDO_USER_EMAIL_REQUEST_PARAM = "userEmail";
    protected static final String AMANDO_USERNAME = "amando-regular-user";
    private static final String CREATE_FEEDBACK_AMANDO_ENDPOINT = "/createFeedback";
    protected static final String FEEDBACK_ID_REQUEST_PARAM = "feedbackId";

    /**
     * Format string used with two arguments: the HTTP status code, then the response body or the
     * reason phrase.
     */
    private static final String FEEDBACK_NOT_SUBMITTED_ERROR_PREFIX_VIEWABLE = Messages
            .getString("AmandoCommunicatorImpl.1"); //$NON-NLS-1$
    private static final String FEEDBACK_SERVER_ERROR_VIEWABLE = Messages
            .getString("AmandoCommunicatorImpl.2"); //$NON-NLS-1$
    /**
     * Labels that gatherSystemInformation puts before each system property value.
     */
    private static final String JAVA_VERSION = "Java version: "; //$NON-NLS-1$
    private static final String JRE_ARCH = "JRE architecture: "; //$NON-NLS-1$
    private static final Logger LOG = LoggerFactory
            .getLogger(AmandoCommunicatorImpl.class);
    private static final String NUMBER_OF_PROCESSORS = "Number of processors: "; //$NON-NLS-1$
    private static final String OS_NAME = "OS name: "; //$NON-NLS-1$
    private static final String OS_VERSION = "OS Version: "; //$NON-NLS-1$

    private static final String PROCESSOR_IDENTIFIER = "Processor identifier: "; //$NON-NLS-1$

    /**
     * Appended to the branding feedback URL, as is the create-feedback endpoint, to form the full
     * request URL.
     */
    private static final String SEND_ATTACHMENT_FEEDBACK_AMANDO_ENDPOINT = "/attachFile";
    private static final String SENDING_FEEDBACK_ABORTED_VIEWABLE = Messages
            .getString("AmandoCommunicatorImpl.3"); //$NON-NLS-1$

    private static final String SERVER_NOT_AVAILABLE_VIEWABLE = Messages
            .getString("AmandoCommunicatorImpl.0"); //$NON-NLS-1$

    private static final String USERS_SYSTEM_INFORMATION = "Users system information: "; //$NON-NLS-1$

    /**
     * Set and cleared only through the add/remove methods and read through synchronized getters.
     */
    private AppContextService _appContextService;
    private BrandingService _brandingService;
    private HttpAssistanceClientService _httpAssistanceClientService;

    /**
     * Uploads the files one by one and gathers every outcome in a single response. An empty list
     * sends no request and returns a response with no errors and success still true. A failure on
     * one file adds its message and clears the flag, but the loop goes on with the next file, so
     * the flag is false if any upload failed.
     */
    @Override
    public AmandoResponseParameter sendAttachment(
            AmandoAttachmentParameter param, ProcessMonitor monitor,
            ProcessStatusNotifier processStatusNotifier) {
        String serverUrl = getBrandingService().getFeedbackReportUrl()
                + SEND_ATTACHMENT_FEEDBACK_AMANDO_ENDPOINT;
        Map<String, String> optionalRequestParameters = new HashMap<>();
        // The same map is reused for every file; a null feedback id is stored as is, since HashMap
        // allows null values.
        optionalRequestParameters.put(FEEDBACK_ID_REQUEST_PARAM,
                param.getFeedbackId());
        AmandoResponseParameter response = new AmandoResponseParameter();
        for (File file : param.getFilesToUpload()) {
            // Each file is sent as the multipart part named "file".
            UploadableFileHolder fileHolder = new UploadableFileHolder("file", //$NON-NLS-1$
                    file);
            HttpStreamResult httpResult = null;
            try {
                httpResult = getHttpAssistanceClientService()
                        .uploadFileToServerWithCredentials(serverUrl,
                                AMANDO_USERNAME, AMANDO_PASS, fileHolder, 3600,
                                optionalRequestParameters, new HashMap<>(),
                                processStatusNotifier, monitor);
                // Runs only when the upload returned, so its result is never null here; a non-200
                // status adds a message and clears the success flag.
                validateServerResponse(httpResult, response);
            } catch (SocketException se) {
                // SocketException is a subclass of IOException, so it has to be caught first to
                // report the server as unavailable instead of the generic server error.
                LOG.error(se.getMessage(), se);
                response.getCollectedErrors().add(SERVER_NOT_AVAILABLE_VIEWABLE);
                response.setSubmitSucceeded(false);
            } catch (IOException ioe) {
                LOG.error(ioe.getMessage(), ioe);
                response.getCollectedErrors().add(FEEDBACK_SERVER_ERROR_VIEWABLE);
                response.setSubmitSucceeded(false);
            } finally {
                // Runs on success and on failure alike; closeStream ignores a null result, which
                // is what is left when the upload threw before returning.
                closeStream(httpResult);
            }
        }

        return response;
    }

    @Override
    public AmandoResponseParameter sendFeedbackReport(
            AmandoSendReportParameter param,
            ProcessStatusNotifier processStatusNotifier) {

        // Request values: the user's mail, the tool signature, the attachment count as a decimal
        // string, the completed content text and the product version.
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put(AMANDO_USER_EMAIL_REQUEST_PARAM,
                param.getFeedbackMail());
        requestParameters.put(AMANDO_APP_SIGNATURE_REQUEST_PARAM,
                getBrandingService().getSignatureToolName());
        requestParameters.put(AMANDO_ATTACHEMENTS_COUNT_REQUEST_PARAM,
                Integer.toString(param.getNumberOfAttachments()));
        requestParameters.put(AMANDO_FEEDBACK_CONTENT_REQUEST_PARAM,
                getCompletedContent(param));
        requestParameters.put(AMANDO_APPLICATION_VERSION_REQUEST_PARAM,
                getBrandingService().getProductVersion());

        String serverUrl = getBrandingService().getFeedbackReportUrl()
                + CREATE_FEEDBACK_AMANDO_ENDPOINT;
        String stringHttpResponse = "";
        HttpStreamResult httpResult = null;

        AmandoResponseParameter response = new AmandoResponseParameter();
        try {
            // Sets the JSON content type to match the JSON body chosen below.
            Map<String, String> headers = provideRequestHeaders();

            // Amando requires JSON format for this request. This is why the
            // below parameter is passed false.
            boolean sendDataAsParameters = false;
            httpResult = getHttpAssistanceClientService()
                    .postToServerWithCredentials(serverUrl, 3600,
                            AMANDO_USERNAME, AMANDO_PASS, requestParameters,
                            processStatusNotifier, sendDataAsParameters,
                            headers);

            // The body is read here once to parse the reply and read again by
            // validateServerResponse for its error message.
            stringHttpResponse = getHttpAssistanceClientService()
                    .getStringHttpResponse(httpResult);

            // Malformed JSON raises JsonSyntaxException, which is caught below and reported as the
            // generic server error.
            AmandoResponse amandoResponse = JSONUtils
                    .toBean(stringHttpResponse, AmandoResponse.class);

            // Feedback is considered submitted if feedback id from amando is
            // set and the returned finished flag indicates that the request
            // processed successfully
            response.setSubmitSucceeded(amandoResponse.isFinished()
                    && StringUtils.isNotEmpty(amandoResponse.getFeedbackId()));
            // The id is copied even when the submit failed, so a caller may get a non-null id with
            // success false.
            response.setFeedbackId(amandoResponse.getFeedbackId());
            // Called after the success flag has been set from the parsed reply, so a non-200
            // status can still clear it; in the reverse order the parsed value would overwrite
            // that failure.
            validateServerResponse(httpResult, response);
        }
        catch (SocketException se) {
            LOG.error(se.getMessage(), se);
            response.getCollectedErrors().add(SERVER_NOT_AVAILABLE_VIEWABLE);
            response.setSubmitSucceeded(false);
        }
        catch (RequestAbortedException rae) {
            // RequestAbortedException is an IOException in the HTTP client library, so it is
            // caught before the IOException branch to get its own aborted message.
            LOG.error(rae.getMessage(), rae);
            response.getCollectedErrors().add(SENDING_FEEDBACK_ABORTED_VIEWABLE);
            response.setSubmitSucceeded(false);
        }
        catch (IOException | JsonSyntaxException ioe) {
            // Covers every other I/O failure and unparsable JSON.
            LOG.error(ioe.getMessage(), ioe);
            response.getCollectedErrors().add(FEEDBACK_SERVER_ERROR_VIEWABLE);
            response.setSubmitSucceeded(false);
        }
        finally {
            closeStream(httpResult);
        }

        return response;
    }

    /**
     * Closes the response stream when there is one. A close failure is only logged, because this
     * runs in finally blocks where throwing would replace the response that was already built.
     */
    private void closeStream(HttpStreamResult httpResult) {
        if (httpResult != null) {
            try {
                InputStream inputSteam = httpResult.getInputStreamContent();
                if (inputSteam != null)
                    inputSteam.close();
            }
            catch (IOException ioe) {
                LOG.error(ioe.getMessage(), ioe);
            }
        }
    }

    /**
     * Builds a header line plus six "label: value" lines joined with newlines, such as "OS name:
     * Linux"; an empty or null value shows as "N/A".
     */
    private String gatherSystemInformation() {
        Collection<String> extractedProperties = new ArrayList<>();
        extractedProperties.add(USERS_SYSTEM_INFORMATION);
        extractedProperties.add(
                getFormattedProperty(JAVA_VERSION, SystemUtils.getJavaVersion()));
        extractedProperties
                .add(getFormattedProperty(JRE_ARCH, SystemUtils.getPropertyOsArch()));
        extractedProperties
                .add(getFormattedProperty(OS_NAME, SystemUtils.getPropertyOs()));
        extractedProperties.add(
                getFormattedProperty(OS_VERSION, SystemUtils.getOsVersion()));
        extractedProperties.add(getFormattedProperty(NUMBER_OF_PROCESSORS,
                SystemUtils.getNumberOfProcessors()));
        extractedProperties.add(
                getFormattedProperty(PROCESSOR_IDENTIFIER, SystemUtils.getProcessorIdentifier()));
        return StringUtils.join(extractedProperties, "\n"); //$NON-NLS-1$
    }

    /**
     * Synchronized with the setters so a sending thread sees the latest binding or unbinding of
     * the service.
     */
    private synchronized AppContextService getAppContextService() {
        return _appContextService;
    }

    private synchronized BrandingService getBrandingService() {
        return _brandingService;
    }

    /**
     * Takes feedback content and completes it with additional user system
     * information
     */
    private String getCompletedContent(AmandoSendReportParameter param) {

        // The capacity of 3 is only a starting size; up to seven parts are added.
        Collection<String> contentParts = new ArrayList<>(3);
        contentParts.add(param.getFeedbackContent());

        // With an empty app name the line is "Application: <tool> <version>"; otherwise the name
        // goes between them, as in "Application: <tool> <name> <version>".
        String appInstanceName = getAppContextService().getAppName();
        if (StringUtils.isEmpty(appInstanceName)) {
            contentParts.add(String.format("Application: %s %s", //$NON-NLS-1$
                    getBrandingService().getSignatureToolName(),
                    getBrandingService().getProductVersion()));
        }
        else {
            contentParts.add(String.format("Application: %s %s %s", //$NON-NLS-1$
                    getBrandingService().getSignatureToolName(),
                    appInstanceName,
                    getBrandingService().getProductVersion()));
        }

        // System information and the app url plus user config details are exclusive: exactly one
        // of the two sets goes into the content.
        if (param.isLoadSystemInfo()) {
            String systemConfigData = gatherSystemInformation();
            contentParts.add(systemConfigData);
        }
        else {
            contentParts.add("Application url: " + param.getAppUrl()); //$NON-NLS-1$
            contentParts.add(param.getUserConfigDetails());
        }

        // The username line is left out when the context has no username, while the mail and name
        // lines are always added, even when null.
        String username = ContextHolder.getContext().getUsername();
        if (username != null)
            contentParts.add("Application username: " + username); //$NON-NLS-1$

        contentParts.add("User email: " + param.getFeedbackMail()); //$NON-NLS-1$
        contentParts.add("Feedback username: " + param.getFeedbackName()); //$NON-NLS-1$
        return StringUtils.join(contentParts, "\n"); //$NON-NLS-1$
    }

    /**
     * Joins a label and a value; for example ("OS Version: ", "") gives "OS Version: N/A".
     */
    private String getFormattedProperty(String propertyType,
            String propertyValue) {
        String valueToAppend = StringUtils.isNotEmpty(propertyValue)
                ? propertyValue
                : "N/A"; //$NON-NLS-1$
        return propertyType + valueToAppend;
    }

    private synchronized HttpAssistanceClientService getHttpAssistanceClientService() {
        return _httpAssistanceClientService;
    }

    /**
     * Sets the JSON content type with UTF-8 for the create-feedback post.
     */
    private Map<String, String> provideRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", //$NON-NLS-1$
                "application/json;charset=UTF-8"); //$NON-NLS-1$
        return headers;
    }

    private synchronized void setAppContextService(AppContextService service) {
        _appContextService = service;
    }

    private synchronized void setBrandingService(BrandingService brandingService) {
        _brandingService = brandingService;
    }

    private synchronized void setHttpAssistanceClientService(
            HttpAssistanceClientService service) {
        _httpAssistanceClientService = service;
    }

    /**
     * Reads the body and status from a non-null result. It only ever adds an error and clears the
     * flag; it never sets success back to true, so earlier failures stand.
     */
    private void validateServerResponse(HttpStreamResult response,
            AmandoResponseParameter responseParameter) throws IOException {
        List<String> collectedErrorMessages = responseParameter
                .getCollectedErrors();
        String responseString = getHttpAssistanceClientService()
                .getStringHttpResponse(response);
        int serverCode = response.getStatusCode();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Server response: {}", responseString); //$NON-NLS-1$
            LOG.debug("Response Code: {}", serverCode); //$NON-NLS-1$
            LOG.debug("Reason phase: {}", response.getReasonPhase()); //$NON-NLS-1$
        }
        // Any status other than 200 fails, including other 2xx codes such as 201.
        if (serverCode != HttpStatus.SC_OK) {
            // The body is preferred as the error detail; for example a 503 with an empty body is
            // reported with its reason phrase.
            if (StringUtils.isNotEmpty(responseString)) {
                collectedErrorMessages.add(String.format(
                        FEEDBACK_NOT_SUBMITTED_ERROR_PREFIX_VIEWABLE,
                        serverCode, responseString));
            }
            else {
                collectedErrorMessages.add(String.format(
                        FEEDBACK_NOT_SUBMITTED_ERROR_PREFIX_VIEWABLE,
                        serverCode, response.getReasonPhase()));
            }
            responseParameter.setSubmitSucceeded(false);
        }

    }

    /**
     * Binding entry point: stores the service and replaces any earlier one.
     */
    protected void addAppContextService(AppContextService service) {
        setAppContextService(service);
    }

    protected void addBrandingService(BrandingService brandingService) {
        setBrandingService(brandingService);
    }

    protected void addHttpAssistanceClientService(
            HttpAssistanceClientService httpClientService) {
        setHttpAssistanceClientService(httpClientService);
    }

    /**
     * Clears the field only when the same service is still bound, so unbinding an old service
     * after a new one was bound keeps the new one; a null argument would throw
     * NullPointerException.
     */
    protected void removeAppContextService(AppContextService service) {
        if (service.equals(getAppContextService())) {
            setAppContextService(null);
        }
    }

    protected void removeBrandingService(BrandingService service) {
        if (service.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

    protected void removeHttpAssistanceClientService(
            HttpAssistanceClientService httpClientService) {
        if (httpClientService.equals(getHttpAssistanceClientService())) {
            setHttpAssistanceClientService(null);
        }
    }
}
