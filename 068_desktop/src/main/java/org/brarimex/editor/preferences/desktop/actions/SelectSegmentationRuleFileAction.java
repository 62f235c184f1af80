/*
 * Configures an open-style native file dialog for choosing a segmentation rule file. The dialog is
 * tied to the segmentation rule file path in the project paths configuration item. The
 * getSavedPath and setSelectedPath overrides read and write that path for the inherited dialog
 * action.
 */
package org.brarimex.editor.preferences.desktop.actions;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectSegmentationRuleFileAction extends AbstractSingleFileDialogAction {

    /**
     * Resolved once from the message bundle when the class loads, so the title keeps that first
     * value for the life of the class.
     */
    private static final String DIALOG_TITLE = Messages.getString("SelectSegmentationRuleFileAction.0");

    private static final String SRX = "srx";
    private static final String SRX_PRETTY_NAME = "Segmentation Rules eXchange";

    private static final String TXT = "txt";
    private static final String TXT_PRETTY_NAME = "Standard Text Document";

    @Override
    public Class<?> getParameterClass() {
	return SelectSegmentationRuleFileActionParameter.class;
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam param) {
	config.setTitle(DIALOG_TITLE);
	config.setStyle(NativeFileDialogStyle.FILE_OPEN);

	// Extensions and display names are matched by index: srx pairs with its pretty name and txt
	// with its own. Unlike the preference file actions, the last flag passed to
	// setSupportedExtensions is true.
	final String[] supportedExtensions = { SRX, TXT };
	final String[] extensionsPrettyNames = { SRX_PRETTY_NAME, TXT_PRETTY_NAME };

	ConfigUtils.setSupportedExtensions(config, supportedExtensions, extensionsPrettyNames, false, true);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
	// Required by interface
    }

    @Override
    protected String getSavedPath() {
	return getProjectPathsConfigurationItem().getSegmentationRuleFilePath();
    }

    @Override
    protected void setSelectedPath(String path) {
	getProjectPathsConfigurationItem().setSegmentationRuleFilePath(path);
    }
}
