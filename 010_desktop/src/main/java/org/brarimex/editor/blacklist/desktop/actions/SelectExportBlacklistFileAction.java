/*
 * Configures a native save dialog for exporting a blacklist and keeps the chosen export path in
 * the project paths configuration. The parameter carries an export type name. checkParameter
 * rejects a null name, and additionalConfiguration looks the name up in BlacklistExportType to set
 * one filter label and that type's extensions. getSavedPath and setSelectedPath read and write the
 * export blacklist file path on the shared project paths item.
 */
package org.brarimex.editor.blacklist.desktop.actions;

import org.brarimex.editor.blacklist.services.BlacklistExportType;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectExportBlacklistFileAction extends
        AbstractSingleFileDialogAction {

    /**
     * Names the parameter type; the casts in additionalConfiguration and checkParameter assume the
     * parameter is of this class.
     */
    @Override
    public Class<?> getParameterClass() {
        return SelectExportBlacklistFileParam.class;
    }

    /**
     * Builds a one-entry filter name list from the type's description, then passes the type's
     * extensions to ConfigUtils for both extension arguments, with both flags off.
     */
    private void addSupportedExtensions(NativeFileDialogConfig dialogConfig,
            BlacklistExportType blacklistExportType) {

        dialogConfig
                .setFilterNames(new String[] { blacklistExportType
                        .getDescription() });

        String[] supportedExtensions = blacklistExportType
                .getSupportedExtensions();

        ConfigUtils.setSupportedExtensions(dialogConfig, supportedExtensions,
                supportedExtensions, false, false);
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig dialogConfig,
            AbstractSingleFileDialogActionParam parameter) {

        dialogConfig.setStyle(NativeFileDialogStyle.FILE_SAVE);

        SelectExportBlacklistFileParam actionParameter = (SelectExportBlacklistFileParam) parameter;

        String type = actionParameter.getExportType();
        BlacklistExportType blacklistExportType = BlacklistExportType
                .getType(type);

        // A name that BlacklistExportType does not map gives null here, leaving the save dialog
        // with no filters rather than failing.
        if (blacklistExportType != null) {
            addSupportedExtensions(dialogConfig, blacklistExportType);
        }
    }

    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {

        SelectExportBlacklistFileParam actionParameter = (SelectExportBlacklistFileParam) parameter;
        String exportType = actionParameter.getExportType();

        // Only null is rejected; an empty string passes this check and goes on to the type lookup.
        if (exportType == null) {
            throw new ActionServiceException("Export type is not set.");
        }
    }

    @Override
    protected String getSavedPath() {
        return getProjectPathsConfigurationItem().getExportBlacklistFilePath();
    }

    @Override
    protected void setSelectedPath(String path) {
        getProjectPathsConfigurationItem().setExportBlacklistFilePath(path);
    }
}
