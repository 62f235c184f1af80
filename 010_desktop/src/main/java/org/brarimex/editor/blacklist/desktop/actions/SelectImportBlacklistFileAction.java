/*
 * Configures a native open dialog for importing a blacklist and stores the chosen file path in the
 * project paths configuration. checkParameter rejects a null or empty import type.
 * additionalConfiguration resolves the type through BlacklistImportType, turns a rejected name
 * into an ActionServiceException, and applies that type's extensions as the dialog filters.
 * getSavedPath and setSelectedPath read and write the import blacklist file path on the shared
 * project paths item.
 */
package org.brarimex.editor.blacklist.desktop.actions;

import org.brarimex.editor.blacklist.services.BlacklistImportType;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectImportBlacklistFileAction extends
        AbstractSingleFileDialogAction {

    /**
     * Names the parameter type; the casts in additionalConfiguration and checkParameter assume the
     * parameter is of this class.
     */
    public Class<?> getParameterClass() {
        return SelectImportBlacklistFileParam.class;
    }

    @Override
    protected void additionalConfiguration(NativeFileDialogConfig dialogConfig,
            AbstractSingleFileDialogActionParam parameter) {

        SelectImportBlacklistFileParam actionParameter = (SelectImportBlacklistFileParam) parameter;

        dialogConfig.setStyle(NativeFileDialogStyle.FILE_OPEN);

        String importTypeDescription = actionParameter.getImportType();

        BlacklistImportType blacklistImportType = null;

        // A name BlacklistImportType cannot map raises IllegalArgumentException, which is rethrown
        // as ActionServiceException with the cause kept and false as the second argument.
        try {
            blacklistImportType = BlacklistImportType
                    .getType(importTypeDescription);
        } catch (IllegalArgumentException e) {
            throw new ActionServiceException(e, false);
        }

        // Unlike the export action, no filter names are set here, only the extensions, used for
        // both extension arguments with both flags off.
        if (!StringUtils.isEmpty(importTypeDescription)) {
            String[] supportedExtensions = blacklistImportType
                    .getSupportedExtensions();
            ConfigUtils.setSupportedExtensions(dialogConfig,
                    supportedExtensions, supportedExtensions, false, false);
        }
    }

    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {

        SelectImportBlacklistFileParam actionParameter = (SelectImportBlacklistFileParam) parameter;

        String importType = actionParameter.getImportType();

        if (StringUtils.isEmpty(importType)) {
            throw new ActionServiceException(
                    "Import blacklist type hasn't been specified.");
        }
    }

    @Override
    protected String getSavedPath() {
        return getProjectPathsConfigurationItem().getImportBlacklistFilePath();
    }

    @Override
    protected void setSelectedPath(String path) {
        getProjectPathsConfigurationItem().setImportBlacklistFilePath(path);
    }
}
