/*
 * Answers dialog option queries for the desktop application with fixed values.
 */
package org.brarimex.editor.layout.desktop.impl;

import org.brarimex.editor.layout.services.ApplicationOptionsService;

public class DesktopOptionsService implements ApplicationOptionsService {

    @Override
    public boolean showReportSettingsInProjTranscheckDialog() {
        return true;
    }

    @Override
    public boolean showReportSettingsInSegmentChangesDialog() {
        return true;
    }

}
