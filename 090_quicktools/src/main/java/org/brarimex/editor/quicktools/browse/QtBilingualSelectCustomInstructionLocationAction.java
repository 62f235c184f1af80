/*
 * Opens a native file-open dialog with a localized title, limited to Word DOC files, and stores
 * the chosen file as the bilingual custom instructions path in the project paths configuration
 * item. The AbstractSingleFileDialogAction base runs the dialog, and this subclass configures the
 * title, style and file filter. The saved path is read through getSavedPath and written back
 * through setSelectedPath, and the parameter is never validated because none of its values are
 * used.
 */
package org.brarimex.editor.quicktools.browse;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.bilingualexport.services.BilingualReviewExtensionType;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtBilingualSelectCustomInstructionLocationAction extends AbstractSingleFileDialogAction {

    private static final String DIALOG_TITLE = Messages.getString("QtBilingualSelectCustomInstructionLocationAction.0");

    @Override
    public Class<?> getParameterClass() {
        return QtBilingualSelectCustomInstructionLocationActionParameter.class;
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
        config.setTitle(DIALOG_TITLE);
        config.setStyle(NativeFileDialogStyle.FILE_OPEN);
        // Both flags are passed to ConfigUtils as false, unchanged, next to the extension lists.
        boolean allSupported = false;
        boolean all = false;
        // The extension list and the label list are filled in step, one entry each, so the DOC
        // extension is paired with its human-readable label; adding a file type means adding to
        // both.
        List<String> supportedExtensions = new ArrayList<String>();
        supportedExtensions.add(BilingualReviewExtensionType.DOC.getExtension());
        List<String> extensionsPrettyNames = new ArrayList<String>();
        extensionsPrettyNames.add("MS Word Document (*.doc)");
        ConfigUtils.setSupportedExtensions(config, supportedExtensions, extensionsPrettyNames, allSupported, all);

    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        // empty method
    }

    @Override
    protected String getSavedPath() {
        return getProjectPathsConfigurationItem().getQtBilingualCustomInstructionsPath();
    }

    @Override
    protected void setSelectedPath(String path) {
        getProjectPathsConfigurationItem().setQtBilingualCustomInstructionsPath(path);
    }

}
