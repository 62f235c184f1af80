/*
 * Desktop variant of the live-preview forbid service: no file is ever forbidden, and additions are
 * ignored.
 */
package org.brarimex.editor.preview.desktop;

import org.brarimex.editor.preview.services.LivePreviewForbidService;

public class DesktopLivePreviewForbidServiceImpl implements LivePreviewForbidService {

    public boolean isLivePreviewForbidden(String filename) {
        return false;
    }

    public void addSourceToForbidden(String filename) {
        // doing nothing here for desktop
    }

}
