/*
 * Sets up a native file-open dialog restricted to xml files for picking a transcheck rule file,
 * and keeps the choice in the preferenceTranscheckRulePath setting of the project paths
 * configuration. The getter and setter use that same setting, and the parameter check accepts any
 * input.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectTranscheckRuleFileAction extends AbstractSingleFileDialogAction {


    @Override
    public Class<?> getParameterClass() {
        return SelectTranscheckRuleFileActionParameter.class;
    }


    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam parameter) {

        config.setStyle(NativeFileDialogStyle.FILE_OPEN);

        // One array is passed for both extension arguments, so the two lists always stay
        // identical.
        final String[] supportedExtensions = { "xml" }; //$NON-NLS-1$

        ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensions, false, false);
    }


    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {

    }


    @Override
    protected String getSavedPath() {

        // Reads the same setting that setSelectedPath writes.
        return getProjectPathsConfigurationItem().getPreferenceTranscheckRulePath();
    }


    @Override
    protected void setSelectedPath(String path) {

        getProjectPathsConfigurationItem().setPreferenceTranscheckRulePath(path);
    }
}
