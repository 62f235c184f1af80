/*
 * Opens an HTML file through the platform's native support service as the desktop HtmlPreviewer.
 * Both public preview methods end in one private routine. That routine asks the provider for the
 * current service on each call and wraps any NativeSupportException in a PreviewException.
 */
package org.brarimex.editor.preview.desktop;

import org.brarimex.editor.os.services.NativeSupportException;
import org.brarimex.editor.os.services.NativeSupportService;
import org.brarimex.editor.preview.services.HtmlPreviewer;
import org.brarimex.editor.preview.services.PreviewException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopHtmlPreviewer implements HtmlPreviewer {

    private static final Logger LOG = LoggerFactory.getLogger(DesktopHtmlPreviewer.class);

    private NativeSupportServiceProvider _nativeSupportServiceProvider;

    protected DesktopHtmlPreviewer(NativeSupportServiceProvider nativeSupportServiceProvider) {
        setNativeSupportServiceProvider(nativeSupportServiceProvider);
    }

    /**
     * The file name and context object are ignored; only filePath is opened.
     */
    public void persistedHtmlPreview(String filePath, String fileName, Object wuiContextObject)
            throws PreviewException {
        previewHtmlFileInternal(filePath);
    }

    /**
     * Behaves like persistedHtmlPreview; the context object is unused.
     */
    public void previewHtmlFile(String filePath, Object wuiContextObject) throws PreviewException {
        previewHtmlFileInternal(filePath);
    }

    private NativeSupportServiceProvider getNativeSupportServiceProvider() {
        return _nativeSupportServiceProvider;
    }

    private void previewHtmlFileInternal(String filePath) {
        NativeSupportServiceProvider nsProvider = getNativeSupportServiceProvider();
        // The service is looked up on each call rather than cached, so a service swapped into the
        // provider after construction is the one used.
        NativeSupportService nativeSupportService = nsProvider.provideNativeSupportService();
        try {
            nativeSupportService.openDocument(filePath);
        } catch (NativeSupportException e) {
            LOG.error(e.getMessage(), e);
            throw new PreviewException(e);
        }
    }

    private void setNativeSupportServiceProvider(NativeSupportServiceProvider nativeSupportServiceProvider) {
        _nativeSupportServiceProvider = nativeSupportServiceProvider;
    }

}
