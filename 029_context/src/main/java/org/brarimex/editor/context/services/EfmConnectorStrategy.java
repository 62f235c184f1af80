/*
 * Exchanges Glp packages and resource files with a remote server. Downloads return a
 * GlpExchangerResult wrapping a GlpHolder, and uploads return a list of
 * GlpExchangerSingleFileResult. Callers can also ask whether the remote application is available
 * and get a failback URL.
 */
package org.brarimex.editor.context.services;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;

public interface EfmConnectorStrategy {

    /**
     * Settings key object created once when the interface is initialized and shared by every
     * implementation.
     */
    public static IntegerSettingsKey EFM_CONNECTOR_TIMEOUT = new IntegerSettingsKey("efm.connector.timeout");

    /**
     * Looked up from the message bundle once, at interface initialization rather than per call.
     */
    public static String ERROR_DURING_FILE_OPPENING = Messages.getString("EfmConnectorStrategy.0");

    GlpExchangerResult<GlpHolder> downloadDirectLinkGlp(String fileUrl, String token, String username, String remoteAddress, String forcedFileName, String defaultSrcLocale, String requestedPhaseName);

    /**
     * Takes all download settings from one RestrictiveResourceDownloadConfig and returns a map of
     * strings to strings.
     */
    Map<String, String> downloadFilesFromExternalServer(RestrictiveResourceDownloadConfig config, ObjectHolder<String> userLogin);

    GlpExchangerResult<GlpHolder> downloadGlp(String ticket, String token, String username, String remoteAddress, String forcedFileName, String defaultSrcLocale);

    String getFailbackUrl();

    boolean isRemoteApplicationAvailable();

    GlpExchangerResult<List<GlpExchangerSingleFileResult>> uploadDirectLinkGlp(UploadGlpConfiguration uploadGlpConfiguration, Map<String, String> requestParameters, ProcessMonitor processMonitor);

    GlpExchangerResult<List<GlpExchangerSingleFileResult>> uploadGlp(UploadGlpConfiguration uploadGlpConfiguration, Map<String, String> requestParameters, ProcessMonitor processMonitor);

}
