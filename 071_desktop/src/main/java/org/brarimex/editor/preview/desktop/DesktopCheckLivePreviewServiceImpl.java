/*
 * Answers the live-preview check on desktop by allowing preview for every filename.
 */
package org.brarimex.editor.preview.desktop;

import org.brarimex.editor.preview.services.CheckLivePreviewService;

public class DesktopCheckLivePreviewServiceImpl implements CheckLivePreviewService {

    @Override
    public boolean isLivePreviewForbidden(String filename) {
        // The filename is never read, so null or empty names also allow preview.
        return false;
    }
}
