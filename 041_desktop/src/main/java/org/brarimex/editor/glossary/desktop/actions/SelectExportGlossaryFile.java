/*
 * Configures a native save-file dialog for exporting a glossary. checkParameter rejects any export
 * type name that GlossaryExportType.getType does not resolve. additionalConfiguration sets the
 * save style and a single filter made from that type's description and extensions. The saved-path
 * and selected-path hooks read and write the export file path kept in the project paths
 * configuration item.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.glossary.services.GlossaryExportType;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectExportGlossaryFile extends AbstractSingleFileDialogAction {

    @Override
    public Class<?> getParameterClass() {
        return SelectExportGlossaryFileParam.class;
    }

    /**
     * A single filter name is paired with the type's extension list, and the same array is passed
     * as both extension arguments.
     */
    private void addSupportedExtensions(final NativeFileDialogConfig config,
            final GlossaryExportType glossaryExportType) {
        final String[] filterNames = new String[] { glossaryExportType.getDescription() };
        config.setFilterNames(filterNames);

        final String[] supportedExtensions = glossaryExportType.getSupportedExtensions();
        ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensions, false, false);
    }

    @Override
    protected void additionalConfiguration(final NativeFileDialogConfig config,
            final AbstractSingleFileDialogActionParam param) {
        config.setStyle(NativeFileDialogStyle.FILE_SAVE);

        // The type name is resolved again here, and getDescription is called on the result in
        // addSupportedExtensions.
        final String type = ((SelectExportGlossaryFileParam) param).getExportType();
        addSupportedExtensions(config, GlossaryExportType.getType(type));
    }

    @Override
    protected void checkParameter(final Object parameter) throws ActionServiceException {
        final SelectExportGlossaryFileParam param = (SelectExportGlossaryFileParam) parameter;

        final String exportType = param.getExportType();
        // A null lookup result is the only case rejected here, so any name getType resolves is
        // accepted.
        if (GlossaryExportType.getType(exportType) == null) {
            throw new ActionServiceException("Invalid glossary export type parameter!");
        }
    }

    @Override
    protected String getSavedPath() {
        return getProjectPathsConfigurationItem().getExportGlossaryFilePath();
    }

    @Override
    protected void setSelectedPath(final String path) {
        getProjectPathsConfigurationItem().setExportGlossaryFilePath(path);
    }
}
