/*
 * Configures a native open-file dialog for importing a glossary file of a given import type.
 * checkParameter requires a non-empty import type name. additionalConfiguration sets the open
 * style, turns an IllegalArgumentException from GlossaryImportType.getType into an
 * ActionServiceException, and limits the dialog to that type's extensions. The path hooks read and
 * write the import file path kept in the project paths configuration item.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.GlossaryImportType;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectImportGlossaryFile extends AbstractSingleFileDialogAction {

    @Override
    public Class<?> getParameterClass() {
        return SelectImportGlossaryFileParam.class;
    }

    protected void additionalConfiguration(NativeFileDialogConfig config,
            AbstractSingleFileDialogActionParam parameter) {

        SelectImportGlossaryFileParam param = (SelectImportGlossaryFileParam) parameter;

        config.setStyle(NativeFileDialogStyle.FILE_OPEN);

        String importTypeDescription = param.getImportType();
        GlossaryImportType importType = null;
        try {
            importType = GlossaryImportType.getType(importTypeDescription);
        } catch (IllegalArgumentException e) {
            // An unresolvable type name reaches the caller as an ActionServiceException rather
            // than an IllegalArgumentException.
            throw new ActionServiceException(e, false);
        }

        // Extensions are set only for a non-empty type name; with an empty name the dialog gets no
        // extension filter.
        if (!StringUtils.isEmpty(importTypeDescription)) {
            String[] supportedExtensions = importType.getSupportedExtensions();
            ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensions, false, false);
        }
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        SelectImportGlossaryFileParam param = (SelectImportGlossaryFileParam) parameter;

        String importType = param.getImportType();

        if (StringUtils.isEmpty(importType)) {
            throw new ActionServiceException(Messages.getString("SelectImportGlossaryFile.0"), true);
        }
    }

    @Override
    protected String getSavedPath() {
        return getProjectPathsConfigurationItem().getImportGlossaryFilePath();
    }

    @Override
    protected void setSelectedPath(String path) {
        getProjectPathsConfigurationItem().setImportGlossaryFilePath(path);
    }
}
