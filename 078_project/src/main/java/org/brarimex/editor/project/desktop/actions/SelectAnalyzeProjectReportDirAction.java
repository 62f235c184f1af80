/*
 * Opens a native directory chooser, with a fixed English title, for picking where analysis reports
 * are written. getSavedPath and setSelectedPath read and write the ProjAnalyzeReportDirPath entry
 * of the project paths configuration item. The directory chosen last is therefore kept there and
 * offered as the saved path the next time the dialog opens.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectAnalyzeProjectReportDirAction extends
        AbstractSingleFileDialogAction {

    public Class<?> getParameterClass() {
        return SelectAnalyzeProjectReportDirActionParameter.class;
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config,
            AbstractSingleFileDialogActionParam actionParam) {
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        config.setTitle("Select location for report(s)");
    }

    /**
     * Accepts any parameter object without checking it.
     */
    protected void checkParameter(Object object)
            throws ActionServiceException {
    }

    @Override
    protected String getSavedPath() {
        return getProjectPathsConfigurationItem()
                .getProjAnalyzeReportDirPath();
    }

    @Override
    protected void setSelectedPath(String path) {
        getProjectPathsConfigurationItem().setProjAnalyzeReportDirPath(path);
    }

}
