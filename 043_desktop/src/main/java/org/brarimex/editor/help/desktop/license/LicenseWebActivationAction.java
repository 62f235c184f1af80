/*
 * Activates a product license over the web. checkParameter rejects an empty activation key.
 * longProcess then posts a request built from that key to the branding's activation URL, takes the
 * license text out of the JSON response and writes it to a temporary .lic file so the Mlr can
 * check it against the branded product name. The temporary file is deleted whatever that check
 * returns. The license is stored only when valid, and a restart confirmation dialog follows in
 * both cases; once the parameter reports the restart as confirmed, longProcess only restarts the
 * application. The branding, app-resources and HTTP client services are set through add/remove
 * methods and read through synchronized accessors.
 */
package org.brarimex.editor.help.desktop.license;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.ProgressBarType;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.http.services.HttpAssistanceClientService;
import org.brarimex.editor.http.services.HttpStreamResult;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.workbench.mlr.Mlr;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseWebActivationAction extends AbstractLicenseActivationAction {

    /**
     * JSON member of a successful (200) activation response that holds the license text; read by
     * getLicenseContent.
     */
    private static final String LIC_CONTENT = "content"; //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(LicenseWebActivationAction.class);

    protected static final String ACTIVATING_PRODUCT_VIEWABLE = Messages.getString("LicenseWebActivationAction.3"); //$NON-NLS-1$

    protected static final String ACTIVATION_DIALOG_ID_NOT_SPECIFIED = "Null parameter activationDialogId"; //$NON-NLS-1$

    protected static final String ACTIVATION_KEY_MUST_BE_SPECIFIED_VIEWABLE = Messages
            .getString("LicenseWebActivationAction.2"); //$NON-NLS-1$

    /**
     * JSON member read from a 400 response; its value fills the error-code message shown to the
     * user.
     */
    protected static final String LIC_ERROR_CODE = "code"; //$NON-NLS-1$

    /**
     * Format with one %s, filled with the IOException message when the temporary file cannot be
     * created.
     */
    protected static final String PROBLEM_DURING_CREATING_TEMPORARY_FILE = "Problem during creating temporary file: %s"; //$NON-NLS-1$

    protected static final String PROBLEM_DURING_WRITING_TO_TEMPORARY_FILE = "Problem during writing to temporary file: %s"; //$NON-NLS-1$

    protected static final String PROPERTY_LIC_PRODUCT_NAME = "org.brarimex.editor.branding.licenseProductName"; //$NON-NLS-1$

    protected static final String UNABLE_TO_ACTIVATE_PRODUCT_VIEWABLE = Messages
            .getString("LicenseWebActivationAction.0"); //$NON-NLS-1$

    protected static final String UNABLE_TO_ACTIVATE_PRODUCT_WITH_ERROR_CODE_VIEWABLE = Messages
            .getString("LicenseWebActivationAction.1"); //$NON-NLS-1$

    private AppResourcesService _appResourcesService;

    private BrandingService _branding;

    private HttpAssistanceClientService _httpAssistanceClientService;

    @Override
    public Class<?> getParameterClass() {
        return LicenseWebActivationActionParameter.class;
    }

    /**
     * Accepts a null result, which happens when the post itself threw. A close failure is only
     * logged, so it cannot replace the result or exception of getLicenseString, whose finally
     * block calls this.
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
     * The temp resources provider builds the file from the user temp directory, a "lic" folder,
     * the product name and the ".lic" extension. Either I/O failure becomes an
     * ActionServiceException carrying the IOException message. The caller owns the returned file
     * and deletes it after validation.
     */
    private File createTempLicenseFile(String license, String productName) {

        File newLicenseFile;

        // Get temp WorkbenchAPI resources and write license string to new
        // license file
        String temporaryDir = "lic"; //$NON-NLS-1$
        String licenseFileExtension = ".lic"; //$NON-NLS-1$
        try {
            newLicenseFile = getAppResourcesService().getTempResourcesProvider().createTempFile(
                    provideTempUserDirName(), temporaryDir, productName, licenseFileExtension);
        } catch (IOException e) {
            throw new ActionServiceException(
                    String.format(PROBLEM_DURING_CREATING_TEMPORARY_FILE, e.getMessage()), e);
        }

        // Try-with-resources closes the stream even when the write fails, so the file is not left
        // open before the exception is rethrown.
        try (FileOutputStream fout = new FileOutputStream(newLicenseFile)) {
            fout.write(license.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ActionServiceException(
                    String.format(PROBLEM_DURING_WRITING_TO_TEMPORARY_FILE, e.getMessage()), e);
        }

        return newLicenseFile;
    }

    /**
     * Synchronized so that a service set or cleared from another thread through the add/remove
     * methods is seen here; the value is null after a matching remove.
     */
    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private synchronized BrandingService getBranding() {
        return _branding;
    }

    /**
     * Never returns null. For a body like {"code":"E7"} the code "E7" fills the error-code
     * message. A body that is not a JSON object, or has no "code" member, is logged and gives the
     * generic failure message.
     */
    private String getErrorMessage(String responseString) {
        String errorMessage = null;
        JsonObject jsonObject = JSONUtils.jsonObjectFromObject(responseString);

        if (jsonObject != null) {
            JsonElement jsonElementMessage = jsonObject.get(LIC_ERROR_CODE);

            if (jsonElementMessage != null) {
                errorMessage = String.format(
                        UNABLE_TO_ACTIVATE_PRODUCT_WITH_ERROR_CODE_VIEWABLE,
                        jsonElementMessage.getAsString());
            }
        }

        if (errorMessage == null) {
            LOG.error("Could not parse JSON from: {}", responseString); //$NON-NLS-1$
            errorMessage = UNABLE_TO_ACTIVATE_PRODUCT_VIEWABLE;
        }

        return errorMessage;
    }

    private synchronized HttpAssistanceClientService getHttpAssistanceClientService() {
        return _httpAssistanceClientService;
    }

    /**
     * Returns null when the body is not a JSON object or lacks the "content" member;
     * getLicenseString treats null as a failed activation.
     */
    private String getLicenseContent(String responseString) {
        String licenseContent = null;
        JsonObject jsonObject = JSONUtils.jsonObjectFromObject(responseString);

        if (jsonObject != null) {
            JsonElement jsonElementMessage = jsonObject.get(LIC_CONTENT);

            if (jsonElementMessage != null) {
                licenseContent = jsonElementMessage.getAsString();
            }
        }

        return licenseContent;
    }

    /**
     * Either returns the license text or throws an ActionServiceException. The body is read as a
     * string inside the try, so the stream can be closed in finally before the status code is
     * examined.
     */
    private String getLicenseString(LicenseWebActivationActionParameter param) {
        HttpStreamResult httpResult = null;
        int statusCode;
        String responseString;

        try {
            Map<String, String> optionalRequestParameters = new HashMap<>();
            // The Mlr turns the activation key into the request string sent under "req".
            optionalRequestParameters.put("req", getMlr().getRequestString(param.getActivationKey())); //$NON-NLS-1$
            optionalRequestParameters.put("LM-API-KEY", "YOUR_API_KEY");
            ProcessStatusNotifier processStatusNotifier = null;

            String activationUrl = getBranding().getActivationUrl();
            String username = "YOUR_USERNAME";
            String password = "YOUR_PASSWORD";
            boolean sendDataAsParameter = true;
            Map<String, String> headers = null;

            // The timeout is one hour converted to 3600 seconds; data goes as request parameters,
            // with no status notifier and no extra headers.
            httpResult = getHttpAssistanceClientService().postToServerWithCredentials(activationUrl,
                    (int) TimeUnit.HOURS.toSeconds(1), username, password, optionalRequestParameters,
                    processStatusNotifier, sendDataAsParameter, headers);

            statusCode = httpResult.getStatusCode();
            responseString = getHttpAssistanceClientService().getStringHttpResponse(httpResult);
        } catch (SocketException e) {
            throw new ActionServiceException("Downloading licence aborted.", e); //$NON-NLS-1$
        } catch (IOException e) {
            throw new ActionServiceException(
                    UNABLE_TO_ACTIVATE_PRODUCT_VIEWABLE + e.getMessage(), e, true);
        } finally {
            closeStream(httpResult);
        }

        // Status dispatch: 200 yields the license content, 400 yields a message built from the
        // server's error code, and any other status logs the body and gives the generic message.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            // Get license content from JSon
            String licenseContent = getLicenseContent(responseString);

            if (licenseContent != null) {
                // Return license content
                return licenseContent;
            } else {
                LOG.error("Could not parse JSON from: {}", responseString); //$NON-NLS-1$
                throw new ActionServiceException(UNABLE_TO_ACTIVATE_PRODUCT_VIEWABLE, true);
            }

        } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new ActionServiceException(getErrorMessage(responseString), true);
        } else {
            LOG.error(responseString);
            throw new ActionServiceException(UNABLE_TO_ACTIVATE_PRODUCT_VIEWABLE, true);
        }
    }

    private Mlr getMlr() {
        // Looked up from the factory on each call rather than cached in a field.
        return MlrFactory.getInstance().getMlr();
    }

    private String provideTempUserDirName() {
        return ContextHolder.getContext().getTempUserDir();
    }

    private synchronized void setAppResourcesService(AppResourcesService service) {
        _appResourcesService = service;
    }

    private synchronized void setBranding(BrandingService branding) {
        _branding = branding;
    }

    private synchronized void setHttpAssistanceClientService(
            HttpAssistanceClientService httpAssistanceClientService) {
        _httpAssistanceClientService = httpAssistanceClientService;
    }

    private void storeLicense(String license) {
        getMlr().storeLicense(license, true);
    }

    /**
     * Only records the command id from the activation properties.
     */
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addBrandingService(BrandingService service) {
        setBranding(service);
    }

    protected void addHttpAssistanceClientService(
            HttpAssistanceClientService httpAssistanceClientService) {
        setHttpAssistanceClientService(httpAssistanceClientService);
    }

    /**
     * Runs on the raw parameter, so a parameter of another class fails the cast with a
     * ClassCastException.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        LicenseWebActivationActionParameter param = (LicenseWebActivationActionParameter) parameter;

        if (StringUtils.isEmpty(param.getActivationKey())) {
            throw new ActionServiceException(ACTIVATION_KEY_MUST_BE_SPECIFIED_VIEWABLE, true);
        }
    }

    /**
     * Runs in two passes: the first contacts the server and asks for a restart; a later call with
     * the restart confirmed only restarts.
     */
    protected void longProcess(ProgressActionData data) throws ActionServiceException {

        LicenseWebActivationActionParameter param = (LicenseWebActivationActionParameter) data
                .getActionParam();

        if (param.isRestartConfirmed()) {
            restartApp();
        } else {
            ProcessMonitor monitor = createDefaultProcessMonitor(data);
            // The bar is indefinite because the duration of the web request is not known in
            // advance.
            notifyStart(data, ProgressBarType.INFINITE);

            monitor.message(ACTIVATING_PRODUCT_VIEWABLE);

            String license = getLicenseString(param);
            String productName = getBranding().getLicenseProductName();
            File tempLicenseFile = createTempLicenseFile(license, productName);
            // Validity is checked on the file copy, while storeLicense is given the original
            // string.
            boolean licenseValid = getMlr().isLicenseValid(tempLicenseFile, productName);
            try {
                // Deleted before the result is acted on. A failed delete is only logged, so a
                // valid license is still stored.
                FileUtils.forceDelete(tempLicenseFile);
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            }

            // An invalid license is silently not stored, yet the monitor still finishes and the
            // restart dialog is still shown.
            if (licenseValid) {
                storeLicense(license);
            }
            monitor.finished();
            showRestartConfirmationDialog(param, data);
        }
    }

    /**
     * Clears the field only when the removed service equals the current one, so removing an old
     * instance after a new one was added keeps the new one.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeBrandingService(BrandingService service) {
        if (service.equals(getBranding())) {
            setBranding(null);
        }
    }

    protected void removeHttpAssistanceClientService(
            HttpAssistanceClientService httpAssistanceClientService) {
        if (httpAssistanceClientService.equals(getHttpAssistanceClientService())) {
            setHttpAssistanceClientService(null);
        }
    }

}
