/*
 * Opens a native directory picker and keeps the chosen directory as the blacklist path on the
 * project paths configuration item. Only the dialog style is set, so no filters apply. The
 * parameter class has no fields, so checkParameter has nothing to check.
 */
package org.brarimex.editor.blacklist.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectNewBlacklistDirectoryAction extends
        AbstractSingleFileDialogAction {

    public Class<?> getParameterClass() {
        return SelectNewBlacklistDirectoryParameter.class;
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig dialogConfig,
            AbstractSingleFileDialogActionParam parameter) {

        dialogConfig.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
    }

    /**
     * Accepts any parameter, since the parameter class carries nothing to validate.
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {

    }

    @Override
    protected String getSavedPath() {
        return getProjectPathsConfigurationItem().getBlacklistPath();
    }

    @Override
    protected void setSelectedPath(String path) {
        getProjectPathsConfigurationItem().setBlacklistPath(path);
    }
}
