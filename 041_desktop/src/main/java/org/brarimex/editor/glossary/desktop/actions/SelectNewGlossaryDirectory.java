/*
 * Directory chooser for a new glossary location. It opens in directory mode, accepts any
 * parameter, and reads and writes the glossary folder kept in the project paths configuration
 * item, the same value that OpenLocalGlossaryAction uses as its dialog starting folder.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectNewGlossaryDirectory extends AbstractSingleFileDialogAction {

    @Override
    public Class<?> getParameterClass() {
        return SelectNewGlossaryDirectoryParameter.class;
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config,
            AbstractSingleFileDialogActionParam param) {
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
    }

    /**
     * The parameter type has no fields of its own, so nothing is rejected here.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
    }

    @Override
    protected String getSavedPath() {
        return getProjectPathsConfigurationItem().getGlossaryPath();
    }

    @Override
    protected void setSelectedPath(String path) {
        getProjectPathsConfigurationItem().setGlossaryPath(path);
    }
}
