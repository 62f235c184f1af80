/*
 * Opens a native directory-picker dialog with a localized title for choosing where TXLF files for
 * a bilingual import are located. The chosen folder is stored in the project paths configuration
 * item. The AbstractSingleFileDialogAction base runs the dialog, and this subclass supplies the
 * title and style and reads and writes the saved path.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtBilingualImportSelectTxlfLocationAction extends AbstractSingleFileDialogAction {

    private static final String DIALOG_TITLE = Messages.getString("QtBilingualImportSelectTxlfLocationAction.0");

    @Override
    public Class<?> getParameterClass() {
        return QtBilingualImportSelectTxlfLocationActionParameter.class;
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
        config.setTitle(DIALOG_TITLE);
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
        return getProjectPathsConfigurationItem().getQtBilingualImportTxlfFilesPath();
    }

    @Override
    protected void setSelectedPath(String path) {
        getProjectPathsConfigurationItem().setQtBilingualImportTxlfFilesPath(path);
    }

}
