/*
 * Shows a generated preview file by asking the native support service to open it, after reporting
 * progress on the supplied monitor. The service is held in a synchronized field that the protected
 * add and remove methods set and clear. Open failures come back as MsPreviewGeneratorException.
 */
package org.brarimex.editor.preview.desktop;

import java.io.File;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.os.services.NativeSupportException;
import org.brarimex.editor.os.services.NativeSupportService;
import org.brarimex.editor.preview.services.MsPreviewGeneratorException;
import org.brarimex.editor.preview.services.MsPreviewGeneratorService;

public class DesktopMsPreviewGeneratorServiceImpl implements MsPreviewGeneratorService {

    private static final String CREATING_PREVIEW_MONITOR_VIEWABLE = Messages
            .getString("DesktopMsPreviewGeneratorServiceImpl.0"); //$NON-NLS-1$

    private NativeSupportService _nativeSupportService;

    public void generateMsPreview(File tempPreviewFile, Object wuiContextObject, ProcessMonitor monitor)
            throws MsPreviewGeneratorException {
        String documentPath = tempPreviewFile.getAbsolutePath();
        // Progress is reported as 90 percent before the open is attempted, so the monitor shows
        // that figure even when opening then fails.
        monitor.donePerc(90.0, CREATING_PREVIEW_MONITOR_VIEWABLE);
        try {
            getNativeSupportService().openDocument(documentPath);
        } catch (NativeSupportException e) {
            throw new MsPreviewGeneratorException(e);
        }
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
        // Clears the field only if the given service is the current one, which leaves a
        // replacement in place.
        if (service.equals(getNativeSupportService())) {
            setNativeSupportService(null);
        }
    }

}
