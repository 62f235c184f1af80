/*
 * Opens a native directory-picker dialog for choosing the folder that holds the original TXLF
 * files, and stores that folder as the advanced original location in the project paths
 * configuration item. The AbstractSingleFileDialogAction base runs the dialog. This subclass
 * supplies the title and style, and reads and writes the saved path.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtAdvancedOriginalLocationAction extends AbstractSingleFileDialogAction {

    /**
     * The title is a literal string, so it is not looked up through Messages.
     */
    private static final String DIALOG_TITLE_VIEWABLE = "Select location containing original TXLF files";

    @Override
    public Class<?> getParameterClass() {
        return QtAdvancedOriginalLocationActionParameter.class;
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
        config.setTitle(DIALOG_TITLE_VIEWABLE);
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
    }

    /**
     * No validation is needed because additionalConfiguration reads nothing from the parameter.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        // empty
    }

    @Override
    protected String getSavedPath() {
        return getProjectPathsConfigurationItem().getQtAdvancedOriginalLocation();
    }

    @Override
    protected void setSelectedPath(String path) {
        getProjectPathsConfigurationItem().setQtAdvancedOriginalLocation(path);
    }
}
