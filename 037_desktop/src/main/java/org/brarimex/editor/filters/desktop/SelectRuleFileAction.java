/*
 * Lets the user choose a rule file through a native open-file dialog and keeps the choice in the
 * project paths configuration. The hooks set the dialog style and extension list, getSavedPath
 * reads the stored rule file path, and setSelectedPath writes the chosen path back to it.
 */
package org.brarimex.editor.filters.desktop;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectRuleFileAction extends AbstractSingleFileDialogAction {

    @Override
    public Class<?> getParameterClass() {
        return SelectRuleFileActionParam.class;
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config,
            AbstractSingleFileDialogActionParam abstractSingleFileDialogActionParam) {
        config.setStyle(NativeFileDialogStyle.FILE_OPEN);

        // One empty array is passed as both extension arguments, so no extension is named.
        String[] extensions = new String[] {};
        ConfigUtils.setSupportedExtensions(config, extensions, extensions, false, true);

    }

    @Override
    protected void checkParameter(Object parameter) {
    }

    @Override
    protected String getSavedPath() {
        return getProjectPathsConfigurationItem()
                .getRuleFilePath();
    }

    @Override
    protected void setSelectedPath(String path) {
        getProjectPathsConfigurationItem()
                .setRuleFilePath(path);
    }
}
