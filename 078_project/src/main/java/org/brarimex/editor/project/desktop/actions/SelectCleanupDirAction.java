/*
 * Opens a native directory chooser titled for choosing where files are stored. Unlike the other
 * directory actions, it neither supplies a saved starting path nor keeps the selection, so each
 * opening starts without a remembered location.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectCleanupDirAction extends AbstractSingleFileDialogAction {

    public Class<?> getParameterClass() {
        return SelectCleanupDirActionParameter.class;
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config,
            AbstractSingleFileDialogActionParam actionParam) {
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        config.setTitle("Select location for storing files");
    }

    /**
     * Accepts any parameter object without checking it.
     */
    protected void checkParameter(Object object)
            throws ActionServiceException {
    }

    // The cleanup location is not remembered between selections.
    @Override
    protected String getSavedPath() {
        return null;
    }

    /**
     * Nothing is stored, which matches getSavedPath always returning null.
     */
    @Override
    protected void setSelectedPath(String path) {

    }

}
