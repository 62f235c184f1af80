/*
 * Checks a report folder and name, then produces the report's .html file in that folder, turning
 * validation and IO failures into a PreviewException. The class also holds the native support
 * service, which the protected add and remove methods set and clear. Each DesktopHtmlPreviewer it
 * creates gets this object as its NativeSupportServiceProvider, so a previewer reads whichever
 * service is current when it opens a file.
 */
package org.brarimex.editor.preview.desktop;

import java.io.File;
import java.io.IOException;

import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.os.services.NativeSupportService;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.HtmlPreviewer;
import org.brarimex.editor.preview.services.PreviewException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopHtmlPreviewService implements HtmlPreviewService, NativeSupportServiceProvider {

    private static final Logger LOG = LoggerFactory.getLogger(DesktopHtmlPreviewService.class);

    protected static final String PARAMETER_REPORT_LOCATION_IS_BAD = "parameter reportLocation is bad"; //$NON-NLS-1$

    protected static final String PARAMETER_REPORT_NAME_IS_BAD = "parameter reportName is bad"; //$NON-NLS-1$

    protected static final String REPORT_FOLDER_DOESNT_EXIST = "Report folder doesn't exist: "; //$NON-NLS-1$

    protected static final String REPORT_FOLDER_IS_NOT_DIRECTORY = "Report folder is not directory:"; //$NON-NLS-1$

    /**
     * Read and written only through the synchronized accessors. It is null until a service is
     * added, and null again after the current one is removed.
     */
    private NativeSupportService _nativeSupportService;

    public File createHtmlDocument(String reportLocationFolder, String reportName) {

        File reportFolder;
        // The name is checked before the folder, so a call with both empty reports the bad name.
        // PreviewException is thrown without a throws clause, so it is unchecked.
        if (StringUtils.isEmpty(reportName)) {
            throw new PreviewException(PARAMETER_REPORT_NAME_IS_BAD);
        }
        if (StringUtils.isEmpty(reportLocationFolder)) {
            throw new PreviewException(PARAMETER_REPORT_LOCATION_IS_BAD);
        }
        reportFolder = new File(reportLocationFolder);
        if (!reportFolder.exists()) {
            throw new PreviewException(REPORT_FOLDER_DOESNT_EXIST + reportFolder);
        }
        if (!reportFolder.isDirectory()) {
            throw new PreviewException(REPORT_FOLDER_IS_NOT_DIRECTORY + reportFolder);
        }

        // For example, folder "/tmp/out" and name "sales" give /tmp/out/sales.html.
        String reportFileName = (reportName + ".html"); //$NON-NLS-1$
        File reportFile = new File(reportLocationFolder, reportFileName);
        try {
            // The absolute path is passed on, and the returned File replaces reportFile. An
            // IOException is logged, then rethrown wrapped.
            reportFile = FileUtils.recreateFile(reportFile.getAbsolutePath());
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new PreviewException(e);
        }
        return reportFile;
    }

    public HtmlPreviewer provideHtmlPreviewer() {
        return new DesktopHtmlPreviewer(this);
    }

    public NativeSupportService provideNativeSupportService() {
        return getNativeSupportService();
    }

    private synchronized NativeSupportService getNativeSupportService() {
        return _nativeSupportService;
    }

    private synchronized void setNativeSupportService(NativeSupportService nativeSupportService) {
        _nativeSupportService = nativeSupportService;
    }

    protected void addNativeSupportService(NativeSupportService service) {
        setNativeSupportService(service);
    }

    protected void removeNativeSupportService(NativeSupportService service) {
        // Clears the field only when the departing service equals the current one, so removing a
        // service that was already replaced keeps the newer one.
        if (service.equals(getNativeSupportService())) {
            setNativeSupportService(null);
        }
    }

}
