/*
 * Two yes/no switches for showing report settings in two dialogs.
 */
package org.brarimex.editor.layout.services;

public interface ApplicationOptionsService {

    boolean showReportSettingsInProjTranscheckDialog();

    boolean showReportSettingsInSegmentChangesDialog();
}
