/*
 * Talks to the branding's update site in two ways. provideDUsFromUpdateSite posts an "updateCheck"
 * command whose JSON data describes the host: build id, version, OS, architecture, requested unit
 * types, and client and license groups. It returns the raw response text. downloadNewApplication
 * fetches an application delivery unit's URL into a temp file under the user temp directory while
 * reporting progress. Both call closeStream from a finally block, so the response stream is closed
 * whether the request succeeded or threw. The provider passed in must supply the HTTP client plus
 * either the app resources or the branding service.
 */
package org.brarimex.editor.update;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.branding.services.BrandingServiceProvider;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.process.ProgressAwareInputStream;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.context.services.AppResourcesServiceProvider;
import org.brarimex.editor.http.services.HttpAssistanceClientService;
import org.brarimex.editor.http.services.HttpAssistanceClientServiceProvider;
import org.brarimex.editor.http.services.HttpStreamResult;
import org.brarimex.editor.preferences.services.items.DuType;
import org.brarimex.editor.update.services.DeliveryUnit;
import org.brarimex.editor.update.services.HostOsArchConverter;
import org.brarimex.editor.workbench.mlr.LicenseType;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateSiteCommunicator {

    private static final String ARCH = "arch";
    private static final String CLIENT_GROUP = "clientGroup";
    private static final String COMMAND_ID = "commandId";
    private static final String DU_TYPES = "duTypes";
    private static final String ID = "id";
    private static final String JSON_DATA = "jsonData";
    private static final String LICENSE_GROUP = "licenseGroup";
    private static final Logger LOG = LoggerFactory.getLogger(UpdateSiteCommunicator.class);
    private static final String NEWEST_MATCH_ONLY = "newestMatchOnly";
    private static final String OS = "os";
    private static final String OS_VERSION = "osVersion";
    private static final String SNAPSHOT = "SNAPSHOT";
    private static final String TARGET_USER_GROUP = "targetUserGroup";
    private static final String TARGET_USER_GROUP_VALUE = "t2";
    // default client group used when the license provides none
    private static final String TEMPORARY_CLIENT_GROUP_VALUE = "c1";
    private static final String UPDATE_SITE_CHECK_DU_COMMAND_ID = "updateCheck";
    private static final String VERSION = "version";

    /**
     * Download new application from update site
     */
    public <T extends HttpAssistanceClientServiceProvider & AppResourcesServiceProvider> String downloadNewApplication(
            T serviceProvider, DeliveryUnit applicationDU,
            ProcessMonitor monitor, ProcessStatusNotifier processStatusNotifier) throws IOException {

        // Only APPLICATION units are accepted; any other type fails before any network call is
        // made.
        if (applicationDU.getDuType() != DuType.APPLICATION) {
            throw new IllegalArgumentException("DeliveryUnit needs to be type APPLICATION.");
        }

        // Declared outside the try so the finally block can close whatever response was obtained,
        // even if a later step throws.
        HttpStreamResult httpResult = null;
        File uniqueAppFile = null;

        try {
            // The value 0 is handed to the HTTP service as the timeout, along with an empty map
            // and a null argument.
            int timeout = 0;
            httpResult = serviceProvider.getHttpAssistanceClientService()
                    .downloadFileGETRequest(applicationDU.getUrl(),
                            timeout,
                            new HashMap<>(),
                            null,
                            processStatusNotifier);

            AppResourcesService appResourcesService = serviceProvider.getAppResourcesService();
            String appFileName = applicationDU.getFileName();
            // The temp file keeps the original base name and extension. For example, "setup.exe"
            // gives base "setup" and suffix ".exe".
            uniqueAppFile = appResourcesService
                    .getTempResourcesProvider()
                    .createTempFile(provideTempUserDirName(), null, FilenameUtils.getBaseName(appFileName),
                            "." + FilenameUtils.getExtension(appFileName));

            // Wraps the response stream with the declared content length, so reading it advances
            // the monitor's sub-monitor. The copy below reads the stream to its end and writes it
            // into the temp file.
            InputStream progressAwareInputStream = new ProgressAwareInputStream(
                    httpResult.getInputStreamContent(),
                    httpResult.getContentLength(),
                    Optional.of(monitor.getSubMonitor()));

            FileUtils.copyInputStreamToFile(progressAwareInputStream, uniqueAppFile);
        }
        finally {
            closeStream(httpResult);
        }

        // This absolute path is what AutomaticUpdateApplicationAction hands to
        // AppInstallationRunner to execute or open.
        return uniqueAppFile.getAbsolutePath();
    }

    /**
     * Get available Delivery Units for current application branding id and version from update site.
     */
    public <T extends HttpAssistanceClientServiceProvider & BrandingServiceProvider> String provideDUsFromUpdateSite(
            T serviceProvider, DuType[] requestedDuTypes, ProcessStatusNotifier processStatusNotifier) throws IOException {

        HttpStreamResult httpResult = null;
        HttpAssistanceClientService httpAssistanceClientService = serviceProvider.getHttpAssistanceClientService();

        String updateSiteResponse;
        try {
            BrandingService brandingService = serviceProvider.getBrandingService();
            Map<String, String> requestParameters = new HashMap<>();

            // The request carries exactly two parameters: this command id and jsonData, which
            // holds the serialized host description.
            requestParameters.put(COMMAND_ID, UPDATE_SITE_CHECK_DU_COMMAND_ID);

            String haParams =
                    JSONUtils.putAll(prepareHostApplicationParams(brandingService, requestedDuTypes));

            requestParameters.put(JSON_DATA, haParams);
            LOG.debug("Update Site request is: {}", haParams);

            // The target URL is taken from the branding service rather than configured in this
            // class.
            String updateSiteUrl = brandingService.getUpdateSite();

            int timeout = 0;
            httpResult = httpAssistanceClientService.requestToServerPOST(updateSiteUrl,
                    timeout, requestParameters, processStatusNotifier);
            // The body is read into a string before the finally block closes the stream.
            updateSiteResponse = httpAssistanceClientService.getStringHttpResponse(httpResult);
        }
        finally {
            closeStream(httpResult);
        }
        // Logged after the finally, when the stream is already closed. The text is returned
        // unparsed, and the caller interprets it.
        LOG.debug("Update Site response is: {}", updateSiteResponse);
        return updateSiteResponse;
    }

    /**
     * Closes only the result's input stream and tolerates a null result or a null stream. An
     * IOException on close is logged and swallowed, so it neither replaces an exception from the
     * try block nor fails a request that otherwise finished.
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

    private int getLicenseGroup() {
        // Maps the PM license check to the numeric licenseGroup value: 1 when the check passes, 0
        // otherwise.
        boolean isLicensed = MlrFactory.getInstance().getMlr().checkLicense(LicenseType.PM);
        return isLicensed ? 1 : 0;
    }

    /**
     * Builds the map that JSONUtils.putAll serializes into jsonData. OS and architecture names are
     * translated by HostOsArchConverter, and newestMatchOnly is always sent as true.
     */
    private final Map<String, Object> prepareHostApplicationParams(BrandingService brandingService, DuType[] requestedDuTypes) {
        Map<String, Object> updateSiteRequest = new HashMap<>();
        HostOsArchConverter hostOsArchConverter = new HostOsArchConverter();
        String osType = hostOsArchConverter.provideOsType(SystemUtils.getOS());
        String archType = hostOsArchConverter.provideArchType(SystemUtils.getOSArch());
        String client = MlrFactory.getInstance().getMlr().getClientGroup();
        if (StringUtils.isEmpty(client)) {
            client = TEMPORARY_CLIENT_GROUP_VALUE;
        }

        updateSiteRequest.put(ID, brandingService.getBuildId());
        updateSiteRequest.put(VERSION, provideFullVersion(brandingService));
        updateSiteRequest.put(OS, osType);
        updateSiteRequest.put(ARCH, archType);
        // The requested types array is stored as is; how it is serialized is left to JSONUtils.
        updateSiteRequest.put(DU_TYPES, requestedDuTypes);
        updateSiteRequest.put(CLIENT_GROUP, client);
        updateSiteRequest.put(TARGET_USER_GROUP, TARGET_USER_GROUP_VALUE);
        updateSiteRequest.put(NEWEST_MATCH_ONLY, true);
        updateSiteRequest.put(OS_VERSION, SystemUtils.getOsVersion());
        updateSiteRequest.put(LICENSE_GROUP, getLicenseGroup());

        return updateSiteRequest;
    }

    /**
     * Replaces the SNAPSHOT marker in the product version with the build id stripped of hyphens.
     * For example, version "2.1.0-SNAPSHOT" with build id "12-34" gives "2.1.0-1234". A version
     * without the marker is returned unchanged.
     */
    private String provideFullVersion(BrandingService brandingService) {
        String productVersion = brandingService.getProductVersion();
        String rawBuildId = brandingService.getBuildId();
        String buildId = rawBuildId.replace("-", "");
        return productVersion.replace(SNAPSHOT, buildId);
    }

    /**
     * The download directory name is read from the global context on each call.
     */
    private String provideTempUserDirName() {
        return ContextHolder
                .getContext()
                .getTempUserDir();
    }
}
